/*
 * Robolectric tests of the four picture puzzles: jigsaw, N-puzzle, rotate-only and rotate jigsaw.
 * Each is opened from its level list at level 1. The pieces sit in the view's private colorparts
 * array, read by reflection, and are moved by drags whose frames are drawn by hand, since nothing
 * draws them otherwise. Solving a board sets the game's static PlayWin. A 500 ms timer then
 * advances CurLevel and LastOpenLevel and sets levels.isLevelChanged. The show button opens a tip
 * with the next level's picture. Destroying the activity saves the open level into the app's
 * settings. The N-puzzle is solved by a breadth-first search over tile orders.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import bradezo.bubble.pack.library.ColorParts;
import bradezo.bubble.pack.library.ColorPartsRotate;
import bradezo.bubble.pack.library.GetScreenResolution;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest {

	@Before
	public void setUp() {
		// Gives every media source a 2000 ms duration, so the games' sounds can be prepared under
		// the shadow media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Robolectric.buildActivity(Start.class).setup();
		PuzzleMain.CurLevel = PuzzleMain.LastOpenLevel = 0;
		Puzzle8Main.CurLevel = Puzzle8Main.LastOpenLevel = 0;
		RotateMain.CurLevel = RotateMain.LastOpenLevel = 0;
		RotatePuzzleMain.CurLevel = RotatePuzzleMain.LastOpenLevel = 0;
		// PlayWin is static too, so a win from an earlier test could otherwise set off the win
		// timer at once.
		PuzzleMain.PlayWin = Puzzle8Main.PlayWin = RotateMain.PlayWin = RotatePuzzleMain.PlayWin = false;
		levels.isLevelChanged = false;
	}

	// picks level 1 of the game in its level list and starts what the list starts
	private static <T extends Activity> ActivityController<T> open(Start.CHOSED_GAME game, Class<T> main) {
		levels picker = Robolectric.buildActivity(levels.class, new Intent().putExtra("Game", game.ordinal())).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent started = shadowOf(picker).getNextStartedActivity();
		// Checks that the list started this puzzle and not some other activity.
		assertEquals(main.getName(), started.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(main, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@SuppressWarnings("unchecked")
	private static <P> P[] parts(View view) throws Exception {
		// The caller picks P as ColorParts or ColorPartsRotate to match the view. A wrong choice
		// only fails when an element is used.
		Field f = view.getClass().getDeclaredField("colorparts");
		f.setAccessible(true);
		return (P[]) f.get(view);
	}

	// finger down at one point, moved to another and lifted there; then the frame the view asked
	// for is drawn, as the screen would (Robolectric has no surface to draw on by itself)
	private static void drag(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		// Draws one frame onto a throwaway RGB_565 bitmap the size of the view, so that moves
		// whose effect comes through drawing take place.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565)));
	}

	private static void tap(View v, ColorPartsRotate q) {
		// A tap is a drag that starts and ends on the tile's centre.
		drag(v, q.getX() + q.getWidth() / 2, q.getY() + q.getHeight() / 2, q.getX() + q.getWidth() / 2, q.getY() + q.getHeight() / 2);
	}

	// runs the 500 ms win timer; the show button then opens the tip with level 2's picture
	private static void winTickAndTip(Activity game) {
		// 500 ms runs the win timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(levels.isLevelChanged);
		game.findViewById(R.id.show).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		ImageView img = tip.findViewById(R.id.Image1);
		// The tip shows level 2's picture, Start.Images entry 1.
		assertEquals((int) Start.Images.get(1), shadowOf(img.getDrawable()).getCreatedFromResId());
		// Tapping the picture closes the tip.
		img.performClick();
		assertFalse(tip.isShowing());
	}

	@Test
	public void draggingEachMisplacedTileHomeCompletesTheJigsaw() throws Exception {
		ActivityController<PuzzleMain> c = open(Start.CHOSED_GAME.JIGSAW, PuzzleMain.class);
		PuzzleView v = (PuzzleView) c.get().findViewById(R.id.puzzle);
		ColorParts[] p = parts(v);
		// Half a cell, so that drags start and end on cell centres.
		int w = v.OneRowWidth / 2, h = v.OneColHeight / 2;
		// a tile dropped on another takes its place and sends it to where the drag began
		ColorParts a = p[0], b = p[1];
		int ax = a.getX(), ay = a.getY(), bx = b.getX(), by = b.getY();
		drag(v, ax + w, ay + h, bx + w, by + h);
		assertEquals(bx, a.getX());
		assertEquals(by, a.getY());
		assertEquals(ax, b.getX());
		assertEquals(ay, b.getY());

		// Each misplaced tile is dragged onto its home cell; the tile it lands on moves to where
		// the drag began. PlayWin must stay false until the last move.
		for (ColorParts q : p)
			if (q.getX() != q.getAimX() || q.getY() != q.getAimY()) {
				assertFalse(PuzzleMain.PlayWin);
				drag(v, q.getX() + w, q.getY() + h, q.getAimX() + w, q.getAimY() + h);
			}
		assertTrue(PuzzleMain.PlayWin);
		winTickAndTip(c.get());
		assertEquals(1, PuzzleMain.CurLevel);
		assertEquals(1, PuzzleMain.LastOpenLevel);
		// Level 2's board is cut into cols * rows parts.
		assertEquals(PuzzleMain.level[1][0] * PuzzleMain.level[1][1], parts(v).length);

		c.pause().stop().destroy();
		// The open level is saved under JigsawLastOpenLevel when the activity is destroyed.
		assertEquals(1, AnalyticsMainApp.settings.getInt("JigsawLastOpenLevel", 0));
	}

	@Test
	public void winningTheLastJigsawLevelGoesOnFromTheFirst() throws Exception {
		ActivityController<PuzzleMain> c = open(Start.CHOSED_GAME.JIGSAW, PuzzleMain.class);
		View v = c.get().findViewById(R.id.puzzle);
		ColorParts[] p = parts(v);
		// the last level, open in the list, is won
		int last = PuzzleMain.level.length - 1;
		PuzzleMain.CurLevel = PuzzleMain.LastOpenLevel = last;
		// Setting PlayWin directly stands in for solving; the timer then takes the win path of the
		// last level.
		PuzzleMain.PlayWin = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, PuzzleMain.CurLevel);
		// Wrapping to level 0 builds a new parts array.
		assertNotSame(p, parts(v));

		c.pause().stop().destroy();
		// The saved open level stays at the last one after the wrap.
		assertEquals(last, AnalyticsMainApp.settings.getInt("JigsawLastOpenLevel", 0));
	}

	@Test
	public void aRebuiltJigsawIsShuffledAndCutToItsGrid() throws Exception {
		PuzzleView v = (PuzzleView) open(Start.CHOSED_GAME.JIGSAW, PuzzleMain.class).get().findViewById(R.id.puzzle);
		// after FreeRes, SetOncePicture builds the puzzle again, shuffled
		v.FreeRes();
		PuzzleMain.ColPref = PuzzleMain.RowPref = 3;
		v.SetOncePicture();
		boolean solved = true;
		for (ColorParts q : PuzzlesTest.<ColorParts>parts(v))
			solved &= q.getX() == q.getAimX() && q.getY() == q.getAimY();
		assertFalse(solved);

		// a grid of fewer parts cuts the picture into cells of that grid (the first 8 slots)
		PuzzleMain.ColPref = 2;
		PuzzleMain.RowPref = 4;
		v.ChangePicture();
		ColorParts[] p = parts(v);
		// 2 x 4 makes eight parts, so only the first eight slots are checked.
		for (int i = 0; i < 8; i++) {
			assertEquals(v.Width / 2, p[i].getWidth());
			assertEquals(v.Height / 4, p[i].getHeight());
		}
	}

	private static String ids(ColorParts[] p) {
		StringBuilder s = new StringBuilder();
		for (ColorParts q : p)
			s.append((char) ('0' + q.getID()));
		return s.toString();
	}

	// the cells the hole has to move to, in turn, to put every tile home (breadth-first search)
	private static List<Integer> solve(String start, int cols) {
		// The goal is the parts in ID order, and the hole is taken to be the part with the last
		// ID.
		StringBuilder goal = new StringBuilder();
		for (int i = 0; i < start.length(); i++)
			goal.append((char) ('0' + i));
		char hole = goal.charAt(start.length() - 1);
		Map<String, String> from = new HashMap<>();
		ArrayDeque<String> queue = new ArrayDeque<>();
		from.put(start, "");
		queue.add(start);
		// Breadth first: from maps each seen order to the one it came from, with "" marking the
		// start. The search ends only when the goal has been seen, so the start has to be
		// solvable.
		while (!from.containsKey(goal.toString())) {
			String s = queue.poll();
			int e = s.indexOf(hole);
			// Cells above and below the hole, then left and right unless the hole is on that edge;
			// -1 and out-of-range cells are skipped.
			for (int t : new int[] {e - cols, e + cols, e % cols > 0 ? e - 1 : -1, e % cols < cols - 1 ? e + 1 : -1})
				if (t >= 0 && t < s.length()) {
					char[] b = s.toCharArray();
					// Swaps the hole with the neighbouring tile.
					b[e] = b[t];
					b[t] = hole;
					String next = new String(b);
					if (!from.containsKey(next)) {
						from.put(next, s);
						queue.add(next);
					}
				}
		}
		LinkedList<Integer> cells = new LinkedList<>();
		// Walks back from the goal: each state's hole cell is the tap that reached it, added at
		// the front so the list runs from the start. For example, with 2 columns, "0132" reaches
		// "0123" with the single tap [3].
		for (String s = goal.toString(); !from.get(s).isEmpty(); s = from.get(s))
			cells.addFirst(s.indexOf(hole));
		return cells;
	}

	// taps a cell near its top edge, closer to it than the ad strip is high
	private static void tapCell(Puzzle8View v, int cell) {
		int x = cell % v.NumCol * v.OneRowWidth + v.OneRowWidth / 2;
		// Aims half an ad strip's height below the cell's top edge, in the cell's middle column.
		int y = cell / v.NumCol * v.OneColHeight + Puzzle8Main.adparams_height / 2;
		drag(v, x, y, x, y);
	}

	@Test
	public void tapsSlideOnlyTilesBesideTheHoleAndSolveTheNPuzzle() throws Exception {
		ActivityController<Puzzle8Main> c = open(Start.CHOSED_GAME.PUZZLE_N, Puzzle8Main.class);
		Puzzle8View v = (Puzzle8View) c.get().findViewById(R.id.puzzle);
		ColorParts[] p = parts(v);
		int cols = v.NumCol, hole = v.EmptyPartInd;
		// EmptyPartInd is the hole's slot and EmptyPartId the hole's ID.
		assertEquals(v.EmptyPartId, p[hole].getID());

		// the tile below the hole, or above it when the hole is in the bottom row
		int next = hole < p.length - cols ? hole + cols : hole - cols;
		int id = p[next].getID();
		tapCell(v, next);
		assertEquals(v.EmptyPartId, p[next].getID());
		assertEquals(id, p[hole].getID());
		// The moved tile takes the hole's row position.
		assertEquals(hole / cols * v.OneColHeight, p[hole].getY());

		int far = 0;
		// far is the first cell at least two steps, by row plus column distance, from the new
		// hole, so no tile can slide from it.
		while (Math.abs(far / cols - next / cols) + Math.abs(far % cols - next % cols) < 2)
			far++;
		String board = ids(p);
		tapCell(v, far);
		assertEquals(board, ids(p));

		// Taps the hole's path from the current order to the goal; PlayWin must stay false until
		// the last tap.
		for (int cell : solve(board, cols)) {
			assertFalse(Puzzle8Main.PlayWin);
			tapCell(v, cell);
		}
		assertTrue(Puzzle8Main.PlayWin);
		winTickAndTip(c.get());
		assertEquals(1, Puzzle8Main.CurLevel);
		assertEquals(1, Puzzle8Main.LastOpenLevel);

		c.pause().stop().destroy();
		assertEquals(1, AnalyticsMainApp.settings.getInt("Puzzle8LastOpenLevel", 0));
	}

	@Test
	public void winningTheLastNPuzzleLevelGoesOnFromTheFirst() throws Exception {
		ActivityController<Puzzle8Main> c = open(Start.CHOSED_GAME.PUZZLE_N, Puzzle8Main.class);
		View v = c.get().findViewById(R.id.puzzle);
		ColorParts[] p = parts(v);
		// the last level, open in the list, is won
		int last = Puzzle8Main.level.length - 1;
		Puzzle8Main.CurLevel = Puzzle8Main.LastOpenLevel = last;
		Puzzle8Main.PlayWin = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, Puzzle8Main.CurLevel);
		assertNotSame(p, parts(v));

		c.pause().stop().destroy();
		assertEquals(last, AnalyticsMainApp.settings.getInt("Puzzle8LastOpenLevel", 0));
	}

	@Test
	public void aRebuiltNPuzzleIsShuffledAndCutToItsGrid() throws Exception {
		Puzzle8View v = (Puzzle8View) open(Start.CHOSED_GAME.PUZZLE_N, Puzzle8Main.class).get().findViewById(R.id.puzzle);
		// after FreeRes, SetOncePicture builds the board again, shuffled
		v.FreeRes();
		Puzzle8Main.ColPref = 3;
		Puzzle8Main.RowPref = 4;
		v.SetOncePicture();
		// A shuffled board of 12 tiles differs from the solved order.
		assertNotEquals("0123456789:;", ids(parts(v)));

		// a grid of as many tiles cuts the picture into tiles of that grid
		Puzzle8Main.ColPref = 4;
		Puzzle8Main.RowPref = 3;
		v.ChangePicture();
		for (ColorParts q : PuzzlesTest.<ColorParts>parts(v)) {
			assertEquals(v.Width / 4, q.getWidth());
			assertEquals(v.Height / 3, q.getHeight());
		}
	}

	@Test
	public void tapsRightOfTheLastNPuzzleColumnMoveNoTile() throws Exception {
		Puzzle8View v = (Puzzle8View) open(Start.CHOSED_GAME.PUZZLE_N, Puzzle8Main.class).get().findViewById(R.id.puzzle);
		ColorParts[] p = parts(v);
		int cols = v.NumCol, hole = v.EmptyPartInd;
		// the hole to the last column, above the bottom row
		while (hole % cols < cols - 1)
			tapCell(v, ++hole);
		// From the bottom-right corner the hole is moved up one row.
		if (hole == p.length - 1)
			tapCell(v, hole -= cols);
		assertEquals(v.EmptyPartId, p[hole].getID());

		// the few pixels right of the last column, which no tile covers
		assertNotEquals(0, v.Width % cols);
		String board = ids(p);
		int y = hole / cols * v.OneColHeight + v.OneColHeight / 2;
		// The last pixel column of the view, beside the hole.
		drag(v, v.Width - 1, y, v.Width - 1, y);
		assertEquals(board, ids(p));
	}

	@Test
	public void tapsTurnTilesUprightAndAdvanceTheRotatePuzzle() throws Exception {
		ActivityController<RotateMain> c = open(Start.CHOSED_GAME.ROTATE_ONLY, RotateMain.class);
		RotateView v = (RotateView) c.get().findViewById(R.id.puzzle);
		ColorPartsRotate[] p = parts(v);
		// the shuffle gives every tile one to three quarter turns
		for (ColorPartsRotate q : p) {
			// The shuffle leaves each tile turned.
			assertNotEquals(0, q.getAngle(), 0);
			while (q.getAngle() != 0) {
				assertFalse(RotateMain.PlayWin);
				float angle = q.getAngle();
				tap(v, q);
				// Each tap turns a tile a quarter; 270 goes to 0.
				assertEquals((angle + 90) % 360, q.getAngle(), 0);
			}
		}
		assertTrue(RotateMain.PlayWin);
		winTickAndTip(c.get());
		assertEquals(1, RotateMain.CurLevel);
		assertEquals(1, RotateMain.LastOpenLevel);

		c.pause().stop().destroy();
		assertEquals(1, AnalyticsMainApp.settings.getInt("RotateLastOpenLevel", 0));
	}

	@Test
	public void swapsAndTurnsTogetherCompleteTheRotateJigsaw() throws Exception {
		ActivityController<RotatePuzzleMain> c = open(Start.CHOSED_GAME.ROTATE, RotatePuzzleMain.class);
		RotatePuzzleView v = (RotatePuzzleView) c.get().findViewById(R.id.puzzle);
		ColorPartsRotate[] p = parts(v);
		// level 1 only swaps tiles, so the test turns one itself and all four taps bring it back
		ColorPartsRotate turned = p[0];
		// The first tap turns p[0] a quarter, to 90 degrees; three more bring it upright.
		tap(v, turned);
		assertEquals(90, turned.getAngle(), 0);

		int w = v.OneRowWidth / 2, h = v.OneColHeight / 2;
		// The swaps place every tile. The turned tile then keeps PlayWin false until it is upright
		// again.
		for (ColorPartsRotate q : p)
			if (q.getX() != q.getAimX() || q.getY() != q.getAimY())
				drag(v, q.getX() + w, q.getY() + h, q.getAimX() + w, q.getAimY() + h);
		while (turned.getAngle() != 0) {
			assertFalse(RotatePuzzleMain.PlayWin);
			tap(v, turned);
		}
		assertTrue(RotatePuzzleMain.PlayWin);
		winTickAndTip(c.get());
		assertEquals(1, RotatePuzzleMain.CurLevel);
		assertEquals(1, RotatePuzzleMain.LastOpenLevel);

		c.pause().stop().destroy();
		assertEquals(1, AnalyticsMainApp.settings.getInt("RotateJigsawLastOpenLevel", 0));
	}

	// a win on the last level starts the first one again and keeps the last level open
	@Test
	public void winningTheLastLevelStartsBothRotateGamesAgain() throws Exception {
		// Built without an intent, straight on the last level.
		RotateMain.CurLevel = RotateMain.LastOpenLevel = RotateMain.level.length - 1;
		ActivityController<RotateMain> r = Robolectric.buildActivity(RotateMain.class).setup();
		RotateMain.PlayWin = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, RotateMain.CurLevel);
		// Level 1 is cut into 4 parts.
		assertEquals(4, parts(r.get().findViewById(R.id.puzzle)).length);
		r.pause().stop().destroy();
		assertEquals(RotateMain.level.length - 1, AnalyticsMainApp.settings.getInt("RotateLastOpenLevel", 0));

		RotatePuzzleMain.CurLevel = RotatePuzzleMain.LastOpenLevel = RotatePuzzleMain.level.length - 1;
		ActivityController<RotatePuzzleMain> j = Robolectric.buildActivity(RotatePuzzleMain.class).setup();
		RotatePuzzleMain.PlayWin = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, RotatePuzzleMain.CurLevel);
		assertEquals(4, parts(j.get().findViewById(R.id.puzzle)).length);
		j.pause().stop().destroy();
		assertEquals(RotatePuzzleMain.level.length - 1, AnalyticsMainApp.settings.getInt("RotateJigsawLastOpenLevel", 0));
	}

	// on a screen as wide as a square picture, scaling hands the picture back as it is; it is cut
	// all the same, and cut again for a new grid
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w200dp")
	public void bothRotateGamesCutAPictureAsWideAsTheScreenAndCutItAgainForANewGrid() throws Exception {
		// The cached screen metrics are cleared so they are read again for the 200 dp screen. They
		// are cleared again in finally so later tests do not reuse this one's.
		Field dm = GetScreenResolution.class.getDeclaredField("dm");
		dm.setAccessible(true);
		dm.set(null, null);
		Start.Images.set(0, R.drawable.win);
		try {
			ActivityController<RotateMain> c = open(Start.CHOSED_GAME.ROTATE_ONLY, RotateMain.class);
			RotateView r = c.get().findViewById(R.id.puzzle);
			// 200 px over 2 columns gives parts 100 px wide.
			assertEquals(100, PuzzlesTest.<ColorPartsRotate>parts(r)[3].getWidth());
			RotateMain.ColPref = RotateMain.RowPref = 3;
			r.ChangePicture();
			// 200 / 3 = 66 px, by integer division.
			assertEquals(66, PuzzlesTest.<ColorPartsRotate>parts(r)[8].getWidth());

			c.pause().stop().destroy();

			ActivityController<RotatePuzzleMain> d = open(Start.CHOSED_GAME.ROTATE, RotatePuzzleMain.class);
			RotatePuzzleView j = d.get().findViewById(R.id.puzzle);
			assertEquals(100, PuzzlesTest.<ColorPartsRotate>parts(j)[3].getWidth());
			RotatePuzzleMain.ColPref = RotatePuzzleMain.RowPref = 3;
			j.ChangePicture();
			assertEquals(66, PuzzlesTest.<ColorPartsRotate>parts(j)[8].getWidth());
			d.pause().stop().destroy();
		} finally {
			dm.set(null, null);
		}
	}
}
