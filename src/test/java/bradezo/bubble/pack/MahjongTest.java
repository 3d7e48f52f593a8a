/*
 * Robolectric tests of the Mahjong game on level 1, opened through the level picker.
 * mLayer[layer][row][col] holds a face number of 0 or more for each die, and a negative value
 * where there is none. laySolvable rewrites the faces so that the dies can be cleared pair by pair
 * in a known order. tap then presses the centre of each die as drawn, and the tests check removal,
 * undo and redo, restart, the win dialog with its level unlock, and the dialog shown when no free
 * pair remains. Every direct edit of mLayer is followed by ResumeMove before any tap.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// Native drawing: the legacy shadow canvas slows down each board redraw as the taps go on.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MahjongTest {

	@Before
	public void setUp() {
		Robolectric.buildActivity(Start.class).setup();
		MahjongMain.CurLevel = 0;
		MahjongMain.LastOpenLevel = 0;
		levels.isLevelChanged = false;
	}

	private MahjongMain openLevel1() {
		Intent pick = new Intent().putExtra("Game", Start.CHOSED_GAME.MAHJONG.ordinal());
		levels picker = Robolectric.buildActivity(levels.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent game = shadowOf(picker).getNextStartedActivity();
		MahjongMain m = Robolectric.buildActivity(MahjongMain.class, game).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/**
	 * Counts entries of 0 or more, that is, dies still on the board.
	 */
	private static int dies(MahjongMain m) {
		int n = 0;
		for (int[][] layer : m.mLayer)
			for (int[] row : layer)
				for (int v : row)
					if (v >= 0)
						n++;
		return n;
	}

	// Lays faces so the board clears from the top layer down, each row from both ends inward:
	// pair k (dies 2k and 2k+1 of the returned {layer, row, col} list) gets face k % DIE_COUNT.
	private static List<int[]> laySolvable(MahjongMain m) {
		List<int[]> order = new ArrayList<int[]>();
		// Layers go from the top down and rows from top to bottom. Each row is taken from both
		// ends inward, so each pair's two dies are the current ends of their row.
		for (int t = m.getLayerCount(); --t >= 0; )
			for (int y = 0; y < m.getLayerHeight(); ++y) {
				List<int[]> row = new ArrayList<int[]>();
				for (int x = 0; x < m.getLayerWidth(); ++x)
					if (m.mLayer[t][y][x] >= 0)
						row.add(new int[] {t, y, x});
				while (!row.isEmpty()) {
					order.add(row.remove(0));
					order.add(row.remove(row.size() - 1));
				}
			}
		for (int i = 0; i < order.size(); ++i)
			m.mLayer[order.get(i)[0]][order.get(i)[1]][order.get(i)[2]] = i / 2 % MahjongUtils.DIE_COUNT;
		m.ResumeMove();
		return order;
	}

	// taps the middle of the die's face as drawn
	private static void tap(MahjongMain m, int[] d) {
		// Columns count in half-die steps: a die at col c is centred (c + 1) half widths from the
		// layer's left. Each layer up is drawn one side wall further right and one higher, hence
		// +wall * (layer + 1) in x and -wall * layer in y.
		float x = m.mXOffset + m.mSideWallSize * (d[0] + 1) + (d[2] + 1) * (m.mDieWidth / 2);
		float y = m.mYOffset - m.mSideWallSize * d[0] + (d[1] + 1) * (m.mDieHeight / 2);
		long t = SystemClock.uptimeMillis();
		// The play area acts on ACTION_DOWN alone, so no UP is sent.
		m.findViewById(R.id.PlayArea).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static int at(MahjongMain m, int[] d) {
		return m.mLayer[d[0]][d[1]][d[2]];
	}

	@Test
	public void tappedPairGoesAndComesBackWithUndoRedoAndRestart() {
		MahjongMain m = openLevel1();
		// Level 1 deals 144 dies.
		assertEquals(144, dies(m));
		List<int[]> order = laySolvable(m);
		int[] a = order.get(0), b = order.get(1);

		tap(m, a);
		tap(m, b);
		assertTrue(at(m, a) < 0 && at(m, b) < 0);
		assertEquals(142, dies(m));

		m.findViewById(R.id.back).performClick();
		// The first laid pair has face 0, so undo puts both dies back as 0.
		assertEquals(0, at(m, a));
		assertEquals(0, at(m, b));
		m.findViewById(R.id.redo).performClick();
		assertTrue(at(m, a) < 0 && at(m, b) < 0);

		m.findViewById(R.id.restart).performClick();
		assertEquals(144, dies(m));
	}

	@Test
	public void clearingTheBoardWinsAndOpensLevel2() {
		MahjongMain m = openLevel1();
		for (int[] d : laySolvable(m))
			tap(m, d);
		assertEquals(0, dies(m));
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.mahjong_won), shadowOf(note).getMessage().toString());
		assertEquals(1, MahjongMain.LastOpenLevel);
		assertTrue(levels.isLevelChanged);
		assertEquals(1, AnalyticsMainApp.settings.getInt("MahjongLastOpenLevel", 0));

		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MahjongMain.CurLevel);
		assertEquals(24, m.getLayerWidth());
		assertEquals(144, dies(m));
	}

	// a level with no board closes the game, and closing it must not crash
	@Test
	public void levelThatFailsToLoadClosesTheGame() {
		// One past the last level entry: no board can be loaded for it.
		MahjongMain.CurLevel = MahjongData.level.length;
		// Runs the whole lifecycle through destroy; the test only needs it to finish without
		// throwing.
		MahjongMain m = Robolectric.buildActivity(MahjongMain.class).setup().pause().stop().destroy().get();
		assertTrue(m.isFinishing());
	}

	@Test
	public void noFreePairAsksToDealAgain() {
		MahjongMain m = openLevel1();
		// only one row is left: faces 0 1 1 2 2 0; once the free 0s go, the free ends are 1 and 2
		for (int[][] layer : m.mLayer)
			for (int[] row : layer)
				Arrays.fill(row, -4);
		int[] faces = {0, 1, 1, 2, 2, 0};
		for (int i = 0; i < faces.length; ++i)
			m.mLayer[0][0][2 * i] = faces[i];
		m.ResumeMove();

		tap(m, new int[] {0, 0, 0});
		// The two 0s at the row's ends go. The free ends are then 1 and 2, which do not match.
		tap(m, new int[] {0, 0, 10});
		assertEquals(4, dies(m));
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.mahjong_no_moves), shadowOf(note).getMessage().toString());

		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dealing again restores the full 144 dies.
		assertEquals(144, dies(m));
	}
}
