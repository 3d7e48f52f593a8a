/*
 * Runs one Mahjong solitaire level as an Android activity, plus its banner and interstitial ads.
 * NewGame loads the level into MahjongData, scales one bitmap per tile value and deals values into
 * mLayer, a [layer][row][column] grid in half-tile units where non-negative cells hold tile image
 * indices and negative cells are empty. A touch goes PenDown, clickAction, getTouchList: the
 * nearest free tile is marked, or a matching pair is removed and recorded in mMemory. ResumeMove
 * then repaints the off-screen mZBuffer, recounts free pairs and ends the level or reports no
 * moves. updateZBuffer must set tile sizes and offsets before RedrawZBuffer can draw.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

import bradezo.bubble.pack.library.AdProvider;
import bradezo.bubble.pack.library.GetScreenResolution;

public class MahjongMain extends Activity {

    private MahjongData mData;
    
    /**
     * Pixel margin around a touch when searching for tiles; NewGame sets it from the smaller
     * screen side, and getTouchList doubles it on a second pass that finds nothing.
     */
    private int mTouchArrea = 20;
    
    private MahjongView mPlayView;
    /**
     * Static so the static ad helpers can reach it; created in onCreate and reloaded after each
     * show.
     */
    public static InterstitialAd AdmobInterstitial;
    /**
     * Index into MahjongData.level that NewGame loads; ResumeMove raises it on a win and wraps it
     * to 0 past the last level.
     */
    public static int CurLevel;
    /**
     * Highest unlocked level, saved under "MahjongLastOpenLevel" whenever CurLevel passes it.
     */
    public static int LastOpenLevel;
    
    
    /**
     * One scaled bitmap per tile value, indexed by the values stored in mLayer; every entry gets
     * the same size in NewGame.
     */
    Bitmap[] mDieImage;
    
    /**
     * Result of updateAvailableMovesCount; ResumeMove only tests it against zero.
     */
    private int mAvailableMoves;
    
    private MahjongMoveMemory mMemory;
    
    /**
     * Selected tiles; after clickAction it holds at most one entry.
     */
    private Vector<Die> mMarked = new Vector<Die>();
    /**
     * Tiles that can be taken now (nothing above, left or right side open); rebuilt by
     * updateAvailableList and shuffle and left sorted by value.
     */
    private Vector<Die> mAvailableList = new Vector<Die>();
    
    /**
     * A tile spans two cells in each direction, so neighbours sit two columns apart and a tile one
     * layer up overlaps when within one cell.
     */
    int[][][] mLayer;
    
    static Random rand;
    
    /**
     * Tile base with its side wall, from MahjongUtils.createDieImage; RedrawZBuffer draws it whole
     * as the wall and cropped as the face.
     */
    protected Bitmap mDieBase;
    /**
     * Off-screen bitmap holding the whole painted board, handed to mPlayView by updateZBuffer.
     */
    protected Bitmap mZBuffer;
    /**
     * Both the wall thickness and the per-layer shift: layer z is drawn z times this many pixels
     * right and up.
     */
    protected int mSideWallSize;
    protected int mDieWidth;
    protected int mDieHeight;
    protected int mXOffset;
    protected int mYOffset;
    /**
     * Stroke width of the red marker; updateZBuffer raises it to 9 on screens whose smaller side
     * is at least 480 px.
     */
    protected int mMarkedBorder = 2;
    
    /**
     * Lets Start(false) defer the first ResumeMove until onCreate has returned.
     */
    protected Handler mHandler = new Handler();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        // The platform needs window features requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        rand = new Random();
        
    	
        // Stored statically so ShowAd can pass an activity to the heyzap interstitial.
        activity = this;
        
        SetContentViewAD();
        
        // Kept so onConfigurationChanged passes this creation-time configuration to super instead
        // of the new one.
        PortraitConfig = getResources().getConfiguration();
        
    	interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), this);	
    	
    	AdmobInterstitial = new InterstitialAd(this);
        AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);
        LoadInterstitial();
			
				
        NewGame();
    }
    
    private AdView admob_adview;
    static ViewGroup.LayoutParams adparams;
    /**
     * Pixel height reserved for the banner; the board gets the screen height minus this and the
     * button row.
     */
    private static int adparams_height;
    /**
     * True from onResume until the user leaves by back or the activity finishes itself;
     * onUserLeaveHint only sends "off" while it is true.
     */
    private static boolean isHomePress = false;
    static AppLovinInterstitialAdDialog interstitialAdDialog;
    /**
     * Any negative cell in mLayer counts as empty; tiles are found by testing for values of zero
     * or more.
     */
    private static final int FREE_PLACE = -4;
    
	@Override
	protected void onResume() {
		super.onResume();
		if (admob_adview != null)
			admob_adview.resume();
		Start.sendMessage("r");
		isHomePress = true;
	}
    
	@Override
	protected void onPause() {
		if (admob_adview != null)
			admob_adview.pause();
		super.onPause();
		Start.sendMessage("p");
	}
	
	
    @Override 
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();    	
    	if (isHomePress)
    		Start.sendMessage("off");
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	Start.sendMessage("on");    	 	
    }

    
    @Override 
    protected void onDestroy() {
    	
    	// The catch covers mDieImage being shorter than DIE_COUNT. Only the non-null entries are
    	// recycled, and none when NewGame closed the game before making the array.
    	try {
    		for (int i=0; mDieImage != null && i<MahjongUtils.DIE_COUNT; ++i) {
    			if (mDieImage[i] != null) {
    				mDieImage[i].recycle();
    				mDieImage[i] = null;
    			}
    				
    		}
    	} catch (ArrayIndexOutOfBoundsException ex) {
    		ex.printStackTrace();
    	}
        if (admob_adview != null)
        	admob_adview.destroy();
        
        // Closing the game counts as one step toward the next interstitial.
        ShowInterstitial();
        
        // These fields are static, so clearing them drops their hold on this activity's views.
        restartButton = null;
        undoButton = null;
        redoButton = null;
        if (mPlayView != null)
        	mPlayView.free();
        
        
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	isHomePress = false;
    	super.onBackPressed();
    }
    
    /**
     * The dealt tile values in deal order; Start fills it and Restart lays it out again.
     */
    protected int[] mStartDies = new int[200];

    /**
     * Builds a level from CurLevel: loads layout data, scales tile images, picks the touch margin,
     * sizes the board, wires the buttons and deals. A load failure or a second failed bitmap
     * decode finishes the activity, so later code can assume mData and mDieImage are complete.
     */
    void NewGame() {
    	
    	Resources resources = getResources();

    	try {
    		mData = new MahjongData(this, CurLevel);
			
		} catch (MahjongData.LoadExeption e) {
			e.printStackTrace();
			isHomePress = false;
			finish();
			return;
		}
        int layerCount = mData.getLayerCount(); 
        int cellWidth = mData.getLayerWidth();
        int cellHeight = mData.getLayerHeight();
  
        //Load dies images
        mDieImage = new Bitmap[MahjongUtils.DIE_COUNT];
        for(int i = 0; i < MahjongUtils.DIE_COUNT; ++i) {
        	
        	// Tiles are square at screen width over half the layer width plus one; e.g. a 1080 px
        	// screen and 30 columns give 1080 / 16 = 67 px.
        	int width = GetScreenResolution.GetDispMetrics(getWindowManager ()).widthPixels / (cellWidth / 2 + 1);
        	int height = GetScreenResolution.GetDispMetrics(getWindowManager ()).widthPixels / (cellWidth / 2 + 1);
        	try { 
        		mDieImage[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, Start.Pictures.get(i)), width, height, true);
        	} catch(Exception e) {
        		// One retry after asking for garbage collection; a second failure ends the
        		// activity.
        		System.gc();
        		try { 
        			mDieImage[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, Start.Pictures.get(i)), width, height, true);
                } catch(Exception e2) {
                	isHomePress = false;
                	finish();
                	return;
                }
        	}
        	
        }
        
        DisplayMetrics dm = MahjongUtils.getDisplayMetrics(this);
    	int min = Math.min(dm.heightPixels, dm.widthPixels);
    	// A smaller side under 320 px gives 15, over 320 gives 30, and exactly 320 gives 20.
    	if(min < 320)
    		mTouchArrea = 15;
    	else if(min > 320)
    			mTouchArrea = 30;
    	else
    		mTouchArrea = 20;
        
        //Alloc play board with empty places:
        int[] dims = { mData.getLayerCount(), mData.getLayerHeight(), mData.getLayerWidth()};
        mLayer = (int[][][])Array.newInstance(int.class, dims);


        mMemory = new MahjongMoveMemory(this);
        
        mPlayView = (MahjongView) findViewById(R.id.PlayArea);        
        
        restartButton = (Button) findViewById(R.id.restart);
        undoButton = (Button) findViewById(R.id.back);
        redoButton = (Button) findViewById(R.id.redo);
        
        ViewGroup.LayoutParams vlp = restartButton.getLayoutParams();
        
        // The board area is the screen minus the banner and the restart button's layout height.
        updateZBuffer(dm.widthPixels, dm.heightPixels - adparams_height - vlp.height);
        
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Restart lays the original deal back; shuffle(true) then mixes its values,
            	// disables undo and runs ResumeMove itself.
            	Restart();
            	shuffle(true);
            	mPlayView.invalidate();
            }
        });
        
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mMemory.Undo();
            	mPlayView.invalidate();
            }
        });
        
        redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mMemory.Redo();
            	mPlayView.invalidate();
            }
        });
        
        for(int t = 0; t < layerCount; ++t) {
        	   for(int y = 0; y < cellHeight; ++y) {
        		   for(int x = 0; x < cellWidth; ++x) {
        			   mLayer[t][y][x] = FREE_PLACE;
        		   }
        	   }
        }
        
        // false posts ResumeMove through mHandler instead of running it inside onCreate.
        Start(false);
   
    }
    
	/**
	 * Builds a fresh request and loads the shared interstitial; a null AdmobInterstitial returns
	 * at once, and exceptions are printed and ignored.
	 */
	public static void LoadInterstitial(){
		if (AdmobInterstitial == null)
			return;
		try {
    		try {
    			adRequest = new AdRequest.Builder().build();
    			AdmobInterstitial.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	} catch (NullPointerException ex) {
    		try {
    			adRequest = new AdRequest.Builder().build();
    			if (AdmobInterstitial != null)
    				AdmobInterstitial.loadAd(adRequest);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
    		
    	}
	}
    
    static AdRequest adRequest;
    
    LinearLayout l_backfill;
    LinearLayout l;
    private static Button restartButton;
    private static Button undoButton;
    private static Button redoButton;
    
    private Configuration PortraitConfig;	
	
	public View backfill_adview;
	static Activity activity;
    /**
     * Sizes the banner slot, adds a smart banner view and starts loading it; if loading fails, a
     * clickable image fills the slot instead. If any step throws, the layout and banner are built
     * again with the application context, and a second failure finishes the activity.
     */
    private void SetContentViewAD() {
        try {
        	// Starts from the standard banner height and moves to the leaderboard or medium banner
        	// height when Start.canFit allows; applyDimension turns dp into pixels, e.g. 50 dp at
        	// density 3.0 gives 150 px.
        	adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());	    	
        	if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
        		adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());
        	else
        		if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
	        		adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());

	        setContentView(R.layout.game_mahjong_admob);			        
	        
	        admob_adview = new AdView(this);
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);
	        l = (LinearLayout) findViewById(R.id.ad);			 
	        l.addView(admob_adview);			        
	        l.getLayoutParams().height = adparams_height;
	        
	        l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
	        // Hidden until the banner fails to load.
	        l_backfill.setVisibility(View.GONE);
	        
	        // Initiate a generic request to load it with an ad    			
			adRequest = new AdRequest.Builder().build();
			admob_adview.loadAd(adRequest);
			
	        admob_adview.setAdListener(new AdListener(){
	        	@Override
	        	public void onAdLoaded() {
	        		
	        		
	        	}
	        	
	    		@Override
	    		public void onAdFailedToLoad(int errorCode) {
	    			l.setVisibility(View.GONE);
	    			l_backfill.setVisibility(View.VISIBLE);
	    			backfill_adview = new View(MahjongMain.this);
	    			l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);			 
	    			l_backfill.addView(backfill_adview);			        
	    			l_backfill.getLayoutParams().height = adparams_height;
	    			
	    			backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
			        
	    			backfill_adview.setOnClickListener(new View.OnClickListener() {
	                     public void onClick(View v) {
	                    	 
	                    	 // nextInt(100) gives 0 to 99, so the store link opens with odds of
	                    	 // WeigthOfHomeAd + 1 in 100; e.g. 30 gives 31 %. Otherwise an
	                    	 // interstitial is shown at once.
	                    	 if (rand.nextInt(100) <= Start.WeigthOfHomeAd)
	                    		try{
	                    			if (BuildConfig.FLAVOR.equals("Amazon")){
	        							Intent promoApp = new Intent(Intent.ACTION_VIEW, 
	        									Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
	        							 
	        							promoApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        							startActivity(promoApp);
	        					 	} else 
	        							if (BuildConfig.FLAVOR.equals("Samsung")){
	            							Intent promoApp = new Intent(Intent.ACTION_VIEW, 
	            									Uri.parse("samsungapps://ProductDetail/"+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
	            							 
	            							promoApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            							startActivity(promoApp);				 				
	        							}
	            					else{
	        							Intent promoApp = new Intent(Intent.ACTION_VIEW, Uri.parse(
	        									"market://details?id="+AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
	        							 
	        							promoApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        							startActivity(promoApp);				 				
	        						}}
    							  catch(ActivityNotFoundException anfe){					
    							  }				 									
	                    	 else					                    	 
			                	 ShowInterstitialImedeatly();
	                     }
	    			});					
	    			
	    		}
	    	
	        	@Override
	        	public void onAdOpened(){
	        				        		
	        	}
	        	
	        	@Override
	        	public void onAdLeftApplication(){
	        		
	        	}
	        	
	        	@Override
	        	public void onAdClosed(){
	        		
	        	}
	        });
	     }  catch (Exception ex){		    
		    try{		        		
		        setContentView(R.layout.game_mahjong_admob);			        
		        
		        admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
		        l = (LinearLayout) findViewById(R.id.ad);			 
		        l.addView(admob_adview);			        
		        l.getLayoutParams().height = adparams_height;		    			
					adRequest = new AdRequest.Builder().build();
					admob_adview.loadAd(adRequest);
		     }  catch (Exception e){		    
		    	 isHomePress = false;
		    	 finish();
		     }	        	    			 	
        }    
    }
	
    /**
     * Counts calls down and shows an interstitial only when the count reaches zero and
     * InterstitialShowPeriod ms have passed since the last try. With a reset value of 3, calls
     * take it 3→2, 2→1, 1→0, so every third call is eligible. Returns 1 after a show, else 0.
     */
    static int ShowInterstitial(){
    	try{
	    	if (Start.CountToNextInterstitialShow > 0)
	    		Start.CountToNextInterstitialShow--;
    	
	    	if (Start.CountToNextInterstitialShow == 0 && (SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod)){
	    		// The time stamp and countdown are reset before any provider is tried, so a try
	    		// where no ad is ready still waits a full period.
	    		Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
	    		
	    		if (AnalyticsMainApp.settings!= null)
	    				Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
	    		else
	    			Start.CountToNextInterstitialShow = 3;
	    		
	    		// Providers are tried in the order set in Start; the first one ready is shown.
	    		if (!ShowAd(Start.FirstAd))
	       			
	    	    	if (!ShowAd(Start.SecondAd))
	    	    		
	    	    		if (!ShowAd(Start.ThirdAd))
	    	    		
	    	        		if (!ShowAd(Start.FourAd)){
	    	        			// Nothing was ready, so the count is left at zero and the next
	    	        			// call tries again once the period allows.
	    	        			Start.CountToNextInterstitialShow = 0;
	    	        			
	    	        			return 0;
	    	        		}
	    		LoadInterstitial();
	    		return 1;
	    	}
    	} catch (NullPointerException ex){
    		ex.printStackTrace();
    	}
	    	return 0;
    }
    
    /**
     * Same provider chain as ShowInterstitial but without the countdown and time checks, though it
     * resets both; returns 1 even when no provider had an ad, and 0 only after a
     * NullPointerException.
     */
    static int ShowInterstitialImedeatly(){
    	try{
    		Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
    		
    		if (AnalyticsMainApp.settings!= null)
    			Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
    		else
    			Start.CountToNextInterstitialShow = 3;
    		
    		if (!ShowAd(Start.FirstAd))
    			if (!ShowAd(Start.SecondAd))
		    		if (!ShowAd(Start.ThirdAd))
		        		if (!ShowAd(Start.FourAd)){
		        			
		        			Start.CountToNextInterstitialShow = 0;
		        			
		        		}
    		LoadInterstitial();
    		return 1;
    	} catch (NullPointerException ex){
    		ex.printStackTrace();
    	}
    	return 0;
    }
    
    
    
    /**
     * Value 1 uses the dialog from onCreate, 2 the shared interstitial, and 3 and 4 both use the
     * heyzap interstitial; any other value shows nothing and returns false.
     */
    static boolean ShowAd(int curInterstitialnum){
    	switch(curInterstitialnum){
    	case 1:
    		if(interstitialAdDialog.isAdReadyToDisplay()) {
    			interstitialAdDialog.show();
    			return true;
    		}
    		return false;
    	case 2:
    		if (AdmobInterstitial.isLoaded()){
    			AdmobInterstitial.show();
    			return true;
    		}
    		return false;
    	case 3:    		    		
    	case 4:
    		if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()){    			
        		com.heyzap.sdk.ads.InterstitialAd.display(activity);    			
    			return true;
    		} else 
    			return false;
    	}
    	return false;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(PortraitConfig);
	}
    
    /**
     * A tile's value and grid position; equals needs all four to match, while compareTo orders by
     * value only, so sorting groups equal tiles. Distance is filled in by getLayerTouchList to
     * rank touches.
     */
    private final class Die implements Comparable<Die> {
    	int Distance; 
    	final int Value;
    	final int Layer;
    	final int Row;
    	final int Collumn;

    	Die(int v, int l, int y, int x){
    		Value = v;
    		Layer = l;
    		Row = y;
    		Collumn = x;
    	}
    	
    	@Override
		public boolean equals(Object o) {
			if(o instanceof Die) {
				Die t = (Die) o;
				return t.Value == Value && t.Layer == Layer && t.Row == Row && t.Collumn == Collumn;
			} else {
				return false;
			}
		}

		@Override
		public int compareTo(Die another) {
			return Value - another.Value;
		}
    }

    /**
     * Runs after every board change: repaints, then unless mMemory reports full, rebuilds the free
     * list. With no free pair, DIE_COUNT * 2 recorded moves counts as a cleared board, matching
     * the DIE_COUNT * 4 tiles shuffle can hold; otherwise the player is asked about no moves.
     */
    void ResumeMove() {
    	RedrawZBuffer();
    	mPlayView.invalidate();
    	if(mMemory.isFull())
    		return;

    	updateAvailableList();
    	if(mAvailableMoves == 0) {
    		if(mMemory.getUndoCount() == MahjongUtils.DIE_COUNT * 2) {
				CurLevel++;
				// CurLevel wraps to 0 once it reaches the level table length. LastOpenLevel
				// is then saved so the level list can unlock it.
				if (CurLevel >= MahjongData.level.length)
					CurLevel = 0;
				
				if (CurLevel > LastOpenLevel){
					LastOpenLevel = CurLevel;
					// Signals the levels screen that the unlocked range grew.
					levels.isLevelChanged = true;
					AnalyticsMainApp.editor.putInt("MahjongLastOpenLevel", LastOpenLevel);
					
					AnalyticsMainApp.editor.commit();
				}
    			Win();
    		} else {
    			noMoveLeftQuestion();
    		}
    	}
    }

	private void noMoveLeftQuestion() {
		MahjongUtils.Note(this, false, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int n) {
				// Start(true) deals afresh and evaluates the board right away.
				Start(true);
			}
		});
	}

	private void Win() {
		MahjongUtils.Note(this, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The next NewGame builds new images, grid, memory and view reference, so the old
				// ones are dropped first; CurLevel has already been raised by ResumeMove.
				try {
		    		for (int i=0; i<MahjongUtils.DIE_COUNT; ++i) {
		    			mDieImage[i].recycle();
		    			mDieImage[i] = null;
		    		}
		    	} catch (ArrayIndexOutOfBoundsException ex) {
		    		ex.printStackTrace();
		    	}
		    	
				mLayer = null;
				mMemory = null;
				mPlayView = null;
				ShowInterstitial();
				
				NewGame();
			}
		});
	}

	void Unmark() {
		// Repaints only when something was selected.
		if(mMarked.size() > 0) {
			mMarked.clear();
			RedrawZBuffer();
	    	mPlayView.invalidate();
		}
	}

	void Start(boolean animation) {
		// Fills mStartDies with a new deal, copies it into cells where mData.isPlace is true in
		// layer, row, column order, then shuffles the values among those cells. Cells beyond the
		// deal's length stay empty.
		mMemory.Reset(false);
		MahjongUtils.Deal(mStartDies);
	    int layerCount = mData.getLayerCount(); 
	    int cellWidth = mData.getLayerWidth();
	    int cellHeight = mData.getLayerHeight();
	    
	    int iDie = 0;
	    for(int t = 0; t < layerCount; ++t) {
	    	   for(int y = 0; y < cellHeight; ++y) {
	    		   for(int x = 0; x < cellWidth; ++x) {
	    			   if(mData.isPlace(t, y, x) && iDie < mStartDies.length) {
	    				   mLayer[t][y][x] = mStartDies[iDie];
	    				   ++iDie;
	    			   } else {
	    				   mLayer[t][y][x] = FREE_PLACE;
	    			   }
	    		   }
	    	   }
	    }

	    shuffle(false);
	    if(animation) {
	    	ResumeMove();
	    } else {
	    	mHandler.post(new Runnable() {
				public void run() {
	    			ResumeMove();
				}
			});
	    }
	}

    boolean updateZBuffer(int width, int height) {
		// Frame and screen sizes are equal here, so the screen-fit branch of the four-argument
		// version never runs; the view only gets the buffer when a new bitmap was made.
		if(updateZBuffer(width, height, width, height)) {
			mPlayView.setZBuffer(mZBuffer);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true for every layer, so RedrawZBuffer draws all of them.
	 */
	protected boolean isLayerVisible(int z) {
		return true;
	}

	/**
	 * A tile is free when no tile in the 3 by 3 cell window on any higher layer covers it and
	 * either its left or right side is open. A side is open when the tile is at that edge (x < 2,
	 * or x > width − 4; e.g. 30 columns gives x ≥ 27) or the three cells two columns over, rows y
	 * − 1 to y + 1, are empty.
	 */
	private boolean isAvailable(int z, int y, int x) {
		 int layerCount = mData.getLayerCount();
		 int cellWidth = mData.getLayerWidth();
		 int cellHeight = mData.getLayerHeight();
	
		 int leftX = (x > 0) ? x - 1 : x;  
		 int leftY = (y > 0) ? y - 1 : y;  
		 int rightX = x < cellWidth - 1 ? x + 1 : x;
		 int rightY = y < cellHeight - 1 ? y + 1 : y;
		
		//Verify availability above
		for(int t = z + 1; t < layerCount; ++t) {
		 	for(int m = leftY; m <= rightY; ++m) {
		 		for(int n = leftX; n <= rightX; ++n) {
			 			if(mLayer[t][m][n] >= 0)
			 				return false;
			 	}
		 	}
		 }
	
		boolean locked = true;
		int m;
		//check is left grid free?
		if(x < 2 || mLayer[z][y][m = x - 2] < 0 &&
					(y <= 0 || mLayer[z][y - 1][m] < 0) && 
					(y >= cellHeight - 2 || mLayer[z][y + 1][m] < 0)) {
			locked = false;
		}
	
		//check is right grid free?
		if(locked && (x > cellWidth - 4 || mLayer[z][y][m = x + 2] < 0 &&
				(y <= 0 || mLayer[z][y - 1][m] < 0) && 
				(y >= cellHeight - 2 || mLayer[z][y + 1][m] < 0))) {
			locked = false;
		}
		return !locked;
	}

	/**
	 * After sorting by value, each equal neighbour pair adds 1 and a third equal value two steps
	 * on adds 1 more; e.g. values 3, 3, 3 give 1 + 1 at i = 0 and 1 at i = 1, total 3.
	 */
	private void updateAvailableMovesCount() {
        Collections.sort(mAvailableList);
        
        //Evaluate available moves:
        mAvailableMoves = 0;
        for(int i = 0; i < mAvailableList.size() - 1; i++) {
	        if(mAvailableList.elementAt(i).Value == mAvailableList.elementAt(i + 1).Value) {
	        	mAvailableMoves += 1;
	        	if(i < mAvailableList.size() - 2 && mAvailableList.elementAt(i).Value == mAvailableList.elementAt(i + 2).Value) { 
		        	mAvailableMoves += 1;
	        	}
	        }
        }
	}

	private void updateAvailableList() {
        	mAvailableList.clear();
         
         	int layerCount = mData.getLayerCount();
         	int cellWidth = mData.getLayerWidth();
         	int cellHeight = mData.getLayerHeight();
         
         	for(int t = 0; t < layerCount; ++t) {
         		for(int y = 0; y < cellHeight; ++y) {
         			for(int x = 0; x < cellWidth; ++x) {
	         			if(mLayer[t][y][x] >= 0) {
	         				if(isAvailable(t, y, x))
	         					mAvailableList.add(new Die(mLayer[t][y][x], t, y, x));
	         			}
         			}
         		}
	         }
         
         	updateAvailableMovesCount();
	}

	/**
	 * Adds each free tile of layer z near the touch to touchList. The touch is moved into the
	 * layer's frame, which is shifted by mSideWallSize per layer like the drawing. Only cells
	 * within touchArea plus half a tile are scanned: with halfDieWidth 20, local x 100 and area
	 * 20, columns (100 − 40) / 20 = 3 through (100 + 39) / 20 = 6.
	 */
	private void getLayerTouchList(int xTouch, int yTouch, Vector<Die> touchList, int z, int touchArea) {
		int cellWidth = mData.getLayerWidth();
		int cellHeight = mData.getLayerHeight();
		int halfDieWidth = mDieWidth / 2;
		int halfDieHeight = mDieHeight / 2;
		
		int[][] layer = mLayer[z];
		
		int xPos = mXOffset + mSideWallSize * z;
		int yPos = mYOffset - mSideWallSize * z;
		
		int xLeftBound = xTouch - xPos;
		int yTopBound = yTouch - yPos;
		int xRightBound = xLeftBound;
		int yBottomBound = yTopBound;
		
		int xLeft = Math.max(0, (xLeftBound - touchArea - halfDieWidth) / halfDieWidth);
		int xRight = Math.min(cellWidth - 1, (xRightBound + touchArea + halfDieWidth - 1) / halfDieWidth);
		int yTop = Math.max(0, (yTopBound - touchArea - halfDieHeight) / halfDieHeight);
		int yBottom = Math.min(cellHeight - 1, (yBottomBound + touchArea + halfDieHeight - 1) / halfDieHeight);
	 	
		for(int y = yTop; y <= yBottom; ++y) {
		 	for(int x = xLeft; x <= xRight; ++x) {
		 		if(layer[y][x] >= 0 && isAvailable(z, y, x)) {
		 			Die d = new Die(layer[y][x], z, y, x);
		 			touchList.add(d);

		 			// Distance is the larger axis gap from the touch to the tile's rectangle, and
		 			// 0 when the touch falls inside it.
		 			int dx = x * halfDieWidth;
		 			int xDist = (xLeftBound < dx) ? dx - xLeftBound : 
			 			xRightBound > dx + mDieWidth - 1 ? xRightBound - (dx + mDieWidth - 1) : 0;
		 			int dy = y * halfDieHeight;
		 			int yDist = (yTopBound < dy) ? dy - yTopBound : 
			 			yBottomBound > dy + mDieHeight - 1 ? yBottomBound - (dy + mDieHeight - 1) : 0;
			 			
			 		d.Distance = Math.max(xDist, yDist);
		 		}
		 	}
	 	}
	}
	
	/**
	 * Searches every layer with the normal margin, then once more with twice the margin if nothing
	 * was found. Collections.sort is stable, so tiles at equal distance keep lower layers first.
	 */
	private Vector<Die> getTouchList(int xTouch, int yTouch) {

		Vector<Die> touchList = new Vector<Die>();

		int layerCount = mData.getLayerCount();
		
		for(int z = 0; z < layerCount; ++z) {
			getLayerTouchList(xTouch, yTouch, touchList, z, mTouchArrea);
		}
		
		if(touchList.size() == 0) {
			for(int z = 0; z < layerCount; ++z) {
				getLayerTouchList(xTouch, yTouch, touchList, z, 2 * mTouchArrea);
			}
		}

		Collections.sort(touchList, new Comparator<Die>() {
			public int compare(Die object1, Die object2) {
				return object1.Distance - object2.Distance;
			}
		});
		
	   	return touchList;
	}

    /**
     * With a tile already marked, a touched free tile of the same value at another position
     * removes both, records the pair and ends via ResumeMove. Otherwise the old mark is cleared
     * and the nearest touched tile that has a free partner in mAvailableList is marked, skipping
     * the tile just unmarked; if none qualifies, the nearest touched tile is marked anyway. A
     * touch on no tile just unmarks.
     */
    private void clickAction(int xTouch, int yTouch) {
 		Vector<Die> touchList = getTouchList(xTouch, yTouch);
 		if(touchList.size() > 0) {
 			Die m = null;
 	 		if(mMarked.size() > 0) {
 	 			for(Die rem : mMarked) {
 			 		for(Die add : touchList) {
 				 		if(!add.equals(rem) && add.Value == rem.Value) {

 				 			mLayer[rem.Layer][rem.Row][rem.Collumn] = FREE_PLACE;
 				 			mLayer[add.Layer][add.Row][add.Collumn] = FREE_PLACE;
 				 			// The move record passes column before row for each tile.
 				 			mMemory.add(
 				 			add.Value, add.Layer, add.Collumn, add.Row, 
 				 			rem.Value, rem.Layer, rem.Collumn, rem.Row);
 				 			mMarked.clear();
 				 			
				 			ResumeMove();
				 			return;
				 		}
 			 		}
 	 			}
 	 			m = mMarked.get(0);
 	 			Unmark();
 	 		}

 	 		// mark the first touched die that has a free pair
 	 		markLoop:
 	 		for(Die add : touchList) {
	 	 		for(Die rem : mAvailableList) {
	 	 			if((m == null || m.Collumn != add.Collumn || m.Row != add.Row || m.Layer != add.Layer) &&
	 	 					! add.equals(rem) && add.Value == rem.Value) {
	 					mMarked.add(add);
	 					break markLoop;
	 			 	}
	 	 		}
	 	 	}
 	 		if(0 == mMarked.size())
 	 			mMarked.add(touchList.firstElement());

 	 		RedrawZBuffer();
            mPlayView.invalidate();
            return;
 		} else {
 			Unmark();
 		}
	}

	void PenDown(int xTouch, int yTouch) {
		// Coordinates are expected in z-buffer pixels, the space of mXOffset and mYOffset.
		clickAction(xTouch, yTouch);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	int getLayerHeight() {
		return mData.getLayerHeight();
	}

	int getLayerWidth() {
		return mData.getLayerWidth();
	}

	/**
	 * The left and top counts set how many wall widths updateZBuffer reserves beside and above the
	 * board.
	 */
	int getLeftLayerCount() {
		return mData.getLeftLayerCount();
	}

	int getTopLayerCount() {
		return mData.getTopLayerCount();
	}

	int getLayerCount() {
		return mData.getLayerCount();
	}

	protected boolean isMarked(int l, int r, int c) {
		for(Die d : mMarked) {
			if(d.Layer == l && d.Row == r && d.Collumn == c)
				return true;
		}
		
		return false;
	}

	/**
	 * Walks from (l, r, c) in steps of dc, which must not be zero. Returns 2 for a cell that is no
	 * place in the level, 0 for an occupied cell, and 1 when the walk reaches the edge with
	 * nothing blocking. It returns −1 when a cell further on, in the same row or either adjacent
	 * row, is occupied.
	 */
	private int getNeighbourStatus(int l, int r, int c, int dc) {
		if(!mData.isPlace(l, r, c))
			return 2;
		
		if(mLayer[l][r][c] >= 0)
			return 0;
			
		if(dc < 0 && c < 2 || dc > 0 && c > mData.getLayerWidth() - 3)
			return 1;

		int s = getNeighbourStatus(l, r, c + dc, dc);
		if(s <= 0)
			return -1;

		if(s == 1)
			return 1;

		s = r > 0 ? getNeighbourStatus(l, r - 1, c + dc, dc) : 2;
		if(s <= 0)
			return -1;

		s = r < mData.getLayerHeight() - 1 ? getNeighbourStatus(l, r + 1, c + dc, dc) : 2;
		if(s <= 0)
			return -1;
		
		return 1;
	}

	/**
	 * Puts mStartDies back in scan order, which is the deal before Start's shuffle, with move
	 * memory reset.
	 */
	void Restart() {
		mMemory.Reset(true);
        int layerCount = mData.getLayerCount(); 
        int cellWidth = mData.getLayerWidth();
        int cellHeight = mData.getLayerHeight();

        int iDie = 0;
   	    for(int t = 0; t < layerCount; ++t) {
   	    	   for(int y = 0; y < cellHeight; ++y) {
   	    		   for(int x = 0; x < cellWidth; ++x) {
   	    			   if(mData.isPlace(t, y, x) && iDie < mStartDies.length) {
   	    				   mLayer[t][y][x] = mStartDies[iDie];
   	    				   ++iDie;
   	    			   } else {
   	    				   mLayer[t][y][x] = FREE_PLACE;
   	    			   }
   	    		   }
   	    	   }
   	    }
	    ResumeMove();
	}

	/**
	 * Keeps the occupied cells fixed and redistributes their values at random. Each step draws one
	 * index from the remaining buffer, copies that value out and shifts the rest left, so all
	 * values are used once. Values are written back in scan order while the free list is rebuilt.
	 */
	private void shuffle(boolean clearMarks) {
		Random rand = new Random();

         int layerCount = mData.getLayerCount();
    	 int cellWidth = mData.getLayerWidth();
    	 int cellHeight = mData.getLayerHeight();
    	 
    	 // The board can hold at most four tiles of each value.
    	 int buffer[] = new int[MahjongUtils.DIE_COUNT * 4];
    	 int count = 0;
    	 for(int t = 0; t < layerCount; ++t) {
		 	 for(int y = 0; y < cellHeight; ++y) {
			 	 for(int x = 0; x < cellWidth; ++x) {
				 		if(mLayer[t][y][x] >= 0)
				 			buffer[count++] = mLayer[t][y][x];
			 	 }
		 	 }
    	 }
    	 
    	 int freeCount = 0;
    	 int freeSpot[] = new int[count];
    	 while(count > 1) {
    		 int iSwap = rand.nextInt(count);
    		 if(iSwap >= count)
    			 iSwap = count - 1;
    		 freeSpot[freeCount] = buffer[iSwap];
    		 
    		 for(int i = iSwap + 1; i < count; ++i) {
    			 buffer[i - 1] = buffer[i];
    		 }
    		 --count;
    		 ++freeCount;
    	 }
 		 freeSpot[freeCount] = buffer[0];
 		 
 		 mAvailableList.clear();
 		 Vector<Die> lockedList = new Vector<Die>();
    	 for(int t = 0, i = 0; t < layerCount; ++t) {
		 	 for(int y = 0; y < cellHeight; ++y) {
			 	 for(int x = 0; x < cellWidth; ++x) {
				 		if(mLayer[t][y][x] >= 0) {
				 			mLayer[t][y][x] = freeSpot[i++]; 
			 				if(isAvailable(t, y, x))
			 					mAvailableList.add(new Die(mLayer[t][y][x], t, y, x));
			 				else
			 					lockedList.add(new Die(mLayer[t][y][x], t, y, x));
				 		}
				 	}
			 	}
			}
    	 
    	 updateAvailableMovesCount();
    	 
    	 if(clearMarks) {
    		 // Recorded moves hold values at positions that no longer match after the shuffle.
    		 mMemory.disableUndo();
	    	 Unmark();
	    	 ResumeMove();
    	 }
	}

    /**
     * Sets wall size, tile size and board offsets for a frame, and makes a new buffer only when
     * the frame size changed. Returns true only then. E.g. 1080 px width, wall 12, 4 left walls
     * and 30 columns give halfDieWidth (1080 − 48) / 30 = 34, so tiles are 68 px wide and the x
     * offset is (1080 − 48 − 1020) / 2 = 6.
     */
    protected boolean updateZBuffer(int frameWidth, int frameHeight, int screenWidth, int screenHeight) {
		if(frameWidth > 0 && frameHeight > 0) {
			DisplayMetrics dm = MahjongUtils.getDisplayMetrics(this);
			int min = Math.min(dm.heightPixels, dm.widthPixels);
			
			if(min >= 480) {
				mSideWallSize = 12;
				mMarkedBorder = 9;
			} else {
		    	mSideWallSize = 9;
			}
			// Dies fitness calculation
	    	int layerWidth = getLayerWidth();
	    	int layerHeight = getLayerHeight();
	    	int leftSideWallCount = getLeftLayerCount();
	    	int topSideWallCount = getTopLayerCount();
	    	int halfDieWidth = (frameWidth - mSideWallSize * leftSideWallCount) / layerWidth;
			int halfDieHeight = (frameHeight - mSideWallSize * topSideWallCount) / layerHeight;

			mDieWidth = halfDieWidth * 2;
			
			if(dm.heightPixels > dm.widthPixels) { // portrait
				// Portrait height follows the tile image aspect, plus 2, rounded down to even by
				// the mask; e.g. 67 + 2 = 69 becomes 68. It shrinks to the height fit if the frame
				// is too short.
				mDieHeight = (mDieWidth * mDieImage[0].getHeight() / mDieImage[0].getWidth() + 2) & 0xFFFE;
				if(halfDieHeight < mDieHeight / 2) {
					// adjust dies size by height:
					mDieHeight = halfDieHeight * 2;
				} else {
					halfDieHeight = mDieHeight / 2;
				}
			} else {  // landscape
				// Landscape takes height from the frame and caps width at that height.
				mDieHeight = halfDieHeight * 2;
				if(mDieWidth > mDieHeight) {
					halfDieWidth = halfDieHeight;
					mDieWidth = mDieHeight;
				}
			}

			mDieBase = MahjongUtils.createDieImage(mDieWidth, mDieHeight, mSideWallSize);
	    	mXOffset = (frameWidth - mSideWallSize * leftSideWallCount - layerWidth * halfDieWidth) / 2; 
	    	mYOffset = (frameHeight - mSideWallSize * topSideWallCount - layerHeight * halfDieHeight) / 2;

	    	// When the frame is wider than the screen, the larger margin is trimmed to the smaller
	    	// one, but never below the screen size.
	    	if(screenWidth < frameWidth) {
	    		if(mXOffset > mYOffset) {
	    			frameWidth -= (mXOffset - mYOffset) * 2; 
	    			if(frameWidth < screenWidth) {
	    				mXOffset = (screenWidth - leftSideWallCount * mSideWallSize - layerWidth * halfDieWidth) / 2;
	    				frameWidth = screenWidth; 
	    			} else {
		    			mXOffset = mYOffset;
	    			}
	    		} else {
	    			if(mXOffset < mYOffset) {
		    			frameHeight -= (mYOffset - mXOffset) * 2; 
		    			if(frameHeight < screenHeight) {
		    				mYOffset = (screenHeight - topSideWallCount * mSideWallSize - layerHeight * halfDieHeight) / 2;
		    				frameHeight = screenHeight; 
		    			} else {
			    			mYOffset = mXOffset;
		    			}
	    			}
	    		}
	    	}

	    	// Upper layers are drawn higher by one wall per layer, so the board moves down to keep
	    	// the top layer in the frame.
	    	mYOffset += (topSideWallCount - 1) * mSideWallSize;

			if(mZBuffer == null || mZBuffer.getWidth() != frameWidth || mZBuffer.getHeight() != frameHeight) {
				mZBuffer = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		        RedrawZBuffer();		        
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Tells RedrawZBuffer whether a tile's face is worth drawing. The top layer always shows; a
	 * tile is hidden when the cell above it is occupied, or when both vertical, both horizontal or
	 * all four diagonal neighbours in its layer are occupied.
	 */
	private boolean isDieVisible(int z, int y, int x) {
		if(z == getLayerCount() - 1) 
			return true;
		
		if(mLayer[z + 1][y][x] >= 0)
			return false;

		boolean innerRow = y > 0 && y < getLayerHeight() - 2;
		
		if(innerRow && mLayer[z][y - 1][x] >= 0 && mLayer[z][y + 1][x] >= 0) 
			return false;
		
		if(x > 0 && x < getLayerWidth() - 2 &&
			mLayer[z][y][x - 1] >= 0 && mLayer[z][y][x + 1] >= 0) {
			return false;
		}
		
		if(innerRow && x > 0 && x < getLayerWidth() - 2 &&
			mLayer[z][y - 1][x - 1] >= 0 && mLayer[z][y - 1][x + 1] >= 0 && 
			mLayer[z][y + 1][x - 1] >= 0 && mLayer[z][y + 1][x + 1] >= 0) {
			return false;
		}
		
		return true;
	}

	/**
	 * Paints layers bottom to top so higher tiles cover lower ones. Each layer first draws wall
	 * bases for occupied cells, right to left within a row so left tiles overlap their right
	 * neighbours, then faces for visible tiles and finally the marker above that layer's faces.
	 */
	void RedrawZBuffer() {
		 
		if(mZBuffer != null) {
			try {
				Canvas zc = new Canvas(mZBuffer);
				zc.drawColor(Color.BLACK);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setFilterBitmap(true);
				p.setDither(true);
				int layerCount = getLayerCount();
				int cellWidth = getLayerWidth();
				int cellHeight = getLayerHeight();
				
		        int halfDieWidth = mDieWidth / 2;
		        int halfDieHeight = mDieHeight / 2;

		        Rect baseSrcRect = new Rect(mSideWallSize, 0, mSideWallSize + mDieWidth, mDieHeight);
		        // All tile bitmaps share one size, so image 0 gives the source rectangle and
		        // aspect for every face.
		        Rect imgSrcRect = new Rect(0, 0, mDieImage[0].getWidth(), mDieImage[0].getHeight());
		        Rect imgDstRect = new Rect();
		
		        // The face is as tall as the tile less one pixel, width from the image aspect,
		        // centred by x0, then inset to span 5 % to 90 % of that box.
		        int imgWidth = mDieHeight - 1;
		        imgWidth = imgWidth * mDieImage[0].getWidth() / mDieImage[0].getHeight();
		        int x0 =  mSideWallSize + (mDieWidth - imgWidth) / 2;
		        
				Paint markerPaint = new Paint();
				markerPaint.setStyle(Paint.Style.STROKE);
				markerPaint.setColor(Color.RED);
				markerPaint.setStrokeWidth(mMarkedBorder);

		        for(int z = 0; z < layerCount; ++z) {
		        	if(!isLayerVisible(z)) {
		        		continue;
		        	}
		
		    		int yBase = mYOffset - mSideWallSize * z;
		    		int xBase = mXOffset + mSideWallSize * z;
		
		    		int[][] zList = mLayer[z];
		        	for(int y = 0; y < cellHeight; ++y) {
		        		int x = xBase + (cellWidth - 1) * halfDieWidth;
		    	    	for(int xPos = cellWidth; --xPos >= 0; x -= halfDieWidth) {
			        		if(zList[y][xPos] >= 0) {
			        			zc.drawBitmap(mDieBase, x, yBase, p);
			        		}
		    	    	}
		    			yBase += halfDieHeight;
		        	}
		
		        	int yPos = mYOffset - mSideWallSize * z;
		        	int isMarked_y = -1;
		        	int isMarked_x = -1;
	        		for(int y = 0; y < cellHeight; ++y) {
	        			int xPos = mXOffset + mSideWallSize * z; 
			        	for(int x = 0; x < cellWidth; ++x) {
			        		
			        		if(zList[y][x] >= 0 && isDieVisible(z, y, x)) {
					        	imgDstRect.set(mSideWallSize + xPos, yPos, mSideWallSize + xPos + mDieWidth, yPos + mDieHeight);
					        	zc.drawBitmap(mDieBase, baseSrcRect, imgDstRect, p);
					        	imgDstRect.set(xPos + x0 + (int) (imgWidth * 0.05),  
					        			yPos + 1 + (int) (mDieHeight * 0.05), 
					        			xPos + x0 + (int) (0.90 * imgWidth), (int) (0.9 * mDieHeight) + yPos);

					        	zc.drawBitmap(mDieImage[zList[y][x]], imgSrcRect, imgDstRect, p);

					    		if(isMarked(z, y, x)) {
					        		isMarked_x = xPos;
					        		isMarked_y = yPos;
					    		}
			        		}
				        	xPos += halfDieWidth;
			        	}
		        		yPos += halfDieHeight;
	        		}
	        		
	        		// Only the last marked tile found in a layer gets a frame; clickAction keeps
	        		// at most one.
	        		if(isMarked_x != -1) {
			        	imgDstRect.set(mSideWallSize + isMarked_x + 1, isMarked_y + 1, mSideWallSize + isMarked_x + mDieWidth - 1, isMarked_y + mDieHeight - 1);
			        	zc.drawRect(imgDstRect, markerPaint);
	        		}
		        }
			} catch(RuntimeException x) {
				// can be thrown by Canvas() if dead.
				finish();
			}
		}
	}

	/**
	 * Both return false, leaving the key unhandled.
	 */
	boolean KeyDown(int keyCode, KeyEvent msg) {
		return false;
	}

	boolean KeyUp(int keyCode, KeyEvent msg) {
		return false;
	}
}
