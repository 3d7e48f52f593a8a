/*
 * Shows a grid of level tiles for one of several games and starts that game's activity when an
 * unlocked tile is tapped. onCreate reads the game from the launching intent, wires the grid to
 * ImageAdapter and scales the shared lock and unlock images to a quarter of the screen width.
 * ImageAdapter draws each tile by comparing its position with the chosen game's static
 * LastOpenLevel: open tiles get a numbered copy of the unlock image, kept in bmp1, and the rest
 * share the lock image. The lifecycle methods pass short messages to Start.sendMessage, using
 * isHomePress so that launching a level is not reported the same way as the user leaving.
 * onDestroy recycles every bitmap the activity still owns.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.LinkedList;

import bradezo.bubble.pack.library.GetScreenResolution;

/**
 * Activity for choosing a level; a level index is handed to the game class through its static
 * CurLevel field, not through the intent.
 */
public class levels extends Activity {

    /**
     * Kept so onResume can refresh the tiles and onDestroy can drop it.
     */
    private ImageAdapter adapter;

    /**
     * Public static flag read on resume; while true, the grid is rebuilt so tiles reflect a
     * changed LastOpenLevel.
     */
    public static boolean isLevelChanged = false;

    /**
     * Numbered tile copies created in getView; each entry is owned here until getView recycles it
     * on rebind or onDestroy recycles the rest.
     */
    LinkedList<Bitmap> bmp1;
    /**
     * True only between onResume and the moment a level is launched or the screen closes after an
     * out-of-memory failure; it decides whether a leave hint sends "off".
     */
    private static boolean isHomePress;
    /**
     * Blocks a second launch from repeated taps until onResume clears it again.
     */
    private boolean isLevelChoosed;

    /**
     * Which game's level data drives the tile count, lock state and launch target.
     */
    private Start.CHOSED_GAME Game;

    private GridView gridView;
    /**
     * Last tile built by getView; overwritten on every getView call.
     */
    private ImageView imageView;
    /**
     * Created once per onCreate at tile size and shared: the lock bitmap is set on every locked
     * tile, while the unlock bitmap is only a template that is copied.
     */
    private Bitmap unlockBitmap, lockBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.choose_book);

        // The intent must carry "Game" as a valid enum ordinal; with the -1 default the array
        // index is out of range and onCreate throws.
        Game = Start.CHOSED_GAME.values()[getIntent().getIntExtra("Game", -1)];
        isLevelChoosed = false;
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Once a level has been launched, further taps are ignored until onResume resets
                // the flag.
                if (!isLevelChoosed) {
                    // Every case repeats one pattern: check the tap against that game's
                    // LastOpenLevel, publish the position as CurLevel, then start the game's
                    // activity.
                    switch (Game) {
                        case MEMORY:
                            // Levels are unlocked up to and including LastOpenLevel; with
                            // LastOpenLevel 2, positions 0, 1 and 2 open and a tap on position 3
                            // does nothing, leaving isLevelChoosed false.
                            if (position <= MemoryMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                MemoryMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        MemoryMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Cleared before startActivity so the leave hint raised by
                                // starting another activity does not send "off".
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case MATCH:
                            if (position <= MatchMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                MatchMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        MatchMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case MAHJONG:
                            if (position <= MahjongMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                MahjongMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        MahjongMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case REPEAT:
                            if (position <= RepeatMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                RepeatMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        RepeatMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case JIGSAW:
                            if (position <= PuzzleMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                PuzzleMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        PuzzleMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case ROTATE:
                            if (position <= RotatePuzzleMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                RotatePuzzleMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        RotatePuzzleMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case PUZZLE_N:
                            if (position <= Puzzle8Main.LastOpenLevel) {
                                isLevelChoosed = true;
                                Puzzle8Main.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        Puzzle8Main.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case ROTATE_ONLY:
                            if (position <= RotateMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                RotateMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        RotateMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case SOCOBAN:
                            if (position <= SokobanMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                SokobanMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        SokobanMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case ATTACK:
                            if (position <= HalloweenAttackMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                HalloweenAttackMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        HalloweenAttackMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                        case COUNT:
                            if (position <= BallColorMain.LastOpenLevel) {
                                isLevelChoosed = true;
                                BallColorMain.CurLevel = position;
                                Intent intent1 = new Intent(levels.this,
                                        BallColorMain.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                isHomePress = false;
                                startActivity(intent1);
                            }
                            break;
                    }
                }
            }
        });
        DisplayMetrics metrics = GetScreenResolution.GetDispMetrics(getWindowManager());
        // Tile edge is a quarter of the screen width, e.g. 1080 px gives 270 px; getView uses the
        // same formula for its layout params.
        int w = metrics.widthPixels / 4;
        unlockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unlock);
        unlockBitmap = Bitmap.createScaledBitmap(unlockBitmap, w, w, true);
        lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
        lockBitmap = Bitmap.createScaledBitmap(lockBitmap, w, w, true);
        // Created after setAdapter, which is safe because the grid asks for views only once it is
        // laid out, after onCreate returns.
        bmp1 = new LinkedList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a level makes the tiles tappable again.
        isLevelChoosed = false;

        if (isLevelChanged) {
            isLevelChanged = false;
            adapter.notifyDataSetChanged();
            // Setting the adapter again makes the grid rebuild its children, so every tile runs
            // getView and rereads LastOpenLevel.
            gridView.setAdapter(adapter);
        }


        Start.sendMessage("r");
        // Set on every resume; the click handler and the out-of-memory path are the only places
        // that clear it.
        isHomePress = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, whether the user leaves or a level is launched.
        Start.sendMessage("p");
    }

    @Override
    /* Called when the user leaves the activity, e.g. by pressing the Home key. */
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only when no level launch is pending, so a Home press sends "off" but opening a level
        // does not.
        if (isHomePress) {
            Start.sendMessage("off");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Start.sendMessage("on");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the adapter field does not detach it; the grid still uses it for getCount
        // below.
        adapter = null;
        imageView = null;

        // Recycling these makes any tile still showing them invalid, which is why the tile
        // drawables are cleared afterwards.
        lockBitmap.recycle();
        lockBitmap = null;

        unlockBitmap.recycle();
        unlockBitmap = null;

        // Every copy still held is recycled; a tile rebound while scrolling recycled its old copy
        // in getView.
        while (!bmp1.isEmpty()) {
            Bitmap b = bmp1.removeLast();
            b.recycle();
        }
        bmp1.clear();
        bmp1 = null;


        // Children exist only for visible tiles, so getChildAt returns null for most indexes
        // beyond them, hence the null check.
        GridView grid = (GridView) findViewById(R.id.gridview);
        int count = grid.getCount();
        for (int i = 0; i < count; i++) {
            ImageView view = (ImageView) grid.getChildAt(i);
            if (view != null && view.getDrawable() != null) {
                // Detaching the drawable callback and image lets the views stop referring to the
                // recycled bitmaps.
                view.getDrawable().setCallback(null);
                view.setImageDrawable(null);
            }
        }
    }

    /**
     * Maps grid positions to level tiles; item and id are just the position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context localContext) {
            context = localContext;
        }

        /**
         * Number of tiles equals the number of levels in the chosen game's data; an unmatched game
         * gives an empty grid.
         */
        public int getCount() {
            switch (Game) {
                case SOCOBAN: {
                    return SokobanLevels.levels_map.size();
                }
                case MEMORY: {
                    return MemoryMain.level.length;
                }
                case MATCH: {
                    return MatchMain.level.length;
                }
                case MAHJONG: {
                    // Mahjong counts levels from MahjongData while its lock state and CurLevel
                    // live in MahjongMain.
                    return MahjongData.level.length;
                }
                case JIGSAW: {
                    return PuzzleMain.level.length;
                }
                case COUNT: {
                    return BallColorMain.level.length;
                }
                case ATTACK: {
                    return HalloweenAttackMain.level.length;
                }
                case ROTATE_ONLY: {
                    return RotateMain.level.length;
                }
                case REPEAT: {
                    return RepeatMain.level.length;
                }
                case PUZZLE_N: {
                    return Puzzle8Main.level.length;
                }
                case ROTATE: {
                    return RotatePuzzleMain.level.length;
                }
                default: {
                    return 0;
                }
            }
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // build the level tile (numbered or locked) for each item
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recomputed for every tile so tile size always matches the bitmaps scaled in
            // onCreate.
            DisplayMetrics metrics = GetScreenResolution.GetDispMetrics(getWindowManager());
            int w = metrics.widthPixels / 4;

            if (convertView == null) { // if it's not recycled, initialize some
                // attributes
                imageView = new ImageView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(w, w));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(2, 2, 2, 2);
            } else {
                imageView = (ImageView) convertView;
                // A rebound open tile hands back its numbered copy before a new one is made.
                Drawable old = imageView.getDrawable();
                // Only copies listed in bmp1 are recycled; a rebound locked tile shows the shared
                // lock bitmap, which is not in the list and must survive.
                if (old instanceof BitmapDrawable && bmp1.remove(((BitmapDrawable) old).getBitmap())) {
                    // The drawable is unset before recycling so the view never draws a recycled
                    // bitmap.
                    imageView.setImageDrawable(null);
                    ((BitmapDrawable) old).getBitmap().recycle();
                }
            }

            // Stays 0 if no case matches, so only the first tile would be open.
            int LastOpenLevel = 0;
            switch (Game) {
                case SOCOBAN:
                    LastOpenLevel = SokobanMain.LastOpenLevel;
                    break;
                case MEMORY:
                    LastOpenLevel = MemoryMain.LastOpenLevel;
                    break;
                case MATCH:
                    LastOpenLevel = MatchMain.LastOpenLevel;
                    break;
                case MAHJONG:
                    LastOpenLevel = MahjongMain.LastOpenLevel;
                    break;
                case JIGSAW:
                    LastOpenLevel = PuzzleMain.LastOpenLevel;
                    break;
                case COUNT:
                    LastOpenLevel = BallColorMain.LastOpenLevel;
                    break;
                case ATTACK:
                    LastOpenLevel = HalloweenAttackMain.LastOpenLevel;
                    break;
                case ROTATE_ONLY:
                    LastOpenLevel = RotateMain.LastOpenLevel;
                    break;
                case REPEAT:
                    LastOpenLevel = RepeatMain.LastOpenLevel;
                    break;
                case PUZZLE_N:
                    LastOpenLevel = Puzzle8Main.LastOpenLevel;
                    break;
                case ROTATE:
                    LastOpenLevel = RotatePuzzleMain.LastOpenLevel;
                    break;
            }


            // Same unlock rule as the click handler, so a tile drawn open is also one that can be
            // launched.
            if (position <= LastOpenLevel) {
                try {
                    // Each open tile needs its own mutable copy, because the number is painted
                    // into the pixels and the template must stay blank.
                    bmp1.add(unlockBitmap.copy(Bitmap.Config.ARGB_8888, true));
                } catch (OutOfMemoryError E) {
                    // One retry after requesting a collection; a second failure gives up on the
                    // whole screen.
                    System.gc();
                    try {
                        bmp1.add(unlockBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    } catch (OutOfMemoryError F) {
                        // Cleared so the finish is not reported as a Home press by
                        // onUserLeaveHint.
                        isHomePress = false;
                        finish();
                        // The returned view may hold no image, or the drawable of the tile it was
                        // rebound from.
                        return imageView;
                    }
                }
                // getLast is the copy just added, since a tile whose copies both failed returns
                // above.
                Canvas canvas = new Canvas(bmp1.getLast());
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setAntiAlias(true);
                // Text is 9/30 of the tile edge, e.g. 270 px gives 81 px.
                paint.setTextSize(w * 9 / 30);
                paint.setStrokeWidth(20);
                paint.setTextAlign(Paint.Align.CENTER);
                // Labels are one-based: position 0 shows "1". With w = 270 the text is centred at
                // x = 90 and its baseline sits at y = 202, because integer division drops the
                // half.
                canvas.drawText(String.valueOf(position + 1), w / 3, w * 3 / 4,
                        paint);
                imageView.setImageDrawable(new BitmapDrawable(imageView.getContext().getResources(), bmp1.getLast()));
            } else {
                // Locked tiles all share one bitmap, so nothing is added to bmp1 for them.
                imageView.setImageDrawable(new BitmapDrawable(imageView.getContext().getResources(), lockBitmap));
            }
            return imageView;
        }

    }


}
