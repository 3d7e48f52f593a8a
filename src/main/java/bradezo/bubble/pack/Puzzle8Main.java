/*
 * Runs one screen of the sliding-puzzle game and moves through the levels in the level table.
 * onCreate sets the grid size from CurLevel, builds the hint dialog and the interstitial ads, lays
 * out the view with a banner, and starts a 500 ms timer. When that timer sees PlayWin set, it
 * plays the next win sound (if effects are on) and calls Move2NextLevel. Move2NextLevel resizes
 * the board, raises LastOpenLevel, and tries to show an interstitial. How often interstitials show
 * is limited by a counter and a minimum time gap kept in Start. The pause and resume handlers stop
 * and restart the timer and report the state to Start, and onDestroy saves LastOpenLevel to
 * settings.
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

@SuppressWarnings("deprecation")
public class Puzzle8Main extends Activity {

	static DisplayMetrics dm;
	/**
	 * Win sounds played in turn on each solved level; ActiveSoundInd walks through them and wraps
	 * back to 0.
	 */
	public static Integer[] SoundId = {R.raw.win, R.raw.excellent, R.raw.good_job, R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done};
	public static boolean PlayWin = false;
	static Puzzle8View puzzleView;
	private static Dialog dialog;
	static ImageView imgFill;
	/**
	 * Set true in onResume. The back, quit and failure paths clear it, so onUserLeaveHint reports
	 * "off" only when the user leaves in some other way.
	 */
	private static boolean isHomePress;
	public static int ColPref = 0;
	public static int RowPref = 0;
	public static int LastOpenLevel = 0;
	public static int CurLevel = 0;
	public static int ActiveInd = 0;
	public static int ActiveImage = 0;
	public static int ActiveSoundInd = 0;
	/**
	 * The show button is made a square of screen width divided by this number.
	 */
	private int NUMBER_OF_BUTTON = 8;
	static AdRequest adRequest;
	
	static ViewGroup.LayoutParams adparams;
	public  static int adparams_height;
	public AdView admob_adview;
	public View backfill_adview;
    LinearLayout adLayout;
    LinearLayout adBackfillLayout;
	MediaPlayer sound;
	Timer tmr;
	Configuration PortraitConfig;
	
	/**
	 * Each entry is {columns, rows} for one level, indexed by CurLevel. Move2NextLevel goes back
	 * to the first entry after the last.
	 */
	public static int[][] level = {
    		{3,3},{3,3}, {3,3}, {3,3}, {3,3},
    		{3,4},{3,4}, {3,4}, {3,4}, {3,4},
    		{4,3},{4,3},{4,3},{4,3},{4,3},
    		{4,4},{4,4},{4,4},{4,4},{4,4},
    		{3,5},{3,5},{3,5},{3,5},{3,5},
    		{5,3},{5,3},{5,3},{5,3},{5,3},
    		{4,5},{4,5},{4,5},{4,5},{4,5},
    		{5,4},{5,4},{5,4},{5,4},{5,4},
    		{5,5},{5,5},{5,5},{5,5},{5,5},
    		{3,6},{3,6},{3,6},{3,6},{3,6},
    		{4,6},{4,6},{4,6},{4,6},{4,6},
    		{5,6},{5,6},{5,6},{5,6},{5,6},
    		{6,5},{6,5},{6,5},{6,5},{6,5},
    		{6,6},{6,6},{6,6},{6,6},{6,6}};
	
	/**
	 * Returns 1 when an ad was shown and 0 otherwise. Each call lowers the counter; when it
	 * reaches 0 and the time since the last interstitial is at least InterstitialShowPeriod, the
	 * counter is reset from settings (default 3) and the four ad slots are tried in order. With a
	 * counter of 3, the third call is the one that shows an ad.
	 */
	static int ShowInterstitial()
	{  
		try
		{  
			if(Start.CountToNextInterstitialShow > 0)
		         Start.CountToNextInterstitialShow--;
		     
		     if(Start.CountToNextInterstitialShow == 0)
		     {
		         long curTime = SystemClock.elapsedRealtime();
		         if(curTime - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod)
		         {
		        	// The time is recorded before the slots are tried, so a failed attempt still
		        	// delays the next one by a full period.
		        	Start.mLastInterstitialTime = curTime;
		             
		            if(AnalyticsMainApp.settings != null)
		            	Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow",3);
		            else
		            	Start.CountToNextInterstitialShow = 3;

		            if(!ShowAd(Start.FirstAd))
		            	if(!ShowAd(Start.SecondAd))
		            		if(!ShowAd(Start.ThirdAd))
		            			if(!ShowAd(Start.FourAd))
		            			{
		            				// If no slot had an ad ready, the counter stays at 0, so the
		            				// next call only has to wait out the time gap.
		            				Start.CountToNextInterstitialShow = 0;
		            				return 0;
		            			}
		            // Starts loading the next interstitial right after one is shown, so a later
		            // call has an ad ready.
		            LoadInterstitial();
		            
		            return 1;
		         }
		     }
		}  
		catch (NullPointerException e) 
		{ 
			 e.printStackTrace();
		}
		
		return 0;
	}  
	
	/**
	 * Same slot order as ShowInterstitial, but without the counter and time checks. It also
	 * restarts both limits, and it returns 1 even when no slot had an ad ready.
	 */
	static int ShowInterstitialImedeatly()
	{  
		try
		{  
			 Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
	             
		     if(AnalyticsMainApp.settings != null)
		    	 Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow",3);
		     else
		    	 Start.CountToNextInterstitialShow = 3;

		     if(!ShowAd(Start.FirstAd))
		    	 if(!ShowAd(Start.SecondAd))
		    		 if(!ShowAd(Start.ThirdAd))
		    			 if(!ShowAd(Start.FourAd))
		    				 Start.CountToNextInterstitialShow = 0;
		     LoadInterstitial();
		     return 1;
		}  
		catch (NullPointerException e) 
		{  
			 e.printStackTrace();
		}
		
		return 0;
	}  
	
	/**
	 * Maps a slot id from Start to an ad network: 1 is AppLovin, 2 is AdMob, and 3 and 4 both use
	 * Heyzap. Any other id, or an ad that isn't ready, returns false so the caller can fall
	 * through to the next slot.
	 */
	static boolean ShowAd(int id)
	{  
		switch(id)
		{
		  case 1: // AppLovin
			  if(interstitialAdDialog.isAdReadyToDisplay())
			  {
			    	  interstitialAdDialog.show();
			    	  return true;
			   }
			  break;
		  case 2: // AdMob
			  if(AdmobInterstitial.isLoaded())
			  {
			    	  AdmobInterstitial.show();
			    	  return true;
			   }
			  break;
		  case 3: // Heyzap
		  case 4:
		      if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) 
		      {
		    	  com.heyzap.sdk.ads.InterstitialAd.display(activity);
			      return true;
			  }
			  break;
		}
		  
		return false;
	}  
	
	static AppLovinInterstitialAdDialog interstitialAdDialog;
	public static InterstitialAd AdmobInterstitial;
	static Random rand;
	
	static Activity activity;
	
	public static void LoadInterstitial()
	{
		if(AdmobInterstitial != null)
		{
			try
			{
				adRequest = new AdRequest.Builder().build();
				AdmobInterstitial.loadAd(adRequest);
			}
			catch (Exception e) 
			{ 
				e.printStackTrace();
			}
		}
		
	}
	
	private void SetContentViewAD()
    {
		try
     	{
			// Banner height is converted from dp to pixels. The largest format whose width fits
			// the screen wins: leaderboard first, then medium banner, with the standard banner
			// height as the default.
			adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());
			
			if(Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());
			else if(Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
			
		     setContentView(R.layout.game_puzzle8_admob);
		     admob_adview = new AdView(this);
	         admob_adview.setAdSize(AdSize.SMART_BANNER);
	         admob_adview.setAdUnitId(Start.AdMobBannerId);
	   		 adLayout = (LinearLayout) findViewById(R.id.ad);
	         adLayout.addView(admob_adview);
	         adLayout.getLayoutParams().height = adparams_height;
	         
	         adBackfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
	         adBackfillLayout.setVisibility(View.GONE);
	         
	         adRequest = new AdRequest.Builder().build();
	         admob_adview.loadAd(adRequest);
	         admob_adview.setAdListener(new AdListener() {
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
	        	    @Override
	        	    public void onAdFailedToLoad(int errorCode) 
	        	    {
	        	    	// When the banner fails to load, its area is replaced by a clickable house
	        	    	// banner of the same height.
	        	    	adLayout.setVisibility(View.GONE);
			   		    adBackfillLayout.setVisibility(View.VISIBLE);
	        		    backfill_adview = new View(Puzzle8Main.this);
		   			    adBackfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
		   			    adBackfillLayout.addView(backfill_adview);
		   			    adBackfillLayout.getLayoutParams().height = adparams_height;
		   			    backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
		   			    backfill_adview.setOnClickListener(new View.OnClickListener() 
		   			    {
		   				    @Override
		   				    public void onClick(View v) 
		   				    {
		   				    	// nextInt(100) gives 0 to 99, so with a weight W the store page
		   				    	// opens on W + 1 out of 100 clicks; the other clicks show an
		   				    	// interstitial straight away.
		   				    	if(rand.nextInt(100) <= Start.WeigthOfHomeAd)
		   				    	{
		   			    			try
		   			            	{
		   			            	     Intent browserIntent;
		   			            	     // store the build targets
		   			            		 if(BuildConfig.FLAVOR.equals("Amazon"))
		   			            			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
		   			            		 else if(BuildConfig.FLAVOR.equals("Samsung"))
		   			            			 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
		   			            		 else
		   			            			 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
		   			            		 // Opens the store page of a randomly chosen promo
		   			            		 // package. The link form depends on the build flavor.
		   			            		 browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   		                         Puzzle8Main.this.startActivity(browserIntent);
		   		                    }
		   		                    catch (ActivityNotFoundException  e) {}	
		   				    	}
		   				    	else Puzzle8Main.ShowInterstitialImedeatly();
		   				    }
	   			    	});
	           	        	    }

	         });
		} catch(Exception ex)
		{
			// Second try with the application context, without the backfill listener; if that also
			// fails, the activity closes.
			try
			{
			     setContentView(R.layout.game_puzzle8_admob);
			     admob_adview = new AdView(Start.getAppContext());
		         admob_adview.setAdSize(AdSize.SMART_BANNER);
		         admob_adview.setAdUnitId(Start.AdMobBannerId);
		   		 adLayout = (LinearLayout) findViewById(R.id.ad);
		         adLayout.addView(admob_adview);
		         adLayout.getLayoutParams().height = adparams_height;
		         
				 adRequest = new AdRequest.Builder().build();
				 admob_adview.loadAd(adRequest);
			}
			catch(Exception ex2)
			{
				isHomePress = false;
	        	this.finish();
			}
		}
    }
	
	@Override  
	public void onConfigurationChanged(Configuration conf)  
	{  
	    // Hands the base class the configuration saved in onCreate rather than conf.
	    super.onConfigurationChanged(PortraitConfig);  
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		try
		{
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        rand = new Random();
	        PortraitConfig = getResources().getConfiguration(); 
	        System.gc();
	   	 
	   	 activity = this;
	   	 
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         
         // Each level entry is {columns, rows}, so the board size follows CurLevel.
         ColPref = level[CurLevel][0];
  		 RowPref = level[CurLevel][1];
  		 
  		 ActiveInd = CurLevel;
  		 
  		 // The hint image index wraps around the image list, so level numbers beyond its size
  		 // reuse images.
  		 ActiveImage = Start.Images.get(ActiveInd % Start.Images.size());
  		 // Polls PlayWin every 500 ms. This timer is the only place here that advances the level
  		 // after a win, and a sound plays only when effects are on.
  		 tmr = new Timer(500, new Runnable()
  			{ 
  				public void run()
  				{
  	  			    try
  	  			    {
  	  					if(Start.EffectIsOn)
  	  					{
  	  			    	   if(PlayWin)
  				   			{
  				   				PlayWin = false;
  				   				if(sound != null)
  				   					sound.release();
  				   				sound = MediaPlayer.create(Puzzle8View.GetContext(), SoundId[ActiveSoundInd]);
  				   				ActiveSoundInd++;
  				   				
  				   				// Wraps the sound index after the last entry, so the sounds repeat
  				   				// in order.
  				   				if(ActiveSoundInd == SoundId.length)
  				   					ActiveSoundInd = 0;
  				   				
  				   				if(sound != null)
  				   					sound.start();
  				   				Move2NextLevel();
  				   			}
  	  					}
  	  			    	else
  	  			    	{
 				   			if(PlayWin)
 				   			{
 				   				PlayWin = false;
 				   				Move2NextLevel();
 				   			}
  	  					}
  	  			    }
  	  			    catch(Exception ex)
  	  			    {
  	  			    	ex.printStackTrace();
  	  			    }
  			    }
  			});
  		 
  		 tmr.setInterval(500);
  		 tmr.start();
         
  		 // Hint dialog showing the level's picture; tapping the image closes it.
  		 dialog = new Dialog(this);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.show_tip);
         imgFill = (ImageView) dialog.findViewById(R.id.Image1);
         
         imgFill.setOnClickListener(new View.OnClickListener() 
         {
 			@Override
 			public void onClick(View v) 
 			{
 				dialog.dismiss();
 				imgFill.destroyDrawingCache();
 			}
         });
	         
         interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), Puzzle8Main.this);
         //Admob
		 AdmobInterstitial = new InterstitialAd(Puzzle8Main.this);
		 AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
	         
		 LoadInterstitial();
		 
		 // Building the view loads the picture. An OutOfMemoryError gets one retry after a garbage
		 // collection; a second failure, or any other exception, ends the activity with RESULT_OK.
		 try
		 {
		   this.switchToPuzzleView();
		   puzzleView.SetOncePicture();
         } 
         catch(OutOfMemoryError ex)
		 {  
         	System.gc();
         	try
    		{  
            	this.switchToPuzzleView();
            	puzzleView.SetOncePicture();
         	}
         	catch(OutOfMemoryError ex1)
         	{
            	 this.setResult(RESULT_OK);
            	 isHomePress = false;
            	 Puzzle8Main.this.finish();
         	}
		 }
		 catch(Exception ex)
		 {
         	 this.setResult(RESULT_OK);
         	 isHomePress = false;
        	 Puzzle8Main.this.finish();
		 }
		}
		catch(NullPointerException e)
		{  
         	 Puzzle8Main.this.setResult(RESULT_OK);
         	 isHomePress = false;
        	 Puzzle8Main.this.finish();
		} 
	}
	
	private void switchToPuzzleView() 
	{
        // set the content view
		this.SetContentViewAD();
        // hook the puzzle view
        puzzleView = (Puzzle8View) findViewById(R.id.puzzle);

        showButton = findViewById(R.id.show);
        
        ViewGroup.LayoutParams params = showButton.getLayoutParams();
        dm = GetScreenResolution.GetDispMetrics(getWindowManager());
        // The show button becomes a square one eighth of the screen width; for example, a 720 px
        // wide screen gives a 90 × 90 button.
        params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;
        showButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
				ShowDialog();            
				if(puzzleView != null)
					puzzleView.invalidate();
            }
        });
    }
	
	static View showButton;

        /**
         * Goes back to level 0 after the 70th entry. Reaching a level beyond LastOpenLevel unlocks
         * it and sets levels.isLevelChanged; the new size is then loaded into the view before an
         * interstitial is tried.
         */
        private void Move2NextLevel()
        {
    	                     CurLevel++;
    	                     if(CurLevel == level.length)
    	                    	 CurLevel = 0;
							 
		                     if(CurLevel > LastOpenLevel) 
		             		 {
		             			LastOpenLevel = CurLevel;
		             			levels.isLevelChanged = true;
		             		 }
		             		 
		             		 ColPref = level[CurLevel][0];
							 RowPref = level[CurLevel][1];
		            		
							 // ActiveInd keeps counting up without wrapping.
							 ActiveInd++;

		                     puzzleView.SetOncePicture();
		                     puzzleView.invalidate();
		                     
		                     ShowInterstitial();
        }
	
	@Override
	public void onDestroy()	
	{
		if(admob_adview != null)
			admob_adview.destroy();
		
		// Each exit from the screen also counts toward the interstitial counter.
		ShowInterstitial();
		
		super.onDestroy();     

    	Puzzle8View.MyContext = null;
	     
	    try
	    {
			// Saves the furthest unlocked level. If the editor is not there, the
			// NullPointerException is caught and the view is not freed.
			AnalyticsMainApp.editor.putInt("Puzzle8LastOpenLevel", LastOpenLevel);
			AnalyticsMainApp.editor.commit();

	    	if(puzzleView != null)
	        	puzzleView.FreeRes();
	    	
	    	puzzleView = null;
	    	System.gc();
	    	
	    } catch(NullPointerException ex){}
}
	
public static void ShowDialog()
{
     try
     {
    	// The dialog shows ActiveImage, which is set in onCreate.
    	imgFill.setImageResource(ActiveImage);
         dialog.show();
     }
     catch(NullPointerException e)
     {
    	 e.printStackTrace();
     }
     
 }
	
public boolean onKeyDown(int keyCode, KeyEvent msg)
{ 
	// Back goes through quit so that the static UI references are cleared before finishing.
	if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      quit();
      return true;
    }
    return super.onKeyDown(keyCode, msg);
}

public void onBackPressed() 
{
	isHomePress = false;
	super.onBackPressed();
}

/**
 * Releases the button background, clears the static dialog and view references so they don't
 * outlive this activity, and finishes with RESULT_OK.
 */
public void quit()
{
	UnloadBitmaps();
    this.setResult(RESULT_OK);
    showButton = null;
    dialog = null;
    imgFill = null;
    isHomePress = false;
    super.finish();
}

@Override 
public void onPause() 
{
	if(admob_adview != null)
		admob_adview.pause();
	super.onPause();
	// Stops the win-polling timer while the screen is paused; onResume starts it again.
	if(tmr != null)
	   tmr.stop();
	Start.sendMessage("p");
}

@Override  
public void onResume() 
{      
	super.onResume();
   
    if(admob_adview != null)
		admob_adview.resume();

	// Puts back the button background that UnloadBitmaps removes.
	if(showButton != null)
		showButton.setBackgroundResource(R.drawable.preview);
	if(tmr != null)
		   tmr.start();
	
	Start.sendMessage("r"); 
	
	isHomePress = true;
}
@Override
protected void onUserLeaveHint() 
{
   super.onUserLeaveHint();
   
   if(isHomePress)
	   Start.sendMessage("off");   
}  

@Override 
protected void onRestoreInstanceState(Bundle savedInstanceState) 
{ 
    super.onRestoreInstanceState(savedInstanceState); 
  
    Start.sendMessage("on");
}

private void UnloadBitmaps() 
{
  if(showButton != null)
	  showButton.setBackgroundResource(0);
}

}
