/*
 * Lists common ad slot sizes in dp and tests whether a width, scaled to pixels for the display
 * density, fits the screen width.
 */
package bradezo.bubble.pack.library;

import android.content.res.Resources;
import android.util.TypedValue;

public class AdProvider {
	public static final int BANNER_AD_HEIGHT = 50;
	public static final int BANNER_AD_WIDTH = 320;

	public static final int MED_BANNER_HEIGHT = 60;
	public static final int MED_BANNER_WIDTH = 480;
	
	public static final int IAB_LEADERBOARD_HEIGHT = 90;
	public static final int IAB_LEADERBOARD_WIDTH = 728;
	
	public static boolean canFit(int adWidth, Resources res) {
        // At density 2.0 a 320 dp banner needs 640 px, so a 600 px screen fails.
        int pixelsToBeChecked = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		adWidth, res.getDisplayMetrics());
        int screenWidth = res.getDisplayMetrics().widthPixels;
        if (screenWidth >= pixelsToBeChecked)
        	return true;
        else
        	return false;
	}
}
