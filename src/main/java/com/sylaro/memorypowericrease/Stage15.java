/*
 * Runs one timed level of a card-matching memory game: 24 face-down cards in six rows of four hide
 * twelve pairs, a 75-second countdown runs, and each matched pair scores five points. A tap goes
 * to CardClickListener, which turns the card over and, once a second card is up, schedules a 300
 * ms timer task that messages MatchHandler, whose checkMatch hides the pair or turns it back. Both
 * sides lock on the shared static lock and share firstCard, secondCard, cardValues and the score
 * fields. Reaching 60 points or running out of time shows a dialog, saves the score in shared
 * preferences and calls onTimesUp, while the back key cancels the countdown and resuming restarts
 * it from the seconds left. At startup an ad id list is requested over HTTP when empty and filled
 * through onResponse.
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
import android.view.ViewGroup;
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

/**
 * Implements OnClickListener for the buttons of its own dialogs and ResponseListener to receive
 * the ad id request started in fetchAds.
 */
public class Stage15 extends Activity implements View.OnClickListener, ResponseListener {
	private Context context;
	/**
	 * Static, so every instance shares it; the click listener, the timer task and the handler all
	 * synchronize on it around the card selection state.
	 */
	private static Object lock = new Object();
	private CardClickListener cardClickListener;
	private TableLayout tableLayout;
	/**
	 * Stay -1 until buildBoard runs; after buildBoard(4, 6) rows holds 6 and columns holds 4,
	 * because buildBoard swaps its arguments.
	 */
	private static int columns = -1;
	private static int rows = -1;
	/**
	 * Indexed [column][row] by shuffleCards and revealCard; each value 0..11 is an index into
	 * cardImages and appears exactly twice.
	 */
	private int[][] cardValues;
	/**
	 * firstCard is null while no card is turned; secondCard is set only while a pair waits for
	 * MatchHandler, and checkMatch clears both.
	 */
	private CardPosition firstCard;
	private CardPosition secondCard;
	private List<Integer> cardImages;
	private MatchHandler handler;
	int moves;
	TextView timeView;
	TextView scoreView;
	TextView titleView;
	Button startButton;
	/**
	 * Flipped on every tick under the blink threshold, so with 500 ms ticks the time label is
	 * shown and hidden in turn.
	 */
	boolean blinkVisible;
	CountDownTimer timer;
	TextView spaceView;
	/**
	 * totalTimeMs is the length of the next countdown and blinkThresholdMs the remaining time
	 * below which the label blinks; resetTimer and resumeTimer set both before starting a timer.
	 */
	long totalTimeMs;
	long blinkThresholdMs;
	TextView timeCountView;
	/**
	 * Copied from points after each match and read by the win check and by both game-over dialogs.
	 */
	int score = 0;
	String scoreText;
	/**
	 * Grows by 5 per matched pair, so the twelve pairs of a 4 by 6 board add up to 60.
	 */
	int points;
	/**
	 * Whole seconds left as of the last tick; resumeTimer rebuilds the countdown from it after a
	 * pause.
	 */
	long secondsLeft;
	SharedPreferences stagePrefs;
	public MediaPlayer musicPlayer;
	public MediaPlayer excellentPlayer;
	public MediaPlayer bellPlayer;
	public Vibrator vibrator;
	/**
	 * Its "music_state" flag, true when absent, decides whether background music plays at start
	 * and after resuming.
	 */
	SharedPreferences musicPrefs;
	
	/**
	 * Builds row i with one button per column, passing the column index first and the row index
	 * second to createCard.
	 */
	private TableRow createRow(int i) {
		Log.i(String.valueOf(i), "createrow");
		TableRow row = new TableRow(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 5, 10, 5);
		row.setLayoutParams(params);
		for (int j = 0; j < columns; j++)
			row.addView(createCard(j, i));
		return row;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void buildBoard(int rows, int columns) {
		// The countdown starts before the cards are laid out, and resetTimer also binds
		// timeCountView.
		resetTimer();
		Stage15.rows = columns;
		Stage15.columns = rows;
		cardValues = new int[Stage15.columns][Stage15.rows];
		Log.i(String.valueOf(cardValues), "cardsdata");
		TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);
		// A new TableLayout is nested inside TableRow03, and the field now refers to it instead of
		// the one found in onCreate.
		tableLayout = new TableLayout(context);
		boardRow.addView(tableLayout);
		Log.i(String.valueOf(boardRow), "value of table row");
		for (int i = 0; i < Stage15.rows; i++)
			tableLayout.addView(createRow(i));
		firstCard = null;
		// Shuffling needs the new cardValues array and the final rows and columns values set
		// above.
		shuffleCards();
		moves = 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCard(int i, int j) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.questionmark);
		// Clears the default button background; setBackground exists only from API level 16, which
		// the annotation declares.
		button.setBackground(null);
		button.setId(100 * i + j);
		button.setOnClickListener(cardClickListener);
		return button;
	}

	/**
	 * Only the first size / 2 images, 12 for a 4 by 6 board, are ever used, because shuffleCards
	 * maps every card to a value below that.
	 */
	private void loadCardImages() {
		/*
		 * a listing of the 21 card images
		 */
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

	private void shuffleCards() {
		try {
			// With 6 rows and 4 columns the board holds 24 cards, numbered 0..23 in the draw list.
			int size = rows * columns;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++)
				list.add(i);
			Random r = new Random();
			// The list shrinks by one on each pass, so drawing from nextInt(i + 1) keeps every draw
			// in range; at i == 0 the only remaining entry, index 0, is taken.
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					// nextInt(i + 1) picks any of the i + 1 entries still in the list.
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(spaceView), "textspace");
				}
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				// Slot i is stored at [i % columns][i / columns], so slot 13 lands at [1][3]; t %
				// 12 folds 0..23 onto 0..11, so 5 and 17 both become face 5 and each face shows up
				// exactly twice.
				cardValues[i % columns][i / columns] = t % (size / 2);
				Log.i("loadCards()", "card[" + i % columns + "][" + i / columns
						+ "]=" + cardValues[i % columns][i / columns]);
			}
		} catch (Exception e) {
			// Any exception is only logged, and whatever slots were filled before it keep their
			// values.
			Log.e("loadCards()", e + "");
		}
	}

	/**
	 * The countdown used after resuming from the back dialog; on expiry it gives one star for
	 * scores 20 to 40 and two for 45 to 55.
	 */
	private void startGameTimer() {
		timeCountView.setTextAppearance(getApplicationContext(),
				R.style.normalText);

		timer = new CountDownTimer(totalTimeMs, 500) {

			// Callback fired on regular interval
			public void onTick(long millisUntilFinished) {
				// Update timerText
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThresholdMs) {
					timeCountView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible)
						timeCountView.setVisibility(View.VISIBLE);
					else
						timeCountView.setVisibility(View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
				timeCountView.setText(String
						.format("%02d", secondsLeft / 60)
						+ ":"
						+ String.format("%02d", secondsLeft % 60));

			}

			// Callback fired when the time is up
			public void onFinish() {
				// Skips the game-over dialog when the activity is already finishing, as it cannot
				// show a window then.
				if (!((Activity) context).isFinishing()) {
					musicPlayer.stop();
					onTimesUp();

					final Dialog dialog = new Dialog(Stage15.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					ImageView fillStar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView fillStar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView fillStar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);
					ImageView levelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);

					// The restart and level buttons both go to this activity's onClick, which
					// switches on their ids.
					restartBtn.setOnClickListener(Stage15.this);
					levelBtn.setOnClickListener(Stage15.this);
					// Scores only move in steps of 5, so each reachable value below 60 has a
					// branch; the branch picks the text to save and the stars to show.
					if (score == 0) {
						scoreText = String.valueOf(score);
					} else if (score == 5) {
						scoreText = String.valueOf(score);
					}

					else if (score == 10) {
						scoreText = String.valueOf(score);
					}

					else if (score == 15) {
						scoreText = String.valueOf(score);
					} else if (score == 20) {
						scoreText = String.valueOf(score);
						fillStar1.setVisibility(View.VISIBLE);
					} else if (score == 25) {
						scoreText = String.valueOf(score);
						fillStar1.setVisibility(View.VISIBLE);
					} else if (score == 30) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					} else if (score == 35) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					else if (score == 40) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					else if (score == 45) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					} else if (score == 50) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					else if (score == 55) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					// Saving happens before the dialog appears, so the score is stored whichever
					// button is then pressed.
					saveScore(scoreText);

					dialog.show();
				}
			}
		}.start();
	}

	/**
	 * Same countdown as startGameTimer, used for a fresh board; it gives one star only from 30
	 * points up and two from 45.
	 */
	private void startGameTimerDefault() {
		timeCountView.setTextAppearance(getApplicationContext(),
				R.style.normalText);

		timer = new CountDownTimer(totalTimeMs, 500) {

			// Callback fired on regular interval
			public void onTick(long millisUntilFinished) {
				// Update timerText
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThresholdMs) {
					timeCountView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible)
						timeCountView.setVisibility(View.VISIBLE);
					else
						timeCountView.setVisibility(View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
				timeCountView.setText(String
						.format("%02d", secondsLeft / 60)
						+ ":"
						+ String.format("%02d", secondsLeft % 60));

			}

			// Callback fired when the time is up
			public void onFinish() {
				if (!((Activity) context).isFinishing()) {
					musicPlayer.stop();
					onTimesUp();

					final Dialog dialog = new Dialog(Stage15.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					ImageView fillStar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView fillStar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView fillStar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);
					ImageView levelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);

					restartBtn.setOnClickListener(Stage15.this);
					levelBtn.setOnClickListener(Stage15.this);
					// Under this timer 20 and 25 points earn no star, unlike in startGameTimer.
					if (score == 0) {
						scoreText = String.valueOf(score);
					} else if (score == 5) {
						scoreText = String.valueOf(score);
					}

					else if (score == 10) {
						scoreText = String.valueOf(score);
					}

					else if (score == 15) {
						scoreText = String.valueOf(score);
					} else if (score == 20) {
						scoreText = String.valueOf(score);

					} else if (score == 25) {
						scoreText = String.valueOf(score);
					} else if (score == 30) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					} else if (score == 35) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					else if (score == 40) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					else if (score == 45) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					} else if (score == 50) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					else if (score == 55) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);

					}

					saveScore(scoreText);

					dialog.show();
				}
			}
		}.start();
	}

	private void bindTimeCountView() {

		timeCountView = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * A fresh board gets 75 s with blinking in the last 30 s; at 65,400 ms left the label reads
	 * "01:05" without blinking.
	 */
	public void resetTimer() {
		bindTimeCountView();
		totalTimeMs = 75000;
		blinkThresholdMs = 30 * 1000;
		startGameTimerDefault();
	}

	/**
	 * Expects a JSON array of objects with an "id" string; empty ids are skipped, and a parse
	 * error or a missing "id" is caught, which ends the loop while ids added before it stay in
	 * AdConfig.AdIdList.
	 */
	public void loadAdIds(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				if (!TextUtils.isEmpty(obj.getString("id"))) {
					AdConfig.AdIdList.add(obj.getString("id"));
				}
				Log.v("here", "here admob id: " + obj.getString("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only request code 1, the code fetchAds passes, is handled, and a null result is ignored.
	 */
	@Override
	public void onResponse(String result, int requestCode) {
		if (result != null) {
			switch (requestCode) {
			case 1: {
				loadAdIds(result);
				break;
			}
			}
		}
	}

	public void resumeTimer() {
		// The clock resumes from the last whole second reached and then blinks during the last 20
		// seconds.
		bindTimeCountView();
		timeCountView.setVisibility(View.VISIBLE);
		totalTimeMs = secondsLeft * 1000;
		blinkThresholdMs = 20 * 1000;
		startGameTimer();
	}

	/**
	 * Overwrites "scorekey15" in the "stage15" preferences file; commit writes it synchronously.
	 */
	public void saveScore(String score) {
		stagePrefs = getSharedPreferences("stage15", MODE_PRIVATE);
		SharedPreferences.Editor stageEditor = stagePrefs.edit();
		stageEditor.putString("scorekey15", score);
		stageEditor.commit();
	}

	/**
	 * Requests ad ids only while AdConfig.AdIdList is empty; request code 1 routes the reply
	 * through onResponse to loadAdIds, and with no network a toast is shown instead.
	 */
	public void fetchAds() {
		if (AdConfig.AdIdList.size() <= 0) {
			List inParams = new ArrayList();
			if (NetworkChecker.isNetworkAvailable(this)) {
				HttpRequestTask task = new HttpRequestTask("", this, inParams,
						this, 1);
				task.execute(AdConfig.adUrl);
				System.out.println("req params : " + inParams.toString());
			} else {
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sets AdConfig.timesUp on every call, but reports only when the list holds at least two ids,
	 * using the one at index 1.
	 */
	public void onTimesUp() {
		AdConfig.timesUp = true;
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");

			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}

	/**
	 * Cancels the countdown and shows a pause dialog that cannot be dismissed by touch or back, so
	 * the player must resume, restart or go home; secondsLeft keeps the last tick value for
	 * resuming.
	 */
	@Override
	public void onBackPressed() {
		if (musicPlayer.isPlaying())
			musicPlayer.pause();
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageButton resumeBtn = (ImageButton) dialog.findViewById(R.id.resumebtn);
		ImageButton homeBtn = (ImageButton) dialog.findViewById(R.id.homebtn);
		ImageButton restartBtn = (ImageButton) dialog
				.findViewById(R.id.btnrestart);
		restartBtn.setOnClickListener(Stage15.this);
		homeBtn.setOnClickListener(Stage15.this);
		resumeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				resumeTimer();
				if (musicPrefs.getBoolean("music_state", true))
					musicPlayer.start();
			}
		});

		timer.cancel();
		dialog.show();

	}

	/**
	 * Each dialog button starts the chosen screen and then finishes this one; both restart ids
	 * open a fresh Stage15.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gamerestartbtn:

			startActivity(new Intent(Stage15.this, Stage15.class));
			finish();
			break;
		case R.id.gamechooseleval:

			startActivity(new Intent(Stage15.this, Difficulty.class));
			finish();
			break;

		case R.id.btnrestart:

			startActivity(new Intent(Stage15.this, Stage15.class));
			finish();
			break;

		case R.id.homebtn:

			startActivity(new Intent(Stage15.this, MenuList.class));
			finish();
			break;

		}

	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and checkMatch can
	 * change views even though the message comes from a timer thread.
	 */
	class MatchHandler extends Handler {
		TextView scoreCountView;

		/**
		 * Needs both firstCard and secondCard set, which revealCard guarantees before it schedules
		 * the message.
		 */
		public void checkMatch() {

			scoreCountView = (TextView) findViewById(R.id.tvScoreCount);

			// Equal values mean the two buttons show the same face.
			if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				points = points + 5;
				score = points;
				scoreCountView.setText(String.valueOf(points));
				
				// The previous bell player is released before a new one replaces it, so rapid
				// matches do not keep several players open.
				if (bellPlayer != null) {
					bellPlayer.release();
				}
				bellPlayer = MediaPlayer.create(Stage15.this, R.raw.sounds_bell);
				bellPlayer.start();
				
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);

				// 60 is reached only when all twelve pairs are matched at 5 points each.
				if (score == 60) {
					SharedPreferences levelPrefs = getSharedPreferences("levelPref", MODE_PRIVATE); 

					SharedPreferences.Editor levelEditor = levelPrefs.edit();
					// Reaching 60 points records 15 in levelPref under "level", unless a higher
					// level is saved already.
					levelEditor.putInt("level", Math.max(15, levelPrefs.getInt("level", 0)));
					levelEditor.commit();
					
					if (!((Activity) context).isFinishing()) {
						musicPlayer.stop();
						if (excellentPlayer != null) {
							excellentPlayer.release();
						}
						excellentPlayer = MediaPlayer.create(Stage15.this, R.raw.excellant);
						excellentPlayer.start();
						onTimesUp();

						final Dialog dialog = new Dialog(Stage15.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));

						ImageView fillStar1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						ImageView fillStar2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						ImageView fillStar3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						fillStar3.setVisibility(View.VISIBLE);

						ImageButton nextButton = (ImageButton) dialog
								.findViewById(R.id.btn_right);
						ImageButton restartButton = (ImageButton) dialog
								.findViewById(R.id.btn_left);
						
						// Restart opens a new Stage15, sets result code 3 on this one and closes
						// it.
						restartButton
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(getApplicationContext(), Stage15.class);
					 					startActivity(intent);
					 					setResult(3, intent);
										finish();
									}
								});
						
						// Next opens Stage16 and closes this level.
						nextButton
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										startActivity(new Intent(
												Stage15.this, Stage16.class));
										finish();
									}
									
								});
						
						scoreText = String.valueOf(score);
						
						saveScore(scoreText);

						dialog.show();

						// Cancelling the countdown keeps onFinish from showing the game-over
						// dialog over the win dialog.
						timer.cancel();
					}

				}
			}

			else {
				// On a mismatch both cards turn back to the question mark image and stay
				// clickable.
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);
			}

			// Clearing both fields ends the pair, and onClick accepts taps again only after this.
			firstCard = null;
			secondCard = null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Takes the same lock as the click listener, so no tap can change the selection while
			// a pair is being checked.
			synchronized (lock) {
				checkMatch();
			}
		}
	}

	class CardClickListener implements View.OnClickListener {
		/**
		 * Shows the card's face, then stores it as the first card, or as the second card of a pair
		 * when a first card is already up.
		 */
		private void revealCard(ImageButton button, int row, int column) {
			button.setImageResource(cardImages.get(cardValues[row][column]));
			if (firstCard == null) {
				firstCard = new CardPosition(button, row, column);
				Log.i("First card", String.valueOf(firstCard));
			} else {
				// Tapping the already turned first card again is ignored, so one card can never
				// match itself.
				if (firstCard.row == row && firstCard.column == column)
					return;
				secondCard = new CardPosition(button, row, column);

				moves++;
				// Waits 300 ms so the second face stays visible before checkMatch runs; the task
				// cancels its own timer after its single run so the timer thread ends.
				Timer t = new Timer(false);
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							synchronized (lock) {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							Log.e("E1", e.getMessage());
						}
						t.cancel();
					}
				}, 300);

			}
		}

		@Override
		public void onClick(View view) {
			synchronized (lock) {
				// While a pair is waiting for checkMatch, further taps are dropped.
				if (firstCard != null && secondCard != null)
					return;

				// the button id holds both card indices as first * 100 + second
				int id = view.getId();
				int row = id / 100;
				int column = id % 100;
				revealCard((ImageButton) view, row, column);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new MatchHandler();
		loadCardImages();

		fetchAds();

		setContentView(R.layout.stag1);

		musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
		  
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		// The previous player is released before a new one is created; the music loops only when
		// the preference allows it.
		musicPlayer = MediaPlayer.create(Stage15.this, R.raw.dream_christmstone);

		if (musicPrefs.getBoolean("music_state", true)) {
			musicPlayer.start();
			musicPlayer.setLooping(true);
		}

		timeView = (TextView) findViewById(R.id.txttime);
		scoreView = (TextView) findViewById(R.id.txtscore);
		titleView = (TextView) findViewById(R.id.texttitle);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"Phosphate.ttc");
		timeView.setTypeface(typeFace);
		titleView.setText("LEVAL 15");
		scoreView.setTypeface(typeFace);
		titleView.setTypeface(typeFace);

		startButton = (Button) findViewById(R.id.startbtn);

		cardClickListener = new CardClickListener();
		tableLayout = (TableLayout) findViewById(R.id.TableLayout03);
		// context comes from the inflated layout and is later cast to Activity for the isFinishing
		// checks.
		context = tableLayout.getContext();

		if (!((Activity) context).isFinishing()) {

			// Lays out six rows of four cards, because buildBoard swaps its two arguments.
			buildBoard(4, 6);

		} else {

			buildBoard(4, 6);

		}

	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		musicPlayer.release();
		if (bellPlayer != null)
			bellPlayer.release();
		if (excellentPlayer != null)
			excellentPlayer.release();
		super.onDestroy();
	}
}
