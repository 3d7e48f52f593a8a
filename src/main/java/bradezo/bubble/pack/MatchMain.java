/*
 * Runs one screen of a memory game in which every picture is dealt to exactly three cells of a
 * grid, with the grid size taken from a per-level table. The screen also hosts a banner ad and
 * interstitial ads. The board, card states, bitmaps, cell sizes, turn count and level progress are
 * public static fields, and newGame fills them for the current level. A 500 ms timer polls
 * RemainOpen and records the best score once it reaches zero. On the next tick it frees the
 * pictures, moves to the next level, may show an interstitial and deals a new board. Level
 * progress and best scores are written to preferences in onDestroy.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

public class MatchMain extends Activity {
    /**
     * Height in dp kept free at the top of the board; newGame multiplies it by the screen density
     * to get Y_Start, e.g. 30 dp at density 2 is 60 px.
     */
    public static final int STATUS_HEIGHT = 30;

    public enum LEVEL_STATE {
        PLAY, COMPLETE, FINISHED
    }

    public enum CARD_STATE {
        SHIRT, FACE, NON_VISIBLE
    }

    static MatchView puzzleView;

    /**
     * Count of cards still in play; newGame sets it to rows times cols, and the timer treats 0 as
     * a completed level and then sets it to -1 so completion is handled only once.
     */
    public static int RemainOpen;

    /**
     * 12 equals the largest column count and the largest row count found in the level table.
     */
    public static int MaxX = 12;

    public static int MaxY = 12;
    public static int cols;

    public static int rows;

    /**
     * Index into level and BestScoreLevel; the timer wraps it to 0 after the last table entry.
     */
    public static int CurLevel;

    /**
     * Highest level index reached; it only grows, in the timer, and is saved as
     * MatchLastOpenLevel.
     */
    public static int LastOpenLevel;

    /**
     * Fewest turns per level, indexed like level, where 0 means no completed game yet.
     */
    public static int[] BestScoreLevel;

    public static int turns;

    /**
     * Drives the timer's two-step hand-off: COMPLETE records the score, FINISHED loads the next
     * level, then the state returns to PLAY.
     */
    public static LEVEL_STATE lState;

    public Context MyContext;

    /**
     * Pixel size of one grid cell, computed in newGame from the screen size minus the top margin
     * and the banner height.
     */
    public static int CellWidth;

    public static int CellHeight;

    public static int Y_Start;

    /**
     * One decoded picture per distinct card, rows*cols/3 entries, indexed by the values stored in
     * cards.
     */
    public static Bitmap[] bitmaps;

    public static int CardBack;

    public static Bitmap backImage;

    public static Paint mPaint;

    /**
     * Each of the 25 entries is {cols, rows}, and every product is a multiple of 3, e.g. {3, 2}
     * gives 6 cells for 2 pictures, so newGame can deal each picture to exactly three cells.
     */
    public static int[][] level =
    {{3, 2}, {3, 3}, {4, 3}, {5, 3}, {6, 3}, {7, 3}, {8, 3}, {6, 4},
     {9, 3}, {10, 3}, {6, 5}, {9, 4}, {7, 6}, {9, 5}, {8, 6},
     {9, 6}, {10, 6}, {9, 7}, {9, 8}, {9, 9}, {10, 9}, {12, 8},
     {11, 9}, {10, 12}, {11, 12}};

    /**
     * Picture index for each cell, addressed [row][col]; it must be at least rows by cols before
     * newGame runs.
     */
    public static int[][] cards;

    /**
     * Per-cell visibility, addressed like cards; newGame resets every used cell to SHIRT.
     */
    public static CARD_STATE[][] cardsState;

    /**
     * Configuration read in onCreate and passed on by onConfigurationChanged.
     */
    Configuration PortraitConfig;

    LinearLayout l, l_backfill;

    /**
     * Banner height in pixels chosen by SetContentViewAD; it must be set before newGame because
     * CellHeight subtracts it.
     */
    public static int adparams_height;

    public View backfill_adview;

    public AdView admob_adview;

    static ViewGroup.LayoutParams adparams;

    static AdRequest adRequest;

    public static InterstitialAd AdmobInterstitial;

    static AppLovinInterstitialAdDialog interstitialAdDialog;

    Timer tmr;

    static Random rand;

    /**
     * The running instance, kept so the static ShowAd can pass an Activity to the Heyzap display
     * call.
     */
    static Activity activity;

    /**
     * Tries one network by code: 1 AppLovin, 2 AdMob, 3 or 4 Heyzap, and any other code returns
     * false. It returns true only if an ad was ready and shown, so callers can chain calls with ||
     * and stop at the first success.
     */
    static boolean ShowAd(int Ad) {
        switch (Ad) {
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
            default:
                return false;
        }
    }

    /**
     * The countdown drops by one per call. When it reaches 0 and Start.InterstitialShowPeriod has
     * passed, the timestamp and countdown are reset (to the saved setting, default 3) and the four
     * configured networks are tried in order. From 3, the first two calls only count down to 2 and
     * 1, and the third reaches 0 and tries. Returns 1 only when an ad was shown.
     */
    static int ShowInterstitial() {
        try {
            if (Start.CountToNextInterstitialShow > 0) {
                Start.CountToNextInterstitialShow--;
            }

            if (Start.CountToNextInterstitialShow == 0) {
                if ((SystemClock.elapsedRealtime() - Start.mLastInterstitialTime >= Start.InterstitialShowPeriod)) {
                    Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
                    if (AnalyticsMainApp.settings != null)
                        Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
                    else
                        Start.CountToNextInterstitialShow = 3;


                    // If no network had an ad, zeroing the countdown lets the next call try again,
                    // but only after another full period because the timestamp was already moved
                    // forward; after a shown ad a new AdMob interstitial is requested for next
                    // time.
                    if (!(ShowAd(Start.FirstAd) || ShowAd(Start.SecondAd) || ShowAd(Start.ThirdAd) || ShowAd(Start.FourAd))) {
                        Start.CountToNextInterstitialShow = 0;
                        return 0;
                    } else
                        LoadInterstitial();

                    return 1;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the same chain of networks without the countdown or period check, yet still restarts
     * both, so the timed path then waits a full period. Returns 1 whether or not an ad appeared,
     * unless a NullPointerException was caught.
     */
    static int ShowInterstitialImedeatly() {
        try {
            Start.mLastInterstitialTime = SystemClock.elapsedRealtime();
            if (AnalyticsMainApp.settings != null)
                Start.CountToNextInterstitialShow = AnalyticsMainApp.settings.getInt("CountToNextInterstitialShow", 3);
            else
                Start.CountToNextInterstitialShow = 3;


            if (!(ShowAd(Start.FirstAd) || ShowAd(Start.SecondAd) || ShowAd(Start.ThirdAd) || ShowAd(Start.FourAd)))
                Start.CountToNextInterstitialShow = 0;
            LoadInterstitial();
            return 1;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Requests a new AdMob interstitial, and does nothing until onCreate has created
     * AdmobInterstitial.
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
                if (AdmobInterstitial != null)
                    AdmobInterstitial.loadAd(adRequest);
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * The height starts at the standard banner size and is raised to leaderboard or medium banner
     * height when Start.canFit reports room for that width, checked in that order. If the banner
     * fails to load, a local image takes its place. If building the layout throws, a plainer
     * banner is tried, and if that also fails the activity finishes.
     */
    private void SetContentViewAD() {
        try {
            adparams_height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources()
                            .getDisplayMetrics());
            if (Start.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources()))
                adparams_height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources()
                                .getDisplayMetrics());
            else if (Start.canFit(AdProvider.MED_BANNER_WIDTH, getResources()))
                adparams_height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources()
                                .getDisplayMetrics());

            // Must run before the findViewById calls here and in onCreate, which look up views in
            // this layout.
            setContentView(R.layout.game_match_admob);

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
                public void onAdLoaded() {
                }

                public void onAdLeftApplication() {
                }

                public void onAdClosed() {
                }

                public void onAdOpened() {
                }

                // Swaps the ad container for the backfill container at the same height, so the
                // board sized by newGame still fits.
                public void onAdFailedToLoad(int errorCode) {

                    l.setVisibility(View.GONE);
                    l_backfill.setVisibility(View.VISIBLE);

                    backfill_adview = new View(MatchMain.this);
                    l_backfill = (LinearLayout) findViewById(R.id.ad_backfill);
                    l_backfill.removeAllViews();
                    l_backfill.addView(backfill_adview);
                    l_backfill.getLayoutParams().height = adparams_height;
                    backfill_adview
                            .setBackgroundResource(R.drawable.banner_640_100);
                    backfill_adview
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // nextInt(100) returns 0 to 99, so a weight W opens a store
                                    // page with chance (W+1) in 100, e.g. 30 gives 31 in 100;
                                    // otherwise an interstitial is forced.
                                    if (rand.nextInt(100) <= Start.WeigthOfHomeAd) {
                                        try {
                                            Intent i;
                                            // The store link depends on the build flavor, and a
                                            // random entry of PromoPackages is appended as the
                                            // package id.
                                            if (BuildConfig.FLAVOR.equals("Amazon"))
                                                i = new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="
                                                                + AnalyticsMainApp.PromoPackages[rand
                                                                .nextInt(AnalyticsMainApp.PromoPackages.length)]));
                                            else if (BuildConfig.FLAVOR
                                                    .equals("Samsung"))
                                                i = new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("samsungapps://ProductDetail/"
                                                                + AnalyticsMainApp.PromoPackages[rand
                                                                .nextInt(AnalyticsMainApp.PromoPackages.length)]));
                                            else
                                                i = new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id="
                                                                + AnalyticsMainApp.PromoPackages[rand
                                                                .nextInt(AnalyticsMainApp.PromoPackages.length)]));
                                            // If no app handles the link, the
                                            // ActivityNotFoundException is ignored and nothing
                                            // opens.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                        } catch (ActivityNotFoundException anfe) {
                                        }
                                    } else
                                        ShowInterstitialImedeatly();
                                }
                            });

                }
            });
        } catch (Exception ex) {
            try {
                setContentView(R.layout.game_match_admob);

                // This fallback uses the application context and sets no listener, so a failed
                // load here shows no backfill.
                admob_adview = new AdView(Start.getAppContext());
                admob_adview.setAdSize(AdSize.SMART_BANNER);
                admob_adview.setAdUnitId(Start.AdMobBannerId);

                l = (LinearLayout) findViewById(R.id.ad);
                l.addView(admob_adview);
                l.getLayoutParams().height = adparams_height;

                adRequest = new AdRequest.Builder().build();
                admob_adview.loadAd(adRequest);
            } catch (Exception ex1) {
                // Cleared before finishing so onUserLeaveHint does not send "off".
                isHomePress = false;
                this.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the configuration captured in onCreate rather than newConfig.
        super.onConfigurationChanged(PortraitConfig);
    }

    /**
     * Picture i goes to linear positions i, i+n/3 and i+2n/3, where n = rows*cols, and position p
     * maps to row p/cols, col p%cols. For 3 cols by 2 rows, n=6: picture 0 fills positions 0, 2
     * and 4, and picture 1 fills 1, 3 and 5. The board is then shuffled. rows and cols must
     * already be set.
     */
    public void newGame() {
        int i, row, col;
        turns = 0;

        RemainOpen = rows * cols;

        Y_Start = (int) (STATUS_HEIGHT
                * GetScreenResolution.GetDispMetrics(getWindowManager()).density);

        CellWidth = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels
                / cols;
        // Example: height 1280, Y_Start 60, banner 100 and 4 rows give (1280-60-100)/4 = 280 px.
        CellHeight = (GetScreenResolution.GetDispMetrics(getWindowManager()).heightPixels - Y_Start - adparams_height)
                / rows;

        backImage = BitmapFactory.decodeResource(getResources(), CardBack);
        backImage = Bitmap.createScaledBitmap(backImage, CellWidth, CellHeight,
                true);

        // The integer division is exact because every level's cell count is divisible by 3.
        bitmaps = new Bitmap[rows * cols / 3];
        for (i = 0; i < rows * cols / 3; i++) {
            row = i / cols;
            col = i % cols;
            cardsState[row][col] = CARD_STATE.SHIRT;
            row = (i + rows * cols / 3) / cols;
            col = (i + rows * cols / 3) % cols;
            cardsState[row][col] = CARD_STATE.SHIRT;
            row = (i + rows * cols * 2 / 3) / cols;
            col = (i + rows * cols * 2 / 3) % cols;
            cardsState[row][col] = CARD_STATE.SHIRT;


            // Target size is min(CellWidth, CellHeight) by CellHeight*3/4, leaving a quarter of
            // the cell height free; e.g. a 120 by 200 px cell gives 120 by 150.
            if (CellWidth < CellHeight)
                bitmaps[i] = BitmapLoad.decodeSampledBitmapFromResource(
                        getResources(), Start.Pictures.get(i), CellWidth, CellHeight * 3 / 4);
            else
                bitmaps[i] = BitmapLoad.decodeSampledBitmapFromResource(
                        getResources(), Start.Pictures.get(i), CellHeight, CellHeight * 3 / 4);

            // scale to the narrower cell side
            bitmaps[i] =
                    Bitmap.createScaledBitmap(bitmaps[i], CellWidth < CellHeight ? CellWidth : CellHeight,
                            CellHeight * 3 / 4, true);

            row = i / cols;
            col = i % cols;
            cards[row][col] = i;
            row = (i + rows * cols / 3) / cols;
            col = (i + rows * cols / 3) % cols;
            cards[row][col] = i;
            row = (i + rows * cols * 2 / 3) / cols;
            col = (i + rows * cols * 2 / 3) % cols;
            cards[row][col] = i;
        }
        // Shuffling runs only after every triple is placed; turns and RemainOpen are set again
        // afterwards.
        RandomizeTable();
        turns = 0;
        RemainOpen = rows * cols;

    }

    /**
     * Visits every cell once and swaps it with a cell at a random row and column, possibly itself.
     * Swaps only move values, so each picture still appears exactly three times.
     */
    public void RandomizeTable() {
        int r1, r2, c1, c2;
        for (r1 = 0; r1 < rows; r1++)
            for (c1 = 0; c1 < cols; c1++) {
                c2 = rand.nextInt(cols);
                r2 = rand.nextInt(rows);
                int tmp = cards[r1][c1];
                cards[r1][c1] = cards[r2][c2];
                cards[r2][c2] = tmp;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Window features must be requested before setContentView, which SetContentViewAD
            // calls later.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            PortraitConfig = getResources().getConfiguration();

            rand = new Random();
            System.gc();
            activity = this;

            // Reads the grid size for CurLevel, which must be a valid index into level.
            cols = level[CurLevel][0];

            rows = level[CurLevel][1];

            CardBack = R.drawable.card_back;

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.WHITE);

            tmr = new Timer(500, new Runnable() {
                public void run() {
                    try {
                        int i;
                        // Turns the cleared board into COMPLETE once; setting -1 keeps this from
                        // firing again on later ticks.
                        if (RemainOpen == 0) {
                            lState = LEVEL_STATE.COMPLETE;
                            RemainOpen = -1;
                        }
                        if (lState == LEVEL_STATE.COMPLETE) {
                            lState = LEVEL_STATE.FINISHED;
                            // 0 means no earlier result, so any count is stored; otherwise only a
                            // lower turn count replaces it.
                            if (BestScoreLevel[CurLevel] == 0) {
                                BestScoreLevel[CurLevel] = turns;
                            } else if (turns < BestScoreLevel[CurLevel]) {
                                BestScoreLevel[CurLevel] = turns;
                            }
                            puzzleView.invalidate();
                        } else if (lState == LEVEL_STATE.FINISHED) {
                            // Runs on the tick after COMPLETE. The loop bound uses the old rows
                            // and cols, so it must run before they are replaced.
                            for (i = 0; i < rows * cols / 3; i++) {
                                bitmaps[i].recycle();
                                bitmaps[i] = null;
                            }
                            bitmaps = null;

                            CurLevel++;
                            // After the last level play goes back to the first one.
                            if (CurLevel >= level.length)
                                CurLevel = 0;
                            // Reaching a new highest level raises LastOpenLevel and sets
                            // levels.isLevelChanged; wrapping back to 0 never does.
                            if (CurLevel > LastOpenLevel) {
                                LastOpenLevel = CurLevel;
                                levels.isLevelChanged = true;
                            }

                            cols = level[CurLevel][0];
                            rows = level[CurLevel][1];

                            // Counts one step toward the next interstitial before the new board is
                            // dealt.
                            MatchMain.ShowInterstitial();

                            newGame();
                            puzzleView.ChangePicture();
                            lState = LEVEL_STATE.PLAY;

                            puzzleView.invalidate();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            tmr.setInterval(500);
            tmr.start();

            // Must come before newGame, which uses adparams_height, and before puzzleView is
            // looked up from the layout.
            SetContentViewAD();

            puzzleView = (MatchView) findViewById(R.id.puzzle);
            MyContext = this.getApplicationContext();

            newGame();

            isHomePress = true;

            puzzleView.ChangePicture();

            interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this.getApplicationContext()), this);

            AdmobInterstitial = new InterstitialAd(this);
            AdmobInterstitial.setAdUnitId(Start.AdMobInterstitialId);

            LoadInterstitial();
        } catch (NullPointerException npe) {
            setResult(RESULT_OK);
            isHomePress = false;
            finish();
        }
    }

    @Override
    public void onDestroy() {

        if (admob_adview != null)
            admob_adview.destroy();
        if (tmr != null)
            tmr.stop();
        // Leaving the screen counts as one more step toward an interstitial.
        ShowInterstitial();
        super.onDestroy();
        try {
            // Preferences are committed after super.onDestroy; a null editor is caught and skips
            // saving.
            AnalyticsMainApp.editor.putInt("MatchLastOpenLevel", LastOpenLevel);
            // Best scores are saved under keys numbered from 1, one for every entry in the level
            // table.
            for (int i = 0; i < level.length; i++)
                AnalyticsMainApp.editor.putInt("MatchBestScoreLevel" + (i + 1), BestScoreLevel[i]);
            AnalyticsMainApp.editor.commit();
            System.gc();
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Consumes Back itself so quit frees bitmaps and stops the timer before finishing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        isHomePress = false;
        super.onBackPressed();
    }

    /**
     * Recycles the card back and every picture bitmap, skipping null entries, and drops the static
     * references. Clearing isHomePress keeps onUserLeaveHint silent on this exit.
     */
    public void quit() {
        mPaint = null;
        if (puzzleView != null) {
            puzzleView.free();
            puzzleView = null;
        }
        if (backImage != null)
            backImage.recycle();
        backImage = null;
        MatchView.MyContext = null;
        if (bitmaps != null) {
            int i;
            for (i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            bitmaps = null;
        }
        if (tmr != null) {
            tmr.stop();
            tmr = null;
        }
        setResult(RESULT_OK);
        isHomePress = false;
        super.finish();
    }

    @Override
    public void onPause() {
        if (admob_adview != null)
            admob_adview.pause();
        super.onPause();
        // Stopping the timer also halts level progression while paused; onResume restarts it.
        if (tmr != null)
            tmr.stop();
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
        // Re-arms the "off" message for when the user leaves with Home or a similar action.
        isHomePress = true;
    }

    /**
     * True while the screen is in normal use. onCreate and onResume set it; quit, onBackPressed
     * and setup failures clear it before the activity ends.
     */
    private static boolean isHomePress;

    /**
     * Runs when the user leaves the activity by their own action; "off" is sent only if no exit
     * path has cleared isHomePress.
     */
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


}
