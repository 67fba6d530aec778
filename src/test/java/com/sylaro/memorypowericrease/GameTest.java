package com.sylaro.memorypowericrease;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sylaro.memorypowericrease.config.AdConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs a test in the host (Robolectric): the game's sounds are known to the host's MediaPlayer,
 * and the ad ids that the screens share start empty.
 * <p>
 * The host loops a music clip by posting its events again, twice as many each time round: a short
 * clip would flood the main looper within a minute of a stage, so the sounds last ten minutes, as a
 * song may.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	@Before
	public void setUpHost() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
		AdConfig.AdIdList.clear();
	}

	/** A player's tap, and what it leads to on the main thread. */
	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
