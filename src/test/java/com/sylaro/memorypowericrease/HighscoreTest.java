/*
 * Checks the high-score screen. It shows each stage's saved score, empties that stage's
 * preferences file while doing so, and its back button opens the menu and finishes the screen.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HighscoreTest extends GameTest {

	private static TextView scoreText(Highscore screen, int stage) {
		return screen.findViewById(id("textscore" + stage));
	}

	@Test
	public void showsEachStagesSavedScoreOnceThenBackOpensTheMenu() {
		Context app = RuntimeEnvironment.getApplication();
		// Distinct scores let each text view be matched to its stage, e.g. stage 7 must show "35".
		for (int stage = 1; stage <= 20; stage++)
			saveScore(stage, 5 * stage);
		Highscore screen = Robolectric.buildActivity(Highscore.class).setup().get();
		for (int stage = 1; stage <= 20; stage++) {
			assertEquals("stage " + stage, "" + 5 * stage, scoreText(screen, stage).getText().toString());
			assertTrue("stage " + stage,
					app.getSharedPreferences("stage" + stage, Context.MODE_PRIVATE).getAll().isEmpty());
		}
		// A second screen finds every file already emptied by the first, so stage 1 shows ""
		// rather than "5".
		Highscore again = Robolectric.buildActivity(Highscore.class).setup().get();
		assertEquals("", scoreText(again, 1).getText().toString());

		tap(screen.findViewById(R.id.backbtn));
		assertEquals(MenuList.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
