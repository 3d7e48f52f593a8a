package bradezo.bubble.pack;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bradezo.bubble.pack";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.0.5";
}
