/*
 * Runs a memory card-matching game screen. Each level's grid size comes from a table; `newGame`
 * fills the grid with shuffled pairs of pictures, and a 500 ms timer sees when a level is done,
 * records the best turn count and loads the next level. Board, level and ad state sit in static
 * fields shared by the instance methods, the timer and the static ad helpers. Ad helpers manage a
 * banner with a house-banner fallback and interstitials spread over several networks. Best scores
 * and the highest level reached are written to preferences when the activity is destroyed.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import bradezo.bubble.pack.library.BitmapLoad;
import bradezo.bubble.pack.library.GetScreenResolution;
import bradezo.bubble.pack.library.Timer;

public class MemoryMain extends Activity {

	/**
	 * Card back bitmap, rescaled to one cell by `newGame` and recycled in `quit`.
	 */
	public static Bitmap backImage;


	/**
	 * Grid height of the current level, taken from index 1 of its `level` entry.
	 */
	public static int rows;

	/**
	 * Grid width of the current level, taken from index 0 of its `level` entry.
	 */
	public static int cols;

	public static Bitmap[] bitmaps;

	/**
	 * Per-cell card state; `newGame` writes into it without allocating, so it must already hold at
	 * least `rows` by `cols` cells.
	 */
	public static CARD_STATE[][] cardsState;

	/**
	 * Picture index of each cell; after `newGame` each index from 0 to rows*cols/2-1 appears on
	 * exactly two cells.
	 */
	public static int[][] cards;

	static MemoryView puzzleView;

	public static int CellWidth;

	public static int CellHeight;

	/**
	 * 13 is the largest width or height in the `level` table, reached by {10,13} and {13,10}.
	 */
	public static int MaxX = 13;
	public static int MaxY = 13;

	/**
	 * Top offset in pixels: `STATUS_HEIGHT` dp times screen density, so 30 dp at density 2.0 gives
	 * 60 px.
	 */
	public static int Y_Start;

	public static int turns;

	/**
	 * The timer moves this from COMPLETE to FINISHED, then back to PLAY after loading the next
	 * level.
	 */
	public static LEVEL_STATE lState;

	/**
	 * Highest level index reached; it only rises when the timer advances to a higher `CurLevel`,
	 * and `onDestroy` saves it.
	 */
	public static int LastOpenLevel;

	/**
	 * Each entry is {cols, rows}. There are 44 levels, and every one has an even cell count, so
	 * rows*cols/2 pairs fill the grid with no cell left over.
	 */
	public static int[][] level = { {2,2},{3,2},{2,3},{2,4},{4,2},
		{4,3},{3,4},{4,4},{5,4},{4,5},
		{6,4},{4,6},{6,5},{5,6},{6,6},
		{7,6},{6,7},{8,6},{6,8},{8,7},
		{7,8},{6,9},{9,6},{8,8},{8,9},
		{9,8},{7,10},{10,7},{8,10},{10,8},
		{9,10},{10,9},{10,10},{11,8},{8,11},
		{10,11},{11,10},{10,12},{12,10},{10,13},
		{13,10},{11,12},{12,11},{12,12}
		};
		
		/**
		 * Index into `level`, read by `onCreate`; the timer increments it and wraps it to 0 past
		 * the last entry.
		 */
		public static int CurLevel;
		
		public Context MyContext;
		
	/**
	 * Starts at rows*cols; the timer treats 0 as level done and sets it to -1 so completion is
	 * handled only once.
	 */
	public static int RemainOpen;
	
	private static int CardBack;
	
	public static Paint mPaint;
	 

	static AppLovinInterstitialAdDialog interstitialAdDialog;
	static ViewGroup.LayoutParams adparams;
	static Activity activity;

	public AdView admob_adview;
	public View backfill_adview;
	
	/**
	 * Banner height in pixels, set by `SetContentViewAD` and subtracted from the usable height in
	 * `newGame`, so it must be set first.
	 */
	public static int adparams_height;


	/**
	 * True while the game is in the foreground; the back, quit and failure paths clear it so that
	 * `onUserLeaveHint` sends "off" only when the user leaves some other way.
	 */
	private static boolean isHomePress = false;
	
	static Random rand;

	static AdRequest adRequest;
	
	/**
	 * Best turn count per level index, where 0 means no score yet; `onDestroy` reads
	 * `level.length` entries.
	 */
	public static int[] BestScoreLevel;
	
	public static InterstitialAd AdmobInterstitial;

	public static final int STATUS_HEIGHT = 30; //Height of status bar.
	
	/**
	 * Shows an interstitial from the network with code 1 to 4; codes 3 and 4 use the same path.
	 * Returns true only if that network had an ad ready and showed it. Any other code returns
	 * false, and a null ad field throws a NullPointerException that the callers catch.
	 */
	static boolean ShowAd(int adType)
	{
		switch(adType)
		{
		case 1://AppLovin
		{
			if(interstitialAdDialog.isAdReadyToDisplay()){
				interstitialAdDialog.show();
				return true;	
				}
		}
		break;
		case 2://Admob
		{
			
			if(AdmobInterstitial.isLoaded())
			{
				AdmobInterstitial.show();
				return true;
			}
		}
		break;
		case 3://Heyzap
		case 4://Heyzap fallback
			{
				
				if(com.heyzap.sdk.ads.InterstitialAd.isAvailable())
				{
					
					com.heyzap.sdk.ads.InterstitialAd.display(activity);
					return true;
				}
			}
		break;
		}
		return false;
	}
	
	/**
	 * Count-down gate for interstitials. Each call lowers the counter until it reaches 0; at 0 an
	 * ad is also held back until `InterstitialShowPeriod` ms have passed since the last attempt.
	 * With the counter at 3, calls one and two leave 2 and 1, and call three reaches 0 and tries
	 * to show. Returns 1 only when an ad was shown.
	 */
	static int ShowInterstitial()
	{		
		
		try // Ad fields may be null if lifecycle events overlap.
		{

			if(Start.CountToNextInterstitialShow>0)
			{
				Start.CountToNextInterstitialShow--;
			}
			if(Start.CountToNextInterstitialShow == 0)
			{
				

				// `elapsedRealtime` is monotonic, so changing the wall clock does not affect the
				// period. While the period has not passed, the counter stays at 0 and every later
				// call checks the time again.
				if(SystemClock.elapsedRealtime() - Start.mLastInterstitialTime < Start.InterstitialShowPeriod)
				{
					return 0;
				}
				else{
					// The timestamp and counter are reset before any network is tried. If no ad
					// shows, the time period must pass again before the next attempt.
					Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
					
					if (AnalyticsMainApp.settings!=null)
					{
						Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
					}
					else
					{
						Start.CountToNextInterstitialShow = 3;
					}
					

					// Networks are tried in the configured order, and the first one that shows an
					// ad stops the chain.
					if(ShowAd(Start.FirstAd)){}
					else if(ShowAd(Start.SecondAd)){}
					else if(ShowAd(Start.ThirdAd)){}
					else if(ShowAd(Start.FourAd)){}
					else
					{
						Start.CountToNextInterstitialShow = 0;//0 to show immideate if will success to load
						return 0;
					}
					
					// Requests a new AdMob interstitial after one has been shown, so the next one
					// can be ready.
					LoadInterstitial(); 

					return 1;

				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * Same chain as `ShowInterstitial` but without the counter and time checks. It returns 1 even
	 * when no network had an ad, and 0 only after a NullPointerException.
	 */
	static int ShowInterstitialImedeatly() 
	{
		
		try // Ad fields may be null if lifecycle events overlap.
		{
			
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
				
				if (AnalyticsMainApp.settings!=null)
				{
					Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
				}
				else
				{
					Start.CountToNextInterstitialShow = 3;
				}
			
				if(ShowAd(Start.FirstAd)){}
				else if(ShowAd(Start.SecondAd)){}
				else if(ShowAd(Start.ThirdAd)){}
				else if(ShowAd(Start.FourAd)){}
				else Start.CountToNextInterstitialShow = 0;//0 to show immideate if will success to load
					
				LoadInterstitial(); 

				return 1;
			
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		return 0;

	}
	
	
	/**
	 * Builds a fresh `AdRequest` and starts loading the AdMob interstitial. It does nothing while
	 * that interstitial is null, and load failures are only logged.
	 */
	public static void LoadInterstitial() {
		if(AdmobInterstitial==null)
			return;

		try
		{
			try
			{
				try
				{
					adRequest = new AdRequest.Builder().build();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
				AdmobInterstitial.loadAd(adRequest);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(NullPointerException e)
		{
			try
			{
				adRequest = new AdRequest.Builder().build();
				if(AdmobInterstitial!=null)
					AdmobInterstitial.loadAd(adRequest);
			}
			catch(NullPointerException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	LinearLayout l;
	LinearLayout l_backfill;
	
	@SuppressWarnings("deprecation")
	private void SetContentViewAD()
	{
		try{
			adparams_height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT,
					getResources().getDisplayMetrics());
			
			if(Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
				adparams_height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT,
						getResources().getDisplayMetrics());
			else if(Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
				adparams_height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT,
						getResources().getDisplayMetrics());
			setContentView(R.layout.game_memory_admob);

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

			// If the AdMob banner fails to load, it is swapped for a clickable house banner of the
			// same height.
			admob_adview.setAdListener(new AdListener(){
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// show the house banner in place of the failed ad
					l.setVisibility(View.GONE);
					l_backfill.setVisibility(View.VISIBLE);
					
						backfill_adview = new View(MemoryMain.this);
						l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);
						l_backfill.removeAllViews();
						l_backfill.addView(backfill_adview);
						l_backfill.getLayoutParams().height = adparams_height;
						backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
						backfill_adview.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// `nextInt(100)` gives 0 to 99, so with a weight of 30 the store
								// branch runs on 31 of 100 clicks; otherwise an interstitial is
								// forced.
								if(rand.nextInt(100)<=Start.WeigthOfHomeAd) 
								{
										try {    
											Intent intent;
											// The store link depends on the build flavor and names
											// a random package from `PromoPackages`; if no app can
											// open it, `ActivityNotFoundException` is ignored and
											// the click does nothing.
											if(BuildConfig.FLAVOR.equals("Amazon"))
											{
												intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
											}
											else if(BuildConfig.FLAVOR.equals("Samsung"))
											{
												intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/"+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
											}
											else
											{
												intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
											}
								    		// `FLAG_ACTIVITY_NEW_TASK` opens the store in its own
								    		// task rather than on top of the game.
								    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    		startActivity(intent);
								    		}
						    		 catch(android.content.ActivityNotFoundException anfe)	
						    		 {
							         }
								}
								else
								{
									MemoryMain.ShowInterstitialImedeatly();
								}
								}
							});

					}
				@Override
				public void onAdLoaded(){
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
			}
        catch (Exception e)
        {
        	try
        	{
				setContentView(R.layout.game_memory_admob);
				// The fallback builds the banner with the application context and without the
				// backfill listener.
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);

				l = (LinearLayout)findViewById(R.id.ad);
				l.addView(admob_adview);
				l.getLayoutParams().height = adparams_height;
			
				adRequest = new AdRequest.Builder().build();
				admob_adview.loadAd(adRequest);
        	}
        	catch(Exception e2)
        	{
    			isHomePress = false;
        		finish();        		
        	}

        }
}
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		// keep the initial configuration regardless of orientation
		super.onConfigurationChanged(PortraitConfig);
	}
	

	Configuration PortraitConfig;
    
	/**
	 * Sets up cell geometry, scaled bitmaps and a shuffled board for the current `rows` and
	 * `cols`. For example, on a 1080x1920 screen at density 3 with a 150 px banner, `Y_Start` is
	 * 90. Level 0 (2x2) then gives `CellWidth` 540 and `CellHeight` (1920-90-150)/2 = 840.
	 */
	public void newGame() {
		turns = 0;
		RemainOpen = rows*cols;
		
		Y_Start = (int) (STATUS_HEIGHT * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
		CellWidth = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels / cols;
		CellHeight = (GetScreenResolution.GetDispMetrics(getWindowManager()).heightPixels - Y_Start - adparams_height) / rows;
    	
		
		backImage = BitmapFactory.decodeResource(getResources(), CardBack);

		backImage = Bitmap.createScaledBitmap(backImage, CellWidth, CellHeight, true);

		
		// `Start.Pictures` must hold at least this many resource ids, one per pair.
		int	picturesCount = rows*cols/2;

		bitmaps = new Bitmap[picturesCount];

		// each picture is placed on two cards: one in the first half of the table, one in the second
		for(int i = 0; i < picturesCount; i++)
		{
			// Picture i goes on cell i and cell i+picturesCount, read row by row. With 3 columns
			// and 3 pictures, i=1 lands on (row 0, col 1) and (row 1, col 1).
			int y = i/cols;
			int x = i%cols;

			int ny = (i+picturesCount)/cols;
			int nx = (i+picturesCount)%cols;

			cardsState[y][x] = CARD_STATE.SHIRT;
			
			cardsState[ny][nx] = CARD_STATE.SHIRT;
			
        	// Pictures are 3/4 of the cell height high and as wide as the smaller cell side. A
        	// 540x840 cell gives 540x630.
        	if(CellWidth<CellHeight)
        		bitmaps[i] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(
        			getResources(), Start.Pictures.get(i),CellWidth,CellHeight*3/4), CellWidth, CellHeight*3/4, true);
        	else
        		bitmaps[i] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(
        			getResources(), Start.Pictures.get(i),CellHeight,CellHeight*3/4), CellHeight, CellHeight*3/4, true);

			cards[y][x] = i;
			cards[ny][nx] = i; 

		}


		// Shuffling swaps cells, so every picture still appears twice. Turns and `RemainOpen` are
		// reset again after the shuffle.
		RandomizeTable();
		turns = 0;
		RemainOpen = rows*cols;
	}
	
	/**
	 * Swaps every cell with a cell picked at random (possibly itself); this only moves picture
	 * indices and never changes how many times each one appears.
	 */
	public void RandomizeTable()
	{
		int rndX, rndY;

		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < cols; x++)
			{
				rndX = rand.nextInt(cols);
				rndY = rand.nextInt(rows);

				int tmp = cards[y][x];
				
				cards[y][x] = cards[rndY][rndX];
				cards[rndY][rndX] = tmp;
			}
		}
		
	}







	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		PortraitConfig = getResources().getConfiguration(); 
		
		
			rand = new Random();
			
			System.gc();

		activity = this;
		cols = level[CurLevel][0];
		rows = level[CurLevel][1];
		
		CardBack = R.drawable.card_back;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		// Sets the text size to 25 dp, converted to pixels with the screen density.
		mPaint.setTextSize(25*getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.WHITE);

		// In one tick, `RemainOpen` at 0 leads to COMPLETE, then straight to FINISHED with the
		// score saved and a redraw. The next tick frees the pictures, moves to the next level,
		// rebuilds the board and goes back to PLAY. Any exception in a tick is swallowed.
		tmr = new Timer(500, new Runnable(){
			public void run() {
				try{
				if(RemainOpen==0)
				{
					lState = LEVEL_STATE.COMPLETE;
					RemainOpen = -1;
				}

				if(lState == LEVEL_STATE.COMPLETE){
					lState = LEVEL_STATE.FINISHED;

					// A stored 0 means the level has no score yet, so the first result is always
					// kept; after that only fewer turns replace it.
					if(BestScoreLevel[CurLevel]==0)
					{
						BestScoreLevel[CurLevel] = turns;
					}
					else if(turns<BestScoreLevel[CurLevel])
					{
						BestScoreLevel[CurLevel] = turns;
					}
					puzzleView.invalidate();
				}
				else if(lState == LEVEL_STATE.FINISHED)
				{
					// release this level's pictures and start the next level
					for(int i = 0; i < rows*cols/2;i++)
					{
						bitmaps[i].recycle();
						bitmaps[i] = null;
					}
					bitmaps = null;
					CurLevel++;
					// After the last level play goes back to the first one.
					if(CurLevel >= level.length)
						CurLevel = 0;
					if(CurLevel>LastOpenLevel)
					{
						LastOpenLevel = CurLevel;
						// Raising `LastOpenLevel` also flags `levels.isLevelChanged`.
						levels.isLevelChanged  = true;
					}
					cols = level[CurLevel][0];
					rows = level[CurLevel][1];
					// Each level change counts as one step of the interstitial count-down.
					ShowInterstitial();
					newGame();
					puzzleView.ChangePicture();
					lState = LEVEL_STATE.PLAY;
					puzzleView.invalidate();
				}
				
				}catch(Exception e){}
			}});

		tmr.setInterval(500);
		tmr.start();


		SetContentViewAD();
		
		puzzleView = (MemoryView) findViewById(R.id.puzzle);
		MyContext = getApplicationContext();
		newGame();
		
		isHomePress = true;
		puzzleView.ChangePicture();
		
		interstitialAdDialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( getApplicationContext() ), this);
		
		AdmobInterstitial = new InterstitialAd(this);
		AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
		
		
		LoadInterstitial();
		}catch(NullPointerException e)
		{
			setResult(Activity.RESULT_OK);
			isHomePress = false;
			finish();
		}

	}

	@Override
	public void onDestroy()
	{
		if (admob_adview != null) {
			admob_adview.destroy();
		}
		if(tmr!=null)
			tmr.stop();
		
		ShowInterstitial();
		
		super.onDestroy();
		
		try
		{
			// Scores are saved under 1-based keys, "BestScoreLevel1" upward, for every level.
			AnalyticsMainApp.editor.putInt("LastOpenLevel", LastOpenLevel);
						
			for (int i = 0; i< level.length;i++)
			{
				AnalyticsMainApp.editor.putInt("BestScoreLevel"+(i+1),BestScoreLevel[i]);
			}
			AnalyticsMainApp.editor.commit();

			System.gc();
		}catch(NullPointerException e){}
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onBackPressed()
	{
		isHomePress = false;
		super.onBackPressed();
	}

	/**
	 * Releases the view, card bitmaps and timer, then finishes. The static fields are nulled, and
	 * the next `onCreate` and `newGame` rebuild them.
	 */
	public void quit() 
	{
		mPaint = null;
		
		if(puzzleView != null)
		{
			puzzleView.free();
			puzzleView = null;
		}
		
	
		if(backImage!=null)
			backImage.recycle();
		
		backImage = null;

		if(bitmaps!=null)
		{
			for(int i = 0; i < bitmaps.length; i++)
				if(bitmaps[i]!=null)
				{
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			bitmaps = null;
		}

		if(tmr!=null)
		{
			tmr.stop();
			tmr = null;
		}
		
		setResult(Activity.RESULT_OK);
		isHomePress = false;
		super.finish();
	}

	@Override
	public void onPause() {
	
			if (admob_adview != null) {
	 			admob_adview.pause();
	 			}
			super.onPause();
			if(tmr!=null)
				tmr.stop();
			Start.sendMessage("p");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (admob_adview != null) {
 			admob_adview.resume();
 			}
		
		if(tmr!=null)
		{
			tmr.start();
		}
		
		Start.sendMessage("r");
		
		isHomePress = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Start.sendMessage("on");
	}
	
	@Override
	protected void onUserLeaveHint() {
	    super.onUserLeaveHint();
	    if(isHomePress)
	    	Start.sendMessage("off");
	}

	Timer tmr;

	/**
	 * `newGame` sets every cell of the board to SHIRT.
	 */
	public enum CARD_STATE{
		SHIRT,

		FACE,

		NON_VISIBLE
	}

	/**
	 * Used by the timer to move through a level's end: COMPLETE, then FINISHED, then PLAY for the
	 * next level.
	 */
	public enum LEVEL_STATE{
		PLAY,
		COMPLETE,
		FINISHED,
	}
	
	
}
