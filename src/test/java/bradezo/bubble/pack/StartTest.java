/*
 * Checks that Start loads saved progress into static fields when it is created. It also checks
 * that each game's menu entry opens the levels picker with that game's ordinal, and that two
 * further entries open Gomoku and Scratch directly. A second test checks that the music toggle
 * stops and restarts the player of the bound BackgroundSoundService.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void menuOpensEveryGameAndReadsProgressBack() {
		// Progress is saved before Start is built, since Start reads it on creation; the one-based
		// key BestScoreLevel44 lands at index 43 of the zero-based array.
		AnalyticsMainApp.editor.putInt("SokobanLastOpenLevel", 4).putInt("BestScoreLevel44", 17).commit();
		Start start = Robolectric.buildActivity(Start.class).setup().get();

		assertEquals(4, SokobanMain.LastOpenLevel);
		assertEquals(17, MemoryMain.BestScoreLevel[43]);
		assertEquals(72, Start.Pictures.size());

		ViewGroup menu = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		// This view's children are the menu entries, each tagged with its game's enum name.
		menu = (ViewGroup) menu.getChildAt(0);
		for (Start.CHOSED_GAME game : Start.CHOSED_GAME.values()) {
			menu.findViewWithTag(game.name()).performClick();
			Intent next = shadowOf(start).getNextStartedActivity();
			assertEquals(levels.class.getName(), next.getComponent().getClassName());
			assertEquals(game.ordinal(), next.getIntExtra("Game", -1));
		}
		// Children 11 and 12 skip the picker and start Gomoku and Scratch directly.
		menu.getChildAt(11).performClick();
		assertEquals(GomokuMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		menu.getChildAt(12).performClick();
		assertEquals(ScratchMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void musicToggleReachesTheService() {
		// Every data source gets a 2000 ms clip with no preparation delay, so the service's player
		// can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		BackgroundSoundService service = Robolectric.buildService(BackgroundSoundService.class).create().get();
		// Binding to BackgroundSoundService now returns this instance's binder, so the toggle acts
		// on the player the test inspects.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BackgroundSoundService.class), service.onBind(null));
		Start.SoundIsOn = true;
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		service.player.start();

		ToggleButton music = start.findViewById(R.id.music);
		music.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Start.SoundIsOn);
		assertFalse(service.player.isPlaying());

		music.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Start.SoundIsOn);
		assertTrue(service.player.isPlaying());
	}
}
