package bradezo.bubble.pack.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval on the main thread, so the task may touch views and finish its
 * activity. A start while running does not add a second run; stop cancels until the next start.
 */
public class Timer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private int interval;
	private boolean running;

	private final Runnable tick = new Runnable() {
		public void run() {
			// The task runs before the next run is posted, so a stop called from inside the task
			// ends the loop.
			task.run();
			if (running)
				handler.postDelayed(this, interval);
		}
	};

	public Timer(int interval, Runnable task) {
		this.interval = interval;
		this.task = task;
	}

	/**
	 * Takes effect from the next scheduled run.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void start() {
		if (running)
			return;
		running = true;
		// The first run comes one interval after start, not at once.
		handler.postDelayed(tick, interval);
	}

	public void stop() {
		running = false;
		// Both steps are needed: removeCallbacks drops a pending run, and the flag stops one
		// already running from reposting.
		handler.removeCallbacks(tick);
	}
}
