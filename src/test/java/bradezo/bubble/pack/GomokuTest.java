/*
 * Robolectric tests of Gomoku on a 360 x 740 screen, opened from Start's menu as a player would.
 * Touches go to the static puzzle view, and the tests read GomokuConnect5's static Board. Board is
 * indexed [x][y][0] from 1, with EDGE outside the played area. The computer opens with an O on (5,
 * 6) and answers each accepted X. The tests also cover a win for either side, undo, new game,
 * board size changes, taps off the board, and a stale activity being destroyed after a new one
 * opens.
 */
package bradezo.bubble.pack;

import static bradezo.bubble.pack.GomokuConnect5.Board;
import static bradezo.bubble.pack.GomokuConnect5.EDGE;
import static bradezo.bubble.pack.GomokuConnect5.EMPTY;
import static bradezo.bubble.pack.GomokuConnect5.MARKO;
import static bradezo.bubble.pack.GomokuConnect5.MARKX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// a 360 x 740 px screen: the default 13 x 10 board (36 px cells) ends at 468 px, above the buttons
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class GomokuTest {
	/**
	 * The last opened game, kept so tests can read the intents it starts.
	 */
	GomokuMain game;

	// opens Gomoku from Start's menu button, as a player does
	private GomokuMain open() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The first child of the content view is the menu. Index 11 of its first child is the
		// Gomoku button, so the index depends on Start's layout.
		ViewGroup menu = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) menu.getChildAt(0)).getChildAt(11).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		return game = Robolectric.buildActivity(GomokuMain.class, intent).setup().get();
	}

	// taps the middle of square (col, row), squares counted from 1
	private void tap(int col, int row) {
		// Centre of the square: (col - 1) * cell_width + cell_width / 2. With 36 px cells, square
		// (1, 1) is tapped at (18, 18).
		float x = (col - 1) * GomokuMain.cell_width + GomokuMain.cell_width / 2f;
		float y = (row - 1) * GomokuMain.cell_height + GomokuMain.cell_height / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN then UP, as a real tap delivers them.
		GomokuMain.mPuzzleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		GomokuMain.mPuzzleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	// marks of one kind on the drawn board
	private int count(char mark) {
		int n = 0;
		// Only squares 1..BoardWidth by 1..BoardHeight are counted, so EDGE cells and marks left
		// outside the current size are skipped.
		for (int x = 1; x <= GomokuView.BoardWidth; x++)
			for (int y = 1; y <= GomokuView.BoardHeight; y++)
				if (Board[x][y][0] == mark) n++;
		return n;
	}

	private void chooseSize(int item) {
		GomokuMain.optionButton.performClick();
		// Picks a size from the options dialog; item 0 is 9 rows by 7 columns, as the assertions
		// below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void tapPlacesXAndComputerAnswersThenHelpOpens() {
		open();
		// 360 px over 10 columns gives 36 px cells.
		assertEquals(36, GomokuMain.cell_width);
		assertEquals(MARKO, Board[5][6][0]);
		tap(1, 1);
		assertEquals(MARKX, Board[1][1][0]);
		// The opening O plus the computer's answer.
		assertEquals(2, count(MARKO));
		assertEquals(MARKO, Board[GomokuConnect5.lastComputeMoveX][GomokuConnect5.lastComputeMoveY][0]);

		GomokuMain.helpButton.performClick();
		Intent help = shadowOf(game).getNextStartedActivity();
		GomokuHelp h = Robolectric.buildActivity(GomokuHelp.class, help).setup().get();
		assertEquals(h.getString(R.string.gomoku_help), ((TextView) h.findViewById(R.id.about_content)).getText().toString());
	}

	@Test
	public void fiveInARowEndsTheGameForEitherSide() {
		open();
		// Four X marks are laid in row 2 directly, so the tap on (5, 2) completes five.
		for (int x = 1; x <= 4; x++) GomokuConnect5.MakeMark(x, 2, MARKX);
		tap(5, 2);
		assertEquals(1, GomokuConnect5.status);
		assertEquals(GomokuMain.GAME_STATE_PLAYER_WIN, GomokuMain.GameState);
		// After a player win the computer makes no answer.
		assertEquals(1, count(MARKO));
		tap(8, 8); // the game is over: taps are ignored
		assertEquals(EMPTY, Board[8][8][0]);

		GomokuMain.newButton.performClick();
		// Four O marks in row 2. The player's tap on (9, 12) lets the computer take (5, 2) and
		// win.
		for (int x = 1; x <= 4; x++) GomokuConnect5.MakeMark(x, 2, MARKO);
		tap(9, 12);
		assertEquals(MARKO, Board[5][2][0]);
		assertEquals(1, GomokuConnect5.status);
		assertEquals(GomokuMain.GAME_STATE_COMP_WIN, GomokuMain.GameState);
	}

	@Test
	public void anEarlierGameClosingLateLeavesTheNewOneItsBoard() {
		// The old activity is built directly and destroyed after the new one opens. The shared
		// static images must survive that, and taps must still reach the new board.
		ActivityController<GomokuMain> old = Robolectric.buildActivity(GomokuMain.class).setup();
		open();
		old.pause().stop().destroy();
		assertFalse(GomokuMain.xImg.isRecycled());
		tap(1, 1);
		assertEquals(MARKX, Board[1][1][0]);
	}

	@Test
	public void undoTakesBackTheLastPairEvenAfterARejectedTap() {
		open();
		tap(1, 1);
		// An occupied square is refused: no mark is added, and no answer is made.
		tap(5, 6); // the computer's square: rejected
		assertEquals(1, count(MARKX));
		assertEquals(2, count(MARKO));
		// Undo removes the last X and the O that answered it, even though a refused tap came after
		// them.
		GomokuMain.undoButton.performClick();
		assertEquals(EMPTY, Board[1][1][0]);
		assertEquals(MARKO, Board[5][6][0]);
		assertEquals(1, count(MARKO));
	}

	@Test
	public void sizeChoiceStartsAnEmptySmallerBoard() {
		open();
		// Row 11 lies outside the 9-row board chosen next.
		for (int x = 1; x <= 4; x++) GomokuConnect5.MakeMark(x, 11, MARKO); // left from the 13 x 10 game
		chooseSize(0);
		assertEquals(9, AnalyticsMainApp.settings.getInt("RowNumber", 0));
		assertEquals(7, AnalyticsMainApp.settings.getInt("ColNumber", 0));
		// 360 / 7 = 51 px cells, by integer division.
		assertEquals(360 / 7, GomokuMain.cell_width);
		assertEquals(MARKO, Board[3][4][0]);
		// Column 8 and row 10 lie beyond the 7 x 9 board, so they hold EDGE.
		assertEquals(EDGE, Board[8][1][0]);
		assertEquals(EDGE, Board[1][10][0]);
		tap(1, 9);
		// Status stays 0, so the game goes on: the leftover O marks do not count toward a win.
		assertEquals(0, GomokuConnect5.status);
		assertEquals(2, count(MARKO));
	}

	@Test
	public void tapBelowTheBoardIsNoMove() {
		open();
		// Row 15's centre at 14 * 36 + 18 = 522 px is inside the view, but the 13-row board ends
		// at 468 px.
		assertTrue(14 * 36 + 18 < GomokuMain.mPuzzleView.getHeight()); // row 15 is inside the view
		tap(1, 15);
		assertEquals(EMPTY, Board[1][15][0]);
		assertEquals(1, count(MARKO));
	}

	@Test
	public void newGameClearsTheBoardAndItsLastMoves() {
		open();
		tap(3, 4);
		GomokuMain.newButton.performClick();
		assertEquals(0, count(MARKX));
		assertEquals(1, count(MARKO));
		// A zeroed X means there is no last computer move to mark.
		assertEquals(0, GomokuConnect5.lastComputeMoveX); // no "last computer move" box
		// Undo on the new 9 x 7 game, with no moves yet, leaves its first O in place.
		chooseSize(0); // a new 9 x 7 game, whose first O is on (3, 4)
		GomokuMain.undoButton.performClick();
		assertEquals(MARKO, Board[3][4][0]);
	}
}
