// Stand-in for the Heyzap interstitial: no ad is ever available here.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
	public static boolean isAvailable() {
		return false;
	}

	public static void display(Activity activity) {
	}
}
