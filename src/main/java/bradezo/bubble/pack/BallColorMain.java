/*
 * Runs one round of a color-picking game with ads around it. onCreate loads eleven ball drawables,
 * scales them into shared static bitmaps, reads the current row of the level table into static
 * counters and builds a row of square buttons, one per color. A tapped button sets isWin when its
 * BallsMax entry is true and isFail otherwise. A one-second Timer polls those flags and calls
 * Move2NextLevel or LoadLevel, which reload the counters and stop and restart the BallColorView
 * thread. Interstitials rotate through up to four providers, gated by a countdown and a minimum
 * period kept in Start.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import bradezo.bubble.pack.library.AdProvider;
import bradezo.bubble.pack.library.GetScreenResolution;
import bradezo.bubble.pack.library.Timer;

public class BallColorMain extends Activity {

	public static int Y_Start;
	public static Paint paint;
	public static Paint mPaint;
	public static List<Integer> pumpkins;
	public static Bitmap[] pumpkins_small_bitmap;
	public static InterstitialAd AdmobInterstitial;
	public static boolean isFail, isWin;
	static Activity activity;
	public AdView admob_adview;
	public Button[] mButtons;
	public static int CurLevel, VelocityCoef;
	public static int NumberEnemies;
	public static int LastOpenLevel;
	public static int ActiveBalls;
	public static int bSize;
	/**
	 * Column indexes into each row of level.
	 */
	static volatile int NUMBER_OF_BALL = 0;
	static volatile int SPEED_OF_BALL = 1;
	static volatile int ACTIVE_BALL = 2;
	/**
	 * Each row is {ball count, speed, active colors}. For example, {55,12,11} gives 55 enemies,
	 * speed 12 (24 on screens wider than 480 px) and 11 colors. The third column never exceeds 11,
	 * the number of loaded drawables, because it bounds the random color index.
	 */
	public static int[][] level = { 
			 { 10, 4, 4 }, { 15, 4, 4 }, { 20, 4, 4 }, { 25, 4, 4 },	{ 30, 4, 4 }, { 35, 4, 4 },
			{ 40, 4, 4 }, { 45, 4, 4 }, { 50, 4, 4 }, { 55, 4, 4 }, { 10, 5, 5 }, { 15, 5, 5 },
			{ 20, 5, 5 }, { 25, 5, 5 }, { 30, 5, 5 }, { 35, 5, 5 }, { 40, 5, 5 }, { 45, 5, 5 }, { 50, 5, 5 }, { 55, 5, 5 },
			{ 10, 6, 6 }, { 15, 6, 6 }, { 20, 6, 6 }, { 25, 6, 6 }, { 30, 6, 6 }, { 35, 6, 6 },
			{ 40, 6, 6 }, { 45, 6, 6 }, { 50, 6, 6 }, { 55, 6, 6 }, { 10, 7, 7 }, { 15, 7, 7 },
			{ 20, 7, 7 }, { 25, 7, 7 }, { 30, 7, 7 }, { 35, 7, 7 }, { 40, 7, 7 }, { 45, 7, 7 },
			{ 50, 7, 7 }, { 55, 7, 7 }, { 10, 8, 8 }, { 15, 8, 8 }, { 20, 8, 8 }, { 25, 8, 8 },
			{ 30, 8, 8 }, { 35, 8, 8 }, { 40, 8, 8 }, { 45, 8, 8 }, { 50, 8, 8 }, { 55, 8, 8 },
			{ 10, 9, 9 }, { 15, 9, 9 }, { 20, 9, 9 }, { 25, 9, 9 }, { 30, 9, 9 }, { 35, 9, 9 },
			{ 40, 9, 9 }, { 45, 9, 9 }, { 50, 9, 9 }, { 55, 9, 9 }, {10,10,10}, {15,10,10},
			{20,10,10}, {25,10,10}, {30,10,10}, {35,10,10}, {40,10,10},{45,10,10}, {50,10,10}, {55,10,10},
			
			 {10,11,11}, {15,11,11}, {20,11,11}, {25,11,11}, {30,11,11}, {35,11,11}, {40,11,11},{45,11,11}, {50,11,11}, {55,11,11},
			 {10,12,11}, {15,12,11}, {20,12,11}, {25,12,11}, {30,12,11}, {35,12,11}, {40,12,11},{45,12,11}, {50,12,11}, {55,12,11},
			 {10,13,11}, {15,13,11}, {20,13,11}, {25,13,11}, {30,13,11}, {35,13,11}, {40,13,11},{45,13,11}, {50,13,11}, {55,13,11},
			 {10,14,11}, {15,14,11}, {20,14,11}, {25,14,11}, {30,14,11}, {35,14,11}, {40,14,11},{45,14,11}, {50,14,11}, {55,14,11},
			 {10,15,11}, {15,15,11}, {20,15,11}, {25,15,11}, {30,15,11}, {35,15,11}, {40,15,11},{45,15,11}, {50,15,11}, {55,15,11},
			};
	/**
	 * One counter per color, zeroed by LoadLevel.
	 */
	public static int[] BallsCnt;
	/**
	 * Indexed by button id; a true entry makes a tap on that button a win.
	 */
	public static boolean[] BallsMax;

	static boolean isClear;
	Timer tmr;
	static ViewGroup.LayoutParams adparams;
	static Random rand;
	LinearLayout l, l_backfill;
	public View backfill_adview;
	public static int adparams_height;

	static AppLovinInterstitialAdDialog interstitialAdDialog;
	static AdRequest adRequest;

	/**
	 * Returns true only when the chosen provider had an ad ready and showed it. Types 3 and 4 both
	 * use the Heyzap static interstitial, and any other number returns false.
	 */
	static boolean ShowAd(int adType) {
		switch (adType) {	
		case 1: // AppLovin
			if (interstitialAdDialog.isAdReadyToDisplay()) {
				interstitialAdDialog.show();
				return true;
			}
			return false;

		case 2: // Admob
			if (AdmobInterstitial.isLoaded()) {
				AdmobInterstitial.show();
				return true;
			}
			return false;
			
		case 3:
			if(com.heyzap.sdk.ads.InterstitialAd.isAvailable()){
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
				return true;
			}
			return false;
		case 4:
			if(com.heyzap.sdk.ads.InterstitialAd.isAvailable()){
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
				return true;
			}
			return false;	
		}
		return false;
	}
	/**
	 * Shows an interstitial only when the countdown reaches 0 and the period has passed. With a
	 * count of 3 from settings, the third call after a show is the first that can show again.
	 */
	static int ShowInterstitial() {
		try {
			if (Start.CountToNextInterstitialShow > 0)
				Start.CountToNextInterstitialShow -= 1;

			// The time is stamped before any provider is tried, so a failed attempt also restarts
			// the period wait.
			if (Start.CountToNextInterstitialShow == 0 && SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod) {
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
				if(AnalyticsMainApp.settings!=null)
					Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
				else
					Start.CountToNextInterstitialShow = 3;
		
				// Providers are tried in Start's order, and the first one that shows ends the
				// chain.
				if(!ShowAd(Start.FirstAd))
					if(!ShowAd(Start.SecondAd))
						if(!ShowAd(Start.ThirdAd))
							if(!ShowAd(Start.FourAd)){								
								// Leaving the count at 0 makes the next call eligible as soon as
								// the period passes again.
								Start.CountToNextInterstitialShow = 0; // reset for next load
								return 0;
							}
				// Reached only after a successful show, so a fresh AdMob ad is requested.
				LoadInterstitial();
				return 1;
			} 
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Skips the countdown and period check but still resets both, and returns 1 even when no
	 * provider showed.
	 */
	static int ShowInterstitialImedeatly() {
		try {
			Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
			
			if(AnalyticsMainApp.settings!=null)
				Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
			else
				Start.CountToNextInterstitialShow = 3;
	
			if(!ShowAd(Start.FirstAd))
				if(!ShowAd(Start.SecondAd))
					if(!ShowAd(Start.ThirdAd))
						if(!ShowAd(Start.FourAd))
							Start.CountToNextInterstitialShow = 0; // reset for next load
			LoadInterstitial();
			return 1;
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Requests a new AdMob interstitial; it does nothing before onCreate has created one.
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
				if (AdmobInterstitial!=null)
					AdmobInterstitial.loadAd(adRequest);
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the banner height, starting at the standard banner size. It raises it to the
	 * leaderboard size when that width fits, or else to the medium size. The layout and smart
	 * banner are then set up, with a clickable backfill view that appears if the banner fails to
	 * load.
	 */
	private void SetContentViewAD() {

		try {
			adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());
			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());
			else
				if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
					adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
			
			setContentView(R.layout.game_ball_color_admob);

			admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);
			
			l = (LinearLayout) findViewById(R.id.ad);
			l.addView(admob_adview);
			l.getLayoutParams().height = adparams_height;
			
			l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);
			l_backfill.setVisibility(View.GONE);
	
			adRequest = new AdRequest.Builder().build();
			
			admob_adview.loadAd(adRequest);
			admob_adview.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
				@Override
				public void onAdFailedToLoad(int error) {
					
					// A failed banner is hidden and its space is handed to the backfill view at
					// the same height.
					l.setVisibility(View.GONE);
					l_backfill.setVisibility(View.VISIBLE);
					backfill_adview = new View(BallColorMain.this);
					
					l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
					l_backfill.addView(backfill_adview);
					l_backfill.getLayoutParams().height = adparams_height;
					
					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
					backfill_adview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// nextInt(100) yields 0 to 99, so with a weight of 30, 31 of 100
							// values open a store page. The rest show an interstitial at once.
							// rand is created in onCreate before this layout is set up.
							if(rand.nextInt(100)<=Start.WeigthOfHomeAd)
								try {
									Intent iw;
									// The store link depends on the build flavor: Amazon, Samsung,
									// or a market URI otherwise.
									if (BuildConfig.FLAVOR.equals("Amazon"))
									iw = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									else
									if (BuildConfig.FLAVOR.equals("Samsung"))
									iw = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									else
									iw = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" 	+ AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
						
									// If no app can handle the link, the exception is swallowed
									// and the tap does nothing.
									iw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(iw);			
								} catch (ActivityNotFoundException e) {
								}
							else
								ShowInterstitialImedeatly();
						}
					});
				}
				@Override
				public void onAdOpened() {
				}
				@Override
				public void onAdClosed() {
				}
				@Override
				public void onAdLeftApplication() {
				}}); 

		} catch (Exception e) {
			// If the sized setup throws, this retries with just the banner and no backfill. If
			// that fails too, the activity is finished.
			try{
				setContentView(R.layout.game_ball_color_admob);

				admob_adview = new AdView(this);
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				
				l = (LinearLayout) findViewById(R.id.ad);
				l.addView(admob_adview);
				l.getLayoutParams().height = adparams_height;
				adRequest = new AdRequest.Builder().build();
				admob_adview.loadAd(adRequest);
			} catch (Exception e1){
				isHomePress = false;
				finish();
			}
		}
	}

	/**
	 * Collects drawable ids named resource1, resource2 and so on, stopping at the first missing
	 * name. For example, with p1 to p3 and p5 present, only three ids are added.
	 */
	public void loadResource(String resource, List<Integer> list) {
		int n = 1;
		int id = 0;

		while (true) {
			id = getResources().getIdentifier(resource + n, "drawable", "bradezo.bubble.pack");
			if (id == 0) {
				break;
			}
			list.add(id);
			n++;
		}
	}

	/**
	 * Order matters here: rand must exist before the ad layout's click handler can run, and the
	 * layout must be set before buttons_layout is looked up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			rand = new Random();
			
			SetContentViewAD();
			
			// Kept static so ShowAd can pass it to Heyzap and onDestroy can tell which game opened
			// last.
			activity = this;
			
			pumpkins = new ArrayList<Integer>();
			pumpkins.add(getResources().getIdentifier("p" + 1,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 2,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 3,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 4,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 5,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 6,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 7,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 8,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 9,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 10,
					"drawable", "bradezo.bubble.pack"));
			pumpkins.add(getResources().getIdentifier("p" + 11,
					"drawable", "bradezo.bubble.pack"));
			isClear = false;
			pumpkins_small_bitmap = new Bitmap[pumpkins.size()];
			// Integer division sets the ball size: width 1080 gives 1080/480 = 2, so 256; width
			// 720 gives 128; 480 or less gives 64. Small bitmaps are a third of that, 85 px for
			// 256.
			if (GetScreenResolution.GetDispMetrics().widthPixels>480)
				bSize = GetScreenResolution.GetDispMetrics().widthPixels / 480 *128;
			else
				bSize=64;
			for (int i = 0; i < pumpkins.size(); i++) {
				pumpkins_small_bitmap[i] = Bitmap.createScaledBitmap(
						BitmapFactory.decodeResource(getResources(),
								pumpkins.get(i)), bSize/3 , bSize/3, true);
			}

			paint = new Paint();
			// 25 dp converted to pixels.
			Y_Start = (int) (25 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
			
		    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        mPaint.setTextSize(25 * getResources().getDisplayMetrics().density); 
	        mPaint.setColor(Color.RED);
	        
			// CurLevel must be a valid row of level. Move2NextLevel wraps it to 0 after the last row.
			NumberEnemies = level[CurLevel][NUMBER_OF_BALL];
			ActiveBalls = level[CurLevel][ACTIVE_BALL];
			// Speed is doubled on screens wider than 480 px, the same rule LoadLevel uses.
			if (GetScreenResolution.GetDispMetrics().widthPixels>480)
				VelocityCoef = level[CurLevel][SPEED_OF_BALL]*2;
			else
				VelocityCoef = level[CurLevel][SPEED_OF_BALL];
			mButtons = new Button[pumpkins.size()];
			LinearLayout[] l = new LinearLayout[pumpkins.size()];
			
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.buttons_layout);
			
			// Splits the screen width into eleven equal squares, for example 1080 / 11 = 98 px,
			// and makes the button strip one square tall.
			int colwidth = GetScreenResolution.GetDispMetrics().widthPixels / pumpkins.size();
			
			ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
			params.height = colwidth;
			relativeLayout.setLayoutParams(params);
			
			BallsCnt = new int[pumpkins.size()];
			BallsMax = new boolean[pumpkins.size()];

			for (int i = 0; i < pumpkins.size(); i++) {
				l[i] = new LinearLayout(this);
				 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(colwidth, colwidth);
		          // Each cell sits right of the previous one, whose id 100+i-1 was set on the last
		          // pass.
		          if(i>0)
		              layoutParams.addRule(RelativeLayout.RIGHT_OF, l[i-1].getId());
		          l[i].setLayoutParams(layoutParams);

				l[i].setId(100+i);	
				mButtons[i] = new Button(this);
				// Button ids 0 to 10 equal the color index, which the click handler uses to read
				// BallsMax.
				mButtons[i].setId(i);

				mButtons[i].setBackgroundResource(pumpkins.get(i));
				mButtons[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (BallsMax[v.getId()])
							isWin = true;
						else
							isFail = true;
					}
				});
				l[i].addView(mButtons[i]);
				relativeLayout.addView(l[i]);
		        
			}
			// Win is checked first. Move2NextLevel reaches LoadLevel, which clears isFail, so a
			// tick with both flags set only advances.
			tmr = new Timer(1000, new Runnable() {
				public void run() {
											
						if (isWin) {
							Move2NextLevel();
						} 	
						if (isFail) {
							LoadLevel();
						}
					
				}});
			tmr.setInterval(1000);
			tmr.start();

			   
			// The ad objects are built after the timer, and LoadInterstitial needs
			// AdmobInterstitial set first.
			interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), this);
			
			AdmobInterstitial= new InterstitialAd(this);
			AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
			LoadInterstitial();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
			isHomePress = false;
			finish();
		}
	}

	/**
	 * After the last row, play wraps to row 0, which never raises LastOpenLevel. A level beyond
	 * LastOpenLevel unlocks it and sets the levels flag.
	 */
	public void Move2NextLevel() {
		
		CurLevel++;
		if (CurLevel >= level.length)
			CurLevel = 0;

		if (CurLevel > LastOpenLevel){
			LastOpenLevel = CurLevel;
			levels.isLevelChanged = true;
		}
		LoadLevel();
	}

	/**
	 * Reloads the row's counters, zeroes the per-color counts and clears both flags before
	 * restarting the view thread. A thread that cannot be restarted is only logged.
	 */
	public void LoadLevel() {
		try{
			NumberEnemies = level[CurLevel][NUMBER_OF_BALL];
			ActiveBalls = level[CurLevel][ACTIVE_BALL];
			VelocityCoef = level[CurLevel][SPEED_OF_BALL] * (GetScreenResolution.GetDispMetrics().widthPixels>480 ? 2 : 1);
			for (int i = 0; i < pumpkins.size(); i++) {
				BallsCnt[i] = 0;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
		}
		
		isClear = true;
		isFail = false;
		isWin = false;
		try{
			BallColorView.StopThread();
			BallColorView.RestartThread();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		try {
			super.onDestroy();

			// The thread, paints and bitmaps are shared, so only the game opened last frees them:
			// an earlier one that closes late leaves them to the new one.
			if (activity == this)
				BallColorView.StopThread();
	
			if(admob_adview!=null)
				admob_adview.destroy();
			
			// Each game exit counts toward the interstitial countdown.
			ShowInterstitial();
			
			if (activity == this)
				mPaint = paint = null;
			if (tmr != null) {
				tmr.stop();
				tmr = null;
			}
			if (pumpkins!=null && activity == this){
				for (int i = 0; i < pumpkins.size(); i++) {
					pumpkins_small_bitmap[i].recycle();
					pumpkins_small_bitmap[i] = null;
				}
				
				pumpkins = null;
			}
			if (activity == this)
				BallColorView.Free();
			
			// Progress is saved under "CountLastOpenLevel".
			AnalyticsMainApp.editor.putInt("CountLastOpenLevel", LastOpenLevel);
			AnalyticsMainApp.editor.commit();
			System.gc();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True from onResume on, and cleared by back press or failed setup, so "off" is sent only when
	 * the user leaves some other way.
	 */
	private static boolean isHomePress;
	@Override
	public void onBackPressed() {
		isHomePress = false;
		BallColorView.StopThread();
		BallColorView.Free();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		if(admob_adview!=null)
			admob_adview.pause();
		// Stopping the timer keeps the win and fail flags from being acted on while paused.
		// onResume starts it again.
		if (tmr != null)
			tmr.stop();
		
		super.onPause();
		Start.sendMessage("p");
	}
	@Override
	public void onResume() {
		super.onResume();
		if (admob_adview != null)
			admob_adview.resume();
		if (tmr != null)
			tmr.start();
		Start.sendMessage("r");
		isHomePress = true;
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (isHomePress) {
			Start.sendMessage("off");
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		 Start.sendMessage("on");
	}
}
