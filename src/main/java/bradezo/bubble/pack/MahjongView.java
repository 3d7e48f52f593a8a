package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the board picture that MahjongMain paints and passes each touch down to it.
 */
public class MahjongView extends View {

	private Bitmap mZBuffer;

	public MahjongView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setZBuffer(Bitmap zBuffer) {
		mZBuffer = zBuffer;
	}

	void free() {
		mZBuffer = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// no picture if the level failed to load
		if (mZBuffer != null)
			canvas.drawBitmap(mZBuffer, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press is passed on, so each touch reaches PenDown once. Returning true for
		// every action keeps the whole gesture with this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			((MahjongMain) getContext()).PenDown((int) event.getX(), (int) event.getY());
		return true;
	}
}
