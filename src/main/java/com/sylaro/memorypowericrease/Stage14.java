/*
 * Runs one level of a card-matching memory game on a 4-by-5 board of face-down buttons, against a
 * 57-second countdown. onCreate sets up music, fonts and views, then setupBoard starts the
 * countdown, builds the buttons and shuffles ten pairs of values into cardValues. A tap flips a
 * card, and the second distinct tap of a pair schedules a check 300 ms later on a background
 * java.util.Timer, which posts to MatchHandler so the comparison runs through the Handler. A match
 * hides both cards and adds 5 points; reaching 50 saves progress and shows the win dialog, while
 * running out of time shows the game-over dialog. The back button cancels the countdown, and
 * resuming rebuilds it from the whole seconds left.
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

public class Stage14 extends Activity implements OnClickListener,ResponseListener 
{

	/**
	 * Board size, static and so shared by every instance; it stays -1 until setupBoard assigns it,
	 * and createRow and shuffleCards read columns, so both must run after that assignment.
	 */
	private static int columns = -1;
	private static int rows = -1;

	/**
	 * Monitor shared by card clicks, the match check and the delay timer thread that posts the
	 * check message.
	 */
	private static Object lock = new Object();

	private CardClickListener cardListener;
	private MatchHandler matchHandler;
	private Context context;

	private TableLayout cardTable;

	/**
	 * Drawable ids indexed by card value; shuffleCards only produces values below rows * columns /
	 * 2, so on a 4-by-5 board only the first ten entries are shown.
	 */
	private List<Integer> cardImages;

	/**
	 * The face-up cards awaiting a check; while both are set, taps are ignored, and checkMatch
	 * clears both to reopen play.
	 */
	private CardPosition firstCard;
	private CardPosition secondCard;
	/**
	 * Card values indexed [column][row], with each value held by exactly two cells.
	 */
	private int[][] cardValues;

	/**
	 * score is set equal to pairScore after each match and is the value the dialogs and saveScore
	 * use; both start at 0 and move in steps of 5.
	 */
	int score = 0;
	 public MediaPlayer bgMusic;

	/**
	 * Milliseconds for the next countdown, whole seconds left at the latest tick, and the
	 * remaining time below which the clock blinks.
	 */
	long totalTime,secondsLeft,warningTime;

	  SharedPreferences musicPrefs,stagePrefs;  
	  TextView timeView, scoreView, titleView,spaceView,timeLabelView;  
	  /**
	   * Flipped on each tick under the warning time, so the clock alternates between shown and
	   * hidden every 500 ms.
	   */
	  boolean blinkVisible;  
		
	  Button startButton;
	   /**
	    * Counts pairs of distinct cards turned; setupBoard resets it to 0.
	    */
	   int flipCount;
	String scoreText;
	 CountDownTimer timer;  
	 int pairScore;
	 public Vibrator vibrator;
	 public MediaPlayer winSound,bellSound;

	/**
	 * Builds one table row holding columns card buttons for the given row index, with margins of
	 * 10 px left and right and 5 px top and bottom.
	 */
	private TableRow createRow(int row) 
	{
		Log.i(String.valueOf(row), "createrow");
		
		TableRow tableRow = new TableRow(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
			TableLayout.LayoutParams.WRAP_CONTENT);
	params.setMargins(10, 5, 10, 5);
		tableRow.setLayoutParams(params);

		for (int column = 0; column < columns; column++)
			tableRow.addView(createCard(column, row));
		return tableRow;
	}

	/**
	 * Starts the countdown, then sizes and builds the board. The new TableLayout is nested inside
	 * TableRow03 and replaces the cardTable reference taken in onCreate. Values are shuffled after
	 * the buttons exist, which works because createCard never reads cardValues.
	 */
	private void setupBoard(int xSize, int ySize) 
	{
		
		startNewGame();
		
		rows = ySize;
		columns = xSize;
		// Allocated as [columns][rows] because every later lookup puts the column index first; 4
		// by 5 gives 20 cells.
		cardValues = new int[columns][rows];
		Log.i(String.valueOf(cardValues), "cardsdata");

		TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);

		cardTable = new TableLayout(context);
		boardRow.addView(cardTable);
		Log.i(String.valueOf(boardRow), "value of table row");

		for (int row = 0; row < rows; row++)
			cardTable.addView(createRow(row));

		firstCard = null;

		shuffleCards();
		
		flipCount=0;
	}

	/**
	 * Each card starts face-down with no background and sends taps to the shared cardListener,
	 * which must exist before the board is built.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) private View createCard(int column, int row) 
	{
		ImageButton button = new ImageButton(context);

		button.setImageResource(R.drawable.questionmark);
		button.setBackground(null);
		// the id encodes the card position as column * 100 + row
		button.setId(100 * column + row);
		button.setOnClickListener(cardListener);

		return button;
	}

	private void loadCardImages() 
	{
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
	 * Deals each value twice by drawing the numbers 0 to size - 1 in random order without repeats
	 * and folding each with modulo size / 2. For size 20 the draws 3 and 13 both become value 3,
	 * so each of 0 to 9 lands in exactly two cells. Any exception is only logged, leaving cells
	 * not yet filled at 0.
	 */
	private void shuffleCards() 
	{
		try {
			int size = rows * columns;
			Log.i("loadCards()", "size=" + size);

			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) list.add(i);

			Random r = new Random();

			// Walks cell indexes from the last down; at step i the list holds i + 1 numbers, so
			// nextInt(i + 1) always picks a valid slot and i = 0 takes the one number left.
			for (int i = size - 1; i >= 0; i--) 
			{
				int t = 0;
				if (i > 0)
				{
					t = r.nextInt(i + 1);	
					Log.i(String.valueOf(spaceView), "textspace");
				}
				
				int drawn = list.remove(t);
				Log.i("Tvalue", String.valueOf(drawn));
				// Cell index i maps to column i % columns and row i / columns; with 4 columns, i =
				// 19 fills [3][4] and i = 5 fills [1][1].
				cardValues[(i % columns)][(i / columns)] = drawn % (size / 2);
				Log.i("loadCards()", "card[" + (i % columns) + "][" + (i / columns) + "]=" + cardValues[(i % columns)][(i / columns)]);
			}
		}
		catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}
	/**
	 * Same countdown as startTimer, run after a pause with the totalTime and warningTime set by
	 * resumeGame.
	 */
	private void resumeTimer()
	{
		timeView.setTextAppearance(getApplicationContext(), R.style.normalText);  
		timer = new CountDownTimer(totalTime, 500) 
		{ 
			 public void onTick(long millisUntilFinished) 
			 {  
				 // Truncated to whole seconds, so a tick at 23600 ms stores 23; resumeGame
				 // restarts from this value.
				 secondsLeft = millisUntilFinished / 1000;  
				 if( (millisUntilFinished) < warningTime)   
				 {  
					 timeView.setTextAppearance(getApplicationContext(), R.style.blinkText);  
					 if(blinkVisible)timeView.setVisibility(View.VISIBLE);  
					 else timeView.setVisibility(View.INVISIBLE);  
					 blinkVisible = !blinkVisible;  
				 }   
				 // Shown as mm:ss, so 83 seconds reads 01:23.
				 timeView.setText(String.format("%02d", secondsLeft / 60) + ":"  
						 + String.format("%02d", secondsLeft % 60));   
			 } 
			 public void onFinish()
			 { 
				 // No dialog is built once the activity is closing.
				 if (!((Activity) Stage14.this.context).isFinishing()) 
				 {
					 bgMusic.stop();
					 showTimesUpAd();
					 final Dialog dialog1 = new Dialog(Stage14.this); 
					 dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);  
					 dialog1.setContentView(R.layout.gameoverdialog);
					 dialog1.setCanceledOnTouchOutside(false);
					 dialog1.setCancelable(false);
					 dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					 ImageView fillstar1 = (ImageView)dialog1.findViewById(R.id.gamedialogfillstar1);
					 ImageView fillstar2 = (ImageView)dialog1.findViewById(R.id.gamedialogfillstar2);
					 ImageView fillstar3 = (ImageView)dialog1.findViewById(R.id.gamedialogfillstar3);
					 ImageView levelBtn = (ImageView)dialog1.findViewById(R.id.gamechooseleval);
					 ImageView restart = (ImageView)dialog1.findViewById(R.id.gamerestartbtn);
					 restart.setOnClickListener(Stage14.this);
					 levelBtn.setOnClickListener(Stage14.this);
					 // Star rule: a score of 25 or 30 shows one star, 35 to 45 shows two, lower
					 // scores show none. A score of 50 never reaches this point because the win
					 // path cancels the countdown.
					 if( score == 0)
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 5 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 10 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 15 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 20 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 25 )
				        {
				        scoreText=String.valueOf(score);
				        fillstar1.setVisibility(View.VISIBLE);
				        }
				        else if( score == 30 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 35 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        fillstar2.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 40 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        fillstar2.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 45 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        fillstar2.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
					 saveScore(scoreText);
					 dialog1.show();
				 }
			 }
		}.start();
	}
	/**
	 * Starts the first countdown from totalTime. If it ends without a win, music stops, the ad
	 * hook runs and a non-cancellable game-over dialog offers restart or level choice, both
	 * handled by this activity's onClick.
	 */
	private void startTimer()
	{
		timeView.setTextAppearance(getApplicationContext(), R.style.normalText);  
		timer = new CountDownTimer(totalTime, 500) 
		{ 
			 public void onTick(long millisUntilFinished) 
			 {  
				 secondsLeft = millisUntilFinished / 1000;  
				 // With warningTime at 30000 the clock begins blinking once fewer than 30 seconds
				 // remain.
				 if( (millisUntilFinished) < warningTime)   
				 {  
					 timeView.setTextAppearance(getApplicationContext(), R.style.blinkText);  
					 if(blinkVisible)timeView.setVisibility(View.VISIBLE);  
					 else timeView.setVisibility(View.INVISIBLE);  
					 blinkVisible = !blinkVisible;  
				 }   
				 timeView.setText(String.format("%02d", secondsLeft / 60) + ":"  
						 + String.format("%02d", secondsLeft % 60));   
			 } 
			 public void onFinish()
			 { 
				 if (!((Activity) Stage14.this.context).isFinishing()) 
				 {
					 bgMusic.stop();
					 showTimesUpAd();
					 final Dialog dialog1 = new Dialog(Stage14.this); 
					 dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);  
					 dialog1.setContentView(R.layout.gameoverdialog);
					 dialog1.setCanceledOnTouchOutside(false);
					 dialog1.setCancelable(false);
					 dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					 ImageView fillstar1 = (ImageView)dialog1.findViewById(R.id.gamedialogfillstar1);
					 ImageView fillstar2 = (ImageView)dialog1.findViewById(R.id.gamedialogfillstar2);
					 ImageView fillstar3 = (ImageView)dialog1.findViewById(R.id.gamedialogfillstar3);
					 ImageView levelBtn = (ImageView)dialog1.findViewById(R.id.gamechooseleval);
					 ImageView restart = (ImageView)dialog1.findViewById(R.id.gamerestartbtn);
					 restart.setOnClickListener(Stage14.this);
					 levelBtn.setOnClickListener(Stage14.this);
					 if( score == 0)
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 5 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 10 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 15 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 20 )
				        {
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 25 )
				        {
				        scoreText=String.valueOf(score);
				        fillstar1.setVisibility(View.VISIBLE);
				        }
				        else if( score == 30 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 35 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        fillstar2.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 40 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        fillstar2.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
				        else if( score == 45 )
				        {
				        fillstar1.setVisibility(View.VISIBLE);
				        fillstar2.setVisibility(View.VISIBLE);
				        scoreText=String.valueOf(score);
				        }
					 saveScore(scoreText);
					 dialog1.show();
				 }
			 }
		}.start();
	}
	private void bindTimeView() 
	{  
		timeView = (TextView) findViewById(R.id.tvTimeCount);  
	 }
	/**
	 * Sets a 57-second countdown that blinks under 30 seconds; bindTimeView must run first because
	 * the timer writes to timeView, which only exists after setContentView.
	 */
	public void startNewGame()
	 { 
		 bindTimeView();  
		  totalTime = 57 * 1000;
		  warningTime = 30 * 1000;   
		startTimer();  
		 }
	/**
	 * Expects a JSON array of objects with an "id" string and appends each non-empty id to the
	 * shared AdConfig.AdIdList. A missing key or malformed JSON throws, is printed and ends
	 * parsing, keeping the ids already added.
	 */
	public void loadAdIds(String json) 
	{
		try {
			JSONArray mainArray = new JSONArray(json);
			for (int i = 0; i < mainArray.length(); i++) {
				JSONObject obj = mainArray.getJSONObject(i);
				if (!TextUtils.isEmpty(obj.getString("id"))) {
					AdConfig.AdIdList.add(obj.getString("id"));
				}
				Log.v("here", "here admob id: " + obj.getString("id"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Request code 1 is the ad id request made by fetchAdIds; code 2 and null results are dropped.
	 */
	@Override
	public void onResponse(String result, int requestCode) 
	{
		if (result != null) {
			switch (requestCode) {
			case 1:
				loadAdIds(result);
				break;
			case 2:
				break;
			}
		}
	}
	/**
	 * Restarts the countdown from the whole seconds recorded at the last tick, so up to one second
	 * is lost per pause, and uses a 20-second blink threshold instead of 30. The clock is made
	 * visible because the pause may have caught it hidden mid-blink.
	 */
	public void resumeGame() 
	{

		bindTimeView();
		timeView.setVisibility(View.VISIBLE);
			totalTime = secondsLeft * 1000;
			warningTime = 20 * 1000;
		resumeTimer();

	}
	/**
	 * Runs the pair check on the thread whose looper the handler was created on, the main thread
	 * when built in onCreate, so card views can be changed there.
	 */
	class MatchHandler extends Handler 
	{
		TextView scoreCountView;
		public void handleMessage(Message msg) {
			synchronized (lock) {
				checkMatch();
			}
		}

		public void checkMatch() 
		{
			scoreCountView=(TextView)findViewById(R.id.tvScoreCount);
			// CardPosition.row holds the column index taken from the button id, so these lookups
			// follow the [column][row] layout.
			int secondCardValue = cardValues[secondCard.row][secondCard.column];
			int firstCardValue = cardValues[firstCard.row][firstCard.column];
			if (secondCardValue == firstCardValue) 
			{
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);

				// Each match adds 5; ten pairs reach the 50 tested below.
				score=pairScore = pairScore + 5;
				scoreCountView.setText(String.valueOf(pairScore));
				// The previous bell player is released before a new one is created, so players do
				// not pile up across matches.
				if(bellSound!=null){
					bellSound.release();
				}
				bellSound=MediaPlayer.create(Stage14.this, R.raw.sounds_bell);
				bellSound.start();
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				// A score of 50 means every pair is cleared. The level is recorded as 14 unless a
				// higher one is saved already, and the countdown is cancelled so its game-over
				// dialog does not also appear.
				if(score== 50)
				{
					SharedPreferences	levelPrefs = getSharedPreferences("levelPref", MODE_PRIVATE);
					SharedPreferences.Editor levelEditor = levelPrefs.edit();
					levelEditor.putInt("level", Math.max(14, levelPrefs.getInt("level", 0)));
					levelEditor.commit();
					if (!((Activity) Stage14.this.context).isFinishing()) 
					 {
						 bgMusic.stop();
						 if(winSound!=null){
								winSound.release();
							}
							 winSound=MediaPlayer.create(Stage14.this, R.raw.excellant);
							 winSound.start();
						  showTimesUpAd();
						 final Dialog dialog1 = new Dialog(Stage14.this); 
						 dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);  
						 dialog1.setContentView(R.layout.star_dialog);
						 dialog1.setCanceledOnTouchOutside(false);
						 dialog1.setCancelable(false);
						 dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						 ImageView fillstar1 = (ImageView)dialog1.findViewById(R.id.dialogfillstar1);
						 ImageView fillstar2 = (ImageView)dialog1.findViewById(R.id.dialogfillstar2);
						 ImageView fillstar3 = (ImageView)dialog1.findViewById(R.id.dialogfillstar3);
						 ImageButton nextLevel = (ImageButton)dialog1.findViewById(R.id.btn_right);
				        
				        	fillstar1.setVisibility(View.VISIBLE);
				        	fillstar2.setVisibility(View.VISIBLE);
				        	fillstar3.setVisibility(View.VISIBLE);
				        	ImageButton restartButton = (ImageButton)dialog1.findViewById(R.id.btn_left);
				        	// Replays this level by launching a new instance and closing this one,
				        	// setting result code 3 on the way out.
				        	restartButton.setOnClickListener(new OnClickListener() {
						        @Override
						        public void onClick(View v) 
						        {
						        	Intent intent=new Intent(getApplicationContext(),Stage14.class);
						        	startActivity(intent);
						        	 setResult(3,intent);
						        finish();
						        }
						        });
							
				        	// Moves on to Stage15 and closes this level.
				        	nextLevel.setOnClickListener(new OnClickListener() {
						        @Override
						        public void onClick(View v) 
						        {
						    		startActivity(new Intent(Stage14.this,Stage15.class));
						        	 finish();
						        }
						        });
				        
						scoreText=String.valueOf(score);
						 saveScore(scoreText);
						 dialog1.show();
						 timer.cancel();
					 }
				}
			} 
			else 
			{
				// No match: both cards turn face-down again and stay clickable.
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);
			}
			// Clearing both lets onClick accept taps again.
			firstCard = null;
			secondCard = null;
		}
	}
	class CardClickListener implements OnClickListener 
	{
		/**
		 * Shows the tapped card's image and records it as the first or second of a pair; tapping
		 * the first card again changes nothing. A distinct second card schedules the check 300 ms
		 * later on a new non-daemon java.util.Timer, giving the player time to see both faces, and
		 * the timer cancels itself after posting.
		 */
		private void revealCard(ImageButton button, int row, int column) {
			
			
			button.setImageResource(cardImages.get(cardValues[row][column]));
			if (firstCard == null) {
				firstCard = new CardPosition(button, row, column);
				Log.i("First card", String.valueOf(firstCard));
			} else {
				if (firstCard.row != row || firstCard.column != column) {
					secondCard = new CardPosition(button, row, column);
					flipCount++;
					java.util.Timer t = new java.util.Timer(false);
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								synchronized (lock) {
						
									// Posting through matchHandler moves the check off the timer
									// thread onto the handler's thread.
									matchHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								Log.e("E1", e.getMessage());
							}
							t.cancel();
						}
					}, 300);
				}
			}
		}

		/**
		 * Splits the id built in createCard: id / 100 is the column and id % 100 the row, passed
		 * as revealCard's row and column arguments. For id 302 that is column 3, row 2, reading
		 * cardValues[3][2]. Taps are ignored while two cards await the check.
		 */
		public void onClick(View v) {
			synchronized (lock) {

				if (firstCard == null || secondCard == null) {
					int id = v.getId();
					revealCard((ImageButton) v, id / 100, id % 100);
				}
			}
		} // else ignore the click
	}
	/**
	 * Stores the score as text under scorekey14 in the stage14 preferences, replacing any earlier
	 * value even if it was higher; commit writes before returning.
	 */
	public void saveScore(String scoreValue) 
	{
		 stagePrefs = getSharedPreferences("stage14", MODE_PRIVATE);  
		 SharedPreferences.Editor stageEditor = stagePrefs.edit();  
		 stageEditor.putString("scorekey14", scoreValue);  
		 stageEditor.commit();  
	}

	/**
	 * Requests ad ids only while none are loaded. The answer arrives in onResponse with code 1.
	 */
	public void fetchAdIds() {
		if (AdConfig.AdIdList.size() <= 0) {
			List params;
			params = new ArrayList();

			// Without a connection only a toast appears and the list stays empty, so a later call
			// requests again.
			if (NetworkChecker.isNetworkAvailable(Stage14.this)) {
				HttpRequestTask httpReq = new HttpRequestTask("", Stage14.this,
						params, Stage14.this, 1);
				String reqUrl = AdConfig.adUrl;
				httpReq.execute(new String[] { reqUrl });
				System.out.println("req params : " + params.toString());
			} else {
				Toast.makeText(getApplicationContext(),
						"No internet access",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Marks the time-up state in AdConfig and, when at least two ad ids are loaded, reports with
	 * the second; called on both the loss and the win path.
	 */
	public void showTimesUpAd() 
	{
		AdConfig.timesUp = true;
		if (AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");

			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}
	/**
	 * Pauses instead of leaving: music pauses, the countdown is cancelled and a non-cancellable
	 * dialog offers home, restart or resume. Resume dismisses the dialog, rebuilds the countdown
	 * from secondsLeft and restarts music only if the music preference is on, which defaults to
	 * on.
	 */
	@Override
	public void onBackPressed()   
	{
		if (bgMusic.isPlaying())
			bgMusic.pause();
		final Dialog dialog=new Dialog(Stage14.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.back_customdialog);
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setCancelable(false);
		 
		 ImageButton homebtn = (ImageButton)dialog.findViewById(R.id.homebtn);
		 ImageButton restartbtn = (ImageButton)dialog.findViewById(R.id.btnrestart);
		 restartbtn.setOnClickListener( Stage14.this );
		 homebtn.setOnClickListener( Stage14.this );
		 ImageButton resumebtn =(ImageButton)dialog.findViewById(R.id.resumebtn);
		 resumebtn.setOnClickListener(new OnClickListener(){
        	 public void onClick(View v){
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
	 * Handles the buttons of the back and game-over dialogs; restart launches a fresh Stage14, and
	 * each choice finishes this instance so onDestroy cancels its timer and releases its players.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnrestart:
			startActivity(new Intent( Stage14.this, Stage14.class));
			 finish();
			break;
			
		case R.id.gamerestartbtn:
			startActivity(new Intent( Stage14.this, Stage14.class));
			 finish();
			break;
			
			
		case R.id.gamechooseleval:
			startActivity(new Intent( Stage14.this, Difficulty.class));
			 finish();
			break;
			
		case R.id.homebtn:
	    	startActivity(new Intent( Stage14.this, MenuList.class));
			 finish();
		     break;
		}
	}
	
	/**
	 * Order matters here: the content view is set before any view lookup, and cardListener and
	 * context are assigned before setupBoard builds buttons that use them. Music plays on loop
	 * only when the preference is on. Both branches build the same 4-by-5 board.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		matchHandler = new MatchHandler();

		loadCardImages(); 
		fetchAdIds();
		setContentView(R.layout.stag1);
		 musicPrefs=getSharedPreferences("musicPreferance",MODE_PRIVATE); 
		 if(bgMusic!=null){  
	        	bgMusic.release();  
	        }  
	        bgMusic = MediaPlayer.create(this, R.raw.dream_christmstone);  
	        boolean musicOn=musicPrefs.getBoolean("music_state", true);  
	        if(musicOn){
	        bgMusic.start(); 
	        bgMusic.setLooping(true);
	        }
	        
	        timeLabelView = (TextView) findViewById(R.id.txttime);  
	        scoreView = (TextView) findViewById(R.id.txtscore);  
	        titleView = (TextView) findViewById(R.id.texttitle); 
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"Phosphate.ttc"); 
		timeLabelView.setTypeface(typeface);
		titleView.setText("LEVAL 14");
		 scoreView.setTypeface(typeface); 
		  titleView.setTypeface(typeface);  
	        startButton = (Button) findViewById(R.id.startbtn);
		cardListener = new CardClickListener();

		cardTable = (TableLayout) findViewById(R.id.TableLayout03);
		// context is the table's context, which the isFinishing checks cast to Activity.
		context = cardTable.getContext();
		 if (((Activity) Stage14.this.context).isFinishing()) 
		 {
		setupBoard(4, 5);
		 }
		 else
			 setupBoard(4, 5);
	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		bgMusic.release();
		if (bellSound != null)
			bellSound.release();
		if (winSound != null)
			winSound.release();
		super.onDestroy();
	}


	
}
