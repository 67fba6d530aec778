/*
 * Runs level 5 of a card-matching memory game, in which a 3 by 4 board of face-down buttons hides
 * six pairs and the player has 20 seconds to find them all. Taps are handled by CardClickListener
 * on the UI thread. After the second card, a timer thread waits 300 ms and posts to
 * CardMatchHandler, which compares the two cards and clears both selections; the shared static
 * lock keeps these paths from interleaving. A CountDownTimer shows the time left and, when it runs
 * out, opens a game-over dialog with stars by score, while finding all six pairs saves the level
 * and score and opens the win dialog. Ad ids are requested while AdConfig holds none, and the
 * answer arrives in onResponse.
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

public class Stage5 extends Activity implements View.OnClickListener, ResponseListener {

	/**
	 * Board size, set by buildBoard. Being static, these values are shared by every instance of
	 * this activity and are -1 only until the first board is built.
	 */
	private static int rowCount = -1;
	private static int columnCount = -1;
	private Context context;
	private TableLayout boardLayout;
	private CardPosition firstSelection;
	private CardPosition secondSelection;
	/**
	 * Pair number for each card, indexed first by column and then by row, as filled by loadCards;
	 * two cards match when their numbers are equal.
	 */
	private int[][] cardValues;
	/**
	 * Drawable ids indexed by pair number; with six pairs, only the first six entries are ever
	 * shown.
	 */
	private List<Integer> cardImages;
	/**
	 * Static monitor taken by the click path, the flip timer thread and the handler, so the
	 * selection state is read and reset by one of them at a time.
	 */
	private static Object lock = new Object();
	private CardMatchHandler matchHandler;
	private CardClickListener cardClickListener;
	TextView timeText;
	public MediaPlayer excellentSound;
	/**
	 * Gains 5 points per matched pair, so 30 means all six pairs of the 3 by 4 board are found.
	 */
	int scoreCounter;
	TextView scoreText;
	int moveCount;
	Button startButton;
	public Vibrator vibrator;
	TextView titleText;
	/**
	 * Whole seconds left at the latest tick; resumeGame restarts the countdown from this value
	 * after a pause.
	 */
	long secondsLeft;
	long totalTimeMs;
	long blinkThresholdMs;
	/**
	 * Flips on each tick inside the last 10 seconds. The timer text is shown or hidden by its
	 * value, so with 500 ms ticks it blinks about once per second.
	 */
	boolean blinkVisible;
	TextView timerText;
	TextView spaceText;
	CountDownTimer countDownTimer;
	SharedPreferences stagePrefs;
	SharedPreferences musicPrefs;
	String scoreString;

	public MediaPlayer bgMusic, bellSound;

	int score = 0;

	/**
	 * Created in onCreate on the UI thread, so the messages sent from the flip timer thread are
	 * handled on the UI thread, where views may be changed.
	 */
	class CardMatchHandler extends Handler {
		TextView scoreView;

		/**
		 * Precondition: both selections are set. Compares the pair numbers of the two open cards:
		 * a match hides both buttons and adds 5 points, and a miss turns both back to the question
		 * mark. Both selections are cleared at the end either way, which lets onClick accept taps
		 * again.
		 */
		public void checkMatch() {
			scoreView = (TextView) findViewById(R.id.tvScoreCount);
			if (cardValues[secondSelection.row][secondSelection.column] == cardValues[firstSelection.row][firstSelection.column]) {
				// it's a match
				firstSelection.button.setVisibility(View.INVISIBLE);
				secondSelection.button.setVisibility(View.INVISIBLE);

				// Both fields get the new total; score is the one read by the win test and the
				// timer dialogs.
				score = scoreCounter = scoreCounter + 5;
				scoreView.setText(String.valueOf(scoreCounter));

				// The previous bell player is released before a new one is made, so quick
				// successive matches do not pile up players.
				if (bellSound != null) {
					bellSound.release();
				}
				bellSound = MediaPlayer.create(Stage5.this,
						R.raw.sounds_bell);
				bellSound.start();

				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);

				// Six pairs times 5 points, so the sixth match ends the level.
				if (score == 30) {
					
					SharedPreferences levelPrefs = getSharedPreferences("levelPref", MODE_PRIVATE);
					SharedPreferences.Editor editor = levelPrefs.edit();
					// Level 5, unless a higher level is saved already, is written with commit(),
					// which is synchronous, before any dialog button can start another activity.
					editor.putInt("level", Math.max(5, levelPrefs.getInt("level", 0)));
					editor.commit();
					
					// context is the board's context from onCreate, which is this activity;
					// nothing is shown once it is finishing.
					if (((Activity) context).isFinishing()) {
						// if this activity is destroyed -- do not show the
						// view
					} else {

						bgMusic.stop();

						if (excellentSound != null) {
							excellentSound.release();
						}
						excellentSound = MediaPlayer.create(Stage5.this,
								R.raw.excellant);
						excellentSound.start();

						// onTimeUp() is called before the AlertDialog is shown
						onTimeUp();

						final Dialog dialog = new Dialog(Stage5.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						ImageView image1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						ImageView image2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						ImageView image3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);

						ImageButton imageBackBtn = (ImageButton) dialog
								.findViewById(R.id.btn_left);

						ImageButton imageNextBtn = (ImageButton) dialog
								.findViewById(R.id.btn_right);

						imageBackBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Replays this level: starts a fresh Stage5, passes result code 3
								// to the caller and finishes this instance.
								Intent restartIntent = new Intent(
										getApplicationContext(), Stage5.class);
								startActivity(restartIntent);
								setResult(3, restartIntent);
								finish();
							}
						});

						imageNextBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent nextIntent = new Intent(Stage5.this,
										Stage6.class);
								startActivity(nextIntent);
								finish();

							}
						});

						// The winning score of 30 is saved under the level 5 key before the dialog
						// appears.
						scoreString = String.valueOf(score);
						saveScore(scoreString);

						dialog.show();
						// Cancelling here keeps onFinish from also opening the game-over dialog
						// over the win dialog.
						countDownTimer.cancel();
					}

				}

			} else {
				// restart the turn
				secondSelection.button
						.setImageResource(R.drawable.questionmark);
				firstSelection.button.setImageResource(R.drawable.questionmark);
			}
			// Cleared on both branches. Until then onClick ignores taps, so no third card can be
			// opened during the 300 ms wait.
			firstSelection = null;
			secondSelection = null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Held so that a tap cannot change the selections while they are being compared and
			// reset.
			synchronized (lock) {
				checkMatch();
			}
		}
	}

	/**
	 * Shared by every card button; it reads each card's position back from the button's view id.
	 */
	class CardClickListener implements View.OnClickListener {

		/**
		 * Shows the card's face, then records it as the first selection or, if one is already
		 * open, as the second. After the second, a one-shot Timer waits 300 ms, so the player sees
		 * both faces before the handler is asked to compare them.
		 */
		private void revealCard(ImageButton button, int column, int row) {
			button.setImageResource(cardImages.get(cardValues[column][row]));
			if (firstSelection == null) {
				firstSelection = new CardPosition(button, column, row);
				Log.i("First card",
						String.valueOf(firstSelection));
			} else {
				// Unless this position test matches the first selection, the tap counts as a move;
				// when it matches, only the face is redrawn and the first selection stays as it
				// is.
				if (firstSelection.row != column
						|| firstSelection.column != row) {
					secondSelection = new CardPosition(button, column, row);
					moveCount++;
					// Non-daemon timer thread; it cancels itself after posting its one message, so
					// the thread ends.
					Timer cardFlipTimer = new Timer(false);
					cardFlipTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								synchronized (lock) {
									// sendEmptyMessage only queues the message; checkMatch runs
									// later on the UI thread, after this lock is released.
									matchHandler
											.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								Log.e("E1",
										e.getMessage());
							}
							cardFlipTimer.cancel();
						}
					}, 300L);
				}
			}
		}

		public void onClick(View view) {
			synchronized (lock) {
				// Taps are ignored while both cards are open and waiting for checkMatch; a third
				// card can be opened only after checkMatch clears the selections.
				if (firstSelection == null || secondSelection == null) {
					ImageButton button = (ImageButton) view;
					int viewId = button.getId();
					// Decodes the id set in createCardButton: for example, id 203 gives column 2
					// and row 3.
					int column = viewId / 100;
					int row = viewId % 100;
					revealCard(button, column, row);
				}
			}
		}

	}

	/**
	 * Builds one table row holding columnCount card buttons, all with the given row number, and
	 * gives the row 15 px margins above and below.
	 */
	private TableRow createRow(int row) {
		Log.i(String.valueOf(row), "createrow");
		TableRow tableRow = new TableRow(context);
		TableLayout.LayoutParams param = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 15, 0, 15);
		tableRow.setLayoutParams(param);
		for (int column = 0; column < columnCount; column++) {
			tableRow.addView(createCardButton(column, row));
		}
		return tableRow;
	}

	/**
	 * Starts the 20 s countdown, sizes cardValues and adds a new TableLayout with rowCnt rows of
	 * columnCnt buttons into TableRow03, then shuffles pair numbers into the grid. The 3, 4 call
	 * from onCreate gives 12 buttons and six pairs. cardClickListener and context must be set
	 * before this runs, because createCardButton and createRow use them.
	 */
	private void buildBoard(int columnCnt, int rowCnt) {

		resetTimer();

		rowCount = rowCnt;
		columnCount = columnCnt;
		// Sized before the buttons and before loadCards, which writes every cell.
		cardValues = new int[columnCount][rowCount];

		Log.i(String.valueOf(cardValues), "cardsdata");

		TableRow tableRow = (TableRow) findViewById(R.id.TableRow03);
		boardLayout = new TableLayout(context);
		tableRow.addView(boardLayout);

		Log.i(String.valueOf(tableRow), "value of table row");
		for (int rowNumber = 0; rowNumber < rowCount; rowNumber++) {
			boardLayout.addView(createRow(rowNumber));
		}
		firstSelection = null;
		loadCards();
		moveCount = 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int column, int row) {
		ImageButton cardButton = new ImageButton(context);
		cardButton.setImageResource(R.drawable.questionmark);
		cardButton.setBackground(null);
		// the id encodes the position: column * 100 + row
		cardButton.setId((column * 100) + row);
		cardButton.setOnClickListener(cardClickListener);
		return cardButton;
	}

	/**
	 * Twenty-one faces in a fixed order. loadCards hands out pair numbers from 0 to size / 2 - 1,
	 * and only those indexes are read.
	 */
	private void loadCardImages() {
		cardImages = new ArrayList<Integer>();

		cardImages.add(R.drawable.card1);
		cardImages.add(R.drawable.card2);
		cardImages.add(R.drawable.card3);
		cardImages.add(R.drawable.card4);
		cardImages.add(R.drawable.card5);

		cardImages.add(R.drawable.card6);
		cardImages.add(R.drawable.card7);
		cardImages.add(R.drawable.card8);
		cardImages.add(R.drawable.card9);
		cardImages.add(R.drawable.card10);

		cardImages.add(R.drawable.card11);
		cardImages.add(R.drawable.card12);
		cardImages.add(R.drawable.card13);
		cardImages.add(R.drawable.card14);
		cardImages.add(R.drawable.card15);

		cardImages.add(R.drawable.card16);
		cardImages.add(R.drawable.card17);
		cardImages.add(R.drawable.card18);
		cardImages.add(R.drawable.card19);
		cardImages.add(R.drawable.card20);
		cardImages.add(R.drawable.card21);
	}

	/**
	 * Shuffles the numbers 0 to size - 1 by drawing a random remaining number for each cell, from
	 * the last cell to the first, and stores it modulo size / 2. Numbers t and t + size / 2 give
	 * the same pair number, so with an even size each pair number lands on exactly two cells. With
	 * 12 cells, for example, drawing 8 stores 2, the same value that drawing 2 stores.
	 */
	private void loadCards() {
		try {
			int size = rowCount * columnCount;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {
				list.add(i);
			}

			Random r = new Random();
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					// nextInt(i + 1) picks any of the i + 1 entries still in the list. When i is 0,
					// only one entry is left and index 0 is taken.
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(spaceText), "textspace");

				}
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				// Cell i fills column i % columnCount and row i / columnCount; with 3 columns, i =
				// 7 goes to column 1, row 2.
				cardValues[i % columnCount][i / columnCount] = t
						% (size / 2);
				Log.i("loadCards()", "card[" + (i % columnCount) + "][" + (i / columnCount) + "]="
						+ cardValues[i % columnCount][i / columnCount]);
			}
		} catch (Exception e) {
			// A failure is only logged, and any cells not yet filled keep the value 0.
			Log.e("loadCards()", "" + e);
		}
	}

	/**
	 * Runs the same countdown as startTimer, but from the totalTimeMs set by resumeGame; onFinish
	 * opens the game-over dialog unless the activity is finishing.
	 */
	private void resumeTimer() {

		timerText.setTextAppearance(getApplicationContext(),
				R.style.normalText);

		// Ticks every 500 ms from totalTimeMs down to zero.
		countDownTimer = new CountDownTimer(totalTimeMs, 500) {
			public void onTick(long millisUntilFinished) {

				// Truncated to whole seconds: 15500 ms left gives 15, which shows as 00:15.
				secondsLeft = millisUntilFinished / 1000;

				// Below the threshold the blink style is applied and the visibility alternates on
				// each tick.
				if (millisUntilFinished < blinkThresholdMs) {
					timerText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						timerText.setVisibility(View.VISIBLE);
					} else {
						timerText.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}

				// show the remaining time as mm:ss
				timerText.setText(String.format("%02d", secondsLeft / 60) + ":"
						+ String.format("%02d", secondsLeft % 60));

			}

			public void onFinish() {

				if (((Activity) context).isFinishing()) {
					// if this activity is destroyed -- do not show the view
				} else {

					bgMusic.stop();

					onTimeUp();

					final Dialog dialog = new Dialog(Stage5.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					ImageView star1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);

					ImageView chooseLevelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);

					ImageView restartBtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					restartBtn.setOnClickListener(Stage5.this);

					chooseLevelBtn.setOnClickListener(Stage5.this);

					// Stars by score when time runs out: none below 15, one for 15 or 20, and two
					// for 25. The win path cancels the timer when it shows its own dialog.
					if (score == 0) {

						scoreString = String.valueOf(score);
					} else if (score == 5) {

						scoreString = String.valueOf(score);

					} else if (score == 10) {

						scoreString = String.valueOf(score);
					} else if (score == 15) {
						star1.setVisibility(View.VISIBLE);

						scoreString = String.valueOf(score);

					} else if (score == 20) {
						star1.setVisibility(View.VISIBLE);

						scoreString = String.valueOf(score);

					} else if (score == 25) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(score);

					}

					// The reached score replaces whatever was saved for this level before.
					saveScore(scoreString);

					dialog.show();

				}
			}
		}.start();

	}

	/**
	 * Starts the countdown from totalTimeMs with the normal text style; resetTimer sets the 20 s
	 * limit before calling it.
	 */
	private void startTimer() {

		timerText.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		countDownTimer = new CountDownTimer(totalTimeMs, 500) {
			public void onTick(long millisUntilFinished) {

				secondsLeft = millisUntilFinished / 1000;

				if (millisUntilFinished < blinkThresholdMs) {
					timerText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						timerText.setVisibility(View.VISIBLE);
					} else {
						timerText.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}

				// show the remaining time as mm:ss
				timerText.setText(String.format("%02d", secondsLeft / 60) + ":"
						+ String.format("%02d", secondsLeft % 60));

			}

			public void onFinish() {

				if (((Activity) context).isFinishing()) {
					// if this activity is destroyed -- do not show the view
				} else {

					bgMusic.stop();

					onTimeUp();

					final Dialog dialog = new Dialog(Stage5.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					ImageView star1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);

					ImageView chooseLevelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);

					ImageView restartBtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					restartBtn.setOnClickListener(Stage5.this);

					chooseLevelBtn.setOnClickListener(Stage5.this);

					if (score == 0) {

						scoreString = String.valueOf(score);
					} else if (score == 5) {

						scoreString = String.valueOf(score);

					} else if (score == 10) {

						scoreString = String.valueOf(score);
					} else if (score == 15) {
						star1.setVisibility(View.VISIBLE);

						scoreString = String.valueOf(score);

					} else if (score == 20) {
						star1.setVisibility(View.VISIBLE);

						scoreString = String.valueOf(score);

					} else if (score == 25) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(score);

					}

					saveScore(scoreString);

					dialog.show();

				}

			}
		}.start();

	}

	private void findTimerView() {

		timerText = (TextView) this.findViewById(R.id.tvTimeCount);

	}

	/**
	 * Sets a fresh 20 s limit with blinking from 10 s and starts the countdown; buildBoard calls
	 * it before building the board.
	 */
	public void resetTimer() {

		findTimerView();
		totalTimeMs = 20000;
		blinkThresholdMs = 10000;
		startTimer();

	}

	/**
	 * Expects a JSON array of objects, each with an "id" string, and appends each non-empty id to
	 * AdConfig.AdIdList in order. A parse failure, or an entry without "id", is caught, and every
	 * entry after it is skipped.
	 */
	public void parseAdIds(String adResponse) {

		try {

			JSONArray adJsonArray = new JSONArray(adResponse);

			for (int a = 0; a < adJsonArray.length(); a++) {
				JSONObject adJsonObject = adJsonArray.getJSONObject(a);

				if (!TextUtils.isEmpty(adJsonObject.getString("id"))) {
					AdConfig.AdIdList.add(adJsonObject.getString("id"));
				}

				Log.v("here", "here admob id: " + adJsonObject.getString("id"));

			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	@Override
	public void onResponse(String result, int requestCode) {
		if (result != null) {
			switch (requestCode) {

			case 1:

				parseAdIds(result);

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Restarts the timer from the whole seconds left when it was paused, so up to one second is
	 * lost per pause. The blink threshold is 10 s, as at the start.
	 */
	public void resumeGame() {

		findTimerView();
		totalTimeMs = secondsLeft * 1000;
		blinkThresholdMs = 10000;

		resumeTimer();

	}

	// Save levels

	public void saveScore(String score) {

		stagePrefs = getSharedPreferences("stage5", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = stagePrefs.edit();
		editor.putString("scorekey5", score);
		editor.commit();

	}

	/**
	 * Requests ad ids only while AdConfig.AdIdList is empty. The request carries an empty
	 * parameter list and code 1, so its answer reaches parseAdIds through onResponse. Without a
	 * network, a toast is shown and nothing is requested.
	 */
	public void loadAds() {

		if (AdConfig.AdIdList.size() <= 0) {

			ArrayList nameValuePairList = new ArrayList();

			// Check whether Internet connection is available
			if (NetworkChecker.isNetworkAvailable(this)) {

				// Http request for the ad ids
				HttpRequestTask httpRequestTask = new HttpRequestTask("", this,
						nameValuePairList, this, 1);

				httpRequestTask.execute(AdConfig.adUrl);

				System.out.println("req params : " + nameValuePairList.toString());
			} else {
				// Alert the user: "No internet access"
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Called both on a win and when time runs out. Marks AdConfig.timesUp and, only when at least
	 * two ids are loaded, passes the second id to ScoreReporter.
	 */
	public void onTimeUp() {
		AdConfig.timesUp = true;
		if (AdConfig.AdIdList.size() > 1) {

			System.out.println("Times Up !");
			ScoreReporter.report(Stage5.this, AdConfig.AdIdList.get(1));
		}
	}

	@Override
	public void onBackPressed() {

		if (bgMusic.isPlaying())
			bgMusic.pause();

		final Dialog dialog = new Dialog(Stage5.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		ImageButton resumebtn = (ImageButton) dialog
				.findViewById(R.id.resumebtn);
		ImageButton homebtn = (ImageButton) dialog.findViewById(R.id.homebtn);

		ImageButton restartbtn = (ImageButton) dialog
				.findViewById(R.id.btnrestart);

		restartbtn.setOnClickListener(this);
		homebtn.setOnClickListener(this);
		resumebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Restarts the countdown from the seconds saved at the last tick; the music
				// resumes only when the music setting is on or unset.
				resumeGame();
				if (musicPrefs.getBoolean("music_state", true))
					bgMusic.start();

			}
		});

		// Cancelling freezes secondsLeft at its last tick value, which resumeGame then reads.
		countDownTimer.cancel();
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnrestart:
			Intent restart = new Intent(this, Stage5.class);
			startActivity(restart);
			finish();
			break;

		case R.id.homebtn:
			Intent home = new Intent(this, MenuList.class);
			startActivity(home);
			finish();
			break;
		case R.id.gamerestartbtn:
			Intent gamerestart = new Intent(this, Stage5.class);
			startActivity(gamerestart);
			finish();
			break;

		case R.id.gamechooseleval:
			Intent chooseLevel = new Intent(this, Difficulty.class);
			startActivity(chooseLevel);
			finish();
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		matchHandler = new CardMatchHandler();
		loadCardImages();
		loadAds();

		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance",
				Context.MODE_PRIVATE);

		if (bgMusic != null) {
			bgMusic.release();
		}
		// The looping background music starts only when the "music_state" setting is true or
		// absent.
		bgMusic = MediaPlayer.create(this, R.raw.dream_christmstone);
		if (musicPrefs.getBoolean("music_state", true)) {

			bgMusic.start();
			bgMusic.setLooping(true);
		}

		timeText = (TextView) findViewById(R.id.txttime);
		scoreText = (TextView) findViewById(R.id.txtscore);
		titleText = (TextView) findViewById(R.id.texttitle);
		Typeface fontType = Typeface.createFromAsset(getAssets(),
				"Phosphate.ttc");

		titleText.setText("LEVAL 5");
		timeText.setTypeface(fontType);
		scoreText.setTypeface(fontType);
		titleText.setTypeface(fontType);

		startButton = (Button) findViewById(R.id.startbtn);

		cardClickListener = new CardClickListener();
		boardLayout = (TableLayout) findViewById(R.id.TableLayout03);
		// The board's context is this activity, and createRow, createCardButton and the finishing
		// checks use it.
		context = boardLayout.getContext();

		// Both branches build the same board of 3 columns by 4 rows.
		if (((Activity) context).isFinishing()) {
			// if this activity is destroyed -- do not show the view
			buildBoard(3, 4);
		} else {
			buildBoard(3, 4);

		}
	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		countDownTimer.cancel();
		bgMusic.release();
		// bellSound and excellentSound exist only after a match or a win, which is why they are
		// checked for null.
		if (bellSound != null)
			bellSound.release();
		if (excellentSound != null)
			excellentSound.release();
		super.onDestroy();
	}

}
