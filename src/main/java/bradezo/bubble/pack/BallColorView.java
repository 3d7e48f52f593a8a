/*
 * Hosts one static BallColorThread and drives it from the surface callbacks. A thread is created
 * when the surface appears, gets its size and starts on the first size change, and is stopped and
 * joined when the surface goes away. Static helpers let other code stop it, rerun level setup or
 * release it.
 */
package bradezo.bubble.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BallColorView extends SurfaceView implements SurfaceHolder.Callback {

	private static BallColorThread thread;

	public static void Free() {

		if (thread != null) {
			thread.free();
			thread = null;
		}
	}

	public BallColorView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public BallColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public static void StopThread() {

		try {

			// BallColorThread.sleep is the static Thread.sleep, so the calling thread, not the
			// render thread, waits one second before the loop is told to stop.
			BallColorThread.sleep(1000);
			if (thread != null) {
				thread.setRunning(false);
			}

		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	public static void RestartThread() {

		if (thread != null) {

			// Reruns level setup and sets the run flag, but starts no new thread.
			thread.doStart();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		thread = new BallColorThread(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		try {

			if (thread == null)
				return;

			// Starts only a thread that has never run; a Thread cannot be restarted once it has
			// finished. A later size change only updates the size for the next level's balls.
			thread.setSurfaceSize(width, height);
			if (thread.getState() == Thread.State.NEW) {

				thread.doStart();
				thread.start();
			}
		} catch (IllegalThreadStateException e) {

		} catch (NullPointerException e) {

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		try {

			if (thread != null) {
				thread.setRunning(false);
			}
			boolean retry = true;
			// Retries join after each interrupt until the render thread ends, so the surface isn't
			// destroyed while the thread still draws on it.
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}

		} catch (NullPointerException e) {

			e.printStackTrace();
		}
	}
}
