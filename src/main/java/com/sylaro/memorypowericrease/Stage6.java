/*
 * Runs one round of a memory card-matching game on a grid of three columns by four rows, with a
 * 20-second countdown, background music and a stored score. onCreate builds the board through
 * setupBoard. setupBoard starts the countdown, creates one ImageButton per cell and shuffles
 * twelve positions into six face pairs in cardValues. Card taps go to CardClickListener, which
 * records up to two CardPosition values; after a 300 ms Timer, ScoreHandler compares them on the
 * main thread. firstCard, secondCard and the static sLock are the state these two share. Time
 * running out, reaching 30 points, or pressing back opens a dialog whose buttons restart the level
 * or open another screen.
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

/**
 * Dialog buttons report to onClick here, and HTTP results arrive through onResponse. Card buttons
 * use the separate CardClickListener.
 */
public class Stage6 extends Activity implements OnClickListener ,ResponseListener{

	/**
	 * Grid size, shared by every instance because it is static. setupBoard sets it before
	 * createRow and shuffleCards read it; it starts at -1.
	 */
	private static int columnCount = -1;
	private static int rowCount = -1;
	/**
	 * Guards firstCard and secondCard between a tap, the timer thread that posts the check, and
	 * the handler that clears them.
	 */
	private static Object sLock = new Object();
	/**
	 * First card turned in the current pair, or null when no card is turned.
	 */
	private CardPosition firstCard;
	private CardPosition secondCard;
	/**
	 * Indexed [column][row]; each cell holds an index into cardImages from 0 to size / 2 - 1.
	 */
	private int[][] cardValues;
	private CardClickListener cardClickListener;
	private Context context;
	private TableLayout boardTable;
	private List<Integer> cardImages;
	private ScoreHandler scoreHandler;
	Button startButton;
	TextView timeLabel;
	TextView scoreView;
	TextView titleView;
	TextView timerCountView;
	TextView textSpaceView;
	public MediaPlayer bellSound;
	public MediaPlayer bgMusic;
	public Vibrator vibrator;
	/**
	 * Grows by 5 for each matched pair; score copies it after every match.
	 */
	int pointTotal;
	CountDownTimer countdownTimer;
	String scoreText;
	/**
	 * Whole seconds left at the latest tick; resumeGame restarts the countdown from it.
	 */
	long secondsLeft;
	long timerDuration;
	/**
	 * Milliseconds left below which the time display starts blinking.
	 */
	long blinkThreshold;
	boolean blinkVisible;
	SharedPreferences prefs;
	/**
	 * Counts second-card reveals; setupBoard resets it to 0.
	 */
	int flipCount;
	int score = 0;
	SharedPreferences musicPrefs;
	public MediaPlayer excellentSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		scoreHandler = new ScoreHandler();

		initCardImages();
		fetchAdIds();
		// The layout must be set before the findViewById calls below. initCardImages has already
		// run, because revealCard reads cardImages.
		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance", Context.MODE_PRIVATE);

		if (bgMusic != null) {
			bgMusic.release();
		}
		bgMusic = MediaPlayer.create(Stage6.this, R.raw.dream_christmstone);
		// The preference defaults to true, so music plays unless it was stored as false.
		if (musicPrefs.getBoolean("music_state", true)) {
			bgMusic.start();
			bgMusic.setLooping(true);
		}

		timeLabel = (TextView) findViewById(R.id.txttime);
		scoreView = (TextView) findViewById(R.id.txtscore);
		titleView = (TextView) findViewById(R.id.texttitle);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		titleView.setText("LEVAL 6");

		timeLabel.setTypeface(tf);
		scoreView.setTypeface(tf);
		titleView.setTypeface(tf);

		startButton = (Button) findViewById(R.id.startbtn);

		cardClickListener = new CardClickListener();

		boardTable = (TableLayout) findViewById(R.id.TableLayout03);
		// This is the layout's context, which is this activity; later casts to Activity rely on
		// that.
		context = boardTable.getContext();
		// Both branches build a board of 3 columns by 4 rows, which is 12 cards in six pairs.
		if (((Activity) context).isFinishing()) {
			setupBoard(3, 4);
		} else {
			setupBoard(3, 4);

		}
	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		countdownTimer.cancel();
		bgMusic.release();
		if (bellSound != null)
			bellSound.release();
		if (excellentSound != null)
			excellentSound.release();
		super.onDestroy();
	}

	/**
	 * Builds one TableRow holding columnCount card buttons for the given row, with side margins of
	 * 10 and top and bottom margins of 5, in pixels.
	 */
	private TableRow createRow(int row) {
		Log.i(String.valueOf(row), "createrow");
		TableRow rowCtrl = new TableRow(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 5, 10, 5);
		rowCtrl.setLayoutParams(params);

		for (int column = 0; column < columnCount; column++) {
			rowCtrl.addView(createCardButton(column, row));
		}

		return rowCtrl;
	}

	/**
	 * The countdown starts first, through startNewGame. The counts are then set before cardValues
	 * is allocated and before createRow reads columnCount. A new TableLayout is nested in
	 * TableRow03 and replaces the boardTable reference found in onCreate. shuffleCards runs last
	 * because it fills the array created here.
	 */
	private void setupBoard(int column, int row) {
		startNewGame();
		rowCount = row;
		columnCount = column;
		cardValues = new int[columnCount][rowCount];
		Log.i(String.valueOf(cardValues), "cardsdata");
		TableRow temprow = (TableRow) findViewById(R.id.TableRow03);
		boardTable = new TableLayout(context);
		temprow.addView(boardTable);
		Log.i(String.valueOf(temprow), "value of table row");
		for (int i = 0; i < row; i++) {
			boardTable.addView(createRow(i));// calling for create rows
		}
		firstCard = null;
		shuffleCards();
		flipCount = 0;
	}

	// the button id encodes the card position as column * 100 + row
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int column, int row) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.questionmark);
		button.setBackground(null);
		// Example: column 2, row 3 gives id 203, and onClick decodes it back as 203 / 100 = 2 and
		// 203 % 100 = 3. This round trip holds while row stays below 100.
		button.setId(column * 100 + row);
		button.setOnClickListener(cardClickListener);
		return button;
	}

	// insert card faces
	private void initCardImages() {
		// There are 21 faces, but a 3-by-4 board only uses indices 0 to 5, the first six.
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

	// shuffle the card faces
	private void shuffleCards() {
		try {
			int row = 0;
			int col = 0;
			int tempcardIndex = 0;
			// With 3 columns and 4 rows, size is 12, so there are six pairs.
			int size = columnCount * rowCount;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {

				list.add(i);
			}
			Random r = new Random();
			// Fisher-Yates style draw. Each pass removes one random remaining value and writes it
			// to slot i, so every value lands exactly once. nextInt(i + 1) picks any of the i + 1
			// entries still in the list. When i is 0 only one value is left and nextInt is skipped.
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(textSpaceView), "textspace");

				}
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				// Folds the 12 distinct values into six faces, so each value t and t + 6 share a
				// face. For example, 2 and 8 both give face 2.
				tempcardIndex = t % (size / 2);
				// Slot i is placed row by row: with 3 columns, i = 7 goes to column 1, row 2.
				col = i % columnCount;
				row = i / columnCount;
				cardValues[col][row] = tempcardIndex;

				Log.i("loadCards()", "card[" + col + "][" + row + "]="
						+ cardValues[col][row]);

			}
		} catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}

	/**
	 * Used by resumeGame. It ticks every 500 ms for timerDuration milliseconds.
	 */
	private void startCountdown() {
		timerCountView.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		countdownTimer = new CountDownTimer(timerDuration, 500) {

			@Override
			public void onFinish() {
				// The game-over dialog is only shown while the activity is not finishing.
				if (!((Activity) context).isFinishing()) {

					bgMusic.stop();
					reportTimeUp();
					final Dialog gamedialog = new Dialog(Stage6.this);// create object for showing the game over dialog
					gamedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// requesting window features
					gamedialog.setContentView(R.layout.gameoverdialog);// set layout xml dialog file
					gamedialog.setCanceledOnTouchOutside(false);
					gamedialog.setCancelable(false);
					gamedialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					ImageView star1 = (ImageView) gamedialog.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) gamedialog.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) gamedialog.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevelBtn = (ImageView) gamedialog.findViewById(R.id.gamechooseleval);
					ImageView restart = (ImageView) gamedialog.findViewById(R.id.gamerestartbtn);
					restart.setOnClickListener(Stage6.this);// setting on click listeners for the images
					chooseLevelBtn.setOnClickListener(Stage6.this);// setting on click listeners for the images

					// A final score of 15 or 20 shows one star and 25 shows two; 0, 5 and 10 show
					// none. Any other value leaves scoreText as it already was before it is saved.
					if (score == 0) {
						scoreText = String.valueOf(score);
					} else if (score == 5) {
						scoreText = String.valueOf(score);
					} else if (score == 10) {
						scoreText = String.valueOf(score);
					} else if (score == 15) {
						scoreText = String.valueOf(score);
						star1.setVisibility(android.view.View.VISIBLE);
					} else if (score == 20) {
						star1.setVisibility(android.view.View.VISIBLE);
						scoreText = String.valueOf(score);
					} else if (score == 25) {
						star1.setVisibility(android.view.View.VISIBLE);
						star2.setVisibility(android.view.View.VISIBLE);
						scoreText = String.valueOf(score);
					}
					saveScore(scoreText);
					gamedialog.show();// show the dialog
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 14 999 ms gives 14.
				secondsLeft = millisUntilFinished / 1000;
				// Below the threshold, each 500 ms tick toggles visibility, so the text flashes
				// about once a second.
				if (millisUntilFinished < blinkThreshold) {
					timerCountView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);

					if (blinkVisible) {
						timerCountView.setVisibility(View.VISIBLE);
					} else {
						timerCountView.setVisibility(View.INVISIBLE);
					}

					blinkVisible = !blinkVisible;
				}

				// Shown as minutes and seconds with two digits each; for example, 75 seconds
				// prints as 01:15.
				timerCountView.setText(String.format("%02d", (secondsLeft / 60))
						+ ":" + String.format("%02d", secondsLeft % 60));
			}

		}.start();

	}

	/**
	 * Started by startNewGame at the start of a round. The timer it creates behaves like the one
	 * in startCountdown.
	 */
	private void startBlinkCountdown() {

		timerCountView.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		countdownTimer = new CountDownTimer(timerDuration, 500) {

			@Override
			public void onFinish() {

				if (!((Activity) context).isFinishing()) {
					bgMusic.stop();
					reportTimeUp();
					final Dialog gamedialog = new Dialog(Stage6.this);// create object for showing the game over dialog
					gamedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// requesting window features
					gamedialog.setContentView(R.layout.gameoverdialog);// set layout xml dialog file
					gamedialog.setCanceledOnTouchOutside(false);
					gamedialog.setCancelable(false);
					gamedialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					ImageView star1 = (ImageView) gamedialog.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) gamedialog.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) gamedialog.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevelBtn = (ImageView) gamedialog.findViewById(R.id.gamechooseleval);
					ImageView restart = (ImageView) gamedialog.findViewById(R.id.gamerestartbtn);
					restart.setOnClickListener(Stage6.this);// setting on click listeners for the images
					chooseLevelBtn.setOnClickListener(Stage6.this);// setting on click listeners for the images

					if (score == 0) {
						scoreText = String.valueOf(score);
					} else if (score == 5) {
						scoreText = String.valueOf(score);
					} else if (score == 10) {
						scoreText = String.valueOf(score);
					} else if (score == 15) {
						scoreText = String.valueOf(score);
						star1.setVisibility(android.view.View.VISIBLE);
					} else if (score == 20) {
						star1.setVisibility(android.view.View.VISIBLE);
						scoreText = String.valueOf(score);
					} else if (score == 25) {
						star1.setVisibility(android.view.View.VISIBLE);
						star2.setVisibility(android.view.View.VISIBLE);
						scoreText = String.valueOf(score);
					}
					saveScore(scoreText);
					gamedialog.show();// show the dialog
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThreshold) {
					timerCountView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);

					if (blinkVisible) {
						timerCountView.setVisibility(View.VISIBLE);
					} else {
						timerCountView.setVisibility(View.INVISIBLE);
					}

					blinkVisible = !blinkVisible;
				}

				timerCountView.setText(String.format("%02d", (secondsLeft / 60))
						+ ":" + String.format("%02d", secondsLeft % 60));
			}

		}.start();

	}

	private void bindTimeView() {

		timerCountView = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Gives the round 20 seconds and blinks during the last 10. It must run before anything
	 * cancels countdownTimer, as onBackPressed and onDestroy do.
	 */
	public void startNewGame() {
		bindTimeView();
		timerDuration = 20000;// 20 seconds
		blinkThreshold = 10000;// 10 seconds
		startBlinkCountdown();

	}

	/**
	 * Expects a JSON array of objects that each have an "id" string; non-empty ids are added to
	 * the shared AdConfig.AdIdList. If an object lacks "id", getString throws and the loop stops.
	 * Ids added before that point are kept.
	 */
	public void loadAdIds(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonObject;
			int i;
			for (i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);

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
		// A null result is dropped. Request code 1 matches the code passed to HttpRequestTask in
		// fetchAdIds.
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
	
	public void resumeGame() {
		// secondsLeft is whole seconds from the last tick, so any fraction is lost. Pausing at
		// 12.7 s resumes with 12 s. blinkThreshold is 10 s, as at the start.
		bindTimeView();
		timerDuration = secondsLeft * 1000;
		blinkThreshold = 10000;// 10 seconds
		startCountdown();

	}
	
	/**
	 * Overwrites "scorekey6" in the "stage6" preferences. commit writes synchronously before
	 * returning.
	 */
	public void saveScore(String scoreValue) {
		prefs = getSharedPreferences("stage6", Context.MODE_PRIVATE);// create shared pref
		SharedPreferences.Editor e = prefs.edit();
		e.putString("scorekey6", scoreValue);
		e.commit();
	}
	/**
	 * The request is sent only while AdConfig.AdIdList is empty. Request code 1 routes the reply
	 * back through onResponse to loadAdIds. Without a network connection, a short toast is shown
	 * and nothing is fetched.
	 */
	public void fetchAdIds() {
		if (AdConfig.AdIdList.size() <= 0) {

			ArrayList params = new ArrayList();
			
			if (NetworkChecker.isNetworkAvailable(this)) {

				HttpRequestTask request = new HttpRequestTask("", this, params,
						this, 1);
				request.execute(AdConfig.adUrl);

				System.out.println("req params : " + params.toString());

			} else {
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void reportTimeUp() {
		AdConfig.timesUp = true;
		// Uses the second id in AdIdList, so the list needs at least two entries. With fewer, only
		// timesUp is set.
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");
			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}

	/**
	 * Cancelling the countdown pauses the round. secondsLeft keeps the value from the last tick
	 * for resumeGame.
	 */
	@Override
	public void onBackPressed() {
		// Music is paused here and started again by the resume button when music is on.
		if (bgMusic.isPlaying())
			bgMusic.pause();
		final Dialog backDialog = new Dialog(Stage6.this);
		backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// requesting window features
		backDialog.setContentView(R.layout.back_customdialog);// setting the layout xml file to show the dialog
		backDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		backDialog.setCanceledOnTouchOutside(false);
		backDialog.setCancelable(false);
		ImageButton resumeBtn = (ImageButton) backDialog
				.findViewById(R.id.resumebtn);// usind image click event
		ImageButton homeBtn = (ImageButton) backDialog
				.findViewById(R.id.homebtn);// usind image click event
		ImageButton restartBtn = (ImageButton) backDialog
				.findViewById(R.id.btnrestart);// usind image click event
		restartBtn.setOnClickListener(Stage6.this);// cllick listener for
													// restart the game
		homeBtn.setOnClickListener(Stage6.this);// cllick listener for move
													// the main menu
		resumeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backDialog.dismiss();
				resumeGame();
				if (musicPrefs.getBoolean("music_state", true))
					bgMusic.start();
			}
		});
		// The timer is cancelled before the dialog appears; resume builds a new CountDownTimer
		// rather than restarting this one.
		countdownTimer.cancel();
		backDialog.show();

	}

	/**
	 * Both restart ids launch a new Stage6 and finish this one, so the new instance starts a fresh
	 * round. The home id opens MenuList and the choose-level id opens Difficulty.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {// clicking to move to new layout

		case R.id.btnrestart:
			Intent intent1 = new Intent(this, Stage6.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.homebtn:
			Intent intent2 = new Intent(this, MenuList.class);
			startActivity(intent2);
			finish();
			break;

		case R.id.gamechooseleval:
			Intent intent3 = new Intent(this, Difficulty.class);
			startActivity(intent3);
			finish();
			break;
		case R.id.gamerestartbtn:
			Intent i4 = new Intent(this, Stage6.class);
			startActivity(i4);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Created in onCreate on the main thread, so messages posted from the Timer thread are handled
	 * there, where view changes are allowed.
	 */
	class ScoreHandler extends Handler {
		TextView scoreCountView;

		@Override
		public void handleMessage(Message msg) {
			synchronized (sLock) {
				checkMatch();
			}
		}

		public void checkMatch() {
			scoreCountView = ((TextView) findViewById(R.id.tvScoreCount));

			// Equal face indices mean the two cards form a pair.
			if (cardValues[secondCard.column][secondCard.row] == cardValues[firstCard.column][firstCard.row]) {
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);

				// Six pairs at 5 points each reach 30, the completion score checked below.
				pointTotal += 5;
				score = pointTotal;
				scoreCountView.setText(String.valueOf(pointTotal));
				// The previous bell player is released before a new one is created, so only one
				// bell player is held at a time.
				if (bellSound != null) {
					bellSound.release();
				}
				bellSound = MediaPlayer.create(Stage6.this, R.raw.sounds_bell);
				bellSound.start();
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);// Milliseconds

				// stage completed
				if (score == 30) {
					// Stores 6 under "level" unless a higher level is saved already.
					SharedPreferences pref = getSharedPreferences("levelPref",MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					// Example: a stored 8 stays 8, while a stored 3 or a missing key becomes 6.
					edit.putInt("level", Math.max(6, pref.getInt("level", 0)));
					edit.commit();

					if (!((Activity) context).isFinishing()) {
						bgMusic.stop();
						if (excellentSound != null) {
							excellentSound.release();
						}
						excellentSound = MediaPlayer.create(Stage6.this,R.raw.excellant);
						excellentSound.start();
						
						reportTimeUp();
						final Dialog winDialog = new Dialog(Stage6.this);
						winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						winDialog.setContentView(R.layout.star_dialog);
						winDialog.setCanceledOnTouchOutside(false);
						winDialog.setCancelable(false);

						winDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));

						ImageView star1 = (ImageView) winDialog
								.findViewById(R.id.dialogfillstar1);
						ImageView star2 = (ImageView) winDialog
								.findViewById(R.id.dialogfillstar2);
						ImageView star3 = (ImageView) winDialog
								.findViewById(R.id.dialogfillstar3);
						
						star1.setVisibility(android.view.View.VISIBLE);
						star2.setVisibility(android.view.View.VISIBLE);
						star3.setVisibility(android.view.View.VISIBLE);
						ImageButton btnRight = (ImageButton) winDialog
								.findViewById(R.id.btn_right);
						ImageButton btnLeft = (ImageButton) winDialog
								.findViewById(R.id.btn_left);
						btnLeft.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// The left button reopens this stage with result code 3. The right
								// button opens Stage7.
								Intent i = new Intent(getApplicationContext(),Stage6.class);
								startActivity(i);
								setResult(3, i);
								finish();
								
							}
						});
						btnRight.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(Stage6.this,Stage7.class);
								startActivity(i);
								finish();
							}
						});
						scoreText = String.valueOf(score);
						saveScore(scoreText);// saving score
						winDialog.show();// starting dialog
						// Cancelling here stops the countdown's onFinish from also showing the
						// game-over dialog.
						countdownTimer.cancel();
					}

				}
			} else {
				// On a mismatch, both cards are turned face down again and stay clickable.
				secondCard.button
						.setImageResource(R.drawable.questionmark);
				firstCard.button
						.setImageResource(R.drawable.questionmark);
			}

			// Clearing both cards lets taps through again, because onClick ignores taps while both
			// are set.
			firstCard = null;
			secondCard = null;
		}
	}

	/**
	 * Handles taps on card buttons, separately from the dialog buttons handled by the activity.
	 */
	class CardClickListener implements OnClickListener {
		/**
		 * Shows the card's face. The first tap stores firstCard. A tap on a different cell stores
		 * secondCard and schedules the comparison after 300 ms, so both faces are seen first.
		 * Tapping the same cell again only redraws its face.
		 */
		private void revealCard(ImageButton btn, int column, int row) {
			btn.setImageResource(cardImages
					.get(cardValues[column][row]));
			if (firstCard == null) {
				// CardPosition takes the row before the column.
				firstCard = new CardPosition(btn, row, column);
				Log.i("First card", String.valueOf(firstCard));
			} else {
				if ((firstCard.column != column) || (firstCard.row != row)) {
					secondCard = new CardPosition(btn, row, column);
					flipCount++;
					// The non-daemon Timer thread runs one task, and timer.cancel inside run ends
					// that thread afterwards.
					Timer timer = new Timer(false);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								synchronized (sLock) {
									// Hands the comparison to the main thread. handleMessage
									// ignores the message's contents.
									scoreHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								Log.e("E1", e.getMessage());
							}
							timer.cancel();
						}
					}, 300L);
				}
			}
		}

		@Override
		public void onClick(View v) {
			synchronized (sLock) {
				// While a pair waits for its 300 ms check, any further taps are dropped.
				if ((firstCard != null) && (secondCard != null)) {
					return;
				}
				int id = v.getId();
				// Decodes the button id back into column and row, as encoded in createCardButton.
				revealCard((ImageButton) v, id / 100, id % 100);
			}
		}
	}
}
