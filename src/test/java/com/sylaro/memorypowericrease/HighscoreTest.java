package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HighscoreTest extends GameTest {

	private static TextView scoreText(Highscore screen, int stage) {
		return screen.findViewById(screen.getResources()
				.getIdentifier("textscore" + stage, "id", screen.getPackageName()));
	}

	@Test
	public void showsEachStagesSavedScoreOnceThenBackOpensTheMenu() {
		Context app = RuntimeEnvironment.getApplication();
		for (int stage = 1; stage <= 20; stage++) {
			String key = (stage == 1 || stage == 3 || stage == 4 ? "scoreKey" : "scorekey") + stage;
			app.getSharedPreferences("stage" + stage, Context.MODE_PRIVATE).edit()
					.putString(key, "" + 5 * stage).commit();
		}
		Highscore screen = Robolectric.buildActivity(Highscore.class).setup().get();
		for (int stage = 1; stage <= 20; stage++) {
			assertEquals("stage " + stage, "" + 5 * stage, scoreText(screen, stage).getText().toString());
			assertTrue("stage " + stage,
					app.getSharedPreferences("stage" + stage, Context.MODE_PRIVATE).getAll().isEmpty());
		}
		Highscore again = Robolectric.buildActivity(Highscore.class).setup().get();
		assertEquals("", scoreText(again, 1).getText().toString());

		screen.findViewById(R.id.backbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MenuList.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
