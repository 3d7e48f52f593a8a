/*
 * Sets up the launcher and the statics the games read. On create it collects the numbered picture
 * ids, decodes the win and fail pictures, restores saved levels and scores, and starts and binds
 * the music service. Lifecycle callbacks here and in the games send short commands to that service
 * through sendMessage, which drops them until the binding arrives. isHomePress tells leaving the
 * app apart from opening a game: resume sets it and opening a game clears it, so onUserLeaveHint
 * sends "off" only in the first case.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import bradezo.bubble.pack.library.AdProvider;

/**
 * Launcher menu: one button per game, the music and effects switches, and the settings every
 * game shares (pictures, saved progress, ad pacing and the link to the music service).
 */
public class Start extends Activity {

	public enum CHOSED_GAME {
		MEMORY, MATCH, MAHJONG, REPEAT, JIGSAW, ROTATE, PUZZLE_N, ROTATE_ONLY, SOCOBAN, ATTACK, COUNT
	}

	/** Puzzle pictures im1, im2, ... and card faces pic1, pic2, ... as drawable ids. */
	public static List<Integer> Images = new ArrayList<>();
	public static List<Integer> Pictures = new ArrayList<>();

	public static Bitmap win, fail;

	public static boolean SoundIsOn = true;
	public static boolean EffectIsOn = true;

	// Ad settings: 1 AppLovin, 2 AdMob, 3 and 4 Heyzap, tried in this order.
	public static String AdMobBannerId = "";
	public static String AdMobInterstitialId = "";
	public static int FirstAd = 2, SecondAd = 1, ThirdAd = 3, FourAd = 4;
	public static int CountToNextInterstitialShow = 3;
	public static long mLastInterstitialTime;
	public static long InterstitialShowPeriod = 60000;
	public static int WeigthOfHomeAd = 30;
	public static String Store = BuildConfig.FLAVOR;

	private static Context appContext;
	private static Messenger soundService;
	private static boolean isHomePress;

	/**
	 * Bound through the application context and kept in a static field, so every screen's
	 * sendMessage goes through this one link.
	 */
	private static final ServiceConnection soundConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			soundService = service == null ? null : new Messenger(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			soundService = null;
		}
	};

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean canFit(int adWidth, Resources res) {
		return AdProvider.canFit(adWidth, res);
	}

	/** Hands a command ("on", "off", "p", "r") to the music service; does nothing before it is bound. */
	public static void sendMessage(String command) {
		if (soundService == null)
			return;
		// The command travels in the message's data bundle under the key "MyString". A
		// RemoteException is only printed, so that command is lost.
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("MyString", command);
		msg.setData(data);
		try {
			soundService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		appContext = getApplicationContext();

		// Cleared first because the lists are static and onCreate can run again, which would
		// otherwise add each id twice.
		Images.clear();
		loadResource("im", Images);
		Pictures.clear();
		loadResource("pic", Pictures);
		win = BitmapFactory.decodeResource(getResources(), R.drawable.win);
		fail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);

		readProgress();

		((ToggleButton) findViewById(R.id.music)).setChecked(SoundIsOn);
		((ToggleButton) findViewById(R.id.effects)).setChecked(EffectIsOn);

		// startService keeps the music service running on its own, while bindService with
		// BIND_AUTO_CREATE yields the messenger that sendMessage needs once onServiceConnected
		// arrives.
		Intent music = new Intent(appContext, BackgroundSoundService.class);
		appContext.startService(music);
		appContext.bindService(music, soundConnection, Context.BIND_AUTO_CREATE);
	}

	private void loadResource(String resource, List<Integer> list) {
		// Counts up from 1 and stops at the first name getIdentifier cannot find (id 0). A gap
		// such as im1, im2, im4 ends the list after im2, and ids land in numeric order.
		for (int n = 1;; n++) {
			int id = getResources().getIdentifier(resource + n, "drawable", getPackageName());
			if (id == 0)
				return;
			list.add(id);
		}
	}

	/** Reads back what the games save in their onDestroy, and allocates the card tables. */
	private void readProgress() {
		SharedPreferences s = AnalyticsMainApp.settings;
		// Every key has a default, so a first launch opens level 0 of each game with all best
		// scores 0.
		CountToNextInterstitialShow = s.getInt("CountToNextInterstitialShow", 3);

		MemoryMain.LastOpenLevel = s.getInt("LastOpenLevel", 0);
		// The Memory and Match tables are sized to the largest board, MaxY × MaxX, with one best
		// score per level read from keys numbered from 1.
		MemoryMain.cardsState = new MemoryMain.CARD_STATE[MemoryMain.MaxY][MemoryMain.MaxX];
		MemoryMain.cards = new int[MemoryMain.MaxY][MemoryMain.MaxX];
		MemoryMain.BestScoreLevel = new int[MemoryMain.level.length];
		for (int i = 0; i < MemoryMain.level.length; i++)
			MemoryMain.BestScoreLevel[i] = s.getInt("BestScoreLevel" + (i + 1), 0);

		MatchMain.LastOpenLevel = s.getInt("MatchLastOpenLevel", 0);
		MatchMain.cardsState = new MatchMain.CARD_STATE[MatchMain.MaxY][MatchMain.MaxX];
		MatchMain.cards = new int[MatchMain.MaxY][MatchMain.MaxX];
		MatchMain.BestScoreLevel = new int[MatchMain.level.length];
		for (int i = 0; i < MatchMain.level.length; i++)
			MatchMain.BestScoreLevel[i] = s.getInt("MatchBestScoreLevel" + (i + 1), 0);

		MahjongMain.LastOpenLevel = s.getInt("MahjongLastOpenLevel", 0);
		RepeatMain.LastOpenLevel = s.getInt("RepeatLastOpenLevel", 0);
		PuzzleMain.LastOpenLevel = s.getInt("JigsawLastOpenLevel", 0);
		Puzzle8Main.LastOpenLevel = s.getInt("Puzzle8LastOpenLevel", 0);
		RotateMain.LastOpenLevel = s.getInt("RotateLastOpenLevel", 0);
		RotatePuzzleMain.LastOpenLevel = s.getInt("RotateJigsawLastOpenLevel", 0);
		SokobanMain.LastOpenLevel = s.getInt("SokobanLastOpenLevel", 0);
		HalloweenAttackMain.LastOpenLevel = s.getInt("AttackLastOpenLevel", 0);
		BallColorMain.LastOpenLevel = s.getInt("CountLastOpenLevel", 0);
	}

	/** A game button: its tag names the CHOSED_GAME whose level picker opens. */
	public void onGame(View v) {
		Intent intent = new Intent(this, levels.class);
		// The button's tag must be the exact name of a CHOSED_GAME constant, or valueOf throws
		// IllegalArgumentException. The level picker receives the ordinal under "Game".
		intent.putExtra("Game", CHOSED_GAME.valueOf((String) v.getTag()).ordinal());
		open(intent);
	}

	public void onGomoku(View v) {
		open(new Intent(this, GomokuMain.class));
	}

	public void onScratch(View v) {
		open(new Intent(this, ScratchMain.class));
	}

	private void open(Intent intent) {
		// Cleared so that leaving for a game is not taken as leaving the app.
		isHomePress = false;
		startActivity(intent);
	}

	public void onMusic(View v) {
		SoundIsOn = ((ToggleButton) v).isChecked();
		// Only the music switch reaches the service; the effects switch below just sets its static
		// flag.
		sendMessage(SoundIsOn ? "on" : "off");
	}

	public void onEffects(View v) {
		EffectIsOn = ((ToggleButton) v).isChecked();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends "r" on resume and "p" on pause, the same pair that each game screen sends.
		sendMessage("r");
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		sendMessage("p");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (isHomePress)
			sendMessage("off");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sendMessage("on");
	}
}
