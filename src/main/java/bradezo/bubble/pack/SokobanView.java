/*
 * Paints the shared SokobanMain.gameState and turns each finished tap into at most one move of it.
 * left and top centre the board by the same formula for drawing and for hit-testing, so a tap is
 * measured from the player's drawn centre. After a move that solves the board it calls
 * SokobanMain.NewLevel, then redraws; backPressed undoes one move. Nothing happens while gameState
 * is null.
 */
package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws SokobanMain.gameState centred in plain shapes and moves the player one step toward each
 * tap.
 */
public class SokobanView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SokobanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Top-left corner of the centred board.
	private int left(SokobanState state) {
		// Negative when the board is wider than the view; it then spills past both edges by the
		// same amount.
		return (getWidth() - state.cells[0].length * SokobanMain.IMAGE_SIZE) / 2;
	}

	private int top(SokobanState state) {
		return (getHeight() - state.cells.length * SokobanMain.IMAGE_SIZE) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SokobanState state = SokobanMain.gameState;
		if (state == null)
			return;
		int size = SokobanMain.IMAGE_SIZE;
		int left = left(state), top = top(state);
		for (int r = 0; r < state.cells.length; r++) {
			for (int c = 0; c < state.cells[r].length; c++) {
				char cell = state.cells[r][c];
				// Padding is skipped, so only the walled area shows.
				if (cell == '\'')
					continue;
				float x = left + c * size, y = top + r * size;
				// walls dark grey, floor light grey, goals a red dot on the floor
				paint.setColor(cell == '#' ? Color.DKGRAY : Color.LTGRAY);
				canvas.drawRect(x, y, x + size, y + size, paint);
				if (cell == '.') {
					paint.setColor(Color.RED);
					canvas.drawCircle(x + size / 2f, y + size / 2f, size / 6f, paint);
				}
				// boxes brown, green once on a goal
				if (state.boxes[r][c]) {
					paint.setColor(cell == '.' ? Color.GREEN : Color.rgb(150, 90, 30));
					canvas.drawRect(x + size / 8f, y + size / 8f, x + size * 7 / 8f, y + size * 7 / 8f, paint);
				}
			}
		}
		paint.setColor(Color.BLUE);
		canvas.drawCircle(left + state.playerCol * size + size / 2f, top + state.playerRow * size + size / 2f,
				size * 3 / 8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SokobanState state = SokobanMain.gameState;
		if (event.getAction() != MotionEvent.ACTION_UP || state == null)
			return true;
		int size = SokobanMain.IMAGE_SIZE;
		float dx = event.getX() - (left(state) + state.playerCol * size + size / 2f);
		float dy = event.getY() - (top(state) + state.playerRow * size + size / 2f);
		boolean moved;
		// The larger offset picks the axis: a tap 40 px right of and 10 px below the player's
		// centre tries one step right. A tap exactly on the centre gives dx = dy = 0 and moves
		// nothing.
		if (Math.abs(dx) > Math.abs(dy))
			moved = state.move(0, dx > 0 ? 1 : -1);
		else
			moved = dy != 0 && state.move(dy > 0 ? 1 : -1, 0);
		if (moved && state.isSolved())
			SokobanMain.NewLevel();
		invalidate();
		return true;
	}

	public void backPressed() {
		if (SokobanMain.gameState != null)
			SokobanMain.gameState.undo();
		invalidate();
	}
}
