// Stand-in for the AppLovin interstitial dialog: no ad is ever ready here.
package com.applovin.adview;

public class AppLovinInterstitialAdDialog {
	public boolean isAdReadyToDisplay() {
		return false;
	}

	public void show() {
	}
}
