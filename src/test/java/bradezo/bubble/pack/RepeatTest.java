/*
 * Robolectric tests that play the Repeat game by reading and setting RepeatMain's static fields.
 * Before each test, level progress, the random source and levels.isLevelChanged are reset.
 * watchSequence advances the main looper in 500 ms steps and collects the cells shown CORRECT
 * until lState moves from SHOW to START. press turns a cell into a touch at its centre, and tap
 * also waits for the cell to leave CORRECT. tapBack taps a whole sequence, expects WIN, then
 * sitOut steps through the pause. The first test reaches the game through the level picker, wins
 * level 0, and taps a wrong cell on level 1.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

	@Before
	public void setUp() {
		Robolectric.buildActivity(Start.class).setup();
		RepeatMain.CurLevel = 0;
		RepeatMain.LastOpenLevel = 0;
		RepeatMain.rand = new Random();
		levels.isLevelChanged = false;
	}

	// runs timer ticks until taps are taken, and returns the cells lit meanwhile, in order
	private List<Point> watchSequence() {
		assertEquals(RepeatMain.LEVEL_STATE.SHOW, RepeatMain.lState);
		List<Point> lit = new ArrayList<>();
		// The 100-step cap stops a stuck SHOW state from looping forever; the test then fails at
		// the START check below. Because each step rescans the whole grid, the caller's equality
		// check with RepeatMain.sequence assumes every cell is lit during exactly one 500 ms step.
		for (int n = 0; n < 100 && RepeatMain.lState == RepeatMain.LEVEL_STATE.SHOW; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			for (int y = 0; y < RepeatMain.rows; y++)
				for (int x = 0; x < RepeatMain.cols; x++)
					if (RepeatMain.cardsState[y][x] == RepeatMain.CARD_STATE.CORRECT)
						lit.add(new Point(y, x));
		}
		assertEquals(RepeatMain.LEVEL_STATE.START, RepeatMain.lState);
		return lit;
	}

	// taps the middle of a cell
	private void press(Point p) {
		// Points hold the row in x and the column in y, so the column drives the horizontal
		// position. For example, with CellWidth 100, column 2 gives 2*100+50 = 250.
		float x = p.y * RepeatMain.CellWidth + RepeatMain.CellWidth / 2f;
		float y = RepeatMain.Y_Start + p.x * RepeatMain.CellHeight + RepeatMain.CellHeight / 2f;
		long t = SystemClock.uptimeMillis();
		RepeatMain.puzzleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	// taps a cell, then waits for RepeatView's timer thread to put it back
	private void tap(Point p) throws InterruptedException {
		press(p);
		// cardsState is indexed row first. The loop waits up to 200 rounds of 10 ms, idling the
		// looper each time so work the timer posts can run.
		for (int n = 0; n < 200 && RepeatMain.cardsState[p.x][p.y] == RepeatMain.CARD_STATE.CORRECT; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void tapBack(List<Point> seq) throws InterruptedException {
		for (Point p : seq)
			tap(p);
		assertEquals(RepeatMain.LEVEL_STATE.WIN, RepeatMain.lState);
		sitOut(RepeatMain.LEVEL_STATE.WIN);
	}

	// runs timer ticks through the pause after a win or a wrong tap
	private void sitOut(RepeatMain.LEVEL_STATE state) {
		// This runs PAUSE_TICKS+1 steps and checks the state before each one, so the state must
		// hold that long. With PAUSE_TICKS 3, it checks four times.
		for (int n = 0; n <= RepeatMain.PAUSE_TICKS; n++) {
			assertEquals(state, RepeatMain.lState);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	@Test
	public void tappingTheSequenceBackWinsAndAWrongTapGivesANewOne() throws InterruptedException {
		Intent pick = new Intent().putExtra("Game", Start.CHOSED_GAME.REPEAT.ordinal());
		levels picker = Robolectric.buildActivity(levels.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// Clicking grid item 0 picks the first level; the picker then starts the game with an
		// intent, which is read back below.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent game = shadowOf(picker).getNextStartedActivity();
		ActivityController<RepeatMain> c = Robolectric.buildActivity(RepeatMain.class, game).setup();

		List<Point> seq = watchSequence();
		assertEquals(Arrays.asList(RepeatMain.sequence), seq);
		// repeat[level] gives how many cells the level shows.
		assertEquals(RepeatMain.repeat[0], seq.size());
		tapBack(seq);

		assertEquals(1, RepeatMain.CurLevel);
		assertEquals(1, RepeatMain.LastOpenLevel);
		assertTrue(levels.isLevelChanged);
		// level[1][1] must match the row count of the rebuilt grid for level 1.
		assertEquals(RepeatMain.level[1][1], RepeatMain.cardsState.length);
		seq = watchSequence();
		assertEquals(RepeatMain.repeat[1], seq.size());

		Point first = seq.get(0);
		// Same row, next column, wrapping with modulo, so the tap never hits the first sequence
		// cell. With 3 columns, column 2 becomes 0.
		tap(new Point(first.x, (first.y + 1) % RepeatMain.cols));
		sitOut(RepeatMain.LEVEL_STATE.GAME_OVER);
		assertEquals(1, RepeatMain.CurLevel);
		seq = watchSequence();
		assertEquals(Arrays.asList(RepeatMain.sequence), seq);
		tapBack(seq);
		assertEquals(2, RepeatMain.CurLevel);

		// Destroying the game must store the reached level under "RepeatLastOpenLevel".
		c.pause().stop().destroy();
		assertEquals(2, AnalyticsMainApp.settings.getInt("RepeatLastOpenLevel", 0));
	}

	@Test
	public void twoQuickCorrectTapsBothTurnBackFaceUp() throws InterruptedException {
		// the sequence is cell (0,0), then cell (1,1)
		RepeatMain.rand = new Random() {
			int n;

			@Override
			public int nextInt(int bound) {
				// The first two calls return 0 and later calls return 1, which puts the two
				// sequence cells on the diagonal.
				return n++ < 2 ? 0 : 1;
			}
		};
		Robolectric.buildActivity(RepeatMain.class).setup();
		List<Point> seq = watchSequence();
		press(seq.get(0));
		press(seq.get(1));
		List<RepeatMain.CARD_STATE> cells = null;
		// cells starts null so the loop runs at least once. It stops when neither cell is CORRECT,
		// or after 100 rounds of 10 ms.
		for (int n = 0; n < 100 && (cells == null || cells.contains(RepeatMain.CARD_STATE.CORRECT)); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			cells = Arrays.asList(RepeatMain.cardsState[0][0], RepeatMain.cardsState[1][1]);
		}
		assertEquals(Arrays.asList(RepeatMain.CARD_STATE.FACE, RepeatMain.CARD_STATE.FACE), cells);
		assertEquals(RepeatMain.LEVEL_STATE.WIN, RepeatMain.lState);
	}
}
