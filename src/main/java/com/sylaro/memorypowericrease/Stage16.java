/*
 * Runs level 16 of a timed memory game. The board is a 4-column by 6-row grid of face-down cards
 * holding 12 pairs, and the player turns them over two at a time within 72 seconds. buildBoard
 * starts the countdown, creates the card buttons and shuffles pair values into cardValues. A card
 * click shows its image, and after a second distinct card a Timer posts to MatchHandler on the
 * main thread, which either hides the pair and adds 5 points or turns both back. Clearing all 12
 * pairs (60 points) saves the level and opens the win dialog, while running out of time opens a
 * game-over dialog with stars by score; the back button pauses play behind a dialog.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the dialog buttons handled in onClick, and as the response
 * listener for the ad-ID request.
 */
public class Stage16 extends Activity implements OnClickListener, ResponseListener {
	/**
	 * bgMusic loops during play; excellentSound and bellSound are created again for each win or
	 * match and released in onDestroy.
	 */
	public MediaPlayer bgMusic, excellentSound, bellSound;
	SharedPreferences musicPrefs;
	/**
	 * Indexed [column][row]; each value from 0 to 11 appears exactly twice and picks an image from
	 * cardImages.
	 */
	private int[][] cardValues;// table cell elements
	/**
	 * Card values stop at 11, so only the first 12 of these images are ever shown.
	 */
	private List<Integer> cardImages;//a list to keep track of the images of cards
	private CardClickListener cardListener;
	/**
	 * firstCard is set by the first reveal of a turn and secondCard by the second; checkMatch sets
	 * both back to null, and while both are set further card clicks are ignored.
	 */
	private CardPosition firstCard, secondCard;
	private TableLayout table;
	/**
	 * Grows by 5 per matched pair; displayScore copies it and is what the dialogs and saveScore
	 * read.
	 */
	int matchScore;
	/**
	 * Flipped on each tick once under the threshold, so the timer text shows for one 500 ms tick
	 * and hides for the next.
	 */
	boolean blinkVisible;
	SharedPreferences stagePrefs;
	/**
	 * Whole seconds left, written on each tick; resumeCountdown restarts from it, so a fraction is
	 * dropped, e.g. 45.7 s left resumes as 45 s.
	 */
	long remainingSeconds;
	TextView timeText, spaceLabel;
	int moveCount;
	CountDownTimer countDownTimer;
	/**
	 * totalTimeMs is the length of the next countdown; blinkThresholdMs is the time left below
	 * which the timer text blinks.
	 */
	long blinkThresholdMs, totalTimeMs;
	TextView timeView, scoreView,titleView;
	Button startButton;
	String scoreString;
	/**
	 * Static and shared by the card click handler, the timer task that posts the match message,
	 * and handleMessage, so a click can't be handled in the middle of a match check.
	 */
	private static Object lock = new Object();
	/**
	 * Score used by the dialogs; 60 means the whole board is cleared.
	 */
	int displayScore = 0;
	
	
	
	/**
	 * The activity itself, taken from the table's context in onCreate; it must be set before
	 * buildBoard, since the card views are created with it.
	 */
	private Context context;
	/**
	 * Static and -1 until buildBoard sets them; createRow and loadCards loop over them.
	 */
	private static int rows = -1, cols = -1;
	public Vibrator vibrator;
	
	/**
	 * Created on the main thread in onCreate, so checkMatch runs on the UI thread even though the
	 * message is sent from a Timer thread.
	 */
	private MatchHandler handler;
	
	/**
	 * Builds one board row with cols card buttons, all for the same row index, with margins of 10
	 * px at the sides and 5 px above and below.
	 */
	private TableRow createRow(int row) {
		Log.i(String.valueOf(row), "createrow");
	     /*A table row to be dynamically added to the table*/
		TableRow tableRow = new TableRow(context);
		//we will use the TableLayout's layout property
		TableLayout.LayoutParams layoutParams = 
			new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 5, 10, 5);
		tableRow.setLayoutParams(layoutParams);

		//adding button(cards) in each cell of the row

		for (int col = 0; col < cols; col++) {
			// Column goes first and row second, which fixes the id encoding that CardClickListener
			// reads back.
			View card = createCardButton(col, row);
			tableRow.addView(card);		
		}
		return tableRow;
	}
	//this builds the game board by adding TableRows and buttons in it
	
	private void buildBoard(int col, int row) {
		// resetGame starts the 72-second countdown before any card exists, so the clock runs from
		// the moment the board is built.
		resetGame();
		// rows and cols must be set before createRow and loadCards, which loop over them and size
		// cardValues from them.
		rows = row;
		cols = col;
		//reset board
		cardValues = new int[cols][rows];
		
		Log.i(String.valueOf(cardValues), "cardsdata");
		
		
		// The new TableLayout is nested inside the layout's TableRow03; the table found in
		// onCreate is left as it is.
		TableRow tableRow = (TableRow) findViewById(R.id.TableRow03);
		table = new TableLayout(context);
		tableRow.addView(table);
		Log.i(String.valueOf(tableRow), "value of table row");
		for (int j = 0; j < rows; j++) {
			//each row represents a row in the game board
			TableRow cardRow = createRow(j);
			//adding the row to the Table(size will be dynamically computed)
			table.addView(cardRow);	
		}
		// Clears any half-made turn so the first click on the new board starts a pair.
		firstCard = null;
		//shuffle cards
		loadCards();
		  // moveCount counts completed two-card turns and is only increased in revealCard.
		  moveCount = 0;
	 }
	
	//creates the image button that represents one card
	
     @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int col, int row) {
		// Each card starts face down with the question-mark image and no background. The id packs
		// column and row, e.g. column 3, row 5 gives 305, and CardClickListener splits it back
		// with /100 and %100, which holds only while there are fewer than 100 rows.
		ImageButton b = new ImageButton(context); // instantiate a view
	    b.setImageResource(R.drawable.questionmark); // set default image in each view
	    b.setBackground(null);
	    //used in the click method to know what button have been clicked
	    b.setId(col*100+row);//set the id of the button col*100+row
	    // cardListener must exist before buildBoard runs, or the buttons would get a null listener
	    // and never react.
	    b.setOnClickListener(cardListener);//adding the custom click listener
		return b;
	}
     
     /**
      * The order is fixed because a card value is used as an index here, so value 0 shows card1
      * and value 11 shows card12.
      */
     private void loadCardImages(){
    	
    	//add card images
  		cardImages = new java.util.ArrayList<Integer>();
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
      * Shuffles by drawing from a list holding 0 to size-1. For each cell i, from size-1 down to
      * 0, one of the i+1 numbers still in the list is taken at random and stored modulo size/2.
      * Each number 0 to 23 is drawn once and 24/2 is 12, so n and n+12 give the same value and
      * each value 0 to 11 lands in exactly two cells.
      */
     private void loadCards() {
 		try {
 			//create list of numbers
 			
 			int size = rows * cols;
 			Log.i("loadCards()", "size=" + size);
 			
 			ArrayList<Integer> list = new ArrayList<Integer>();
 			for (int i = 0; i < size; i++) {
 				list.add(i);
 			}

 			Random r = new Random();
 			for (int i = size - 1; i >= 0; i--) {
 				int t = 0;
 				if (i > 0) {
 					 // nextInt(i + 1) picks an index among the i+1 numbers left; at i = 0 only one
 					 // number is left, so index 0 is used.
 					 t = r.nextInt(i + 1);
 					 Log.i(String.valueOf(spaceLabel), "textspace");
 				}
 				
 				 // remove(int) takes out the element at index t and returns it, so no number is
 				 // drawn twice; e.g. a drawn 17 becomes 17 % 12 = 5.
 				 t = list.remove(t);
 				Log.i("Tvalue", String.valueOf(t));
 				// Cell i maps to column i % cols and row i / cols; with 4 columns, i = 9 is column
 				// 1, row 2.
 				cardValues[i % cols][i / cols] = t % (size / 2);
 				//cards[x][y] = value of that card
 				Log.i("loadCards()", "card[" + (i % cols) + "][" + (i / cols) + "]=" + cardValues[i % cols][i / cols]);
 				
 			}
 		} catch (Exception e) {
 			// Any exception is only logged, and cells not yet filled keep the default 0.
 			Log.e("loadCards()", e + "");
 		}
 	}
     /**
      * Runs a countdown of totalTimeMs with a tick every 500 ms; resumeCountdown uses it after the
      * back dialog. Each call replaces countDownTimer, so only the newest timer can be cancelled
      * through the field.
      */
     private void startCountdown() {
    	 timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
    	
    	 
    	 countDownTimer=new CountDownTimer(totalTimeMs, 500) {
	    	Dialog dialog;
	         @Override
	         public void onTick(long millisUntilFinished) {  
	         // Integer division truncates, e.g. 71600 ms gives 71 s.
	         remainingSeconds = millisUntilFinished/1000;
	       
	          if (millisUntilFinished < blinkThresholdMs) {
	           timeText.setTextAppearance(getApplicationContext(), R.style.blinkText);
	           if (blinkVisible) {
	            timeText.setVisibility(View.VISIBLE);
	           } else {
	            timeText.setVisibility(View.INVISIBLE);
	           }
	           blinkVisible = !blinkVisible;
	          }
	         // Shows minutes and seconds, e.g. 72 s as 01:12.
	         timeText.setText(String.format("%02d", remainingSeconds/60) + ":" + String.format("%02d", remainingSeconds%60));
	         
	         }
	         @Override
	         public void onFinish() {
	        	 
	        	 // No game-over dialog is built once the activity is already finishing.
	        	 if (!((Activity) context).isFinishing())
	        	    {
	        	       //show dialog
	        		 bgMusic.stop();
	        		 // Asks for ad IDs here only if none are stored yet.
	        		 fetchAdsIfOnline();
	   			 	dialog = new Dialog(Stage16.this);
	   			 	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   			 	dialog.setContentView(R.layout.gameoverdialog);
	   			 	dialog.setCanceledOnTouchOutside(false);
	   			 	// The dialog can only be closed through its two buttons, which onClick handles
	   			 	// and which both leave this screen.
	   			 	dialog.setCancelable(false);
	   			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	   			 	ImageView fillStar1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
	   			 	ImageView fillStar2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
	   			 	ImageView fillStar3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
	   			 	ImageView changeLevel = (ImageView) dialog.findViewById(R.id.gamechooseleval);
	   			 	ImageView restartLevel = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
	   			 	restartLevel.setOnClickListener(Stage16.this);
	   			 	changeLevel.setOnClickListener(Stage16.this);
	   			 	// Stars follow the score: 0 to 15 points light none, 20 to 40 the first star,
	   			 	// 45 to 55 the first two; e.g. 7 pairs give 35 and one star. The third star is
	   			 	// never lit here.
	   			 	if(displayScore==0){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==5){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==10){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}
	   			 	else if(displayScore==15){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}
	   			 	else if(displayScore==20){
	   			 		scoreString=String.valueOf(displayScore);
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 	}else if(displayScore==25){
	   			 		scoreString=String.valueOf(displayScore);
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 	}
	   			 	else if(displayScore==30){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==35){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==40){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==45){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		fillStar2.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==50){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		fillStar2.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==55){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		fillStar2.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
		   			 }
	   			 	// The result is saved under this level's key whatever the score, overwriting
	   			 	// the one stored before.
	   			 	saveScore(scoreString);
	   			 dialog.show();
	        	        
	        	        
	        	    }
	        	 
	         }

			
	        }.start();
	     }
     
     /**
      * Same countdown and game-over dialog as startCountdown; resetGame uses this one for a fresh
      * run, so changes to the timer or star rules must be made in both.
      */
     private void restartCountdown(){
    	 timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
    	
    	 
    	 countDownTimer=new CountDownTimer(totalTimeMs, 500) {
	    	Dialog dialog;
	         @Override
	         public void onTick(long millisUntilFinished) {  
	         remainingSeconds = millisUntilFinished/1000;
	       
	          if (millisUntilFinished < blinkThresholdMs) {
	           timeText.setTextAppearance(getApplicationContext(), R.style.blinkText);
	           if (blinkVisible) {
	            timeText.setVisibility(View.VISIBLE);
	           } else {
	            timeText.setVisibility(View.INVISIBLE);
	           }
	           blinkVisible = !blinkVisible;
	          }
	         timeText.setText(String.format("%02d", remainingSeconds/60) + ":" + String.format("%02d", remainingSeconds%60));
	         
	         }
	         @Override
	         public void onFinish() {
	        	 
	        	 if (!((Activity) context).isFinishing())
	        	    {
	        	       //show dialog
	        		 bgMusic.stop();
	        		 fetchAdsIfOnline();
	   			 	dialog = new Dialog(Stage16.this);
	   			 	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   			 	dialog.setContentView(R.layout.gameoverdialog);
	   			 	dialog.setCanceledOnTouchOutside(false);
	   			 	dialog.setCancelable(false);
	   			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	   			 	ImageView fillStar1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
	   			 	ImageView fillStar2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
	   			 	ImageView fillStar3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
	   			 	ImageView changeLevel = (ImageView) dialog.findViewById(R.id.gamechooseleval);
	   			 	ImageView restartLevel = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
	   			 	restartLevel.setOnClickListener(Stage16.this);
	   			 	changeLevel.setOnClickListener(Stage16.this);
	   			 	if(displayScore==0){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==5){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==10){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}
	   			 	else if(displayScore==15){
	   			 		
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}
	   			 	else if(displayScore==20){
	   			 		scoreString=String.valueOf(displayScore);
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 	}else if(displayScore==25){
	   			 		scoreString=String.valueOf(displayScore);
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 	}
	   			 	else if(displayScore==30){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==35){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==40){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==45){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		fillStar2.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==50){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		fillStar2.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
	   			 	}else if(displayScore==55){
	   			 		fillStar1.setVisibility(View.VISIBLE);
	   			 		fillStar2.setVisibility(View.VISIBLE);
	   			 		scoreString=String.valueOf(displayScore);
		   			 }
	   			 	saveScore(scoreString);
	   			 dialog.show();
	        	        
	        	        
	        	    }
	        	 
	         }

			
	        }.start();
     }
     /**
      * Must run before each countdown start, since onTick writes to timeText.
      */
     private void bindTimeView() {
    	  timeText=(TextView)findViewById(R.id.tvTimeCount);
    	 }
     /**
      * Sets a 72-second run that blinks in its last 30 seconds and starts it; buildBoard calls
      * this first.
      */
     public void resetGame() {
    	 bindTimeView();
    	  totalTimeMs = 72 * 1000;
    	  blinkThresholdMs = 10 * 3 * 1000;
    	  restartCountdown();
     }
     /**
      * Expects a JSON array of objects that each have an "id" string, and appends the non-empty
      * ones to AdConfig.AdIdList. A malformed array or an object without "id" throws, which is
      * caught and printed, and ids added before that point stay in the list.
      */
     public void addAdIds(String json) {
 		try {
 			JSONArray ads = new JSONArray(json);
 			for (int i = 0; i < ads.length(); i++) {
 				JSONObject admobIdObj = ads.getJSONObject(i);

 				// Empty ids are skipped; duplicates are not checked.
 				if (!TextUtils.isEmpty(admobIdObj.getString("id")))
 					AdConfig.AdIdList.add(admobIdObj.getString("id"));
 				Log.v("here", "here admob id: " + admobIdObj.getString("id"));
 			}

 		}

 		catch (Exception e) {
 			e.printStackTrace();
 		}

 	}

 	// Api implemented interface

 	@Override
 	public void onResponse(String result, int requestCode) {
 		// A null result is ignored, so the list stays empty and the next fetchAdsIfOnline call
 		// asks again.
 		if (result != null) {

 			switch (requestCode) {
 			// Code 1 is the one fetchAdsIfOnline passes when it starts the request.
 			case 1:
 				addAdIds(result);
 				break;

 			default:
 				break;
 			}
 		}

 	}
 	/**
 	 * Continues after the back dialog from the whole seconds left, with the blink starting in the
 	 * last 20 seconds instead of 30.
 	 */
 	public void resumeCountdown() {
    	 bindTimeView();
    	 // Makes the text visible in case the last blink tick left it hidden.
    	 timeText.setVisibility(View.VISIBLE);
       	 totalTimeMs = remainingSeconds * 1000;
       	 blinkThresholdMs = 20 * 1000;
       	 startCountdown();
   }
 	/**
 	 * Stores the score as a string in the "stage16" preferences under "scorekey16"; commit writes
 	 * synchronously on the calling thread.
 	 */
 	public void saveScore(String score) {

 		stagePrefs = getSharedPreferences("stage16", MODE_PRIVATE);
 		SharedPreferences.Editor editor = stagePrefs.edit();
 		editor.putString("scorekey16", score);
 		editor.commit();

 	}
       /**
        * Requests only while AdConfig.AdIdList is empty, so once ids are in, later calls do
        * nothing; without a network it only shows a short toast.
        */
       public void fetchAdsIfOnline() {

   		if (AdConfig.AdIdList.size() <= 0) {

   			ArrayList params = new ArrayList();

   			if (NetworkChecker.isNetworkAvailable(Stage16.this)) {

   				// Sends an empty params list to AdConfig.adUrl with request code 1, which
   				// onResponse hands to addAdIds.
   				new HttpRequestTask("", Stage16.this, params, Stage16.this, 1).execute(AdConfig.adUrl);
   				System.out.println("req params : " + params.toString());
   			} else {

   				Toast.makeText(getApplicationContext(), "No internet access",
   						Toast.LENGTH_SHORT).show();
   			}

   		}

   	}
    /**
     * Pauses play behind a dialog instead of leaving: music pauses and the countdown is cancelled.
     * Resume restarts both, while home and restart are handled in onClick.
     */
    @Override
    public void onBackPressed() { 

    	if (bgMusic.isPlaying())
    		bgMusic.pause();
    	 final Dialog backDialog = new Dialog(this);
    	 backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 backDialog.setContentView(R.layout.back_customdialog);
    	 backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	 backDialog.setCanceledOnTouchOutside(false);
    	 backDialog.setCancelable(false);
    	 
    	 
    	 ImageButton resumeBtn=(ImageButton)backDialog.findViewById(R.id.resumebtn);
    	 ImageButton goToHomeBtn=(ImageButton)backDialog.findViewById(R.id.homebtn);
    	 ImageButton restartBtn=(ImageButton)backDialog.findViewById(R.id.btnrestart);
    	 
    	 restartBtn.setOnClickListener(this);
    	 goToHomeBtn.setOnClickListener(this);
    	 
    	 resumeBtn.setOnClickListener(new OnClickListener() {
    	  
    	  @Override
    	  public void onClick(View v) {
    		  backDialog.dismiss();
    		 resumeCountdown();
    		 // Music starts again only if the music setting is on; a missing setting counts as on,
    		 // as in onCreate.
    		 if (musicPrefs.getBoolean("music_state", true))
    		 	bgMusic.start();
    	  }
    	 });
    	 // Cancelling keeps remainingSeconds at its last tick, which resumeCountdown reads.
    	 countDownTimer.cancel();
    	 backDialog.show();
 


       }

	/**
	 * Each branch starts the next screen and finishes this one, so no paused game stays on the
	 * back stack; both restart buttons open a new Stage16 with a fresh board, score and timer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnrestart:
			startActivity(new Intent(this, Stage16.class));
			finish();
			break;
		case R.id.gamechooseleval:
			startActivity(new Intent(this, Difficulty.class));
			finish();
			break;
		case R.id.gamerestartbtn:
			startActivity(new Intent(this, Stage16.class));
			finish();
			break;
		case R.id.homebtn:
			startActivity(new Intent(this, MenuList.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: cardListener and context must be set before buildBoard, since the card
	 * buttons are created with them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MatchHandler();
		loadCardImages();
		fetchAdsIfOnline();
		setContentView(R.layout.stag1);
		musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
		if (bgMusic != null) {
			bgMusic.release();
		}
		bgMusic = MediaPlayer.create(this, R.raw.dream_christmstone);
		// Music plays and loops only when "music_state" is true; a missing setting counts as on.
		if (musicPrefs.getBoolean("music_state", true)) {
			bgMusic.start();
			bgMusic.setLooping(true);
		}
		timeView = (TextView) findViewById(R.id.txttime);
		scoreView = (TextView) findViewById(R.id.txtscore);
		titleView = (TextView) findViewById(R.id.texttitle);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		timeView.setTypeface(typeface);
		titleView.setText("LEVAL 16");
		scoreView.setTypeface(typeface);
		titleView.setTypeface(typeface);
		startButton = (Button) findViewById(R.id.startbtn);
		cardListener = new CardClickListener();
		table = (TableLayout) findViewById(R.id.TableLayout03);
		// This table is the layout's TableLayout03; buildBoard later replaces the field with its
		// own new table.
		context = table.getContext();
		// Four columns by six rows give 24 cards, so 12 pairs, and a full clear scores 60.
		if (((Activity) context).isFinishing()) {
			buildBoard(4, 6);
		} else {
			buildBoard(4, 6);
		}
	}

	/**
	 * The bell and win players exist only after a match or a win, hence their null checks.
	 */
	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		countDownTimer.cancel();
		bgMusic.release();
		if (bellSound != null)
			bellSound.release();
		if (excellentSound != null)
			excellentSound.release();
		super.onDestroy();
	}

  /**
   * Runs checkMatch for every message; the message carries no data, as the pair is read from
   * firstCard and secondCard.
   */
  class MatchHandler extends Handler{
	TextView scoreLabel;
	
	public void checkMatch(){
		scoreLabel  = (TextView) findViewById(R.id.tvScoreCount); 
		// Equal values mean a match. The row field holds the first index given to revealCard, from
		// id / 100, and column the second, matching the order of cardValues.
		if(cardValues[secondCard.row][secondCard.column]
		              == cardValues[firstCard.row][firstCard.column]){
			//its a match: hide the cards
			firstCard.button.setVisibility(View.INVISIBLE);
			secondCard.button.setVisibility(View.INVISIBLE);
			
			// increment score
			matchScore = matchScore+5;
			 // E.g. after the third pair, 15.
			 displayScore=matchScore;
			scoreLabel.setText(String.valueOf(matchScore));
			// The previous bell player is released before a new one is made, so only one is held
			// at a time.
			if (bellSound != null) {
				bellSound.release();
			}
			bellSound = MediaPlayer.create(Stage16.this, R.raw.sounds_bell);
			bellSound.start();
			vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
			  vibrator.vibrate(500);
			   // Each match adds 5, so 60 is reached after the 12th pair of the 4x6 board, when
			   // every card is cleared. The level value 16 is stored only at that point, unless a
			   // higher level is saved already.
			   if(displayScore==60){
		    		SharedPreferences levelPrefs=getSharedPreferences("levelPref", MODE_PRIVATE);
			    	SharedPreferences.Editor editor=levelPrefs.edit();
			    	editor.putInt("level", Math.max(16, levelPrefs.getInt("level", 0)));
			    	editor.commit();
			    	// The level is saved first, so it stays stored even when the activity is
			    	// finishing and no win dialog appears.
			    	if (!((Activity) context).isFinishing())
		        	    {
			    		// Background music stops and the win sound plays in its place.
			    		bgMusic.stop();
			    		if (excellentSound != null) {
							excellentSound.release();
						}
			    		excellentSound = MediaPlayer.create(Stage16.this, R.raw.excellant);
						excellentSound.start();
			    		fetchAdsIfOnline();
		        		Dialog dialog = new Dialog(Stage16.this);
			   			 	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			   			 	dialog.setContentView(R.layout.star_dialog);
			   			 	dialog.setCanceledOnTouchOutside(false);
			   			 	// Can be closed only through its two buttons.
			   			 	dialog.setCancelable(false);
				          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				          
				          ImageView fillStar2 = (ImageView) dialog.findViewById(R.id.dialogfillstar2);
				            ImageView fillStar3 = (ImageView) dialog.findViewById(R.id.dialogfillstar3);
				            ImageView fillStar1 = (ImageView) dialog.findViewById(R.id.dialogfillstar1);
				            // A cleared board always lights all three stars.
				            fillStar1.setVisibility(View.VISIBLE);
				            fillStar2.setVisibility(View.VISIBLE);
				            fillStar3.setVisibility(View.VISIBLE);
				            
				            ImageButton nextButton = (ImageButton) dialog.findViewById(R.id.btn_right);
				            ImageButton restartButton = (ImageButton) dialog.findViewById(R.id.btn_left);
			            
				            restartButton.setOnClickListener(new OnClickListener() {
				                @Override
				                public void onClick(View v) {
				                	Intent intent=new Intent(getApplicationContext(),Stage16.class);
				                	startActivity(intent);
				                    // The result code 3 is set after the new Stage16 is started
				                    // and just before this one finishes.
				                    Stage16.this.setResult(3, intent);
				                    finish();
				              }
				            });
				            nextButton.setOnClickListener(new OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
			                    	Intent intent=new Intent(Stage16.this,Stage17.class);
			                        startActivity(intent);
			                        finish();
			                  }
			                });
				            scoreString=String.valueOf(displayScore);
				            // Saves 60 as this level's score.
				            saveScore(scoreString);
				            dialog.show();
				            // Cancelling stops the countdown from reaching onFinish and opening
				            // the game-over dialog over the win dialog.
				            countDownTimer.cancel();
		        		
		        	    }
			   }
			
			
		}else{
			//turn the cards back
				secondCard.button.setImageResource(R.drawable.questionmark);
				// No match: both cards go face down again and stay clickable.
				firstCard.button.setImageResource(R.drawable.questionmark);
		}
		
		//reset firstCard and secondCard
		firstCard = null;
		// With both cleared, onClick accepts card clicks again.
		secondCard = null;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
	    // Holding the lock keeps a click from being handled while the pair is compared and reset.
	    synchronized (lock) {
		  checkMatch();
	    }
	}	
}
  
  	/**
  	 * One instance serves every card button; it turns over the clicked card and, on a second
  	 * distinct card, schedules the match check.
  	 */
  	class CardClickListener implements View.OnClickListener {
		
		
		/**
		 * The first index comes from id / 100 and the second from id % 100, and they index
		 * cardValues in that order. The face is drawn on every click, so clicking the first card
		 * again only redraws it.
		 */
		private void revealCard(ImageButton clickedButton, int row, int col) {
			clickedButton.setImageResource(cardImages.get(cardValues[row][col]));
			if (firstCard == null) {
				firstCard = new CardPosition(clickedButton, row, col);
				Log.i("First card", String.valueOf(firstCard));
			}	else if (firstCard.row != row || firstCard.column != col) {
				//test if the user click the same button twice
				secondCard = new CardPosition(clickedButton, row, col);
				// Counts each two-card turn, matched or not.
				moveCount++;
				
				// A non-daemon Timer whose own thread runs the single task.
				Timer t = new Timer(false);
				//check the pair after a pause of 300 milliseconds
				t.schedule(
					new TimerTask() {
						// The message goes to handler so checkMatch runs on the main thread, 300
						// ms later so the second face stays visible briefly.
						public void run() {
							try {
								synchronized (lock) {
								    handler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								Log.e("E1", e.getMessage());
							}
							// Cancelling ends the timer's thread after its one task.
							t.cancel();
						}
					},
					300);
			} 
		}

		@Override
		public void onClick(View v) {
			
			synchronized (lock) {
				// During the 300 ms pause both cards are set, so a third card can't be turned.
				if (firstCard != null && secondCard != null) {
					return;//if cards were already turned over don't respond to further clicks
				}

				// get the id of the button clicked
				int id = v.getId();
				// E.g. id 305 gives 3 and 5.
				revealCard((ImageButton) v,id/100, id%100);					
			}
		}
		
	}
	}
