/*
 * Tests the two stage pickers and the five-stage list; Difficulty holds stages 1 to 10 and
 * Difficulty1 holds stages 11 to 20. A stage's stars follow the score saved in that stage's own
 * preferences file. A stage opens only once the "level" value in "levelPref" has reached the stage
 * before it. Tests write those preferences before building a picker, so the picker reads them
 * while it is set up.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StagePickerTest extends GameTest {

	private static View stageButton(Activity picker, int stage) {
		// Buttons are found by name through GameTest.id, e.g. stage 12 is imagestage12.
		return picker.findViewById(id("imagestage" + stage));
	}

	private static String opened(Activity screen) {
		// The short class name keeps its leading dot, so Stage3 comes back as ".Stage3".
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	private static void setLevel(int level) {
		RuntimeEnvironment.getApplication().getSharedPreferences("levelPref", Context.MODE_PRIVATE)
				.edit().putInt("level", level).commit();
	}

	private static int starsShown(Activity picker, int stage) {
		// The stars sit in the second child of the button's parent, and only the visible star
		// views are counted.
		ViewGroup stars = (ViewGroup) ((ViewGroup) stageButton(picker, stage).getParent()).getChildAt(1);
		int shown = 0;
		for (int i = 0; i < stars.getChildCount(); i++)
			if (stars.getChildAt(i).getVisibility() == View.VISIBLE)
				shown++;
		return shown;
	}

	/** Each stage's own file, key and thresholds: {stage, saved score, stars shown}. */
	private static final int[][] STARS = {
			{1, 5, 1}, {2, 10, 2}, {3, 15, 2}, {4, 15, 3}, {5, 25, 2}, {6, 20, 1}, {7, 30, 3},
			{8, 25, 2}, {9, 35, 2}, {10, 40, 3}, {11, 30, 2}, {12, 30, 1}, {13, 50, 3}, {14, 45, 2},
			{15, 40, 1}, {16, 45, 2}, {17, 60, 3}, {18, 50, 1}, {19, 55, 2}, {20, 70, 3}};

	@Test
	public void eachStagesStarsFollowItsSavedScore() {
		// Thresholds differ per stage: stage 4 with 15 points shows 3 stars, while stage 3 with
		// the same 15 shows 2.
		for (int[] row : STARS)
			saveScore(row[0], row[1]);
		Activity first = Robolectric.buildActivity(Difficulty.class).setup().get();
		// Both pickers are built after the scores are saved, since each one reads them during
		// setup.
		Activity second = Robolectric.buildActivity(Difficulty1.class).setup().get();
		for (int[] row : STARS)
			assertEquals("stage " + row[0] + " score " + row[1], row[2],
					starsShown(row[0] <= 10 ? first : second, row[0]));
	}

	@Test
	public void aStageOpensOnceTheLevelBeforeItIsReachedElseTheLockedDialog() {
		for (int stage = 1; stage <= 20; stage++) {
			Class<? extends Activity> type = stage <= 10 ? Difficulty.class : Difficulty1.class;
			Activity picker = Robolectric.buildActivity(type).setup().get();
			// Stage 1 is always open. Every later stage first gets a level one short and must show
			// the locked dialog instead of starting anything.
			boolean gated = stage != 1;
			if (gated) {
				// For stage 5, level 3 must lock it, and level 4, set below, must open it.
				setLevel(stage - 2);
				tap(stageButton(picker, stage));
				assertNull("stage " + stage, shadowOf(picker).getNextStartedActivity());
				Dialog locked = ShadowDialog.getLatestDialog();
				assertTrue("stage " + stage, locked.isShowing());
				tap(locked.findViewById(R.id.okbtn));
				assertFalse(locked.isShowing());
			}
			setLevel(gated ? stage - 1 : 0);
			tap(stageButton(picker, stage));
			assertEquals(".Stage" + stage, opened(picker));
			assertTrue(picker.isFinishing());
		}
	}

	@Test
	public void pickersLeadToEachOtherAndToTheMenu() {
		Activity first = Robolectric.buildActivity(Difficulty.class).setup().get();
		tap(first.findViewById(R.id.nextlevelbtn));
		assertEquals(".Difficulty1", opened(first));

		// The previous picker has already started an activity, so each check builds a fresh one.
		first = Robolectric.buildActivity(Difficulty.class).setup().get();
		tap(first.findViewById(R.id.imageButton));
		assertEquals(".MenuList", opened(first));

		first = Robolectric.buildActivity(Difficulty.class).setup().get();
		first.onBackPressed();
		assertEquals(".MenuList", opened(first));
		assertTrue(first.isFinishing());

		Activity second = Robolectric.buildActivity(Difficulty1.class).setup().get();
		tap(second.findViewById(R.id.imageButton));
		assertEquals(".Difficulty", opened(second));
		assertTrue(second.isFinishing());
	}

	@Test
	public void pickerMusicPausesInTheBackgroundPlaysOnReturnAndEndsWithThePicker() {
		ActivityController<Difficulty> controller = Robolectric.buildActivity(Difficulty.class).setup();
		// musicPlayer is read directly, so its state can still be checked after the picker is
		// destroyed.
		MediaPlayer music = controller.get().musicPlayer;
		assertTrue(music.isPlaying());
		controller.pause().stop(); // the home key
		assertFalse(music.isPlaying());
		controller.restart().resume();
		assertTrue(music.isPlaying());

		tap(controller.get().findViewById(R.id.imageButton));
		// The tap has left the picker finishing, and destroying it must release the player to END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void stageListOpensEachOfItsFiveStages() {
		Activity list = Robolectric.buildActivity(StageList.class).setup().get();
		for (int stage = 1; stage <= 5; stage++) {
			// The list stays open after each tap, and getNextStartedActivity removes each intent
			// it returns, so the same list can be tapped five times.
			tap(stageButton(list, stage));
			assertEquals(".Stage" + stage, opened(list));
		}
	}
}
