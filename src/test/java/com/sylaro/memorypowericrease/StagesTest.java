/*
 * Runs the same tests once for each of the 20 stages, parameterized by stage number, board size
 * and clock length. Each test opens its stage in openStage and reads the dealt board by
 * reflection. It then plays by tapping cards and advancing the main looper. Simulated time passes
 * through idle, and real time through until while a Timer thread posts the pair check. The static
 * helpers at the end are shared with StageRulesTest.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Each of the 20 stages, started as a picker starts it and played as a player plays it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StagesTest extends GameTest {

	/**
	 * Example: stage 12 deals 4 columns by 5 rows, which is 20 cards in 10 pairs, with 70 seconds,
	 * and its run is labelled "Stage12".
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "Stage{0}")
	public static Collection<Object[]> stages() {
		// stage, columns, rows, seconds on the clock
		return Arrays.asList(new Object[][] {
				{ 1, 2, 2, 15 }, { 2, 2, 3, 15 }, { 3, 2, 4, 20 }, { 4, 3, 2, 20 }, { 5, 3, 4, 20 },
				{ 6, 3, 4, 20 }, { 7, 4, 3, 27 }, { 8, 4, 3, 25 }, { 9, 4, 4, 50 }, { 10, 4, 4, 46 },
				{ 11, 4, 4, 45 }, { 12, 4, 5, 70 }, { 13, 4, 5, 65 }, { 14, 4, 5, 57 }, { 15, 4, 6, 75 },
				{ 16, 4, 6, 72 }, { 17, 4, 6, 70 }, { 18, 4, 7, 95 }, { 19, 4, 7, 90 }, { 20, 4, 7, 88 } });
	}

	private final int stage, columns, rows, seconds;
	/**
	 * Every MediaPlayer the stage creates, in creation order; the back-press test expects the
	 * first one to be the one that pauses.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<? extends Activity> controller;
	private Activity game;

	public StagesTest(int stage, int columns, int rows, int seconds) {
		this.stage = stage;
		this.columns = columns;
		this.rows = rows;
		this.seconds = seconds;
	}

	@Before
	public void openStage() {
		// The listener is set before the stage is built, so the stage's players are recorded from
		// the start.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(stageClass(stage)).setup();
		game = controller.get();
	}

	@Test
	public void boardHasItsSizeWithEveryCardFaceDown() {
		ViewGroup board = (ViewGroup) ((ViewGroup) game.findViewById(R.id.TableRow03)).getChildAt(0);
		// The board's children are its rows, and each row's children are its cards.
		assertEquals(rows, board.getChildCount());
		for (int r = 0; r < rows; r++) {
			assertEquals(columns, ((ViewGroup) board.getChildAt(r)).getChildCount());
			for (int c = 0; c < columns; c++) {
				// A card's id encodes its place as column*100+row, e.g. column 2, row 3 is 203.
				assertEquals(c * 100 + r, card(game, c, r).getId());
				assertEquals(R.drawable.questionmark, picture(card(game, c, r)));
			}
		}
	}

	@Test
	public void anyPictureCanBeDealtToTheFirstCard() {
		Set<Integer> firstCards = new HashSet<>();
		// Deals up to 30 fresh boards and stops once two different first cards have appeared; the
		// test fails only if every deal put the same picture there.
		for (int deal = 0; deal < 30 && firstCards.size() < 2; deal++)
			firstCards.add(values(Robolectric.buildActivity(stageClass(stage)).setup().get())[0][0]);
		assertEquals(2, firstCards.size());
	}

	@Test
	public void samePictureVanishesAndScoresOtherCardsTurnBack() throws Exception {
		int[][] values = values(game);
		// the last card of the board, its partner and a card with another picture
		int[] a = { columns - 1, rows - 1 }, partner = null, other = null;
		for (int c = 0; c < columns; c++)
			for (int r = 0; r < rows; r++) {
				boolean same = values[c][r] == values[a[0]][a[1]];
				if (same && (c != a[0] || r != a[1]))
					partner = new int[] { c, r };
				if (!same)
					other = new int[] { c, r };
			}
		ImageView first = card(game, a[0], a[1]), second = card(game, partner[0], partner[1]);
		ImageView third = card(game, other[0], other[1]);
		// Timer threads are counted now, so the end can check that each pair's timer thread is
		// gone.
		long timers = timerThreads();

		tap(first);
		int face = picture(first);
		assertNotEquals(R.drawable.questionmark, face);
		tap(first); // the same card twice is no pair: the next card is the second one
		tap(third);
		assertNotEquals(face, picture(third));
		tap(second); // while two cards are up, taps are ignored
		assertEquals(R.drawable.questionmark, picture(second));
		// The unmatched pair is turned back by the check the Timer posts, so this waits in real
		// time until that check has run.
		until(() -> picture(third) == R.drawable.questionmark);
		assertEquals(R.drawable.questionmark, picture(first));
		assertTrue(first.isShown() && third.isShown());
		assertEquals("0", score(game));

		tap(first);
		tap(second);
		assertEquals(face, picture(second));
		until(() -> !second.isShown());
		assertFalse(first.isShown());
		// One pair scores 5 points.
		assertEquals("5", score(game));
		assertTrue(players.stream().anyMatch(p -> p.isPlaying()
				&& shadowOf(p).getSourceResId() == R.raw.sounds_bell));
		// A found pair vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		until(() -> timerThreads() == timers); // each pair's timer ends once it has posted
		assertEquals(timers, timerThreads());
	}

	@Test
	public void clearingTheBoardSavesTheStageAndOffersReplayAndNext() throws Exception {
		// clearBoard returns 5 per pair, e.g. 30 for stage 7's twelve cards.
		int total = clearBoard(game);

		assertEquals(String.valueOf(total), score(game));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int star : new int[] { R.id.dialogfillstar1, R.id.dialogfillstar2, R.id.dialogfillstar3 })
			assertEquals(View.VISIBLE, dialog.findViewById(star).getVisibility());
		if (stage == 20) {
			assertOpens(MenuList.class, dialog.findViewById(R.id.okbtn));
			assertOpens(MenuList.class, dialog.findViewById(R.id.cancelbtn));
		} else {
			assertOpens(stageClass(stage), dialog.findViewById(R.id.btn_left));
			assertOpens(stageClass(stage + 1), dialog.findViewById(R.id.btn_right));
			// the stage picker now opens the next stage
			Class<? extends Activity> pickerClass = stage < 10 ? Difficulty.class : Difficulty1.class;
			// The next stage decides the picker, so stage 10 uses Difficulty1 because stage 11's
			// button is there.
			Activity picker = Robolectric.buildActivity(pickerClass).setup().get();
			View next = picker.findViewById(id("imagestage" + (stage + 1)));
			assertOpens(picker, stageClass(stage + 1), next);
		}
		// The high-score screen must show the same total.
		assertEquals(String.valueOf(total), highscore());
	}

	@Test
	public void clockCountsDownBlinksAndEndsTheGame() {
		TextView clock = game.findViewById(R.id.tvTimeCount);
		// whole seconds left, shown a moment (the first frame) after the start
		assertEquals(time(seconds - 1), clock.getText().toString());
		// For stage 1's 15 seconds, 13.5 seconds later the clock must read "00:01" in the blink
		// color.
		idle(seconds * 1000 - 1500);
		assertEquals("00:01", clock.getText().toString());
		assertEquals(0xFFFF5252, clock.getCurrentTextColor()); // blinkText

		// Two more seconds passes the end, e.g. 15.5 of 15 seconds.
		idle(2000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int star : new int[] { R.id.gamedialogfillstar1, R.id.gamedialogfillstar2,
				R.id.gamedialogfillstar3 })
			assertNotEquals(View.VISIBLE, dialog.findViewById(star).getVisibility());
		assertOpens(stageClass(stage), dialog.findViewById(R.id.gamerestartbtn));
		// Choose-level opens Difficulty even for stages 11 to 20.
		assertOpens(Difficulty.class, dialog.findViewById(R.id.gamechooseleval));
		// A time-out with no pairs saves 0.
		assertEquals("0", highscore());
	}

	@Test
	public void backPausesAndResumeGoesOnFromTheTimeLeft() {
		TextView clock = game.findViewById(R.id.tvTimeCount);
		idle(2000);
		game.onBackPressed();
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		assertFalse(players.get(0).isPlaying());
		String paused = clock.getText().toString();
		idle(5000);
		// Five seconds pass with the clock unchanged while the pause dialog is open.
		assertEquals(paused, clock.getText().toString());

		pause.findViewById(R.id.resumebtn).performClick();
		assertFalse(pause.isShowing());
		assertTrue(players.get(0).isPlaying());
		idle(1000);
		// Parses "mm:ss" back to seconds and takes off the second just idled, e.g. "00:12" becomes
		// 11.
		int left = Integer.parseInt(paused.substring(0, 2)) * 60
				+ Integer.parseInt(paused.substring(3)) - 1;
		assertEquals(time(left), clock.getText().toString());
		// One second beyond the time left ends the game.
		idle(left * 1000 + 1000);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gamerestartbtn).isShown());

		// Back still brings up the pause dialog after the game is over.
		game.onBackPressed();
		pause = ShadowDialog.getLatestDialog();
		assertOpens(MenuList.class, pause.findViewById(R.id.homebtn));
		assertOpens(stageClass(stage), pause.findViewById(R.id.btnrestart));
	}

	@Test
	public void leavingTheScreenEndsItsMusicAndItsClock() {
		controller.pause().stop().destroy(); // as when the screen is turned
		// Idling past the whole clock after destroy must show no dialog, which shows the clock
		// stopped with the screen.
		idle(seconds * 1000 + 1000);
		assertNull(ShadowDialog.getLatestDialog());
		for (MediaPlayer player : players)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	private static long timerThreads() {
		// java.util.Timer names its threads "Timer-" plus a number by default, so this counts the
		// live Timer threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
				.count();
	}

	private String highscore() {
		// Opening the screen empties the stage's saved score, as HighscoreTest checks, so a test
		// calls this once.
		Activity scores = Robolectric.buildActivity(Highscore.class).setup().get();
		return ((TextView) scores.findViewById(id("textscore" + stage))).getText().toString();
	}

	private void assertOpens(Class<?> screen, View button) {
		assertOpens(game, screen, button);
	}

	private static void assertOpens(Activity from, Class<?> screen, View button) {
		// The click runs its listener directly, without idling the looper, and then the started
		// intent is taken.
		button.performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		// When nothing was started, null is compared with the expected name, so the failure
		// reports the name rather than a NullPointerException.
		assertEquals(screen.getName(), started == null ? null : started.getComponent().getClassName());
	}

	// ---- shared with StageRulesTest ----

	static Class<? extends Activity> stageClass(int stage) {
		try {
			// Stage classes are looked up by name, Stage1 to Stage20, and a missing class fails
			// the test.
			return Class.forName("com.sylaro.memorypowericrease.Stage" + stage).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static ImageView card(Activity game, int column, int row) {
		// Same path as boardHasItsSize: the first child of TableRow03, then the row, then the
		// column.
		ViewGroup board = (ViewGroup) ((ViewGroup) game.findViewById(R.id.TableRow03)).getChildAt(0);
		return (ImageView) ((ViewGroup) board.getChildAt(row)).getChildAt(column);
	}

	static int picture(ImageView card) {
		// Robolectric records the resource id each drawable was created from, which tells a face
		// from the question mark.
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	static String score(Activity game) {
		return ((TextView) game.findViewById(R.id.tvScoreCount)).getText().toString();
	}

	/** The cards' pictures as the stage dealt them, indexed [column][row]. */
	static int[][] values(Activity game) {
		try {
			// getDeclaredFields has no set order, so this finds the board reliably only when it is
			// the stage's only int[][] field.
			for (Field field : game.getClass().getDeclaredFields())
				if (field.getType() == int[][].class) {
					field.setAccessible(true);
					return (int[][]) field.get(game);
				}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no board in " + game);
	}

	/** Turns every pair, as a player who remembers the cards; returns the points won. */
	static int clearBoard(Activity game) throws InterruptedException {
		int[][] values = values(game);
		int points = 0;
		for (int c = 0; c < values.length; c++)
			for (int r = 0; r < values[c].length; r++)
				for (int c2 = 0; c2 < values.length; c2++)
					for (int r2 = 0; r2 < values[c2].length; r2++)
						if (values[c][r] == values[c2][r2] && c * 100 + r < c2 * 100 + r2) {
							ImageView second = card(game, c2, r2);
							tap(card(game, c, r));
							tap(second);
							// Waits for the Timer's posted check to hide the matched pair before
							// the next pair is tapped.
							until(() -> !second.isShown());
							// Each pair adds 5 points, the same amount the stage scores.
							points += 5;
						}
		return points;
	}

	static void idle(long millis) {
		// Advances the main looper's clock and runs everything due in that span, with no real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String time(int seconds) {
		// Formats whole seconds as mm:ss, e.g. 75 becomes "01:15".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
