/*
 * Runs the game's drawing loop on its own thread. Each frame locks the surface canvas, advances
 * every ball one step and redraws them over a light grey fill, adding a centred win or fail image
 * when BallColorMain flags one. doStart sets up a level: it builds the balls, tallies each colour
 * into BallColorMain.BallsCnt and flags the most common colours in BallsMax. Frames and doStart
 * both hold the SurfaceHolder lock, so setup through doStart doesn't interleave with a frame.
 */
package bradezo.bubble.pack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import bradezo.bubble.pack.library.GetScreenResolution;

public class BallColorThread extends Thread {

	// We need to know when to stop the thread, for example if the user exits
	private volatile boolean mRun = false;

	/** Handle to the surface manager object we interact with */
	private final SurfaceHolder mSurfaceHolder;

	// Frame counting, reset every five seconds
	private int mFrameCount;
	private long mLastTime;

	private int mCanvasWidth;
	private int mCanvasHeight;

	private List<BallColorObj> mPumpkins;

	private Paint background = new Paint();

	/**
	 * Drops the paint and the ball list. After this, updateScreen would fail on the null list, so
	 * the loop must be stopped first.
	 */
	public void free() {

		background = null;

		while (mPumpkins.size() > 0) {

			BallColorObj pumpkin = mPumpkins.remove(0);
		}
		mPumpkins = null;
	}

	public BallColorThread(SurfaceHolder surfaceHolder) {

		background.setColor(0xFFEEEEEC); // 设置背景为浅灰色

		mSurfaceHolder = surfaceHolder;
	}

	public void doStart() {

		synchronized (mSurfaceHolder) {

			createPumpkins();
			CountPumpkins();
			mLastTime = System.currentTimeMillis();
			mFrameCount = 0;
			setRunning(true);
		}
	}

	/**
	 * Flags every colour whose count equals the highest, so tied colours are all flagged: counts
	 * {3,5,5} give {false,true,true}. Max starts at 0, so all-zero counts flag every colour.
	 */
	private void CountPumpkins() {

		int max = 0;

		for (int i = 0; i < BallColorMain.pumpkins.size(); i++) {

			if (BallColorMain.BallsCnt[i] > max) {

				max = BallColorMain.BallsCnt[i];
			}
		}

		for (int i = 0; i < BallColorMain.pumpkins.size(); i++) {

			if (BallColorMain.BallsCnt[i] == max) {

				BallColorMain.BallsMax[i] = true;
			} else {

				BallColorMain.BallsMax[i] = false;
			}
		}
	}

	@Override
	public void run() {

		while (mRun) {

			final long time_before = System.currentTimeMillis();
			Canvas canvas = null;
			try {

				canvas = mSurfaceHolder.lockCanvas();

				synchronized (mSurfaceHolder) {

					updatePhysics();
					updateScreen(canvas);
				}
			} catch (Exception e) {

			} finally {

				// Posts only a canvas that was actually locked. Posting also releases the surface
				// for the next lockCanvas.
				if (canvas != null && mSurfaceHolder != null) {

					try {

						mSurfaceHolder.unlockCanvasAndPost(canvas);
					} catch (IllegalStateException e) {

						e.printStackTrace();
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

			mFrameCount++;
			// Example: mLastTime 1000 and a frame starting at 6500 give 5500, which is over 5000,
			// so the counting window restarts.
			int temp = (int) (time_before - mLastTime);
			if (temp > 5000) {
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

		mPumpkins = new ArrayList<BallColorObj>();
		BallColorObj pumpkin;
		BallColorMain.isClear = false;

		for (int i = 0; i < BallColorMain.level[BallColorMain.CurLevel][BallColorMain.NUMBER_OF_BALL]; i++) {

			// Each ball takes the canvas size when it is made. Before setSurfaceSize runs, both
			// values are 0.
			pumpkin = new BallColorObj(mCanvasWidth, mCanvasHeight, BallColorMain.bSize / 6);
			mPumpkins.add(pumpkin);
			BallColorMain.BallsCnt[mPumpkins.get(mPumpkins.size() - 1).PumpkinIndex]++;
		}
	}

	public void setRunning(boolean b) {
		mRun = b;
	}

	public void updatePhysics() {

		for (int i = 0; i < mPumpkins.size(); i++) {
			mPumpkins.get(i).step(mPumpkins);
		}
	}

	public void updateScreen(Canvas c) {

		c.drawRect(0, 0, c.getWidth(), c.getHeight(), background);

		for (int i = 0; i < mPumpkins.size(); i++) {

			if (BallColorMain.isClear) {
				mPumpkins.remove(mPumpkins.get(i));
			} else {

				BallColorObj pump = mPumpkins.get(i);
				c.drawBitmap(BallColorMain.pumpkins_small_bitmap[pump.PumpkinIndex], (int) pump.x - 16, (int) pump.y - 16, BallColorMain.paint);
			}
		}

		if (BallColorMain.isWin) {

			int width = (GetScreenResolution.GetDispMetrics().widthPixels - Start.win.getWidth()) / 2;

			int height = (GetScreenResolution.GetDispMetrics().heightPixels - Start.win.getHeight()) / 2;

			c.drawBitmap(Start.win, width, height, null);
		}

		if (BallColorMain.isFail) {

			int width = (GetScreenResolution.GetDispMetrics().widthPixels - Start.fail.getWidth()) / 2;

			int height = (GetScreenResolution.GetDispMetrics().heightPixels - Start.fail.getHeight()) / 2;

			c.drawBitmap(Start.fail, width, height, null);
		}
	}
}
