/*
 * Shows a picture puzzle: a square board as wide as the screen is cut into NumRow x NumCol tiles
 * that start shuffled and partly turned. Dropping a held tile on another tile swaps their cells,
 * while releasing it over no other tile sends it back and turns it 90 degrees. SetOncePicture
 * sizes the board from RotatePuzzleMain's static fields and must run before ChangePicture, which
 * reuses its Width, Height and pixel buffer; both end in SetPicture, which cuts and shuffles the
 * tiles. onTouchEvent drives the State flag, onDraw applies a pending turn and paints, and a win
 * (each tile at its aim point with angle 0) sets RotatePuzzleMain.PlayWin.
 */
package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import bradezo.bubble.pack.library.ColorPartsRotate;

public class RotatePuzzleView extends View {
		
	public static Context MyContext = null;
	/**
	 * Index in colorparts of the tile being held or last touched.
	 */
	private int partID;
	private int newpartID;
	int [] pixels ;
	int [] new_pixels;
	int NumCol;
	int NumRow;
	int OneRowWidth;
	int OneColHeight;
	private Point [] point;
	private Point [] aim_point;
	private ColorPartsRotate [] colorparts ;
	Bitmap [] part;
	int PartNum;
	static int Height;
	static int HeightOffset;
	int Width;
	/**
	 * 0 means no tile is held; 1 means a press landed on a tile and moves now drag it.
	 */
	int State=0;
	int startX;
	int startY;
	/**
	 * Finger offset from the held tile's top-left corner, so dragging does not make the tile jump
	 * to the finger.
	 */
	int RelativeX;
	int RelativeY;
	public boolean isRotate = false;
	Random rand;
	
 	public static Context GetContext(){
		return MyContext;	
	}
	public RotatePuzzleView(Context context, AttributeSet attrs) {
			
		super(context, attrs);
		MyContext=context;
	// make sure we get key events
		setFocusable(true);
		setFocusableInTouchMode(true);	
		rand = new Random();
	} 
	/**
	 * Needs part and colorparts allocated, as after SetOncePicture; the tile bitmaps are recycled
	 * here, so they must not be drawn again until a picture is set.
	 */
	public void FreeRes(){
		pixels = null;
		new_pixels = null;
		point=null;
		aim_point=null;
		for(int i=0;i<NumRow;i++){
			for(int j=0;j<NumCol;j++){
				int ind = i*NumCol+j;
				if(part[ind]!=null){
					part[ind].recycle();
					part[ind]=null;
				}
				if(colorparts[ind]!=null){
					colorparts[ind].FreeResource();
					colorparts[ind]=null;	
				}
			}	
		}
		part=null;
		colorparts=null;
		rand=null;
	}
	/**
	 * With flag true the current positions are swapped; with flag false the second tile gets
	 * a_x/a_y instead. Example: A is held from (0,260) and dropped on B at (240,260), so A goes to
	 * (240,260) and B to (0,260).
	 */
	private void SwapParts(int first , int second, int a_x, int a_y, boolean flag){
		
		Point temp = new Point();
		if(flag){
			temp.x=colorparts[first].getX();
			temp.y=colorparts[first].getY();	
		}else {
			temp.x=a_x;
			temp.y=a_y;
		}
		colorparts[first].setX(colorparts[second].getX());
		colorparts[first].setY(colorparts[second].getY());
		colorparts[second].setX(temp.x);
		colorparts[second].setY(temp.y);
	}	
	public void RandomizePart() {

		// Each index in [0, PartNum) swaps with a random index in the same range; an index that
		// draws itself stays put.
		for(int j=0;j<NumCol;j++){
			for(int i=0;i<NumRow;i++){
				int ind = j*NumRow+i;
				int m = rand.nextInt(NumCol);
				int n = rand.nextInt(NumRow);
				int new_ind = m*NumRow+n;
				if(ind!=new_ind){
					SwapParts(ind,new_ind,colorparts[ind].getX(),colorparts[ind].getY(),true);	
				}
			}
		}
		// The third value of the level row is the number of random 90 degree turns; a tile may be
		// drawn more than once, and angle and bitmap change together so the image matches the
		// angle.
		for(int i=0;i<RotatePuzzleMain.level[RotatePuzzleMain.CurLevel][2];i++){
			int m = rand.nextInt(NumCol);
			int n = rand.nextInt(NumRow);
			int new_ind = m*NumRow+n;
			colorparts[new_ind].setAngle(colorparts[new_ind].getAngle()+90);
			colorparts[new_ind].setBitmap(RotateBitmap(colorparts[new_ind]));
		}
	}
	private boolean IsComplete() {
		for(int i=0;i<PartNum;i++){
			if(colorparts[i].getX() != colorparts[i].getAimX() || colorparts[i].getY() != colorparts[i].getAimY()){
				return false;
			}
			if(colorparts[i].getAngle()!=0){
				return false;	
			}
		}
		return true;	
	}
	/**
	 * Cuts the scaled image into NumRow x NumCol tiles. The arrays must already be sized by
	 * SetOncePicture or ChangePicture.
	 */
	private void SetPicture(){
 		partID=0;
		newpartID=0;
		ColorPartsRotate.Reset();
		try{
			Bitmap bitmap_b = BitmapFactory.decodeResource(getResources(),RotatePuzzleMain.ActiveImage);
			if(bitmap_b!=null){
				Bitmap b1 = Bitmap.createScaledBitmap( bitmap_b, Width,Height, true);
				// The source is recycled once a separate scaled copy exists (one of the target size
				// comes back as is). The scaled copy is recycled after its pixels are read.
				if(b1!=bitmap_b) bitmap_b.recycle();
				b1.getPixels(pixels,0,Width,0,0,Width,Height);
				b1.recycle();	
				for(int i=0;i<NumRow;i++){
					for(int j=0;j<NumCol;j++){
						int k=0;
						int ind = i*NumCol+j;
						// Tile start in pixels, with row stride Width. Example: Width 720 and 3x3
						// tiles of 240, tile i=1,j=2 starts at 480+172800 = 173280. With Width
						// 1080 and 7 columns, tiles are 154 wide and the last 2 pixel columns go
						// unused.
						int pixel_start = j*OneRowWidth+i*OneColHeight*Width;
						for(int h=0;h<OneColHeight;h++){
					    	System.arraycopy(pixels, pixel_start, new_pixels, k, OneRowWidth);
					    	k+=OneRowWidth;
					    	pixel_start+=Width;
				    	}
				    	// createBitmap copies the colors, so new_pixels can be refilled for the
				    	// next tile.
				    	part[ind] = Bitmap.createBitmap(new_pixels, OneRowWidth, OneColHeight, Bitmap.Config.RGB_565);
				    	Point one_point = new Point();
						one_point.x=OneRowWidth*j;
						one_point.y=HeightOffset+OneColHeight*i;
						point[ind]=one_point;
						aim_point[ind]=one_point;
					}
				}
				for(int i=0;i<PartNum;i++){
					// Tiles are made in index order after Reset; their getID values are used in
					// onTouchEvent as colorparts indexes.
					colorparts[i] = new ColorPartsRotate(part[i],point[i],aim_point[i]);	
				}
				RandomizePart();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}				
	}
	public void SetOncePicture(){
		try {
			// Any NullPointerException below is swallowed, which leaves the view unset.
			if(RotatePuzzleMain.showButton!=null){
				NumRow = RotatePuzzleMain.RowPref;
				NumCol = RotatePuzzleMain.ColPref;
				PartNum = NumCol*NumRow;  
				colorparts = new ColorPartsRotate[PartNum];
				point = new Point [PartNum];
				aim_point = new Point [PartNum];
				part = new Bitmap [PartNum];
				// Modulo wraps the index: ActiveInd 7 with 5 images picks image 2.
				RotatePuzzleMain.ActiveImage = Start.Images.get(RotatePuzzleMain.ActiveInd%Start.Images.size());
				ViewGroup.LayoutParams params = RotatePuzzleMain.showButton.getLayoutParams();
				Width =RotatePuzzleMain.dm.widthPixels;
				Height = Width;
				// Centers the board in the height left by the button and the ad. Example: 1920 -
				// 150 - 1080 - 170 = 520, halved to 260.
				HeightOffset = (RotatePuzzleMain.dm.heightPixels-params.height-Height-RotatePuzzleMain.adparams_height)/2;
				pixels = new int[Width*Height];
				OneRowWidth = Width/NumCol;
				OneColHeight = Height/NumRow;
				new_pixels = new int[OneRowWidth*OneColHeight];		
				SetPicture();
			}
		}
		catch(NullPointerException e){
		}
	}
	/**
	 * Keeps the board size and the pixel buffer of SetOncePicture; the pieces and their buffer
	 * are sized anew from RowPref and ColPref.
	 */
	public void ChangePicture(){
		NumRow = RotatePuzzleMain.RowPref;
		NumCol = RotatePuzzleMain.ColPref;
		PartNum = NumCol*NumRow;  
		colorparts = new ColorPartsRotate[PartNum];
		point = new Point [PartNum];
		aim_point = new Point [PartNum];
		part = new Bitmap [PartNum];
		OneRowWidth = Width/NumCol;
		OneColHeight = Height/NumRow;
		new_pixels = new int[OneRowWidth*OneColHeight];
		SetPicture();
	}
	/**
	 * Other tiles are painted first and the held tile last, so it lies on top; exceptions are
	 * swallowed.
	 */
	protected void onDraw(Canvas canvas) {
		try{
			canvas.drawColor(0xFF68C5DC);
			for(int i=0;i<PartNum;i++){
				if(i!=partID){
					ColorPartsRotate mycolor_parts = colorparts[i];
					canvas.drawBitmap(mycolor_parts.getBitmap(), mycolor_parts.getX(), mycolor_parts.getY(), null);
				}	
			}	
			if(isRotate){
				// The win check sees the new angle, and the bitmap is turned afterwards so this
				// frame already shows the turn.
				colorparts[partID].setAngle(colorparts[partID].getAngle()+90);
				isRotate = false;
				if(IsComplete()){
					RotatePuzzleMain.PlayWin = true;
				}
				colorparts[partID].setBitmap(RotateBitmap(colorparts[partID]));	
			}
			canvas.drawBitmap(colorparts[partID].getBitmap(),colorparts[partID].getX(),colorparts[partID].getY(),null);
		}
		catch(Exception e){
		}
	}
	/**
	 * Builds a new bitmap turned 90 degrees clockwise; its width and height swap when tiles are
	 * not square.
	 */
	public static Bitmap RotateBitmap(ColorPartsRotate mycolor_parts) {
		Bitmap sourceBitmap = mycolor_parts.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(sourceBitmap,0, 0,
	        sourceBitmap.getWidth(), sourceBitmap.getHeight(),matrix, true);
	}
	/**
	 * Returns true so the view keeps receiving the gesture; each event redraws.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x=(int)event.getX();
		int y=(int)event.getY();
		ColorPartsRotate mycolor_parts;
		boolean flag;
		switch (action) {
			case  MotionEvent.ACTION_DOWN:
				try{
					if(State==0){
						for(int i=0;i<PartNum;i++){
							mycolor_parts = colorparts[i];
							// Strict bounds: a touch exactly on an edge picks nothing, and the
							// first match in array order wins.
							flag = x>mycolor_parts.getX() && x<mycolor_parts.getX()+mycolor_parts.getWidth() &&
									y>mycolor_parts.getY() && y<mycolor_parts.getY()+mycolor_parts.getHeight();
							if(flag){
								partID = mycolor_parts.getID();
								startX = mycolor_parts.getX();
								startY = mycolor_parts.getY();
								RelativeX = x -startX; 
								RelativeY = y -startY;
								State = 1;
								break;
							}
						}
					}
				}
				catch (NullPointerException e) {
				}
				break;
			case MotionEvent.ACTION_UP:
				try{
					if(State==1){
						newpartID=partID;
						for(int i=0;i<PartNum;i++){
							mycolor_parts = colorparts[i];
							// Skips the held tile, which lies under the finger.
							flag = mycolor_parts.getID()!=partID && x>mycolor_parts.getX() && x<mycolor_parts.getX()+mycolor_parts.getWidth() &&
									y>mycolor_parts.getY() && y<mycolor_parts.getY()+mycolor_parts.getHeight();
							if(flag){
								newpartID = mycolor_parts.getID();
								break;
							}
						}
						if(partID!=newpartID){
							if(!(colorparts[partID].getX()==startX && colorparts[newpartID].getY()==startY)){	
								SwapParts(partID,newpartID,startX,startY,false);			
							}
							else {
								State = 0;
								break;	
							}
						}else{
							// Released over no other tile: the tile goes back to its start cell
							// and turns at the next draw.
							colorparts[partID].setX(startX);
							colorparts[partID].setY(startY);
							isRotate = true;
						}
						if(IsComplete()){
							RotatePuzzleMain.PlayWin = true;
						}
						State=0;
					}
				}
				catch(NullPointerException e){
				e.printStackTrace();	
				}
					break;
			case  MotionEvent.ACTION_MOVE :
				try{	
					if(State==1){
						colorparts[partID].setX(x-RelativeX);
						colorparts[partID].setY(y-RelativeY);
					}
				}	
				catch(NullPointerException e){
					e.printStackTrace();
				} 
				break;
			}
		invalidate();
		return true;
		}
}
