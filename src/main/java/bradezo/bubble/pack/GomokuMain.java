/*
 * Runs the Gomoku game screen as an activity: onCreate reads the board size from shared settings,
 * builds the layout with a banner ad, scales the background and stone bitmaps to the screen width,
 * prepares the interstitial ad objects and starts a new game. Most state sits in static fields
 * that GomokuView, GomokuConnect5 and the ad helpers read, and onDestroy clears them only while
 * the closing instance is still the one stored in activity. A repeating timer plays a win or loss
 * sound once the game is waiting with a result in GameState. Interstitials are rationed by a
 * countdown and a minimum time gap kept in Start, and are tried across up to four ad sources in
 * the order Start configures.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import bradezo.bubble.pack.library.Timer;

public class GomokuMain extends Activity{
	/**
	 * Board view looked up from the layout; the buttons and the level dialog redraw it, and
	 * onDestroy frees it.
	 */
	static GomokuView mPuzzleView;

	static AppLovinInterstitialAdDialog interstitialAdDialog;

	public static InterstitialAd AdmobInterstitial;
	static AdRequest adRequest;

	public final static int GAME_STATE_COMP_WIN = 1;
	public final static int GAME_STATE_PLAYER_WIN = 2;
	public final static int GAME_STATE_NONE = 0;
	/**
	 * Holds one of the GAME_STATE constants; the timer reads it, plays the matching sound and
	 * resets it to GAME_STATE_NONE, so a result is played at most once each time it is set.
	 */
	public static int GameState;

	static Activity activity;
	public static DisplayMetrics dm;
	/**
	 * Pixel size of one square board cell, set in InitBoard as screen width divided by the column
	 * count, e.g. 1080 pixels over 10 columns gives 108.
	 */
	public static int cell_width;
	public static int cell_height;

	/**
	 * Divisor for button size: each of the four buttons becomes a square of screen width / 8
	 * pixels, e.g. 135 pixels on a 1080-pixel-wide screen.
	 */
	private final int NUMBER_OF_BUTTON = 8;

	public static Button newButton;
	public static Button optionButton;
	public static Button undoButton;
	public static Button helpButton;

	public static Bitmap Background;
	public static Bitmap xImg; 
	public static Bitmap oImg;

	static Paint dark;
	static Paint hilite;
	static Paint black;

	int boardWidth;

	public View backfill_adview;
	public AdView admob_adview;
	LinearLayout l;
	LinearLayout l_backfill;
	static ViewGroup.LayoutParams adparams;
	/**
	 * Banner strip height in pixels, chosen in SetContentViewAD and reused for the backfill strip.
	 */
	public static int adparams_height;
	MediaPlayer sound;

	/**
	 * Resource configuration read in onCreate; onConfigurationChanged passes this to the
	 * superclass in place of the new one.
	 */
	Configuration PortraitConfig;

	static Random rand;

	private Timer myTimer;
	/**
	 * Shows an interstitial from the source numbered adtype and returns whether one was shown: 1
	 * uses the AppLovin dialog if ready, 2 the AdMob interstitial if loaded, 3 and 4 the Heyzap
	 * interstitial if available; 0 and any other value return false. Sources 1 and 2 need onCreate
	 * to have created their objects, otherwise a NullPointerException reaches the callers, which
	 * catch it.
	 */
	static boolean ShowAd(int adtype) {
		switch (adtype) {
		default:
		case 0:
			return false;
		case 1:
			if (interstitialAdDialog.isAdReadyToDisplay()) {
				interstitialAdDialog.show();
				return true;
			} 
			return false;
		case 2:
			if (AdmobInterstitial.isLoaded()) {
				AdmobInterstitial.show();
				return true;
			}
			return false;
		case 3:
			if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
				return true;
			} else {
				return false;
			}
		case 4:
			if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Counts down one step per call and shows an ad only when the count is zero and at least
	 * InterstitialShowPeriod milliseconds have passed since the last show; returns 1 if an ad was
	 * shown, else 0.
	 */
	static int ShowInterstitial() {
		try {

		if (Start.CountToNextInterstitialShow > 0)
			Start.CountToNextInterstitialShow--;

		// Example: with the count at 3, the third call brings it to 0 and, if the period has
		// elapsed, tries to show; with the count already 0 every call past the period tries.
		if (Start.CountToNextInterstitialShow == 0
				&& (SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod)) {

				// Time and count are reset before any source is tried, so a failed attempt still
				// restarts the time gap.
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();

				if(AnalyticsMainApp.settings != null)
					Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
				else
					Start.CountToNextInterstitialShow = 3;
				
				boolean ShowResult;
				// Sources are tried in the configured order, stopping at the first that shows.
				if (ShowAd(Start.FirstAd)) {
					ShowResult = true;
				} else {
					if (ShowAd(Start.SecondAd)) {
						ShowResult = true;
					} else {
						if (ShowAd(Start.ThirdAd)) {
							ShowResult = true;
						} else {
							if (ShowAd(Start.FourAd)) {
								ShowResult = true;
							} else {
								ShowResult = false;
								// Nothing was shown: the count goes to 0, so the next call tries
								// again as soon as the period has passed instead of waiting out
								// more calls.
								Start.CountToNextInterstitialShow = 0;
							}
						}
					}	
				}
				if (!ShowResult)
					return 0;
				// Requests the next AdMob interstitial after a successful show.
				LoadInterstitial();
				return 1;
		} else {
			return 0;
		}

		} catch (NullPointerException e) 
		{e.printStackTrace();
			// A null ad object or null Start state ends as a no-show returning 0.
			return 0;}
	}
	/**
	 * Same source chain as ShowInterstitial without the countdown or time check; it resets the
	 * time and count, tries sources in order through short-circuit &&, and returns 1 whether or
	 * not an ad showed, or 0 on NullPointerException.
	 */
	static int ShowInterstitialImedeatly() {
		try {
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
				
				if(AnalyticsMainApp.settings != null)
					Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
				else
					Start.CountToNextInterstitialShow = 3;
				
				if (!ShowAd(Start.FirstAd) && !ShowAd(Start.SecondAd) && !ShowAd(Start.ThirdAd) && !ShowAd(Start.FourAd))
					Start.CountToNextInterstitialShow = 0;
			
				LoadInterstitial();
				return 1;
		
		} catch (NullPointerException e) {e.printStackTrace(); return 0;}
	}
	/**
	 * Starts loading a fresh AdMob interstitial with a new request; returns at once when onCreate
	 * has not created it, and an exception from the load is printed and swallowed.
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
				if (AdmobInterstitial!= null)
					AdmobInterstitial.loadAd(adRequest);
			} catch (NullPointerException e2) {
				e2.printStackTrace();
			}

		}
	}

	/**
	 * Inflates the game layout and puts a smart banner into the ad strip, sized for the largest
	 * banner class the screen fits; if the banner fails to load, the strip is swapped for a
	 * clickable house image. If any step throws, it retries with a plain banner built on the app
	 * context, and if that also throws, it finishes the activity.
	 */
	private void SetContentViewAD() {
		try
		{
			// Height starts at the standard banner height converted from dp to pixels, then grows
			// to leaderboard or medium-banner height when Start.canFit reports that width fits;
			// leaderboard is checked first.
			adparams_height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());
			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
				adparams_height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());
			else 
				if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
					adparams_height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());

			// The layout must be set before findViewById can find the ad containers below.
			setContentView(R.layout.gomoku);

			admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);

			l = (LinearLayout) findViewById(R.id.ad);
			l.addView(admob_adview);
			l.getLayoutParams().height = adparams_height;

			l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
			l_backfill.setVisibility(View.GONE);

	         adRequest = new AdRequest.Builder().build();

			admob_adview.loadAd(adRequest);
			admob_adview.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
						// On failure the banner container hides and the backfill container shows a
						// view drawn from a local banner image at the same height.
						l.setVisibility(View.GONE);
						l_backfill.setVisibility(View.VISIBLE);

						backfill_adview = new View(GomokuMain.this);

						l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
						l_backfill.addView(backfill_adview);
						l_backfill.getLayoutParams().height = adparams_height;

						backfill_adview.setBackgroundResource(R.drawable.banner_640_100);

						backfill_adview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A roll of 0 to 99 at or below WeigthOfHomeAd opens a store page
								// for a random promo package; otherwise an interstitial is shown
								// at once. With weight 30, rolls 0 through 30 open the store, 31
								// of the 100 values.
								if (rand.nextInt(100) <= Start.WeigthOfHomeAd) {
									try {
										Intent intent = null;

										// The build flavor picks the store link form; an unknown
										// flavor falls to the default, which shares the GooglePlay
										// case.
										switch (BuildConfig.FLAVOR) {
										default:
										case "GooglePlay":
											 intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("market://details?id=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
										break;
										case "Amazon":
											intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("https://www.amazon.com/gp/mas/dl/android?p=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
										break;
										case "Samsung":
											intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("samsungapps://ProductDetail/" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
										break;
										}
										// If no app can handle the link, ActivityNotFoundException
										// is caught and nothing opens.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (ActivityNotFoundException anfe) {
										}
								} else {
									ShowInterstitialImedeatly();
								}
							}
						});
				}
				@Override
				public void onAdLoaded() {}
				@Override
				public void onAdOpened() {}
				@Override
				public void onAdClosed() {}
				@Override
				public void onAdLeftApplication() {}
			});
		}
		catch (Exception e) {
			try{
				setContentView(R.layout.gomoku);		
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				l = (LinearLayout) findViewById(R.id.ad);
				l.addView(admob_adview);
				l.getLayoutParams().height = adparams_height;
		        adRequest = new AdRequest.Builder().build();
				admob_adview.loadAd(adRequest);
				}
				catch (Exception e1) {
					// Both setups failed: the home-press flag is cleared so onUserLeaveHint sends
					// nothing, and the activity closes.
					isHomePress = false;
					finish();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(PortraitConfig);
	}
	/**
	 * Order matters: window features are requested before content is set, the board size is read
	 * before switchToGomokuView and InitBoard use it, and boardWidth is taken from dm after the
	 * layout is built and before InitBoard divides it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rand = new Random();
		
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		PortraitConfig = getResources().getConfiguration();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = GomokuMain.this;
		// Rows and columns come from settings with defaults 13 by 10; the column count must be
		// nonzero because InitBoard divides by it.
		GomokuView.BoardHeight = AnalyticsMainApp.settings.getInt("RowNumber", 13); 
		GomokuView.BoardWidth = AnalyticsMainApp.settings.getInt("ColNumber", 10); 

		// Timer task: when effects are on and the game is waiting, it releases any previous
		// player, creates and starts the win or loss clip for GameState, then resets GameState;
		// exceptions are swallowed inside run.
		myTimer = new Timer(500,new Runnable() {
			@Override
			public void run() {
						try {
							if (Start.EffectIsOn) {
								if (GomokuConnect5.status == GomokuConnect5.WAITING)
								{
									if (GomokuMain.GameState == GAME_STATE_PLAYER_WIN)
									{
										if (sound != null) sound.release();
										sound = MediaPlayer.create(GomokuView.GetContext(), R.raw.win);
										if (sound != null) sound.start();
									} else if (GomokuMain.GameState == GAME_STATE_COMP_WIN)
									{
										if (sound != null) sound.release();
										sound = MediaPlayer.create(GomokuView.GetContext(), R.raw.lost);
										if (sound != null) sound.start();
									}
									// Reset happens whenever the game is waiting, so a later tick
									// sees GAME_STATE_NONE and plays nothing until a new result is
									// set.
									GameState = GAME_STATE_NONE;
								}
							}
						} catch (Exception e) {}
				}
			});
		myTimer.setInterval(500);
		myTimer.start();
		
		switchToGomokuView();

		boardWidth = dm.widthPixels;

		dark = new Paint();
		dark.setColor(getResources().getColor(R.color.puzzle_dark));

		hilite = new Paint();
		hilite.setColor(getResources().getColor(R.color.puzzle_hilite));

		black = new Paint();
		black.setColor(Color.BLACK);
		InitBoard();

		// ShowAd expects these ad objects to exist; they are created here after the board is
		// ready.
		interstitialAdDialog = AppLovinInterstitialAd
				.create(AppLovinSdk.getInstance(getApplicationContext()), this);
		AdmobInterstitial = new InterstitialAd(this);
		AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
        LoadInterstitial();

		// A new game starts on every creation of the screen.
		GomokuConnect5.NewGame();
	}
	
	/**
	 * Decodes the two stone images and the background, scales the background to the full screen
	 * and each stone to one square cell of boardWidth / BoardWidth pixels, then recycles the
	 * unscaled stone bitmaps. Integer division drops the remainder: 1080 pixels over 7 columns
	 * gives 154-pixel cells, leaving 2 pixels unused.
	 */
	private void InitBoard() {
		Bitmap xBmpTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.p10);
		Bitmap oBmpTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.p4);	
		Background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.im23), dm.widthPixels

		, dm.heightPixels

		, true);

		xImg = Bitmap.createScaledBitmap(xBmpTemp, boardWidth
				/ GomokuView.BoardWidth, boardWidth / GomokuView.BoardWidth,
				true);
		oImg = Bitmap.createScaledBitmap(oBmpTemp, boardWidth
				/ GomokuView.BoardWidth, boardWidth / GomokuView.BoardWidth,
				true);
		xBmpTemp.recycle();
		oBmpTemp.recycle();

		cell_height = cell_width = boardWidth / GomokuView.BoardWidth;
	}

	/**
	 * Sets up the game screen and wires up the buttons.
	 */
	private void switchToGomokuView() {
		// Layout and banner must be in place before the board view and buttons are looked up.
		SetContentViewAD();

		mPuzzleView = (GomokuView) findViewById(R.id.puzzle);

		newButton = (Button) findViewById(R.id.newGame);
		optionButton = (Button) findViewById(R.id.option);
		undoButton = (Button) findViewById(R.id.undo);
		helpButton = (Button) findViewById(R.id.help);

		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ViewGroup.LayoutParams dd;
		dd = newButton.getLayoutParams();
		dd.width = dm.widthPixels / NUMBER_OF_BUTTON;
		dd.height = dm.widthPixels / NUMBER_OF_BUTTON;
		dd = optionButton.getLayoutParams();
		dd.width = dm.widthPixels / NUMBER_OF_BUTTON;
		dd.height = dm.widthPixels / NUMBER_OF_BUTTON;
		dd = undoButton.getLayoutParams();
		dd.width = dm.widthPixels / NUMBER_OF_BUTTON;
		dd.height = dm.widthPixels / NUMBER_OF_BUTTON;
		dd = helpButton.getLayoutParams();
		dd.width = dm.widthPixels / NUMBER_OF_BUTTON;
		dd.height = dm.widthPixels / NUMBER_OF_BUTTON;
		
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An undo removes two moves, the computer's and then the player's. It is allowed
				// only after the computer has moved and is not allowed once either side has won.
				// A stored computer X of 0 counts as no move yet.
				if (GomokuConnect5.lastComputeMoveX != 0
						&& GomokuConnect5.status != GomokuConnect5.WAITING) {
					// Take back the computer's last move
					GomokuConnect5.MakeMark(GomokuConnect5.lastComputeMoveX,
							GomokuConnect5.lastComputeMoveY, GomokuConnect5.EMPTY);
					// Take back the player's last move
					GomokuConnect5.MakeMark(GomokuConnect5.lastPlayerMoveX,
							GomokuConnect5.lastPlayerMoveY, GomokuConnect5.EMPTY);
				}
				try {
					mPuzzleView.invalidate();
				} catch (NullPointerException e) {	e.printStackTrace();
				}

			}
		});

		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NewGame resets the board; invalidate redraws it, and a null view is only
				// printed.
				GomokuConnect5.NewGame();
				try {
					mPuzzleView.invalidate();
				} catch (NullPointerException e) {	e.printStackTrace();
				}
			}
		});

		optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseLevel();
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), GomokuHelp.class);
				startActivity(intent);
				
				try {
				mPuzzleView.invalidate();
				} catch (NullPointerException e) {	e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Offers the board sizes from the difficulty array. Columns are 7 plus the choice index; rows
	 * are 10 plus the index except choice 0, which gives 9, so choice 3 gives the 13 by 10
	 * default.
	 */
	private void chooseLevel() {
		new AlertDialog.Builder(GomokuMain.this)
				.setTitle(R.string.difficulty_title)
				.setItems(R.array.difficulty_gomoku,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									AnalyticsMainApp.editor.putInt("RowNumber", 9);
									AnalyticsMainApp.editor.putInt("ColNumber", 7);
									break;
								case 1:
									AnalyticsMainApp.editor.putInt("RowNumber", 11);
									AnalyticsMainApp.editor.putInt("ColNumber", 8);
									break;
								case 2:
									AnalyticsMainApp.editor.putInt("RowNumber", 12);
									AnalyticsMainApp.editor.putInt("ColNumber", 9);
									break;
								case 3:
									AnalyticsMainApp.editor.putInt("RowNumber", 13);
									AnalyticsMainApp.editor.putInt("ColNumber", 10);
									break;
								case 4:
									AnalyticsMainApp.editor.putInt("RowNumber", 14);
									AnalyticsMainApp.editor.putInt("ColNumber", 11);
									break;
								case 5:
									AnalyticsMainApp.editor.putInt("RowNumber", 15);
									AnalyticsMainApp.editor.putInt("ColNumber", 12);
									break;
								case 6:
									AnalyticsMainApp.editor.putInt("RowNumber", 16);
									AnalyticsMainApp.editor.putInt("ColNumber", 13);
									break;
								case 7:
									AnalyticsMainApp.editor.putInt("RowNumber", 17);
									AnalyticsMainApp.editor.putInt("ColNumber", 14);
									break;

								case 8:
									AnalyticsMainApp.editor.putInt("RowNumber", 18);
									AnalyticsMainApp.editor.putInt("ColNumber", 15);
									break;	
								}
								// After committing, the sizes are read back, bitmaps are rescaled
								// to the new cell size, and a new game starts before the redraw;
								// an index outside 0 to 8 stores nothing and rebuilds the current
								// size.
								AnalyticsMainApp.editor.commit(); 
								GomokuView.BoardHeight = AnalyticsMainApp.settings.getInt("RowNumber", 13); 
								GomokuView.BoardWidth = AnalyticsMainApp.settings.getInt("ColNumber", 10); 
								InitBoard();
								GomokuConnect5.NewGame();
								mPuzzleView.invalidate();
							}
						}).show();
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed, and the closing screen counts as one step of the interstitial
		// countdown and may show an ad, all before the superclass teardown.
		if(admob_adview!=null)admob_adview.destroy();
		
		ShowInterstitial();
			
		super.onDestroy();

		// The shared static bitmaps and views are freed and cleared after super.onDestroy, so they
		// do not outlive the activity. A game that closes after a newer one has opened leaves them
		// to that one.
		if(activity==this&&mPuzzleView!=null){mPuzzleView.FreeRes(); mPuzzleView = null;}
		if(myTimer!=null){myTimer.stop(); myTimer = null;}
		if(sound!=null){sound.release(); sound = null;}
		if(activity!=this)return;
		if(Background!=null){Background.recycle(); Background = null;}
		if(xImg!=null){xImg.recycle(); xImg = null;}
		if(oImg!=null){oImg.recycle(); oImg = null;}
		newButton=null;
		optionButton=null;
		undoButton=null;
		helpButton=null;
		dark=null;
		hilite=null;
		black=null;
	}
	
    /**
     * True while resumed; a back press or a failed layout sets it false, so leaving that way does
     * not send "off" from onUserLeaveHint.
     */
    private static boolean isHomePress;
	@Override 
	public void onBackPressed()
	{    isHomePress = false;
		super.onBackPressed();
	}
	@Override
	public void onPause() {
		if(admob_adview!=null)admob_adview.pause();
		super.onPause();
		if(myTimer!=null)myTimer.stop();
		// Pausing stops the sound timer and sends "p"; onResume restarts the timer and sends "r".
		Start.sendMessage("p");
	}

	@Override
	public void onResume() {
		super.onResume();
		if(admob_adview!=null)admob_adview.resume();
		if(myTimer!=null)myTimer.start();
		Start.sendMessage("r");
	    isHomePress = true;
	}
	
	@Override
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    	if(isHomePress)Start.sendMessage("off");
    }

   @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       // Sends "on" once saved state has been restored.
       Start.sendMessage("on");
   }
}
