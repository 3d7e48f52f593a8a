/*
 * Robolectric tests that drive the memory, match and repeat card games and their level picker
 * through real activities and touch events. The tests check the static fields those game classes
 * expose. setUp launches Start and then zeroes the static level counters. Those counters outlive
 * any one activity, so each test begins from level 0. Helpers open the picker and tap a tile, turn
 * a {row, col} cell into the pixel at its centre, and group the dealt cards by picture. They also
 * pump the main looper so that delayed checks and timer callbacks run. Tests then assert flips,
 * turn counts, best scores and level advances.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardGamesTest {

	@Before
	public void setUp() {
		// Start is built before the reset, so whatever it loads into the static level fields is
		// overwritten by the zeros below. The last test relies on Start reading saved levels back
		// in.
		Robolectric.buildActivity(Start.class).setup();
		MemoryMain.CurLevel = MemoryMain.LastOpenLevel = 0;
		MatchMain.CurLevel = MatchMain.LastOpenLevel = 0;
		RepeatMain.CurLevel = RepeatMain.LastOpenLevel = 0;
		levels.isLevelChanged = false;
	}

	// opens the level picker of a game, taps a tile and returns the intent it started
	private static Intent pick(Start.CHOSED_GAME game, int tile) {
		// The "Game" extra carries the ordinal of the chosen game, which selects whose levels the
		// picker lists.
		levels picker = Robolectric.buildActivity(levels.class, new Intent().putExtra("Game", game.ordinal())).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// A fresh adapter view is built for the tap instead of taking a grid child, so any
		// position can be clicked even when it is not laid out on screen. Position and id are both
		// the tile index.
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
		// This is null when the tap started nothing, as with a locked tile.
		return shadowOf(picker).getNextStartedActivity();
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP is all the tests send; every tap assertion below depends on the game
		// views acting on the up event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void memoryTap(int[] cell) {
		// The cell is mapped to its centre, below the header strip that ends at Y_Start. For
		// example, column 2 with 100 px cells gives x = 2.5 * 100 = 250.
		tap(MemoryMain.puzzleView, (cell[1] + 0.5f) * MemoryMain.CellWidth,
				MemoryMain.Y_Start + (cell[0] + 0.5f) * MemoryMain.CellHeight);
	}

	private static void matchTap(int[] cell) {
		tap(MatchMain.puzzleView, (cell[1] + 0.5f) * MatchMain.CellWidth,
				MatchMain.Y_Start + (cell[0] + 0.5f) * MatchMain.CellHeight);
	}

	// the {row, col} cells of each picture, in picture order
	private static List<List<int[]>> groups(int[][] cards, int rows, int cols) {
		// The TreeMap keys on the picture value, so groups come out in ascending picture order,
		// each in row-major order. For example, cards {{1,0},{0,1}} give [[{0,1},{1,0}],
		// [{0,0},{1,1}]].
		TreeMap<Integer, List<int[]>> g = new TreeMap<>();
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				g.computeIfAbsent(cards[r][c], k -> new ArrayList<>()).add(new int[] {r, c});
		return new ArrayList<>(g.values());
	}

	// lets the views' one-second timer threads post their check to the main looper
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// The timers run on their own threads, so this sleeps in real time and then idles the
		// looper to run what they posted. It makes at most 300 rounds of 10 ms, about three
		// seconds, which covers a one-second timer.
		for (int n = 0; n < 300 && !done.getAsBoolean(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the condition never held within the polling window.
		assertTrue(done.getAsBoolean());
	}

	private static void tick() {
		// Advances the main looper's clock by 500 ms and runs whatever was due in that span. The
		// end of a level takes two such steps, which is why the tests tick twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static Bitmap tile(GridView grid, int position) {
		// Relies on each picker tile being an ImageView holding a BitmapDrawable; anything else
		// fails the casts.
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
	}

	private static Bitmap scaled(levels picker, int id, int w) {
		// The expected images are decoded and scaled to the same square as the picker's tiles, so
		// sameAs compares pixel for pixel.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(picker.getResources(), id), w, w, true);
	}

	@Test
	public void pickerNumbersOpenTilesLocksTheRestAndOpensTheTappedLevel() {
		// With LastOpenLevel at 1, tiles 0 and 1 are playable and tile 2 onwards are locked.
		MemoryMain.LastOpenLevel = 1;
		ActivityController<levels> c = Robolectric.buildActivity(levels.class,
				new Intent().putExtra("Game", Start.CHOSED_GAME.MEMORY.ordinal())).setup();
		levels picker = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		assertEquals(MemoryMain.level.length, grid.getCount());
		// The tile side is taken as a quarter of the screen width.
		int w = picker.getResources().getDisplayMetrics().widthPixels / 4;
		Bitmap lock = scaled(picker, R.drawable.lock, w), unlock = scaled(picker, R.drawable.unlock, w);
		// An open tile shows neither the lock nor the unlock image, and two open tiles differ from
		// each other.
		assertFalse(tile(grid, 0).sameAs(unlock));
		assertFalse(tile(grid, 0).sameAs(lock));
		assertFalse(tile(grid, 0).sameAs(tile(grid, 1)));
		assertFalse(tile(grid, 1).sameAs(lock));
		assertTrue(tile(grid, 2).sameAs(lock));
		assertTrue(tile(grid, 3).sameAs(lock));

		// A tap on a locked tile starts no activity.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertNull(shadowOf(picker).getNextStartedActivity());

		// a game unlocked level 2 meanwhile: coming back redraws the tiles
		MemoryMain.LastOpenLevel = 2;
		// The flag asks the picker to redraw its tiles on resume; the picker clears it once it has
		// done so.
		levels.isLevelChanged = true;
		// Pausing and resuming stands in for returning to the picker from a game.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(levels.isLevelChanged);
		assertFalse(tile(grid, 2).sameAs(lock));
		assertTrue(tile(grid, 3).sameAs(lock));

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent game = shadowOf(picker).getNextStartedActivity();
		assertEquals(MemoryMain.class.getName(), game.getComponent().getClassName());
		// The picker sets CurLevel before it starts the game.
		assertEquals(2, MemoryMain.CurLevel);
		Robolectric.buildActivity(MemoryMain.class, game).setup();
		// Each level entry holds {cols, rows}.
		assertEquals(MemoryMain.level[2][0], MemoryMain.cols);
		assertEquals(MemoryMain.level[2][1], MemoryMain.rows);
	}

	@Test
	public void scrollingThePickerBackAndForthKeepsNoMoreTileCopies() {
		// Opening every level makes every tile a numbered bitmap rather than the shared lock
		// image.
		MemoryMain.LastOpenLevel = MemoryMain.level.length - 1;
		levels picker = Robolectric.buildActivity(levels.class,
				new Intent().putExtra("Game", Start.CHOSED_GAME.MEMORY.ordinal())).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		int held = 0;
		// Scrolls to the end and back three times. The cache size after the first round is the
		// baseline, and later rounds must not grow it.
		for (int n = 0; n < 3; n++) {
			grid.setSelection(grid.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			grid.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			if (n == 0)
				held = picker.bmp1.size();
		}
		assertEquals(held, picker.bmp1.size());
		// The first tile's bitmap must still be usable after its copies were dropped during
		// scrolling.
		assertFalse(tile(grid, 0).isRecycled());
	}

	@Test
	public void memoryPairOpenedRightAfterAnEarlySettleStaysUpItsFullSecond() throws InterruptedException {
		Robolectric.buildActivity(MemoryMain.class, pick(Start.CHOSED_GAME.MEMORY, 0)).setup();
		List<List<int[]>> g = groups(MemoryMain.cards, MemoryMain.rows, MemoryMain.cols);
		// c is the second card of picture 0. It is tapped only after a missed pair, so that it
		// opens a new pair of its own.
		int[] c = g.get(0).get(1);
		memoryTap(g.get(0).get(0));
		memoryTap(g.get(1).get(0));
		// At 700 ms the first pair's one-second timer is still pending.
		Thread.sleep(700);
		// the third tap settles the missed pair before its second is up, then a new pair opens
		memoryTap(c);
		memoryTap(g.get(1).get(1));
		// By now the first pair's timer has run, about 1200 ms after that pair opened, while the
		// new pair has been up only about 500 ms. The assertion checks that the old timer did not
		// turn the new pair back.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[c[0]][c[1]]);
		// After its own full second, the new pair turns back like any miss.
		waitUntil(() -> MemoryMain.cardsState[c[0]][c[1]] == MemoryMain.CARD_STATE.SHIRT);
	}

	@Test
	public void memoryPairsVanishMissesTurnBackAndAClearedBoardOpensTheNextLevel() throws InterruptedException {
		Robolectric.buildActivity(MemoryMain.class, pick(Start.CHOSED_GAME.MEMORY, 0)).setup();
		List<List<int[]>> g = groups(MemoryMain.cards, MemoryMain.rows, MemoryMain.cols);
		int[] a = g.get(0).get(0), b = g.get(1).get(0);

		// a tap on the header strip above the grid flips nothing
		tap(MemoryMain.puzzleView, 1, MemoryMain.Y_Start - 1);
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[0][0]);

		memoryTap(a);
		// Two cards of different pictures count one turn and stay face up until the timer runs.
		memoryTap(b);
		assertEquals(1, MemoryMain.turns);
		assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[b[0]][b[1]]);
		// Both missed cards turn back together once the timer runs.
		waitUntil(() -> MemoryMain.cardsState[a[0]][a[1]] == MemoryMain.CARD_STATE.SHIRT);
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[b[0]][b[1]]);

		// Pairs are tapped in picture order; matched cards become NON_VISIBLE once the timer runs.
		for (List<int[]> pair : g) {
			memoryTap(pair.get(0));
			memoryTap(pair.get(1));
			waitUntil(() -> MemoryMain.cardsState[pair.get(1)[0]][pair.get(1)[1]] == MemoryMain.CARD_STATE.NON_VISIBLE);
		}
		// RemainOpen counts the cards still on the board.
		assertEquals(0, MemoryMain.RemainOpen);
		// The first tick records the level's best score, and the second moves on to the next
		// level.
		tick();
		assertEquals(3, MemoryMain.BestScoreLevel[0]);
		tick();
		assertEquals(1, MemoryMain.CurLevel);
		assertEquals(1, MemoryMain.LastOpenLevel);
		// The flag makes the picker redraw its tiles when the player returns to it.
		assertTrue(levels.isLevelChanged);
		assertEquals(MemoryMain.level[1][0], MemoryMain.cols);
		// The next board is dealt in full: RemainOpen is reset to cols * rows of level 1.
		assertEquals(MemoryMain.level[1][0] * MemoryMain.level[1][1], MemoryMain.RemainOpen);
	}

	@Test
	public void matchTriplesVanishMissesTurnBackAndAClearedBoardOpensTheNextLevel() throws InterruptedException {
		Robolectric.buildActivity(MatchMain.class, pick(Start.CHOSED_GAME.MATCH, 0)).setup();
		List<List<int[]>> g = groups(MatchMain.cards, MatchMain.rows, MatchMain.cols);
		// a and b share a picture and c does not, so the three taps make one missed turn.
		int[] a = g.get(0).get(0), b = g.get(0).get(1), c = g.get(1).get(0);

		// Just above the grid, in the header strip.
		tap(MatchMain.puzzleView, 1, MatchMain.Y_Start - 1);
		assertEquals(MatchMain.CARD_STATE.SHIRT, MatchMain.cardsState[0][0]);

		matchTap(a);
		matchTap(b);
		matchTap(c);
		assertEquals(1, MatchMain.turns);
		assertEquals(MatchMain.CARD_STATE.FACE, MatchMain.cardsState[c[0]][c[1]]);
		// All three cards of a miss turn back after the timer.
		waitUntil(() -> MatchMain.cardsState[a[0]][a[1]] == MatchMain.CARD_STATE.SHIRT);
		assertEquals(MatchMain.CARD_STATE.SHIRT, MatchMain.cardsState[c[0]][c[1]]);

		// Each triple is tapped in full; its last card vanishes once the timer runs.
		for (List<int[]> triple : g) {
			for (int[] cell : triple)
				matchTap(cell);
			waitUntil(() -> MatchMain.cardsState[triple.get(2)[0]][triple.get(2)[1]] == MatchMain.CARD_STATE.NON_VISIBLE);
		}
		assertEquals(0, MatchMain.RemainOpen);
		tick();
		// As in the memory test, one tick stores the best score and the next starts level 1.
		assertEquals(3, MatchMain.BestScoreLevel[0]);
		tick();
		assertEquals(1, MatchMain.CurLevel);
		assertEquals(1, MatchMain.LastOpenLevel);
		assertTrue(levels.isLevelChanged);
		assertEquals(MatchMain.level[1][0] * MatchMain.level[1][1], MatchMain.RemainOpen);
	}

	@Test
	public void repeatIgnoresATapAboveTheGrid() {
		Robolectric.buildActivity(RepeatMain.class, pick(Start.CHOSED_GAME.REPEAT, 0)).setup();
		// The repeat game has to reach START before it takes input. Up to 100 half-second ticks,
		// 50 s of looper time, are allowed for that.
		for (int n = 0; n < 100 && RepeatMain.lState != RepeatMain.LEVEL_STATE.START; n++)
			tick();
		// The tap lands in the header strip, so the state stays START and no turn is counted.
		tap(RepeatMain.puzzleView, 1, RepeatMain.Y_Start - 1);
		assertEquals(RepeatMain.LEVEL_STATE.START, RepeatMain.lState);
		assertEquals(0, RepeatMain.turn);
	}

	@Test
	public void lastLevelLeadsBackToTheFirstAndItsBestScoreIsReadBackAtTheNextLaunch() throws InterruptedException {
		// Opens the last memory level and starts it from the picker.
		int memoryLast = MemoryMain.LastOpenLevel = MemoryMain.level.length - 1;
		ActivityController<MemoryMain> memory = Robolectric.buildActivity(MemoryMain.class,
				pick(Start.CHOSED_GAME.MEMORY, memoryLast)).setup();
		// each next tap settles the pair left open before it
		for (List<int[]> pair : groups(MemoryMain.cards, MemoryMain.rows, MemoryMain.cols))
			for (int[] cell : pair)
				memoryTap(cell);
		waitUntil(() -> MemoryMain.RemainOpen == 0);
		tick();
		tick();
		// Clearing the last level wraps CurLevel to 0 and deals level 0's full board.
		assertEquals(0, MemoryMain.CurLevel);
		assertEquals(MemoryMain.level[0][0] * MemoryMain.level[0][1], MemoryMain.RemainOpen);
		// Each game is taken through destroy before Start launches again. The assertions below
		// expect Start to read back the levels and best scores kept by then.
		memory.pause().stop().destroy();

		int matchLast = MatchMain.LastOpenLevel = MatchMain.level.length - 1;
		ActivityController<MatchMain> match = Robolectric.buildActivity(MatchMain.class,
				pick(Start.CHOSED_GAME.MATCH, matchLast)).setup();
		for (List<int[]> triple : groups(MatchMain.cards, MatchMain.rows, MatchMain.cols))
			for (int[] cell : triple)
				matchTap(cell);
		waitUntil(() -> MatchMain.RemainOpen == 0);
		tick();
		tick();
		assertEquals(0, MatchMain.CurLevel);
		assertEquals(MatchMain.level[0][0] * MatchMain.level[0][1], MatchMain.RemainOpen);
		match.pause().stop().destroy();

		Robolectric.buildActivity(Start.class).setup();
		// LastOpenLevel stays at the last level; it is not reset by the wrap to level 0.
		assertEquals(memoryLast, MemoryMain.LastOpenLevel);
		assertEquals(matchLast, MatchMain.LastOpenLevel);
		// A board cleared without a miss takes one turn per pair, cols * rows / 2, or one per
		// triple in the match game, cols * rows / 3.
		assertEquals(MemoryMain.level[memoryLast][0] * MemoryMain.level[memoryLast][1] / 2, MemoryMain.BestScoreLevel[memoryLast]);
		assertEquals(MatchMain.level[matchLast][0] * MatchMain.level[matchLast][1] / 3, MatchMain.BestScoreLevel[matchLast]);
	}
}
