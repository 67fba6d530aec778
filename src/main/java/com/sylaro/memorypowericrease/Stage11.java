/*
 * Runs a timed card-matching round on a 4x4 board. onCreate builds the board and starts a
 * 45-second countdown, and CardClickListener reveals cards until two are face up. A Timer thread
 * then posts to MatchHandler, which compares the pair on the main thread: a match hides both cards
 * for 5 points, and a miss turns them face down again. The static lock guards firstCard,
 * secondCard and the board across the click, timer and handler paths. Reaching 40 points unlocks
 * the level and shows a three-star dialog, while running out of time shows a game-over dialog with
 * stars by score; both save the score.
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

public class Stage11 extends Activity implements View.OnClickListener,ResponseListener {

	private TableLayout cardTable;
	/**
	 * Board size is static and set by setupBoard before shuffleCards and createRow read it; it
	 * holds -1 only until the first board is built.
	 */
	private static int cardRows = -1;
	private static int cardColumns = -1;
	
/**
 * Created in onCreate on the main thread, so its messages are handled on the main looper even when
 * sent from the Timer thread.
 */
MatchHandler handler;
CardClickListener cardClickListener;
/**
 * Static monitor held by card clicks, the delayed match task and handleMessage, so reading and
 * clearing the selected pair never interleave.
 */
private static Object lock = new Object();
/**
 * Drawable ids indexed by card value; on a 4x4 board shuffleCards produces values 0..7, so only
 * the first eight entries are shown.
 */
private List<Integer> cardImages;
/**
 * First face-up card of the current turn, null when none is selected; while secondCard is also
 * set, further clicks are ignored until checkMatch clears both.
 */
private CardPosition firstCard;
private CardPosition secondCard;
private Context context ; 
/**
 * Card value per slot, indexed [column][row]; each value appears exactly twice.
 */
private int[][] cardValues;
TextView timeView, scoreView, titleView,timerCountView;
Button startButton;
public MediaPlayer bellSound,backgroundMusic,excellentMusic;
SharedPreferences musicPreferences;
/**
 * Score as of the latest match; the dialogs pick stars and the saved text from it, and 40 marks a
 * cleared board.
 */
int lastScore = 0 ;
CountDownTimer countDownTimer;
/**
 * Duration given to the next CountDownTimer: 45 s on a new board, or the remaining whole seconds
 * on resume.
 */
long timeLimitMillis;
/**
 * Once the remaining time drops below this, the timer text blinks: 30 s on a new board, 20 s after
 * resuming.
 */
long blinkThresholdMillis;
/**
 * Whole seconds left at the latest tick, which resumeFromRemaining uses to restart the countdown
 * after the back dialog.
 */
long secondsLeft;
int score;
/**
 * Toggled on each tick below the threshold, so the timer text shows on one 500 ms tick and hides
 * on the next.
 */
boolean blinkVisible;

// Vibration
public Vibrator vibrator;
/**
 * Counts two-card turns and is reset to zero with each new board.
 */
int flipCount;
TextView spaceText;
String scoreText;
SharedPreferences stagePreferences;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The handler must exist before any card click schedules a match check.
	handler = new Stage11.MatchHandler();
	initCardImages();
	// Load ad ids if online
	loadAdIdsIfOnline();
	setContentView(R.layout.stag1);
	
	musicPreferences = getSharedPreferences("musicPreferance", MODE_PRIVATE);
	if (backgroundMusic != null) {
		backgroundMusic.release();
	
	}
	backgroundMusic = MediaPlayer.create(Stage11.this,R.raw.dream_christmstone);
                
	// Music plays and loops only when the saved "music_state" preference is true, which is also
	// the default when nothing is saved.
	if(musicPreferences.getBoolean("music_state", true)) {
	backgroundMusic.start();

	backgroundMusic.setLooping(true);
	} 
	timeView = (TextView) findViewById(R.id.txttime);
	scoreView = (TextView) findViewById(R.id.txtscore);
	titleView = (TextView) findViewById(R.id.texttitle);
	Typeface tf = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
	titleView.setText("LEVAL 11");
	timeView.setTypeface(tf);
	scoreView.setTypeface(tf);
	titleView.setTypeface(tf);
	startButton = (Button) findViewById(R.id.startbtn);
	cardClickListener = new CardClickListener();
	
	// A 4 x 4 board gives 16 slots, i.e. eight pairs worth 5 points each, which is where the
	// 40-point win total comes from.
	int rowno = 4;
	int colno  = 4;
	cardTable = (TableLayout) findViewById(R.id.TableLayout03);
	// Views built later for the board use this context; the layout's own table is replaced in
	// setupBoard.
	context = cardTable.getContext();
	if(((Activity)context).isFinishing()) {
		setupBoard(colno, rowno);
	} else {
		setupBoard(colno, rowno);
	}

}

@Override
protected void onDestroy() {
	// The countdown and the players end with the screen.
	countDownTimer.cancel();
	backgroundMusic.release();
	// The sound players are created only after a match or a win, so they may still be null here.
	if (bellSound != null)
		bellSound.release();
	if (excellentMusic != null)
		excellentMusic.release();
	super.onDestroy();
}

/**
 * Builds one TableRow holding cardColumns card buttons for the given row index, with 10 px side
 * margins and 5 px top and bottom margins.
 */
private TableRow createRow(int rowNumber) {
	Log.i(String.valueOf(rowNumber), "createrow");
	TableRow row = new TableRow(context);
	TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	params.setMargins(10, 5, 10, 5);
	row.setLayoutParams(params);
	for (int column = 0; column < cardColumns; column++) {
		row.addView(createCardButton(column, rowNumber));
	}
	return row;
}
/**
 * resetGameTimer starts the countdown first, then the size fields are set, because the table rows
 * and shuffleCards both read them.
 */
private void setupBoard(int colno,int rowno) {
	resetGameTimer();
	cardRows = rowno;
	cardColumns = colno;
	cardValues = new int[cardColumns][cardRows];
	Log.i(String.valueOf(cardValues), "cardsdata");
	TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);
	// A fresh TableLayout is added inside TableRow03, and the card rows go into it rather than
	// into the layout's own table.
	cardTable = new TableLayout(context);
	boardRow.addView(cardTable);
	Log.i(String.valueOf(boardRow), "value of table row");

	for (int rowIndex = 0; rowIndex < cardRows; rowIndex++) {
		cardTable.addView(createRow(rowIndex));
	}
	// Starting with no selected card makes the next click become firstCard.
	firstCard = null;
	shuffleCards();
	flipCount = 0;
}
/**
 * Makes a face-down card; setBackground needs API 16. The id packs the position as column * 100 +
 * row, e.g. column 2, row 3 gives 203, which the click listener splits back with / 100 and % 100;
 * this holds while rows stay below 100.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
private View createCardButton(int column, int row) {
	ImageButton button = new ImageButton(context);
	button.setImageResource(R.drawable.questionmark);
	button.setBackground(null);
	button.setId(column * 100 + row);
	button.setOnClickListener(cardClickListener);
	return button;
}
private void initCardImages() {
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
 * Fills cardValues with a random layout in which each value from 0 to size/2 - 1 appears exactly
 * twice. Any exception is logged, and the board keeps whatever values were already set.
 */
private void shuffleCards() {
	try {
		int size = cardRows * cardColumns;
		Log.i("loadCards()", "size=" + size);

		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			list.add(i);
		}
		Random r = new Random();
		// Fisher-Yates style draw: each step removes a random remaining index, so every slot gets
		// a distinct number from 0..size-1. nextInt(i + 1) picks any of the i + 1 entries still in
		// the list; at i == 0 the single last entry is taken.
		for (int i = size - 1; i >= 0; i--) {
			int t = 0;
			if (i > 0) {
				t = r.nextInt(i + 1);
				Log.i(String.valueOf(spaceText), "textspace");
			}
			t = list.remove(t);
			Log.i("Tvalue", String.valueOf(t));
			// Slot i maps to column i % cardColumns and row i / cardColumns, e.g. i = 13 with four
			// columns is [1][3]. Taking t % 8 pairs the draws, so 3 and 11 both become value 3.
			cardValues[i % cardColumns][i / cardColumns] = t % (size / 2);
			
			Log.i("loadCards()", "card[" + i % cardColumns	+ "][" + i / cardColumns + "]="	+ cardValues[i % cardColumns][ i / cardColumns]);
		}
	} catch (Exception e) {
		Log.e("loadCards()", e+"");
	}
}
/**
 * Handles card taps on the main thread under the shared lock.
 */
class CardClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		synchronized (lock) {
			// if 2 card are selected then donot process

			if (firstCard == null || secondCard == null) {
				int id = v.getId();
				// The id is decoded into column (id / 100) and row (id % 100), matching
				// createCardButton.
				revealCard((ImageButton) v, id / 100, id % 100);
			}
		}
	}
	/*
	 * If it is the first card then keep the card in firstCard, else if it's
	 * not the same card then keep the card in secondCard and schedule checkMatch
	 */
	private void revealCard(ImageButton button, int column, int row) {
		// The face comes from cardImages by the slot's value, e.g. value 0 shows card1.
		button.setImageResource(cardImages.get(cardValues[column][row]));
		

		if (firstCard == null) {
			firstCard = new CardPosition(button, column, row);
			Log.i("First card", String.valueOf(firstCard));
		} else if (firstCard.row != column || firstCard.column != row) {
			secondCard = new CardPosition(button, column, row);
			// Counts the turn once a second card is recorded.
			flipCount++;
	
			// Check the pair after a short delay
			Timer t = new Timer(false);
			// Runs 300 ms later on the Timer's own thread and only posts message 0, so checkMatch
			// runs on the main thread; it then cancels the Timer so that thread ends. The delay
			// lets the player see both faces before they are hidden or turned back.
			TimerTask task = new TimerTask() {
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
			};
			t.schedule(task, 300);
		}
	}
}
/**
 * Receives the delayed message and resolves the current pair under the shared lock.
 */
class MatchHandler extends Handler {

TextView scoreTextView;
@Override
public void handleMessage(Message msg) {
	synchronized (lock) {
		checkMatch();
	}
}
/**
 * Compares the two selected slots. A match hides both buttons, adds 5 points, plays the bell and
 * vibrates for 500 ms; a miss turns both face down. Either way both selections are cleared, which
 * lets clicks through again.
 */
public void checkMatch() {
	scoreTextView = (TextView)findViewById(R.id.tvScoreCount);

	if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {

		firstCard.button.setVisibility(View.INVISIBLE);
		secondCard.button.setVisibility(View.INVISIBLE);
		score += 5;
		lastScore = score ;
		scoreTextView.setText(String.valueOf(score));
		if (bellSound != null) {
			bellSound.release();
		
		}
		// The previous bell player is released first, so at most one is held at a time.
		bellSound = MediaPlayer.create(Stage11.this,R.raw.sounds_bell);
		bellSound.start();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);

		// If there are no more cards on board then finish
		if (lastScore==40) {
			// Record unlocked level unless a higher level is saved already
			SharedPreferences levelPreferences = getSharedPreferences("levelPref", MODE_PRIVATE);
			SharedPreferences.Editor editor = levelPreferences.edit();
			// For example, a saved 13 stays 13 while a saved 9 becomes 11.
			editor.putInt("level", Math.max(11, levelPreferences.getInt("level", 0)));
			editor.commit();
			// When the activity is already finishing, only the level is saved and no sound or
			// dialog follows.
			if(((Activity) context).isFinishing()) {
			
			} else {
			backgroundMusic.stop();	
			 if (excellentMusic != null) {
					excellentMusic.release();
					
				 }
				excellentMusic = MediaPlayer.create(Stage11.this,R.raw.excellant);
				excellentMusic.start();
				onTimeUp();
				final Dialog dialog = new Dialog(Stage11.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.star_dialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				ImageView fillstar1 = (ImageView)dialog.findViewById(R.id.dialogfillstar1);
				ImageView fillstar2 = (ImageView)dialog.findViewById(R.id.dialogfillstar2);
				ImageView fillstar3 = (ImageView)dialog.findViewById(R.id.dialogfillstar3);
				ImageButton left = (ImageButton)dialog.findViewById(R.id.btn_left);
				ImageButton right = (ImageButton)dialog.findViewById(R.id.btn_right);
				fillstar1.setVisibility(View.VISIBLE);
				fillstar2.setVisibility(View.VISIBLE);
				fillstar3.setVisibility(View.VISIBLE);
				left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
							// Opens a new Stage11 and finishes the current one.
							Intent intent = new Intent(getApplicationContext(), Stage11.class );
							startActivity(intent);
							setResult(3, intent);
							finish();
						
					}
				});
				right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						startActivity(new Intent(Stage11.this, Stage12.class));
						finish();
						
					}
				});
				
				// Saves "40" as the stage score; cancelling the countdown afterwards keeps
				// onFinish from showing the game-over dialog on top.
				scoreText = String.valueOf(lastScore);	
				saveScore(scoreText);
				dialog.show();
				countDownTimer.cancel();
			}
			}
	} else {
		secondCard.button.setImageResource(R.drawable.questionmark);
		firstCard.button.setImageResource(R.drawable.questionmark);
	}
	firstCard = null;
	secondCard = null;
}

}

/**
 * Starts a countdown of timeLimitMillis that ticks every 500 ms and stores it in countDownTimer,
 * so onBackPressed and onDestroy can cancel it; resumeFromRemaining uses it.
 */
private void startCountdown() {
	timerCountView.setTextAppearance(getApplicationContext(), R.style.normalText);

	countDownTimer = new CountDownTimer(timeLimitMillis, 500L) {

		@Override
		public void onTick(long millisUntilFinished) {
			secondsLeft = millisUntilFinished / 1000;

			// Is it almost zero?
			if (millisUntilFinished < blinkThresholdMillis) {
				timerCountView.setTextAppearance(getApplicationContext(), R.style.blinkText);

				// Make current display invisible if it should blink
				if (blinkVisible)
					timerCountView.setVisibility(View.VISIBLE);
				else
					timerCountView.setVisibility(View.INVISIBLE);

				// Prepare for next time
				blinkVisible = !blinkVisible;
			}

			// Shown as minutes and seconds, e.g. 44999 ms gives secondsLeft 44 and "00:44".
			timerCountView.setText(
					String.format("%02d", secondsLeft/60) + ":" + 
					String.format("%02d", secondsLeft%60));
		}

		@Override
		public void onFinish() {
			// When time runs out on a finishing activity, nothing happens. Otherwise the music
			// stops, onTimeUp runs, and a game-over dialog sends restart and level choice to the
			// activity's onClick.
			if(((Activity) context).isFinishing()) {
				
			} else {
			
			backgroundMusic.stop();
			onTimeUp();
			final Dialog dialog = new Dialog(Stage11.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.gameoverdialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			
			ImageView fillstar1 = (ImageView)dialog.findViewById(R.id.gamedialogfillstar1);
			ImageView fillstar2 = (ImageView)dialog.findViewById(R.id.gamedialogfillstar2);
			ImageView fillstar3 = (ImageView)dialog.findViewById(R.id.gamedialogfillstar3);
			ImageView chooseLevel = (ImageView)dialog.findViewById(R.id.gamechooseleval);
			ImageView restartButton = (ImageView)dialog.findViewById(R.id.gamerestartbtn);
			restartButton.setOnClickListener(Stage11.this);
			chooseLevel.setOnClickListener(Stage11.this);
			
			
			// Stars follow the score: 20 or 25 lights one, 30 or 35 lights two, and below 20
			// lights none. scoreText is set only for these values before saveScore stores it.
			if(lastScore==0) {
				scoreText = String.valueOf(lastScore);
			}else if(lastScore==5) {
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==10) {
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==15) {
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==20) {
				
				fillstar1.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==25) {
					
				fillstar1.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==30) {
				
				fillstar1.setVisibility(View.VISIBLE);
				fillstar2.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==35) {
				fillstar1.setVisibility(View.VISIBLE);	
				fillstar2.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			}
			saveScore(scoreText);
			dialog.show();
		
		}
		}
	}.start();
}

/**
 * Same countdown as startCountdown; resetGameTimer uses this one for each new board.
 */
private void restartCountdown() {
	timerCountView.setTextAppearance(getApplicationContext(), R.style.normalText);

	countDownTimer = new CountDownTimer(timeLimitMillis, 500L) {

		@Override
		public void onTick(long millisUntilFinished) {
			secondsLeft = millisUntilFinished / 1000;

			// Is it almost zero?
			if (millisUntilFinished < blinkThresholdMillis) {
				timerCountView.setTextAppearance(getApplicationContext(), R.style.blinkText);

				// Make current display invisible if it should blink
				if (blinkVisible)
					timerCountView.setVisibility(View.VISIBLE);
				else
					timerCountView.setVisibility(View.INVISIBLE);

				// Prepare for next time
				blinkVisible = !blinkVisible;
			}

			timerCountView.setText(
					String.format("%02d", secondsLeft/60) + ":" + 
					String.format("%02d", secondsLeft%60));
		}

		@Override
		public void onFinish() {
			if(((Activity) context).isFinishing()) {
				
			} else {
			
			backgroundMusic.stop();
			onTimeUp();
			final Dialog dialog = new Dialog(Stage11.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.gameoverdialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			
			ImageView fillstar1 = (ImageView)dialog.findViewById(R.id.gamedialogfillstar1);
			ImageView fillstar2 = (ImageView)dialog.findViewById(R.id.gamedialogfillstar2);
			ImageView fillstar3 = (ImageView)dialog.findViewById(R.id.gamedialogfillstar3);
			ImageView chooseLevel = (ImageView)dialog.findViewById(R.id.gamechooseleval);
			ImageView restartButton = (ImageView)dialog.findViewById(R.id.gamerestartbtn);
			restartButton.setOnClickListener(Stage11.this);
			chooseLevel.setOnClickListener(Stage11.this);
			
			
			// Same star and score rules as the countdown in startCountdown.
			if(lastScore==0) {
				scoreText = String.valueOf(lastScore);
			}else if(lastScore==5) {
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==10) {
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==15) {
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==20) {
				
				fillstar1.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==25) {
					
				fillstar1.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==30) {
				
				fillstar1.setVisibility(View.VISIBLE);
				fillstar2.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			} else if(lastScore==35) {
				fillstar1.setVisibility(View.VISIBLE);	
				fillstar2.setVisibility(View.VISIBLE);
				scoreText = String.valueOf(lastScore);
			}
			saveScore(scoreText);
			dialog.show();
		
		}
		}
	}.start();
}
private void findTimerView() {
	timerCountView = (TextView)findViewById(R.id.tvTimeCount);
}

/**
 * Times each new board, since setupBoard calls it: 45 s in all, blinking in the last 30 s.
 */
public void resetGameTimer() {
	findTimerView();
	
		// 45 sec
		timeLimitMillis = 45 * 1000;
		blinkThresholdMillis = 30 * 1000;
	
	restartCountdown();
}

/**
 * Expects a JSON array of objects with an "id" string and appends each non-empty id to the shared
 * AdConfig list. A parse error, or an object without "id", is printed and ends the loop, keeping
 * the ids added so far.
 */
public void parseAdIds(String json) {
	try {
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObject = jsonArray.getJSONObject(i);
			if(!TextUtils.isEmpty(jsonObject.getString("id"))) {
			AdConfig.AdIdList.add(jsonObject.getString("id"));
			}
			Log.v("here", "here admob id: " + jsonObject.getString("id"));
		}
	
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Callback from HttpRequestTask: a null result is dropped, and request code 1, the code
 * loadAdIdsIfOnline uses, goes to parseAdIds.
 */
@Override
public void onResponse(String result, int requestCode) 
{
	if (result == null)
		return;

	switch (requestCode) 
	{
	
		/**
		 * Request for Ad ids
		 */
		case 1:
		{

			parseAdIds(result);
		}
		break;

	}
}

/**
 * Continues after the back dialog by restarting the countdown from secondsLeft whole seconds, so
 * the fraction at the last tick is lost, e.g. 12.7 s left at that tick resumes at 12 s. The blink
 * threshold becomes 20 s.
 */
public void resumeFromRemaining() {
	findTimerView();
	timerCountView.setVisibility(View.VISIBLE);

	timeLimitMillis = secondsLeft * 1000;
	blinkThresholdMillis = 20 * 1000;
	startCountdown();
}



/**
 * Overwrites the stage's single saved score, stored under "scorekey11" in the "stage11"
 * preferences; commit writes synchronously.
 */
public void saveScore(String score) {
	stagePreferences = getSharedPreferences("stage11", MODE_PRIVATE);
	SharedPreferences.Editor editor = stagePreferences.edit();
	editor.putString("scorekey11", score);
	editor.commit();
}

/**
 * Fetches ad ids only while the shared list is empty, so later screens reuse them; when offline, a
 * short toast is shown instead. The reply arrives through onResponse with request code 1.
 */
public void loadAdIdsIfOnline() {
	if(AdConfig.AdIdList.size()<=0) {
		ArrayList<String> paramsList = new ArrayList<String>();
		String param = "";

		if(NetworkChecker.isNetworkAvailable(this)) {
	
			HttpRequestTask httpTask = new HttpRequestTask(param,Stage11.this, paramsList, Stage11.this, 1);
			httpTask.execute(AdConfig.adUrl);

			System.out.println("req params : "+paramsList.toString());
		}
		else {
			Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
		}
	}
}


/**
 * Sets the shared timesUp flag, and reports through ScoreReporter with the second stored id only
 * when at least two ids were loaded.
 */
public void onTimeUp() {
	AdConfig.timesUp = true;

	if(AdConfig.AdIdList.size()>1) {
		System.out.println("Times Up !");
		ScoreReporter.report(this, AdConfig.AdIdList.get(1));
	}
}

/**
 * Pauses the game: the music pauses, the countdown is cancelled, and a non-cancelable dialog
 * offers resume, home or restart. The default back behaviour is not run.
 */
@Override
public void onBackPressed() {
	if (backgroundMusic.isPlaying())
		backgroundMusic.pause();
	final Dialog dialog = new Dialog(Stage11.this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.back_customdialog);
	dialog.getWindow().setBackgroundDrawable(
			new ColorDrawable(android.graphics.Color.TRANSPARENT));
	dialog.setCanceledOnTouchOutside(false);
	dialog.setCancelable(false);
	ImageButton resume = (ImageButton) dialog.findViewById(R.id.resumebtn);
	ImageButton home = (ImageButton)dialog.findViewById(R.id.homebtn);
	ImageButton reset = (ImageButton)dialog.findViewById(R.id.btnrestart);
	
	reset.setOnClickListener(Stage11.this);
	home.setOnClickListener(Stage11.this);	
	resume.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {		
			dialog.dismiss();
			// Resuming restarts the timer from the remaining seconds, and the music restarts only
			// when the preference allows it.
			resumeFromRemaining();
			if (musicPreferences.getBoolean("music_state", true))
				backgroundMusic.start();
		}
	});
	countDownTimer.cancel();
	dialog.show();
}    

/**
 * Shared handler for the dialog buttons: both restart buttons open a new Stage11, choose-level
 * opens Difficulty and home opens MenuList, each finishing this screen. Any other id is ignored.
 */
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.gamerestartbtn:
		startActivity(new Intent(Stage11.this, Stage11.class));
		finish();
		break;
	case R.id.gamechooseleval:
		startActivity(new Intent(Stage11.this, Difficulty.class));
		finish();
		break;
	case R.id.btnrestart:
		startActivity(new Intent(Stage11.this, Stage11.class));
		finish();
		break;
	case R.id.homebtn:
		startActivity(new Intent(Stage11.this, MenuList.class));
		finish();
		break;
	default:
		break;
}
}
}
