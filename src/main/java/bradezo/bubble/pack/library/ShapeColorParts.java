/*
 * Holds one bitmap part with a sequential id, current and target positions, and a copy of its
 * pixels for transparency tests at single points. Each constructor takes the next id from a
 * class-wide counter that Reset returns to zero, so ids count from 0 in creation order. moveBall
 * bounces the current position between fixed limits.
 */
package bradezo.bubble.pack.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ShapeColorParts {
	private static int count = 0;
	private Bitmap img;	
	private int id;
	private int coordX = 0;
	private int coordY = 0;
	private int aimX = 0;
	private int aimY = 0;
	private int Height;
	private int Width;
	private boolean goRight = true;
	private boolean goDown = true;
	/**
	 * Row-major ARGB copy of the bitmap, Width values per row, filled once at construction.
	 */
	int[] pixels;
	int pixels_len;
	
	/**
	 * The full image is decoded and its size and pixels kept, as for a part built from a bitmap.
	 */
	public ShapeColorParts(Context ctx, int src){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		img = BitmapFactory.decodeResource(ctx.getResources(), src);
		id = ShapeColorParts.count;
		ShapeColorParts.count++;
		this.Height = img.getHeight();
		this.Width = img.getWidth();
		pixels_len = this.Width * this.Height;
		pixels = new int[pixels_len];
		img.getPixels(pixels, 0, this.Width, 0, 0, this.Width, this.Height);
	}
	//resource - Bitmap; start position and aim position
	public ShapeColorParts(Bitmap resource, Point start, Point aim){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		img = resource;	
		
		id = ShapeColorParts.count;
		
		ShapeColorParts.count++;
		
		coordX = start.x;
		coordY = start.y;
		
		aimX = aim.x;
		aimY = aim.y;
		
		this.Height = img.getHeight();
		this.Width = img.getWidth();
		
		pixels_len = this.Width * this.Height;
		pixels = new int[pixels_len];
		resource.getPixels(pixels, 0, this.Width, 0, 0, this.Width, this.Height);		
	}
	
	public static void Reset(){
		ShapeColorParts.count = 0;
	}
	
	public void FreeResource(){
		img.recycle();
		img = null;
		pixels = null;
	}
	
	public boolean isTransparentPoint(int cx, int cy){
		// Row-major index: in a 30 px wide part, point (4, 2) sits at 4 + 2*30 = 64; coordinates
		// must lie inside the image or the array index goes out of range.
		int pos = cx + cy * this.Width;
		// Shift and mask pull out the top byte, alpha, from the packed ARGB int.
		int A =  (pixels[pos] >> 24) & 0xFF;
		int R =  (pixels[pos] >> 16) & 0xFF;
		int G =  (pixels[pos] >> 8) & 0xFF;
		int B =  (pixels[pos]) & 0xFF;
		
		// A point counts as transparent when its alpha is zero, whatever its colour.
		if(A == 0)
			return true;
		return false;		
		
	}
	
	public int getHeight(){		
		return Height;
	}
	
	public int getWidth(){
		return Width;
	}
	
	public static int getCount(){
		return ShapeColorParts.count;
	}
	
	public void setX(int x){
		this.coordX = x;
	}
	
	public int getX(){
		return this.coordX;
	}
	
	public int getAimX(){
		return this.aimX;
	}
	//mosaic position setter
	public void setY(int y){
		this.coordY = y;
	}
	//mosaic position value
	public int getY(){
		return this.coordY;
	}
	//image position value
	public int getAimY(){
		return this.aimY;
	}
	//returns current shape image ID
	public int getID(){
		return this.id;
	}
	//returns current shape image
	public Bitmap getBitmap(){
		return img;
	}
	/**
	 * Direction flips once a coordinate has passed a limit, then the step is applied, so it can
	 * overshoot by one step: at x 268 with step 5 it moves to 273, then turns and returns to 268.
	 */
	public void moveBall(int stepX, int stepY) {
		if(coordX > 270)
			goRight = false;
		if(coordX < 0)
			goRight = true;
		
		if(coordY > 400)
			goDown = false;
		if(coordY < 0)
			goDown = true;
		
		if(goRight)
			coordX = coordX + stepX;
		else
			coordX = coordX - stepX;
		
		if(goDown)
			coordY = coordY + stepY;
		else
			coordY = coordY - stepY;
	}
}
