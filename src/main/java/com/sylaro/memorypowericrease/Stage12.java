/*
 * Runs one level of a card-matching memory game as an Android activity. onCreate loads the images,
 * requests ad ids when none are held, starts the music and calls setupBoard, which starts a
 * 70-second countdown and deals a 4 by 5 grid of face-down buttons. A tap goes through
 * CardClickListener, which shows the card and, on a second distinct card, waits 300 ms on a Timer
 * thread before MatchHandler compares the pair on the main thread. firstCard, secondCard and the
 * score are shared between these paths, and the static cardLock guards the pair. Reaching 50
 * points saves the level and shows the star dialog, while the timer running out shows the
 * game-over dialog; both store the score in preferences.
 */
package com.sylaro.memorypowericrease;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.memorypowericrease.config.AdConfig;
import com.sylaro.memorypowericrease.network.HttpRequestTask;
import com.sylaro.memorypowericrease.network.NetworkChecker;
import com.sylaro.memorypowericrease.network.ResponseListener;
import com.sylaro.memorypowericrease.ads.ScoreReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stage12 extends Activity implements OnClickListener,
		ResponseListener {
	/**
	 * Card values indexed [column][row], the same x and y packed into each button id as 100 × x +
	 * y; each value from 0 to half the card count minus one appears on two cells.
	 */
	private int[][] cardValues;
	/**
	 * Static grid size, -1 until setupBoard sets it; createRow and shuffleCards both read it, so
	 * it must be set before either runs.
	 */
	private static int columnCount = -1;
	private static int rowCount = -1;

	private CardClickListener cardClickListener;
	private List<Integer> cardImages;

	/**
	 * The first face-up card of the current turn, null when none is turned; secondCard is set only
	 * once a different cell is tapped.
	 */
	private CardPosition firstCard;
	private CardPosition secondCard;
	/**
	 * Static lock held by onClick, the delayed Timer task and handleMessage, so a tap cannot
	 * change firstCard or secondCard while a pair is being checked.
	 */
	private static Object cardLock = new Object();
	private Context activityContext;

	private MatchHandler matchHandler;

	Button startButton;
	TextView timeView, scoreView, spacerView, titleView;
	int moveCount;

	private TableLayout tableLayout;
	CountDownTimer countDownTimer;
	/**
	 * durationMs is the length given to the next countdown, secondsLeft the whole seconds last
	 * shown by onTick, and blinkThresholdMs the remaining time below which the display blinks.
	 */
	long durationMs, secondsLeft, blinkThresholdMs;
	boolean blinkVisible;
	TextView timerView;
	/**
	 * matchScore grows by 5 per matched pair; totalScore is set to it on each match and drives the
	 * dialogs and the saved score.
	 */
	int matchScore;
	int totalScore = 0;
	public MediaPlayer musicPlayer, excellentPlayer, bellPlayer;
	public Vibrator vibrator;
	SharedPreferences stagePrefs, musicPrefs;
	String scoreValue;

	/**
	 * Builds table row y with one card button per column.
	 */
	private TableRow createRow(int y) {

		Log.i(String.valueOf(y), "createrow");
		TableRow row = new TableRow(activityContext);
		TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		// These margins are in pixels, not density-independent units.
		rowLayoutParams.setMargins(10, 5, 10, 5);

		row.setLayoutParams(rowLayoutParams);

		for (int x = 0; x < columnCount; x++) {
			row.addView(createCardButton(x, y));
		}
		return row;
	}

	/**
	 * Starts a fresh 70-second countdown through resetGame, then sizes the grid, adds the rows to
	 * a new TableLayout inside TableRow03 and deals the values. Dealing after the buttons exist
	 * works because a button only carries its id and its value is read when it is tapped.
	 */
	private void setupBoard(int columns, int rows) {
		resetGame();
		rowCount = rows;
		columnCount = columns;
		// Sized [columns][rows] so it can be indexed directly by the x and y decoded from a button
		// id.
		cardValues = new int[columnCount][rowCount];
		Log.i(String.valueOf(cardValues), "cardsdata");
		TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);

		tableLayout = new TableLayout(activityContext);
		boardRow.addView(tableLayout);
		Log.i(String.valueOf(boardRow), "value of table row");
		for (int y = 0; y < rowCount; y++) {
			this.tableLayout.addView(createRow(y));
		}

		firstCard = null;
		shuffleCards();
		moveCount = 0;
	}

	/**
	 * setBackground needs API 16, hence the target annotation; a null background leaves only the
	 * image visible.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int x, int y) {

		ImageButton cardButton = new ImageButton(this.activityContext);
		cardButton.setImageResource(R.drawable.questionmark);
		cardButton.setBackground(null);
		// Packs the position into the id: x = 3, y = 4 gives 304, which onClick splits back into
		// 304 / 100 = 3 and 304 % 100 = 4. This holds while y stays under 100.
		cardButton.setId(100 * x + y);
		cardButton.setOnClickListener(cardClickListener);
		return cardButton;
	}

	/**
	 * A card's value is its index in this list, so value 0 shows card1; a 4 by 5 board uses only
	 * the first ten entries.
	 */
	private void loadCardImages() {

		this.cardImages = new ArrayList<Integer>();
		this.cardImages.add(R.drawable.card1);
		this.cardImages.add(R.drawable.card2);
		this.cardImages.add(R.drawable.card3);
		this.cardImages.add(R.drawable.card4);
		this.cardImages.add(R.drawable.card5);
		this.cardImages.add(R.drawable.card6);
		this.cardImages.add(R.drawable.card7);
		this.cardImages.add(R.drawable.card8);
		this.cardImages.add(R.drawable.card9);
		this.cardImages.add(R.drawable.card10);
		this.cardImages.add(R.drawable.card11);
		this.cardImages.add(R.drawable.card12);
		this.cardImages.add(R.drawable.card13);
		this.cardImages.add(R.drawable.card14);
		this.cardImages.add(R.drawable.card15);
		this.cardImages.add(R.drawable.card16);
		this.cardImages.add(R.drawable.card17);
		this.cardImages.add(R.drawable.card18);
		this.cardImages.add(R.drawable.card19);
		this.cardImages.add(R.drawable.card20);
		this.cardImages.add(R.drawable.card21);
	}

	/**
	 * Deals by drawing the numbers 0 to size - 1 in random order from a shrinking list and folding
	 * each into a pair value with drawn % (size / 2). For 20 cards, the draws 3 and 13 both become
	 * value 3, so every value from 0 to 9 lands on exactly two cells.
	 */
	private void shuffleCards() {
		try {

			int size = rowCount * columnCount; // Size of the array
			Log.i("loadCards()", "size=" + size);

			ArrayList<Integer> list = new ArrayList<Integer>(); // Temporary
			// array
			// list

			for (int i = 0; i < size; i++) {
				list.add(i); // initialize with the card indices
			}

			Random r = new Random(); // Pick random numbers
			int picked = 0;
			int drawn;
			for (int i = size - 1; i >= 0; i--) {
				if (i > 0) {
					// Picks among the i + 1 numbers still in the list, so each remaining number is
					// equally likely.
					picked = r.nextInt(i + 1);
					Log.i(String.valueOf(spacerView), "textspace");
				} else {
					picked = 0;
				}

				drawn = list.remove(picked);
				Log.i("Tvalue", String.valueOf(drawn));
				// each value occurs twice, giving the matching pairs
				cardValues[(i % columnCount)][(i / columnCount)] = drawn % (size / 2);
				Log.i("loadCards()", "card[" + (i % columnCount) + "]["
						+ (i / columnCount) + "]="
						+ cardValues[(i % columnCount)][(i / columnCount)]);
			}
		} catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}

	/**
	 * One instance serves every card button and recovers the cell from the clicked view's id.
	 */
	class CardClickListener implements OnClickListener {

		/**
		 * Shows the card's image, then records it as the first card, or as the second when it is a
		 * different cell; tapping the first card again leaves the state unchanged.
		 */
		private void revealCard(ImageButton imageButton, int x, int y) {
			imageButton
					.setImageResource(cardImages.get(cardValues[x][y]));
			if (firstCard == null) {
				firstCard = new CardPosition(imageButton, x, y);
				Log.i("First card", String.valueOf(firstCard));
			} else if (firstCard.row != x || firstCard.column != y) {
				secondCard = new CardPosition(imageButton, x, y);
				moveCount++;
				// The 300 ms delay keeps the second card visible before the check, and the message
				// moves the check onto the main thread, where MatchHandler was created and where
				// the views may be changed.
				Timer checkTimer = new Timer(false);
				checkTimer.schedule(new TimerTask() {
					public void run() {
						try {
							synchronized (cardLock) {
								matchHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							Log.e("E1", e.getMessage());
						}
						// Cancelling ends the Timer's own thread after its single run.
						checkTimer.cancel();
					}
				}, 300);
			}
		}

		/**
		 * Taps are ignored while both cards are set, that is, from the second reveal until
		 * checkMatch clears them.
		 */
		public void onClick(View v) {
			synchronized (cardLock) {
				if (firstCard == null || secondCard == null) {
					int id = v.getId();
					revealCard((ImageButton) v, id / 100, id % 100);
				}
			}
		}
	}

	/**
	 * Counts down from durationMs in 500 ms ticks; resumeGame uses it to continue from the seconds
	 * saved at pause.
	 */
	private void startCountdownTimer() {
		timerView.setTextAppearance(getApplicationContext(), R.style.normalText);
		countDownTimer = new CountDownTimer(durationMs, 500) {

			public void onTick(long millisUntilFinished) {
				// Whole seconds, rounded down: 65400 ms gives 65 and shows 01:05.
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThresholdMs) {
					timerView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						timerView.setVisibility(View.VISIBLE);
					} else {
						timerView.setVisibility(View.INVISIBLE);
					}
					// Flipping on every 500 ms tick hides and shows the time once per second.
					blinkVisible = !blinkVisible;
				}
				timerView.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));
			}

			public void onFinish() {

				// The game-over path runs only while the activity is not finishing, so no dialog
				// is built for a closing screen.
				if (!((Activity) activityContext).isFinishing()) {
					musicPlayer.stop();
					showInterstitialAd();

					final Dialog timedial = new Dialog(Stage12.this);
					timedial.requestWindowFeature(Window.FEATURE_NO_TITLE);
					timedial.setContentView(R.layout.gameoverdialog);
					timedial.setCanceledOnTouchOutside(false);
					timedial.setCancelable(false);
					timedial.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					ImageView star1 = (ImageView) timedial
							.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) timedial
							.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) timedial
							.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevel = (ImageView) timedial
							.findViewById(R.id.gamechooseleval);
					ImageView restartButton = (ImageView) timedial
							.findViewById(R.id.gamerestartbtn);

					// Restart and choose-level taps go to the activity's onClick, which leaves
					// this screen.
					restartButton.setOnClickListener(Stage12.this);
					chooseLevel.setOnClickListener(Stage12.this);
					// Scores from 0 to 45 in steps of 5 each set scoreValue; 25 and 30 light one
					// star, 35 to 45 light two, lower scores none.
					if (totalScore == 0) {
						scoreValue = String.valueOf(totalScore);
					} else if (totalScore == 5) {
						scoreValue = String.valueOf(totalScore);
					} else if (totalScore == 10) {
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 15) {
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 20) {
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 25) {
						scoreValue = String.valueOf(totalScore);
						star1.setVisibility(View.VISIBLE);

					} else if (totalScore == 30) {
						star1.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 35) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 40) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 45) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					}
					saveScore(scoreValue);
					timedial.show();
				}
			}

		}.start();

	}

	/**
	 * Same ticking and game-over handling as startCountdownTimer; resetGame uses this one for the
	 * full 70 seconds.
	 */
	private void restartCountdownTimer() {
		timerView.setTextAppearance(getApplicationContext(), R.style.normalText);
		countDownTimer = new CountDownTimer(durationMs, 500) {

			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThresholdMs) {
					timerView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						timerView.setVisibility(View.VISIBLE);
					} else {
						timerView.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
				timerView.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));
			}

			public void onFinish() {

				if (!((Activity) activityContext).isFinishing()) {
					musicPlayer.stop();
					showInterstitialAd();

					final Dialog timedial = new Dialog(Stage12.this);
					timedial.requestWindowFeature(Window.FEATURE_NO_TITLE);
					timedial.setContentView(R.layout.gameoverdialog);
					timedial.setCanceledOnTouchOutside(false);
					timedial.setCancelable(false);
					timedial.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					ImageView star1 = (ImageView) timedial
							.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) timedial
							.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) timedial
							.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevel = (ImageView) timedial
							.findViewById(R.id.gamechooseleval);
					ImageView restartButton = (ImageView) timedial
							.findViewById(R.id.gamerestartbtn);

					restartButton.setOnClickListener(Stage12.this);
					chooseLevel.setOnClickListener(Stage12.this);
					if (totalScore == 0) {
						scoreValue = String.valueOf(totalScore);
					} else if (totalScore == 5) {
						scoreValue = String.valueOf(totalScore);
					} else if (totalScore == 10) {
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 15) {
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 20) {
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 25) {
						scoreValue = String.valueOf(totalScore);
						star1.setVisibility(View.VISIBLE);

					} else if (totalScore == 30) {
						star1.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 35) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 40) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					} else if (totalScore == 45) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(totalScore);

					}

					saveScore(scoreValue);
					timedial.show();
				}
			}

		}.start();

	}

	private void findTimerView() {
		timerView = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Sets a 70-second game whose display blinks in the last 30 seconds and starts the countdown;
	 * setupBoard calls it before building the grid.
	 */
	public void resetGame() {
		findTimerView();
		this.durationMs = 70000;
		this.blinkThresholdMs = 30000;
		restartCountdownTimer();

	}

	/**
	 * Expects a JSON array of objects and appends each non-empty "id" to AdConfig.AdIdList. An
	 * entry without "id" or malformed text throws, which is printed and stops the loop, keeping
	 * the ids already added.
	 */
	public void parseAdIds(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (!TextUtils.isEmpty(jsonObject.getString("id")))
					AdConfig.AdIdList.add(jsonObject.getString("id"));
				Log.v("here", "here admob id: " + jsonObject.getString("id"));
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Callback from HttpRequestTask; request code 1 is the ad id request made in fetchAdIds, and a
	 * null result is dropped.
	 */
	@Override
	public void onResponse(String result, int requestCode) {
		if (result != null) {
			switch (requestCode) {

			case 1:
				parseAdIds(result);
				break;

			}
		}

	}

	/**
	 * Rebuilds the cancelled countdown from the whole seconds left, so a pause at 42.7 s resumes
	 * with 42000 ms, and the blink now starts at 20 seconds. The time is made visible first
	 * because a blink may have left it hidden.
	 */
	public void resumeGame() {
		findTimerView();
		timerView.setVisibility(View.VISIBLE);
		this.durationMs = secondsLeft * 1000;
		this.blinkThresholdMs = 20000;
		startCountdownTimer();
	}

	/**
	 * Runs the pair check on the main thread when the delayed Timer task sends its message.
	 */
	class MatchHandler extends Handler {

		TextView scoreLabel;

		/**
		 * Needs both firstCard and secondCard set. Matching values hide both buttons and add 5
		 * points; a mismatch turns both back to the question mark. Either way both are cleared
		 * afterwards, which lets onClick accept taps again.
		 */
		public void checkMatch() {
			scoreLabel = (TextView) findViewById(R.id.tvScoreCount);

			if ((cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column])) {
				// the two cards match
				Stage12.this.firstCard.button.setVisibility(View.INVISIBLE);
				Stage12.this.secondCard.button.setVisibility(View.INVISIBLE);
				// Ten pairs at 5 points each give the 50 tested below.
				totalScore = matchScore += 5;
				scoreLabel.setText(String.valueOf(matchScore));
				// The previous bell player is released before a new one is created, so repeated
				// matches do not keep extra players alive.
				if (bellPlayer != null) {
					bellPlayer.release();
				}

				bellPlayer = MediaPlayer.create(Stage12.this, R.raw.sounds_bell);
				bellPlayer.start();
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);

				// Stores level 12 as reached unless a higher level is saved already, then cancels
				// the countdown so its onFinish cannot also show the game-over dialog.
				if (totalScore == 50) {
					SharedPreferences levelPrefs = getSharedPreferences(
							"levelPref", MODE_PRIVATE);
					SharedPreferences.Editor editor = levelPrefs.edit().putInt("level", Math.max(12, levelPrefs.getInt("level", 0)));
					editor.commit();

					if (!((Activity) activityContext).isFinishing()) {
						musicPlayer.stop();
						if (excellentPlayer != null) {
							excellentPlayer.release();
						}

						excellentPlayer = MediaPlayer.create(Stage12.this,
								R.raw.excellant);
						excellentPlayer.start();
						showInterstitialAd();

						final Dialog dialog = new Dialog(Stage12.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));

						ImageView dialogfillstar1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						ImageView dialogfillstar2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						ImageView dialogfillstar3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						dialogfillstar1.setVisibility(View.VISIBLE);
						dialogfillstar2.setVisibility(View.VISIBLE);
						dialogfillstar3.setVisibility(View.VISIBLE);
						ImageButton nextButton = (ImageButton) dialog
								.findViewById(R.id.btn_right);
						ImageButton replayButton = (ImageButton) dialog
								.findViewById(R.id.btn_left);

						nextButton.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								Intent in = new Intent(Stage12.this,
										Stage13.class);
								startActivity(in);
								finish();
							}
						});

						replayButton.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(), Stage12.class);
								startActivity(intent);
								setResult(3, intent);
								finish();
							}
						});
						// Stores the final score alongside the level before the dialog appears.
						scoreValue = String.valueOf(totalScore);
						saveScore(scoreValue);
						dialog.show();
						countDownTimer.cancel();
					}

				}

			} else {
				Stage12.this.secondCard.button
						.setImageResource(R.drawable.questionmark);
				Stage12.this.firstCard.button
						.setImageResource(R.drawable.questionmark);
			}

			firstCard = null;
			secondCard = null;
		}

		@Override
		public void handleMessage(Message msg) {

			synchronized (cardLock) {
				checkMatch();
			}
		}
	}

	/**
	 * Each call replaces the stored string for this level, from both the win path and the
	 * game-over path; commit writes synchronously.
	 */
	public void saveScore(String score) {
		stagePrefs = getSharedPreferences("stage12", MODE_PRIVATE);
		SharedPreferences.Editor editor = stagePrefs.edit();
		editor.putString("scorekey12", score);
		editor.commit();
	}

	/**
	 * Starts the request only when no ids are held and the network is up; the reply arrives at
	 * onResponse with request code 1.
	 */
	public void fetchAdIds() {
		if (AdConfig.AdIdList.size() <= 0) {// fetch only when no ads loaded
			ArrayList params = new ArrayList();

			if (!NetworkChecker.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			} else {
				HttpRequestTask requestTask = new HttpRequestTask("", this, params, this,
						1);
				requestTask.execute(AdConfig.adUrl);
				System.out.println("req params : " + params.toString());
			}
		}
	}

	/**
	 * Called from the win path and both game-over paths; it sets AdConfig.timesUp each time.
	 */
	public void showInterstitialAd() {
		AdConfig.timesUp = true;

		// the second id is used, so at least two are needed
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");
			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}

	}

	/**
	 * Pauses by pausing the music and cancelling the countdown. Resume rebuilds the timer from
	 * secondsLeft, while restart and home leave the activity through onClick.
	 */
	@Override
	public void onBackPressed() {

		if (musicPlayer.isPlaying())
			musicPlayer.pause();

		final Dialog pause = new Dialog(this);
		pause.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pause.setContentView(R.layout.back_customdialog);
		pause.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		pause.setCanceledOnTouchOutside(false);
		pause.setCancelable(false);

		ImageButton resume = (ImageButton) pause.findViewById(R.id.resumebtn);
		ImageButton home = (ImageButton) pause.findViewById(R.id.homebtn);
		ImageButton restart = (ImageButton) pause.findViewById(R.id.btnrestart);

		restart.setOnClickListener(this);
		home.setOnClickListener(this);

		resume.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pause.dismiss();
				resumeGame();
				// Music restarts only when the saved music setting is on, which it is by default.
				if (musicPrefs.getBoolean("music_state", true))
					musicPlayer.start();

			}
		});

		// Cancelling keeps onFinish from firing while paused; resumeGame later starts a new timer.
		countDownTimer.cancel();

		pause.show();
	}

	/**
	 * Handles the buttons of the game-over and pause dialogs. Each case starts the next screen and
	 * then finishes this one, so a restart gets a new instance with a fresh board and timer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.gamerestartbtn:
			Intent restartIntent = new Intent(this, Stage12.class);
			startActivity(restartIntent);

			finish();

			break;

		case R.id.gamechooseleval:
			Intent levelIntent = new Intent(this, Difficulty.class);
			startActivity(levelIntent);

			finish();
			break;

		case R.id.btnrestart:
			startActivity(new Intent(this, Stage12.class));
			finish();
			break;
		case R.id.homebtn:
			startActivity(new Intent(this, MenuList.class));
			finish();
			break;

		}

	}

	/**
	 * Order matters here: the handler and image list exist before any tap can arrive, and
	 * setContentView comes before every findViewById.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.matchHandler = new MatchHandler();
		loadCardImages();
		fetchAdIds();
		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);

		if (musicPlayer != null) {
			musicPlayer.release();
		}
		musicPlayer = MediaPlayer.create(this, R.raw.dream_christmstone);
		// Music plays and loops only when the music setting is on, which it is by default.
		if (musicPrefs.getBoolean("music_state", true) == true) {
			musicPlayer.start();
			musicPlayer.setLooping(true);// to make looping of sound forever
		}

		this.timeView = (TextView) findViewById(R.id.txttime);
		this.scoreView = (TextView) findViewById(R.id.txtscore);
		this.titleView = (TextView) findViewById(R.id.texttitle);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		timeView.setTypeface(typeface);
		titleView.setText("LEVAL 12");// set level title
		scoreView.setTypeface(typeface);
		titleView.setTypeface(typeface);

		startButton = (Button) findViewById(R.id.startbtn);
		cardClickListener = new CardClickListener();
		tableLayout = (TableLayout) findViewById(R.id.TableLayout03);
		// activityContext is the activity itself, taken from the inflated layout. Later code relies on
		// casting it to Activity.
		activityContext = tableLayout.getContext();

		if (((Activity) activityContext).isFinishing()) {
			// Four columns by five rows gives 20 cards, so shuffleCards deals values 0 to 9 twice
			// each and clearing the board scores 10 × 5 = 50, the value checkMatch tests for.
			setupBoard(4, 5);
		} else {
			setupBoard(4, 5);
		}

	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		countDownTimer.cancel();
		musicPlayer.release();
		if (bellPlayer != null)
			bellPlayer.release();
		if (excellentPlayer != null)
			excellentPlayer.release();
		super.onDestroy();
	}

}
