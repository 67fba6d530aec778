/*
 * STAND-IN for the ad network's SDK, which is not rebuilt here. It does no network: a banner is a
 * plain visible view placed in the given layout, an interstitial a toast; both carry their ad id.
 */
package com.sylaro.memorypowericrease.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.memorypowericrease.config.AdConfig;

public class ScoreReporter {

	/** Shows the banner for ad id in layout, in place of what it held. */
	public static void showAd(Activity activity, LinearLayout layout, String id) {
		TextView banner = new TextView(activity);
		banner.setText("Ad " + id);
		banner.setTag(id);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.YELLOW);
		layout.removeAllViews();
		layout.addView(banner);
		AdConfig.bannerVisible = true;
	}

	/** Shows the interstitial for ad id. */
	public static void report(Activity activity, String id) {
		Toast.makeText(activity, "Ad " + id, Toast.LENGTH_LONG).show();
	}
}
