/*
 * Runs one timed card-matching level on a grid of 4 columns by 6 rows, filled with 12 pairs of
 * face-down cards. onCreate sets up music, labels and the card listener, then buildBoard creates
 * the buttons, shuffles the card values and starts a 70-second countdown. A tap goes through
 * CardClickListener, which reveals at most two cards under the shared lock; 300 ms later a Timer
 * posts a message to CardHandler, which compares the two values and either hides both and adds 5
 * points or turns them face down again. Reaching 60 points records the level and shows a
 * three-star dialog, while running out of time shows a game-over dialog; both save the score
 * string. A back press pauses music and countdown, and resume restarts the countdown from the last
 * whole second seen.
 */
package com.sylaro.memorypowericrease;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Acts as the click target for its dialog buttons and as the listener for the ad-id request
 * started in fetchAdIds.
 */
public class Stage17 extends Activity implements OnClickListener, ResponseListener {

	/**
	 * Used after a resume; differs from startCountdownTimer only in being fed the shortened
	 * totalTime and blinkThreshold set by resumeFromElapsed.
	 */
	private void startLevelTimer() {
		tvTime.setTextAppearance(getApplicationContext(), R.style.normalText);
		// Ticks every 500 ms from totalTime down to zero; the new timer replaces the field, so
		// later cancel calls stop only this one.
		timer = new CountDownTimer(totalTime, 500) {
			@Override
			public void onFinish() {
				// Skips the dialog when the screen is already closing, since a dialog cannot be
				// shown over a finishing activity.
				if (!((Activity) context).isFinishing()) {
					bgMusic.stop();
					showInterstitialAd();

					final Dialog dialog = new Dialog(Stage17.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));

					ImageView levelstar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView levelstar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView levelstar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);

					ImageView levelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);

					ImageView restartbtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					restartbtn.setOnClickListener(Stage17.this);
					levelBtn.setOnClickListener(Stage17.this);
					// stars shown for the score reached

					if (score == 0) {
						stageScore = String.valueOf(score);

					}

					else if (score == 5) {
						stageScore = String.valueOf(score);

					}

					else if (score == 10) {
						stageScore = String.valueOf(score);

					} else if (score == 15) {
						stageScore = String.valueOf(score);

					} else if (score == 20) {
						stageScore = String.valueOf(score);
						levelstar1.setVisibility(View.VISIBLE);
					} else if (score == 25) {
						stageScore = String.valueOf(score);
						levelstar1.setVisibility(View.VISIBLE);

					} else if (score == 30) {
						levelstar1.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					} else if (score == 35) {
						levelstar1.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					} else if (score == 40) {
						levelstar1.setVisibility(View.VISIBLE);

						stageScore = String.valueOf(score);
					} else if (score == 45) {
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);

						stageScore = String.valueOf(score);
					} else if (score == 50) {
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					} else if (score == 55) {
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					}

					saveScore(stageScore);

					dialog.show();
				}

			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, rounded down: 65400 ms gives 65.
				timeRemainingSec = millisUntilFinished / 1000;

				// Below the threshold each 500 ms tick flips the label between visible and
				// invisible, so it blinks about once a second.
				if (millisUntilFinished < blinkThreshold) {
					tvTime.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						tvTime.setVisibility(TextView.VISIBLE);
					} else {
						tvTime.setVisibility(TextView.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
				// Formats seconds as mm:ss, for example 65 becomes "01:05".
				tvTime.setText((String.format("%02d", timeRemainingSec / 60))
						+ ":" + (String.format("%02d", timeRemainingSec % 60)));

			}
		}.start();

	}

	/**
	 * Started by initTimerDefaults when the board is built, with totalTime 70000 ms and blinking
	 * from 30000 ms.
	 */
	private void startCountdownTimer() {
		tvTime.setTextAppearance(getApplicationContext(), R.style.normalText);
		timer = new CountDownTimer(totalTime, 500) {
			@Override
			public void onFinish() {
				if (!((Activity) context).isFinishing()) {
					bgMusic.stop();
					showInterstitialAd();

					final Dialog dialog = new Dialog(Stage17.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));

					ImageView levelstar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView levelstar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView levelstar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);

					ImageView levelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);

					ImageView restartbtn = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					restartbtn.setOnClickListener(Stage17.this);
					levelBtn.setOnClickListener(Stage17.this);
					// stars shown for the score reached

					if (score == 0) {
						stageScore = String.valueOf(score);

					}

					else if (score == 5) {
						stageScore = String.valueOf(score);

					}

					else if (score == 10) {
						stageScore = String.valueOf(score);

					} else if (score == 15) {
						stageScore = String.valueOf(score);

					} else if (score == 20) {
						stageScore = String.valueOf(score);
						levelstar1.setVisibility(View.VISIBLE);
					} else if (score == 25) {
						stageScore = String.valueOf(score);
						levelstar1.setVisibility(View.VISIBLE);

					} else if (score == 30) {
						levelstar1.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					} else if (score == 35) {
						levelstar1.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					} else if (score == 40) {
						levelstar1.setVisibility(View.VISIBLE);

						stageScore = String.valueOf(score);
					} else if (score == 45) {
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);

						stageScore = String.valueOf(score);
					} else if (score == 50) {
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					} else if (score == 55) {
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);
						stageScore = String.valueOf(score);
					}
					saveScore(stageScore);
					dialog.show();
				}

			}

			@Override
			public void onTick(long millisUntilFinished) {
				timeRemainingSec = millisUntilFinished / 1000;

				if (millisUntilFinished < blinkThreshold) {
					tvTime.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						tvTime.setVisibility(TextView.VISIBLE);
					} else {
						tvTime.setVisibility(TextView.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
				tvTime.setText((String.format("%02d", timeRemainingSec / 60))
						+ ":" + (String.format("%02d", timeRemainingSec % 60)));
			}
		}.start();
	}

	/**
	 * Builds one table row holding a card button for each column; columnCount must already be set
	 * by buildBoard.
	 */
	private TableRow createRow(int y) {
		Log.i(String.valueOf(y), "createrow");
		TableRow row = new TableRow(context);
		TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 left and right, 5 above and below each row.
		rowLayout.setMargins(10, 5, 10, 5);
		
		
		row.setLayoutParams(rowLayout);
		for (int x = 0; x < columnCount; x++) {
			View card = createCardButton(x, y);
			row.addView(card);
		}
		return row;
	}

	/**
	 * Static and -1 until buildBoard sets them; shuffleCards and createRow read them.
	 */
	private static int rowCount = -1;
	private static int columnCount = -1;
	/**
	 * Static monitor shared by tap handling, the Timer thread and the handler, so the two revealed
	 * cards are read and cleared in turn.
	 */
	private static Object lock = new Object();
	/**
	 * Null while no card is revealed; both set means a pair is waiting to be checked and further
	 * taps are ignored.
	 */
	private CardPosition firstCard, secondCard;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int x, int y) {
		ImageButton b = new ImageButton(context);
		b.setImageResource(R.drawable.questionmark);
		// Setting a null background needs API 16, hence the TargetApi mark.
		b.setBackground(null);
		
		// the id encodes column and row of the card
		b.setId(x * 100 + y);
		b.setOnClickListener(cardClickListener);

		return b;

	}

	private CardClickListener cardClickListener;
	private TableLayout cardTable;
	private Context context;

	class CardClickListener implements OnClickListener {

		/**
		 * The first tap stores the card; a tap on a different card stores the second one, counts a
		 * move and schedules the match check.
		 */
		private void revealCard(ImageButton b, int x, int y) {
			int imageIndex = cardValues[x][y];
			b.setImageResource(cardImages.get(imageIndex));

			if (firstCard == null) {
				firstCard = new CardPosition(b, x, y);
				Log.i("First card", String.valueOf(firstCard));
			} else {

				// Tapping the first card again changes nothing, so a card cannot be matched with
				// itself.
				if (firstCard.row != x || firstCard.column != y) {
					secondCard = new CardPosition(b, x, y);
					moveCount++;

					// The 300 ms delay leaves both faces visible before the check; the message is
					// handled on the main thread, where views may be changed.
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
							// Cancelling the one-shot Timer ends its background thread.
							t.cancel();
						}
					}, 300);
				}
			}
		}

		@Override
		public void onClick(View v) {
			synchronized (lock) {

				// Blocks a third tap until checkMatch has cleared both cards.
				if (firstCard != null && secondCard != null)
					return;
				int id = v.getId();
				// Decodes the id set in createCardButton: id 305 gives column 3 and row 5; this
				// only holds while rows stay below 100.
				int x = id / 100;
				int y = id % 100;

				revealCard((ImageButton) v, x, y);
			}
		}

	}

	private CardHandler handler;

	/**
	 * Created in onCreate on the main thread, so its messages run there.
	 */
	class CardHandler extends Handler {
		TextView scoreView;

		public CardHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			synchronized (lock) {
				checkMatch();
			}
		}

		/**
		 * Reads both stored cards, so it must run only after both are set; it always ends by
		 * clearing them to allow new taps.
		 */
		public void checkMatch() {
			scoreView = (TextView) findViewById(R.id.tvScoreCount);
			if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard
					.row][firstCard.column]) {

				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				// Each pair gives 5 points, so 12 pairs give the 60 checked below.
				matchScore = matchScore + 5;
				score = matchScore;

				this.scoreView.setText(String.valueOf(matchScore));
				// The earlier player is released before a new one is made, so only one bell player
				// is held at a time.
				if (bellSound != null) {
					bellSound.release();
				}
				bellSound = MediaPlayer.create(Stage17.this,
						R.raw.sounds_bell);
				bellSound.start();
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				if (matchScore == 60) {

					SharedPreferences levelPrefs = getSharedPreferences("levelPref",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = levelPrefs.edit();
					// Stores 17 under "level" in levelPref when this stage is completed, unless a
					// higher level is saved already.
					editor.putInt("level", Math.max(17, levelPrefs.getInt("level", 0)));
					editor.commit();

					// The win path runs only while the screen is still open.
					if (!((Activity) context).isFinishing()) {
						bgMusic.stop();
						if (excellentSound != null) {
							excellentSound.release();
						}
						excellentSound = MediaPlayer.create(Stage17.this, R.raw.excellant);
						excellentSound.start();
						
						showInterstitialAd();
					
						
						final Dialog dialog = new Dialog(Stage17.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow()
								.setBackgroundDrawable(
										new ColorDrawable(
												android.graphics.Color.TRANSPARENT));

						ImageView levelstar2;

						ImageView levelstar3;
						ImageView levelstar1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						levelstar2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						levelstar3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						levelstar1.setVisibility(View.VISIBLE);
						levelstar2.setVisibility(View.VISIBLE);
						levelstar3.setVisibility(View.VISIBLE);

						ImageButton leftbtn = (ImageButton) dialog
								.findViewById(R.id.btn_left);
						leftbtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										Stage17.class);
								startActivity(intent);
								// Result code 3 is sent back to whatever started this screen while
								// a fresh copy of the level opens.
								setResult(3, intent);
								finish();
							}
						});

						ImageButton rightbtn = (ImageButton) dialog
								.findViewById(R.id.btn_right);

						rightbtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(Stage17.this,
										Stage18.class));
								finish();
							}
						});
						stageScore = String.valueOf(score);
						// save score data in shared preferences
						saveScore(stageScore);
						dialog.show();
						// Cancelling the countdown keeps its onFinish from showing the game-over
						// dialog on top of this one.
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
			firstCard = null;
			secondCard = null;
		}

	}// end handler

	/**
	 * Indexed as [column][row]; each value is an index into cardImages.
	 */
	private int[][] cardValues; // image index of each card, by column and row

	/**
	 * Drawable ids in order; the grid uses only the first rowCount*columnCount/2 of them, 12 for
	 * this board.
	 */
	private List<Integer> cardImages;

	@SuppressWarnings("boxing")
	private void buildBoard(int x, int y) {

		initTimerDefaults();
		rowCount = y;
		columnCount = x;

		cardValues = new int[columnCount][rowCount];
		Log.i(String.valueOf(cardValues), "cardsdata");
		TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);
		// The cards go into a new table nested inside the layout row TableRow03.
		cardTable = new TableLayout(context);

		boardRow.addView(cardTable);
		Log.i(String.valueOf(boardRow), "value of table row");
		for (int i = 0; i < rowCount; i++) {
			cardTable.addView(createRow(i));
		}

		firstCard = null;

		shuffleCards();

		// Moves counted since the board was dealt start at zero.
		moveCount = 0;
	}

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
	 * Deals the numbers 0 to size-1 in random order into the cells, then folds each into a pair
	 * value with drawn % (size / 2), so every value appears exactly twice.
	 */
	private void shuffleCards() {
		try {
			int size = rowCount * columnCount;

			Log.i("loadCards()", "size=" + size);

			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {
				list.add(i);
			}

			Random r = new Random();
			// Fills cells from the last down: with 4 columns, i = 23 lands in column 3, row 5, and
			// a drawn 17 becomes value 17 % 12 = 5.
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {

					// nextInt(i + 1) picks any of the i + 1 entries still in the list; when i
					// reaches 0 one entry is left and index 0 takes it.
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(space), "textspace");

				}

				// Removing by index takes the drawn number out of the list, so no number is dealt
				// twice.
				int drawn = list.remove(t);

				Log.i("Tvalue", String.valueOf(drawn));

				cardValues[i % columnCount][i / columnCount] = drawn
						% (size / 2);
				Log.i("loadCards()", "card[" + (i % columnCount) + "]["
						+ (i / columnCount) + "]="
						+ cardValues[i % columnCount][i / columnCount]);
			}
		} catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}

	TextView tvTime;
	TextView space;
	/**
	 * matchScore holds the points; score copies it for the dialogs and saved score.
	 */
	int moveCount, matchScore, score = 0;
	CountDownTimer timer;

	/**
	 * Times are in milliseconds, except timeRemainingSec, which holds whole seconds from the last
	 * tick.
	 */
	long totalTime, blinkThreshold, timeRemainingSec;
	boolean blinkVisible;

	/**
	 * Sets the full level time of 70 s, blinking for the last 30 s, and starts the countdown.
	 */
	public void initTimerDefaults() {
		findTimeView();

		totalTime = 70000;

		blinkThreshold = 30000;
		startCountdownTimer();
	}

	private void findTimeView() {
		tvTime = (TextView) findViewById(R.id.tvTimeCount);

	}

	/**
	 * Restarts the countdown from the seconds left at the last tick: 42 s gives 42000 ms, so any
	 * fraction of a second is dropped.
	 */
	public void resumeFromElapsed() {
		findTimeView();
		// The label may have been left invisible mid-blink when the timer was cancelled.
		tvTime.setVisibility(View.VISIBLE);

		totalTime = timeRemainingSec * 1000;

		// After a resume the label blinks only under 20 s instead of 30 s.
		blinkThreshold = 20000;
		startLevelTimer();
	}

	SharedPreferences musicPrefs;
	public MediaPlayer bgMusic;
	public Vibrator vibrator;
	public MediaPlayer bellSound, excellentSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler and image list exist before the board is built, since taps and shuffling use
		// them.
		super.onCreate(savedInstanceState);
		handler = new CardHandler();
		loadCardImages();
		fetchAdIds();
		setContentView(R.layout.stag1);

		// music
		musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);

		if (bgMusic != null) {
			bgMusic.release();
		}
		bgMusic = MediaPlayer.create(Stage17.this, R.raw.dream_christmstone);
		// Music plays, looping, unless the "music_state" preference is stored as false; it
		// defaults to true.
		if (musicPrefs.getBoolean("music_state", true)) {

			bgMusic.start();
			bgMusic.setLooping(true);
		}

		timeLabel = (TextView) findViewById(R.id.txttime);
		scoreLabel = (TextView) findViewById(R.id.txtscore);
		titleText = (TextView) findViewById(R.id.texttitle);
		Typeface font = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		timeLabel.setTypeface(font);
		titleText.setText("LEVAL 17");
		scoreLabel.setTypeface(font);
		titleText.setTypeface(font);
		startButton = (Button) findViewById(R.id.startbtn);
		cardClickListener = new CardClickListener();
		cardTable = (TableLayout) findViewById(R.id.TableLayout03);
		// The table's context is this activity and is used to create rows and card buttons.
		context = cardTable.getContext();
		if (((Activity) context).isFinishing()) {
			buildBoard(4, 6);
		} else {
			buildBoard(4, 6);
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		bgMusic.release();
		// The sound players exist only after a first match or a win, so they may be null.
		if (bellSound != null)
			bellSound.release();
		if (excellentSound != null)
			excellentSound.release();
		super.onDestroy();
	}

	Button startButton;
	TextView timeLabel, scoreLabel, titleText;
	String stageScore;

	/**
	 * Pauses the level: music pauses if playing, the countdown stops, and a dialog offers resume,
	 * restart or home.
	 */
	@Override
	public void onBackPressed() {
		if (bgMusic.isPlaying())
			bgMusic.pause();

		final Dialog dialog = new Dialog(Stage17.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageButton resumeButton = (ImageButton) dialog
				.findViewById(R.id.resumebtn);
		ImageButton btnHome = (ImageButton) dialog
				.findViewById(R.id.homebtn);

		ImageButton btnRestart = (ImageButton) dialog
				.findViewById(R.id.btnrestart);
		// Restart and home taps are handled in this activity's onClick.
		btnRestart.setOnClickListener(Stage17.this);
		btnHome.setOnClickListener(Stage17.this);

		resumeButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				resumeFromElapsed();
				if (musicPrefs.getBoolean("music_state", true))
					bgMusic.start();
			}
		});
		// The countdown is cancelled rather than paused; resumeFromElapsed starts a new one from
		// timeRemainingSec.
		timer.cancel();
		dialog.show();

	}

	/**
	 * Handles the restart and level-choice buttons of the game-over dialog and the restart and
	 * home buttons of the back dialog; each opens its target and closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.gamechooseleval:
			Intent chooseLevel = new Intent(Stage17.this, Difficulty.class);
			startActivity(chooseLevel);
			finish();

			break;

		case R.id.gamerestartbtn:
			Intent restartGame = new Intent(Stage17.this, Stage17.class);
			startActivity(restartGame);
			finish();
			break;

		case R.id.btnrestart:
			Intent resGame = new Intent(Stage17.this, Stage17.class);
			startActivity(resGame);
			finish();
			break;

		case R.id.homebtn:
			Intent goToHome = new Intent(Stage17.this, MenuList.class);
			startActivity(goToHome);
			finish();
			break;
		}

	}

	/**
	 * Overwrites "scorekey17" in the "stage17" preferences with the latest score string, not the
	 * best one; commit writes synchronously.
	 */
	public void saveScore(String score) {
		stagePrefs = getSharedPreferences("stage17", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = stagePrefs.edit();
		edit.putString("scorekey17", score);
		edit.commit();
	}

	SharedPreferences stagePrefs;

	/**
	 * Requests ad ids only while the shared AdConfig list is empty; the reply comes back through
	 * onResponse with request code 1.
	 */
	public void fetchAdIds()
	{
		if(AdConfig.AdIdList.size() <= 0)
		{
			ArrayList params = new ArrayList();
						
			if(NetworkChecker.isNetworkAvailable(this))
			{
				// The params list is sent empty.
				new  HttpRequestTask("",Stage17.this,params,Stage17.this,1).execute(AdConfig.adUrl);
				System.out.println("req params : "+ params.toString());
			} else {
				Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Expects a JSON array of objects, each with an "id" string; each non-empty id is appended to
	 * the shared AdConfig list.
	 */
	public void parseAdIds(String json)
	{
		try {
			   
			   JSONArray  idArray         = new JSONArray(json);
			   String     id            = "";
			
			
				for (int i = 0; i < idArray.length(); i++) {
					JSONObject object=idArray.getJSONObject(i);
				
					// An entry without "id" throws here, ending the loop at the catch below; ids
					// added before it stay in the list.
					if(!TextUtils.isEmpty(object.getString("id"))){
						id =object.getString("id");
						AdConfig.AdIdList.add(id);
					}
				

					Log.v("here","here admob id: "+ object.getString("id"));
				}
		
		
		   
		} catch (Exception e) {
		   e.printStackTrace();
		}
			
	}
	

	/**
	 * Called on both time-out and win; it always sets the shared timesUp flag and reports only
	 * when at least two ids are known.
	 */
	public void showInterstitialAd()
	{
		AdConfig.timesUp = true;
		
		// the second id is the one used here
		if(AdConfig.AdIdList.size() >= 2 )
		{
			System.out.println("Times Up !");
			ScoreReporter.report(Stage17.this, AdConfig.AdIdList.get(1));
		}
	}
	


	/**
	 * Results that are null or have an unknown request code are ignored.
	 */
	@Override
	public void onResponse(String result,int requestCode) {
		
		if(result != null)
		{
			switch(requestCode)
			{
				case 1: parseAdIds(result);
						break;
			
			}
		}
		
	}
	
}
