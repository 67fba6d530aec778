/*
 * Runs one timed card-matching stage on a grid of 4 columns by 7 rows, with 14 pairs of face-down
 * image buttons. onCreate loads the images, starts the music and builds the board, and building
 * the board also starts an 88-second countdown. A click listener reveals up to two cards; a
 * background timer then posts to a Handler, which compares them on the UI thread and either
 * removes both or turns them face down again. Both share a static lock and the
 * firstCard/secondCard fields. Finding every pair, or running out of time, shows a dialog, stores
 * the score and triggers a report through the ad configuration.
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

public class Stage20 extends Activity implements View.OnClickListener,
		ResponseListener {
	private CardClickListener cardClickListener;
	private CardMatchHandler handler;
	/**
	 * Monitor shared by the click listener and the match handler, so a check and a new reveal
	 * never touch firstCard and secondCard at the same time.
	 */
	private static Object lock = new Object();
	/**
	 * Null until a card is revealed; stays set until checkMatch clears it after the second card.
	 */
	private CardPosition firstCard;
	/**
	 * While both this and firstCard are set, clicks on the board are ignored.
	 */
	private CardPosition secondCard;
	/**
	 * Static, so every instance of this stage shares the same board size; setupBoard assigns it
	 * before any row is built.
	 */
	private static int rows = -1;
	private static int columns = -1;
	/**
	 * Drawable ids indexed by card value; only indices 0 to 13 are used on a 28-card board.
	 */
	private List<Integer> cardImages;
	/**
	 * Flipped on each tick once the blink threshold is passed, so the time text shows and hides on
	 * alternate ticks.
	 */
	boolean blinkVisible;
	TextView timeText;
	TextView infoText;
	CountDownTimer timer;
	/**
	 * Whole seconds left, truncated from the last tick; resumeTimer restarts the countdown from
	 * this value.
	 */
	long secondsLeft;
	long totalTime;
	long blinkThreshold;
	/**
	 * Card value per position, indexed [column][row]; equal values mark a pair.
	 */
	private int[][] cardValues;
	private TableLayout table;
	private Context context;
	/**
	 * Grows by 5 per pair; points copies it, and the end-of-game dialogs read points.
	 */
	int matchScore;
	public MediaPlayer bgMusic;
	public MediaPlayer congratsPlayer;
	public MediaPlayer bellPlayer;
	public Vibrator vibrator;
	SharedPreferences musicPrefs;
	Button startButton;
	TextView scoreView;
	TextView timeView;
	TextView titleText;
	int flipCount;
	int points = 0;
	String scoreString;
	SharedPreferences scorePrefs;

	/**
	 * Builds one table row holding a button for each column; columns must already be set, or the
	 * row comes out empty.
	 */
	private TableRow createRow(int y) {
		Log.i(String.valueOf(y), "createrow");

		TableRow row = new TableRow(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 5, 10, 5);
		row.setLayoutParams(params);

		for (int x = 0; x < columns; x++) {
			row.addView(createCardButton(x, y));
		}

		return row;
	}

	/**
	 * Builds the board inside the layout's TableRow03 and fills it with shuffled values. The
	 * countdown is started first, before rows and columns are assigned.
	 */
	private void setupBoard(int columnCount, int rowCount) {
		startNewGame();
		Stage20.rows = rowCount;
		Stage20.columns = columnCount;
		// Sized from the new counts before createRow and shuffleCards index into it.
		cardValues = new int[columns][rows];
		Log.i(String.valueOf(cardValues), "cardsdata");

		TableRow tableRow = (TableRow) findViewById(R.id.TableRow03);

		table = new TableLayout(context);

		tableRow.addView(table);
		Log.i(String.valueOf(tableRow), "value of table row");
		for (int y = 0; y < rows; y++) {

			table.addView(createRow(y));
		}

		firstCard = null;

		// Runs after the buttons exist, which is fine because a click reads cardValues only when
		// it happens.
		shuffleCards();

		flipCount = 0;

	}

	/**
	 * Creates a face-down card button. For column 3 and row 6 the id is 306, which the click
	 * listener turns back into 306 / 100 = 3 and 306 % 100 = 6; this works only while there are
	 * fewer than 100 rows.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int x, int y) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.questionmark);

		button.setBackground(null);

		// the id encodes the card position as column * 100 + row
		button.setId(x * 100 + y);

		button.setOnClickListener(cardClickListener);

		return button;
	}

	/**
	 * Fills the image list with 21 drawables in order, so value 0 shows card1 and value 13 shows
	 * card14.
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
	 * Fills every cell with a pair value. Positions 0 to size-1 are drawn at random without
	 * repeats, and each is reduced modulo half the size. With 28 cells, drawn numbers 6 and 20
	 * both give value 6, so each value 0 to 13 lands in exactly two cells.
	 */
	private void shuffleCards() {
		try {
			int size = rows * columns;

			Log.i("loadCards()", "size=" + size);

			ArrayList<Integer> list = new ArrayList<Integer>();
			// Pool of every position number, each removed once as it is used.
			for (int i = 0; i < size; i++) {
				list.add(i);

			}

			Random r = new Random();

			// Walks the cells from the last down to the first; cell i sits at column i % columns
			// and row i / columns, so i = 27 is column 3, row 6.
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;

				if (i > 0) {
					// nextInt(i + 1) picks any of the i + 1 entries still in the list, only when i
					// is above 0. The last pass always takes the single remaining item at index 0.
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(infoText), "textspace");
				}

				// Replaces the random index with the number stored there and removes it, so no
				// number is used twice.
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				// each value appears twice, forming the pairs
				cardValues[i % columns][i / columns] = t % (size / 2);

				Log.i("loadCards()", "card[" + (i % columns) + "][" + (i / columns) + "]=" + cardValues[i % columns][i / columns]);
			}

		} catch (Exception e) {
			// Any failure is only logged, which can leave the board partly filled.
			Log.e("loadCards()", e + "");
		}
	}

	/**
	 * Starts a countdown of totalTime with a 500 ms tick, set by resumeTimer. It ticks and
	 * finishes the same way as startTimer, using whatever blinkThreshold resumeTimer chose.
	 */
	private void startResumeTimer() {
		timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
		timer = new CountDownTimer(totalTime, 500) {
			@Override
			public void onFinish() {
				// Skips the game-over dialog when the activity is already closing.
				if (!((Activity) context).isFinishing()) {
					bgMusic.stop();
					onTimesUp();
					final Dialog dialog = new Dialog(Stage20.this);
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
					ImageView levelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					restartBtn.setOnClickListener(Stage20.this);
					levelBtn.setOnClickListener(Stage20.this);
					// Star choice by score: 35 to 50 lights the first star, 55 to 65 the first
					// two, and lower scores none. The third star is never lit here.
					if (points == 0) {
						scoreString = String.valueOf(points);
					} else if (points == 5) {
						scoreString = String.valueOf(points);
					} else if (points == 10) {
						scoreString = String.valueOf(points);
					} else if (points == 15) {
						scoreString = String.valueOf(points);
					} else if (points == 20) {
						scoreString = String.valueOf(points);
					} else if (points == 25) {
						scoreString = String.valueOf(points);
					} else if (points == 30) {
						scoreString = String.valueOf(points);
					} else if (points == 35) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 40) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 45) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 50) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 55) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 60) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 65) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					}
					// Stores the score as text before the dialog appears, so leaving through its
					// buttons keeps it.
					saveScore(scoreString);
					dialog.show();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// For example 87400 ms left gives 87 seconds, shown as 01:27.
				secondsLeft = millisUntilFinished / 1000;

				// Blinking begins below the threshold; with a 500 ms tick the text is visible for
				// one tick and hidden for the next.
				if (millisUntilFinished < blinkThreshold) {
					timeText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible)
						timeText.setVisibility(View.VISIBLE);
					else
						timeText.setVisibility(View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}

				timeText.setText(
						String.format("%02d", secondsLeft / 60)
								+ ":"
								+ String.format("%02d", secondsLeft % 60));
			}
		}.start();

	}

	/**
	 * Starts the first countdown for the stage; its finish and tick logic is the same as
	 * startResumeTimer's.
	 */
	private void startTimer() {
		timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
		timer = new CountDownTimer(totalTime, 500) {
			@Override
			public void onFinish() {
				if (!((Activity) context).isFinishing()) {

					bgMusic.stop();
					onTimesUp();
					final Dialog dialog = new Dialog(Stage20.this);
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
					ImageView levelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					restartBtn.setOnClickListener(Stage20.this);
					levelBtn.setOnClickListener(Stage20.this);
					if (points == 0) {
						scoreString = String.valueOf(points);
					} else if (points == 5) {
						scoreString = String.valueOf(points);
					} else if (points == 10) {
						scoreString = String.valueOf(points);
					} else if (points == 15) {
						scoreString = String.valueOf(points);
					} else if (points == 20) {
						scoreString = String.valueOf(points);
					} else if (points == 25) {
						scoreString = String.valueOf(points);
					} else if (points == 30) {
						scoreString = String.valueOf(points);
					} else if (points == 35) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 40) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 45) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 50) {
						star1.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 55) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 60) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					} else if (points == 65) {
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						scoreString = String.valueOf(points);
					}
					saveScore(scoreString);
					dialog.show();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;

				if (millisUntilFinished < blinkThreshold) {
					timeText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible)
						timeText.setVisibility(View.VISIBLE);
					else
						timeText.setVisibility(View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}

				timeText.setText(
						String.format("%02d", secondsLeft / 60)
								+ ":"
								+ String.format("%02d", secondsLeft % 60));
			}
		}.start();
	}

	private void bindTimeView() {
		timeText = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Starts a fresh game clock of 88000 ms, shown as 01:28, that blinks during its last 30
	 * seconds.
	 */
	public void startNewGame() {
		bindTimeView();
		totalTime = 88000;
		blinkThreshold = 30000;
		startTimer();
	}

	/**
	 * Parses a JSON array of objects and appends each non-empty "id" value to the shared ad id
	 * list. A parse error stops the loop, and ids read before it stay in the list.
	 */
	public void loadAdIds(String json) {

		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObject = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// Adding admob ids to a list
				if (!TextUtils.isEmpty(jsonObject.getString("id"))) {
					AdConfig.AdIdList.add(jsonObject.getString("id"));
				}
				Log.v("here", "here admob id: " + jsonObject.getString("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String result, int requestCode) {
		// A null result and any request code other than 1 are ignored.
		if (result != null) {
			switch (requestCode) {
			case 1:
				loadAdIds(result);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Restarts the countdown from the truncated remaining seconds. For example, pausing at 45700
	 * ms resumes from 45000 ms, and blinking starts below 20 seconds instead of 30.
	 */
	public void resumeTimer() {
		bindTimeView();
		timeText.setVisibility(View.VISIBLE);
		totalTime = secondsLeft * 1000;
		blinkThreshold = 20000;
		startResumeTimer();
	}

	/**
	 * Writes the score under "scorekey20" in the "stage20" preferences. commit writes
	 * synchronously, and a later call overwrites the value.
	 */
	public void saveScore(String score) {
		scorePrefs = getSharedPreferences("stage20", MODE_PRIVATE);
		SharedPreferences.Editor editor = scorePrefs.edit();
		editor.putString("scorekey20", score);
		editor.commit();
	}

	/**
	 * Asks for ad ids only while the shared list is empty. The answer comes back through
	 * onResponse with request code 1.
	 */
	public void requestAdIds() {
		if (AdConfig.AdIdList.size() <= 0) {
			ArrayList params = new ArrayList();
			if (NetworkChecker.isNetworkAvailable(Stage20.this)) {
				new HttpRequestTask("", Stage20.this, params, Stage20.this, 1)
						.execute(AdConfig.adUrl);
				System.out.println("req params : " + params.toString());
			} else {
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Flags the end of play in AdConfig. Reporting needs at least two ids, because it uses the one
	 * at index 1.
	 */
	public void onTimesUp() {
		AdConfig.timesUp = true;
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");
			ScoreReporter.report(Stage20.this, AdConfig.AdIdList.get(1));
		}
	}

	/**
	 * Pausing pauses the music and cancels the countdown. Resume builds a new timer through
	 * resumeTimer and plays the music again if it is on, while the other buttons leave the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		// Music is paused rather than stopped, so Resume can continue it from the same point.
		if (bgMusic.isPlaying())
			bgMusic.pause();
		final Dialog dialog = new Dialog(Stage20.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageButton resumeBtn = (ImageButton) dialog.findViewById(R.id.resumebtn);
		ImageButton homeBtn = (ImageButton) dialog.findViewById(R.id.homebtn);
		ImageButton restartbtn = (ImageButton) dialog
				.findViewById(R.id.btnrestart);
		restartbtn.setOnClickListener(Stage20.this);
		homeBtn.setOnClickListener(Stage20.this);
		resumeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				resumeTimer();
				// Music restarts only if the saved music setting is on, which it is by default.
				if (musicPrefs.getBoolean("music_state", true))
					bgMusic.start();

			}
		});
		// Cancelled before the dialog shows so the clock stops while paused; secondsLeft keeps the
		// value Resume builds on.
		timer.cancel();
		dialog.show();
	}

	/**
	 * Handles taps on card buttons. It reveals the tapped card's image and, on the second card,
	 * hands the comparison to the handler after a short delay.
	 */
	class CardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			synchronized (lock) {
				// A pair is still waiting to be checked, so the tap is dropped.
				if ((firstCard != null) && (secondCard != null))
					return;

				int id = v.getId();
				int x = id / 100;
				int y = id % 100;

				ImageButton button = (ImageButton) v;
				revealCard(button, x, y);
			}
		}

		/**
		 * The first reveal only records the card. The second records it, counts a flip and, after
		 * 300 ms so both images can be seen, sends message 0 to the handler.
		 */
		private void revealCard(ImageButton button, int x, int y) {
			button.setImageResource(cardImages.get(cardValues[x][y]));
			if (firstCard == null) {
				firstCard = new CardPosition(button, x, y);

				Log.i("First card", String.valueOf(firstCard));
			} else {
				// Tapping the same card twice is ignored, so a card cannot pair with itself.
				if ((firstCard.row == x) && (firstCard.column == y)) {
					return;
				}
				secondCard = new CardPosition(button, x, y);

				flipCount++;

				// Runs the delay on a separate thread; the handler brings the check back to the UI
				// thread, where the views can be changed.
				Timer hideCardTimer = new Timer(false);
				hideCardTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							synchronized (lock) {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							Log.e("E1", e.getMessage());
						}
						hideCardTimer.cancel();
					}
				}, 300);
			}
		}
	}

	/**
	 * Handles the dialog buttons. Restart opens a new instance of this stage, and the others go to
	 * the menu or the difficulty screen; each finishes this activity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnrestart:
			startActivity(new Intent(Stage20.this, Stage20.class));
			finish();
			break;
		case R.id.homebtn:
			startActivity(new Intent(Stage20.this, MenuList.class));
			finish();
			break;
		case R.id.gamerestartbtn:

			startActivity(new Intent(Stage20.this, Stage20.class));
			finish();
			break;
		case R.id.gamechooseleval:
			startActivity(new Intent(Stage20.this, Difficulty.class));
			finish();
			break;
		}

	}

	/**
	 * Sets up the stage in order: the handler and images come first so they exist before any
	 * click, then the ad id request, layout, music, fonts, and finally the board.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new CardMatchHandler();
		loadCardImages();

		requestAdIds();
		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance", Context.MODE_PRIVATE);
		// Releases any earlier player before a new one is created for the background music.
		if (bgMusic != null) {
			bgMusic.release();
		}
		bgMusic = MediaPlayer.create(Stage20.this, R.raw.dream_christmstone);
		// Music plays and loops only when the saved setting is on; otherwise the player exists but
		// stays idle.
		if (musicPrefs.getBoolean("music_state", true)) {
			bgMusic.start();
			bgMusic.setLooping(true);
		}
		startButton = (Button) findViewById(R.id.startbtn);
		timeView = (TextView) findViewById(R.id.txttime);
		scoreView = (TextView) findViewById(R.id.txtscore);
		titleText = (TextView) findViewById(R.id.texttitle);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		timeView.setTypeface(tf);
		titleText.setText("LEVAL 20");
		scoreView.setTypeface(tf);
		titleText.setTypeface(tf);
		cardClickListener = new CardClickListener();
		table = (TableLayout) findViewById(R.id.TableLayout03);

		// The context taken from the layout is used later to build views and to check whether the
		// activity is finishing.
		context = table.getContext();
		if (((Activity) context).isFinishing()) {

			// The board is 4 columns by 7 rows in both branches.
			setupBoard(4, 7);

		} else {
			setupBoard(4, 7);
		}

	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		bgMusic.release();
		if (bellPlayer != null)
			bellPlayer.release();
		if (congratsPlayer != null)
			congratsPlayer.release();
		super.onDestroy();
	}

	/**
	 * Created in onCreate on the UI thread, so its messages are handled there. Each message runs
	 * one pair check under the shared lock.
	 */
	class CardMatchHandler extends Handler {
		TextView scoreLabel;

		@Override
		public void handleMessage(Message msg) {
			synchronized (lock) {
				checkMatch();
			}
		}

		/**
		 * Compares the two revealed cards. A match hides both, adds 5 points, plays a bell and
		 * vibrates for 500 ms; a miss turns both face down. In both cases the pair is cleared, so
		 * clicks are accepted again.
		 */
		public void checkMatch() {
			scoreLabel = (TextView) findViewById(R.id.tvScoreCount);
			if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {

				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);

				matchScore += 5;
				points = matchScore;
				scoreLabel.setText(String.valueOf(matchScore));
				// Only one bell player is kept; the previous one is released before a new one is
				// created.
				if (bellPlayer != null) {
					bellPlayer.release();
				}
				bellPlayer = MediaPlayer.create(Stage20.this, R.raw.sounds_bell);
				bellPlayer.start();
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				// 28 cards make 14 pairs at 5 points each, so 70 means every pair on the board has
				// been found.
				if (points == 70) {
					SharedPreferences levelPrefs = getSharedPreferences("levelPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor levelEditor = levelPrefs.edit();
					// Records 20 under "level" in "levelPref" once every pair on this stage is
					// found, unless a higher level is saved already.
					levelEditor.putInt("level", Math.max(20, levelPrefs.getInt("level", 0)));
					levelEditor.commit();
					if (!((Activity) context).isFinishing()) {
						bgMusic.stop();
						if (congratsPlayer != null) {
							congratsPlayer.release();
						}
						congratsPlayer = MediaPlayer.create(Stage20.this, R.raw.excellant);
						congratsPlayer.start();
						// The level's end is reported the same way as when time runs out.
						onTimesUp();
						final Dialog dialog = new Dialog(Stage20.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.congratatulationdialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						ImageView star1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						ImageView star2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						ImageView star3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);

						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						star3.setVisibility(View.VISIBLE);

						ImageButton cancelBtn = (ImageButton) dialog
								.findViewById(R.id.cancelbtn);
						ImageButton okBtn = (ImageButton) dialog
								.findViewById(R.id.okbtn);
						okBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(), MenuList.class);
								startActivity(intent);
								// Result code 3 is set on the way back to the menu.
								setResult(3, intent);
								finish();

							}
						});
						cancelBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								startActivity(new Intent(Stage20.this, MenuList.class));
								finish();

							}
						});

						scoreString = String.valueOf(points);
						saveScore(scoreString);
						dialog.show();
						// The clock is cancelled once the win dialog is up, so onFinish cannot
						// also show the game-over dialog.
						timer.cancel();
					}
				}

			} else {
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);
			}
			// Clearing both references unblocks the click listener for the next pair.
			firstCard = null;
			secondCard = null;
		}
	}

}
