/*
 * Shows a rotation puzzle: a square board as wide as the screen is cut into NumRow x NumCol tiles
 * that are not shuffled but each start turned by an extra 90, 180 or 270 degrees. Releasing a held
 * tile over no other tile sends it back and turns it a further 90 degrees. SetOncePicture sizes
 * the board from RotateMain's static fields and must run before ChangePicture; both end in
 * SetPicture, which cuts and turns the tiles. onTouchEvent tracks a press through State, and
 * onDraw applies a pending turn, sets RotateMain.PlayWin once every angle is 0, and paints.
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

public class RotateView extends View {
		
	/**
	 * Static; FreeRes clears it, so GetContext returns null after release until another view is
	 * constructed.
	 */
	public static Context MyContext = null;
	private int partID;
	private int newpartID;
	int pixels[] ;
	int new_pixels[];
	int NumCol;
	int NumRow;
	int OneRowWidth;
	int OneColHeight;
	private Point point[];
	private Point aim_point[];
	private ColorPartsRotate colorparts[] ;
	Bitmap part[];
	int PartNum;
	static int Height;
	static int HeightOffset;
	int Width;
	/**
	 * 0 means no tile is held; 1 means a press landed on a tile and moves drag it.
	 */
	int State=0;
	int startX;
	int startY;
	int RelativeX;
	int RelativeY;
	public boolean isRotate = false;
	Random rand;
	
 	public static Context GetContext(){
		return MyContext;	
	}
	public RotateView(Context context, AttributeSet attrs) {
			
		super(context, attrs);
		MyContext=context;
	// make sure we get key events
		setFocusable(true);
		setFocusableInTouchMode(true);	
		rand = new Random();
	} 
	/**
	 * Needs part and colorparts allocated, as after SetOncePicture; recycled bitmaps must not be
	 * drawn again.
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
		MyContext = null;
	}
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
		for(int j=0;j<NumCol;j++){
			for(int i=0;i<NumRow;i++){
				// nextInt(3)+1 yields 1, 2 or 3, so each tile gets 90, 180 or 270 degrees added
				// and never a full 360.
				int rotate_times = rand.nextInt(3)+1; 
				int ind = j*NumRow+i;
				colorparts[ind].setAngle(colorparts[ind].getAngle()+(90*rotate_times));
				// The bitmap turns by the same amount in one step, for example one 270 degree turn
				// when rotate_times is 3.
				colorparts[ind].setBitmap(RotateBitmap(colorparts[ind],90*rotate_times));
			}
		}
	}
	/**
	 * Only angles count here; tile positions are not checked.
	 */
	private boolean IsComplete() {
		for(int i=0;i<PartNum;i++){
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
			Bitmap bitmap_b = BitmapFactory.decodeResource(getResources(),RotateMain.ActiveImage);
			if(bitmap_b!=null){
				// The source is recycled only when scaling made a separate copy; the copy is
				// recycled once its pixels are read.
				Bitmap b1 = Bitmap.createScaledBitmap( bitmap_b, Width,Height, true);
				if(b1!=bitmap_b) bitmap_b.recycle();
				b1.getPixels(pixels,0,Width,0,0,Width,Height);
				b1.recycle();	
				for(int i=0;i<NumRow;i++){
					for(int j=0;j<NumCol;j++){
						int k=0;
						int ind = i*NumCol+j;
						// Tile start with row stride Width. Example: Width 720 with 3 rows and 3
						// columns, tile i=2,j=1 starts at 240+345600 = 345840, and each copied row
						// then advances by Width.
						int pixel_start = j*OneRowWidth+i*OneColHeight*Width;
						for(int h=0;h<OneColHeight;h++){
					    	System.arraycopy(pixels, pixel_start, new_pixels, k, OneRowWidth);
					    	k+=OneRowWidth;
					    	pixel_start+=Width;
				    	}
				    	// new_pixels is reused for each tile; createBitmap copies its colors, and
				    	// RGB_565 drops alpha.
				    	part[ind] = Bitmap.createBitmap(new_pixels, OneRowWidth, OneColHeight, Bitmap.Config.RGB_565);
				    	Point one_point = new Point();
						one_point.x=OneRowWidth*j;
						one_point.y=HeightOffset+OneColHeight*i;
						point[ind]=one_point;
						aim_point[ind]=one_point;
					}
				}
				for(int i=0;i<PartNum;i++){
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
			if(RotateMain.showButton!=null){
				NumRow = RotateMain.RowPref;
				NumCol = RotateMain.ColPref;
				PartNum = NumCol*NumRow;  
				colorparts = new ColorPartsRotate[PartNum];
				point = new Point [PartNum];
				aim_point = new Point [PartNum];
				part = new Bitmap [PartNum];
				// Modulo keeps the index in range: ActiveInd 12 with 5 images picks image 2.
				RotateMain.ActiveImage = Start.Images.get(RotateMain.ActiveInd%Start.Images.size());
				ViewGroup.LayoutParams params = RotateMain.showButton.getLayoutParams();
				Width =RotateMain.dm.widthPixels;
				Height = Width;
				// Centers the board vertically in the height left after the button and ad areas.
				HeightOffset = (RotateMain.dm.heightPixels-params.height-Height-RotateMain.adparams_height)/2;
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
	 * are sized anew from the preferences.
	 */
	public void ChangePicture(){
		NumRow = RotateMain.RowPref;
		NumCol = RotateMain.ColPref;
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
	protected void onDraw(Canvas canvas) {
		try{
			canvas.drawColor(0xFF68C5DC);
			for(int i=0;i<PartNum;i++){
				// The held tile is painted last so it stays on top.
				if(i!=partID){
					ColorPartsRotate mycolor_parts = colorparts[i];
					canvas.drawBitmap(mycolor_parts.getBitmap(), mycolor_parts.getX(), mycolor_parts.getY(), null);
				}	
			}	
			if(isRotate){
				// IsComplete runs after the angle change, so the final turn can set the win; the
				// bitmap turns afterwards so this frame shows it.
				colorparts[partID].setAngle(colorparts[partID].getAngle()+90);
				isRotate = false;
				if(IsComplete()){
					RotateMain.PlayWin = true;
				}
				colorparts[partID].setBitmap(RotateBitmap(colorparts[partID]));	
			}
			canvas.drawBitmap(colorparts[partID].getBitmap(),colorparts[partID].getX(),colorparts[partID].getY(),null);
		}
		catch(Exception e){
		}
	}
	public static Bitmap RotateBitmap(ColorPartsRotate mycolor_parts) {
		Bitmap sourceBitmap = mycolor_parts.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(sourceBitmap,0, 0,
	        sourceBitmap.getWidth(), sourceBitmap.getHeight(),matrix, true);
	}
	/**
	 * angle is in degrees; positive values turn clockwise on screen, and the result's sides swap
	 * for 90 or 270.
	 */
	public static Bitmap RotateBitmap(ColorPartsRotate mycolor_parts, float angle) {
		Bitmap sourceBitmap = mycolor_parts.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(sourceBitmap,0, 0,
	        sourceBitmap.getWidth(), sourceBitmap.getHeight(),matrix, true);
	}
	/**
	 * Returns true so the view keeps getting the rest of the gesture; every event triggers a
	 * redraw.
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
							// Strict bounds: a touch exactly on an edge picks no tile, and the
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
					if(State==1){
						newpartID=partID;
						for(int i=0;i<PartNum;i++){
							mycolor_parts = colorparts[i];
							// The held tile is left out because it lies under the finger.
							flag = mycolor_parts.getID()!=partID && x>mycolor_parts.getX() && x<mycolor_parts.getX()+mycolor_parts.getWidth() &&
									y>mycolor_parts.getY() && y<mycolor_parts.getY()+mycolor_parts.getHeight();
							if(flag){
								newpartID = mycolor_parts.getID();
								break;
							}
						}
						// Released over no other tile: the tile snaps back to its start cell and
						// turns at the next draw.
						if(partID==newpartID){	
							colorparts[partID].setX(startX);
							colorparts[partID].setY(startY);
							isRotate = true;
						}
						State=0;
					}
				break;
			}
		invalidate();
		return true;
		}
}
