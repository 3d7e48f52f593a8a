package bradezo.bubble.pack.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ColorPartsRotate {
	private static int count = 0;
	private Bitmap img;
	private int id;
	private int coordX = 0;//координата x мозаики
	private int coordY = 0; //координата y мозаики
	private int aimX = 0; //координата x цели
	private int aimY = 0; //координата y цели
	private int Height;
	private int Width;
	private float angle;
	private boolean goRight = true;
	private boolean goDown = true;
	
	//resource - Bitmap; start position and aim position
	public ColorPartsRotate(Bitmap resource, Point start, Point aim){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		img = resource;	
		
		// Ids share a static counter across all instances, restarted only by Reset.
		id = ColorPartsRotate.count;
		
		ColorPartsRotate.count++;
		
		coordX = start.x;
		coordY = start.y;
		
		aimX = aim.x;
		aimY = aim.y;
		
		this.Height = img.getHeight();
		this.Width = img.getWidth();
	}
	
	public static void Reset(){
		ColorPartsRotate.count = 0;
	}
	
	public void FreeResource(){
		img.recycle();
		img = null;
	}
	
	/**
	 * Exactly 360 wraps to 0; other values, including those above 360, are kept as given.
	 */
	public void setAngle(float angle){
		this.angle = angle;
		if(this.angle == 360){
			this.angle = 0;
		}
	}
	
	public float getAngle(){
		return this.angle;
	}
	
	public int getHeight(){		
		return Height;
	}
	
	public int getWidth(){
		return Width;
	}
	
	public void setX(int x){
		this.coordX = x;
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
	/**
	 * Recycles the current bitmap first, so the caller must not still hold or draw the old one.
	 */
	public void setBitmap(Bitmap resourse){
		this.img.recycle();
		this.img = null;
		this.img = resourse;
	}	
}
