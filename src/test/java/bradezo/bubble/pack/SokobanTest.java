/*
 * Drives Sokoban the way a player would. The levels picker opens level 1, taps move the player,
 * and the back and restart buttons undo and reset moves, all checked on the static
 * SokobanMain.gameState. A second test calls SokobanState.move directly to check that refused
 * pushes leave the board as it was.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SokobanTest {

	@Before
	public void setUp() {
		// Start is built first because it loads saved progress into these statics; they are then
		// reset so each test begins at level 0 with no game in progress.
		Robolectric.buildActivity(Start.class).setup();
		SokobanMain.gameState = null;
		SokobanMain.CurLevel = 0;
		SokobanMain.LastOpenLevel = 0;
		levels.isLevelChanged = false;
	}

	private ActivityController<SokobanMain> openLevel1() {
		Intent pick = new Intent().putExtra("Game", Start.CHOSED_GAME.SOCOBAN.ordinal());
		levels picker = Robolectric.buildActivity(levels.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// Clicking grid item 0 picks level 1, and the picker answers by starting SokobanMain with
		// the intent read back on the next line.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent game = shadowOf(picker).getNextStartedActivity();
		ActivityController<SokobanMain> c = Robolectric.buildActivity(SokobanMain.class, game).setup();
		// Runs work posted to the main looper during setup before the test starts tapping.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	// taps the right edge of the view, level with the middle row of level 1
	private void tapRight(SokobanView view) {
		float x = view.getWidth() - 1, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tapsSolveLevel1UnlockLevel2AndSaveIt() {
		ActivityController<SokobanMain> c = openLevel1();
		SokobanView view = (SokobanView) c.get().findViewById(R.id.puzzle);
		SokobanState s = SokobanMain.gameState;

		// One step right pushes the box from column 2 to column 3; back then undoes both the step
		// and the push.
		tapRight(view);
		assertEquals(2, s.playerCol);
		assertTrue(s.boxes[1][3]);
		c.get().findViewById(R.id.back).performClick();
		assertEquals(1, s.playerCol);
		assertTrue(s.boxes[1][2]);
		assertFalse(s.boxes[1][3]);

		tapRight(view);
		c.get().findViewById(R.id.restart).performClick();
		assertEquals(1, s.playerCol);
		assertTrue(s.boxes[1][2]);

		// Two steps right solve level 1, so the game loads level index 1 with the player at row 4,
		// column 2.
		tapRight(view);
		tapRight(view);
		assertEquals(1, SokobanMain.CurLevel);
		assertEquals(1, SokobanMain.LastOpenLevel);
		assertTrue(levels.isLevelChanged);
		assertEquals(1, s.level);
		assertEquals(4, s.playerRow);
		assertEquals(2, s.playerCol);

		// By the time the activity is destroyed, the unlocked level must be in settings.
		c.pause().stop().destroy();
		assertEquals(1, AnalyticsMainApp.settings.getInt("SokobanLastOpenLevel", 0));
	}

	@Test
	public void noPushIntoWallOrSecondBox() {
		SokobanState s = new SokobanState(0);
		s.move(0, 1);
		s.move(0, 1);
		assertTrue(s.isSolved());
		// Two pushes solve level 0; a third is refused, and neither the player nor the box moves.
		assertFalse(s.move(0, 1));
		assertEquals(3, s.playerCol);
		assertTrue(s.boxes[1][4]);

		s = new SokobanState(1);
		s.move(0, -1);
		s.move(-1, 0);
		// The player at column 1 faces boxes at columns 2 and 3 of row 3, so the push is refused.
		assertFalse(s.move(0, 1));
		assertEquals(1, s.playerCol);
		assertTrue(s.boxes[3][2] && s.boxes[3][3]);
	}
}
