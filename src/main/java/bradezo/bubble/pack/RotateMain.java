/*
 * Runs the rotate-puzzle game screen on Android. onCreate reads the grid size and picture for
 * CurLevel from the level table, builds a banner slot with a clickable fallback view, prepares the
 * interstitial ad objects and loads the puzzle view. A solved puzzle is signalled through the
 * static PlayWin flag, which a 500 ms timer checks; it then plays a sound and calls
 * Move2NextLevel, which also counts toward the next interstitial. Much of the state is public or
 * package-visible static fields that other classes can read or set, so their values outlive a
 * single activity instance. The lifecycle methods pause and resume the timer and banner and send
 * short messages to Start, and onDestroy saves LastOpenLevel to the shared settings.
 */
package bradezo.bubble.pack;

import android.annotation.SuppressLint;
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

public class RotateMain extends Activity  {

	/**
	 * Highest level index reached so far. Only Move2NextLevel raises it, and onDestroy saves it
	 * under the key "RotateLastOpenLevel".
	 */
	public static int LastOpenLevel = 0;
	/**
	 * Index of the current row in level. It must be a valid row when onCreate runs, because
	 * onCreate reads level[CurLevel] before building the view.
	 */
	public static int CurLevel = 0;
	/**
	 * Win sounds, played in turn by the timer, one for each solved puzzle.
	 */
	public static Integer[] SoundId = 
   	{
   		R.raw.win, R.raw.excellent, R.raw.good_job, R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done
   	};
   	/**
   	 * Next index into SoundId. It wraps after the last entry: with 7 sounds, index 6 plays, the
   	 * counter reaches 7 and is reset to 0.
   	 */
   	public static int ActiveSoundInd = 0;
    /**
     * Each row is {columns, rows, third value}, indexed by CurLevel. Winning the last row
     * (index 89) makes Move2NextLevel start again from row 0.
     */
    public static int level [][] = { {2,2,0}, 
    								 {2,2,1}, 
    								 {2,2,2}, 
    								 {2,2,3}, 
     								 
    								 {3,3,0}, 
    								 {3,3,1}, 
    								 {3,3,2}, 
    								 {3,3,3}, 

    								 
    								 {4,4,1}, 
    								 {4,4,2}, 
    								 {4,4,3}, 
    								 {4,4,4}, 
    								 
    								 
    								 {5,5,1}, 
    								 {5,5,2}, 
    								 {5,5,4}, 
    								 {5,5,6}, 
    								 
    								 {5,5,8}, 
    								 {5,5,10}, 
    								 {5,5,12}, 
    								 {5,5,14}, 
    											
    								 {6,6,2},
    								 {6,6,5},
    								 {6,6,8},
    								 {6,6,11},
    	                            
    								 {6, 6, 13}, 
    		                         {6, 6, 15}, 
    		                         {6, 6, 17}, 
    		                         {6, 6, 19}, 
    		                         {6, 6, 20}, 
    								 
    								 {7, 7, 4}, 
    								 {7, 7, 6}, 
    		                         {7, 7, 8}, 
    		                         {7, 7, 10}, 
    		                         {7, 7, 12}, 
    		                         
    		                         
    		                         {7, 7, 14}, 
    		                         {7, 7, 16}, 
    		                         {7, 7, 18}, 
    		                         {7, 7, 20}, 
    		                         {7, 7, 22}, 
    		                         
    		                         
    		                         {7, 7, 24}, 
    		                         {8, 8, 2}, 
    		                         {8, 8, 6}, 
    		                         {8, 8, 10}, 
    		                         {8, 8, 14}, 
    		                         
    		                         
    		                         {8, 8, 18}, 
    		                         {8, 8, 22}, 
    		                         {8, 8, 26}, 
    		                         {8, 8, 30}, 
    		                         {8, 8, 34}, 
    		                         
    		                         
    		                         {8, 8, 38}, 
    		                         {9, 9, 5}, 
    		                         {9, 9, 10}, 
    		                         {9, 9, 15}, 
    		                         {9, 9, 20}, 
    		                         
    		                         
    		                         {9, 9, 25}, 
    		                         {9, 9, 30}, 
    		                         {9, 9, 35}, 
    		                         {9, 9, 40}, 
    		                         {9, 9, 45}, 
    		                         {9, 9, 50}, 
    		                         
    		                         
    		                         {10, 10, 6}, 
    		                         {10, 10, 12}, 
    		                         {10, 10, 18}, 
    		                         {10, 10, 24}, 
    		                         {10, 10, 30}, 
    		                         {10, 10, 36}, 
    		                         {10, 10, 42}, 
    		                         {10, 10, 48}, 
    		                         {10, 10, 54}, 
    		                         {10, 10, 60}, 
    		                         
    		                         {11, 11, 7}, 
    		                         {11, 11, 14}, 
    		                         {11, 11, 21}, 
    		                         {11, 11, 28}, 
    		                         {11, 11, 35}, 
    		                         
    		                         {11, 11, 42}, 
    		                         {11, 11, 49}, 
    		                         {11, 11, 56}, 
    		                         {11, 11, 63}, 
    		                         {11, 11, 70}, 
    		                         
    		                         {12, 12, 8}, 
    		                         {12, 12, 16}, 
    		                         {12, 12, 24}, 
    		                         {12, 12, 32}, 
    		                         {12, 12, 40}, 
    		                         
    		                         {12, 12, 48}, 
    		                         {12, 12, 56}, 
    		                         {12, 12, 64}, 
    		                         {12, 12, 72}, 
    		                         {12, 12, 80} 
    };        
    /**
     * Picture index. onCreate sets it to CurLevel, and each level advance increments it.
     */
    public static int ActiveInd = 0;
    /**
     * Column count copied from level[CurLevel][0] whenever the level is set.
     */
    public static int ColPref = 0;
    /**
     * Row count copied from level[CurLevel][1] alongside ColPref.
     */
    public static int RowPref = 0;
    /**
     * Drawable resource id of the current picture, which ShowDialog puts into the tip dialog.
     */
    public static int ActiveImage = 0;
    /**
     * Fallback banner view. It is created only when the AdMob banner fails to load.
     */
    public View backfill_adview;

    public AdView admob_adview;
    /**
     * Shared request object, rebuilt before each banner or interstitial load.
     */
    static AdRequest adRequest;
    /**
     * Configuration captured in onCreate. onConfigurationChanged passes it to the superclass in
     * place of the new one.
     */
    Configuration PortraitConfig;
	static ViewGroup.LayoutParams adparams;
	/**
	 * Banner slot height in pixels, chosen by SetContentViewAD and reused for the fallback view.
	 */
	public static int adparams_height = 0;
	
	LinearLayout adLayout;
	LinearLayout backfillLayout;

    /**
     * True after onResume. Back, quit and the failure exits clear it, so onUserLeaveHint sends
     * "off" only when the screen is left some other way.
     */
    private static boolean isHomePress = false;
    /**
     * Win flag. The timer clears it and advances the level, so each solved puzzle is handled once.
     */
    public static boolean PlayWin = false; 
        
    /**
     * Divisor for the show button size: the button is a square of screen width / 8.
     */
    private int NUMBER_OF_BUTTON = 8;
    
    static RotateView puzzleView;
    static View showButton;
    private static Dialog dialog;
    static ImageView imgFill;
    static AppLovinInterstitialAdDialog interstitialAdDialog;
	
	static Random rand;
	MediaPlayer sound;
	static DisplayMetrics dm;
	static Activity activity;
	Timer tmr;
	public static InterstitialAd AdmobInterstitial;

	/**
	 * Tries one interstitial network chosen by code: 1 uses AppLovin, 2 uses AdMob, and 3 or 4 use
	 * the Heyzap call. It returns true only when that network reported an ad ready and show was
	 * called; any other code returns false. An unset ad object throws NullPointerException, which
	 * the callers catch.
	 */
	static boolean ShowAd (int choice)
	{
		boolean result = false;
 		switch (choice)
 		{
			case 1:
				if (interstitialAdDialog.isAdReadyToDisplay())
				{	
					interstitialAdDialog.show();
					result = true;
				}
				break;
			case 2:
				if (AdmobInterstitial.isLoaded())
    			{	
					AdmobInterstitial.show();
					result = true;
    			}
				break;
			case 4:
			case 3:
				if (com.heyzap.sdk.ads.InterstitialAd.isAvailable())
				{
					com.heyzap.sdk.ads.InterstitialAd.display(activity);
					result = true;
				}
				break;
 		}
		return result;
	}
	
	
	/**
	 * Gates interstitials on a call counter and a time period. Each call counts
	 * Start.CountToNextInterstitialShow down, and an ad is tried only when the counter reaches 0
	 * and at least InterstitialShowPeriod ms have passed on elapsedRealtime. For example, after a
	 * show resets the counter to 3, the calls bring it to 2, 1 and then 0, so the third call
	 * checks the time. The method returns 1 when an ad was shown and 0 otherwise, including on
	 * NullPointerException.
	 */
	static int ShowInterstitial()
	{
		try
		{
			// The counter stops at 0. While the period has not passed, each later call checks the
			// time again.
			if (Start.CountToNextInterstitialShow>0) Start.CountToNextInterstitialShow--;
	        if (Start.CountToNextInterstitialShow == 0  && (SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod))
	        {
	        	// The timestamp and counter are reset before trying. Even when no network shows an
	        	// ad, the next attempt therefore waits a full period.
	        	Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
	        	if (AnalyticsMainApp.settings != null) Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3); else Start.CountToNextInterstitialShow = 3;

	        	// The && chain stops at the first network that shows an ad, so the order of
	        	// FirstAd to FourAd sets the priority.
	        	if (  !ShowAd(Start.FirstAd) && !ShowAd(Start.SecondAd) && !ShowAd(Start.ThirdAd) && !ShowAd(Start.FourAd) )
	        	{
	        		// With nothing shown, the counter is left at 0, so the next call needs only
	        		// the time check.
	        		Start.CountToNextInterstitialShow = 0;
	        		return 0;
	        	}
	        	else
	        	{
	        		// The AdMob interstitial is reloaded after any network's show, so it can be
	        		// ready for the next call.
	        		LoadInterstitial();
	        		return 1;
	        	}
	        }
	        else return 0;
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}	
	
	/**
	 * Tries the four networks right away, skipping the counter and period checks. It still resets
	 * the timestamp and counter like a normal show. It returns 1 whether or not an ad appeared,
	 * and 0 only on NullPointerException.
	 */
	static int ShowInterstitialImedeatly()
	{
		try
		{
	        Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
	        if (AnalyticsMainApp.settings != null) Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3); else Start.CountToNextInterstitialShow = 3;
	        if (  !ShowAd(Start.FirstAd) && !ShowAd(Start.SecondAd) && !ShowAd(Start.ThirdAd) && !ShowAd(Start.FourAd) ) 
	        	Start.CountToNextInterstitialShow = 0;
	        LoadInterstitial();
	        return 1;
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}	
	
	/**
	 * Builds a new request and loads it into the AdMob interstitial. It does nothing when the
	 * interstitial is null. Exceptions are printed, not thrown, so callers need no handling.
	 */
	public static void LoadInterstitial()
	{
		if (AdmobInterstitial == null) return;

		try
		{
			try 
			{
				adRequest = new AdRequest.Builder().build();
				AdmobInterstitial.loadAd(adRequest);
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		catch (NullPointerException ex)
		{
			try
			{
				adRequest = new AdRequest.Builder().build();
				if (AdmobInterstitial!=null) AdmobInterstitial.loadAd(adRequest);
			}
			catch (NullPointerException ex1)
			{
				ex1.printStackTrace();
			}	
		}		 
	}
	
	@SuppressWarnings("deprecation")
	private void SetContentViewAD()
	{
		try
	    { 
			// The default is the standard banner height, converted from dp to pixels; at density
			// 2.0, each dp becomes 2 pixels.
			adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());
			// The widest format is checked first, so leaderboard height wins over medium banner
			// height when both fit.
			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources())) adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics()); else
			if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources())) adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
	    	setContentView(R.layout.game_rotate_admob);
			admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);
			adLayout = (LinearLayout) findViewById(R.id.ad);
			adLayout.addView(admob_adview);
			// The slot gets the computed height rather than its layout height.
			adLayout.getLayoutParams().height = adparams_height;
			backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
			// The fallback stays hidden unless the banner fails.
			backfillLayout.setVisibility(View.GONE);
			adRequest = new AdRequest.Builder().build();
			admob_adview.loadAd(adRequest);
			admob_adview.setAdListener( new AdListener() 
			{
	            @Override
	            public void onAdFailedToLoad(int errorCode) 
	            {
	            	// On failure, the AdMob slot is hidden and the fallback slot is shown at the
	            	// same height.
	            	adLayout.setVisibility(View.GONE);
	            	backfillLayout.setVisibility(View.VISIBLE);
	            	backfill_adview = new View (RotateMain.this);
	            	backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
	            	backfillLayout.addView(backfill_adview);
	            	backfillLayout.getLayoutParams().height = adparams_height;
	            	backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
	            	backfill_adview.setOnClickListener(new View.OnClickListener() {
	            		@Override
	    				public void onClick(View v) {
	    					// nextInt(100) gives 0 to 99, and the test uses <=. A weight w
	    					// therefore opens a store page on w+1 values out of 100; for w = 30,
	    					// 31 of 100 clicks open the store. Any other click shows an
	    					// interstitial.
	    					int choice = rand.nextInt(100);
	    					if(choice<=Start.WeigthOfHomeAd)
	    					{
	    						try {
	    							Intent intent;
	    							// The store URI depends on the build flavor, and the package
	    							// is picked at random from PromoPackages.
	    							if(BuildConfig.FLAVOR.equals("Amazon"))
	    								intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
	    							else if(BuildConfig.FLAVOR.equals("Samsung"))
	    								intent = new Intent(Intent.ACTION_VIEW,Uri.parse("samsungapps://ProductDetail/"+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
	    							else 
	    								intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
	    							// The store activity is started in a new task.
	    							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    							// If no app can handle the URI, the ActivityNotFoundException
	    							// is ignored and the click does nothing.
	    							startActivity(intent);
	    						} catch (ActivityNotFoundException anfe) {
	    						}
	    					}
	    					else
	    					{
	    						// Shows an interstitial right away, ignoring the call counter.
	    						ShowInterstitialImedeatly();
	    					}	
	    				}});
	                }

	            @Override
	            public void onAdLoaded() 
	            {
	            }

	            @Override
	            public void onAdOpened() 
	            {
	            }

	            @Override
	            public void onAdClosed() 
	            {
	            }

	            @Override
	            public void onAdLeftApplication() 
	            {
	            }
	        });
	    }
	    catch (Exception ex)
	    {
	     	// The fallback repeats the banner setup with the application context and no listener,
	     	// so a later load failure shows no fallback view. adparams_height keeps whatever value
	     	// was set before the exception.
	     	try
	     	{
		     	setContentView(R.layout.game_rotate_admob);
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				adLayout = (LinearLayout) findViewById(R.id.ad);
				adLayout.addView(admob_adview);
				adLayout.getLayoutParams().height = adparams_height;
				
				adRequest = new AdRequest.Builder().build();
				admob_adview.loadAd(adRequest);
        	}
     		catch (Exception ex1)
     		{
     			// Cleared before finishing, as on the other exit paths.
     			isHomePress = false;
     			this.finish();
            }
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
        // The configuration saved in onCreate is passed in place of newConfig.
        super.onConfigurationChanged(PortraitConfig);
    }
	
    @SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	try
    	{
    		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	
	        rand = new Random();
	        
    		PortraitConfig = getResources().getConfiguration();
       		System.gc();
       		
			// Static reference used by ShowAd for the Heyzap display call.
			activity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        // Grid size for the starting level comes from the level table.
	        ColPref = level[CurLevel][0];
	        RowPref = level[CurLevel][1];
	        ActiveInd = CurLevel;
	        // The picture is chosen modulo the image count: CurLevel 12 with 5 images gives image
	        // index 2.
	        ActiveImage = Start.Images.get(ActiveInd % Start.Images.size()); 
	        
	          
	        // Polls every 500 ms for a win flagged by PlayWin, so advancing happens on the timer
	        // rather than inside the view. When effects are on, a sound plays before the level
	        // changes. Any exception is printed, and the timer keeps running.
	        tmr = new Timer(500,new Runnable() 
			    {
			    	@Override
			        public void run()
			    	{
			    		try
			    		{
			    			if (Start.EffectIsOn)
			        		{
				    			if (PlayWin)
				    			{
				    				PlayWin = false;
				    				if (sound!=null) sound.release();
									// The previous player is released first, so at most one win
									// sound is held at a time.
									sound = MediaPlayer.create(RotateView.GetContext(), SoundId[ActiveSoundInd]);
				   					ActiveSoundInd++;
				   					if (ActiveSoundInd == SoundId.length) ActiveSoundInd = 0;
				   					// MediaPlayer.create can return null. In that case no sound
				   					// plays, but the level still advances.
				   					if (sound!=null) sound.start();
				   					Move2NextLevel();
				    			}
			        		}
			        		else
			        		if (PlayWin)
			    			{
			    				PlayWin = false;
				    			Move2NextLevel();
			    			}
			    		}
			    		catch (Exception ex)
			    		{	
			    			ex.printStackTrace();
			    		}
			    	}
			    }
		    );
			
			tmr.setInterval(500);
    		tmr.start();

    		// The tip dialog is built once per activity. ShowDialog only sets its picture and
    		// shows it.
    		dialog = new Dialog(this);
	    	
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(R.layout.show_tip);
	
    		imgFill = (ImageView)dialog.findViewById(R.id.Image1);
    		// Tapping the picture closes the dialog.
    		imgFill.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dialog.dismiss();
    		        imgFill.destroyDrawingCache();
    			}
    		});
    		
    		// The ad objects must exist before any ShowAd call; otherwise ShowAd throws
    		// NullPointerException, which its callers catch.
    		interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( getApplicationContext() ), this);
	    	AdmobInterstitial = new InterstitialAd(this);
	    	AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
	    	// An interstitial is preloaded so the first show can succeed.
	    	LoadInterstitial();

	        // On OutOfMemoryError the view setup is retried once after a gc. A second failure, or
	        // any other exception, finishes the activity with RESULT_OK.
	        try
	        {
	        	switchToRotateView();
		        puzzleView.SetOncePicture();
		    } 
		    catch (OutOfMemoryError e1) 
		    {
		    	System.gc();
		        try
		        {
		        	switchToRotateView();
			        puzzleView.SetOncePicture();
			    } 
		        catch (OutOfMemoryError e3) 
		        {
		            setResult(RESULT_OK);
		     	    isHomePress = false;
		        	this.finish();
		        }
		    } 
		    catch (Exception ex) 
		    {
	            setResult(RESULT_OK);
	     	    isHomePress = false;
	        	this.finish();
		    }	
		} 
	    catch (NullPointerException ex) 
		{	
	    	setResult(RESULT_OK);
     	    isHomePress = false;
        	this.finish();
		}	
    } 

    /**
     * Calls SetContentViewAD first, because the later findViewById calls depend on the layout it
     * sets. The show button is sized as a square of screen width / 8: a 1080-pixel-wide screen
     * gives 135 × 135.
     */
    private void switchToRotateView () {
		SetContentViewAD();
    	puzzleView = (RotateView) findViewById(R.id.puzzle);
    	
        showButton = findViewById(R.id.show);

        ViewGroup.LayoutParams layoutParams = showButton.getLayoutParams();
        dm = GetScreenResolution.GetDispMetrics(getWindowManager());

        layoutParams.width = (dm.widthPixels / NUMBER_OF_BUTTON); 
        layoutParams.height = (dm.widthPixels / NUMBER_OF_BUTTON); 
        
        
        showButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
		    	// Opens the tip dialog with the current picture, then redraws the puzzle.
		    	ShowDialog();
		    	
		    	if (puzzleView != null) puzzleView.invalidate();
			}
        });
    }
    
    private void Move2NextLevel()
    {
    	// Runs from the timer after PlayWin was set.
    	CurLevel++;
    	// After the last level play goes back to the first one.
    	if (CurLevel >= level.length) CurLevel = 0;
    	// LastOpenLevel only grows; wrapping back to 0 never lowers it. levels.isLevelChanged is
    	// set only on a new high.
    	if (CurLevel > LastOpenLevel)
    	{
    		LastOpenLevel = CurLevel;
    		levels.isLevelChanged = true;
    	}

    	// ActiveImage is not set here: SetOncePicture picks it from ActiveInd, so the tip dialog
    	// shows the new level's picture.
    	ColPref = level[CurLevel][0];
        RowPref = level[CurLevel][1];
        ActiveInd++;
        
        // Reloads the picture using the new ColPref and RowPref, then redraws.
        puzzleView.SetOncePicture();
    	puzzleView.invalidate();
    	// Each level advance counts toward the interstitial counter.
    	ShowInterstitial();
    }

    @Override
    public  void onDestroy() {
    	// Frees the banner, timer and sound, tries one more counted interstitial, and saves
    	// LastOpenLevel. It then frees the puzzle view and clears static references. A
    	// NullPointerException in the try block is swallowed, and the steps after it are skipped.
    	if (admob_adview != null) 
        {
        	admob_adview.destroy();
        }

    	// The timer was started in onCreate, which may have finished without onPause.
    	if (tmr!=null) tmr.stop();
    	if (sound!=null) sound.release();

    	ShowInterstitial();
    	super.onDestroy();
    	try
    	{
    		// commit writes the setting synchronously, before the activity goes away.
    		AnalyticsMainApp.editor.putInt("RotateLastOpenLevel",RotateMain.LastOpenLevel);
    		AnalyticsMainApp.editor.commit();
    		
	    	if (puzzleView != null) 
	    	{
	    		puzzleView.FreeRes();
	    	}
	    	// The static references are cleared so the finished activity's views are not reachable
	    	// through them.
	    	puzzleView = null;
	    	activity = null;
	    	
	    	System.gc();

    	} catch (NullPointerException ex) {}
    }
    
    /**
     * Works only after onCreate built the dialog. Once quit has cleared imgFill, it returns
     * without doing anything.
     */
    public static void ShowDialog()
    {
    	try
    	{
    		if (imgFill == null) return;
    		imgFill.setImageResource(ActiveImage);
    		if (dialog!=null) dialog.show();
    	}
    	catch (NullPointerException ex)
    	{
    		ex.printStackTrace();
    	}
    }

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // The back key is consumed here and handled by quit.
		    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		    	quit();
		    	return true;
		    }
		    return super.onKeyDown(keyCode, event);
	  }		

    /**
     * Removes the show button background, clears the static dialog and view references, and stops
     * and drops the timer before finishing with RESULT_OK.
     */
    public void quit()
    {
    	UnloadBitmaps();
    	
    	RotatePuzzleView.MyContext = null;
    	
    	this.setResult(RESULT_OK);
		showButton = null;
        dialog = null;
        imgFill = null;
    	if (tmr!=null)
	    {
			tmr.stop();
			tmr = null;
	    }
    	
	    isHomePress = false;
	    this.finish();
    }
    
    @Override
    public void onBackPressed() 
    {
	    isHomePress = false;
        super.onBackPressed();
    }
    
  /**
   * Pauses the banner and stops the timer, so a win is not handled while paused. It then sends "p"
   * to Start.
   */
  @Override
  public void onPause() {
		if (admob_adview != null)
        {
			admob_adview.pause();
        }
    	super.onPause(); 
    	if (tmr!=null) tmr.stop();
    	Start.sendMessage("p");
  }
  
  /**
   * Resumes the banner, restarts the timer and restores the show button background that
   * UnloadBitmaps removes. It sends "r" and sets isHomePress.
   */
  @Override
  public void onResume() {
	    super.onResume();

		if (admob_adview != null) 
        {
			admob_adview.resume();
        }
	    
		if (showButton!=null) showButton.setBackgroundResource(R.drawable.preview);

	    if (tmr!=null) tmr.start();

	    Start.sendMessage("r");
	    isHomePress = true;
  }
  
  /**
   * Sends "off" only while isHomePress is still true, so the exit paths that clear it send
   * nothing.
   */
  protected void onUserLeaveHint() {
	    super.onUserLeaveHint();
	    if (isHomePress) Start.sendMessage("off");
  }

  /**
   * Sends "on" whenever saved state is restored.
   */
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      Start.sendMessage("on");
  }
  
  /**
   * Drops the show button background. onResume sets it again.
   */
  private void UnloadBitmaps ()
  {
	if (showButton!=null) showButton.setBackgroundResource(0);
  }
}
