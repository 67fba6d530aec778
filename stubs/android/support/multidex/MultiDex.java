/*
 * STAND-IN for the support library's MultiDex, which is not served here. The runtimes this game
 * runs on load every dex file themselves, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

	public static void install(Context context) {
	}
}
