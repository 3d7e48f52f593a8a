/*
 * Robolectric tests of shared behaviour. These tests set static fields of Start and MemoryMain
 * directly, and build Start first before using its statics. openMemory resets MemoryMain.CurLevel,
 * starts the Memory game and idles the looper. draw gives a Random fixed at one end of its range,
 * so the banner's random choice is forced. send posts a command through Start.sendMessage and
 * idles the looper, so the BackgroundSoundService bound through the application shadow handles it
 * before the asserts. The last two tests call Config and ShapeColorParts directly.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import bradezo.bubble.pack.library.Config;
import bradezo.bubble.pack.library.ShapeColorParts;

/** The parts every game shares (house banner, interstitial pacing, music) and the library's public calls. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	/** A draw that always gives the same number: 0 picks the store, the top of the range the interstitial. */
	static Random draw(boolean lowest) {
		return new Random() {
			@Override
			public int nextInt(int bound) {
				// bound-1 is the highest value nextInt may return for that bound.
				return lowest ? 0 : bound - 1;
			}
		};
	}

	static ActivityController<MemoryMain> openMemory() {
		// CurLevel is static, so each open starts again from level 0.
		MemoryMain.CurLevel = 0;
		ActivityController<MemoryMain> game = Robolectric.buildActivity(MemoryMain.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void houseBannerReplacesTheMissingAdAndOpensTheStoreOrAnInterstitial() {
		Robolectric.buildActivity(Start.class).setup();
		MemoryMain game = openMemory().get();
		LinearLayout backfill = game.findViewById(R.id.ad_backfill);
		// No ad loads under test, so the ad view is gone and the backfill layout is shown in its
		// place.
		assertEquals(View.GONE, game.findViewById(R.id.ad).getVisibility());
		assertEquals(View.VISIBLE, backfill.getVisibility());
		View banner = backfill.getChildAt(0);

		MemoryMain.rand = draw(true);
		banner.performClick();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The lowest draw opens the store page for the first promoted package.
		assertEquals("market://details?id=" + AnalyticsMainApp.PromoPackages[0], store.getDataString());

		MemoryMain.rand = draw(false);
		Start.CountToNextInterstitialShow = 5;
		banner.performClick();
		assertNull(shadowOf(game).getNextStartedActivity());
		// The top draw starts no activity; it sets the interstitial countdown to 0 instead.
		assertEquals(0, Start.CountToNextInterstitialShow);
	}

	@Test
	public void leavingGamesCountsDownBeforeAnInterstitialIsAskedFor() {
		// The period is 60000 ms; tests below move mLastInterstitialTime relative to it.
		Start.InterstitialShowPeriod = 60000;
		Robolectric.buildActivity(Start.class).setup();
		Start.CountToNextInterstitialShow = 2;
		Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
		long asked = Start.mLastInterstitialTime;

		openMemory().pause().stop().destroy();
		// Each time a game is left the countdown drops by one: 2, then 1, then 0.
		assertEquals(1, Start.CountToNextInterstitialShow);
		openMemory().pause().stop().destroy();
		assertEquals(0, Start.CountToNextInterstitialShow);
		assertEquals("the period has not passed", asked, Start.mLastInterstitialTime);

		// This moves the last request 60001 ms into the past, just over the period, so the next
		// leave may ask.
		Start.mLastInterstitialTime = asked -= Start.InterstitialShowPeriod + 1;
		openMemory().pause().stop().destroy();
		assertTrue(Start.mLastInterstitialTime > asked);
		assertEquals("nothing was ready, so the next leave may ask again", 0, Start.CountToNextInterstitialShow);
	}

	@Test
	public void musicFollowsTheCommandsOfTheScreens() {
		// Every media source reports a 2000 ms length, so the shadow player can be prepared and
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Context app = RuntimeEnvironment.getApplication();
		BackgroundSoundService service = Robolectric.buildService(BackgroundSoundService.class).create().get();
		// Binding to the service class returns this instance's binder, so commands from the
		// screens reach the service checked here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundSoundService.class), service.onBind(null));
		Robolectric.buildActivity(Start.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

		send("on");
		assertTrue(service.player.isPlaying());
		shadowOf(power).setIsInteractive(true);
		// "p" pauses only when the screen is not interactive.
		send("p");
		assertTrue("screen on: a screen change keeps the music", service.player.isPlaying());
		shadowOf(power).setIsInteractive(false);
		send("p");
		assertFalse(service.player.isPlaying());

		shadowOf(power).setIsInteractive(true);
		Start.SoundIsOn = false;
		// "r" resumes only while Start.SoundIsOn is true.
		send("r");
		assertFalse("music switched off in the menu", service.player.isPlaying());
		Start.SoundIsOn = true;
		send("r");
		assertTrue(service.player.isPlaying());
		send("off");
		assertFalse(service.player.isPlaying());
	}

	static void send(String command) {
		Start.sendMessage(command);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void configLoadsAPropertiesFileByUrl() throws Exception {
		File file = File.createTempFile("config", ".properties");
		try (FileWriter out = new FileWriter(file)) {
			out.write("level=7\n");
		}
		// Config takes a URL string; here it is a file: URL.
		Config config = new Config(file.toURI().toURL().toString());
		assertTrue(config.load());
		assertEquals("7", config.get("level"));
		// A key that is absent gives null.
		assertNull(config.get("missing"));

		config.SetFile("no such url");
		// A string that is not a loadable URL makes load return false.
		assertFalse(config.load());
	}

	@Test
	public void shapePartTellsTransparentFromOpaquePoints() {
		Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.TRANSPARENT);
		bitmap.setPixel(1, 0, Color.rgb(200, 120, 40));
		bitmap.setPixel(2, 0, Color.RED);
		ShapeColorParts part = new ShapeColorParts(bitmap, new Point(0, 0), new Point(5, 5));
		// A pixel with zero alpha counts as transparent; the opaque pixels, whatever their colour,
		// do not.
		assertTrue(part.isTransparentPoint(0, 0));
		assertFalse(part.isTransparentPoint(1, 0));
		assertFalse(part.isTransparentPoint(2, 0));

		// the win picture: a clear corner round an opaque middle
		part = new ShapeColorParts(RuntimeEnvironment.getApplication(), R.drawable.win);
		assertTrue(part.isTransparentPoint(0, 0));
		assertFalse(part.isTransparentPoint(part.getWidth() / 2, part.getHeight() / 2));
	}
}
