/*
 * Runs one level of a card-matching memory game: a 4-by-5 grid of face-down buttons holds ten
 * shuffled pairs, and the player reveals two at a time against a countdown. Card clicks go through
 * CardClickListener, which records a first and second pick and, 300 ms after the second, posts a
 * message to ScoreHandler on the main thread. ScoreHandler compares the pair, hides a match and
 * adds 5 points, then clears both picks. The picks, the score and the card values are shared by
 * these classes, and the picks are guarded by the static lock. The countdown ends in a game-over
 * dialog that shows stars by score, or a score of 50 opens a win dialog that also records the
 * level; both save the score to shared preferences and call notifyTimesUp.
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
import android.widget.TableLayout.LayoutParams;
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
 * Acts as the click listener for its dialog buttons and as the ResponseListener for the ad-id
 * request sent from requestAds.
 */
public class Stage13 extends Activity implements View.OnClickListener, ResponseListener{

	// the number of rows and columns in the board
	private static int columns = -1;
	/**
	 * Static, so the sizes set by buildBoard are shared by every instance of this activity; they
	 * stay -1 until buildBoard runs, and createRow and shuffleCards depend on them being set
	 * first.
	 */
	private static int rows = -1;
	
	// used to coordinate thread access
	private static Object lock = new Object();
	
	/**
	 * Created in onCreate on the main thread, so checkMatch runs there and may touch views.
	 */
	private ScoreHandler handler;

	/**
	 * Taken from the layout's table in onCreate; createRow and createCardButton build views with
	 * it, so it must be set before buildBoard.
	 */
	private Context context;
	TextView timerView;
	/**
	 * Length in ms of the countdown about to start: 65000 for a new game, or remainingSeconds *
	 * 1000 when resuming.
	 */
	long totalTimeMs;
	/**
	 * Below this many ms left the timer text blinks: 30000 in a new game, 20000 after a resume.
	 */
	long warningTimeMs;
	/**
	 * Whole seconds left, rounded down on each tick; resumeGame restarts from it, so with 42.7 s
	 * left the new countdown runs 42000 ms.
	 */
	long remainingSeconds; 
	/**
	 * Flipped on every tick in the warning window, so the timer text shows and hides every 500 ms.
	 */
	boolean blinkVisible;
	Button startButton;
	TextView timeLabel,scoreLabel,titleView,spaceView;
	
	public MediaPlayer musicPlayer;
	public MediaPlayer excellentPlayer;
	SharedPreferences musicPrefs;
	public Vibrator vibrator;
	public MediaPlayer bellPlayer;	
	
	/**
	 * Counts the pairs revealed; reset to 0 in buildBoard.
	 */
	int flipCount;
	
	// the board itself
	private TableLayout board;
	
	// holds all the card values
	private int[][] cardValues;
	
	// holds all the card images, so we only have to load resources once
	private List<Integer> cardImages;
	
	// the first revealed card
	private CardPosition firstCard;
	
	// the second revealed card
	private CardPosition secondCard;
	
	// listener that will pass through to the correct code to handle a card click
	private CardClickListener cardListener; 
	
	// total score
	int totalScore = 0;
	/**
	 * The score as text, set by each dialog just before saveScore stores it.
	 */
	String scoreText;

	/**
	 * The running countdown; each start replaces it, and it is cancelled on back press, on a win
	 * and in onDestroy.
	 */
	CountDownTimer timer;
	SharedPreferences stagePrefs;
	/**
	 * Raised by 5 on each match together with totalScore, so the two stay equal.
	 */
	int pointsEarned;
	
	// 
	// create one row of the table
	// 
	private TableRow createRow(int row) {
		Log.i(String.valueOf(row), "createrow");
		
		TableRow tableRow = new TableRow(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 5, 10, 5);
		tableRow.setLayoutParams(layoutParams);

		// Each row holds one button per column, built as createCardButton(col, row).
		for (int col = 0; col < columns; col++) {
			tableRow.addView(createCardButton(col, row));
		}

		return tableRow;
	}
	
	// 
	// create the board.
	// 
	private void buildBoard(int columnCount, int rowCount) {

		// Starts the 65 s countdown before the board is laid out; its lookup of the timer view
		// needs setContentView done already.
		startNewGame();

		Stage13.rows = rowCount;
		Stage13.columns = columnCount;
		
		// Indexed [column][row], so a 4-by-5 board is four arrays of five values; every lookup in
		// this class keeps that order.
		this.cardValues = new int[Stage13.columns][Stage13.rows];
		
		Log.i(String.valueOf(cardValues), "cardsdata");
		
		TableRow tableRow = (TableRow) findViewById(R.id.TableRow03);
		// A new table is nested inside TableRow03 to hold the card rows, and the board field now
		// points at it instead of TableLayout03.
		this.board = new TableLayout(context);
		tableRow.addView(board);
		
		Log.i(String.valueOf(tableRow), "value of table row");

		// draw all the rows
		for (int row = 0; row < Stage13.rows; row++) {
			board.addView(createRow(row));
		}

		// No card is picked when a board starts.
		firstCard = null;

		// shuffle cards now
		shuffleCards();
		
		flipCount = 0;
	}
	 
	// 
	// create a button for the card
	// 
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int col, int row) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.questionmark);
		button.setBackground(null);
		// Encodes the position as 100 * col + row, e.g. column 2, row 3 gives 203; onClick decodes
		// it with / 100 and % 100, which holds while there are fewer than 100 rows.
		button.setId(100*col + row);
		// All card buttons share this one listener, so cardListener must exist before the board is
		// built.
		button.setOnClickListener(cardListener);

		return button;
	}
	
	// 
	// load the card images into an array so we don't load them every time
	// a card is flipped
	// 
	private void loadCardImages() {
		// The index in this list is the card value; shuffleCards gives values 0 to size/2 - 1, so
		// a 4-by-5 board shows card1 to card10.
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
	
	// 
	// shuffle the cards so the user can play the game
	// 
	private void shuffleCards() {
		try {
			// With 4 columns and 5 rows size is 20, which makes ten pairs.
			int size = rows * columns;
			Log.i("loadCards()", "size=" + size);
			// Holds each index 0..size-1 once; every draw removes one, so each index is placed
			// exactly once.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i=0; i<size; i++) {
				list.add(i);
			}
			Random r = new Random();
			// Fills slots from the last down; slot i goes to column i % columns and row i /
			// columns, e.g. i = 19 fills [3][4] and i = 6 fills [2][1].
			for (int i=size-1; i>=0; i--) {
				int t = 0;
				// nextInt(i + 1) picks any of the i + 1 entries still in the list; the last pass
				// (i == 0) takes the only value left at index 0.
				if (i > 0) {				
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(spaceView), "textspace");
				}
				int drawn = list.remove(t);		// removes the value at index t and returns it
				Log.i("Tvalue", String.valueOf(drawn));
				// Taking the index modulo size/2 makes two indices share each value: with size 20,
				// draws 3 and 13 both give 3, so each value 0-9 lands on exactly two cards.
				cardValues[i % columns][i / columns] = drawn % (size/2);
				Log.i("loadCards()", "card[" + (i % columns) + "][" + (i / columns) + "]=" + cardValues[i % columns][i / columns]);
			}
		} catch (Exception e) {
			// An exception is only logged; slots not yet filled keep the default value 0.
			Log.e("loadCards()", e + "");
		}

	}
	
	/**
	 * Called from the pause dialog after the old countdown was cancelled; it starts a new one from
	 * the seconds left, with a 20 s warning window.
	 */
	public void resumeGame() {
		findTimerView();
		// A cancelled countdown may have stopped with the text hidden mid-blink, so it is shown
		// again here.
		timerView.setVisibility(View.VISIBLE);
		this.totalTimeMs = remainingSeconds * 1000;
		this.warningTimeMs = 20 * 1000;
		startCountdown();
	}
	
	private void startCountdown() {

		// Clears any blinking style left by an earlier countdown.
		timerView.setTextAppearance(getApplicationContext(),  R.style.normalText);
		
		// Ticks every 500 ms until totalTimeMs has passed, then calls onFinish.
		this.timer = new CountDownTimer(this.totalTimeMs, 500) {

	     public void onTick(long millisUntilFinished) {
	    		    	 
	         remainingSeconds = millisUntilFinished / 1000;
	         if (millisUntilFinished < warningTimeMs) {
			     timerView.setTextAppearance(getApplicationContext(),  R.style.blinkText);
			     if (blinkVisible)
			    	 timerView.setVisibility(View.VISIBLE);
			     else
			    	 timerView.setVisibility(View.INVISIBLE);
		    	 blinkVisible = !blinkVisible;
	         }
	         // Shows mm:ss, e.g. 65 seconds shows 01:05 and 9 seconds shows 00:09.
	         timerView.setText(String.format("%02d", remainingSeconds / 60) + ":" + String.format("%02d", remainingSeconds % 60));
	     }

	     public void onFinish() {
	    		// context came from a view of this activity, so the dialog is skipped once the
	    		// activity is finishing.
	    		if (((Activity) context).isFinishing()) {
				    // don't do anything if activity is shutting down
	    		} else {
					musicPlayer.stop();	
				    notifyTimesUp();
					Dialog dialog = new Dialog(Stage13.this);
					  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					  dialog.setContentView(R.layout.gameoverdialog);					  
					  
						// The dialog can't be closed by touch or back, so the player has to choose
						// restart or level choice.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
					  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					  
					   ImageView star1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
					   ImageView star2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
					   ImageView star3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
					   ImageView chooseLevel = (ImageView) dialog.findViewById(R.id.gamechooseleval);
					   ImageView restartButton = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
					   
					   // Both buttons go to onClick, which starts another screen and finishes this
					   // one.
					   restartButton.setOnClickListener(Stage13.this);					 
					   chooseLevel.setOnClickListener(Stage13.this);
					   
					   // The score moves in steps of 5 from 0: 0-20 shows no star, 25 or 30 one
					   // star, 35-45 two stars, and each branch sets scoreText, e.g. 35 shows two
					   // stars and saves "35".
					   if(totalScore ==0){
						   
						   scoreText = String.valueOf(totalScore);
						  
					   }else if(totalScore ==5){
						  
						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==10){
						   
						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==15){
						  
						  
						   scoreText = String.valueOf(totalScore);
						 
					     
					   }else if(totalScore ==20){
						   
						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==25){
						  
						   star1.setVisibility(View.VISIBLE);
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==30){
						   star1.setVisibility(View.VISIBLE);
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==35){
						   star1.setVisibility(View.VISIBLE);
						   star2.setVisibility(View.VISIBLE);
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==40){
						   star1.setVisibility(View.VISIBLE);
						   star2.setVisibility(View.VISIBLE);
						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==45){
						   star1.setVisibility(View.VISIBLE);
						   star2.setVisibility(View.VISIBLE);
						   
						   scoreText = String.valueOf(totalScore);
					   }
					   
					   // Stores the score under scorekey13 before the dialog shows.
					   saveScore(scoreText);
					 	 
					  dialog.show();
	    			
				}
	     }
	  }.start();	
 }
	
	/**
	 * Sets a 65 s countdown with a 30 s warning window and starts it; buildBoard calls this before
	 * it lays out the cards.
	 */
	public void startNewGame() {
		findTimerView();
		totalTimeMs = 65 * 1000;
		warningTimeMs = 30 * 1000;
		restartCountdown();
	}
	

	/**
	 * Runs the same ticking, blinking and game-over steps as startCountdown; startNewGame uses
	 * this one.
	 */
	private void restartCountdown() {

		timerView.setTextAppearance(getApplicationContext(),  R.style.normalText);
		
		this.timer = new CountDownTimer(this.totalTimeMs, 500) {

	     public void onTick(long millisUntilFinished) {
	    		    	 
	         remainingSeconds = millisUntilFinished / 1000;
	         if (millisUntilFinished < warningTimeMs) {
			     timerView.setTextAppearance(getApplicationContext(),  R.style.blinkText);
			     if (blinkVisible)
			    	 timerView.setVisibility(View.VISIBLE);
			     else
			    	 timerView.setVisibility(View.INVISIBLE);
		    	 blinkVisible = !blinkVisible;
	         }
	         timerView.setText(String.format("%02d", remainingSeconds / 60) + ":" + String.format("%02d", remainingSeconds % 60));
	     }

	     public void onFinish() {
	    		if (((Activity) context).isFinishing()) {
				    // don't do anything if activity is shutting down
	    		} else {
	    			musicPlayer.stop();
				    notifyTimesUp();
					Dialog dialog = new Dialog(Stage13.this);
					  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					  dialog.setContentView(R.layout.gameoverdialog);
					  
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
					  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					  
					   ImageView star1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
					   ImageView star2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
					   ImageView star3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
					   ImageView chooseLevel = (ImageView) dialog.findViewById(R.id.gamechooseleval);
					 
					   ImageView restartButton = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
					   
					 
					   restartButton.setOnClickListener(Stage13.this);					 
					   chooseLevel.setOnClickListener(Stage13.this);
					   
					   // Same star steps as startCountdown: 25 or 30 gives one star, 35 to 45
					   // gives two.
					   if(totalScore ==0){						
						   scoreText = String.valueOf(totalScore);						  
					   }else if(totalScore ==5){						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==10){						   						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==15){							  						 
						   scoreText = String.valueOf(totalScore);						 
					     
					   }else if(totalScore ==20){						   						  
						   scoreText = String.valueOf(totalScore);
						  
					   }else if(totalScore ==25){						  
						   star1.setVisibility(View.VISIBLE);
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==30){
						   star1.setVisibility(View.VISIBLE);						  
						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==35){
						   star1.setVisibility(View.VISIBLE);
						   star2.setVisibility(View.VISIBLE);						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==40){
						   star1.setVisibility(View.VISIBLE);
						   star2.setVisibility(View.VISIBLE);						  
						   scoreText = String.valueOf(totalScore);
					   }else if(totalScore ==45){
						   star1.setVisibility(View.VISIBLE);
						   star2.setVisibility(View.VISIBLE);						   
						   scoreText = String.valueOf(totalScore);
					   }
					   saveScore(scoreText);
					 	 
					  dialog.show();
	    			
				}
	     }
	  }.start();	
 }	
	
	/**
	 * Must run after setContentView, or findViewById finds no view and returns null.
	 */
	private void findTimerView() {
		timerView = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Expects a JSON array of objects that each have an "id"; non-empty ids are appended in order
	 * to the shared AdConfig.AdIdList. Bad JSON or a missing id throws and is caught, so ids read
	 * before the failure stay and the rest are skipped.
	 */
	public void loadAdIds(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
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
		// A null reply is ignored, and the id list stays as it was.
		if (null == result) 
			return;
		
		switch(requestCode) {
			case 1:
				loadAdIds(result);
				break;
			default:
				break;
		}
	}

	/**
	 * Overwrites any earlier score in the "stage13" preferences; commit writes it synchronously on
	 * the calling thread.
	 */
	public void saveScore(String scoreText) {
		Log.i("scorevalue13", scoreText);
		stagePrefs = getSharedPreferences("stage13", MODE_PRIVATE);
	    SharedPreferences.Editor stageEdit = stagePrefs.edit();
		 stageEdit.putString("scorekey13", scoreText);
		 stageEdit.commit();
	}

	public void requestAds() {
		// Sends the request only while no ids are held; the list is a static field on AdConfig, so
		// a replay of this screen reuses the ids already loaded.
		if (AdConfig.AdIdList.size() <= 0) {				
			ArrayList param = new ArrayList();
			if (NetworkChecker.isNetworkAvailable(this)) {
				// Request code 1 is what onResponse uses to route the response to loadAdIds.
				new HttpRequestTask("", this, param, this, 1).execute(AdConfig.adUrl);
				System.out.println("req params : " + param.toString());
			} else
				Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Sets the shared timesUp flag, then reports with the id at index 1 only when two or more ids
	 * are loaded; with fewer it only sets the flag.
	 */
	public void notifyTimesUp() {
		AdConfig.timesUp = true;
		
		if(AdConfig.AdIdList.size() > 1) {
			System.out.println("Times Up !");
			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}

	/**
	 * Pauses the game instead of leaving: music pauses, the countdown is cancelled and a dialog
	 * offers resume, restart or home.
	 */
	@Override
	public void onBackPressed() {
		if (musicPlayer.isPlaying())
			musicPlayer.pause();
		final Dialog dialog = new Dialog(Stage13.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		  			  
		    ImageButton resumeButton = (ImageButton) dialog.findViewById(R.id.resumebtn);
		   
		    ImageButton homeButton = (ImageButton) dialog.findViewById(R.id.homebtn);
		  
		    ImageButton restartButton = (ImageButton) dialog.findViewById(R.id.btnrestart);
		    restartButton.setOnClickListener(this);
		    homeButton.setOnClickListener(this);
		    
		    // Resume rebuilds the countdown from remainingSeconds and restarts music only when
		    // music_state is on, which is the default when unset.
		    resumeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					resumeGame();
					if (musicPrefs.getBoolean("music_state", true))
						musicPlayer.start();
				}
			});
		// Cancelling stops both the ticks and onFinish, so time does not run out while the dialog
		// is open.
		timer.cancel();
		dialog.show();
	}
	
	// 
	// take care of any click events from other views 
	// 
	@Override
	public void onClick(View v) {
		Intent intent;

		// Both restart ids open a fresh Stage13, home opens MenuList, and level choice opens
		// Difficulty; each case finishes this activity.
		switch (v.getId()) {
		case R.id.gamerestartbtn:
			
			intent = new Intent(Stage13.this, Stage13.class);
			startActivity(intent);
			finish();
			break;
		case R.id.homebtn:
			intent = new Intent(Stage13.this, MenuList.class);
			startActivity(intent);
			finish();
			break;
		case R.id.gamechooseleval:
			intent = new Intent(Stage13.this, Difficulty.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnrestart:
			intent = new Intent(Stage13.this, Stage13.class);
			startActivity(intent);
			finish();
			break;
		
	}
	
	}

	
	// 
	// the on create!
	// 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ScoreHandler();
		// one-time load all images
		loadCardImages();
		// Asks for ad ids when none are loaded yet; the reply comes back through onResponse with
		// request code 1.
		requestAds();
		// The layout must be set before the view lookups below and before buildBoard looks up the
		// timer and TableRow03.
		setContentView(R.layout.stag1);	
		musicPrefs = getSharedPreferences("musicPreferance",MODE_PRIVATE);
		  if(musicPlayer !=null){
			  musicPlayer.release();
		  }
		  musicPlayer = MediaPlayer.create(this,R.raw.dream_christmstone);
		  // Music starts and loops only when music_state is true, which is the default when the
		  // key is unset.
		  if(musicPrefs.getBoolean("music_state",true)){
			  musicPlayer.start();
			  musicPlayer.setLooping(true);
		  }
		  timeLabel=(TextView) findViewById(R.id.txttime);
		  scoreLabel=(TextView) findViewById(R.id.txtscore);
		  titleView = (TextView) findViewById(R.id.texttitle);
		  Typeface tf=Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		  timeLabel.setTypeface(tf);
		  titleView.setText("LEVAL 13");
		  scoreLabel.setTypeface(tf);
		  titleView.setTypeface(tf);
		  startButton=(Button)findViewById(R.id.startbtn);
		  
		// just create a cardListener
		cardListener = new CardClickListener();
				
		board = (TableLayout) findViewById(R.id.TableLayout03);
		// The context comes from the layout's table; it must be set here, before buildBoard
		// creates any views.
		context = board.getContext();
		
		// the board is built with 4 columns and 5 rows in both cases
		if (((Activity) context).isFinishing()) {
			// 4 columns by 5 rows gives 20 cards, ten pairs.
			buildBoard(4, 5);
		} else {
			buildBoard(4, 5);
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

	// 
	// checks a pair of revealed cards and updates the score
	// 
	class ScoreHandler extends Handler {
		TextView scoreView;

		/**
		 * Runs only from the message sent after a second pick, so both picks are set. A match
		 * hides both buttons, adds 5 points, rings the bell and vibrates for 500 ms; a miss turns
		 * both back to the question mark. Both picks are cleared at the end, which lets onClick
		 * accept cards again.
		 */
		public void checkMatch() {
		
			
			scoreView = (TextView) findViewById(R.id.tvScoreCount);
			
			// if we got a match
			if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				  // Ten pairs at 5 points each reach 50, the winning score.
				  totalScore = pointsEarned += 5;
					scoreView.setText(String.valueOf(pointsEarned));
					
					// The previous bell player is released before a new one is made, so only one
					// is held at a time.
					if(bellPlayer !=null){
						bellPlayer.release();
					  }
					bellPlayer = MediaPlayer.create(Stage13.this, R.raw.sounds_bell);
					bellPlayer.start();
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(500);

					// Reached only after every pair has been matched.
					if (totalScore == 50) {
					
						SharedPreferences levelPref = getSharedPreferences("levelPref", MODE_PRIVATE);
						SharedPreferences.Editor editor = levelPref.edit();
						
						// The value 13 is stored under "level" in "levelPref" once this stage is
						// cleared, unless a higher level is saved already.
						editor.putInt("level", Math.max(13, levelPref.getInt("level", 0)));
						// commit the edits!
						
						editor.commit();
					
						
						if (((Activity) context).isFinishing()) {
						    // don't do anything if activity is shutting down
						} else {
							musicPlayer.stop();
							if(excellentPlayer !=null){
								excellentPlayer.release();
							  }
							// A previous excellent player is released first, as with the bell.
							excellentPlayer = MediaPlayer.create(Stage13.this, R.raw.excellant);
							excellentPlayer.start();
						    notifyTimesUp();
							Dialog dialog = new Dialog(Stage13.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.star_dialog);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);

							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

							ImageView star1 = (ImageView) dialog.findViewById(R.id.dialogfillstar1);
							ImageView star2 = (ImageView) dialog.findViewById(R.id.dialogfillstar2);
							ImageView star3 = (ImageView) dialog.findViewById(R.id.dialogfillstar3);

							star1.setVisibility(View.VISIBLE);
							star2.setVisibility(View.VISIBLE);
							star3.setVisibility(View.VISIBLE);

							// Left replays this stage and sets result code 3; right opens Stage14.
							ImageButton btnLeft = (ImageButton) dialog.findViewById(R.id.btn_left);
	
							ImageButton btnRight = (ImageButton) dialog.findViewById(R.id.btn_right);

							btnLeft.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent intent = new Intent(getApplicationContext(),Stage13.class);
									startActivity(intent);
									setResult(3, intent);
									finish();
								}
							});
							btnRight.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {

									Intent intent = new Intent(Stage13.this,Stage14.class);
									startActivity(intent);
									finish();
								}
							});
							scoreText = String.valueOf(totalScore);
							saveScore(scoreText);							 
							dialog.show();
							// Cancelling the countdown keeps its onFinish from also showing the
							// game-over dialog.
							timer.cancel();
						}
					}
				
			} else {
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);
			}

			firstCard = null;
			secondCard = null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; the lock keeps a click from changing the picks during the
			// check.
			synchronized (lock) {
				checkMatch();
			}
		}
	}

	// 
	// handle all the clicks here
	// 
	class CardClickListener implements View.OnClickListener {
		/**
		 * row and col here carry the column and row of cardValues, as passed by onClick, and
		 * CardPosition keeps them in that order for checkMatch. The image is shown before the pick
		 * is recorded, so a second click on the first card redraws it but is not taken as a pair.
		 */
		private void revealCard(ImageButton button, int row, int col) {

			// reveal this card
			button.setImageResource(cardImages.get(cardValues[row][col]));

			if (firstCard == null) {
				firstCard = new CardPosition(button, row, col);
				Log.i("First card", String.valueOf(firstCard));
			} else if ((firstCard.row != row) || (firstCard.column != col))  {
				secondCard = new CardPosition(button, row, col);
				flipCount++;

				// check the pair a bit later, so the second card stays visible for a moment
				Timer checkTimer = new Timer(false);
				// The Timer runs on its own thread, so it only posts a message and leaves the view
				// work to ScoreHandler on the main thread; it then cancels itself to end that
				// thread.
				checkTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							synchronized (lock) {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							Log.e("E1", e.getMessage());
						}
						checkTimer.cancel();
					}
				}, 300);
			}
		}

		// 
		// got a click, handle it!
		// 
		@Override
		public void onClick(View v) {
			// Clicks are ignored while both picks are set, which lasts until checkMatch clears
			// them.
			synchronized (lock) {
				if (firstCard == null || secondCard == null) {
					int id = v.getId();
					// id / 100 gives the column and id % 100 the row, matching the id built in
					// createCardButton. They arrive here under the names row and col, which keeps
					// the lookup order cardValues[column][row].
					revealCard((ImageButton) v, id / 100, id % 100);
				}
			}
		}
	}

}
