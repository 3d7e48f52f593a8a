/*
 * Keeps one static grid of vertex coordinates laid over a bitmap and bends it toward touch points.
 * InitMesh must run first: it lays the grid and copies it to an untouched original. Each touch
 * maps the point through the inverse matrix and rebuilds the warped vertices from that original,
 * so warps never pile up.
 */
package bradezo.bubble.pack.library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

public class BitmapMesh {
	public static final int WIDTH = 20;
	public static final int HEIGHT = 20;
	private static final int COUNT = (WIDTH+1) * (HEIGHT+1);
	
	public static final float[] mVerts = new float[COUNT*2];
	private static final float[] mOrig = new float[COUNT*2];
	
	private static final Matrix mMatrix = new Matrix();
	private static final Matrix mInverse = new Matrix();
	
	private static void setXY(float[] array, int index, float x, float y) {
		array[index*2+0] = x;
		array[index*2+1] = y;
	}
	
	private static void warp(float cx, float cy) {
        final float K = 10000;
        float[] src = mOrig;
        float[] dst = mVerts;
        for (int i = 0; i < COUNT*2; i += 2) {
            float x = src[i+0];
            float y = src[i+1];
            float dx = cx - x;
            float dy = cy - y;
            float dd = dx*dx + dy*dy;
            float d = (float)Math.sqrt(dd);
            // Pull is K over distance cubed, with tiny terms guarding against division by zero:
            // 10000/21.5³ is about 1, so vertices within about 21.5 px snap onto the touch point,
            // while at 100 px pull is 0.01 and a vertex moves a hundredth of the way.
            float pull = K / (dd + 0.000001f);
            pull /= (d + 0.000001f);
            if (pull >= 1) {
                dst[i+0] = cx;
                dst[i+1] = cy;
            } else {
                dst[i+0] = x + dx*pull;
                dst[i+1] = y + dy*pull;
            }
        }
    }
	
	public static void InitMesh(Bitmap bmp){
		final float bmpWidth = bmp.getWidth();
		final float bmpHeight = bmp.getHeight();
		
		int index = 0;
	    for (int y = 0; y <= HEIGHT; y++) {
	        float fy = bmpHeight * y / HEIGHT;
	        for (int x = 0; x <= WIDTH; x++) {
	            float fx = bmpWidth * x / WIDTH;
	            setXY(mVerts, index, fx, fy);
	            setXY(mOrig, index, fx, fy);
	            index += 1;
	        }
	    }
	    
	    mMatrix.setTranslate(0, 0);
	    mMatrix.invert(mInverse);
	}	

	private static int mLastWarpX = -9999;
	private static int mLastWarpY = 0;
	
	public static void onTouchMesh(MotionEvent event){
		float[] mappedPoint = { event.getX(), event.getY() };
		mInverse.mapPoints(mappedPoint);
		
		int x = (int)mappedPoint[0];
	    int y = (int)mappedPoint[1];
	    // Moves that land on the same whole-pixel position skip the warp.
	    if (mLastWarpX != x || mLastWarpY != y) {
	    	mLastWarpX = x;
	        mLastWarpY = y;
	        warp(mappedPoint[0], mappedPoint[1]);
	    }
	}
	
	public static Matrix getMatrix(){
		return mMatrix;
	}
}
