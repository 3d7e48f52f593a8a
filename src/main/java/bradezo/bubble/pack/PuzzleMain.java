/*
 * Runs one jigsaw level at a time: onCreate reads the grid size for CurLevel from the level table,
 * builds the hint dialog, the ad objects and a 500 ms timer, then inflates the layout that holds
 * the PuzzleView. The timer polls the static PlayWin flag, and when it is set it plays a praise
 * clip if effects are on and then calls Move2NextLevel. Move2NextLevel updates CurLevel,
 * LastOpenLevel and the grid size, resets the picture and counts a step toward an interstitial.
 * Interstitials are throttled by a countdown and a timestamp kept in Start and are tried through
 * four network slots configured there. Most state is static so other classes can reach it, and
 * onDestroy saves LastOpenLevel and drops the static references.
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

@SuppressWarnings("rawtypes") public class PuzzleMain extends Activity
{
	private static Dialog dialog;
	static ImageView imgFill;
	/**
	 * Set true in onResume and false on each path that finishes the activity on purpose, so
	 * onUserLeaveHint reports "off" only when the user leaves some other way.
	 */
	private static boolean isHomePress;
	static Activity activity;
	/**
	 * Polled by the timer every 500 ms and cleared before advancing, so each set of the flag moves
	 * the game exactly one level.
	 */
	public static boolean	PlayWin;
	/**
	 * Divisor of the screen width for the square preview button, e.g. 1080 px wide / 8 = 135 px
	 * per side.
	 */
	private int NUMBER_OF_BUTTON = 8;
	static View showButton;
	static PuzzleView puzzleView;
	
	/**
	 * ColPref and RowPref are copied from level[CurLevel]; ActiveInd picks the image;
	 * LastOpenLevel is the highest level index reached.
	 */
	public static int	ColPref, RowPref, CurLevel, ActiveInd, LastOpenLevel, adparams_height;
	public static int	ActiveImage = 0;
	static Random rand; 

	Timer tmr;
	Configuration PortraitConfig;
	public AdView admob_adview;
	public View backfill_adview;
	LinearLayout l, l_backfill;
	/**
	 * Each row is {columns, rows} and the row index is the level number; there are 61 rows, so
	 * CurLevel must stay within 0..60. Level 0 is 2×2 = 4 pieces.
	 */
	public static int[][] level = { {2,2},{3,2},{2,3},{3,3},{2,4},{4,2},{4,3},{3,4},{4,4},
									{5,4},{4,5},{5,5},{6,4},{4,6},{6,5},
									{5,6},{6,6},{7,5},{5,7},{7,6},{6,7},{7,7},{8,6},{6,8},{8,7},{7,8},{8,8},{6,9},{9,6},{7,9},{9,7},{8,9},{9,8},{9,9},
									{7,10},{10,7},{8,10},{10,8},{9,10},{10,9},{10,10},{11,8},{8,11},{9,11},{11,9},{10,11},{11,10},{11,11},
									{9,12},{12,9},{10,12},{12,10},{11,12},{12,11},{12,12},
									{10,13},{13,10},{11,13},{13,11},{12,13},{13,12}
									};
 	static DisplayMetrics dm;
 	static ViewGroup.LayoutParams adparams;
	/**
	 * Codes 1, 2 and 3/4 pick AppLovin, AdMob and Heyzap; any other code falls through to false,
	 * so an unused slot is simply skipped. Returns true only when an ad was ready and its show
	 * call was made.
	 */
	static boolean ShowAd(int Network){
	 	switch (Network){
	 	case 1:
	 		if (interstitialAdDialog.isAdReadyToDisplay()){
	 			interstitialAdDialog.show();
	 			return true;
	 		}
	 		break;
	 	case 2:
	 		if (AdmobInterstitial.isLoaded()){
	 			AdmobInterstitial.show();
				return true;
			}	
	 		break;
	 	case 3:
	 	case 4:
	 		if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
		 		com.heyzap.sdk.ads.InterstitialAd.display(activity);
		 		return true;
			}
	 		break;
	 	}  
	 	return false;
	} 
    /**
     * The countdown drops by one per call and stops at 0. Example: with a countdown of 3, the
     * third call reaches 0, but nothing is shown until InterstitialShowPeriod has also passed
     * since the last show. The countdown then stays at 0, so every later call tries again.
     */
    static int ShowInterstitial( ){
    	  try {
    	      if (Start.CountToNextInterstitialShow > 0) Start.CountToNextInterstitialShow--;
    	      if ((Start.CountToNextInterstitialShow == 0) &&
    	      		( SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod))
    	      {
    	      	// The timestamp and the countdown are reset before any network is tried. If no
    	      	// slot has an ad, the countdown goes back to 0, but the wait for the period starts
    	      	// again.
    	      	Start.mLastInterstitialTime =  SystemClock.elapsedRealtime();
    	      	if (AnalyticsMainApp.settings!=null) 
    	      		Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
    	      	else 
    	      		Start.CountToNextInterstitialShow = 3;
    	        if (!ShowAd(Start.FirstAd))
    	     	   if (!ShowAd(Start.SecondAd))
    	     		   if (!ShowAd(Start.ThirdAd))
    	     			   if (!ShowAd(Start.FourAd)){
    		        				Start.CountToNextInterstitialShow = 0;
    		        				return 0;
    		        				}
    	          	// Requests a fresh AdMob ad after a show so the next one can be ready. The
    	          	// method returns 1 when an ad was shown and 0 otherwise, including when a
    	          	// NullPointerException is caught.
    	          	LoadInterstitial();
    	          	return 1;
    	      }	
          } catch(NullPointerException e)
                {e.printStackTrace(); }
          return 0;
      }
    /**
     * Skips the countdown and the period checks but resets both the same way. It returns 1 even
     * when no slot had an ad ready.
     */
    static int ShowInterstitialImedeatly( ){
  	    try {
	      	Start.mLastInterstitialTime =  SystemClock.elapsedRealtime();  
	      	if (AnalyticsMainApp.settings!=null){
	      		Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
	      	}
	      	else { 
	      		Start.CountToNextInterstitialShow = 3;  
	      	}	
	    	  
	      	if (!ShowAd(Start.FirstAd))
	   	   		if (!ShowAd(Start.SecondAd))
	    	   		if (!ShowAd(Start.ThirdAd))
	   	   				if (!ShowAd(Start.FourAd))
	    	      				Start.CountToNextInterstitialShow = 0;
	      	LoadInterstitial();
	      	return 1;
        } catch(NullPointerException e)
              {
        	  e.printStackTrace();
        	  return 0;
              }
    }
    /**
     * Returns at once while AdmobInterstitial is still null (it is created in onCreate), and
     * builds a new request for each load.
     */
    public static void LoadInterstitial(){
	    if (AdmobInterstitial ==null) return;	
   		try{
   			try{
   				adRequest = new AdRequest.Builder().build();	
   				AdmobInterstitial.loadAd(adRequest); 		
   			} catch (Exception e){
   				e.printStackTrace();
   			}
   		}	catch (NullPointerException e){ 
			try {
	    	  adRequest = new AdRequest.Builder().build();
	    	   if (AdmobInterstitial!=null) AdmobInterstitial.loadAd(adRequest); 
		    } catch (NullPointerException e1){ e1.printStackTrace(); }	 
   		} 	
    }  
 	static AppLovinInterstitialAdDialog interstitialAdDialog;
 	public static InterstitialAd AdmobInterstitial;
	static AdRequest adRequest;
    MediaPlayer sound; 
	/**
	 * Index of the next praise clip; it wraps from 6 back to 0, so successive wins cycle through
	 * all seven clips.
	 */
	public static int ActiveSoundInd = 0; 
	public static Integer[] SoundId = {R.raw.win, R.raw.excellent, R.raw.good_job,R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done};

	/**
	 * The banner height is the tallest format whose width fits: leaderboard first, then medium
	 * banner, otherwise the standard banner. Each is converted from dp to px, so on a 2.0-density
	 * screen the pixel height is twice the dp value.
	 */
	private void SetContentViewAD() {
  		try {
  			adparams_height = (int) TypedValue.applyDimension(
  					TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources()
  							.getDisplayMetrics());
  			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources())) {
  				adparams_height = (int) TypedValue.applyDimension(
  						TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources()
  								.getDisplayMetrics());
  			} else {
  				if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources())) {
  					adparams_height = (int) TypedValue.applyDimension(
  							TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources()
  									.getDisplayMetrics());
  				}
  			}
  			// The layout must be set before findViewById here and before switchToPuzzleView looks
  			// up the puzzle view.
  			setContentView(R.layout.game_puzzle_admob);
  			admob_adview = new AdView(this);
  			admob_adview.setAdSize(AdSize.SMART_BANNER); 
  			admob_adview.setAdUnitId(Start.AdMobBannerId);
  			l = (LinearLayout) findViewById(R.id.ad);
  			l.addView(admob_adview);  	
  			l.getLayoutParams().height = adparams_height;
  		
  	  		l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
  			// The in-house banner stays hidden unless the AdMob banner fails to load.
  			l_backfill.setVisibility(View.GONE);
  			adRequest = new AdRequest.Builder().build();
  			admob_adview.loadAd(adRequest);	
  			admob_adview.setAdListener(new AdListener() {
  		        @Override
  		        public void onAdLoaded() {
  		        }
  		        @Override
  		        public void onAdFailedToLoad(int error) {
  		        	// replace the failed banner with an in-house promo banner
  					l.setVisibility(View.GONE);
  					// Swaps the two containers and gives the replacement view the same height as
  					// the failed banner.
  					l_backfill.setVisibility(View.VISIBLE);
  		            backfill_adview = new View(PuzzleMain.this);
  					l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);
  					l_backfill.addView(backfill_adview );	
  					l_backfill.getLayoutParams().height = adparams_height;
  					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
  					backfill_adview.setOnClickListener(new View.OnClickListener(){
  		            		@Override
  		            		public void onClick(View view) {
  		            			// Because nextInt(100) yields 0..99 and the test is <=, a weight
  		            			// of 30 matches 31 of 100 taps. Those taps open the store page of
  		            			// a random promo package, with the URI scheme chosen by build
  		            			// flavor. All other taps show an interstitial at once.
  		            			if (rand.nextInt(100) <=Start.WeigthOfHomeAd){						
  		            			try {			 
  		            				 Intent marketIntent; 
  		            				 if (BuildConfig.FLAVOR.equals("Amazon")) 
  		            					 marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
  		            				 else if (BuildConfig.FLAVOR.equals("Samsung") )
  		            					 marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("samsungapps://ProductDetail/" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)])); 
  		            				 else 
  		            					 marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
  		            				 marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   		        
  		            				 startActivity(marketIntent);
  		            				 } catch (ActivityNotFoundException anfe) {}
  		            			} else ShowInterstitialImedeatly();
  		            		}});
  		            		}
  		        @Override
  		        public void onAdOpened() {
  		        }
  		        @Override
  		        public void onAdLeftApplication() {
  		        }

  		        @Override
  		        public void onAdClosed() {
  		        }
  		});
  		
  		} catch (Exception e) {
  			// Fallback: rebuilds the banner with the application context, without a listener or
  			// backfill. If this fails too, the activity finishes without reporting a Home press.
  			try {
  				setContentView(R.layout.game_puzzle_admob);
  				admob_adview = new AdView(Start.getAppContext());
  				admob_adview.setAdSize(AdSize.SMART_BANNER); 
  				admob_adview.setAdUnitId(Start.AdMobBannerId);
  				l = (LinearLayout) findViewById(R.id.ad);
  				l.addView(admob_adview);  	
  				l.getLayoutParams().height = adparams_height;
  				
  				adRequest = new AdRequest.Builder().build();
  				admob_adview.loadAd(adRequest);
  				
  			} catch (Exception e1) {
  				  isHomePress=false;
  				  finish();
  			}
  		}
   	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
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
	    PortraitConfig = getResources().getConfiguration();
	    System.gc();
	    activity = this;
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The grid size must be read before the puzzle view is built. CurLevel is expected to be
	    // set within the table's range before launch.
	    ColPref = level[CurLevel][0];
	    RowPref = level[CurLevel][1];
	    ActiveInd = CurLevel;
	   	// Picks images cyclically, e.g. with 5 images level 7 uses image 7 % 5 = 2.
	   	ActiveImage = Start.Images.get(ActiveInd % Start.Images.size());	
	   	tmr = new Timer(500, new Runnable() {
			public void run() {
				try {
					if (Start.EffectIsOn){
						if (PlayWin){
	 						 PlayWin =false;
	 						 // Releases the previous player before creating the next one, so at
	 						 // most one clip player is held.
	 						 if (sound!=null) sound.release();
	 						 sound =	MediaPlayer.create(PuzzleView.GetContext(),SoundId[ActiveSoundInd]);
	 						 if (++ActiveSoundInd==SoundId.length) ActiveSoundInd=0;
	 						 if (sound!=null)
	 							 sound.start();
	 						 Move2NextLevel();
	 					}
	 				}
	 				else
	 					if (PlayWin){
	 						 PlayWin =false;
	 						 Move2NextLevel();
	 					}  
				} catch (Exception  e)
					{ e.printStackTrace(); }
			}
		});
	    tmr.setInterval(500);
	    tmr.start();
	    	    	
	    	// The dialog shows the whole current picture as a hint, and tapping the image closes
	    	// it.
	    	dialog = new Dialog(this);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.show_tip);
	    	imgFill = (ImageView) dialog.findViewById(R.id.Image1);
	    	imgFill.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				dialog.dismiss();
						imgFill.destroyDrawingCache();
	    			}
	    		});
	    	
	    	 interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this.getApplicationContext()), this);
	      	AdmobInterstitial = new InterstitialAd(this);
	      	AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
	      	// Requests the first AdMob interstitial right away so it can be ready by the first
	      	// level change.
	      	LoadInterstitial();
			// After an OutOfMemoryError the view is built once more after a GC. A second failure,
			// or any other exception, finishes the activity with RESULT_OK.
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
					isHomePress=false;
					finish();
				}
			} catch (Exception e) {
				setResult(RESULT_OK);
				isHomePress=false;
				finish();				
			}
    } catch (NullPointerException e){
    	setResult(RESULT_OK);
    	isHomePress=false;
    	finish();
    }
	}

	/**
	 * Inflates the layout through SetContentViewAD, then sizes the preview button as a square one
	 * eighth of the screen width.
	 */
	private void switchToPuzzleView() {
		SetContentViewAD();
	    puzzleView = (PuzzleView) findViewById(R.id.puzzle);
	    showButton = findViewById(R.id.show);
		ViewGroup.LayoutParams params = showButton.getLayoutParams();
		dm = GetScreenResolution.GetDispMetrics(getWindowManager());		
		params.width = (dm.widthPixels/NUMBER_OF_BUTTON);
		params.height = (dm.widthPixels/NUMBER_OF_BUTTON);
	    showButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		ShowDialog();
	    		if (puzzleView!=null) puzzleView.invalidate();
	    	}
	    });	
		
	}
	
	/**
	 * LastOpenLevel only grows. The flag tells the level screen to refresh its unlocked levels.
	 * After the last level, play starts again from the first.
	 */
	private void Move2NextLevel(){
		CurLevel++;
		if (CurLevel==level.length) CurLevel=0;
		if (CurLevel>LastOpenLevel) { LastOpenLevel=CurLevel; levels.isLevelChanged = true;}
	    ColPref = level[CurLevel][0];
	    RowPref = level[CurLevel][1];
		// ActiveInd only grows, unlike CurLevel, which wraps.
		ActiveInd++;
		puzzleView.SetOncePicture();
		puzzleView.invalidate();
		// Each level change counts one step toward the next interstitial.
		PuzzleMain.ShowInterstitial();   		   	
	}
	
 	/**
 	 * Counts a step toward an interstitial, then saves LastOpenLevel with a synchronous commit. It
 	 * also frees the puzzle resources and nulls the static references to this activity and its
 	 * views.
 	 */
 	public void onDestroy() {
		if (admob_adview!=null) admob_adview.destroy();
 		ShowInterstitial( );
		super.onDestroy(); 
		PuzzleView.MyContext = null;
		try {
			AnalyticsMainApp.editor.putInt("JigsawLastOpenLevel",LastOpenLevel);
			AnalyticsMainApp.editor.commit();
			if (puzzleView!=null) puzzleView.FreeRes();
			puzzleView = null;
			activity = null; dialog = null; imgFill = null;
			System.gc();			
			} catch (NullPointerException e){}
	}
	
	/**
	 * Sets the current level's image before showing the dialog. It returns quietly once quit or
	 * onDestroy has cleared imgFill.
	 */
	public static void ShowDialog(){
		try{
		if (imgFill==null) return;
			imgFill.setImageResource(ActiveImage); 
		
			if (dialog != null)
				dialog.show();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The Back key goes through quit and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	 
	 

	@Override
	public void onBackPressed() {
		isHomePress = false;
		super.onBackPressed();
	}
	
	/**
	 * Clears the preview button background, drops the static view references and finishes with
	 * RESULT_OK, marking the exit as not a Home press.
	 */
	public void quit() {
		UnloadBitmaps();
		setResult(RESULT_OK);
		showButton = null;
		dialog=null;
		imgFill=null;
		isHomePress = false;
		super.finish();
	}

	public void onPause() {
		if (admob_adview	!= null) admob_adview.pause(); 
		super.onPause();
		// Stopping the timer pauses win polling while the activity is in the background.
		if (tmr!=null) tmr.stop();
		Start.sendMessage("p");
	}
	
	public void onResume() {
		super.onResume();
		if (admob_adview	!= null) admob_adview.resume();
		// Restores the preview background that UnloadBitmaps cleared, restarts win polling and
		// arms the Home-press flag.
		if (showButton!=null) showButton.setBackgroundResource(R.drawable.preview);
		if (tmr!=null) tmr.start();
		Start.sendMessage("r");
		isHomePress = true;
	}

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Reports "off" only when the user leaves while the flag set in onResume is still true.
        if (isHomePress)
        	Start.sendMessage("off");
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
    	super.onRestoreInstanceState(savedInstanceState);
    	// Sends "on" when the activity is rebuilt from saved state.
    	Start.sendMessage("on");
    }	
	
	private void UnloadBitmaps(){
		if (showButton!=null)	showButton.setBackgroundResource(0);
	}
}
