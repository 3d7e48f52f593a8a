package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Robolectric's default screen is 320 px wide, so VelocityCoef is the level's speed itself.
@RunWith(RobolectricTestRunner.class)
public class ArcadeGamesTest {

	private static HalloweenAttackView view;
	private static HalloweenAttackThread thread;
	private static int r; // pumpkin radius: a (2r+1)-square surface puts every pumpkin at (r, r)
	private static String text;
	private final List<Float> drawnAt = new ArrayList<Float>(); // left edges of the pumpkins drawn
	/**
	 * Records text and the left edges of pictures instead of painting, for the asserts below.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) {
		@Override
		public void drawText(String s, float x, float y, Paint p) {
			text = s;
		}

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint p) {
			drawnAt.add(left);
		}
	};

	@Before
	public void setUp() {
		// Start runs first because it loads the pictures and fills the shared statics that the
		// games read.
		Robolectric.buildActivity(Start.class).setup();
		// The statics outlive each test, so levels are reset.
		BallColorMain.CurLevel = HalloweenAttackMain.CurLevel = 0;
		levels.isLevelChanged = false;
	}

	// LoadLevel starts the Attack render loop; the surface going away ends it
	@After
	public void tearDown() {
		if (view != null)
			view.surfaceDestroyed(view.getHolder());
		view = null;
	}

	// picks tile pos of the game's level list and starts what the list starts
	private static <T extends Activity> ActivityController<T> open(Start.CHOSED_GAME game, Class<T> main, int pos) {
		// The game is opened through its level picker, the way the app opens it.
		levels picker = Robolectric.buildActivity(levels.class, new Intent().putExtra("Game", game.ordinal())).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		// The picker's click only queues the game's intent; the game is built from that intent.
		return Robolectric.buildActivity(main, shadowOf(picker).getNextStartedActivity()).setup();
	}

	private static SurfaceView surface(Activity a) {
		// The game's surface is the third child of the root layout.
		return (SurfaceView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
	}

	// Ball count at tile pos, with its surface up so the thread has dealt the balls
	private static ActivityController<BallColorMain> ballCount(int pos) {
		// Opens every level up to pos before its tile is clicked.
		BallColorMain.LastOpenLevel = pos;
		ActivityController<BallColorMain> game = open(Start.CHOSED_GAME.COUNT, BallColorMain.class, pos);
		// The surface is created and sized by hand, since no window does it here.
		SurfaceView v = surface(game.get());
		((BallColorView) v).surfaceCreated(v.getHolder());
		((BallColorView) v).surfaceChanged(v.getHolder(), PixelFormat.RGBA_8888, 200, 200);
		return game;
	}

	private static int button(boolean most) {
		// Loops until found, so exactly one button must carry each flag the tests ask for.
		for (int i = 0; ; i++)
			if (BallColorMain.BallsMax[i] == most)
				return i;
	}

	private static int balls() {
		int n = 0;
		for (int k : BallColorMain.BallsCnt)
			n += k;
		return n;
	}

	@Test
	public void mostNumerousColourWinsAndUnlocksTheNextLevel() {
		ActivityController<BallColorMain> game = ballCount(9);
		assertEquals(55, balls());
		game.get().mButtons[button(true)].performClick();
		// Lets the main-thread runs posted by the click happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(10, BallColorMain.CurLevel);
		assertEquals(10, BallColorMain.LastOpenLevel);
		assertTrue(levels.isLevelChanged);
		assertEquals(10, balls());
		assertEquals(5, BallColorMain.VelocityCoef); // level 10's speed, as when it is picked
		game.pause().stop().destroy();
		// Saved by onDestroy under the key Start reads back.
		assertEquals(10, AnalyticsMainApp.settings.getInt("CountLastOpenLevel", 0));
	}

	@Test
	public void winningTheLastLevelStartsAgainFromTheFirst() throws Exception {
		int last = BallColorMain.level.length - 1;
		ActivityController<BallColorMain> game = ballCount(last);
		game.get().mButtons[button(true)].performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, BallColorMain.CurLevel);
		// Winning the last level returns play to level 0 without lowering the unlocked level.
		assertEquals(last, BallColorMain.LastOpenLevel);
		assertEquals(10, balls());
		game.pause().stop().destroy();

		last = HalloweenAttackMain.level.length - 1;
		attack(last);
		tap(r, r);
		physics(102);
		thread.updateScreen(canvas);
		assertEquals(0, HalloweenAttackMain.CurLevel);
		assertEquals(last, HalloweenAttackMain.LastOpenLevel);
		assertEquals(20, HalloweenAttackMain.NumberEnemies);
	}

	// a game screen destroyed after a new one has opened leaves the shared statics to the new one
	@Test
	public void anEarlierGameClosingLateLeavesTheNewOneItsPumpkins() throws Exception {
		// Two screens of the same game overlap: the older one is destroyed only after the newer
		// one is running.
		ActivityController<BallColorMain> old = open(Start.CHOSED_GAME.COUNT, BallColorMain.class, 0);
		ActivityController<BallColorMain> game = ballCount(0);
		old.pause().stop().destroy();
		game.get().mButtons[button(true)].performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(15, balls());
		game.pause().stop().destroy();

		ActivityController<HalloweenAttackMain> late = open(Start.CHOSED_GAME.ATTACK, HalloweenAttackMain.class, 0);
		attack(0);
		// The late screen's destroy must leave the newer screen's pumpkins in place.
		late.pause().stop().destroy();
		tap(r, r);
		physics(102);
		assertEquals(0, HalloweenAttackMain.NumberEnemies);
	}

	@Test
	public void anotherColourReplaysTheLevel() {
		ballCount(0).get().mButtons[button(false)].performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, BallColorMain.CurLevel);
		assertEquals(0, BallColorMain.LastOpenLevel);
		assertFalse(levels.isLevelChanged);
		assertEquals(10, balls());
		assertFalse(BallColorMain.isFail);
	}

	// Attack at tile pos; the test drives the view's thread as surfaceChanged would, without its loop
	private static void attack(int pos) throws Exception {
		HalloweenAttackMain.LastOpenLevel = pos;
		view = (HalloweenAttackView) surface(open(Start.CHOSED_GAME.ATTACK, HalloweenAttackMain.class, pos).get());
		view.surfaceCreated(view.getHolder());
		// The view keeps its thread in a static field, hence get(null).
		Field f = HalloweenAttackView.class.getDeclaredField("thread");
		f.setAccessible(true);
		thread = (HalloweenAttackThread) f.get(null);
		// Pumpkin radius, so a tap at (r, r) touches them.
		r = HalloweenAttackMain.bSize / 4;
		thread.setSurfaceSize(2 * r + 1, 2 * r + 1);
		// Starts the level on the thread without its render loop; the test calls updatePhysics
		// itself.
		thread.doStart();
	}

	private static void tap(int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void physics(int n) {
		for (int i = 0; i < n; i++)
			thread.updatePhysics();
	}

	@Test
	public void tapExplodesTheTouchingPumpkinsAndSpendsAStep() throws Exception {
		attack(0);
		tap(r, r);
		assertEquals(1, HalloweenAttackMain.steps);
		physics(102); // a step to catch fire, one to start burning, 100 to burn out
		assertEquals(0, HalloweenAttackMain.NumberEnemies);
	}

	@Test
	public void aBurningExplosionAfterABurntOutOneIsStillDrawn() throws Exception {
		attack(0);
		// Far off the surface, so the tap hits no pumpkin.
		tap(1000, 1000);
		physics(1);
		tap(2000, 2000);
		physics(100); // the first tap's explosion has burnt out, the second's burns one step more
		thread.updateScreen(canvas);
		// An explosion is drawn with its left edge 64 px left of its tap.
		assertTrue(drawnAt.contains(2000f - 64));
	}

	@Test
	public void noEnemiesLeftOpensAndUnlocksTheNextLevel() throws Exception {
		attack(20);
		tap(r, r);
		physics(102);
		thread.updateScreen(canvas);
		assertEquals(21, HalloweenAttackMain.CurLevel);
		assertEquals(21, HalloweenAttackMain.LastOpenLevel);
		assertTrue(levels.isLevelChanged);
		assertEquals(20, HalloweenAttackMain.NumberEnemies);
		assertEquals(0, HalloweenAttackMain.steps);
		assertEquals(9, HalloweenAttackMain.VelocityCoef); // level 21's speed, as when it is picked
	}

	@Test
	public void noStepsLeftWithNothingExplodingRestartsTheLevel() throws Exception {
		attack(0);
		for (int i = 0; i < 10; i++)
			tap(1000, 1000); // far from every pumpkin
		assertEquals(9, HalloweenAttackMain.steps); // the tenth tap finds no step left
		thread.updateScreen(canvas);
		assertEquals(9, HalloweenAttackMain.steps); // the taps' explosions still burn
		physics(101);
		// The bound keeps a level that never restarts from looping forever.
		for (int i = 0; i < 8 && HalloweenAttackMain.steps > 0; i++)
			thread.updateScreen(canvas); // burnt-out explosions are cleared, then the level restarts
		assertEquals(0, HalloweenAttackMain.steps);
		assertEquals(0, HalloweenAttackMain.CurLevel);
		assertEquals(0, HalloweenAttackMain.LastOpenLevel);
	}

	@Test
	public void statusLineShowsTheLevelAsThePickerNumbersIt() throws Exception {
		attack(0);
		thread.updateScreen(canvas);
		// The picker numbers levels from 1, so level index 0 reads "Level: 1".
		assertTrue(text, text.endsWith(" Level: 1"));
	}
}
