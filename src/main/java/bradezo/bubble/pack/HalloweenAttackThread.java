/*
 * Runs the game's render loop on its own thread against a SurfaceHolder. Each frame locks the
 * canvas, steps every pumpkin, draws the frame and posts it. The physics and drawing steps run
 * while holding the holder's monitor, which onTouch also takes, so a tap's new pumpkin is never
 * added halfway through a frame. The loop runs only after doStart builds the pumpkin list and sets
 * mRun. Level, step and enemy counts live in static fields of HalloweenAttackMain.
 */
package bradezo.bubble.pack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class HalloweenAttackThread extends Thread {

	private final SurfaceHolder mSurfaceHolder;
	private int mCanvasHeight;
	private int mCanvasWidth;
	private Paint background;
	private long mLastTime;
	private int mFrameCount;
	/**
	 * Volatile so that setRunning from another thread is seen by the loop, which then stops after
	 * its current frame.
	 */
	private volatile boolean mRun = false;

	private List<HalloweenAttackObj> mPumpkins;

	public HalloweenAttackThread(SurfaceHolder pHolder) {
		background = new Paint();
		background.setColor(0xffeeeeec);
		mSurfaceHolder = pHolder;
	}

	/**
	 * Drops the pumpkin list, so call it only once the loop has stopped.
	 */
	public void free() {
		background = null;
		while (mPumpkins.size() > 0)
		{
			HalloweenAttackObj p = mPumpkins.remove(0);
		}
		mPumpkins = null;
	}

	public void doStart() {
		synchronized (mSurfaceHolder) {
			createPumpkins();
			mLastTime = System.currentTimeMillis();
			mFrameCount = 0;
			this.mRun = true;
		}
	}

	public void run() {
		while (mRun) {
			Canvas c = null;
			long now = System.currentTimeMillis();
			try {
				c = mSurfaceHolder.lockCanvas();
				// This is the same lock that onTouch takes.
				synchronized (mSurfaceHolder) {
					updatePhysics();
					updateScreen(c);
				}
			}
			catch(Exception e) { }
			finally {
				if (c != null && mSurfaceHolder != null) {
					try {
						mSurfaceHolder.unlockCanvasAndPost(c);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// FPS counter
			mFrameCount++;
			// The count and the window start reset every 5000 ms; for example, a window begun at 0
			// resets on the first frame after 5000.
			if ((int) (now - mLastTime) > 5000) {
				mLastTime = System.currentTimeMillis();
				mFrameCount = 0;
			}
		}
	}

	public void setSurfaceSize(int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
	}

	public void createPumpkins() {
		this.mPumpkins = new ArrayList<HalloweenAttackObj>();

		// The enemy count comes from the level table at row CurLevel and column NUMBER_OF_ENEMY.
		// Each pumpkin is built with the current canvas size, so setSurfaceSize must run first.
		final int l = HalloweenAttackMain.level[HalloweenAttackMain.CurLevel][HalloweenAttackMain.NUMBER_OF_ENEMY];
		for (int i = 0; i < l; i++) {
			this.mPumpkins.add(new HalloweenAttackObj(mCanvasWidth, mCanvasHeight, HalloweenAttackMain.bSize));
		}
	}

	public void setRunning(boolean running) {
		mRun = running;
	}

	public void updatePhysics()
	{
		for (int i = 0; i < mPumpkins.size(); i++) {
			// Each pumpkin's step receives the whole list.
			mPumpkins.get(i).step(mPumpkins);
		}
	}

	public void updateScreen(Canvas c)
	{
		// Clears the previous frame by filling it with the background colour.
		c.drawRect(0, 0, c.getWidth(), c.getHeight(), background);
		int exploding = 0;
		for (int i = 0; i < mPumpkins.size(); i++) {
				HalloweenAttackObj pumpkin = mPumpkins.get(i);
			if (pumpkin.dead) {
				// The index steps back so the next pumpkin is not skipped; the removed pumpkin is
				// still drawn once.
				mPumpkins.remove(i--);
			}
			// Idle pumpkins use the small bitmap shifted by 16 pixels. Exploding or holding ones
			// use the big bitmap shifted by 64 and are counted.
			if (!pumpkin.exploding && !pumpkin.holding)
			{
				c.drawBitmap(HalloweenAttackMain.pumpkins_small_bitmap[pumpkin.PumpkinIndex],
						(int) pumpkin.x-16, (int) pumpkin.y-16, HalloweenAttackMain.paint);
			}
			else
			{
				c.drawBitmap(HalloweenAttackMain.pumpkins_big_bitmap[pumpkin.PumpkinIndex],
						(int) pumpkin.x-64, (int) pumpkin.y-64, HalloweenAttackMain.paint);
				exploding++;
			}
		}
		// The level reloads only once the taps are used up and no pumpkin is exploding or holding.
		// For example, with MaxSteps 1, this happens after one tap once its chain has ended.
		if (exploding == 0 && HalloweenAttackMain.steps >= HalloweenAttackMain.MaxSteps)
		{
			HalloweenAttackMain.LoadLevel();
		}
		if (HalloweenAttackMain.NumberEnemies <= 0)
		{
			HalloweenAttackMain.Move2NextLevel();
		}
		String s = "Enemies: " + Integer.toString(
				HalloweenAttackMain.NumberEnemies) + " Steps: " + Integer.toString(
				HalloweenAttackMain.steps) + " Level: " + Integer.toString(HalloweenAttackMain.CurLevel + 1);
		c.drawText(s, 0, HalloweenAttackMain.Y_Start-3,HalloweenAttackMain.mPaint);
	}

	public void onTouch(int actionId, int x, int y) {
		synchronized (mSurfaceHolder) {
			// Only a finger-up with taps left counts. It adds a special pumpkin that starts
			// exploding at the touch point and uses up one step.
			if (HalloweenAttackMain.steps < HalloweenAttackMain.MaxSteps && actionId == MotionEvent.ACTION_UP) {
				HalloweenAttackObj pumpkin = new HalloweenAttackObj();
				pumpkin.x = x;
				pumpkin.y = y;
				pumpkin.explode();
				pumpkin.special = true;
				mPumpkins.add(pumpkin);
				HalloweenAttackMain.steps++;
			}
		}
	}
}
