/*
 * Launches the game through GameStart and checks that the returned screen is a MenuList under
 * LogoApplication, with a non-default title typeface and its music playing.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends GameTest {

	@Test
	public void launcherOpensTheMenuWithItsTitleFontAndMusic() throws Exception {
		Activity screen = GameStart.launch();

		assertEquals(LogoApplication.class, screen.getApplication().getClass());
		assertEquals(MenuList.class, screen.getClass());
		TextView title = screen.findViewById(R.id.gametitle);
		// This compares identity, so any typeface object other than Typeface.DEFAULT passes.
		assertNotSame(Typeface.DEFAULT, title.getTypeface());
		// Reads the screen's field named "music" by reflection, so renaming that field breaks this
		// test.
		MediaPlayer music = ReflectionHelpers.getField(screen, "music");
		assertTrue(music.isPlaying());
	}
}
