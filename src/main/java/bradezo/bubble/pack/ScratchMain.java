/*
 * Runs a scratch-picture screen: a ScratchView, a banner ad row, and five square buttons that
 * change the pen width, pick one of three picture modes, or share the current picture.
 * Interstitial ads come from up to four networks, tried in the order held in Start.FirstAd through
 * Start.FourAd, and are throttled by a countdown and a minimum time gap kept in Start's static
 * fields. onCreate must call SetContentViewAD before it looks up any view, because that method
 * sets the layout. Sharing saves a PNG to external storage and passes its FileProvider URI to a
 * chooser. Lifecycle callbacks send short strings to Start.sendMessage.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import bradezo.bubble.pack.library.AdProvider;
import bradezo.bubble.pack.library.GetScreenResolution;

public class ScratchMain extends Activity {
	/**
	 * The three picture buttons pick one of these values, which is stored in the static PicMode
	 * before ScratchView.SetPicture is called.
	 */
	public enum PICTURE_MODE {
		PICTURE_HIDE, PICTURE_GRAY, PICTURE_COLOR
	}
	//////////////////
	public Context MyContext;

	/**
	 * Current pen, one of PEN_DRAW1..PEN_DRAW3. The mode button cycles it 2 → 3 → 4 → 2.
	 */
	public static int Mode;
	/**
	 * Stroke width in pixels, from 10, 20 or 30 dp times the display density; for example
	 * PEN_DRAW3 at density 2.0 gives 60.
	 */
	static int LineWidth;
	static DisplayMetrics dm;
	public static int ActiveInd;
	public static PICTURE_MODE PicMode;
	public static final int PEN_DRAW1=2;
	public static final int PEN_DRAW2=3;
	public static final int PEN_DRAW3=4;
	Configuration PortraitConfig;
	/**
	 * Static handle to the scratch view, set in onCreate and cleared in onDestroy.
	 */
	static ScratchView puzzleView;
	/**
	 * Off-screen bitmap rendered for saving; recycled in onDestroy.
	 */
	static Bitmap toFile;
	/**
	 * Current instance, kept static so ShowAd can pass it to the Heyzap display call.
	 */
	static Activity activity;
	static Random rand;


	//admob ********************************************************************************
	static AdRequest adRequest;
	public View backfill_adview;
	/**
	 * Banner row height in pixels, worked out in SetContentViewAD and reused for the backfill row.
	 */
	public static int adparams_height;
	static ViewGroup.LayoutParams adparams;
	public  AdView admob_adview;
	LinearLayout l;
	LinearLayout l_backfill;
	public static InterstitialAd AdmobInterstitial;

	/**
	 * AppLovin interstitial (network index 1), created in onCreate.
	 */
	static AppLovinInterstitialAdDialog interstitialAdDialog;



	/**
	 * Maps a network index to a show attempt: 1 is AppLovin, 2 is AdMob, 3 and 4 are Heyzap.
	 * Returns true only when that network reported an ad ready and show was called; any other
	 * index returns false. If the AppLovin or AdMob static field is still null this throws
	 * NullPointerException, which both callers catch.
	 */
	static boolean ShowAd(int adInd) {
		switch (adInd) {
			case 1:
				if (interstitialAdDialog.isAdReadyToDisplay()) {
					interstitialAdDialog
							.show();
					return true;
				}
				break;

			case 2://Admob
				if (AdmobInterstitial.isLoaded()) {
					AdmobInterstitial.show();
					return true;
				}
				break;

			case 3://Heyzap
			case 4://Heyzap
				if (com.heyzap.sdk.ads.InterstitialAd.isAvailable())
					{
						com.heyzap.sdk.ads.InterstitialAd.display(activity);
						return true;
					}
				break;
		}
		return false;
	}

		/////////////////////////////////////////////////
		static int ShowInterstitial()
		{
			try {

				// Decrements only while positive, so the counter rests at 0 instead of going
				// negative.
				if (Start.CountToNextInterstitialShow>0)
					Start.CountToNextInterstitialShow--;
				if (Start.CountToNextInterstitialShow==0 
				&& SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod)
				{
					boolean showResult=false;

					// The timestamp is set before the attempt, so a failed attempt still restarts
					// the waiting period.
					Start.mLastInterstitialTime = SystemClock.elapsedRealtime();

					if (AnalyticsMainApp.settings!=null)
						Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow",3);
					else
						Start.CountToNextInterstitialShow=3;

					// Short-circuit order: the first network with a ready ad wins and later ones
					// are not tried.
					if (ShowAd(Start.FirstAd) || ShowAd(Start.SecondAd)
							|| ShowAd(Start.ThirdAd) || ShowAd(Start.FourAd)) {
						showResult = true;
					}

					if (!showResult)
					{
						// Leaving the counter at 0 lets the next call skip the countdown and wait
						// only for the time gap.
						Start.CountToNextInterstitialShow=0;
						return 0;
					}

					// Starts loading a fresh AdMob interstitial so one may be ready for the next
					// show.
					LoadInterstitial();

					return 1;
				}
			} catch (NullPointerException e) {e.printStackTrace();}
			return 0;
		}
		//Show NOW, don't wait for ShowPeriod interval
		static int ShowInterstitialImedeatly()
		{
			try {
				Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
				if (AnalyticsMainApp.settings!=null)
					Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow",3);
				else
					Start.CountToNextInterstitialShow=3;
				
				boolean shownAd = false;
				if (ShowAd(Start.FirstAd) || ShowAd(Start.SecondAd)
						|| ShowAd(Start.ThirdAd) || ShowAd(Start.FourAd)) {
					shownAd = true;
				}
				
				if (!shownAd)
					Start.CountToNextInterstitialShow=0;
				
				LoadInterstitial();

				return 1;
			}
			catch(NullPointerException e) {e.printStackTrace();}
			
			return 0;

		}//ShowInterstitialImedeatly

	//////////////////////////////////////////////////////////////////////////

	public static void LoadInterstitial()
	{
		// Needs AdmobInterstitial, which onCreate creates before its first call here.
		if (AdmobInterstitial==null) return;
		
		try
		{
		  try {
			adRequest = new AdRequest.Builder().build();
			AdmobInterstitial.loadAd(adRequest); 
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		}
		catch(NullPointerException e)
		{
			try {
				adRequest = new AdRequest.Builder().build();
				if (AdmobInterstitial!=null)
					AdmobInterstitial.loadAd(adRequest); 
			}
			catch(NullPointerException e2) {e2.printStackTrace();}
		}
		
	}
	
	/**
	 * Banner height starts at BANNER_AD_HEIGHT dp. The leaderboard size is checked first, so the
	 * widest size that fits wins; otherwise the medium banner is used if it fits. The chosen dp
	 * value is converted to pixels with the display metrics. If any step throws, a simpler setup
	 * is tried without the listener or backfill; if that also fails, the activity finishes.
	 */
	private void SetContentViewAD(){
		try
		{
			adparams_height =  (int) TypedValue
			    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());

			if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
			   adparams_height =  (int) TypedValue
					    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());
				else				
					if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
				   adparams_height =  (int) TypedValue
						    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
	
			// Sets the screen's layout. Everything onCreate finds by id comes from this layout.
			setContentView(R.layout.game_scratch_admob);
			//admob********************************************************************************
			admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);

			l = (LinearLayout)findViewById(R.id.ad);
			l.addView(admob_adview);
			 
			l.getLayoutParams().height = adparams_height;
			
			l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);
			// The backfill row stays hidden unless the real banner fails to load.
			l_backfill.setVisibility(View.GONE);
			 
			adRequest = new AdRequest.Builder().build();
			admob_adview.loadAd(adRequest);
	
			admob_adview.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
	
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// On a failed load, the real banner row is swapped for a local backfill view
					// with a drawable background and the same height.
					l.setVisibility(View.GONE);//hide ad
					l_backfill.setVisibility(View.VISIBLE);//show blank ad
	
					backfill_adview = new View(ScratchMain.this);
					l_backfill = (LinearLayout)findViewById(R.id.ad_backfill);
					l_backfill.addView(backfill_adview);
	
					l_backfill.getLayoutParams().height = adparams_height;
	
					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
	
					// click on the backfill banner: either promo or an interstitial
					backfill_adview.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							//try promo
							if (rand.nextInt(100) <= Start.WeigthOfHomeAd)
							{
								try {
									Intent intent;
									// The store link format depends on the build flavor. The
									// package is picked at random from
									// AnalyticsMainApp.PromoPackages.
									if (BuildConfig.FLAVOR.equals("Amazon"))
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + AnalyticsMainApp.PromoPackages[rand.nextInt( AnalyticsMainApp.PromoPackages.length)]));
									else
										if (BuildConfig.FLAVOR.equals("Samsung"))
											intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + AnalyticsMainApp.PromoPackages[rand.nextInt( AnalyticsMainApp.PromoPackages.length)]));
										else
											intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AnalyticsMainApp.PromoPackages[rand.nextInt( AnalyticsMainApp.PromoPackages.length)]));
	
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									// If no app can open the store link, ActivityNotFoundException
									// is swallowed and nothing happens.
									ScratchMain.this.startActivity(intent);
								} catch (ActivityNotFoundException anfe) { }
							}
							else
							{
								// When no promo is chosen, an interstitial is shown at once,
								// bypassing the countdown.
								ShowInterstitialImedeatly();
							}
						}
					});
				}
	
				@Override
				public void onAdOpened() {
				}
	
				@Override
				public void onAdLeftApplication() {
					// When the user taps the ad and is redirected to another application
				}
	
				@Override
				public void onAdClosed() {
					// invoked after an on-screen overlay after clicking an ad
					// is closed, returning control to the app
				}
			});			
			//end admob********************************************************************************
		}
		catch(Exception e)
		{
			// The fallback builds the banner with Start.getAppContext() and sets no listener.
			// adparams_height keeps whatever value it last held.
			try
			{
				setContentView(R.layout.game_scratch_admob);
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
		
				l = (LinearLayout)findViewById(R.id.ad);
				l.addView(admob_adview);
				l.getLayoutParams().height = adparams_height;
				 
				adRequest = new AdRequest.Builder().build(); 
				admob_adview.loadAd(adRequest);
			}
			catch (Exception e2)
			{
				// Cleared before finishing, as on the other finish paths, so that onUserLeaveHint
				// does not send "off".
				isHomePress = false;
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		               WindowManager.LayoutParams.FLAG_FULLSCREEN); 		

			// Needed later by the backfill click handler.
			rand = new Random();
			
		    PortraitConfig=getResources().getConfiguration();
		    System.gc();
			activity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			ActiveInd = 0;

			// Must run before the findViewById calls below, because it sets the layout.
			SetContentViewAD();
		
			puzzleView = (ScratchView) findViewById(R.id.puzzle);

			newImageButton = findViewById(R.id.new_pic);
			modeButton = findViewById(R.id.mode);
			mode2Button = findViewById(R.id.mode2);
			mode3Button = findViewById(R.id.mode3);
			shareButton = findViewById(R.id.share);

			//start in PEN mode
			Mode = PEN_DRAW3;

			{
				// Each of the five buttons is made square with a side of widthPixels /
				// NUMBER_OF_BUTTON; for example, a 1080 px wide screen gives 135 px.
				ViewGroup.LayoutParams buttonLayoutParams = modeButton.getLayoutParams();			
				dm = GetScreenResolution.GetDispMetrics(getWindowManager());
				buttonLayoutParams.width = dm.widthPixels / NUMBER_OF_BUTTON;
				buttonLayoutParams.height = dm.widthPixels / NUMBER_OF_BUTTON;

				buttonLayoutParams = newImageButton.getLayoutParams();			
				buttonLayoutParams.width = dm.widthPixels / NUMBER_OF_BUTTON;
				buttonLayoutParams.height = dm.widthPixels / NUMBER_OF_BUTTON;

				buttonLayoutParams = shareButton.getLayoutParams();			
				buttonLayoutParams.width = dm.widthPixels / NUMBER_OF_BUTTON;
				buttonLayoutParams.height = dm.widthPixels / NUMBER_OF_BUTTON;
				
				buttonLayoutParams = mode2Button.getLayoutParams();			
				buttonLayoutParams.width = dm.widthPixels / NUMBER_OF_BUTTON;
				buttonLayoutParams.height = dm.widthPixels / NUMBER_OF_BUTTON;
				
				buttonLayoutParams = mode3Button.getLayoutParams();			
				buttonLayoutParams.width = dm.widthPixels / NUMBER_OF_BUTTON;
				buttonLayoutParams.height = dm.widthPixels / NUMBER_OF_BUTTON;
			}

			switch (Mode)
			{
			case PEN_DRAW1:
				modeButton.setBackgroundResource(R.drawable.pencil1);//pencil1
				LineWidth=(int)(10*GetScreenResolution.GetDispMetrics(getWindowManager()).density);
				break;
			case PEN_DRAW2:
				modeButton.setBackgroundResource(R.drawable.pencil2);//pencil2
				LineWidth=(int)(20*GetScreenResolution.GetDispMetrics(getWindowManager()).density);
				break;
			case PEN_DRAW3:
				modeButton.setBackgroundResource(R.drawable.pencil3);//pencil3
				LineWidth=(int)(30*GetScreenResolution.GetDispMetrics(getWindowManager()).density);
				break;
			}

			mode2Button.setBackgroundResource(R.drawable.images_grey);
			mode3Button.setBackgroundResource(R.drawable.images_color);
			newImageButton.setBackgroundResource(R.drawable.images);
			shareButton.setBackgroundResource(R.drawable.share);
			//*******************************buttons
			modeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Each click moves to the next pen, updates the icon, and applies the new
					// width at once to ScratchView's static paint.
					if (modeButton!=null)
					{
					switch (Mode)
		 			{
		 			case PEN_DRAW1:
		 				modeButton.setBackgroundResource(R.drawable.pencil2);//pencil2
		 				LineWidth=(int)(20*GetScreenResolution.GetDispMetrics(getWindowManager()).density);
		 				ScratchView.mPaint.setStrokeWidth(LineWidth);
		 				Mode = PEN_DRAW2;//PencilMode
		 				break;
		 			case PEN_DRAW2:
		 				modeButton.setBackgroundResource(R.drawable.pencil3);//pencil3
		 				LineWidth=(int)(30*GetScreenResolution.GetDispMetrics(getWindowManager()).density);
		 				ScratchView.mPaint.setStrokeWidth(LineWidth);
		 				Mode = PEN_DRAW3;//PencilMode
		 				break;
		 			case PEN_DRAW3:
		 				modeButton.setBackgroundResource(R.drawable.pencil1);//pencil1
		 				LineWidth=(int)(10*GetScreenResolution.GetDispMetrics(getWindowManager()).density);
		 				ScratchView.mPaint.setStrokeWidth(LineWidth);
		 				Mode = PEN_DRAW1;//PencilMode
		 				break;
		 			}
					}
				}
			});

			newImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButClick(PICTURE_MODE.PICTURE_HIDE);
				}
			});
			
			mode2Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButClick(PICTURE_MODE.PICTURE_GRAY);
				}
			});
			
			mode3Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButClick(PICTURE_MODE.PICTURE_COLOR);
				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DoShare();
				}
			});

			MyContext = this.getApplicationContext();			
			
			// AppLovin dialog, shown by ShowAd index 1.
			interstitialAdDialog =  AppLovinInterstitialAd.create( AppLovinSdk.getInstance( getApplicationContext() ), this );

							
			
			// создаем объект интерстишл для выбранного рекл.агенства
			AdmobInterstitial = new InterstitialAd(this);
			// AdMob interstitial (index 2). Its unit id must be set before the first load.
			AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
			// запускаем загрузку нового интерстишла
			LoadInterstitial();
			
			// canMakeSmores is true above API 22, the same range as the M check. Write permission
			// is requested only if not yet granted, and the answer arrives in
			// onRequestPermissionsResult.
			if (canMakeSmores() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        if (!hasPermission(perms[0])) {
		        	requestPermissions(perms, permsRequestCode);//Request All Permissions for static activities
		        }					
			}
			
		} catch(NullPointerException npe) {
			// A NullPointerException during setup ends the activity with RESULT_OK. An
			// OutOfMemoryError only triggers gc and leaves the screen partly set up.
			setResult(RESULT_OK);isHomePress=false;finish();}
		catch (OutOfMemoryError e) {
			System.gc();
		}

	}// oncreate
    /**
     * Matched by case 200 in onRequestPermissionsResult.
     */
    static int permsRequestCode = 200;
    static String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    
    /**
     * Starts true and is changed only by a permission result. On API 22 and lower no request is
     * made, so it stays true.
     */
    public static boolean writeExternalAccepted = true;

    private boolean hasPermission(String perm) {
        // True on API 22 or lower; otherwise true only if checkSelfPermission reports the
        // permission granted.
        return(!canMakeSmores() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_GRANTED==checkSelfPermission(perm));
    }
    private boolean canMakeSmores() {
        return(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
    }    
	/**
	 * Debounced to one change per second; for example, clicks at 0 ms and 700 ms change the
	 * picture once. The view spins 360° about its Y axis while PicMode is set and SetPicture is
	 * called. Any exception finishes the activity.
	 */
	void ButClick(PICTURE_MODE picMode)
	{
		try
		{
			long cur_time = System.currentTimeMillis();
		    // rotateTime starts at 0, so the first click always passes.
		    if(cur_time - rotateTime > 1000) 
		    {
		    	ViewCompat.animate(puzzleView).rotationYBy(360);//rotate puzzleView
		    	
		    	PicMode=picMode;
				puzzleView.SetPicture();
			    rotateTime = cur_time;
		    }						
		}
		catch (Exception e)
		{
			System.gc();
			isHomePress=false;finish();
		}
	}
	
	/**
	 * Renders the scratch view into a new ARGB_8888 bitmap of ScratchView.Width by
	 * ScratchView.Height via DrawCanvas; always returns true.
	 */
	boolean PrepareSavePicture() {
		toFile = Bitmap.createBitmap(ScratchView.Width, ScratchView.Height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(toFile);
		
		puzzleView.DrawCanvas(canvas);

		return true;
	}

	public static String LastSavedFile;
	/**
	 * Adds the current time in milliseconds to the name, so each save makes a new file, such as
	 * ScrapePrincess<millis>.png in the ScrapePrincess folder.
	 */
	public void StoreByteImage(String FileName) {
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/ScrapePrincess");
		folder.mkdirs();

		try {
			FileName = FileName + System.currentTimeMillis();
			// Set before the stream opens, so it holds the path even when writing then fails.
			LastSavedFile = folder.toString() + "/" + FileName + ".png";
			FileOutputStream fOut = new FileOutputStream(folder.toString() + "/" + FileName + ".png");

			if (PrepareSavePicture()) {
				// PNG is lossless, so Android ignores the quality argument of 100.
				toFile.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		}// try
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	View shareButton;
	static View modeButton;
	View mode2Button;
	View mode3Button;
	View newImageButton;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case 200:
				// the result array is empty when the request was interrupted
				if (grantResults.length > 0)
					writeExternalAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				break;
		}
	}	
	
	/**
	 * The screen width is split into 8 slots when sizing the five buttons.
	 */
	private final int NUMBER_OF_BUTTON = 8;
	
	long rotateTime=0;

	/**
	 * Blocks repeated share launches until onResume clears it after returning from the chooser.
	 */
	boolean isShare=false;
	/**
	 * With permission, it saves the picture, wraps LastSavedFile in a URI under the
	 * "bradezo.bubble.pack.provider" authority, and opens an ACTION_SEND chooser. Without
	 * permission, it shows a dialog whose yes button asks again on API 23 and higher.
	 */
	public void DoShare()
	{
		if (writeExternalAccepted) {
			if (!isShare) {
				StoreByteImage("ScrapePrincess"); //saves filePath to LastSavedFile

				// Relies on StoreByteImage having just set LastSavedFile.
				Uri bmpUri = FileProvider.getUriForFile(this, "bradezo.bubble.pack.provider", new File(ScratchMain.LastSavedFile));

				isShare = true;

				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType("image/jpg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				startActivity(Intent.createChooser(shareIntent, ""));
			}
		}
		else
		{
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.request_write_permission));
			builder.setPositiveButton(getString(R.string.yes_msg), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						requestPermissions(perms, permsRequestCode);
				}
			});
			android.app.AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * True after onResume. Cleared by the back button and by the finish paths, so "off" is sent
	 * only for other ways of leaving.
	 */
	private static boolean isHomePress;

	@Override
	public void onPause()
	{
		// The banner is paused before super.onPause.
		if (admob_adview!=null)
			admob_adview.pause();

		super.onPause();


		Start.sendMessage("p");
	}

	
	@Override
	public void onResume()
	{
		super.onResume();

		if (admob_adview!=null)
			admob_adview.resume();

		// Coming back, for example from the share chooser, allows another share.
		isShare = false;
		
		// Looks up the share button again from the layout.
		shareButton = findViewById(R.id.share);
		
		Start.sendMessage("r");
		isHomePress=true;	
	}	

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// Sends "off" only while isHomePress is still true.
		if(isHomePress)
			Start.sendMessage("off");
	}	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Sends "on" when the activity restores saved state.
		Start.sendMessage("on");
	}
	
	/**
	 * Destroys the banner, counts this exit toward the interstitial countdown, then frees the
	 * bitmap and drops the static and view references.
	 */
	@Override
	public void onDestroy() {
		if (admob_adview!=null)
			admob_adview.destroy();
		
		ScratchView.MyContext=null;

		// Leaving the screen counts as one step of ShowInterstitial's countdown and may show an
		// ad.
		ShowInterstitial();
		
		if (puzzleView!=null)  
			puzzleView=null;
		    
	    if (toFile!=null)
	    {
	    	// Recycles the shared bitmap so its pixel memory is released before the reference is
	    	// dropped.
	    	toFile.recycle();
	    	toFile=null;
	    }

   		modeButton = null;
		mode2Button = null;
		mode3Button = null;
   		newImageButton = null;
		shareButton = null;
   		
		setResult(RESULT_OK);
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {isHomePress=false;		
		// Clearing isHomePress above keeps back navigation from being reported as "off" in
		// onUserLeaveHint.
		super.onBackPressed();
	}
	
}// class
