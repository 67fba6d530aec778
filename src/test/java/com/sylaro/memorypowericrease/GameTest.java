package com.sylaro.memorypowericrease;

import com.sylaro.memorypowericrease.config.AdConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs a test in the host (Robolectric): the game's sounds are known to the host's MediaPlayer,
 * and the ad ids that the screens share start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	@Before
	public void setUpHost() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		AdConfig.AdIdList.clear();
	}
}
