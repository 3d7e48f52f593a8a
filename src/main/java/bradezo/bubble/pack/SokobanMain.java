/*
 * Runs the game screen: it restores or creates the shared game state, sizes the board tiles and
 * buttons from the display, and places a banner that swaps to a clickable house image when loading
 * fails. Game progress, views and ad objects live in static fields, so static helpers such as
 * NewLevel and ShowInterstitial can run without an instance. Interstitials are rationed by a
 * countdown and a minimum time gap kept in Start, and are tried across up to four networks in a
 * fixed order. onCreate must run before the ad helpers, because it creates both interstitial
 * objects and sets activity.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import bradezo.bubble.pack.library.AdProvider;
import bradezo.bubble.pack.library.GetScreenResolution;

public class SokobanMain extends Activity {
	private static final String GAME_KEY = "GAME";
	static SokobanView view;
	static ViewGroup.LayoutParams adparams;
	static public int adparams_height;
	private int NUMBER_OF_BUTTON = 8;
	Configuration PortraitConfig;
	/**
	 * True only between onResume and a back, quit or failed-layout exit, so onUserLeaveHint can
	 * tell leaving by other means from a back-out.
	 */
	private static boolean isHomePress;

	static Activity activity;
	public com.google.android.gms.ads.AdView admob_adview;
	public View backfill_adview;
	static public int IMAGE_SIZE;
	static public SokobanState gameState;
	/**
	 * Index of the level being played; NewLevel moves it forward and wraps it to 0 after the last
	 * level.
	 */
	static public int CurLevel = 0;

	/**
	 * Highest level index reached so far; it only grows, and onDestroy saves it.
	 */
	static public int LastOpenLevel = 0;

	static public Button restartButton, backButton;

	static Random rand;
	static AppLovinInterstitialAdDialog interstitialAdDialog;
	public static InterstitialAd AdmobInterstitial;
	static AdRequest adRequest;

	LinearLayout l, l_backfill;

	/**
	 * Shows an interstitial from the network with the given code and returns true only if one was
	 * ready. Codes 3 and 4 use the same SDK, and any other code returns false, so an unused slot
	 * simply falls through.
	 */
	static boolean ShowAd(int adNetwork) {
		boolean result = false;
		switch (adNetwork) {
		case 1:

			if (interstitialAdDialog.isAdReadyToDisplay()) {
				interstitialAdDialog.show();
				result = true;
			}
			break;

		case 2:
			if (AdmobInterstitial.isLoaded()) {
				AdmobInterstitial.show();
				result = true;

			}
			break;

		case 3:
		case 4:
			if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
				result = true;
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
			}
			break;

		}
		return result;
	}

	static int ShowInterstitial() {
		try {

			int Result = 0;
			// The countdown stops at 0, so repeated calls never make it negative.
			if (Start.CountToNextInterstitialShow > 0)
				Start.CountToNextInterstitialShow = Start.CountToNextInterstitialShow - 1;
			// Both limits must pass. For example, with a count of 2, the first call only lowers it
			// to 1, and the second lowers it to 0 and shows an ad if enough time has passed.
			if ((Start.CountToNextInterstitialShow == 0)
					&& ((SystemClock.elapsedRealtime() - Start.mLastInterstitialTime) >= Start.InterstitialShowPeriod)) {

				// The timer is reset before anything is shown, so a failed attempt still waits a
				// full period before the next try.
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();

				if (AnalyticsMainApp.settings != null)
					Start.CountToNextInterstitialShow = AnalyticsMainApp.settings
							.getInt("CountToNextInterstitialShow", 3);
				else
					Start.CountToNextInterstitialShow = 3;

				// Short-circuit evaluation stops at the first network that shows an ad, so at most
				// one interstitial appears per call.
				if ((ShowAd(Start.FirstAd))
						|| (ShowAd(Start.SecondAd))
						|| (ShowAd(Start.ThirdAd))
						|| (ShowAd(Start.FourAd))
					)

					Result = 1;
				else
					Start.CountToNextInterstitialShow = 0;

				LoadInterstitial();

			}
			return Result;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Same as ShowInterstitial, but skips the countdown and the time check; it still resets both,
	 * so it delays the rationed path.
	 */
	static int ShowInterstitialImedeatly() {
		try {

			int Result = 0;

			Start.mLastInterstitialTime = SystemClock.elapsedRealtime();

			if (AnalyticsMainApp.settings != null)
				Start.CountToNextInterstitialShow = AnalyticsMainApp.settings
						.getInt("CountToNextInterstitialShow", 3);
			else
				Start.CountToNextInterstitialShow = 3;

				if ((ShowAd(Start.FirstAd))
						|| (ShowAd(Start.SecondAd))
						|| (ShowAd(Start.ThirdAd))
						|| (ShowAd(Start.FourAd))
					)

					Result = 1;
				else
					Start.CountToNextInterstitialShow = 0;

				LoadInterstitial();

		
			return Result;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Starts loading the next ad unit with a fresh request; does nothing until onCreate has
	 * created the ad unit.
	 */
	public static void LoadInterstitial() {

		if (AdmobInterstitial == null)
			return;
		try {
			try {

				adRequest = new AdRequest.Builder().build();
				AdmobInterstitial.loadAd(adRequest);
			} catch (Exception e) {

				e.printStackTrace();
			}

		} catch (NullPointerException e) {
			try {

				adRequest = new AdRequest.Builder().build();
				if (AdmobInterstitial != null)
					AdmobInterstitial.loadAd(adRequest);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}

	}

	private void SetContentViewAD() {
		try {
			// Default banner height in pixels, replaced below by the largest wider format that
			// fits the screen width.
			adparams_height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources()
							.getDisplayMetrics());
			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
				adparams_height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources()
								.getDisplayMetrics());
			else if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
				adparams_height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources()
								.getDisplayMetrics());
			setContentView(R.layout.game_socoban_admob);
			admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);

			l = (LinearLayout) findViewById(R.id.ad);
			l.addView(admob_adview);
			ViewGroup.LayoutParams params2 = l.getLayoutParams();
			params2.height = adparams_height;
			l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
			// The backfill area stays hidden unless the banner fails to load.
			l_backfill.setVisibility(View.GONE);

			adRequest = new AdRequest.Builder().build();
			admob_adview.loadAd(adRequest);
			admob_adview.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// replace the failed banner with a clickable house-ad image
					l.setVisibility(View.GONE);
					l_backfill.setVisibility(View.VISIBLE);
					backfill_adview = new View(SokobanMain.this);

					// The backfill container is looked up again here, because the listener runs
					// later, after the layout may have been replaced.
					l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
					l_backfill.addView(backfill_adview);

					ViewGroup.LayoutParams params2 = l_backfill.getLayoutParams();
					params2.height = adparams_height;

					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
					backfill_adview
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									// nextInt(100) gives 0 to 99, so a weight of 30 opens a store
									// page for 31 of 100 clicks and shows an interstitial
									// otherwise.
									if (rand.nextInt(100) <= Start.WeigthOfHomeAd) {
										try {
											Intent intent;
											// store this build targets
											if (BuildConfig.FLAVOR
													.equals("Amazon"))
												intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="
																+ bradezo.bubble.pack.AnalyticsMainApp.PromoPackages[rand
																		.nextInt(bradezo.bubble.pack.AnalyticsMainApp.PromoPackages.length)]));
											else if (BuildConfig.FLAVOR
													.equals("Samsung"))
												intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("samsungapps://ProductDetail/"
																+ bradezo.bubble.pack.AnalyticsMainApp.PromoPackages[rand
																		.nextInt(bradezo.bubble.pack.AnalyticsMainApp.PromoPackages.length)]));
											else
												intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id="
																+ bradezo.bubble.pack.AnalyticsMainApp.PromoPackages[rand
																		.nextInt(bradezo.bubble.pack.AnalyticsMainApp.PromoPackages.length)]));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} catch (ActivityNotFoundException ex) {

										}
									} else {

										ShowInterstitialImedeatly();

									}

								}
							});

				}

				@Override
				public void onAdLeftApplication() {

				}

				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdOpened() {

				}

			});
		} catch (Exception e) {
			// Retries the banner with the application context and no listener, so a failure here
			// gets no backfill.
			try {
				setContentView(R.layout.game_socoban_admob);

				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);

				l = (LinearLayout) findViewById(R.id.ad);
				l.addView(admob_adview);
				ViewGroup.LayoutParams params3 = l.getLayoutParams();
				params3.height = adparams_height;
				adRequest = new AdRequest.Builder().build();
				admob_adview.loadAd(adRequest);
			} catch (Exception ex) {

				// Clearing the flag first keeps this forced exit from counting as leaving the app.
				isHomePress = false;
				finish();
			}

		}

	}

	/**
	 * Each level change also counts toward the interstitial countdown. With 10 levels, CurLevel 8
	 * becomes 9, while CurLevel 9 wraps to 0.
	 */
	public static void NewLevel() {
		ShowInterstitial();
		if ((bradezo.bubble.pack.SokobanLevels.levels_map.size() > (CurLevel + 1))) {
			CurLevel = CurLevel + 1;
			// Sets levels.isLevelChanged only when a new level is unlocked.
			if (CurLevel > LastOpenLevel) {
				LastOpenLevel = CurLevel;
				levels.isLevelChanged = true;
			}
			if (gameState != null)
				gameState.loadLevel(CurLevel);
		} else {
			CurLevel = 0;
			gameState.loadLevel(CurLevel);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes on the configuration captured in onCreate rather than the new one.
		super.onConfigurationChanged(PortraitConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rand = new Random();
		PortraitConfig = getResources().getConfiguration();
		System.gc();

		this.activity = this;
		int imageSize = 0;
		// A saved state takes priority over the static one; either way, an existing state is
		// reloaded at CurLevel.
		if (savedInstanceState != null) {
			gameState = (SokobanState) savedInstanceState
					.getSerializable(GAME_KEY);
		}
		if (gameState == null) {
			gameState = new SokobanState(CurLevel);
		} else {
			gameState.loadLevel(CurLevel);
		}

		SetContentViewAD();
		Display display = getWindowManager().getDefaultDisplay();
		// Tiles are one eleventh of the shorter screen side, rounded down to an even number. For
		// example, 720 / 11 = 65, which becomes 64.
		imageSize = Math.min(display.getWidth(), display.getHeight()) / 11;
		if (imageSize % 2 != 0)
			imageSize--;
		IMAGE_SIZE = imageSize;

		view = (SokobanView) findViewById(R.id.puzzle);

		restartButton = (Button) findViewById(R.id.restart);
		backButton = (Button) findViewById(R.id.back);

		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					SokobanMain.gameState.restart();
					SokobanMain.view.invalidate();
				} catch (NullPointerException e) {
					e.printStackTrace();

				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SokobanMain.view != null) {
					SokobanMain.view.backPressed();
				}
			}
		});

		// Both buttons are square, one eighth of the screen width; on a 720-pixel screen that is
		// 90 pixels.
		ViewGroup.LayoutParams layoutParams = restartButton.getLayoutParams();
		DisplayMetrics metrics = GetScreenResolution.GetDispMetrics(getWindowManager());
		layoutParams.width = metrics.widthPixels / NUMBER_OF_BUTTON;
		layoutParams.height = metrics.widthPixels / NUMBER_OF_BUTTON;
		layoutParams = backButton.getLayoutParams();
		layoutParams.width = metrics.widthPixels / NUMBER_OF_BUTTON;
		layoutParams.height = metrics.widthPixels / NUMBER_OF_BUTTON;

		interstitialAdDialog = AppLovinInterstitialAd.create(
				AppLovinSdk.getInstance(this.getApplicationContext()), this);
		AdmobInterstitial = new InterstitialAd(this);

		AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
		LoadInterstitial();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(GAME_KEY, gameState);
	}

	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		if (isHomePress) {
			Start.sendMessage("off");

		}
	}

	@Override
	public void onDestroy() {
		if (admob_adview != null) {
			admob_adview.destroy();
		}

		// Leaving the screen also counts toward the interstitial countdown.
		ShowInterstitial();

		// The statics let go of this screen, unless a newer game screen has taken them over.
		if (activity == this) {
			activity = null;
			view = null;
			restartButton = backButton = null;
			interstitialAdDialog = null;
			AdmobInterstitial = null;
		}

		super.onDestroy();
		try {
			// Saves the unlocked progress; a missing editor is ignored.
			AnalyticsMainApp.editor.putInt("SokobanLastOpenLevel",
					LastOpenLevel);
			AnalyticsMainApp.editor.commit();
			System.gc();
		} catch (NullPointerException e) {
		}
		;

	}

	/**
	 * Drops the shared game state, so the next onCreate builds a new one at CurLevel.
	 */
	public void quit() {
		gameState = null;

		restartButton = null;
		backButton = null;

		setResult(RESULT_OK);
		isHomePress = false;
		super.finish();

	}

	@Override
	public void onBackPressed() {
		isHomePress = false;
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here by quit(), and returning true consumes the key press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if (admob_adview != null)
			admob_adview.pause();
		super.onPause();
		Start.sendMessage("p");
	}

	public void onResume() {
		super.onResume();
		if (admob_adview != null)
			admob_adview.resume();
		Start.sendMessage("r");
		// Set on every resume, so a later leave hint is treated as leaving the app unless a back
		// or quit clears it first.
		isHomePress = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Start.sendMessage("on");
	}

};
