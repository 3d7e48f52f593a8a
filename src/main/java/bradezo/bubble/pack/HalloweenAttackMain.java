/*
 * Runs one game screen. onCreate builds the banner layout, decodes eleven pumpkin bitmaps at a
 * size scaled to screen width, and loads the current row of the level table into static fields
 * that HalloweenAttackObj and HalloweenAttackView read. Nearly all state is static, so the
 * instance created last (kept in activity) owns the shared bitmaps, paints and view thread, and
 * onDestroy frees them only if it is still that instance. Move2NextLevel and LoadLevel switch
 * levels and restart the view thread. ShowInterstitial and ShowInterstitialImedeatly try the
 * interstitial networks in the order Start sets.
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
import android.widget.LinearLayout;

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

public class HalloweenAttackMain extends Activity {
	public View backfill_adview;
	public AdView admob_adview;
	public static InterstitialAd AdmobInterstitial;
	static AdRequest adRequest;
	/**
	 * Column indices into each level row: column 0 is the enemy count, column 1 the speed and
	 * column 2 the number of turns, so the field order does not match the column order.
	 */
	static volatile int NUMBER_OF_ENEMY = 0;
	static volatile int PLAYER_TURNS = 2;
	static volatile int SPEED_OF_ENEMY = 1;
	/**
	 * Holds 147 rows of {enemies, speed, turns} in seven blocks: speed falls from 10 to 4, enemies
	 * step from 20 to 40 within each block, and turns are always 9; for example row 0 gives 20
	 * enemies, speed 10 and 9 turns.
	 */
	public static int[][] level = {{20,10,9},{21,10,9},{22,10,9},{23,10,9},{24,10,9},{25,10,9},{26,10,9},{27,10,9},{28,10,9},{29,10,9},
							{30,10,9},{31,10,9},{32,10,9},{33,10,9},{34,10,9},{35,10,9},{36,10,9},{37,10,9},{38,10,9},{39,10,9},{40,10,9},
							{20,9,9},{21,9,9},{22,9,9},{23,9,9},{24,9,9},{25,9,9},{26,9,9},{27,9,9},{28,9,9},{29,9,9},
							{30,9,9},{31,9,9},{32,9,9},{33,9,9},{34,9,9},{35,9,9},{36,9,9},{37,9,9},{38,9,9},{39,9,9},{40,9,9},
							{20,8,9},{21,8,9},{22,8,9},{23,8,9},{24,8,9},{25,8,9},{26,8,9},{27,8,9},{28,8,9},{29,8,9},
							{30,8,9},{31,8,9},{32,8,9},{33,8,9},{34,8,9},{35,8,9},{36,8,9},{37,8,9},{38,8,9},{39,8,9},{40,8,9},
							{20,7,9},{21,7,9},{22,7,9},{23,7,9},{24,7,9},{25,7,9},{26,7,9},{27,7,9},{28,7,9},{29,7,9},
							{30,7,9},{31,7,9},{32,7,9},{33,7,9},{34,7,9},{35,7,9},{36,7,9},{37,7,9},{38,7,9},{39,7,9},{40,7,9},
							{20,6,9},{21,6,9},{22,6,9},{23,6,9},{24,6,9},{25,6,9},{26,6,9},{27,6,9},{28,6,9},{29,6,9},
							{30,6,9},{31,6,9},{32,6,9},{33,6,9},{34,6,9},{35,6,9},{36,6,9},{37,6,9},{38,6,9},{39,6,9},{40,6,9},
							{20,5,9},{21,5,9},{22,5,9},{23,5,9},{24,5,9},{25,5,9},{26,5,9},{27,5,9},{28,5,9},{29,5,9},
							{30,5,9},{31,5,9},{32,5,9},{33,5,9},{34,5,9},{35,5,9},{36,5,9},{37,5,9},{38,5,9},{39,5,9},{40,5,9},
							{20,4,9},{21,4,9},{22,4,9},{23,4,9},{24,4,9},{25,4,9},{26,4,9},{27,4,9},{28,4,9},{29,4,9},
							{30,4,9},{31,4,9},{32,4,9},{33,4,9},{34,4,9},{35,4,9},{36,4,9},{37,4,9},{38,4,9},{39,4,9},{40,4,9}};
	public static int CurLevel=0;
	public static int LastOpenLevel=0;
	public static int NumberEnemies;
	public static int MaxSteps;
	public static int steps;
	public static int Y_Start;
	/**
	 * The speed column, doubled on screens wider than 480 pixels, so speed 10 becomes 20.
	 */
	public static int VelocityCoef;
	public static int bSize;
	public static List<Integer> pumpkins;
	public static Bitmap[] pumpkins_big_bitmap;
	public static Bitmap[] pumpkins_small_bitmap;
	public static Paint paint;
	public static Paint mPaint;
	/**
	 * Set true on every resume and cleared before a back press or a failed start, so
	 * onUserLeaveHint sends "off" only while it is set.
	 */
	private static boolean isHomePress;
	static AppLovinInterstitialAdDialog interstitialAdDialog;
	static ViewGroup.LayoutParams adparams;
	public static int adparams_height;
	/**
	 * The instance created last; Heyzap displays ads on it, and onDestroy compares against it to
	 * decide which instance frees the shared resources.
	 */
	static Activity activity;
	static Random rand;
	LinearLayout l;
	LinearLayout l_backfill;

	/**
	 * Shows the interstitial of network type adTypeNum if one is ready and returns true: 1 is
	 * AppLovin, 2 is AdMob, and 3 or 4 is Heyzap, while any other number returns false. A null
	 * dialog or AdMob object throws a NullPointerException, which both callers catch.
	 */
	static boolean ShowAd(int adTypeNum ){
		switch (adTypeNum) {
		case 1:
            if (interstitialAdDialog.isAdReadyToDisplay()) {
            	interstitialAdDialog.show();
            	return true;
            }
			break;
		case 2:
	        if (AdmobInterstitial.isLoaded()) {
	        	AdmobInterstitial.show();
	        	return true;
	        }
			break;
		case 3:
		case 4:
			if(com.heyzap.sdk.ads.InterstitialAd.isAvailable()){
				com.heyzap.sdk.ads.InterstitialAd.display(activity);
				return true;
			}
			break;
		}
		return false;
	}

	static int ShowInterstitial(){
		try {
			// Each call counts down to zero, and a show needs both zero and at least
			// InterstitialShowPeriod milliseconds since the last attempt; starting from 3, the
			// third call reaches 0 and can show if the period has passed.
			if (Start.CountToNextInterstitialShow>0)Start.CountToNextInterstitialShow--;
			if (Start.CountToNextInterstitialShow==0 && (SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod)){
				// Timestamp and counter are reset before any network is tried, so a failed attempt
				// also restarts the waiting period.
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
				if (AnalyticsMainApp.settings!=null) Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
				else Start.CountToNextInterstitialShow = 3;
				// The || chain stops at the first network that shows an ad; AdMob is then asked to
				// load its next ad.
				if (ShowAd(Start.FirstAd) || ShowAd(Start.SecondAd) || ShowAd(Start.ThirdAd) || ShowAd(Start.FourAd))	{
					LoadInterstitial();
					return 1;
				}
				else {
					// No network had an ad ready, so the counter is left at zero and the first
					// call after the period tries again without counting down.
					Start.CountToNextInterstitialShow = 0;
				}
			}
			}catch (NullPointerException e) {
				e.printStackTrace();				
			}			
		return 0;
	}

	/**
	 * Skips the count and time checks but resets both in the same way; it returns 1 whether or not
	 * an ad was shown, and 0 only on a NullPointerException.
	 */
	static int ShowInterstitialImedeatly(){
		try {
			Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
			if (AnalyticsMainApp.settings!=null) Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
			else Start.CountToNextInterstitialShow = 3;
			if (!ShowAd(Start.FirstAd) && !ShowAd(Start.SecondAd) && !ShowAd(Start.ThirdAd) && !ShowAd(Start.FourAd))
			{
				Start.CountToNextInterstitialShow = 0;
			}
			// AdMob is asked to reload even when nothing was shown.
			LoadInterstitial();
			return 1;
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void LoadInterstitial(){		
		// Returns without requesting until onCreate has created the AdMob interstitial.
		if (AdmobInterstitial==null) return;
		try {		
			try{
				adRequest = new AdRequest.Builder()
		        .build();
				AdmobInterstitial.loadAd(adRequest);
				}catch (Exception e) {
					e.printStackTrace();
				}
		}catch (NullPointerException e) {
			try{
			adRequest = new AdRequest.Builder()
			.build();
			if (AdmobInterstitial!=null) AdmobInterstitial.loadAd(adRequest);
			}catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		}
	}	

	private void SetContentViewAD(){
		try
		{///Banner height depends on the screen width
			// Banner height in dp comes from the widest ad width the screen can fit (leaderboard,
			// then medium banner, else the default height) and is converted to pixels; the
			// backfill view reuses the same height.
			adparams_height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics() );
			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH,this.getResources()))
			{
				adparams_height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics() );
            }
			else if(Start.canFit(AdProvider.MED_BANNER_WIDTH,this.getResources()))
			{
				adparams_height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics() );
			}
			setContentView(R.layout.game_attack_admob);
		    admob_adview = new AdView(this);
		    admob_adview.setAdSize(AdSize.SMART_BANNER);
		    admob_adview.setAdUnitId(Start.AdMobBannerId);
		    l = (LinearLayout)findViewById(R.id.ad);
		    l.addView(admob_adview);
		    l.getLayoutParams().height = adparams_height;	 
			l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);		
		    l_backfill.setVisibility(View.GONE);
			adRequest = new AdRequest.Builder().build();
	        admob_adview.loadAd(adRequest);
	        admob_adview.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
				}
				@Override
				public void onAdFailedToLoad(int errorCode) { ///If the banner can't be loaded, show the backfill ad
					// When the banner fails to load, its container is hidden and a local banner
					// image of the same height takes its place.
					l.setVisibility(View.GONE);
					l_backfill.setVisibility(View.VISIBLE);
					backfill_adview = new View(HalloweenAttackMain.this);
					l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);
					l_backfill.addView(backfill_adview);
					l_backfill.getLayoutParams().height = adparams_height;
					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
					backfill_adview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// nextInt(100) returns 0 to 99, so a click opens a store page with
							// chance (WeigthOfHomeAd+1)/100, for example 31 in 100 when the weight
							// is 30; otherwise it shows an interstitial at once.
							if (HalloweenAttackMain.rand.nextInt(100)<=Start.WeigthOfHomeAd) {
								try {
									Intent intent = null;
									// The store link scheme depends on the build flavor, and the
									// promoted package is picked at random from PromoPackages.
									if (BuildConfig.FLAVOR.equals("Amazon"))intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									else if (BuildConfig.FLAVOR.equals("Samsung"))intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/"+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									else intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
								catch (ActivityNotFoundException anfe) {
								}
							}
							else ShowInterstitialImedeatly();
						}
					});
				}
				@Override
				public void onAdLeftApplication() {
				}
				@Override
				public void onAdOpened() {
				}
				@Override
				public void onAdLoaded() {
				}
		    });
		}
        catch (Exception e)//on a crash, fall back to the simple layout
        {
			// Retries with the application context and no backfill listener; if that also fails,
			// the screen closes.
			try{
				setContentView(R.layout.game_attack_admob);
			    admob_adview = new AdView(Start.getAppContext());
			    admob_adview.setAdSize(AdSize.SMART_BANNER);
			    admob_adview.setAdUnitId(Start.AdMobBannerId);
			    l = (LinearLayout)findViewById(R.id.ad);
			    l.addView(admob_adview);
			    l.getLayoutParams().height = adparams_height;	
				adRequest = new AdRequest.Builder().build();
		        admob_adview.loadAd(adRequest);
			}catch (Exception e1) { 
				isHomePress=false;
				finish();
			}
        }		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
        super.onCreate(savedInstanceState);     
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        rand = new Random();
        SetContentViewAD();
        activity = this;
        pumpkins = new ArrayList<Integer>();
        // Resource ids are looked up by name from p1 to p11; PumpkinIndex in HalloweenAttackObj
        // indexes both bitmap arrays in this order.
        pumpkins.add(this.getResources().getIdentifier("p1", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p2", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p3", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p4", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p5", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p6", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p7", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p8", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p9", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p10", "drawable", "bradezo.bubble.pack"));
        pumpkins.add(this.getResources().getIdentifier("p11", "drawable", "bradezo.bubble.pack"));
        pumpkins_big_bitmap = new Bitmap[pumpkins.size()];
        pumpkins_small_bitmap = new Bitmap[pumpkins.size()];
        // Size grows in whole steps of 64 per 480 pixels of width because of integer division:
        // 1080 pixels gives 1080/480 = 2, so 128, while 800 gives 1, so 64. Small bitmaps are a
        // quarter of that, for example 32.
        if (GetScreenResolution.GetDispMetrics().widthPixels>480) bSize = 64*(GetScreenResolution.GetDispMetrics().widthPixels/480);
        else bSize = 64;
        for (int i=0; i<pumpkins.size(); i++){
        	pumpkins_big_bitmap[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), pumpkins.get(i)), bSize, bSize, true);
        	pumpkins_small_bitmap[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), pumpkins.get(i)), bSize/4, bSize/4, true);
        }
        paint = new Paint();
        // Y_Start and the text size are both 25 dp in pixels, for example 75 at density 3.
        Y_Start = (int)(25 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);			
		mPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.RED);
        // CurLevel keeps its static value, so reopening the screen continues at the level last
        // played rather than at level 0.
        NumberEnemies = level[CurLevel][NUMBER_OF_ENEMY];
    	MaxSteps = level[CurLevel][PLAYER_TURNS];
        if (GetScreenResolution.GetDispMetrics().widthPixels>480) VelocityCoef = 2 * level[CurLevel][SPEED_OF_ENEMY];
        else VelocityCoef = level[CurLevel][SPEED_OF_ENEMY];
    	steps=0;
        // The interstitial objects are created last, so LoadInterstitial does nothing during
        // earlier setup.
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), this);
        AdmobInterstitial = new InterstitialAd(this);
        AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
        LoadInterstitial();
		}
		catch (NullPointerException e) {
			// A NullPointerException anywhere in setup clears isHomePress and closes the screen.
			e.printStackTrace();
			isHomePress=false;
		   	finish();
		}	
	}	
	//**************************************CHANGE PARAMS*********************************//
	public static void Move2NextLevel()
	{
		// Advances the level and raises LastOpenLevel when a new level is reached, setting
		// levels.isLevelChanged; wrapping from row 146 back to 0 never raises it.
		CurLevel++;
		// After the last row play starts again from the first level.
		if (CurLevel>=level.length) CurLevel = 0;
		if (CurLevel>LastOpenLevel)
		{
			LastOpenLevel = CurLevel;
			levels.isLevelChanged = true;
		}
		LoadLevel();
	}	
	public static void LoadLevel()
	{
		NumberEnemies = level[CurLevel][NUMBER_OF_ENEMY];
    	MaxSteps = level[CurLevel][PLAYER_TURNS];
    	// Uses the same doubling as onCreate, so speed 7 becomes 14 on a screen wider than 480
    	// pixels.
    	VelocityCoef = level[CurLevel][SPEED_OF_ENEMY] * (GetScreenResolution.GetDispMetrics().widthPixels>480 ? 2 : 1);
    	steps=0;
    	// The thread is stopped and restarted so the new level starts with the fresh static
    	// values.
    	HalloweenAttackView.StopThread();
        HalloweenAttackView.RestartThread();	
	}
//**********************************DESTROY***********************************************//
	@Override
	public void onDestroy() {
		try {
		super.onDestroy();       
		// The view thread is stopped before the bitmaps are recycled below. The thread, paints and
		// bitmaps are shared, so only the game opened last frees them: an earlier one that closes
		// late leaves them to the new one.
		if (activity==this) HalloweenAttackView.StopThread();
		if (admob_adview!=null) admob_adview.destroy();
		// Leaving the screen counts as one interstitial opportunity.
		ShowInterstitial();
		if (activity==this) mPaint=paint=null;
		if (pumpkins!=null && activity==this)
		{
			for (int i=0; i<pumpkins.size(); i++){
				pumpkins_big_bitmap[i].recycle();
				pumpkins_small_bitmap[i].recycle();
				pumpkins_big_bitmap[i]=null;
				pumpkins_small_bitmap[i]=null;
			}
			pumpkins=null;
		}
		if (activity==this) HalloweenAttackView.Free();
    	//save level status
		AnalyticsMainApp.editor.putInt("AttackLastOpenLevel", LastOpenLevel);
    	AnalyticsMainApp.editor.commit(); 
		System.gc();
		}
		catch (NullPointerException ex){
		// Errors are printed and swallowed so that destruction goes on.
		ex.printStackTrace();
		}
		catch (RuntimeException ex){
			ex.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() 
	{
		// Cleared so that no "off" is sent; the thread is stopped and the view freed before the
		// default back handling finishes the screen.
		isHomePress=false;
		HalloweenAttackView.StopThread();
		HalloweenAttackView.Free();
		super.onBackPressed();
	}
	@Override
	public void onPause()
	{
		// The banner pauses before super.onPause and resumes after super.onResume; Start receives
		// "p" and "r" on each pause and resume.
		if (admob_adview!=null) admob_adview .pause();
		super.onPause();
		Start.sendMessage("p");
	}	
	@Override
	public void onResume()
	{
		super.onResume();
		if (admob_adview!=null)  admob_adview.resume();
		Start.sendMessage("r");
		isHomePress=true;
	}	
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		if (isHomePress) 
		{
			Start.sendMessage("off");
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// "on" is sent only when the system restores saved state.
		Start.sendMessage("on");
	}	
}
