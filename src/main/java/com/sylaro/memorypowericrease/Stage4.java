/*
 * Runs one level of a card-matching memory game: a board of three columns by two rows of face-down
 * image buttons hiding three pairs, played against a 20-second countdown. onCreate starts the
 * music and the ad-id request, then startGame starts the countdown, builds the board and shuffles
 * pair values into cards. Each tap goes through CardClickListener, and after a second card a short
 * timer posts to MatchHandler, which checks the pair on the UI thread and clears the picks.
 * Finding all three pairs saves progress, cancels the countdown and shows a win dialog; otherwise
 * the countdown's onFinish shows a game-over dialog. Back pauses behind a dialog whose resume
 * starts a fresh countdown from the seconds left, and the dialog buttons route through onClick.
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

public class Stage4 extends Activity implements OnClickListener,
		ResponseListener {
	/**
	 * Lock shared by the click listener, the delayed match timer and MatchHandler, so that
	 * firstCard and secondCard are set, read and cleared in one order.
	 */
	private static Object sLock = new Object();
	/**
	 * Board size in columns and rows, -1 until startGame sets them; being static, they are shared
	 * by every Stage4 instance.
	 */
	private static int cols = -1, rows = -1;
	/**
	 * Running total, raised by 5 per pair found; score copies it after each match.
	 */
	int points;
	private Context context;
	private TableLayout tblCards;
	private int[][] cards;
	private CardClickListener clickListener;
	private List<Integer> cardImages;
	/**
	 * Current picks; when both are set a pair is waiting for checkMatch, and onClick ignores taps
	 * until checkMatch clears them.
	 */
	private CardPosition firstCard, secondCard;
	private MatchHandler matchHandler;
	/**
	 * Counts pair attempts, raised each time a second distinct card is revealed.
	 */
	int noOfClicks;
	CountDownTimer timer;
	/**
	 * Whole seconds left, refreshed on each tick; resumeGame starts its new countdown from this
	 * value.
	 */
	long timeLeft;
	public MediaPlayer player, winPlayer, flipPlayer;
	SharedPreferences musicPrefs;
	TextView timeText, txtscore, titleText;
	TextView txttime, textSpace;
	public Vibrator vibrator;
	Button startButton;
	String scoreText;
	int score = 0;
	SharedPreferences stagePrefs;

	/**
	 * Length of the next countdown, and the remaining time below which the clock text blinks.
	 */
	long countdownTimeMs, blinkTimerMs;
	/**
	 * Flipped on each blinking tick to alternate the clock between shown and hidden.
	 */
	boolean blinkToggle;

	/**
	 * Builds one board row holding one card button per column; row becomes the y part of each
	 * button's id.
	 */
	private TableRow createRow(int row) {
		Log.i(String.valueOf(row), "createrow");
		TableRow tableRow = new TableRow(context);
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(10, 5, 10, 5);
		tableRow.setLayoutParams(layoutParams);

		for (int i = 0; i < cols; i++) {
			tableRow.addView(createCardButton(i, row));
		}
		return tableRow;
	}

	/**
	 * initGame runs first and starts the countdown; rows and cols must be set before createRow and
	 * loadCards read them. The board goes into a new TableLayout inside TableRow03, and cards is
	 * indexed [column][row].
	 */
	private void startGame(int columns, int rows) {

		initGame();
		Stage4.rows = rows;
		Stage4.cols = columns;
		cards = new int[Stage4.cols][Stage4.rows];
		Log.i(String.valueOf(cards), "cardsdata");
		TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);
		tblCards = new TableLayout(context);
		boardRow.addView(tblCards);

		Log.i(String.valueOf(boardRow), "value of table row");
		for (int i = 0; i < Stage4.rows; i++) {
			tblCards.addView(createRow(i));
		}
		firstCard = null;
		loadCards();
		noOfClicks = 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int x, int y) {

		ImageButton button;
		button = new ImageButton(context);

		button.setImageResource(R.drawable.questionmark);
		button.setBackground(null);
		// Encodes the position as 100 * x + y, which onClick splits with / 100 and % 100; column
		// 2, row 1 gives id 201 and decodes back to (2, 1). This holds while rows stays under 100.
		button.setId(100 * x + y);

		button.setOnClickListener(clickListener);
		return button;
	}

	/**
	 * Shows the tapped card's face and, once a second distinct card is shown, schedules the pair
	 * check.
	 */
	class CardClickListener implements OnClickListener {
		private void revealCard(ImageButton button, int x, int y) {
			button.setImageResource(cardImages.get(cards[x][y]));

			if (firstCard == null) {
				firstCard = new CardPosition(button, x, y);
				Log.i("First card", String.valueOf(firstCard));
			} else {
				// Tapping the already revealed first card again does nothing, so one card cannot
				// count as its own pair.
				if ((firstCard.row == x) && (firstCard.column == y)) {
					return;
				}

				secondCard = new CardPosition(button, x, y);
				noOfClicks++;

				// The 300 ms delay leaves both faces visible before checkMatch hides or flips
				// them. The message goes to matchHandler, created on the UI thread in onCreate, so
				// the check runs there rather than on this timer's thread; the timer cancels
				// itself after its one run.
				Timer timer = new Timer(false);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							synchronized (sLock) {
								matchHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							Log.e("E1", e.getMessage());
						}
						timer.cancel();
					}
				}, 300);
			}
		}

		@Override
		public void onClick(View v) {
			synchronized (sLock) {
				// Taps are ignored while both picks are set, during the 300 ms before checkMatch
				// clears them, so no third card can be revealed.
				if ((firstCard == null) || (secondCard == null)) {
					int id = v.getId();
					revealCard((ImageButton) v, id / 100, id % 100);
				}
			}
		}
	}

	/**
	 * Face images by value. A card value v shows cardImages.get(v), so a board may hold at most 21
	 * distinct pairs.
	 */
	private void loadDrawables() {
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

	private void loadCards() {
		try {
			int size = rows * cols;
			Log.i("loadCards()", "size=" + size);

			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {
				list.add(i);
			}

			Random r = new Random();
			// Each pass removes a random remaining number from 0 to size - 1. nextInt(i + 1) picks
			// any of the i + 1 entries still in the list. When i is 0, the one remaining number is
			// taken.
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(textSpace), "textspace");
				}

				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				// Taking each value modulo size / 2 makes pairs: with size 6, values 0 and 3 both
				// become 0, 1 and 4 become 1, and 2 and 5 become 2. Cell i goes to column i %
				// cols, row i / cols, so i = 5 on a 3-wide board fills cards[2][1]. Every value
				// appears exactly twice only when size is even.
				cards[i % cols][i / cols] = t % (size / 2);
				Log.i("loadCards()", "card[" + i % cols + "][" + i / cols + "]="
						+ cards[i % cols][i / cols]);
			}
		} catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		matchHandler = new MatchHandler();
		loadDrawables();
		
		loadAds();
		
		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance", Context.MODE_PRIVATE);
		if (player != null) {
			player.release();
		}

		// Background music plays and loops only when the music_state preference is true, which is
		// also its default.
		player = MediaPlayer.create(this, R.raw.dream_christmstone);
		if (musicPrefs.getBoolean("music_state", true)) {
			player.start();
			player.setLooping(true);
		}

		txttime = (TextView) findViewById(R.id.txttime);

		txtscore = (TextView) findViewById(R.id.txtscore);
		titleText = (TextView) findViewById(R.id.texttitle);
		Typeface typeFace = Typeface
				.createFromAsset(getAssets(), "Phosphate.ttc");
		txttime.setTypeface(typeFace);
		txtscore.setTypeface(typeFace);

		titleText.setText("LEVAL 4");
		titleText.setTypeface(typeFace);

		startButton = (Button) findViewById(R.id.startbtn);
		clickListener = new CardClickListener();
		tblCards = (TableLayout) findViewById(R.id.TableLayout03);
		// The board views are built with the layout's context; the win and time-up paths later
		// cast it to Activity to check isFinishing.
		context = tblCards.getContext();
		// Three columns by two rows is six cards and three pairs, so at 5 points a pair the top
		// score is 15, the value checkMatch treats as a win.
		startGame(3, 2);
	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		player.release();
		if (flipPlayer != null)
			flipPlayer.release();
		if (winPlayer != null)
			winPlayer.release();
		super.onDestroy();
	}

	/**
	 * Handles the delayed pair check that the card timer posts.
	 */
	class MatchHandler extends Handler {

		TextView txtScoreCount;

		/**
		 * On a match both buttons turn INVISIBLE, which keeps their space so the grid does not
		 * shift, 5 points are added, a bell plays and the device vibrates for 500 ms; on a
		 * mismatch both faces flip back to the question mark.
		 */
		public void checkMatch() {
			txtScoreCount = (TextView) findViewById(R.id.tvScoreCount);
			if (cards[secondCard.row][secondCard.column] == cards[firstCard
					.row][firstCard.column]) {
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				points += 5;
				score = points;
				txtScoreCount.setText(String.valueOf(points));
				// The previous bell player is released before a new one is made, so only one is
				// held at a time.
				if (flipPlayer != null) {
					flipPlayer.release();
				}

				flipPlayer = MediaPlayer.create(Stage4.this, R.raw.sounds_bell);
				flipPlayer.start();
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);

				// 15 means all three pairs on this board are found.
				if (score == 15) {

					SharedPreferences levelPrefs = getSharedPreferences("levelPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = levelPrefs.edit();
					// Saves level 4 to "levelPref" unless a higher level is saved already.
					editor.putInt("level", Math.max(4, levelPrefs.getInt("level", 0)));

					editor.commit();

					// Stopping the music, playing the win sound, saving the score and cancelling
					// the countdown happen only if the activity is not already finishing.
					if (!((Activity) Stage4.this.context).isFinishing()) {
						player.stop();
						if (winPlayer != null) {
							winPlayer.release();
						}

						winPlayer = MediaPlayer.create(Stage4.this,
								R.raw.excellant);
						winPlayer.start();
						
						onTimeUp();
												
						final Dialog dialog = new Dialog(Stage4.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(android.graphics.Color.TRANSPARENT));
						ImageView fillStar2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						ImageView fillStar3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						ImageView fillStar1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						fillStar3.setVisibility(View.VISIBLE);
						ImageButton btnRight = (ImageButton) dialog
								.findViewById(R.id.btn_right);
						ImageButton btnLeft = (ImageButton) dialog
								.findViewById(R.id.btn_left);
						// Left replays this level and right opens Stage5; both set result code 3
						// and finish this instance.
						btnLeft.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent restartIntent = new Intent(
										getApplicationContext(), Stage4.class);
								startActivity(restartIntent);
								setResult(3, restartIntent);
								finish();
							}
						});

						btnRight.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent nextIntent = new Intent(
										getApplicationContext(), Stage5.class);
								startActivity(nextIntent);
								setResult(3, nextIntent);
								finish();

							}
						});

						scoreText = String.valueOf(score);
						saveScore(scoreText);
						dialog.show();
						// Cancelling the countdown keeps its onFinish from also showing the
						// game-over dialog over the win dialog.
						timer.cancel();
					}

				}

			} else {
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);
			}
			// Clearing both picks lets onClick accept taps again.
			firstCard = null;
			secondCard = null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Holds sLock so checking and clearing the picks cannot interleave with a click's
			// reveal.
			synchronized (sLock) {
				checkMatch();
			}
		}
	}

	/**
	 * Starts a countdown of countdownTimeMs with 500 ms ticks for resumeGame, first resetting the
	 * clock to the normal style; its tick and finish steps match those of startCountdownWithBlink.
	 */
	private void startCountdown() {
		timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
		timer = new CountDownTimer(countdownTimeMs, 500) {

			@Override
			public void onFinish() {

				// Nothing is shown if the activity is already finishing when time runs out.
				if (!((Activity) Stage4.this.context).isFinishing()) {
					player.stop();
					onTimeUp();
					
					final Dialog gametimeupDialog = new Dialog(Stage4.this);
					gametimeupDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					gametimeupDialog.setContentView(R.layout.gameoverdialog);
					gametimeupDialog.setCanceledOnTouchOutside(false);
					gametimeupDialog.setCancelable(false);
					gametimeupDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					ImageView fillStar1 = (ImageView) gametimeupDialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView fillStar2 = (ImageView) gametimeupDialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView fillStar3 = (ImageView) gametimeupDialog
							.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevelBtn = (ImageView) gametimeupDialog
							.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) gametimeupDialog
							.findViewById(R.id.gamerestartbtn);
					// Restart and choose-level taps are handled by the activity's onClick.
					restartBtn.setOnClickListener(Stage4.this);
					chooseLevelBtn.setOnClickListener(Stage4.this);

					// Stars reflect pairs found before time ran out: 5 points gives one star, 10
					// gives two. For a score of 0, scoreText holds "0".
					if (score == 0) {
						scoreText = String.valueOf(score);
					}
					else if (score == 5) {
						scoreText = String.valueOf(score);
						fillStar1.setVisibility(View.VISIBLE);
					}

					else if (score == 10) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}

					// The score string is stored even when no pair was found.
					saveScore(scoreText);
					gametimeupDialog.show();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division keeps whole seconds: 12500 ms left gives 12.
				timeLeft = millisUntilFinished / 1000;

				// Below blinkTimerMs the clock switches to the blink style and its visibility
				// alternates each 500 ms tick; blinkToggle starts false, so the first such tick
				// hides it.
				if (millisUntilFinished < blinkTimerMs) {
					timeText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkToggle) {
						timeText.setVisibility(View.VISIBLE);
					} else {
						timeText.setVisibility(View.INVISIBLE);
					}
					blinkToggle = !blinkToggle;
				}
				// Formats the time as mm:ss; 65 seconds shows 01:05.
				timeText.setText(String.format("%02d", timeLeft / 60) + ":"
						+ String.format("%02d", timeLeft % 60));
			}
		}.start();
	}

	/**
	 * Starts the opening countdown for initGame from countdownTimeMs, ticking every 500 ms.
	 */
	private void startCountdownWithBlink() {
		timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
		timer = new CountDownTimer(countdownTimeMs, 500) {

			@Override
			public void onFinish() {

				if (!((Activity) Stage4.this.context).isFinishing()) {
					player.stop();
					onTimeUp();
					
					final Dialog gametimeupDialog = new Dialog(Stage4.this);
					gametimeupDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					gametimeupDialog.setContentView(R.layout.gameoverdialog);
					gametimeupDialog.setCanceledOnTouchOutside(false);
					gametimeupDialog.setCancelable(false);
					gametimeupDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					ImageView fillStar1 = (ImageView) gametimeupDialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView fillStar2 = (ImageView) gametimeupDialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView fillStar3 = (ImageView) gametimeupDialog
							.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevelBtn = (ImageView) gametimeupDialog
							.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) gametimeupDialog
							.findViewById(R.id.gamerestartbtn);
					restartBtn.setOnClickListener(Stage4.this);
					chooseLevelBtn.setOnClickListener(Stage4.this);

					// A win cancels the timer before this runs, so the cases cover the scores 0, 5
					// and 10 that can occur here.
					if (score == 0) {
						scoreText = String.valueOf(score);
					} else if (score == 5) {
						fillStar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}

					else if (score == 10) {
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}

					saveScore(scoreText);
					gametimeupDialog.show();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				timeLeft = millisUntilFinished / 1000;

				if (millisUntilFinished < blinkTimerMs) {
					timeText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkToggle) {
						timeText.setVisibility(View.VISIBLE);
					} else {
						timeText.setVisibility(View.INVISIBLE);
					}
					blinkToggle = !blinkToggle;
				}
				timeText.setText(String.format("%02d", timeLeft / 60) + ":"
						+ String.format("%02d", timeLeft % 60));
			}
		}.start();
	}

	/**
	 * Must run before either countdown starts, since both of them write to timeText.
	 */
	private void findTimeView() {
		timeText = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Sets a 20-second round whose clock blinks during its last 5 seconds, then starts it.
	 */
	public void initGame() {
		findTimeView();
		countdownTimeMs = 20000;
		blinkTimerMs = 5000;
		startCountdownWithBlink();
	}
			/**
			 * Expects a JSON array of objects with an id field and appends each non-empty id to
			 * the shared AdConfig.AdIdList. An object without id makes getString throw, which is
			 * caught and ends the loop while keeping ids already added; malformed JSON adds
			 * nothing.
			 */
			public void parseAdIds(String json) {
				try {
					JSONArray jsonAds = new JSONArray(json);
					for (int i = 0; i < jsonAds.length(); i++) {
						JSONObject jsonObject = jsonAds.getJSONObject(i);
						if (!TextUtils.isEmpty(jsonObject.getString("id")))
							AdConfig.AdIdList.add(jsonObject.getString("id"));
						Log.v("here", "here admob id: " + jsonObject.getString("id"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponse(String result, int requestCode) {
				// requestCode is the code passed to HttpRequestTask. Code 1 is the ad-id request
				// made in loadAds.
				if (result != null) {
					// A null result adds nothing.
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
			 * Continues the paused round from timeLeft with a new timer. The blink window is 5000
			 * ms, as at the start.
			 */
			public void resumeGame() {
				findTimeView();
				// timeLeft holds whole seconds, so the fraction is dropped: a last tick at 12700
				// ms left resumes with 12000 ms.
				countdownTimeMs = timeLeft * 1000;
				blinkTimerMs = 5000;
				startCountdown();
			}

	/**
	 * Overwrites the scoreKey4 entry in the stage4 preferences; commit writes synchronously before
	 * returning.
	 */
	public void saveScore(String scoreValue) {
		stagePrefs = getSharedPreferences("stage4", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stagePrefs.edit();
		editor.putString("scoreKey4", scoreValue);
		
		editor.commit();
	}
	
	/**
	 * Pauses the game: music pauses and the countdown stops while the dialog is shown. Resume starts
	 * a new timer (and the music, if on), and restart and home go through onClick.
	 */
	@Override
	public void onBackPressed() {
		// Only playing music is paused; resume then restarts it according to the music_state
		// preference.
		if (player.isPlaying())
			player.pause();

		// Back never reaches super.onBackPressed, so it opens this dialog instead of leaving the
		// screen.
		final Dialog dialog = new Dialog(Stage4.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		// Neither back nor a touch outside dismisses the dialog, so the game stays paused until
		// one of its three buttons is used.
		dialog.setCancelable(false);
		ImageButton resume = (ImageButton) dialog.findViewById(R.id.resumebtn);
		ImageButton home = (ImageButton) dialog.findViewById(R.id.homebtn);
		ImageButton restart = (ImageButton) dialog.findViewById(R.id.btnrestart);

		restart.setOnClickListener(this);
		home.setOnClickListener(this);

		resume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				resumeGame();
				if (musicPrefs.getBoolean("music_state", true))
					player.start();
			}
		});
		// After cancelling, timeLeft keeps the last tick's value for resumeGame to start from.
		timer.cancel();
		dialog.show();

	}
	
	/**
	 * Requests ad ids only while AdConfig.AdIdList is empty, so ids loaded once are reused by
	 * later screens in the same process. The response returns through onResponse with request code
	 * 1; with no network a toast is shown and nothing is requested.
	 */
	public void loadAds() {
		if (AdConfig.AdIdList.size() <= 0) {
			ArrayList paramData = new ArrayList<>();
			if (NetworkChecker.isNetworkAvailable(this)) {
				new HttpRequestTask("", this, paramData, this, 1)
						.execute(AdConfig.adUrl);
				System.out.println("req params : " + paramData.toString());
			} else
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Called on both a win and a time-out: sets AdConfig.timesUp and, when at least two ad ids are
	 * loaded, passes the second one to ScoreReporter.report.
	 */
	public void onTimeUp() {
		AdConfig.timesUp = true;
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");
			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}

	/**
	 * Handles buttons from the pause and end dialogs: either restart button starts a new Stage4,
	 * choose level opens Difficulty and home opens MenuList, each finishing this instance; other
	 * ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnrestart:
			Intent restart = new Intent(Stage4.this, Stage4.class);
			startActivity(restart);
			finish();
			break;
		case R.id.gamechooseleval:
			Intent chooseLevel = new Intent(Stage4.this, Difficulty.class);
			startActivity(chooseLevel);
			finish();
			break;
		case R.id.gamerestartbtn:

			Intent gameRestart = new Intent(Stage4.this, Stage4.class);
			startActivity(gameRestart);
			finish();
			break;

		case R.id.homebtn:
			Intent homeIntent = new Intent(Stage4.this, MenuList.class);
			startActivity(homeIntent);
			finish();
			break;
		default:
			break;
		}
	}

}
