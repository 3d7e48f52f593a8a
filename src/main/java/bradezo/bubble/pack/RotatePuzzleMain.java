/*
 * Runs one rotate-puzzle game screen: it builds a layout with a banner strip, a preview button and
 * the puzzle view, then steps through a fixed table of grid levels. A half-second timer polls the
 * static PlayWin flag. When the flag is set, the timer may play the next cheer sound and then
 * calls Move2NextLevel, which advances CurLevel, records the furthest level reached and may show
 * an interstitial. Interstitials are tried across the networks in the order Start holds, gated by
 * a countdown and a minimum time gap. Much state is static and shared with Start, RotatePuzzleView
 * and AnalyticsMainApp.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import bradezo.bubble.pack.library.Timer;

public class RotatePuzzleMain extends Activity {

	static ViewGroup.LayoutParams adparams;
	/**
	 * Banner strip height in pixels, converted in SetContentViewAD from a dp size chosen by the
	 * screen width; it is reused for the backfill strip.
	 */
	public static int adparams_height;

	// sounds
	public static Integer[] SoundId = { R.raw.win, R.raw.excellent, R.raw.good_job, R.raw.great, R.raw.perfect,
			R.raw.super1, R.raw.well_done };
	/**
	 * Only one cheer player is held at a time: it is released before the next is created, and
	 * again in onDestroy.
	 */
	MediaPlayer sound;
	/**
	 * Polled every 500 ms by the timer; when true it is cleared and the next level is loaded, so
	 * one true value advances exactly one level.
	 */
	public static boolean PlayWin = false;
	/**
	 * Index into SoundId that wraps to 0 after the last entry, so successive wins cycle through
	 * the seven sounds in order.
	 */
	public static int ActiveSoundInd = 0;

	Timer tmr;

	public static InterstitialAd AdmobInterstitial;
	static AppLovinInterstitialAdDialog interstitialAdDialog;
	static AdRequest adRequest;

	public AdView admob_adview;
	public View backfill_adview;
	LinearLayout l;
	LinearLayout l_backfill;

	/**
	 * True only between onResume and any exit path in this class, so onUserLeaveHint sends "off"
	 * only when the screen is left some other way.
	 */
	private static boolean isHomePress;
	/**
	 * Divisor for the preview button's side: on a 720 px wide screen the button is 720 / 8 = 90 px
	 * square.
	 */
	private int NUMBER_OF_BUTTON = 8;

	/**
	 * Indexed by CurLevel; only the first two entries of each row are read here. The 90 rows grow
	 * from 2x2 to 12x12 grids.
	 */
	public static int[][] level = {
			// 0 - columns count
			// 1 - rows count

			{ 2, 2, 0 }, // 0

			{ 2, 2, 1 }, // 1

			{ 2, 2, 2 }, // 2

			{ 2, 2, 3 }, // 3

			{ 3, 3, 0 }, // 4

			{ 3, 3, 1 }, // 5

			{ 3, 3, 2 }, // 6

			{ 3, 3, 3 }, // 7

			{ 4, 4, 1 }, // 8

			{ 4, 4, 2 }, // 9

			{ 4, 4, 3 }, // 10

			{ 4, 4, 4 }, // 11

			{ 5, 5, 1 }, // 12

			{ 5, 5, 2 }, // 13

			{ 5, 5, 4 }, // 14

			{ 5, 5, 6 }, // 15

			{ 5, 5, 8 }, // 16

			{ 5, 5, 10 }, // 17

			{ 5, 5, 12 }, // 18

			{ 5, 5, 14 }, // 19

			{ 6, 6, 2 }, // 20

			{ 6, 6, 5 }, // 21

			{ 6, 6, 8 }, // 22

			{ 6, 6, 11 }, // 23

			{ 6, 6, 13 }, // 24

			{ 6, 6, 15 }, // 25

			{ 6, 6, 17 }, // 26

			{ 6, 6, 19 }, // 27

			{ 6, 6, 20 }, // 28

			{ 7, 7, 4 }, // 29

			{ 7, 7, 6 }, // 30

			{ 7, 7, 8 }, // 31

			{ 7, 7, 10 }, // 32

			{ 7, 7, 12 }, // 33

			{ 7, 7, 14 }, // 34

			{ 7, 7, 16 }, // 35

			{ 7, 7, 18 }, // 36

			{ 7, 7, 20 }, // 37

			{ 7, 7, 22 }, // 38

			{ 7, 7, 24 }, // 39

			{ 8, 8, 2 }, // 40

			{ 8, 8, 6 }, // 41

			{ 8, 8, 10 }, // 42

			{ 8, 8, 14 }, // 43

			{ 8, 8, 18 }, // 44

			{ 8, 8, 22 }, // 45

			{ 8, 8, 26 }, // 46

			{ 8, 8, 30 }, // 47

			{ 8, 8, 34 }, // 48

			{ 8, 8, 38 }, // 49

			{ 9, 9, 5 }, // 50

			{ 9, 9, 10 }, // 51

			{ 9, 9, 15 }, // 52

			{ 9, 9, 20 }, // 53

			{ 9, 9, 25 }, // 54

			{ 9, 9, 30 }, // 55

			{ 9, 9, 35 }, // 56

			{ 9, 9, 40 }, // 57

			{ 9, 9, 45 }, // 58

			{ 9, 9, 50 }, // 59

			{ 10, 10, 6 }, // 60

			{ 10, 10, 12 }, // 61

			{ 10, 10, 18 }, // 62

			{ 10, 10, 24 }, // 63

			{ 10, 10, 30 }, // 64

			{ 10, 10, 36 }, // 65

			{ 10, 10, 42 }, // 66

			{ 10, 10, 48 }, // 67

			{ 10, 10, 54 }, // 68

			{ 10, 10, 60 }, // 69

			{ 11, 11, 7 }, // 70

			{ 11, 11, 14 }, // 71

			{ 11, 11, 21 }, // 72

			{ 11, 11, 28 }, // 73

			{ 11, 11, 35 }, // 74

			{ 11, 11, 42 }, // 75

			{ 11, 11, 49 }, // 76

			{ 11, 11, 56 }, // 77

			{ 11, 11, 63 }, // 78

			{ 11, 11, 70 }, // 79

			{ 12, 12, 8 }, // 80

			{ 12, 12, 16 }, // 81

			{ 12, 12, 24 }, // 82

			{ 12, 12, 32 }, // 83

			{ 12, 12, 40 }, // 84

			{ 12, 12, 48 }, // 85

			{ 12, 12, 56 }, // 86

			{ 12, 12, 64 }, // 87

			{ 12, 12, 72 }, // 88

			{ 12, 12, 80 }, // 89
	};

	/**
	 * Indexes level directly in onCreate, so it must already lie within 0..level.length-1 when the
	 * screen starts.
	 */
	public static int CurLevel;
	/**
	 * Only ever raised here; onDestroy saves it under "RotateJigsawLastOpenLevel".
	 */
	public static int LastOpenLevel;
	static Activity activity;

	static Random rand;
	static ImageView imgFill;
	private static Dialog dialog;
	/**
	 * Configuration captured in onCreate and passed back in onConfigurationChanged instead of the
	 * new one.
	 */
	Configuration PortraitConfig;
	static RotatePuzzleView puzzleView;
	public static int ColPref;
	public static int RowPref;
	static DisplayMetrics dm;
	static View showButton;
	public static int ActiveImage;
	/**
	 * Starts equal to CurLevel and grows by one per level; onCreate picks the image with it modulo
	 * the image count.
	 */
	public static int ActiveInd = 0;

	// ad network: 1 - AppLovin, 2 - AdMob, 3/4 - Heyzap
	static boolean ShowAd(int TypeId) {
		// Shows the interstitial of the network coded by TypeId if one is ready. It returns false
		// when none is ready or the code is unknown, which lets callers fall through to the next
		// network.
		switch (TypeId) {
		case 1:
			if (interstitialAdDialog.isAdReadyToDisplay()) {
				interstitialAdDialog.show();
				return true;
			} else {
				return false;
			}
		case 2:
			if (AdmobInterstitial.isLoaded()) {
				AdmobInterstitial.show();
				return true;
			} else {
				return false;
			}
		case 3:
		case 4:
			if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Countdown gate: a count of 1 drops to 0 and passes, while 3 drops to 2 and returns 0. A
	 * count already at 0 is not decremented, so a blocked call is retried on the next call.
	 * Returns 1 only when some network showed an ad; a NullPointerException from an uncreated ad
	 * object yields 0.
	 */
	static int ShowInterstitial() {
		try {
			if (Start.CountToNextInterstitialShow > 0) {
				Start.CountToNextInterstitialShow--;
			}
			if (Start.CountToNextInterstitialShow != 0) {
				return 0;
			}
			// Time gate measured on the monotonic clock, so wall-clock changes do not affect it.
			if (SystemClock.elapsedRealtime() - Start.mLastInterstitialTime < Start.InterstitialShowPeriod) {
				return 0;
			}
			// The stamp is taken before any network is tried, so even an attempt where nothing
			// shows starts a new waiting period.
			Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
			if (AnalyticsMainApp.settings != null) {
				Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
			} else {
				Start.CountToNextInterstitialShow = 3;
			}
			if (ShowAd(Start.FirstAd)) {
				LoadInterstitial();
				return 1;
			}
			if (ShowAd(Start.SecondAd)) {
				LoadInterstitial();
				return 1;
			}
			if (ShowAd(Start.ThirdAd)) {
				LoadInterstitial();
				return 1;
			}
			if (ShowAd(Start.FourAd)) {
				LoadInterstitial();
				return 1;
			}
			// No network was ready, so the count stays at 0 and the next call tries again once the
			// period has passed.
			Start.CountToNextInterstitialShow = 0;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Skips both the countdown and the time gap but still stamps the time and resets the count. It
	 * returns 1 even when no network showed an ad; only a NullPointerException yields 0.
	 */
	static int ShowInterstitialImedeatly() {
		try {

			Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
			if (AnalyticsMainApp.settings != null) {
				Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
			} else {
				Start.CountToNextInterstitialShow = 3;
			}
			if (ShowAd(Start.FirstAd)) {
				LoadInterstitial();
				return 1;
			}
			if (ShowAd(Start.SecondAd)) {
				LoadInterstitial();
				return 1;
			}
			if (ShowAd(Start.ThirdAd)) {
				LoadInterstitial();
				return 1;
			}
			if (ShowAd(Start.FourAd)) {
				LoadInterstitial();
				return 1;
			} else {
				Start.CountToNextInterstitialShow = 0;
			}
			LoadInterstitial();
			return 1;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Requests a fresh AdMob interstitial and does nothing before onCreate has created it. Only
	 * AdMob is reloaded, whichever network just showed.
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
				if (AdmobInterstitial != null) {
					AdmobInterstitial.loadAd(adRequest);
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void SetContentViewAD() {
		try {
			// Defaults to the standard banner height, overridden by the leaderboard height if that
			// width fits, else by the medium banner height.
			adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT,
					getResources().getDisplayMetrics());
			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources())) {
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT,
						getResources().getDisplayMetrics());
			} else if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources())) {
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT,
						getResources().getDisplayMetrics());
			}
			// This layout supplies the ad, ad_backfill, puzzle and show views that the code below
			// and switchToPuzzleView look up.
			setContentView(R.layout.game_rotate_puzzle_admob);
			admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);
			l = (LinearLayout) findViewById(R.id.ad);
			l.addView(admob_adview);
			l.getLayoutParams().height = adparams_height;
			l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
			// The house backfill stays hidden unless the AdMob banner fails to load.
			l_backfill.setVisibility(View.GONE);
			adRequest = new AdRequest.Builder().build();
			admob_adview.loadAd(adRequest);
			admob_adview.setAdListener(new AdListener() {

				public void onAdLoaded() {

				}

				public void onAdOpened() {

				}

				public void onAdLeftApplication() {

				}

				public void onAdClosed() {

				}

				// Swaps the strip for a house banner. A click opens a random promo package in the
				// store when rand.nextInt(100), which gives 0..99, is at most WeigthOfHomeAd; with
				// a weight of 30 that is 31 of 100 clicks. Any other click forces an interstitial.
				public void onAdFailedToLoad(int error) {
					l.setVisibility(View.GONE);
					l_backfill.setVisibility(View.VISIBLE);
					backfill_adview = new View(RotatePuzzleMain.this);
					l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
					l_backfill.addView(backfill_adview);
					l_backfill.getLayoutParams().height = adparams_height;
					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
					backfill_adview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (rand.nextInt(100) <= Start.WeigthOfHomeAd) {
								try {
									Intent intent;
									// The store name chooses the URI scheme, and the market scheme
									// is used for any store other than the two named.
									if (Start.Store.equals("Amazon")) {
										intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("https://www.amazon.com/gp/mas/dl/android?p="
														+ AnalyticsMainApp.PromoPackages[rand
																.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									} else if (Start.Store.equals("Samsung")) {
										intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("samsungapps://ProductDetail/"
														+ AnalyticsMainApp.PromoPackages[rand
																.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									} else {
										intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("market://details?id="
														+ AnalyticsMainApp.PromoPackages[rand
																.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									}
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
								}
							} else {
								ShowInterstitialImedeatly();
							}
						}
					});
				}
			});
		} catch (Exception e) {
			// Retries the banner using the application context and without the failure listener;
			// if that also throws, the screen closes.
			try {
				setContentView(R.layout.game_rotate_puzzle_admob);
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				l = (LinearLayout) findViewById(R.id.ad);
				l.addView(admob_adview);
				l.getLayoutParams().height = adparams_height;
				adRequest = new AdRequest.Builder().build();
				admob_adview.loadAd(adRequest);
			} catch (Exception e1) {
				isHomePress = false;
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The configuration captured at creation is passed instead of newConfig.
		super.onConfigurationChanged(PortraitConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			rand = new Random();
			PortraitConfig = this.getResources().getConfiguration();
			System.gc();
			activity = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Grid size comes from the level table row for CurLevel.
			ColPref = level[CurLevel][0];
			RowPref = level[CurLevel][1];
			ActiveInd = CurLevel;
			// With 5 images, level 12 gives 12 % 5 = 2, the third image.
			ActiveImage = Start.Images.get(ActiveInd % Start.Images.size());

			// With effects off, the sound is skipped but the level still advances.
			tmr = new Timer(500, new Runnable() {
				public void run() {
					try {
						if (Start.EffectIsOn) {
							if (PlayWin) {
								PlayWin = false;
								if (sound != null) {
									sound.release();
								}
								// MediaPlayer.create can return null, which is why start is
								// guarded below.
								sound = MediaPlayer.create(RotatePuzzleView.GetContext(), SoundId[ActiveSoundInd]);
								ActiveSoundInd++;
								if (ActiveSoundInd == SoundId.length) {
									ActiveSoundInd = 0;
								}
								if (sound != null) {
									sound.start();
								}
								Move2NextLevel();
							}
						} else {
							if (PlayWin) {
								PlayWin = false;
								Move2NextLevel();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tmr.setInterval(500);
			tmr.start();

			// Tip dialog showing the full picture; tapping the image dismisses it.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.show_tip);
			imgFill = (ImageView) dialog.findViewById(R.id.Image1);

			imgFill.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					imgFill.destroyDrawingCache();
				}
			});
			// Both interstitial objects are created here; until then ShowInterstitial fails with a
			// NullPointerException and returns 0.
			interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()),
					this);
			AdmobInterstitial = new InterstitialAd(this);
			AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
			LoadInterstitial();
			// After an OutOfMemoryError a garbage collection is requested and the view is built
			// once more; a second failure, or any other exception, closes the screen with
			// RESULT_OK.
			try {
				switchToPuzzleView();
				puzzleView.SetOncePicture();

			} catch (OutOfMemoryError e) {
				System.gc();
				try {
					switchToPuzzleView();
					puzzleView.SetOncePicture();
				} catch (OutOfMemoryError e1) {
					setResult(RESULT_OK);
					isHomePress = false;
					finish();
				}
			} catch (Exception e) {
				setResult(RESULT_OK);
				isHomePress = false;
				finish();
			}
		} catch (NullPointerException np) {
			setResult(RESULT_OK);
			isHomePress = false;
			finish();
		}
	}

	/**
	 * Must run after the layout is set by SetContentViewAD, because the puzzle and show views come
	 * from it. The preview button is sized to an eighth of the screen width in both directions.
	 */
	private void switchToPuzzleView() {
		SetContentViewAD();
		puzzleView = (RotatePuzzleView) findViewById(R.id.puzzle);
		showButton = findViewById(R.id.show);
		ViewGroup.LayoutParams btnparams = showButton.getLayoutParams();
		dm = GetScreenResolution.GetDispMetrics(getWindowManager());
		btnparams.width = dm.widthPixels / NUMBER_OF_BUTTON;
		btnparams.height = dm.widthPixels / NUMBER_OF_BUTTON;
		showButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ShowDialog();
				if (puzzleView != null)
					puzzleView.invalidate();
			}
		});
	}

	/**
	 * Example: from CurLevel 89 the index becomes 90, which wraps to 0; LastOpenLevel is never
	 * lowered, and levels.isLevelChanged is set only when a new maximum is reached.
	 */
	private void Move2NextLevel() {
		CurLevel++;
		// After the last level play goes back to the first one.
		if (CurLevel >= level.length) {
			CurLevel = 0;
		}
		if (CurLevel > LastOpenLevel) {
			LastOpenLevel = CurLevel;
			levels.isLevelChanged = true;
		}
		ColPref = level[CurLevel][0];
		RowPref = level[CurLevel][1];
		ActiveInd++;
		puzzleView.SetOncePicture();
		puzzleView.invalidate();
		ShowInterstitial();
	}

	@Override
	public void onDestroy() {
		// The banner, the timer and the sound player are released before the base class is
		// destroyed.
		if (admob_adview != null) {
			admob_adview.destroy();
		}

		// The timer was started in onCreate, which may have finished without onPause.
		if (tmr != null) {
			tmr.stop();
		}
		if (sound != null) {
			sound.release();
		}

		// Leaving the screen goes through the same countdown and time gates as finishing a level.
		ShowInterstitial();
		super.onDestroy();
		try {
			// A missing preference editor throws NullPointerException, which silently skips saving
			// and freeing the view.
			AnalyticsMainApp.editor.putInt("RotateJigsawLastOpenLevel", LastOpenLevel);
			AnalyticsMainApp.editor.commit();
			if (puzzleView != null) {
				puzzleView.FreeRes();
			}
			puzzleView = null;
			activity = null;
			System.gc();
		} catch (NullPointerException np) {

		}
	}

	/**
	 * Shows the tip dialog with the current image; it only prints the exception if onCreate has
	 * not built the dialog or quit has cleared it.
	 */
	public static void ShowDialog() {
		try {
			imgFill.setImageResource(ActiveImage);
			dialog.show();
		} catch (NullPointerException np) {
			np.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to quit rather than to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drops the static view and dialog references and clears isHomePress before finishing, so
	 * onUserLeaveHint sends no "off".
	 */
	public void quit() {
		UnloadBitmaps();
		RotatePuzzleView.MyContext = null;
		setResult(RESULT_OK);
		showButton = null;
		dialog = null;
		imgFill = null;
		isHomePress = false;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		isHomePress = false;
		super.onBackPressed(); // Comment this super call to avoid calling
								// finish
	}

	@Override
	public void onPause() {
		// Stopping the timer here means a pending win is not processed until onResume restarts it.
		if (admob_adview != null) {
			admob_adview.pause();
		}
		super.onPause();
		if (tmr != null) {
			tmr.stop();
		}
		Start.sendMessage("p");
	}

	@Override
	public void onResume() {
		// Restores the button image cleared by UnloadBitmaps and restarts the timer stopped in
		// onPause.
		super.onResume();
		if (admob_adview != null) {
			admob_adview.resume();
		}
		if (showButton != null)
			showButton.setBackgroundResource(R.drawable.preview);
		if (tmr != null)
			tmr.start();
		Start.sendMessage("r");
		// Arms the "off" message for the next user-initiated leave.
		isHomePress = true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Sends "off" only when none of this class's exit paths has cleared the flag.
		if (isHomePress)
			Start.sendMessage("off");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Start.sendMessage("on");
	}

	/**
	 * Clearing the background drops the button's reference to the preview drawable.
	 */
	private void UnloadBitmaps() {
		if (showButton != null) {
			showButton.setBackgroundResource(0);
		}
	}
}
