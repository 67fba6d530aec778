/*
 * Drives the main menu's buttons, dialogs and music. Each test opens a fresh MenuList and taps
 * views through GameTest.tap, so a click and the work it posts both run. The outcome is then read
 * from started intents, dialog state and the menu's private "music" player.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class MenuListTest extends GameTest {

	private static MenuList open() {
		return Robolectric.buildActivity(MenuList.class).setup().get();
	}

	private static Dialog tapInDialog(int id) {
		// Only the newest dialog is searched, so call this right after the tap that opened it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(id));
		return dialog;
	}

	private static boolean playing(MenuList menu) {
		// The player field is private, so it is read by reflection.
		return ReflectionHelpers.<MediaPlayer>getField(menu, "music").isPlaying();
	}

	@Test
	public void newGameAndHighscoreOpenTheirScreensAndLeaveTheMenu() {
		MenuList menu = open();
		tap(menu.findViewById(R.id.btnnewgame));
		assertEquals(Difficulty.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());

		// A new menu is opened because the first one has finished and its started intent has
		// already been taken.
		menu = open();
		tap(menu.findViewById(R.id.btnhighscore));
		assertEquals(Highscore.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void quitAndBackAskFirstThenOkFinishesAndCancelStays() {
		MenuList menu = open();
		tap(menu.findViewById(R.id.btnquite));
		assertFalse(tapInDialog(R.id.cancelbtn).isShowing());
		assertFalse(menu.isFinishing());

		// Both the press and the release are sent, as a real key press does. Idling the looper
		// then runs any work the key handling posted before the dialog is checked.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(menu.isFinishing());
		// Unlike cancel, OK in the quit dialog finishes the menu.
		tapInDialog(R.id.okbtn);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void settingsButtonShowsThenHidesInfoAndSound() {
		MenuList menu = open();
		View info = menu.findViewById(R.id.informationbtn), sound = menu.findViewById(R.id.soundmusic);
		assertEquals(View.INVISIBLE, info.getVisibility());

		tap(menu.findViewById(R.id.settingbtn));
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, sound.getVisibility());

		tap(menu.findViewById(R.id.settingbtn));
		assertEquals(View.INVISIBLE, info.getVisibility());
		assertEquals(View.INVISIBLE, sound.getVisibility());
	}

	@Test
	public void infoOpensTheInfoDialogAndOkClosesIt() {
		MenuList menu = open();
		tap(menu.findViewById(R.id.settingbtn));
		tap(menu.findViewById(R.id.informationbtn));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(tapInDialog(R.id.okbtn).isShowing());
	}

	@Test
	public void soundTurnsTheMusicOffForThisAndTheNextStartThenBackOn() {
		MenuList menu = open();
		assertTrue(playing(menu));
		tap(menu.findViewById(R.id.settingbtn));
		tap(menu.findViewById(R.id.soundmusic));
		assertFalse(playing(menu));
		// The default given to getBoolean is the opposite of the expected value, so the check
		// fails if nothing was stored under "music_state".
		assertFalse(menu.getSharedPreferences("musicPreferance", Context.MODE_PRIVATE)
				.getBoolean("music_state", true));
		// A second menu opened now reads the stored off state and starts without music.
		assertFalse(playing(open()));

		tap(menu.findViewById(R.id.soundmusic));
		assertTrue(playing(menu));
		assertTrue(menu.getSharedPreferences("musicPreferance", Context.MODE_PRIVATE)
				.getBoolean("music_state", false));
	}

	@Test
	public void musicPausesWhileTheMenuIsCoveredPlaysOnReturnAndEndsWithTheMenu() {
		ActivityController<MenuList> controller = Robolectric.buildActivity(MenuList.class).setup();
		MenuList menu = controller.get();
		MediaPlayer music = ReflectionHelpers.getField(menu, "music");
		tap(menu.findViewById(R.id.btnshareapp));
		// The music must stop when the menu pauses and stops, and start again after restart and
		// resume.
		controller.pause().stop(); // the chooser covers the menu
		assertFalse(playing(menu));
		controller.restart().resume();
		assertTrue(playing(menu));

		tap(menu.findViewById(R.id.settingbtn));
		tap(menu.findViewById(R.id.soundmusic));
		// Two taps turn the sound off and back on, leaving it playing before the menu is left.
		tap(menu.findViewById(R.id.soundmusic));
		assertTrue(playing(menu));

		tap(menu.findViewById(R.id.btnnewgame));
		// The player was captured before destroy, so its END state shows that the menu released
		// the player it created.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void moreAppsOpensTheDeveloperPageAndShareSendsTheShareText() {
		MenuList menu = open();
		tap(menu.findViewById(R.id.btnmoreapp));
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The developer page address is built from the acc string resource.
		assertEquals("https://play.google.com/store/apps/developer?id=" + menu.getString(R.string.acc),
				store.getDataString());

		tap(menu.findViewById(R.id.btnshareapp));
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent in its EXTRA_INTENT extra, and that intent
		// holds the share string as its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(menu.getString(R.string.share), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
