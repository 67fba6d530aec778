package com.sylaro.memorypowericrease.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad settings shared by every screen: the ad ids fetched once from adUrl, and the flags that the
 * screens set when a game ends or a banner leaves the screen.
 */
public class AdConfig {

	/** Ad ids in the order the server lists them: index 0 is the banner, index 1 the interstitial. */
	public static List<String> AdIdList = new ArrayList<String>();

	/** Where the JSON list of ad ids is fetched from. */
	public static String adUrl = "http://localhost:8089/adids.json";

	/** Set when a game ends, by win or by time out. */
	public static boolean timesUp = false;

	/** Cleared when the menu leaves the foreground. */
	public static boolean bannerVisible = false;
}
