/*
 * Plays stages with the helpers shared from StagesTest and checks how each stage ends. The checks
 * cover which dialog appears, whether the interstitial toast shows for the number of ad ids held,
 * what the saved level keeps and which score and stars a time-out saves.
 */
package com.sylaro.memorypowericrease;

import static com.sylaro.memorypowericrease.StagesTest.card;
import static com.sylaro.memorypowericrease.StagesTest.clearBoard;
import static com.sylaro.memorypowericrease.StagesTest.idle;
import static com.sylaro.memorypowericrease.StagesTest.stageClass;
import static com.sylaro.memorypowericrease.StagesTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.sylaro.memorypowericrease.config.AdConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The branches a stage's end rests on: the win, the time-out and the ad shown at the end. */
public class StageRulesTest extends GameTest {

	@Test
	public void winningWithOneAdIdEndsInTheStarDialogAndTwoIdsShowTheInterstitial() throws Exception {
		// The sample covers both pickers' ranges: stages 1, 2, 11 and 18.
		for (int stage : new int[] { 1, 2, 11, 18 }) {
			for (int ids = 1; ids <= 2; ids++) {
				AdConfig.AdIdList.clear();
				AdConfig.AdIdList.add("banner");
				// The interstitial uses the second id, so with only the banner id no ad toast is
				// expected.
				if (ids == 2)
					AdConfig.AdIdList.add("interstitial");
				// Toasts are remembered across rounds, so the reset keeps an earlier round's toast
				// from being read.
				ShadowToast.reset();
				clearBoard(Robolectric.buildActivity(stageClass(stage)).setup().get());

				assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).isShown());
				assertEquals(ids == 2 ? "Ad interstitial" : null, ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void replayingAnEarlierStageKeepsTheLevelReached() throws Exception {
		SharedPreferences levels = RuntimeEnvironment.getApplication().getSharedPreferences("levelPref", 0);
		for (int stage = 1; stage < 20; stage++) {
			// The level is set back to 20 each round; clearing stage 5, for example, must leave it
			// at 20 rather than lower it.
			levels.edit().putInt("level", 20).commit();
			clearBoard(Robolectric.buildActivity(stageClass(stage)).setup().get());
			assertEquals("stage " + stage, 20, levels.getInt("level", 0));
		}
	}

	@Test
	public void timeOutWithOneAdIdEndsInTheGameOverDialogInEveryStage() {
		AdConfig.AdIdList.add("banner");
		for (int stage = 1; stage <= 20; stage++) {
			Robolectric.buildActivity(stageClass(stage)).setup();
			// 100 seconds outlasts the longest clock, stage 18's 95 seconds.
			idle(100_000);
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gamerestartbtn).isShown());
			assertNull(ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void timeOutShowsTheStarsForThePointsWonAndSavesThem() throws Exception {
		Activity game = Robolectric.buildActivity(Stage2.class).setup().get();
		// Pictures are numbered from 0, so values 0 and 1 pick two of the three pairs, and a scan
		// finds the two cards of each.
		int[][] values = values(game); // 2 columns, 3 rows: play two of the three pairs
		for (int value = 0; value < 2; value++) {
			ImageView first = null, second = null;
			for (int c = 0; c < 2; c++)
				for (int r = 0; r < 3; r++)
					if (values[c][r] == value) {
						if (first == null)
							first = card(game, c, r);
						else
							second = card(game, c, r);
					}
			// The lambda needs an effectively final copy of the second card.
			ImageView last = second;
			tap(first);
			tap(second);
			until(() -> !last.isShown());
		}
		// 20 seconds passes Stage2's 15-second clock.
		idle(20_000);

		Dialog over = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, over.findViewById(R.id.gamedialogfillstar1).getVisibility());
		assertEquals(View.VISIBLE, over.findViewById(R.id.gamedialogfillstar2).getVisibility());
		assertEquals(View.INVISIBLE, over.findViewById(R.id.gamedialogfillstar3).getVisibility());
		// Two pairs at 5 points each give 10, stored as a string under "scorekey2" in the file
		// "stage2". That score lights two stars of three.
		assertEquals("10", RuntimeEnvironment.getApplication().getSharedPreferences("stage2", 0)
				.getString("scorekey2", null));
	}
}
