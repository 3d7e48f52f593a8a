/*
 * Shows a picture as a sliding-tile puzzle. SetOncePicture sizes the board from the screen and the
 * preferred rows and columns. SetPicture cuts the scaled image into NumRow by NumCol tiles and
 * shuffles them, and onDraw paints every tile except the hole. The colorparts array is indexed by
 * board cell in row-major order, and each slot carries that cell's screen position, so moving a
 * tile means swapping array slots. A release on a tile beside the hole swaps the two, then checks
 * whether each tile sits at its aim position.
 */
package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import bradezo.bubble.pack.library.ColorParts;

public class Puzzle8View extends View {

    /**
     * Static, so it holds the context of the view built most recently; GetContext hands it out
     * without needing a view reference.
     */
    public static Context MyContext = null;


    public static Context GetContext()
    {
        return MyContext;
    }

    Random rand;

    private ColorParts[] colorparts;

    private Point[] point;
    private Point[] aim_point;

    int[] pixels;
    int[] new_pixels;

    Bitmap[] part;

    /**
     * Static, unlike Width. SetOncePicture sets it to the display height minus the button height
     * and the ad height.
     */
    static int Height = 0;
    int Width = 0;

    /**
     * Tile width and height in pixels, from integer division. Up to NumCol-1 pixels at the right
     * and NumRow-1 at the bottom belong to no tile.
     */
    int OneRowWidth = 0;
    int OneColHeight = 0;
    int PartNum;

	int NumRow;
    int NumCol;

    /**
     * EmptyPartId is the ID of the last tile, which is left out as the hole. EmptyPartInd is the
     * board slot where that tile sits now; isNearEmptyPlace and each swap update it.
     */
    int EmptyPartId;
    int EmptyPartInd = 0;

    public void FreeRes()
    {
        pixels = null;
        new_pixels = null;
        point = null;
        aim_point = null;

        // Walks the same row-major ids that SetPicture filled, recycling each tile bitmap so its
        // pixel memory is released at once.
        for (int ind_y = 0; ind_y < NumRow; ind_y++) {
            int start_ind_x = ind_y*NumCol;
            for (int ind_x = 0; ind_x < NumCol; ind_x++) {
                int id = start_ind_x + ind_x;
                if (part[id] != null) {
                    part[id].recycle();
                    part[id] = null;
                }
                if (colorparts[id] != null) {
                    colorparts[id].FreeResource();
                    colorparts[id] = null;
                }
            }
        }
        part = null;
        colorparts = null;
        rand = null;
    }


    public Puzzle8View(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
	    setFocusable(true);
        setFocusableInTouchMode(true);

        rand = new Random();
    }

    @Override protected void onDraw(Canvas canvas) {

        // Before SetOncePicture, or after FreeRes, the arrays are null. The exception ends the
        // loop, and only the black background is shown.
        try {

            canvas.drawColor(Color.BLACK);
            for (int i = 0; i < PartNum; i++) {

                ColorParts parts = colorparts[i];
                // The hole tile is skipped, so its cell shows black.
                if (parts.getID() != EmptyPartId) {
                    canvas.drawBitmap(parts.getBitmap(), parts.getX(), parts.getY(), null);
                }
            }
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Exchanges the objects in two slots, then exchanges their x and y back, so each slot keeps
     * its screen position and only the tiles move. Example: tile in slot 4 at (240,250), hole in
     * slot 5 at (480,250). Afterwards the tile is in slot 5 at (480,250), and the hole is at
     * (240,250).
     */
    private void SwapParts(int first, int second)
    {
        Point pointx = new Point();

        ColorParts tmp = colorparts[first];

        colorparts[first] = colorparts[second];
        colorparts[second] = tmp;

        pointx.x = colorparts[first].getX();
        pointx.y = colorparts[first].getY();

        colorparts[first].setX(colorparts[second].getX());
        colorparts[first].setY(colorparts[second].getY());


        colorparts[second].setX(pointx.x);
        colorparts[second].setY(pointx.y);
    }

    /**
     * Shuffles by making 100 legal moves from the solved board, so the result can be slid back to
     * solved. Random screen points that miss the hole's neighbours are not counted.
     */
    public void RandomizePart()
    {
        int NumSwap = 100;

        int cnt = 0;
        while (true) {

            int x = rand.nextInt(Width);
            int y = rand.nextInt(Height);

            int ind_x = x / OneRowWidth;
            // Maps a point to a cell the way the tiles are drawn, as the touch handler does; a
            // point past the last column or row is no cell, and isNearEmptyPlace returns false.
            int ind_y = y / OneColHeight;

            if( isNearEmptyPlace(ind_x, ind_y) )
            {
                // isNearEmptyPlace has just stored the hole's slot in EmptyPartInd; after the
                // swap, the chosen slot becomes the hole.
                SwapParts(EmptyPartInd, ind_y*NumCol+ind_x);
                EmptyPartInd = ind_y*NumCol+ind_x;

                cnt++;
                if (cnt == NumSwap)
                    break;
            }
        }
    }

    /**
     * Slots fix positions, so the board is solved when every tile's position equals its aim. A
     * null slot counts as unsolved.
     */
    private boolean IsComplete()
    {
        try
        {
            for (int i = 0; i < PartNum; i++)
            {
                ColorParts parts = colorparts[i];
                if ( parts.getX() != parts.getAimX() || parts.getY() != parts.getAimY() )
                {
                    return false;
                }
            }
            return true;
        }
        catch (NullPointerException ept)
        {
            return false;
        }
    }

    private void SetPicture()
    {
        ColorParts.Reset();

        try
        {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Puzzle8Main.ActiveImage);
            if(bitmap!=null)
            {
                // createScaledBitmap can return its input when the size already matches, so the
                // source is recycled only when a new bitmap came back.
                Bitmap extrabitmap = Bitmap.createScaledBitmap(bitmap, Width, Height, true);

                if(extrabitmap != bitmap)
                    bitmap.recycle();

                extrabitmap.getPixels(pixels, 0, Width, 0, 0, Width, Height);

                extrabitmap.recycle();

                for (int ind_y = 0; ind_y < NumRow; ind_y++) {
                    int start_ind_x = ind_y*NumCol;
                    for (int ind_x = 0; ind_x < NumCol; ind_x++) {

                        int id = start_ind_x+ind_x;

                        // Start of this tile in the flat row-major pixels. Example: Width 720 and
                        // tiles 240 by 250; column 1, row 2 gives 240 + 250*2*720 = 360240. Each
                        // of the 250 rows copies 240 pixels, then steps on by 720.
                        int offset = OneRowWidth*ind_x + OneColHeight*ind_y*Width;
                        int k = 0;
                        for (int ys = 0; ys < OneColHeight; ys++)
                        {
                            System.arraycopy(pixels, offset, new_pixels, k, OneRowWidth);
                            k += OneRowWidth;
                            offset += Width;
                        }

                        // createBitmap reads the colors when it is called, which lets new_pixels
                        // be reused for every tile.
                        part[id] = Bitmap.createBitmap(new_pixels, OneRowWidth, OneColHeight, Bitmap.Config.RGB_565);

                        Point pointx = new Point();
                        pointx.x = OneRowWidth*ind_x;
                        pointx.y = OneColHeight*ind_y;

                        point[id] = pointx;
                        // Start and aim are the same cell, so the board begins solved before the
                        // shuffle.
                        aim_point[id] = pointx;
                    }
                }

                for (int i = 0; i < PartNum; i++) {
                    colorparts[i] = new ColorParts(part[i], point[i], aim_point[i]);
                }


                RandomizePart();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }


    public void SetOncePicture()
    {
        try
        {
            if(Puzzle8Main.showButton!=null)
            {
                NumRow = Puzzle8Main.RowPref;
                NumCol = Puzzle8Main.ColPref;
                PartNum = NumRow*NumCol;
                EmptyPartId = PartNum-1;

                colorparts = new ColorParts[PartNum];
                point = new Point[PartNum];
                aim_point = new Point[PartNum];

                part = new Bitmap[PartNum];
                rand = new Random();

                // The modulo wraps ActiveInd around the list; index 7 with 5 images picks image 2.
                Puzzle8Main.ActiveImage = Start.Images.get(Puzzle8Main.ActiveInd % Start.Images.size());

                ViewGroup.LayoutParams lparams = Puzzle8Main.showButton.getLayoutParams();
                Height = Puzzle8Main.dm.heightPixels - lparams.height - Puzzle8Main.adparams_height;
                Width = Puzzle8Main.dm.widthPixels;

                pixels = new int[Width * Height];

                // Example: a 720 by 1000 area with 3 columns and 4 rows gives tiles of 240 by 250.
                OneRowWidth = Width / NumCol;
                OneColHeight = Height / NumRow;

                new_pixels = new int[OneRowWidth * OneColHeight];

                SetPicture();
            }
        }
        catch(NullPointerException ept)
        {

        }


    }


    /**
     * Keeps the current tile arrays, so RowPref*ColPref must be no larger than in SetOncePicture;
     * the tile size and the hole follow the new rows and columns.
     */
    public void ChangePicture()
    {

        NumRow = Puzzle8Main.RowPref;
        NumCol = Puzzle8Main.ColPref;
        PartNum = NumRow*NumCol;
        EmptyPartId = PartNum-1;
        OneRowWidth = Width / NumCol;
        OneColHeight = Height / NumRow;
        // Only the tile buffer changes size; Width, Height and pixels stay as SetOncePicture made
        // them.
        new_pixels = new int[OneRowWidth * OneColHeight];

        SetPicture();
    }

    /**
     * Checks the four neighbours of a cell; on a match it also stores the hole's index in
     * EmptyPartInd, which the caller relies on when it swaps right after. A column past the last
     * (the spare pixels at the right edge) is no cell.
     */
    boolean isNearEmptyPlace( int ind_x, int ind_y )
    {
        if( ind_x >= NumCol )
            return false;
        try
        {
            // Each bound check keeps the neighbour on the same row or on the board. At ind_x 0,
            // index-1 would be the last tile of the row above, which is not adjacent.
            if( ind_x > 0 )
            {
                if(EmptyPartId == colorparts[ind_y*NumCol + ind_x-1].getID())
                {
                    EmptyPartInd = ind_y*NumCol + ind_x-1;
                    return true;
                }

            }

            if( ind_x < NumCol-1 )
            {
                if(EmptyPartId == colorparts[ind_y*NumCol + ind_x+1].getID())
                {
                    EmptyPartInd = ind_y*NumCol + ind_x+1;
                    return true;
                }

            }

            if( ind_y > 0 )
            {
                if(EmptyPartId == colorparts[(ind_y-1)*NumCol + ind_x].getID())
                {
                    EmptyPartInd = (ind_y-1)*NumCol + ind_x;
                    return true;
                }

            }

            if( ind_y < NumRow-1 )
            {
                if(EmptyPartId == colorparts[(ind_y+1)*NumCol + ind_x].getID())
                {
                    EmptyPartInd = (ind_y+1)*NumCol + ind_x;
                    return true;
                }

            }
        }
        catch (ArrayIndexOutOfBoundsException aie)
        {
            aie.printStackTrace();
        }
        catch (NullPointerException ept)
        {
            ept.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
       
		int x = (int) event.getX();
		int y = (int) event.getY();

        // Only a release moves a tile. Down and move events do nothing here but still end in a
        // redraw.
        switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:

				break;
			case MotionEvent.ACTION_UP:
                // Example: with tiles of 240 by 250, a release at (500, 620) gives column 2, row
                // 2, which is slot 2*3+2 = 8 on a three-column board.
                int ind_x = x/OneRowWidth;
                int ind_y = y/OneColHeight;

                try {
                    if( isNearEmptyPlace(ind_x, ind_y) )
                    {
                        SwapParts(EmptyPartInd, ind_y*NumCol+ind_x);
                        EmptyPartInd = ind_y*NumCol+ind_x;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // Checked after every release, even one that moved nothing; a win is signalled
                // through Puzzle8Main.PlayWin.
                if( IsComplete() )
                {
                    Puzzle8Main.PlayWin = true;
                }

                break;
			default:
				break;
		}
		invalidate();
		// Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP reach this
		// handler.
		return true;
	}


}
