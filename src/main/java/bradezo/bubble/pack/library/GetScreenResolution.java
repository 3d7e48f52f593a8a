package bradezo.bubble.pack.library;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class GetScreenResolution {
	static DisplayMetrics dm;
/**
 * Function gets monitor resolution and caches it in a static field
 * @param wm (WindowManager)
 * @return geomethrical monitor screen parameters (DisplayMetrics containing: int widthPixels and int heightPixels)
 */
public static DisplayMetrics GetDispMetrics(WindowManager wm) 
{
	// Metrics are read once and cached; later calls return the same object even if the display
	// changes.
	if(dm == null){
		dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		
		//Kindle Fire: usable height is reduced by 20 pixels
		if(Build.MODEL.equals("Kindle Fire")){
			dm.heightPixels = dm.heightPixels - 20;
		}
		
	}
	return dm;
}
/**
 * Returns null until the overload taking a WindowManager has run once.
 */
public static DisplayMetrics GetDispMetrics() 
{
	return dm;
 
}
}
