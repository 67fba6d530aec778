/*
 * Runs level 3 of a card-matching memory game as an Android activity. onCreate starts the music,
 * requests ad ids and calls startLevel, which starts a 20 second countdown and builds a 2 by 4
 * grid of face-down buttons holding four shuffled pairs. After a second distinct tap, a background
 * Timer posts a message 300 ms later, and ScoreHandler compares the two picks on the main thread.
 * It hides matches and adds 5 points, or turns both cards back face down. The picks stay set until
 * that check clears them, so taps in between are ignored; reaching 20 points saves progress and
 * shows the win dialog, while timing out shows the game-over dialog.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.memorypowericrease.ads.ScoreReporter;
import com.sylaro.memorypowericrease.config.AdConfig;
import com.sylaro.memorypowericrease.network.HttpRequestTask;
import com.sylaro.memorypowericrease.network.NetworkChecker;
import com.sylaro.memorypowericrease.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens to the back and game-over dialog buttons and receives the ad-id HTTP response
 * through onResponse.
 */
public class Stage3 extends Activity implements View.OnClickListener, ResponseListener {

	private Context context;
	private CardClickListener cardClickListener;
	private ScoreHandler handler;

	/**
	 * Static, so the board size is shared by every instance of this screen; startLevel must set
	 * both before createRow and shuffleCards read them.
	 */
	private static int rows = -1;
	private static int columns = -1;

	/**
	 * Indexed [column][row]; each entry is a pair number from 0 to rows*columns/2 - 1, used as an
	 * index into cardImages.
	 */
	private int[][] cardValues;
	private CardPosition firstPick;
	private CardPosition secondPick;
	private TableLayout table;
	/**
	 * Taken by card taps, by the Timer thread while it posts the check, and by the handler during
	 * the check, so the two picks are not read while half updated.
	 */
	private static Object cardLock = new Object();
	private List<Integer> cardImages;



	/**
	 * Copied from points on each match; the win test, the star count and the saved score read this
	 * value.
	 */
	int levelScore = 0;
	public MediaPlayer bgMusic;
	public MediaPlayer excellentSound;
	public Vibrator vibrator;
	public MediaPlayer bellSound;
	SharedPreferences musicPrefs;

	/**
	 * Builds table row y with one card button per column, so columns must already be set.
	 */
	private TableRow createRow(int y) {

		Log.i(String.valueOf(y), "createrow");
		TableRow row = new TableRow(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 left and right, 15 above and below each row.
		params.setMargins(10, 15, 10, 15); 
		row.setLayoutParams(params);

		for (int x = 0; x < columns; x++) {
			row.addView(createCard(x, y));
		}


		return row;
	}

	/**
	 * setBackground needs API 16, hence the annotation. onClick turns the id back into column id /
	 * 100 and row id % 100, which holds only while rows stay under 100.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCard(int x, int y) {


		ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.questionmark);
		button.setBackground(null);
		// the id encodes the card position as x * 100 + y
		button.setId(100 * x + y);
		button.setOnClickListener(cardClickListener);

		return button;
	}

	/**
	 * Twenty-one faces are listed, but a 2 by 4 board yields only pair numbers 0 to 3, so only the
	 * first four faces are shown on this level.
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
	 * Fills cardValues so every pair number appears exactly twice. For size 8 the values 0 to 7
	 * are drawn in random order without repeats and reduced modulo 4, so 0 and 4 both give pair 0,
	 * 1 and 5 give pair 1, and so on. Slot i maps to column i % columns and row i / columns; with
	 * 2 columns, i = 5 is column 1, row 2.
	 */
	private void shuffleCards() {
		try {
			int size = rows * columns;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {

				list.add(i);
			}

			Random r = new Random();
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				// At i = 0 only one value remains, so index 0 is taken without calling nextInt.
				if (i > 0) {
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(spaceText), "textspace");
				}
				// remove(int) removes by index and returns the value stored there, so each value
				// leaves the list once it is used.
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				cardValues[i % columns][i / columns] = t % (size / 2);
				Log.i("loadCards()",
						"card[" + i % columns + "][" + i / columns + "]="
								+ cardValues[i % columns][i / columns]);
			}
		} catch (Exception e) {

			Log.e("loadCards()", e+"");
		}
	}

	/**
	 * The countdown starts first. Then the size is stored, the array is sized [columns][rows], and
	 * the rows are added to a new TableLayout inside TableRow03 before shuffleCards fills the
	 * values. Clearing firstPick and moveCount starts the level with no pending pick.
	 */
	private void startLevel(int columnCount, int rowCount) {
		setupNewGame();
		rows = rowCount;
		columns = columnCount;
		cardValues = new int[columns][rows];
		Log.i(String.valueOf(cardValues), "cardsdata");
		TableRow tableRow = (TableRow) findViewById(R.id.TableRow03);
		table = new TableLayout(context);
		// The table field set in onCreate is replaced by this newly built grid.
		tableRow.addView(table);
		Log.i(String.valueOf(tableRow), "value of table row");
		for (int y = 0; y < rows; y++) {
			table.addView(createRow(y));
		}
		firstPick = null;
		shuffleCards();
		moveCount = 0;
	}

	/**
	 * One instance is shared by every card button.
	 */
	class CardClickListener implements android.view.View.OnClickListener {
		/**
		 * Shows the card face, then records it as the first pick or, if it is a different card, as
		 * the second. CardPosition's row is compared with x and its column with y, matching the
		 * [x][y] layout of cardValues. Tapping the first card again only redraws it.
		 */
		private void revealCard(ImageButton button, int x, int y) {
			button.setImageResource(cardImages
					.get(cardValues[x][y]));
			if (firstPick == null) {
				firstPick = new CardPosition(button, x, y);
				Log.i("First card", String.valueOf(firstPick));
			} else if ((firstPick.row != x) || (firstPick.column != y)) {
				secondPick = new CardPosition(button, x, y);
				// Counts each completed pair of picks, whether or not they match.
				moveCount++;

				// The 300 ms delay leaves both faces visible before the check. Sending through
				// handler makes checkMatch run on the main thread instead of the Timer's thread.
				// Cancelling the Timer inside run ends its thread after this single task.
				Timer t = new Timer(false);
				t.schedule(new TimerTask() {
					public void run() {
						try {
							synchronized (cardLock) {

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
		public void onClick(View v) {
			// While a second pick waits for its check both picks are set, so further taps are
			// dropped.
			synchronized (cardLock) {
				if ((firstPick == null) || (secondPick == null)) {
					int id = v.getId();
					int x = id / 100;
					int y = id % 100;
					revealCard((ImageButton) v, x, y);
				}
			}

		}
	}
	/**
	 * Created in onCreate, so its messages are handled on the main thread, where views may be
	 * changed.
	 */
	class ScoreHandler extends Handler {
		TextView scoreCountText;

		/**
		 * A match also plays a bell and vibrates for 500 ms. Both picks are cleared at the end in
		 * either case, which reopens the board to taps.
		 */
		public void checkMatch() {
			scoreCountText = (TextView) findViewById(R.id.tvScoreCount);
			if (cardValues[secondPick.row][secondPick.column] == cardValues[firstPick.row][firstPick.column]) {
				firstPick.button.setVisibility(View.INVISIBLE);
				secondPick.button.setVisibility(View.INVISIBLE);
				points += 5;
				levelScore = points;
				scoreCountText.setText(String.valueOf(points));

				// The previous bell player is released before a new one is created, so matches do
				// not pile up players.
				if (bellSound != null) {
					bellSound.release();
				}
				bellSound = MediaPlayer.create(Stage3.this, R.raw.sounds_bell);
				bellSound.start();
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);

				// 20 points means all 4 pairs of the 2 x 4 board are found. Only then is level 3
				// saved (unless a higher level is saved already) and the win dialog shown.
				if (levelScore == 20) {
					SharedPreferences levelPref;
					levelPref = getSharedPreferences(
							"levelPref", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor;

					editor = levelPref.edit();
					editor.putInt("level", Math.max(3, levelPref.getInt("level", 0)));

					editor.commit();

					if (!((Activity) context).isFinishing()) {
						bgMusic.stop();
						if (excellentSound != null) {
							excellentSound.release();
						}
						excellentSound = MediaPlayer.create(Stage3.this,
								R.raw.excellant);
						excellentSound.start();

						// A win also sets the timesUp flag and reports the score, just as a
						// timeout does.
						onTimeUp();
						final Dialog dialog = new Dialog(Stage3.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(android.graphics.Color.TRANSPARENT));

						ImageView fillstar1, fillstar2, fillstar3;
						ImageButton btnleft, btnright;


						fillstar1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						fillstar2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						fillstar3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						btnleft = (ImageButton) dialog
								.findViewById(R.id.btn_left);
						btnright = (ImageButton) dialog
								.findViewById(R.id.btn_right);


						// A win always shows all three stars.
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);
						fillstar3.setVisibility(View.VISIBLE);

						// The left button replays this level and the right one opens Stage4; both
						// finish this activity so it does not stay on the back stack.
						btnleft.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								Intent intent = new Intent(getApplicationContext(), Stage3.class);
								startActivity(intent);
								finish();

							}
						});

						btnright.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent(getApplicationContext(), Stage4.class);
								startActivity(intent);
								finish();
							}
						});

						scoreText= String.valueOf(levelScore);

						saveScore(scoreText);

						dialog.show();

						// Cancelling the countdown here keeps onFinish from later showing the
						// game-over dialog over the win dialog.
						timer.cancel();

					}

				}


			} else {
				secondPick.button.setImageResource(R.drawable.questionmark);
				firstPick.button.setImageResource(R.drawable.questionmark);
			}
			firstPick = null;
			secondPick = null;
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (cardLock) {

				checkMatch();


			}

		}
	}
	


	/**
	 * Holds the countdown from startNewTimer or startResumeTimer; onBackPressed, the win path and
	 * onDestroy cancel the current one.
	 */
	CountDownTimer timer;
	/**
	 * Flips on every tick under the threshold, so the time text is shown and hidden in turn every
	 * 500 ms.
	 */
	boolean blinkVisible;
	long timeLimitMs;
	long blinkThresholdMs;
	/**
	 * Whole seconds left as of the last tick; resumeGame restarts the countdown from this value.
	 */
	long secondsLeft;

	/**
	 * Resets the text to the normal style, then counts down from the remaining time that
	 * resumeGame put in timeLimitMs.
	 */
	private void startResumeTimer() {
		timeCountText.setTextAppearance(getApplicationContext(),
				R.style.normalText);

		// Ticks every 500 ms. For example, with 4 700 ms left secondsLeft is 4, the text blinks,
		// and it reads 00:04.
		timer = new CountDownTimer(timeLimitMs, 500) {
			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;

				if (millisUntilFinished < blinkThresholdMs) {
					timeCountText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible)
						timeCountText.setVisibility(View.VISIBLE);
					else
						timeCountText.setVisibility(View.INVISIBLE);

					blinkVisible = !blinkVisible;
				}

				timeCountText.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));

			}

			// Time ran out: the music stops, the game-over dialog is built and the score is saved.
			// Its restart and choose-level buttons are handled by this activity's onClick.
			public void onFinish() {
				if (!((Activity) context).isFinishing()) {
					bgMusic.stop();
					onTimeUp();
					final Dialog dialog = new Dialog(Stage3.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					ImageView fillstar1, fillstar2, fillstar3;
					ImageView chooseLevelBtn, restart;

					fillstar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					fillstar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					fillstar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);
					chooseLevelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					restart = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);

					restart.setOnClickListener(Stage3.this);
					chooseLevelBtn.setOnClickListener(Stage3.this);

					// 0 and 5 points earn no star, 10 earns one, and 15 earns two.
					if (levelScore == 0) {

						scoreText = String.valueOf(levelScore);
					} else if (levelScore == 5) {

						scoreText = String.valueOf(levelScore);
					} else if (levelScore == 10) {
						fillstar1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(levelScore);
					} else if (levelScore == 15) {
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(levelScore);
					}
					saveScore(scoreText);

					dialog.show();
				}
			}
		}.start();
	}

	/**
	 * Must run before either timer method touches timeCountText.
	 */
	private void bindTimeView() {
		timeCountText = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Counts down timeLimitMs from the start; setupNewGame sets the limit first. Ticks and finish
	 * are handled as in startResumeTimer.
	 */
	void startNewTimer() {
		timeCountText.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		timer = new CountDownTimer(timeLimitMs, 500) {
			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;

				if (millisUntilFinished < blinkThresholdMs) {
					timeCountText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible)
						timeCountText.setVisibility(View.VISIBLE);
					else
						timeCountText.setVisibility(View.INVISIBLE);

					blinkVisible = !blinkVisible;
				}

				timeCountText.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));

			}

			public void onFinish() {
				if (!((Activity) context).isFinishing()) {
					bgMusic.stop();
					onTimeUp();
					final Dialog dialog = new Dialog(Stage3.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					ImageView fillstar1, fillstar2, fillstar3;
					ImageView chooseLevelBtn, restart;

					fillstar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					fillstar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					fillstar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);
					chooseLevelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					restart = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);

					restart.setOnClickListener(Stage3.this);
					chooseLevelBtn.setOnClickListener(Stage3.this);

					if (levelScore == 0) {

						scoreText = String.valueOf(levelScore);
					} else if (levelScore == 5) {

						scoreText = String.valueOf(levelScore);
					} else if (levelScore == 10) {
						fillstar1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(levelScore);
					} else if (levelScore == 15) {
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(levelScore);
					}
					saveScore(scoreText);

					dialog.show();
				}
			}
		}.start();
	}

	/**
	 * Called from startLevel before the board is built. It sets a 20 000 ms limit with blinking
	 * below 5 000 ms, then starts the countdown.
	 */
	public void setupNewGame() {
		bindTimeView();
		timeLimitMs = 20000; // game duration
		blinkThresholdMs = 5000; // start blinking at
		startNewTimer();
	}

	// Reads the advertisement ids from the downloaded JSON array
	public void loadAdIds(String json){

		// Each element must be an object with an "id" string; empty ids are skipped and the others
		// are added to AdConfig.AdIdList. A parse error or an element without "id" jumps to the
		// catch, so any later entries are not read.
		try {
			JSONArray adIds = new JSONArray(json);

			for(int i=0;i<adIds.length();i++ ){
				JSONObject jsonObject = adIds.getJSONObject(i);
				if(!TextUtils.isEmpty(jsonObject.getString("id"))){
					AdConfig.AdIdList.add(jsonObject.getString("id"));
				}
				Log.v("here","here admob id: "+jsonObject.getString("id") );

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request code 1 is the one fetchAdIds sends; a null result or any other code is ignored.
	 */
	@Override
	public void onResponse(String result, int requestCode) {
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
	 * Called from the back dialog's resume button. The remaining time is rebuilt from whole
	 * seconds, so the fraction is dropped: if the last tick saw 7 800 ms, secondsLeft is 7 and the
	 * countdown restarts at 7 000 ms.
	 */
	public void resumeGame() {
		bindTimeView();
		timeLimitMs = secondsLeft * 1000; // game duration
		// The threshold is the same 5 s as at the start.
		blinkThresholdMs = 5000; // start blinking at
		startResumeTimer();
	}

	String scoreText;
	SharedPreferences stagePrefs;

	/**
	 * Overwrites the string under "scoreKey3" in the "stage3" preferences; commit writes
	 * synchronously on the calling thread.
	 */
	public void saveScore (String score)
	{
		stagePrefs = getSharedPreferences(
				"stage3", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor;

		editor = stagePrefs.edit();
		editor.putString("scoreKey3",score);

		editor.commit();

	}

	// Requests the advertisement ids when none are loaded yet.

	public void fetchAdIds(){

		if(AdConfig.AdIdList.size()<=0){
			ArrayList nameValuePairs = new ArrayList();
			if(NetworkChecker.isNetworkAvailable(this)){

				// Request code 1 routes the response to onResponse and then to loadAdIds; the
				// parameter list sent is empty.
				HttpRequestTask request = new HttpRequestTask("", this, nameValuePairs, this, 1);
				request.execute(AdConfig.adUrl);

				System.out.println("req params : "+nameValuePairs.toString());
			}else{
				Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reached both from a win and from a timeout.
	 */
	public void onTimeUp(){

		AdConfig.timesUp =  true;

		// Index 1 is used, so at least two ids must be loaded. Otherwise only the timesUp flag is
		// set.
		if(AdConfig.AdIdList.size()>=2){
            System.out.println("Times Up !");
			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}
	/**
	 * Pauses the game: the music pauses, the countdown is cancelled and a non-cancelable dialog is
	 * shown. Resume restarts the countdown from secondsLeft and restarts the music only if
	 * music_state, default true, is set. Restart and home are handled by onClick.
	 */
	@Override
	public void onBackPressed() {

		if (bgMusic.isPlaying())
			bgMusic.pause();
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.back_customdialog);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		ImageButton resumebtn;
		ImageButton restartbtn, homebtn;

		resumebtn = (ImageButton) dialog.findViewById(R.id.resumebtn);

		restartbtn = (ImageButton) dialog.findViewById(R.id.btnrestart);
		homebtn = (ImageButton) dialog.findViewById(R.id.homebtn);

		restartbtn.setOnClickListener(this);
		homebtn.setOnClickListener(this);
		resumebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				resumeGame();
				if (musicPrefs.getBoolean("music_state", true))
					bgMusic.start();

			}
		});

		timer.cancel();

		dialog.show();
	}

	/**
	 * Handles the back-dialog and game-over buttons. Both restart buttons launch a new Stage3 and
	 * finish this one, home opens MenuList, and choose level opens Difficulty.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnrestart:
			Intent intent = new Intent(this, Stage3.class);
			startActivity(intent);
			finish();
			break;
		case R.id.homebtn:
			Intent intent5 = new Intent(this, MenuList.class);
			startActivity(intent5);
			finish();
			break;
		case R.id.gamechooseleval:
			Intent intent2 = new Intent(this, Difficulty.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.gamerestartbtn:
			Intent intent3 = new Intent(this, Stage3.class);
			startActivity(intent3);
			finish();
			break;
		}

	}

	TextView scoreLabel;
	TextView timeLabel;
	TextView titleText;
	Button startButton;
	/**
	 * Running score, 5 per match, so a full board gives 20.
	 */
	int points;
	TextView timeCountText;
	TextView spaceText;
	int moveCount;
	/**
	 * The handler is created here so it is bound to the main thread. Images load before any card
	 * can be revealed, and the layout is set before any findViewById call. Music plays and loops
	 * only when music_state, default true, is set. context is taken from the table view and later
	 * cast to Activity, and startLevel builds a 2-column, 4-row board.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		handler = new ScoreHandler();
		loadCardImages();
		fetchAdIds();

		setContentView(R.layout.stag1);

		musicPrefs = getSharedPreferences("musicPreferance",
				Activity.MODE_PRIVATE);


		if (bgMusic != null) {
			bgMusic.release();
		}

		bgMusic = MediaPlayer.create(Stage3.this, R.raw.dream_christmstone);

		if (musicPrefs.getBoolean("music_state", true)) {
			bgMusic.start();
			bgMusic.setLooping(true);
		}

		timeLabel = (TextView) findViewById(R.id.txttime);
		scoreLabel = (TextView) findViewById(R.id.txtscore);
		titleText = (TextView) findViewById(R.id.texttitle);


		// The font is loaded from the app assets and applied to the title, time and score labels.
		Typeface type = Typeface.createFromAsset(getAssets(),
				"Phosphate.ttc");
		titleText.setText("LEVAL 3");
		timeLabel.setTypeface(type);
		scoreLabel.setTypeface(type);
		titleText.setTypeface(type);
		startButton = (Button) findViewById(R.id.startbtn);
		cardClickListener = new CardClickListener();
		table=(TableLayout)findViewById(R.id.TableLayout03);
		context = table.getContext();
		if (((Activity) context).isFinishing()){

			startLevel(2, 4);

		}
		else
		{
			startLevel(2, 4);
		}

    }

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		bgMusic.release();
		if (bellSound != null)
			bellSound.release();
		if (excellentSound != null)
			excellentSound.release();
		super.onDestroy();
	}
}
