/*
 * Runs one timed level of a card-matching memory game on a 4-column, 3-row board of twelve
 * face-down buttons that hide six shuffled pairs. onCreate starts the music, requests ad ids and
 * calls startGame, which starts a 25-second countdown, builds the grid and fills cardValues. A
 * card click shows its face and records it as the first or second selection; 300 ms after a second
 * selection a timer thread posts to ScoreHandler, which hides a matching pair and adds 5 points or
 * turns a mismatch face down, then clears both selections. Clearing all six pairs saves progress
 * and shows a win dialog, while the countdown running out shows a game-over dialog with stars by
 * score.
 */
package com.sylaro.memorypowericrease;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.ViewGroup.LayoutParams;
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

public class Stage8 extends Activity implements
OnClickListener,ResponseListener{

	/**
	 * Board size, set by startGame; both stay -1 until then and, being static, are shared by every
	 * instance of this screen.
	 */
	private static int columns = -1;
	private static int rows = -1;

	/**
	 * Current selection: firstCard is set by the first click of a turn and secondCard by a click
	 * on a different card; checkMatch clears both, and while both are set further card clicks are
	 * ignored.
	 */
	private CardPosition firstCard;
	private CardPosition secondCard;
	/**
	 * Static monitor taken by card clicks, by the timer thread that posts the check and by the
	 * handler, so a selection is not changed while it is being compared.
	 */
	private static Object lock = new Object();
	
	TextView timeView,scoreView,titleView;
	TextView textSpace;
	Button startButton;
	
	public MediaPlayer backgroundMusic;
	public MediaPlayer bellSound;
	public MediaPlayer excellentSound;
	public Vibrator vibrator;
	SharedPreferences musicPrefs ,stagePrefs;
	

	private CardClickListener cardClickListener;
	private TableLayout board;
	private Context context;
	/**
	 * Indexed [column][row]; each entry is an index into cardImageIds, and after shuffleCards each
	 * of the values 0 to 5 sits in exactly two cells.
	 */
	private int[][] cardValues;
	private List<Integer> cardImageIds;
	private ScoreHandler scoreHandler;
	TextView timeText;
	/**
	 * score mirrors pairScore: both rise by 5 per matched pair, so 30 means all six pairs are
	 * found.
	 */
	int score=0;
	int pairScore;
	String scoreText;
	CountDownTimer countDown;
	/**
	 * Whole seconds left, refreshed on each tick and used by restartCountdownWithRemaining to
	 * resume after the back dialog.
	 */
	long secondsLeft;
	/**
	 * Toggled on every tick once below blinkThresholdMs, so with 500 ms ticks the time text is
	 * shown and hidden on alternate half-seconds.
	 */
	boolean blinkVisible;
	long timeLimitMs;
	long blinkThresholdMs;
	int flipCount;
	
	
	/**
	 * Turns a card button click into a flip; the button id holds column*100+row, so id/100 gives
	 * the first cardValues index and id%100 the second, e.g. id 302 is column 3, row 2.
	 */
	class CardClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			synchronized (lock) {
				// A third card cannot be flipped while a pair waits for its 300 ms check.
				if (firstCard == null || secondCard == null) {
					int id = v.getId();
					flipCard((ImageButton) v, id / 100, id % 100);
				}
			}
		}

		/**
		 * The row argument receives the column part of the id and col the row part, which matches
		 * the [column][row] layout of cardValues. Clicking the card already held as firstCard only
		 * redraws its face.
		 */
		private void flipCard(ImageButton button, int row, int col) {
			button.setImageResource(cardImageIds.get(cardValues[row][col]));
			if (firstCard == null) {
				firstCard = new CardPosition(button, row, col);
				Log.i("First card", String.valueOf(firstCard));
			} else { // firstCard was selected in a previous click
				if (firstCard.row != row || firstCard.column != col) {
					secondCard = new CardPosition(button, row, col);

					flipCount++;
					// start a timer to check the two selected cards after 0.3
					// seconds
					Timer timer;
					// A non-daemon Timer thread waits 300 ms so the player can see both faces,
					// then posts an empty message so checkMatch runs on the thread that created
					// scoreHandler, and cancels itself.
					timer = new Timer(false);
					timer.schedule(new TimerTask() {

						public void run() {
							try {
								synchronized (lock) {
									scoreHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								Log.e("E1", e.getMessage());
							}
							timer.cancel();

						}
					}, 300);
				}
			}
		}
	}

	/**
	 * Receives the timer's empty message and runs checkMatch under the shared lock.
	 */
	class ScoreHandler extends Handler {
		TextView scoreCountView;
		@Override
		public void handleMessage(Message msg) {
			synchronized (lock) {
				checkMatch();
			}
		}
		/**
		 * A match hides both buttons, adds 5 points, shows the score, replays the bell and
		 * vibrates for 500 ms; a mismatch shows the question mark again on both. Both selections
		 * are cleared at the end in either case, which re-enables card clicks.
		 */
		public void checkMatch() {
			scoreCountView=(TextView) findViewById(R.id.tvScoreCount);
			// check if the two flipped cards are equal (their imageIds are equal)
			if (cardValues[secondCard.row][secondCard.column] == 
					cardValues[firstCard.row][firstCard.column]) {
				// if they are equal then both cards are hidden
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				pairScore +=5;
				score=pairScore;
				scoreCountView.setText(String.valueOf(pairScore));
				// The earlier bell player is released before a new one is created, so repeated
				// matches do not pile up players.
				if(bellSound != null){
					bellSound.release();
				}
				bellSound = MediaPlayer.create(Stage8.this,R.raw.sounds_bell);
				bellSound.start();
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				
				// Six pairs at 5 points each give 30, which means the board is cleared. Only then
				// is level 8 stored, unless a higher level is saved, and the win dialog shown.
				if(score == 30){
					SharedPreferences preferencesLevel=getSharedPreferences("levelPref", MODE_PRIVATE);
					SharedPreferences.Editor editor =preferencesLevel.edit();
					// Example: with 10 saved the level stays 10, with 5 saved it becomes 8.
					editor.putInt("level",Math.max(8, preferencesLevel.getInt("level", 0)));
					editor.commit();
					// The level is saved even if the activity is finishing; only the sounds,
					// report and win dialog depend on this check.
					if (!((Activity) context).isFinishing()) {
						backgroundMusic.stop();
						
						if(excellentSound != null){
							excellentSound.release();
						}
						excellentSound = MediaPlayer.create(Stage8.this,R.raw.excellant);
						excellentSound.start();
						// onTimeUp runs on a win as well, so the score report path is taken for
						// both outcomes.
						onTimeUp();
					// Win dialog with all three stars filled; it cannot be dismissed by back or an
					// outside touch, so one of its two buttons must be used.
					final Dialog dialogwin= new Dialog(Stage8.this);
					dialogwin.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogwin.setContentView(R.layout.star_dialog);
					dialogwin.setCanceledOnTouchOutside(false);
					dialogwin.setCancelable(false);
					dialogwin.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					
					ImageView star2= (ImageView) dialogwin.findViewById(R.id.dialogfillstar2);
					ImageView star3= (ImageView) dialogwin.findViewById(R.id.dialogfillstar3);
					ImageView star1= (ImageView) dialogwin.findViewById(R.id.dialogfillstar1);
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.VISIBLE);
					star3.setVisibility(View.VISIBLE);
							
							
							ImageButton leftBtn=(ImageButton)dialogwin.findViewById(R.id.btn_left);
							ImageButton rightBtn=(ImageButton)dialogwin.findViewById(R.id.btn_right);
							
							leftBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Opens a fresh Stage8 and finishes this one, replaying the
									// level with a new shuffle.
									Intent in=new Intent(getApplicationContext(), Stage8.class);
									startActivity(in);
									setResult(3,in);
									finish();
								}
							});
							rightBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Moves on to the next level and finishes this screen.
									Intent in=new Intent(Stage8.this,Stage9.class);
									startActivity(in);
									finish();
								
								}
							});
							
							// The saved score is "30" here, replacing any earlier entry for this
							// stage.
							scoreText = String.valueOf(score);
							saveScore(scoreText);
						dialogwin.show();
						// Cancelling the countdown stops its onFinish from showing the game-over
						// dialog over the win dialog.
						countDown.cancel();
						} 
					
				}

			} else {
				// if they are not equal, then flip them back
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);
			}
			// reset the two flipped cards
			firstCard = null;
			secondCard = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here on the main thread, so messages from the card timer are handled on it.
		scoreHandler = new ScoreHandler();
		loadCardImages();
		// Ad ids are requested before the layout is set; the reply arrives in onResponse.
		fetchAds();
		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
		if(backgroundMusic != null){
			backgroundMusic.release();
		}
		backgroundMusic = MediaPlayer
				.create(Stage8.this, R.raw.dream_christmstone);
		// Music plays only when the stored music_state is true, which is also the default when
		// nothing is stored.
		if (musicPrefs.getBoolean("music_state", true)) {
			backgroundMusic.start();
			backgroundMusic.setLooping(true);
		}
		timeView=(TextView) findViewById(R.id.txttime);
		scoreView=(TextView) findViewById(R.id.txtscore);
		titleView=(TextView) findViewById(R.id.texttitle);
		Typeface fontTypeface = Typeface.createFromAsset(getAssets(),"Phosphate.ttc");
		titleView.setText("LEVAL 8");
		timeView.setTypeface(fontTypeface);
		scoreView.setTypeface(fontTypeface);
		titleView.setTypeface(fontTypeface);
		startButton = (Button) findViewById(R.id.startbtn);
		cardClickListener = new CardClickListener();
		board = (TableLayout) findViewById(R.id.TableLayout03);
		// context is this Activity, reached through the layout's table; it builds the board views
		// and answers isFinishing.
		context = board.getContext();
		// Both branches start the same 4-column, 3-row board.
		if (((Activity) context).isFinishing()) {
			startGame(4,3);
		} else {
			startGame(4,3);
		}
	}
	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		countDown.cancel();
		backgroundMusic.release();
		if (bellSound != null)
			bellSound.release();
		if (excellentSound != null)
			excellentSound.release();
		super.onDestroy();
	}
	/**
	 * Order matters: the countdown starts first, the board size is set before cardValues and the
	 * rows are built, and shuffleCards runs last because it reads rows and columns and writes into
	 * cardValues.
	 */
	private void startGame(int columns, int rows) {
		initNormalTimer();
		Stage8.rows = rows;
		Stage8.columns = columns;
		cardValues = new int[Stage8.columns][Stage8.rows];
		Log.i(String.valueOf(cardValues), "cardsdata");
		TableRow layout=(TableRow) findViewById(R.id.TableRow03);
    	
		// A fresh TableLayout is nested in the layout's TableRow03, and board now refers to it
		// instead of TableLayout03.
		board = new TableLayout(context);
		layout.addView(board);
		Log.i(String.valueOf(layout), "value of table row");
		for (int i = 0; i < Stage8.rows; i++) {
			TableRow row = createRow(i);
			board.addView(row);
		}

		firstCard = null;
		shuffleCards();
		flipCount = 0;
	}
	private TableRow createRow(int row) {
		Log.i(String.valueOf(row), "createrow");
		TableRow tableRow = new TableRow(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 5, 10, 5);
		tableRow.setLayoutParams(params);

		for (int col = 0; col < columns; col++) {
			View button = createCardButton(col, row);
			tableRow.addView(button);
		}

		return tableRow;
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int col, int row) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.questionmark);
		button.setBackground(null);
		// the id encodes the card's column and row
		int id = col * 100 + row;
		// Decoding by /100 and %100 in CardClickListener needs row below 100; column 2, row 1
		// gives 201.
		button.setId(id);
		button.setOnClickListener(cardClickListener);
		return button;
	}
	/**
	 * Face k of cardValues shows cardImageIds.get(k); with twelve cards only values 0 to 5 are
	 * produced, so card1 to card6 are the faces used on this board.
	 */
	private void loadCardImages() {
		cardImageIds = new ArrayList<Integer>();
		cardImageIds.add(R.drawable.card1);
		cardImageIds.add(R.drawable.card2);
		cardImageIds.add(R.drawable.card3);
		cardImageIds.add(R.drawable.card4);
		cardImageIds.add(R.drawable.card5);
		cardImageIds.add(R.drawable.card6);
		cardImageIds.add(R.drawable.card7);
		cardImageIds.add(R.drawable.card8);
		cardImageIds.add(R.drawable.card9);
		cardImageIds.add(R.drawable.card10);
		cardImageIds.add(R.drawable.card11);
		cardImageIds.add(R.drawable.card12);
		cardImageIds.add(R.drawable.card13);
		cardImageIds.add(R.drawable.card14);
		cardImageIds.add(R.drawable.card15);
		cardImageIds.add(R.drawable.card16);
		cardImageIds.add(R.drawable.card17);
		cardImageIds.add(R.drawable.card18);
		cardImageIds.add(R.drawable.card19);
		cardImageIds.add(R.drawable.card20);
		cardImageIds.add(R.drawable.card21);
	}	
	/**
	 * Deals the board: indices 0 to n-1 are drawn in random order without repeats, and each drawn
	 * index t becomes face t % (n/2), so every face lands on exactly two cells. Cells are filled
	 * from the last position backwards, position i going to column i % columns and row i /
	 * columns; for n = 12, drawing 8 at i = 11 puts face 2 in column 3, row 2. Any exception is
	 * only logged, leaving unfilled cells at 0.
	 */
	private void shuffleCards() {
		try {
			int n = rows * columns;
			Log.i("loadCards()", "size=" + n);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < n; i++) {
				list.add(i);
			}
			Random random = new Random();
			for (int i = n - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					// nextInt(i + 1) picks a position among the i + 1 entries still in the list;
					// at i = 0 one entry remains and index 0 is used.
					t = random.nextInt(i + 1);
					Log.i(String.valueOf(textSpace), "textspace");
				}
				// remove(int) takes the entry out by position and returns its value, so each index
				// is drawn once.
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				cardValues[i % columns][i / columns] = t % (n / 2);
				Log.i("loadCards()", "card[" + (i % columns) + "][" + (i / columns) + "]="
						+ cardValues[i % columns][i / columns]);
			}
		} catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}
	/**
	 * Used when resuming from the back dialog. Ticks every 500 ms and shows mm:ss from whole
	 * seconds, e.g. 74 s reads 01:14; below blinkThresholdMs it switches to the blink style and
	 * toggles visibility. On finish, unless the activity is finishing, it stops the music, runs
	 * onTimeUp and shows the game-over dialog.
	 */
	private void startCountdown() {
		timeText.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		countDown= new CountDownTimer(timeLimitMs, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThresholdMs) {
					timeText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						timeText.setVisibility(View.VISIBLE);
					} else {
						timeText.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
	            timeText.setText(String.format("%02d", secondsLeft / 60)
	                    + ":" + String.format("%02d", secondsLeft % 60));
			
			}

			@Override
			public void onFinish() {
				if (!((Activity) context).isFinishing()) {
					backgroundMusic.stop();
					onTimeUp();
					final Dialog dialog= new Dialog(Stage8.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					ImageView fillstar1=(ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
					ImageView fillstar2=(ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
					ImageView fillstar3=(ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
					
					ImageView level = (ImageView) dialog.findViewById(R.id.gamechooseleval);
					ImageView restart = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
					restart.setOnClickListener(Stage8.this);
					level.setOnClickListener(Stage8.this);
					// Stars by score: 15 or 20 fills one star, 25 fills two, lower scores none.
					// For any score outside 0 to 25 in steps of 5, scoreText keeps its previous
					// value.
					if (score == 0 ) {
						scoreText = String.valueOf(score);
						
					}else if(score == 5){
						scoreText = String.valueOf(score);
					}else if(score == 10){
						scoreText = String.valueOf(score);
					}else if(score == 15){
						fillstar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}else if(score == 20){
						fillstar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}else if(score == 25){
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}
					saveScore(scoreText);
					dialog.show();
				}
			}

		}.start();
	}
	/**
	 * Starts the first countdown of the stage from initNormalTimer; its ticking, blinking and
	 * time-up dialog behave as in startCountdown.
	 */
	private void startSecondCountdown() {
		timeText.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		countDown= new CountDownTimer(timeLimitMs, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
				secondsLeft = millisUntilFinished / 1000;
				if (millisUntilFinished < blinkThresholdMs) {
					timeText.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkVisible) {
						timeText.setVisibility(View.VISIBLE);
					} else {
						timeText.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
	            timeText.setText(String.format("%02d", secondsLeft / 60)
	                    + ":" + String.format("%02d", secondsLeft % 60));
			
			}

			@Override
			public void onFinish() {
				if (!((Activity) context).isFinishing()) {
					backgroundMusic.stop();
					onTimeUp();
					final Dialog dialog= new Dialog(Stage8.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					ImageView fillstar1=(ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
					ImageView fillstar2=(ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
					ImageView fillstar3=(ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
					
					ImageView level = (ImageView) dialog.findViewById(R.id.gamechooseleval);
					ImageView restart = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
					restart.setOnClickListener(Stage8.this);
					level.setOnClickListener(Stage8.this);
					if (score == 0 ) {
						scoreText = String.valueOf(score);
						
					}else if(score == 5){
						scoreText = String.valueOf(score);
					}else if(score == 10){
						scoreText = String.valueOf(score);
					}else if(score == 15){
						fillstar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}else if(score == 20){
						fillstar1.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}else if(score == 25){
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);
						scoreText = String.valueOf(score);
					}
					saveScore(scoreText);
					dialog.show();
				}
			}

		}.start();
	}
	private void bindTimeView() {
		timeText = (TextView) findViewById(R.id.tvTimeCount);
	}
	/**
	 * The stage gets 25 seconds, with the time text blinking during the last 10.
	 */
	public void initNormalTimer() {
		bindTimeView();
		timeLimitMs = 25000;
		blinkThresholdMs = 10000;
		startSecondCountdown();
	}
	/**
	 * Expects a JSON array of objects with an id string and appends each non-empty id to the
	 * shared AdConfig.AdIdList. An object without id makes getString throw, which ends the loop;
	 * ids added before it stay in the list.
	 */
	public void parseAdIds(String json){
		JSONObject obj = null;

		try {
			JSONArray jsonArr = new JSONArray(json);

			for (int i = 0; i < jsonArr.length(); i++) {

				obj = jsonArr.getJSONObject(i);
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
	 * Only request code 1, the ad id request from fetchAds, is handled; a null result is ignored.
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
	 * Resumes with the whole seconds left and drops the part second, e.g. 12.7 s left resumes as
	 * 12000 ms.
	 */
	public void restartCountdownWithRemaining() {
		bindTimeView();
		timeLimitMs = secondsLeft * 1000;
		// After a resume, blinking starts below 10 s, as at stage start.
		blinkThresholdMs = 10000;
		startCountdown();
	}
	/**
	 * Stores the score text under scorekey8 in the stage8 preferences; commit writes synchronously
	 * and each call replaces the previous value.
	 */
	public void saveScore(String score){
		stagePrefs	 = getSharedPreferences("stage8", MODE_PRIVATE);
		 Editor edit =stagePrefs.edit();
		 edit.putString("scorekey8",score);
		 edit.commit();
		}
	/**
	 * Requests ad ids only while AdConfig.AdIdList is empty, so once ids are loaded later calls
	 * skip the request. The request goes to AdConfig.adUrl with an empty parameter list and
	 * request code 1; offline, only a short toast is shown.
	 */
	public void fetchAds() {
		if (AdConfig.AdIdList.size() <= 0) {
			ArrayList params = new ArrayList();

			if (NetworkChecker.isNetworkAvailable(this)) {
				HttpRequestTask requestTask = new HttpRequestTask("",
						Stage8.this, params, Stage8.this,
						1);
				requestTask.execute(AdConfig.adUrl);
				System.out.println("req params : " +params.toString());
			} else {
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void onTimeUp() {
		AdConfig.timesUp = true;
		// The ad id used is the second list entry, so at least two ids must have loaded. Otherwise
		// nothing is shown, but timesUp is still set.
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");
			ScoreReporter.report(Stage8.this, AdConfig.AdIdList.get(1));
		}
	}
    /**
     * Pauses the stage: music pauses, the countdown is cancelled and a dialog that cannot be
     * dismissed offers resume, home or restart. Resume restarts the countdown from secondsLeft and
     * the music if enabled; home and restart go through this activity's onClick.
     */
    @Override
    public void onBackPressed() {
    if (backgroundMusic.isPlaying())
        backgroundMusic.pause();
    final Dialog backdialog= new Dialog(this);
    backdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    backdialog.setContentView(R.layout.back_customdialog);
    backdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    backdialog.setCanceledOnTouchOutside(false);
	backdialog.setCancelable(false);
	ImageButton resume = (ImageButton) backdialog.findViewById(R.id.resumebtn);
	ImageButton home = (ImageButton) backdialog.findViewById(R.id.homebtn);
	ImageButton restart = (ImageButton) backdialog.findViewById(R.id.btnrestart);
	restart.setOnClickListener(this);
	home.setOnClickListener(this);
	resume.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			backdialog.dismiss();
			restartCountdownWithRemaining();
			if (musicPrefs.getBoolean("music_state", true))
				backgroundMusic.start();
		}

	
	});
	countDown.cancel();
	backdialog.show();
	}

	/**
	 * Handles the game-over and back dialog buttons: both restart buttons start a new Stage8, home
	 * opens MenuList and choose level opens Difficulty, and each finishes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gamerestartbtn:
		case R.id.btnrestart:
			Intent restartIntent = new Intent(this, Stage8.class);
			startActivity(restartIntent);
			finish();
			break;
		case R.id.homebtn:
			Intent homeIntent = new Intent(this, MenuList.class);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.gamechooseleval:
			Intent levelIntent = new Intent(this, Difficulty.class);
			startActivity(levelIntent);
			finish();
			break;
		}
	}
}
