package com.sylaro.memorypowericrease;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.sylaro.memorypowericrease.config.AdConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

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
		// 600,000 ms is ten minutes of sound; the 0 is no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
		// The list is static, so ids one test adds would reach the next without this.
		AdConfig.AdIdList.clear();
	}

	/** A player's tap, and what it leads to on the main thread. */
	static void tap(View view) {
		view.performClick();
		// Runs what the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits (in real time, 5 s at most) until done, idling the main looper: for the pair check that
	 * a Timer thread posts 300 ms after a pair, or an ad-id fetch.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Always waits 300 ms first, even when done already holds, to cover a Timer's delay.
		Thread.sleep(300);
		// Returns quietly at the deadline; callers must assert on the state afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static int id(String name) {
		try {
			// Lets a test build an id name such as "textscore" + 3; an unknown name fails the
			// test.
			return R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Saves a score as the stage does: file stageN, key scoreKeyN (stages 1, 3, 4) or scorekeyN. */
	static void saveScore(int stage, int score) {
		// Stage 2 gives file "stage2" and key "scorekey2"; stage 3 gives "scoreKey3". commit()
		// writes before the screen under test reads.
		String key = (stage == 1 || stage == 3 || stage == 4 ? "scoreKey" : "scorekey") + stage;
		RuntimeEnvironment.getApplication().getSharedPreferences("stage" + stage, Context.MODE_PRIVATE)
				.edit().putString(key, "" + score).commit();
	}
}
