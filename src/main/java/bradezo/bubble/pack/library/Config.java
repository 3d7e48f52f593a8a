package bradezo.bubble.pack.library;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class Config {
	private Properties configuration;
	private String configurationFile;

	public Config(String fileName) {
		configuration = new Properties();
		configurationFile = fileName;
	}
	
	public void SetFile(String fileName){
		configurationFile = fileName;
	}

	public boolean load() {
		// The file name must be a full URL; a malformed one throws MalformedURLException, an
		// IOException, and load returns false. The stream is closed either way.
		try (InputStream in = new URL(configurationFile).openStream()) {
			configuration.load(in);
			return true;
		} catch (IOException ex) {
			System.out.println("Configuration error: " + ex.getMessage());
		}
		return false;
	}

	/**
	 * Returns null when the key is missing or load has not succeeded.
	 */
	public String get(String name) {
		return configuration.getProperty(name);
	}
}
