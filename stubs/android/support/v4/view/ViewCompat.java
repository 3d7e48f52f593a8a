// Stand-in for the Android support library's ViewCompat: hands on to the platform's View.animate().
package android.support.v4.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewCompat {
	public static ViewPropertyAnimator animate(View view) {
		return view.animate();
	}
}
