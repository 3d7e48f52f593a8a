/*
 * Shows a randomly chosen picture under a cover layer and erases the cover along the finger's path
 * so the picture shows through. onSizeChanged first computes the drawing size and builds the
 * shared stroke paint and path. SetPicture then loads and scales an image and builds the cover,
 * and onDraw stacks picture and cover each frame. Touch events extend the path, which is stamped
 * onto the cover's canvas with a transparent SRC paint, so those pixels become fully transparent.
 * The paint, path, transfer mode and size live in static fields shared by every instance, and
 * bmp_ref records allocated bitmaps so later calls can recycle them together.
 */
package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Random;

import bradezo.bubble.pack.library.BitmapMesh;

public class ScratchView extends View {

	private Canvas mCanvas;
	private float mX, mY;
	/**
	 * Minimum movement in pixels on either axis before a move adds a segment; from (10,10), a move
	 * to (12,13) is ignored while one to (15,11) adds a curve.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	public static Paint mPaint;
	private static Path mPath;
	public static Context MyContext;
	static ViewGroup.LayoutParams bparams;
	static int Height, Width;
	MotionEvent savedEvent;
	Paint paint =new Paint();
	/**
	 * 4x5 color matrix whose three color rows start with the 0.3/0.59/0.11 luminance weights, so
	 * every output channel gets the same gray value until color mode gives each channel weights of
	 * its own; the last row keeps alpha unchanged.
	 */
	float[] mat= new float[]{
	        (float) 0.3,(float) 0.59,(float) 0.11,0,0,
	        (float) 0.3,(float) 0.59,(float) 0.11,0,0,	                
	        (float) 0.3,(float) 0.59,(float) 0.11,0,0,
	        0,0,0,1,0										
	    };
	Paint p=new Paint();
	Random rand ;
	static Xfermode xmode;
	ColorFilter c_filter;
	/**
	 * FillBitmap is the picture, MaskBitmap the recolored cover in gray and color modes, and
	 * mBitmap the solid cover in hide mode; bitmap holds the last ConvertToRandomColor result.
	 */
	Bitmap FillBitmap, MaskBitmap,bitmap,mBitmap;
	Canvas tempCanvas;
	/**
	 * Set when the finger lifts, so the next onDraw in hide mode replays the saved event to
	 * BitmapMesh once.
	 */
	private boolean isMeshActivity;
	/**
	 * Bitmaps created here are added so SetPicture and FreeRes can recycle them in one pass,
	 * newest first.
	 */
	LinkedList<Bitmap> bmp_ref;
	
	public ScratchView(Context c, AttributeSet attrs) {
		super(c, attrs);
		MyContext = c;
        setFocusable(true);
        setFocusableInTouchMode(true);
        rand = new Random();
        bmp_ref=new LinkedList<Bitmap>();
    }

	/**
	 * Stacks the picture and the current cover onto the given canvas, without the mesh transform
	 * or the stroke in progress.
	 */
	public void DrawCanvas(Canvas canvas){
		if (ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_HIDE){	
			canvas.drawBitmap(FillBitmap, 0, 0, null);
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		else{
			canvas.drawBitmap(FillBitmap, 0, 0, null);
			canvas.drawBitmap(MaskBitmap, 0, 0, null);
		}
		
	}
	/**
	 * Drops all drawing state, including the static paint, path and transfer mode shared with
	 * other instances, and recycles each recorded bitmap.
	 */
	public void FreeRes(){
		paint=null;
		mPath=null;
		mPaint=null;		
		mCanvas=null;
		tempCanvas=null;
		rand =null;
		mat=null;
		xmode=null;
		c_filter=null;
		FillBitmap=null;
		mBitmap=null;
		MaskBitmap=null;
		while (!bmp_ref.isEmpty()){
			bmp_ref.removeLast().recycle();
		}
		bmp_ref.clear();
		bmp_ref=null;
		
	}

	/**
	 * Must run before SetPicture or any touch handling, because those use mPath, Width and Height.
	 * The height leaves room for the mode button and the ad: with 1920 pixels, a 120 button and a
	 * 100 ad, Height is 1700.
	 */
	public static void PuzzleViewInit(){
		bparams = ScratchMain.modeButton.getLayoutParams();
		Height = ScratchMain.dm.heightPixels - bparams.height - ScratchMain.adparams_height;
		Width=ScratchMain.dm.widthPixels;
		mPath = new Path();
		mPaint = new Paint();	
		mPaint.setStyle(Paint.Style.STROKE);
		// SRC writes the paint's transparent color straight into the destination instead of
		// blending, so a stroke clears the cover to alpha 0.
		xmode =new PorterDuffXfermode(PorterDuff.Mode.SRC);
		mPaint.setXfermode(xmode);		
		mPaint.setStrokeWidth(ScratchMain.LineWidth);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.TRANSPARENT);
	}
	public static Context GetContext(){
		return MyContext;
	}
	/**
	 * Returns a recolored copy of b drawn through the color matrix; in color mode each weight of the
	 * three color rows is random, otherwise all three rows take the grayscale weights.
	 */
	public Bitmap ConvertToRandomColor(Bitmap b){
		bitmap=Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		bmp_ref.add(bitmap);
	    //ColorPotions
	    if (ScratchMain.PicMode== ScratchMain.PICTURE_MODE.PICTURE_COLOR){
	        // Indexes 0-2, 5-7 and 10-12 are the input weights of the red, green and blue output
	        // rows; each weight is drawn from [0,1).
	        mat[0]=rand.nextFloat(); mat[5]=rand.nextFloat(); mat[10]=rand.nextFloat();
	        mat[1]=rand.nextFloat(); mat[6]=rand.nextFloat(); mat[11]=rand.nextFloat();
	        mat[2]=rand.nextFloat(); mat[7]=rand.nextFloat(); mat[12]=rand.nextFloat();
		}
	    //Black & White
	    else
	    {
	        // Rewrites the gray weights because an earlier call in color mode may have left random
	        // values in mat.
	        mat[0]=mat[5]=mat[10] =(float) 0.3;
	        mat[1]=mat[6]=mat[11] =(float) 0.59;
	        mat[2]=mat[7]=mat[12] =(float) 0.11;
	    }
	    c_filter=new ColorMatrixColorFilter(mat);	    
	    p.setColorFilter(c_filter);	    
	    tempCanvas=new Canvas(bitmap);
	    tempCanvas.drawBitmap(b, 0, 0, p); 
	    return bitmap;
	}
	public void SetPicture(){
		Context context=getContext();
		// Recycling the recorded bitmaps first frees the previous picture and cover before new
		// full-size bitmaps are allocated.
		while (!bmp_ref.isEmpty()){
			bmp_ref.removeLast().recycle();
		}
		if (FillBitmap != null) {
			FillBitmap.recycle();
			FillBitmap = null;
		}
		if (MaskBitmap != null) {
			MaskBitmap.recycle();
			MaskBitmap = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mCanvas != null) {
			mCanvas = null;
		}
		System.gc();
		try {
			mBitmap = Bitmap.createBitmap(Width, Height,
					Bitmap.Config.ARGB_8888);
			bmp_ref.add(mBitmap);
			if ((ScratchMain.PicMode != ScratchMain.PICTURE_MODE.PICTURE_GRAY)
					&& (ScratchMain.PicMode != ScratchMain.PICTURE_MODE.PICTURE_COLOR)) {
				// OR with 0xFF000000 sets the alpha byte, giving an opaque cover of a random
				// color.
				mBitmap.eraseColor(rand.nextInt() | 0xFF000000);
				mCanvas = new Canvas(mBitmap);
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), Start.Images.get(rand
								.nextInt(Start.Images.size())));
				FillBitmap = Bitmap.createScaledBitmap(bitmap, Width,
						Height, true);
				bmp_ref.add(FillBitmap);
				// createScaledBitmap can return its source when no scaling is needed, so the
				// decoded image is recycled only when a separate copy was made.
				if (FillBitmap != bitmap) bitmap.recycle();
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), Start.Images.get(rand
								.nextInt(Start.Images.size())));
				FillBitmap = Bitmap.createScaledBitmap(bitmap, Width,
						Height, true);
				bmp_ref.add(FillBitmap);
				// In gray and color modes the cover is a recolored copy of the picture, and
				// strokes go into MaskBitmap instead of mBitmap.
				Bitmap b = ConvertToRandomColor(FillBitmap);
				MaskBitmap = Bitmap.createScaledBitmap(b, Width, Height,
						false);
				bmp_ref.add(MaskBitmap);
				if (FillBitmap != bitmap) bitmap.recycle();
				b.recycle();
				mCanvas = new Canvas(MaskBitmap);
				mBitmap.eraseColor(0xFF8888FF);
			}			
			BitmapMesh.InitMesh(FillBitmap);
			mPath.reset();
			invalidate();
		} catch (Exception | OutOfMemoryError e) {
			// Retries the same build once after a garbage collection; an Exception on this second
			// try is printed and the method returns.
			try {
				System.gc();
				mBitmap = Bitmap.createBitmap(Width, Height,
						Bitmap.Config.ARGB_8888);
				bmp_ref.add(mBitmap);
				if ((ScratchMain.PicMode != ScratchMain.PICTURE_MODE.PICTURE_GRAY)
						&& (ScratchMain.PicMode != ScratchMain.PICTURE_MODE.PICTURE_COLOR)) {
					mBitmap.eraseColor(rand.nextInt() | 0xFF000000);
					mCanvas = new Canvas(mBitmap);
					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), Start.Images.get(rand
									.nextInt(Start.Images.size())));
					FillBitmap = Bitmap.createScaledBitmap(bitmap, Width,
							Height, true);
					bmp_ref.add(FillBitmap);
					if (FillBitmap != bitmap) bitmap.recycle();
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), Start.Images.get(rand
									.nextInt(Start.Images.size())));
					FillBitmap = Bitmap.createScaledBitmap(bitmap, Width,
							Height, true);
					bmp_ref.add(FillBitmap);
					Bitmap b = ConvertToRandomColor(FillBitmap);
					MaskBitmap = Bitmap.createScaledBitmap(b, Width, Height,
							false);
					bmp_ref.add(MaskBitmap);
					if (FillBitmap != bitmap) bitmap.recycle();
					b.recycle();
					mCanvas = new Canvas(MaskBitmap);
					mBitmap.eraseColor(0xFF8888FF);
				}
				BitmapMesh.InitMesh(FillBitmap);
				mPath.reset();
				invalidate();
			} catch(Exception e1){ e1.printStackTrace(); }
		}
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {		
		try{			
			// With no picture yet, this frame draws nothing; SetPicture ends with invalidate,
			// which schedules the next draw.
			if (FillBitmap == null)
				SetPicture();
			else{
				if (ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_HIDE ){
					canvas.concat(BitmapMesh.getMatrix());
					canvas.drawBitmapMesh(FillBitmap, BitmapMesh.WIDTH,
							BitmapMesh.HEIGHT, BitmapMesh.mVerts, 0, null, 0, null);
					// The stroke in progress is stamped onto the cover each frame, so erasing
					// shows before the finger lifts; touch_up stamps it a final time.
					mCanvas.drawPath(mPath, mPaint);
					canvas.drawBitmap(mBitmap, 0, 0, paint);
					if(isMeshActivity){
						// The copy saved in onTouchEvent is moved to (0,0) and replayed once, and
						// the flag is cleared so the redraw it requests does not replay again.
						savedEvent.setLocation(0, 0);
						BitmapMesh.onTouchMesh(savedEvent);
						isMeshActivity =false;
						invalidate();
					}
				}
				else
				{
					canvas.drawBitmap(FillBitmap, 0, 0, paint);
					mCanvas.drawPath(mPath, mPaint);
					canvas.drawBitmap(MaskBitmap, 0, 0, paint);
				}
			}
		}
	catch (NullPointerException e) {
			Log.d("ERRORRRRRRRRRRRR","Null PointerException");
		}
		catch(RuntimeException e){			
			System.gc();
			SetPicture();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		try {
			PuzzleViewInit();
			mBitmap = Bitmap.createBitmap(Width, Height,
					Bitmap.Config.ARGB_8888);
			bmp_ref.add(mBitmap);
			mCanvas = new Canvas(mBitmap);
			// Each size change starts a new picture in hide mode.
			ScratchMain.PicMode=ScratchMain.PICTURE_MODE.PICTURE_HIDE;
			SetPicture();

		} catch (NullPointerException e) {
			Log.d("ERRORRRRRRRRRRRR","Null PointerException");
		}
	}

	private void touch_start(float x, float y) {		
		
		if(mPath != null)
		{
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
	}

	private void touch_move(float x, float y) {
		if(mPath != null)
		{		
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves to the midpoint of the last point and the new one, with the last point as
				// control; from (10,10) to (20,14) the curve ends at (15,12).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}
	}

	private void touch_up() {
		if(mPath != null && mPaint != null){
			// Closes the stroke at the last accepted point, which can differ from the lift
			// position by less than TOUCH_TOLERANCE.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The cast truncates, so a touch at 12.7 is handled as 12.0.
			float x = (int) event.getX();
			float y = (int) event.getY();
			// obtain copies the event because the system may reuse the passed instance after this
			// method returns, and onDraw needs it later.
			savedEvent = MotionEvent.obtain(event);
			// BitmapMesh sees every event before the path logic, including actions the switch
			// ignores.
			BitmapMesh.onTouchMesh(event);
			switch (event.getAction()) {			
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:				
				touch_move(x, y);				
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				isMeshActivity = true;	
				break;
			}
		} catch (NullPointerException e) {
		}
		invalidate();		
		// Returning true keeps this view receiving the moves and the lift of a gesture that began
		// with ACTION_DOWN.
		return true;
	}
}
