package bradezo.bubble.pack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

import bradezo.bubble.pack.library.BitmapLoad;
import bradezo.bubble.pack.library.GetScreenResolution;
import bradezo.bubble.pack.library.Timer;

/**
 * Repeat game: a sequence of cells is lit one after another, then the player taps it back in the
 * same order on RepeatView. The whole sequence wins the level; a wrong tap gives a new sequence.
 */
public class RepeatMain extends Activity {

	public static int rows;

	public static int cols;

	public static CARD_STATE[][] cardsState;

	public static Bitmap[][] cardsBitmap;

	public static Bitmap ramka_correct;

	public static Bitmap ramka_incorrect;

	static RepeatView puzzleView;

	public static int CellWidth;

	public static int CellHeight;

	public static int Y_Start;

	public static LEVEL_STATE lState;

	public static int LastOpenLevel;

	public static int CurLevel;

	/**
	 * The cells to tap back, in order; x is the row and y the column.
	 */
	public static Point[] sequence;

	/**
	 * How many cells of the sequence have been tapped back so far.
	 */
	public static int turn;

	public static Paint mPaint;

	/**
	 * Each entry is {cols, rows}; repeat holds the sequence length of the same level.
	 */
	public static int[][] level = { {2,2},{2,2},{2,2},{3,2},{3,2},{3,2},
		{3,3},{3,3},{3,3},{4,3},{4,3},{4,3},
		{4,4},{4,4},{4,4},{5,4},{5,4},{5,4},
		{5,5},{5,5},{5,5},{6,5},{6,5},{6,5}
		};

	/**
	 * Must have one entry for each entry of level. Example: level 9 is a 4 × 3 board with a
	 * sequence of 5.
	 */
	public static int[] repeat = { 2,3,4,3,4,5,
		4,5,6,5,6,7,
		6,7,8,7,8,9,
		8,9,10,9,10,11
		};

	static Random rand = new Random();

	private static boolean isHomePress = false;

	/**
	 * Given in dp; newGame multiplies it by the screen density.
	 */
	public static final int STATUS_HEIGHT = 30; //Height of status bar.

	/**
	 * The win or fail picture stays up for this many timer ticks.
	 */
	static final int PAUSE_TICKS = 2;

	/**
	 * Ticks counted while showing the sequence (two per cell) and then during the pause.
	 */
	static int tick;

	Timer tmr;

	/**
	 * Builds the level CurLevel: sizes the cells to the screen, gives every cell a picture and
	 * then shows a new sequence.
	 */
	public void newGame() {
		// Recycles the previous level's pictures before this level allocates its own.
		free();
		cols = level[CurLevel][0];
		rows = level[CurLevel][1];

		DisplayMetrics dm = GetScreenResolution.GetDispMetrics(getWindowManager());
		// Example: at density 1.5 the board starts 45 px down.
		Y_Start = (int) (STATUS_HEIGHT * dm.density);
		CellWidth = dm.widthPixels / cols;
		// Example: 800 px high, 45 px for the status bar and 3 rows give 251 px cells.
		CellHeight = (dm.heightPixels - Y_Start) / rows;

		// RepeatView draws the card 3/4 of the cell high, an eighth below the frame, and as wide
		// as the smaller cell side; the frame is as high as the cell.
		int w = Math.min(CellWidth, CellHeight);
		ramka_correct = Bitmap.createBitmap(w, CellHeight, Bitmap.Config.ARGB_8888);
		ramka_correct.eraseColor(Color.GREEN);
		ramka_incorrect = Bitmap.createBitmap(w, CellHeight, Bitmap.Config.ARGB_8888);
		ramka_incorrect.eraseColor(Color.RED);

		cardsState = new CARD_STATE[rows][cols];
		cardsBitmap = new Bitmap[rows][cols];
		// Start.Pictures needs at least rows * cols entries. Cell (y, x) takes picture y*cols + x,
		// so the 6 × 5 levels need 30 pictures.
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
				cardsBitmap[y][x] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(
						getResources(), Start.Pictures.get(y*cols + x), w, CellHeight*3/4), w, CellHeight*3/4, true);

		newSequence();
	}

	/**
	 * Picks repeat[CurLevel] random cells and starts showing them.
	 */
	public static void newSequence() {
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
				cardsState[y][x] = CARD_STATE.FACE;

		// The same cell may be picked more than once, even twice in a row.
		sequence = new Point[repeat[CurLevel]];
		for (int i = 0; i < sequence.length; i++)
			sequence[i] = new Point(rand.nextInt(rows), rand.nextInt(cols));

		turn = 0;
		// RepeatView clears isMatch on a wrong tap and never sets it back.
		RepeatView.isMatch = true;
		// Reset because tick also counts the win or fail pause.
		tick = 0;
		lState = LEVEL_STATE.SHOW;
	}

	/**
	 * Recycles the pictures and frames of the level being left.
	 */
	static void free() {
		// Nothing to free before the first level is built.
		if (cardsBitmap == null)
			return;
		for (Bitmap[] row : cardsBitmap)
			for (Bitmap b : row)
				b.recycle();
		// Nulling the table makes a second call do nothing, so the frames are not recycled twice.
		cardsBitmap = null;
		ramka_correct.recycle();
		ramka_incorrect.recycle();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(25*getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.WHITE);

		// Each 500 ms tick drives the level flow. RepeatView sets WIN and GAME_OVER itself.
		tmr = new Timer(500, new Runnable(){
			public void run() {
				if(lState == LEVEL_STATE.SHOW)
				{
					// Two ticks per cell, one lighting it and one putting it back, so a cell that
					// comes twice in a row blinks twice.
					if(tick == 2*sequence.length)
					{
						tick = 0;
						lState = LEVEL_STATE.START;
					}
					else
					{
						Point p = sequence[tick/2];
						// An even tick lights the cell and an odd tick puts it back. With a 3-cell
						// sequence, ticks 0 to 5 show it and the seventh call starts play.
						cardsState[p.x][p.y] = (tick%2 == 0) ? CARD_STATE.CORRECT : CARD_STATE.FACE;
						tick++;
					}
				}
				else if((lState == LEVEL_STATE.WIN || lState == LEVEL_STATE.GAME_OVER) && ++tick > PAUSE_TICKS)
				{
					// tick only advances in WIN or GAME_OVER, because && stops first. The level
					// moves on at the first tick that passes PAUSE_TICKS.
					if(lState == LEVEL_STATE.WIN)
					{
						// After the last level play goes back to the first one.
						if(CurLevel + 1 < level.length)
						{
							CurLevel++;
							if(CurLevel > LastOpenLevel)
							{
								LastOpenLevel = CurLevel;
								// Marks that the unlocked level changed.
								levels.isLevelChanged = true;
							}
						}
						else
							CurLevel = 0;
						// newGame rebuilds the pictures for the new board size; after a fail,
						// newSequence keeps the current ones.
						newGame();
					}
					else
						newSequence();
				}
				puzzleView.invalidate();
			}});

		setContentView(R.layout.game_repeat);
		puzzleView = (RepeatView) findViewById(R.id.puzzle);
		newGame();

		// This stays true while the game is in front. Back clears it, so onUserLeaveHint reports
		// "off" only when the user leaves some other way.
		isHomePress = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		free();
		// Start reads this back on launch.
		AnalyticsMainApp.editor.putInt("RepeatLastOpenLevel", LastOpenLevel);
		// commit writes synchronously, so the level is stored before onDestroy returns.
		AnalyticsMainApp.editor.commit();
	}

	@Override
	public void onBackPressed()
	{
		isHomePress = false;
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sequence and the pauses do not advance in the background.
		tmr.stop();
		// "p" and "r" pause and resume the music service along with the game.
		Start.sendMessage("p");
	}

	@Override
	public void onResume() {
		super.onResume();
		tmr.start();
		Start.sendMessage("r");
		// Set again on every resume, since a Back press may have cleared it.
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

	public enum CARD_STATE{
		FACE,

		CORRECT,

		INCORRECT
	}

	public enum LEVEL_STATE{
		SHOW,
		START,
		WIN,
		GAME_OVER
	}
}
