package bradezo.bubble.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HalloweenAttackView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * A single static thread is shared by all views, so the last created surface owns it.
	 */
	private static HalloweenAttackThread thread;

	public static void Free()
	{
		if (thread != null) {
			thread.free();
			thread = null;
		}
	}

	public HalloweenAttackView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public HalloweenAttackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public static void StopThread(){
		try {
			// Waits one second before stopping the loop, blocking the caller for that time.
			Thread.sleep(1000);
			if (thread != null) {
				thread.setRunning(false);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	public static void RestartThread(){
		thread.doStart();
		// The render loop itself calls this on a level change, and doStart keeps it running; only
		// a thread that has never run is started.
		if (thread.getState() == Thread.State.NEW)
			thread.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		thread = new HalloweenAttackThread(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// Thread.start may be called only once; a later size change only updates the size, which
			// the next level's pumpkins are placed in.
			thread.setSurfaceSize(width, height);
			if (thread.getState() == Thread.State.NEW) {
				thread.doStart();
				thread.start();
			}
		} catch (IllegalThreadStateException ignore) {
		} catch (NullPointerException ignore) {
		}
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer be
	 * touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (thread != null) {
				thread.setRunning(false);
			}
			boolean retry = true;
			// Keeps joining until the render thread ends, so it no longer touches the surface
			// after this returns.
			while (retry) {
				try {
					thread.join();
					retry = false;
				}
				catch (InterruptedException e) { }
			}
		}
		catch (NullPointerException e) { e.printStackTrace(); }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (thread != null) {
			thread.onTouch(event.getAction(), x, y);
		}
		// Always consumes the event so the view keeps receiving the rest of the gesture, including
		// ACTION_UP.
		return true;
	}
}
