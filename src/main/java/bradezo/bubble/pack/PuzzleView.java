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

/**
 * Drag-and-drop puzzle view. The picture is cut into a NumRow x NumCol grid of parts that are
 * shuffled by swapping positions. State 0 means idle and 1 means a part is being dragged.
 */
public class PuzzleView extends View    {
	/**
	 * This is main View class
	 *
	 */
	int State = 0;
	// Temporary variables 
	private int newpartID; // New part ID
	private int partID;	   // Active part ID
	int startX, startY, RelativeX, RelativeY; // Coordinates for drag and drop
	
	private ColorParts [] colorparts; // Auxiliary class 
	
	int PartNum;	// Count of puzzle parts
	int NumRow;		// Count of rows
	int NumCol; 	// Count of columns
	private Point [] point;		// Part coordinates
	private Point [] aim_point;	// Aim coordinate of part position
	
	// Static variable for context. Can access to resource
	public static Context MyContext;
	
	// Static variable for device hieght
	static int Height;
	
	// full bitmap 
    int Width;        // full width 
    int OneRowWidth;  // width of column
    int OneColHeight; // height of row
    int [] pixels;    // full bitmap pixels
    int [] new_pixels;// bitmap pixels of part
    Bitmap [] part;   // part of bitmap     
    
    Random rand;

    
	public PuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyContext = context;
		setFocusable(true);
        setFocusableInTouchMode(true);
        rand = new Random();
	}
	
	/**
	 * Return context
	 */
	public static Context GetContext() {
		return MyContext;
	}
	
	/**
	 * Recycles every part bitmap and drops all arrays. Afterwards only SetOncePicture can rebuild
	 * them, and drawing or touching stays silent because those paths catch the resulting
	 * exceptions.
	 */
	public void FreeRes() {
		// Free memory 
		pixels = null;
		new_pixels = null;
		point = null;
		aim_point = null;
		for (int i = 0; i < NumRow; i++)
			for (int j = 0; j < NumCol; j++) {
			 int ind = NumCol*i+j;
			 if(part[ind] != null) {
				 part[ind].recycle();
				 part[ind] = null;
			 }
			 if(colorparts[ind] != null) {
				 colorparts[ind].FreeResource();
				 colorparts[ind] = null;
			 }
		}
		part = null;
		colorparts = null;
		rand = null;
	}

	/**
	 * Swap two parts
	 * @param i First part
	 * @param j Second part
	 * @param x destination second part x coordinate
	 * @param y destination second part y coordinate
	 * @param ind if true then the first part's current coordinates are used instead of x and y
	 */
	private void SwapParts(int i, int j, int x, int y, boolean ind) {
		// The first part's old position is saved before it is overwritten, so the second part can
		// take it.
		Point p = new Point();
		if (ind) {
			p.x = colorparts[i].getX();
			p.y = colorparts[i].getY();
		}else {
		    p.x = x;
		    p.y = y;
		}
		colorparts[i].setX(colorparts[j].getX());
		colorparts[i].setY(colorparts[j].getY());
		colorparts[j].setX(p.x);
		colorparts[j].setY(p.y);
	}
	
	/**
	 * Each slot is swapped with a random slot. ind1 walks every index from 0 to PartNum-1 because
	 * NumRow*i+j covers the same range as NumCol*i+j. When ind1 equals ind2 the swap is skipped,
	 * so a part may stay at its aim position.
	 */
	public void RandomizePart(){
	 for (int i = 0; i < NumCol; i++)
		 for (int j = 0; j < NumRow; j++)	{  
			 int ind1 = NumRow*i+j;
			 int i1 = rand.nextInt(NumCol);
			 int j1 = rand.nextInt(NumRow);
			 int ind2 = NumRow*i1+j1;
			 if(ind1 != ind2) {
				 SwapParts(ind1, ind2, colorparts[ind1].getX(), 
						 colorparts[ind1].getY(), true);
			 }
	 }
	}
	
	/**
	 * Solved only when every part sits exactly on its aim point. One pixel off counts as unsolved.
	 */
	private boolean IsComplete() {
	   for (int i = 0; i < PartNum; i++) {
			ColorParts p = colorparts[i];
		    if (p.getX() != p.getAimX() || p.getY() != p.getAimY())
		    	return false;
		}
	  return true;
	}
	
	
	private void SetPicture() {
		Bitmap bmp, bm;
		partID = 0;
		newpartID = 0;
		// Reset puzzle parts counter 
		ColorParts.Reset();
		
		try {
		    // Any failure while building the parts is printed and leaves the previous or
		    // empty parts in place.
		    bmp = BitmapFactory.decodeResource(getResources(), PuzzleMain.ActiveImage);
		    if(bmp != null) {
		       // Scaling bitmap (Width and Height)
		       bm = Bitmap.createScaledBitmap(bmp, Width, Height, true);
		       if (bm != bmp) bmp.recycle();
		       // pixels must hold at least Width*Height ints, as allocated in SetOncePicture.
		       bm.getPixels(pixels, 0, Width, 0, 0, Width, Height);
		        
		       bm.recycle();
		       for (int i = 0; i < NumRow; i++)
					for (int j = 0; j < NumCol; j++) {
					  int ind = NumCol*i+j;
					  int h = OneColHeight;
					  // Offset of the cell's top-left pixel in the row-major full image. For
					  // example, with Width=480, OneRowWidth=120, OneColHeight=200, i=1 and j=2,
					  // this gives 240+96000=96240.
					  int k = OneRowWidth*j+OneColHeight*i*Width;
					  int c = 0;
					  // Copies the cell one row at a time: OneRowWidth pixels per row, then k
					  // jumps a full Width to the next image row. Remainder pixels from the
					  // integer division are never used.
					  while (h != 0) {
						  System.arraycopy(pixels, k, new_pixels, c, OneRowWidth);
						  c +=OneRowWidth;
						  h--;
						  k +=Width;
					  }
					  part[ind] = Bitmap.createBitmap(new_pixels, OneRowWidth, OneColHeight, Bitmap.Config.RGB_565);
					  Point p = new Point();
					  p.x = OneRowWidth*j;
					  p.y = OneColHeight*i;
					  point[ind] = p;
					  // point and aim_point share the same Point object. ColorParts gets both, so
					  // its start and aim positions begin equal until RandomizePart moves them.
					  aim_point[ind] = p;
					}
						
		       // ColorParts.Reset above restarts the ID counter. The touch code treats getID() as
		       // an index into colorparts, so creation order must match the index here.
		       for (int i = 0; i < PartNum; i++)	
					 colorparts[i] = new ColorParts(part[i], point[i],aim_point[i]);
		       RandomizePart();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sizes every array from the preferences and the available height. It runs only once
	 * showButton exists, because its layout height is subtracted.
	 */
	public void SetOncePicture() {
		try {
		 if(PuzzleMain.showButton != null) {
			 NumRow = PuzzleMain.RowPref;
			 NumCol = PuzzleMain.ColPref;
			 PartNum = NumRow*NumCol;
			 colorparts = new ColorParts[PartNum];
			 point = new Point[PartNum];
			 aim_point = new Point[PartNum];
			 part = new Bitmap[PartNum];
			 rand = new Random();
			 PuzzleMain.ActiveImage = Start.Images.get(PuzzleMain.ActiveInd%Start.Images.size());
			 // subtract button and ad heights from the screen height
			 ViewGroup.LayoutParams adb = PuzzleMain.showButton.getLayoutParams();
			 // The play area is the screen height minus the button and ad heights, so the picture
			 // fits above them.
			 Height = PuzzleMain.dm.heightPixels - adb.height - PuzzleMain.adparams_height;
			 Width = PuzzleMain.dm.widthPixels;
			 pixels = new int [Height * Width];
			 OneRowWidth = Width/NumCol;
			 OneColHeight = Height/NumRow;
			 new_pixels = new int [OneColHeight*OneRowWidth];
			 SetPicture();
		 }
		}catch(NullPointerException e) {
		}
	}
	
	/**
	 * Reuses the existing part arrays. This is only valid if RowPref*ColPref is no larger than
	 * when SetOncePicture allocated them; the cell size follows the new rows and columns.
	 */
	public void ChangePicture() {
		 // Take rows and columns from the preferences
		NumRow = PuzzleMain.RowPref;
	    NumCol = PuzzleMain.ColPref;
	    PartNum = NumRow*NumCol;
	    OneRowWidth = Width/NumCol;
	    OneColHeight = Height/NumRow;
	    new_pixels = new int [OneColHeight*OneRowWidth];
	    SetPicture();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
		  canvas.drawColor(Color.BLACK);
		  // The active part is skipped here and drawn last, so a dragged part appears on top of
		  // the others.
		  for(int i = 0; i < PartNum; i++) {
			 if(i != partID) {
				 ColorParts p = colorparts[i];
				 canvas.drawBitmap(p.getBitmap(), p.getX(), p.getY(), null);
			 }
		  }
		  canvas.drawBitmap(colorparts[partID].getBitmap(), 
				  			colorparts[partID].getX(), 
				  			colorparts[partID].getY(), null);
		}catch (Exception e) {}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		    int action = e.getAction();
		    int curX = (int) e.getX();
		    int curY = (int) e.getY();
		    
		    switch (action) {
		        case MotionEvent.ACTION_DOWN:
		        	try {
		        		if(State == 0)
		             for (int i = 0; i < PartNum; i++){
		        	      ColorParts p = colorparts[i];
		        	  	
		        	      // Strict comparisons, so a touch exactly on a part's edge selects
		        	      // nothing.
		        	      if (curX > p.getX() && curX < p.getX() + p.getWidth() &&
		            	  curY > p.getY() && curY < p.getY() + p.getHeight()) {
		        	      partID = p.getID();
		        	      startX = p.getX();
		        	      startY = p.getY();
		        	      RelativeX = curX - startX;
		        	      RelativeY = curY - startY;
		        	      State = 1;
		        	      break;
		        	      }
		        	    }
		        	} catch (NullPointerException ex) {}
		            break;
		        case MotionEvent.ACTION_UP:
		        	try {
		        		if(State == 1) {
		                 // The drop target defaults to the dragged part itself, which means it
		                 // returns home when dropped on empty space.
		                 newpartID = partID;
		                 for (int i = 0; i< PartNum; i++) {
		        		   ColorParts p = colorparts[i];
		                     // The dragged part is excluded because it lies under the finger
		                     // itself.
		                     if (p.getID() != partID && curX > p.getX() && 
		                    		 		curX < p.getX() + p.getWidth() && 
		                    		 		curY > p.getY() && curY < p.getY() + p.getHeight()) {
		            	 	 newpartID = p.getID();
		            	 	 break;
		                	 }
		                    
		                 }
		                
		                if (partID != newpartID) {
		            	  // Mixes the X of one part with the Y of another. When it matches, the
		            	  // swap is skipped and the drag ends without restoring the position.
		            	  if(colorparts[partID].getX() == startX && colorparts[newpartID].getY() == startY){
		                	    State = 0;
		                	    break;
		                   }
		                   // Moves the dragged part to the target's spot and sends the target to
		                   // where the drag started.
		                   SwapParts(partID, newpartID, startX, startY,false);
		                 }
		                	
		                else {
		                	colorparts[partID].setX(startX);
		                 	colorparts[partID].setY(startY);
		                }
		                if(IsComplete()) {
		                	PuzzleMain.PlayWin = true;
		                }
		                	
		                State = 0;
		        		} 
		        	}catch (NullPointerException ex) {
		        		ex.printStackTrace();	
		        	}
		            
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	try {
		        		if(State == 1){
		                 colorparts[partID].setX(curX-RelativeX);
		                 colorparts[partID].setY(curY-RelativeY);
		        		}
		            } catch (NullPointerException ex) {
		            	ex.printStackTrace();
		            }
		            break;
		    }
		    // Redraws after every event, including unhandled actions.
		    invalidate();
		    return true;
	 }
}
