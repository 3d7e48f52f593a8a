package bradezo.bubble.pack.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ColorParts {
	private static int count = 0;
	private Bitmap img;
	private int id;
	private int coordX = 0;//координата x мозаики
	private int coordY = 0; //координата y мозаики
	private int aimX = 0; //координата x цели
	private int aimY = 0; //координата y цели
	private int Height;
	private int Width;	
	
	/**
	 * The bounds-only options are never passed to the decoder, so the full bitmap is decoded;
	 * position fields stay at zero here.
	 */
	public ColorParts(Context ctx, int src){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		img = BitmapFactory.decodeResource(ctx.getResources(), src);
		// Ids come from a counter shared by every instance, so they run 0, 1, 2 until Reset sets
		// it back.
		id = ColorParts.count;	
		ColorParts.count++ ;
		this.Height = img.getHeight();
		this.Width = img.getWidth();
	}
	//resource - Bitmap; start position and aim position
	public ColorParts(Bitmap resource, Point start, Point aim){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		img = resource;	
		
		id = ColorParts.count;
		
		ColorParts.count++;
		
		coordX = start.x;
		coordY = start.y;
		
		aimX = aim.x;
		aimY = aim.y;
		
		this.Height = img.getHeight();
		this.Width = img.getWidth();
	}
	
	/**
	 * Call before building a new set of parts so ids start from 0 again.
	 */
	public static void Reset(){
		ColorParts.count = 0;
	}
	
	/**
	 * The bitmap is unusable afterwards, and getBitmap returns null.
	 */
	public void FreeResource(){
		img.recycle();
		img = null;
	}
	
	public int getHeight(){		
		return Height;
	}
	
	public int getWidth(){
		return Width;
	}
	
	public static int getCount(){
		return count;
	}
	
	public void setX(int x){
		this.coordX = x;
	}
	
	public void setAimX(int x){
		aimX = x;
	}
	
	public int getX(){
		return coordX;
	}
	
	public int getAimX(){
		return aimX;
	}
	//mosaic position setter
	public void setY(int y){
		this.coordY = y;
	}
	//image position setter
	public void setAimY(int y){
		aimY = y;
	}
	//mosaic position value
	public int getY(){
		return coordY;
	}
	//image position value
	public int getAimY(){
		return aimY;
	}
	//returns current shape image ID
	public int getID(){
		return id;
	}
	//returns current shape image
	public Bitmap getBitmap(){
		return img;
	}
}
