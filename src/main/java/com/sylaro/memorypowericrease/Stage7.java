/*
 * Runs one timed level of a card-matching memory game on a 3 by 4 board of face-down image
 * buttons. onCreate builds the board, which starts a 27-second countdown and deals six value pairs
 * into cardGrid, and it asks a server for ad ids when none are held yet and the network is up. A
 * tap reveals a card through CardClickListener; the second distinct tap schedules a check 300 ms
 * later on a Timer thread, which posts to MatchHandler so the comparison runs on the main thread.
 * Each match adds 5 points; reaching 30 saves the score, raises the stored unlocked level and
 * shows the win dialog, while the countdown running out shows the game-over dialog. The back key
 * pauses the clock and music behind a resume, home or restart dialog.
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

/**
 * The activity is also the listener for the dialog buttons handled in onClick and for the ad-id
 * request answered in onResponse.
 */
public class Stage7 extends Activity implements View.OnClickListener, ResponseListener{
     

	/**
	 * Board size shared by setupBoard, createRow and shuffleCards; the -1 start values are
	 * replaced in setupBoard before any row is built or any card is dealt, so setupBoard must run
	 * before either of those.
	 */
	private static int rows = -1, columns = -1;
    private TableLayout tableLayout;
     /**
      * Card value per slot, indexed [column][row]; each value 0 to 5 sits in exactly two slots and
      * also indexes cardImages.
      */
     private int[][] cardGrid;
     /**
      * The open card of the current pair; null when no card is turned up.
      */
     private CardPosition firstCard;
     /**
      * Second open card; while both are set, taps are ignored until checkMatch clears them.
      */
     private CardPosition secondCard;
     private CardClickListener clickListener;
     private List<Integer> cardImages;
     private MatchHandler handler;
     /**
      * Shared by the tap listener, the Timer task and the handler so the pair is read and changed
      * under one monitor.
      */
     private static Object lock = new Object();
     private Context context;
     Button startButton;
    
     TextView timeTextView,scoreView,titleView,spaceView;
     /**
      * Flipped on each tick below the blink threshold to alternate the clock's visibility.
      */
     boolean blinkVisible;
    
     /**
      * Running total of matched-pair points, 5 per pair; score is copied from it after each match.
      */
     int points;
    
     public Vibrator vibrator;
 	public MediaPlayer bgMusic,victorySound,bellSound;
 	SharedPreferences musicPrefs;
 	SharedPreferences  stagePrefs;
 	/**
 	 * Counts turns of two distinct cards; reset in setupBoard.
 	 */
 	int moves;
     
     
    @Override
     public void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Created here on the main thread, so its messages are handled on that thread.
          handler = new MatchHandler();
          // Loaded before the board, since revealCard reads this list by card value.
          loadImages();
        
          // Sends a request only when the shared ad-id list is still empty.
          fetchAdIds();
          setContentView(R.layout.stag1);
          
          // Music plays unless music_state is stored as false; a missing key counts as on.
          musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
  		//create the media player
  		if(bgMusic!=null)
  		{
  			bgMusic.release();
  		}
  		bgMusic = MediaPlayer.create(Stage7.this, R.raw.dream_christmstone);
  		if (musicPrefs.getBoolean("music_state", true))
         {
            bgMusic.start();
       	    bgMusic.setLooping(true);
         }

  		timeTextView = (TextView) findViewById(R.id.txttime);
         scoreView = (TextView) findViewById(R.id.txtscore);
         titleView = (TextView) findViewById(R.id.texttitle);
         Typeface tf = Typeface.createFromAsset(getAssets(),"Phosphate.ttc");
          titleView.setText("LEVAL 7");
         timeTextView.setTypeface(tf);
         scoreView.setTypeface(tf);
         titleView.setTypeface(tf);
        
         startButton = (Button) findViewById(R.id.startbtn);
         
         clickListener = new CardClickListener();
         tableLayout = (TableLayout) findViewById(R.id.TableLayout03);

         // The board views below are created with the context of the layout's table.
         context = tableLayout.getContext();
         // Both branches build the same 3 by 4 board: 12 cards, or 6 pairs.
         if( !( (Activity) context ).isFinishing() )
         {
          int rows = 3;
          int columns = 4;
          setupBoard(rows, columns);
         }
     else{
          int rows = 3;
          int columns = 4;
          setupBoard(rows, columns);
         
     }
     }
     @Override
     protected void onDestroy() {
          // The countdown and the players end with the screen.
          timer.cancel();
          bgMusic.release();
          // bellSound and victorySound are created only on the first match and on the win, hence
          // the null checks.
          if (bellSound != null)
               bellSound.release();
          if (victorySound != null)
               victorySound.release();
          super.onDestroy();
     }
     /**
      * Builds one row of card buttons for the given row index; it reads the static column count,
      * so it relies on setupBoard having set it.
      */
     private TableRow createRow(final int row){
         Log.i(String.valueOf(row), "createrow");
          final TableRow tableRow = new TableRow(context);
          final TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
          params.setMargins(10, 5, 10, 5);
          tableRow.setLayoutParams(params);

          for (int i = 0; i < columns; i++) {
               // createCard takes the column first and the row second.
               tableRow.addView(createCard(i, row));
          }

          return tableRow;
     }
    
     
     
     /**
      * Starts the countdown first, then sizes the grid, nests a fresh TableLayout inside
      * TableRow03, adds the rows and deals the cards.
      */
     private void setupBoard(int r, int c) {
    	 initTimer();
          // The statics must be set before createRow and shuffleCards, which loop over them.
          Stage7.rows = r;
          Stage7.columns = c;
          // Allocated column-major to match the [column][row] indexing used by the button ids and
          // revealCard.
          cardGrid = new int[Stage7.columns][Stage7.rows];
          Log.i(String.valueOf(cardGrid), "cardsdata");
       TableRow tbrow = (TableRow) findViewById(R.id. TableRow03);
        // The tableLayout field now points at this nested table rather than the one found in
        // onCreate.
        tableLayout = new TableLayout(context);
       tbrow.addView(tableLayout);
        
       Log.i(String.valueOf(tbrow),"value of table row");
          for (int row = 0; row < Stage7.rows; row++) 
          {
               tableLayout.addView(createRow(row));
               
          }
 
          // Clears any open card so the first tap starts a new pair.
          firstCard = null;
          shuffleCards();
          moves =0;
     }

     
     @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCard(final int c, final int r) {
          final ImageButton button = new ImageButton(context);
          button.setImageResource(R.drawable.questionmark);
          button.setBackground(null);
          
          // The id packs the position as column * 100 + row, so column 2 row 1 gives 201, which
          // onClick splits back with / 100 and % 100; this holds while rows stay below 100.
          button.setId(c * 100 + r);
          button.setOnClickListener(clickListener);
          return button;
     }
    
     /**
      * Lists 21 card faces; on a 3 by 4 board shuffleCards produces only values 0 to 5, so only
      * the first six are shown.
      */
     private void loadImages() {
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
      * Deals a random permutation of 0 to 11 onto the slots and folds each number into a pair
      * value with % (size / 2).
      */
     private void shuffleCards() {
          try{
               // With 3 rows and 4 columns, size is 12 and size / 2 is 6.
               final int size = rows * columns;
           Log.i("loadCards()", "size=" + size);

               final ArrayList<Integer> list = new ArrayList<Integer>();
               for (int i = 0; i < size; i++) {
                    list.add(i);
               }
               
               
               final Random r = new Random();
               // Working from the last slot down, each step removes a random remaining number, so
               // every number from 0 to size - 1 is used once.
               for (int i = size - 1; i >= 0; i--) {
                    int t = 0;
                    if (i > 0) {
                         // nextInt(i + 1) gives an index in 0..i, which matches the list's current
                         // length of i + 1.
                         t = r.nextInt(i + 1);
                        Log.i(String.valueOf(spaceView),"textspace");
                    }

                    t = list.remove(t);
                    
                     Log.i("Tvalue", String.valueOf(t));
                    // Slot i maps to column i % 4 and row i / 4; t % 6 pairs t with t + 6, e.g. t
                    // = 9 and t = 3 both give value 3.
                    cardGrid[i % (Stage7.columns)][i / (Stage7.columns)] = t % (size / 2);
                    Log.i("loadCards()", "card[" + (i % Stage7.columns) + "][" + (i / Stage7.columns) + "]="
                              + cardGrid[i % Stage7.columns][i / Stage7.columns]);
               
               }
          }
          catch(Exception e){
               // An exception here is only logged; slots not yet dealt keep the int default of 0.
               Log.e("loadCards()", e + "");
          }
         }
     
     
     /**
      * Whole seconds left, updated on every tick and read by restartTimer when play resumes.
      */
     long secondsLeft;
     CountDownTimer timer;
 	/**
 	 * Score of the round, equal to points after each match; read by both end dialogs.
 	 */
 	int score = 0;
 	/**
 	 * Last score text written to preferences; set only for the scores the game-over branches list
 	 * and for the win.
 	 */
 	String savedScore;
     /**
      * Countdown length in ms: 27000 at the start, the remaining whole seconds on resume.
      */
     long totalTime;
     /**
      * Time left, in ms, below which the clock blinks.
      */
     long blinkThreshold;
 	TextView timeView;


     /**
      * Countdown used when resuming from the back dialog; it matches startCountdown except that
      * its game-over dialog gets a transparent window background.
      */
     private void startGameTimer() {
         // Puts the clock back to the normal style before counting again.
         timeView.setTextAppearance(getApplicationContext(), R.style.normalText);
         
         // Ticks every 500 ms, and each tick below the threshold flips visibility, so the clock
         // shows for half a second in each second.
         timer = new CountDownTimer(totalTime, 500) {
 
 			@SuppressWarnings("deprecation")
 			public void onFinish() {
         
         		// Nothing is shown if the activity is already finishing.
         		if( !( (Activity) context ).isFinishing() )
             	{
                		 //show dialog
         			bgMusic.stop();
         			// Reports the round end before the dialog appears.
         			onTimeUp();
         			
         					final Dialog dialog = new Dialog(Stage7.this);
         					
         					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         			        dialog.setContentView(R.layout.gameoverdialog);
         			        dialog.setCanceledOnTouchOutside(false);
         			       // Not cancelable, so the dialog is left only through the level or
         			       // restart buttons, both handled in onClick.
         			       dialog.setCancelable(false);
         			       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
         			        
         			       ImageView dialogStar1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
         					ImageView dialogStar2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
         					ImageView dialogStar3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
         			         ImageView btnLevel = (ImageView) dialog.findViewById(R.id.gamechooseleval);
         			         ImageView btnPlay = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
         			        
    	
         			        btnPlay.setOnClickListener(Stage7.this);
         			        btnLevel.setOnClickListener(Stage7.this);
         					                    
         					                // Points rise in steps of 5 and 30 ends the round as a
         					                // win, so at timeout score is one of 0 to 25: 15 or 20
         					                // shows one star, 25 shows two, lower scores show
         					                // none.
         					                if(score ==0)
         				                {
         				                	savedScore = String.valueOf(score);
         				                }
         				                else if (score == 5)
         				                {
         				                	savedScore = String.valueOf(score);
         				                }
         				                else if (score == 10)
         				                {
         				                	savedScore = String.valueOf(score);
         				                }
         				                else if (score == 15)
         				                {
         				                	dialogStar1.setVisibility(View.VISIBLE); 
         				                	
         				                	savedScore = String.valueOf(score);
         				                }
         				                else if (score == 20)
         				                {
    				                	dialogStar1.setVisibility(View.VISIBLE); 
         				                	
    				                	savedScore = String.valueOf(score);
         				                }
         				                	else if (score == 25)
         				                	{
         				                		dialogStar1.setVisibility(View.VISIBLE);
         				                		dialogStar2.setVisibility(View.VISIBLE);
         				                		
         				                		savedScore = String.valueOf(score);
         				                	}
         				             
         				                // Stored under scorekey7 in the stage7 preferences.
         				                saveScore(savedScore);
         					dialog.show();
                	 }
                 }

     			@Override
                 public void onTick(long millisUntilFinished) {
                 	// Integer division drops the fraction: 26999 ms shows as 26 s.
                 	secondsLeft = millisUntilFinished / 1000;
                    
                     // blinkThreshold is 10000 ms, so the blink covers the last ten seconds.
                     if(millisUntilFinished < blinkThreshold) {
                    	 timeView.setTextAppearance(getApplicationContext(), R.style.blinkText);
                          if(blinkVisible) {
                         	 timeView.setVisibility(View.VISIBLE);
                          }else {
                    	 	 timeView.setVisibility(View.INVISIBLE);
                          }

                    	 blinkVisible = !blinkVisible;
                     }
 
                     // Formats as mm:ss, e.g. 75 s gives 01:15.
                     timeView.setText(String.format("%02d", secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
                 }
             };
             
             timer.start();
         }
         
         //time count down starts from here
       private void startCountdown() {
           // Countdown for a fresh board, started from initTimer; its tick and finish steps mirror
           // startGameTimer, but its game-over window keeps its default background.
           timeView.setTextAppearance(getApplicationContext(), R.style.normalText);
           
           // A new CountDownTimer replaces the field, so onDestroy and onBackPressed cancel
           // whichever clock is current.
           timer = new CountDownTimer(totalTime, 500) {
           	 
   			@SuppressWarnings("deprecation")
   			public void onFinish() {
           
           		if( !( (Activity) context ).isFinishing() )
               	{
                  		 //show dialog
           			bgMusic.stop();
           			onTimeUp();
           			
           					final Dialog dialog = new Dialog(Stage7.this);
           					
           					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           			        dialog.setContentView(R.layout.gameoverdialog);
           			        dialog.setCanceledOnTouchOutside(false);
           			       // Back and outside taps do not close it; its two image buttons route to
           			       // onClick.
           			       dialog.setCancelable(false);
           			        
           			       ImageView dialogStar1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
           					ImageView dialogStar2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
           					ImageView dialogStar3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);
           			         ImageView btnLevel = (ImageView) dialog.findViewById(R.id.gamechooseleval);
           			         ImageView btnPlay = (ImageView) dialog.findViewById(R.id.gamerestartbtn);
           			        
           			        btnPlay.setOnClickListener(Stage7.this);
           			        btnLevel.setOnClickListener(Stage7.this);
           					                    
           					                // Stars follow the same 15, 20 and 25 point cut-offs
           					                // as in startGameTimer.
           					                if(score ==0)
           				                {
           				                	savedScore = String.valueOf(score);
           				                }
           				                else if (score == 5)
           				                {
           				                	savedScore = String.valueOf(score);
           				                }
           				                else if (score == 10)
           				                {
           				                	savedScore = String.valueOf(score);
           				                }
           				                else if (score == 15)
           				                {
           				                	dialogStar1.setVisibility(View.VISIBLE); 
           				                	
           				                	savedScore = String.valueOf(score);
           				                }
           				                else if (score == 20)
           				                {
      				                	dialogStar1.setVisibility(View.VISIBLE); 
           				                	
      				                	savedScore = String.valueOf(score);
           				                }
           				                	else if (score == 25)
           				                	{
           				                		dialogStar1.setVisibility(View.VISIBLE);
           				                		dialogStar2.setVisibility(View.VISIBLE);
           				                		
           				                		savedScore = String.valueOf(score);
           				                	}
           				             
           				                // Saves the timeout score, including 0.
           				                saveScore(savedScore);
           					dialog.show();
                  	 }
                   }

       			@Override
                   public void onTick(long millisUntilFinished) {
                   	secondsLeft = millisUntilFinished / 1000;
                      
                       // Below 10 s left, each 500 ms tick flips visibility.
                       if(millisUntilFinished < blinkThreshold) {
                      	 timeView.setTextAppearance(getApplicationContext(), R.style.blinkText);
                            if(blinkVisible) {
                           	 timeView.setVisibility(View.VISIBLE);
                            }else {
                      	 	 timeView.setVisibility(View.INVISIBLE);
                            }

                      	 blinkVisible = !blinkVisible;
                       }
   
                       timeView.setText(String.format("%02d", secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
                   }
               };
               
               timer.start();
           }
         
         /**
          * Called at the start of initTimer and restartTimer, before either countdown touches
          * timeView.
          */
         private void bindTimeView() {
         	timeView = (TextView) findViewById(R.id.tvTimeCount);
 		}
 		public void initTimer() {
            bindTimeView();
            // 900 * 30 = 27000 ms, a 27-second round.
            totalTime = 900 * 30;
            // 5 * 2000 = 10000 ms, so the clock blinks for the last ten seconds.
            blinkThreshold = 5 *2000;
            startCountdown();

        }
         
 	    /* this method is to get admob ids from the server */
 	    public void parseAdIds(final String json)
 	    {

     	    // Expects a JSON array of objects with an id field; non-empty ids are appended to the
     	    // shared AdConfig list, and on a parse error the ids read so far are kept.
     	    try 
     	    {
     	    	JSONArray jsonArray = new JSONArray(json);
     			
     			for(int i=0;i<jsonArray.length();i++){
     				JSONObject jsonObject = jsonArray.getJSONObject(i);
     				if(!TextUtils.isEmpty(jsonObject.getString("id")))
     					AdConfig.AdIdList.add(jsonObject.getString("id"));
     				// getString throws when id is missing, which ends the loop through the catch
     				// below.
     				Log.v("here", "here admob id: "+jsonObject.getString("id"));
     			}
     	     
     	        } catch (Exception e) {
     	            e.printStackTrace();
     	            
     	        }
 	    }

 	    @Override
 	    public void onResponse(String result, int requestCode) {
 	        // Only request code 1, the ad-id request from fetchAdIds, is handled; a null result is
 	        // ignored.
 	        if (result != null) {
 	            switch (requestCode) {
 	                    case 1:
 	                        parseAdIds(result);
 	                        break;
 	        }
 	        }

 	    }
 	   
 	
 	    public void restartTimer()
 		{
 			bindTimeView();
 			// This resumes from secondsLeft, which holds whole seconds only. A pause at 12.8 s
 			// resumes at 12 s. The blink starts at 10 seconds left, as at the start.
 			totalTime = secondsLeft*1000;
            // Same 10-second blink point as initTimer.
            blinkThreshold = 5 *2000;
            // Resumes with the startGameTimer variant of the countdown.
            startGameTimer();
 	    }
 	   public void saveScore(String scoreText)
       {
       		
       	// Each stage keeps its score in its own preferences file.
       	stagePrefs = getSharedPreferences("stage7", MODE_PRIVATE);

   		SharedPreferences.Editor editor = stagePrefs.edit();
   		
   		// Overwrites any earlier score for this stage; commit writes synchronously on the calling
   		// thread.
   		editor.putString("scorekey7", scoreText);
   		
   		//commit changes
   		editor.commit();
           
       }
         
 	    /* to get Ad ids from the server */
 	    public void fetchAdIds(){
 	        // AdIdList is read through the class, so it outlives this activity and later stages
 	        // skip the request once ids are loaded.
 	        if(AdConfig.AdIdList.size() <= 0 )
 	        {
 	            ArrayList params = new ArrayList();

 	            if(NetworkChecker.isNetworkAvailable(this))
 	            {
 	                // Request code 1 routes the reply to parseAdIds through onResponse.
 	                new HttpRequestTask("", Stage7.this, params, Stage7.this, 1).execute(AdConfig.adUrl);

 	                System.out.println("req params : "+params.toString());
 	            }

 	            else{

 	                // Without network the round still plays; only the ad list stays empty.
 	                Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
 	            }

 	        }


 	    }
 	    public void onTimeUp(){
 	    	
 	       // Set on both the timeout path and the win path.
 	       AdConfig.timesUp = true;
 	       // Needs at least two ids because the report uses the second one.
 	       if(AdConfig.AdIdList.size() > 1 )
 	       {
 	            System.out.println("Times Up !");
 	            
 	           ScoreReporter.report(this, AdConfig.AdIdList.get(1));

 	       }
 	   }
 	   

 	    
@Override
public void onBackPressed()
{
	
	// Pauses rather than stops, so resume continues the track.
	if (bgMusic.isPlaying())
		bgMusic.pause();
	 final Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_customdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
       // The three buttons are the only way out of this dialog.
       dialog.setCancelable(false);
              
        ImageButton btnResume = (ImageButton) dialog.findViewById(R.id.resumebtn);
        ImageButton btnHome = (ImageButton) dialog.findViewById(R.id.homebtn);
        ImageButton btnRestart = (ImageButton) dialog.findViewById(R.id.btnrestart);
       
        // Restart and home go through the activity's onClick; resume is handled inline.
        btnRestart.setOnClickListener(this);
       btnHome.setOnClickListener(this);
        
        btnResume.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Starts a new countdown from the whole seconds left when back was
                        // pressed.
                        restartTimer();
                        // Music restarts only if the preference allows it.
                        if (musicPrefs.getBoolean("music_state", true))
                            bgMusic.start();
                        
                    }

					
                });

      
      // Stops the clock while the dialog is up; secondsLeft keeps the last tick's value.
      timer.cancel();             
		dialog.show();
	
	
}



@Override
public void onClick(View view) {
	// Handles buttons from the game-over and back dialogs; each case starts the next screen and
	// finishes this one so it leaves the back stack.
	switch(view.getId())
	{
	case R.id.gamechooseleval:
	{
		 Intent intent = new Intent(this, Difficulty.class);
		 startActivity(intent);
         finish();
	}	
 	break;

     case R.id.gamerestartbtn:
	{
     	 // Restart opens a fresh Stage7, which deals new cards and restarts the clock.
     	 Intent intent = new Intent(this, Stage7.class);
     	 startActivity(intent);
         finish();
		
	}
	break;
	
     case R.id.homebtn:
 	{
         	 Intent intent = new Intent(this, MenuList.class);
         	 startActivity(intent);
             finish();
 		
 	}
 	break;
 	
     
	case R.id.btnrestart:
 	{
         	 Intent intent = new Intent(this, Stage7.class);
         	 startActivity(intent);
             finish();
 		
 	}
 	break;
	}
	
}

	  /**
	   * Runs on the main thread, so checkMatch can change views that the Timer thread must not
	   * touch.
	   */
	  class MatchHandler extends Handler {
	     TextView scoreCountView;
		
	     /**
	      * Compares the two open cards by grid value: a match hides both and scores, a miss turns
	      * both face down, and both cases clear the pair so taps are accepted again.
	      */
	     public void checkMatch(){
	    	  scoreCountView = (TextView) findViewById(R.id.tvScoreCount);
	    	  
               if (cardGrid[secondCard.column][secondCard.row] == 
                         cardGrid[firstCard.column][firstCard.row]) {

                    // Invisible buttons receive no taps, so a matched card cannot be opened again.
                    firstCard.button.setVisibility(View.INVISIBLE);
                          
                      secondCard.button.setVisibility(View.INVISIBLE);
                      
                      // Six pairs at 5 points each reach the win total of 30.
                      points += 5;
                      score = points ;
                     scoreCountView.setText(String.valueOf(points));
                      
                     // The previous bell player is freed before a new one is made for each match.
                     if(bellSound!=null)
         	     		{
         	     			bellSound.release();
         	     		}
                     bellSound = MediaPlayer.create(Stage7.this, R.raw.sounds_bell);
         	     		bellSound.start();
                      
         	     	 vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

               	vibrator.vibrate(500);
                      
                      // 30 points means all six pairs are found.
                      if(score== 30 )
                      {
                    	  
                    	 //unlock the level
               		    SharedPreferences prefs = getSharedPreferences("levelPref",
               		    MODE_PRIVATE);

               		    SharedPreferences.Editor editor = prefs.edit();
               		    int lvl = 7;//leval number
               		    // Writes 7, the number of this stage, unless a higher level is saved already.
               		    editor.putInt("level", Math.max(lvl, prefs.getInt("level", 0)));


               		    editor.commit();
               		  
               		  
              // The win dialog is shown only while the activity is still active.
              if( !( (Activity) context ).isFinishing() )
          	{
                    
                   bgMusic.stop();
          		
          		if(victorySound!=null)
          		{
          			victorySound.release();
          		}
          		victorySound = MediaPlayer.create(Stage7.this, R.raw.excellant);
          		victorySound.start();
          		
          		// The win path reports the round end through the same routine as a timeout.
          		onTimeUp();
                    //show dialog
                final Dialog dialog = new Dialog(Stage7.this);
                
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                 dialog.setContentView(R.layout.star_dialog);
                 dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
               
                 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                 
             	ImageView dialogStar2 = (ImageView) dialog.findViewById(R.id.dialogfillstar2);
				ImageView dialogStar3 = (ImageView) dialog.findViewById(R.id.dialogfillstar3);
				ImageView dialogStar1 = (ImageView) dialog.findViewById(R.id.dialogfillstar1);
				
                ImageButton btnLeft = (ImageButton) dialog.findViewById(R.id.btn_left);
                ImageButton btnRight = (ImageButton) dialog.findViewById(R.id.btn_right);

                        		// The win dialog fills all three stars and saves 30.
                        		dialogStar1.setVisibility(View.VISIBLE);
                        		dialogStar2.setVisibility(View.VISIBLE);
         				        dialogStar3.setVisibility(View.VISIBLE);
                                
         				                savedScore = String.valueOf(score);
         				                
         				                 saveScore(savedScore);
                 
                btnLeft.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){

                                 // The left button replays this stage; result code 3 is also set
                                 // with the same intent.
                                 Intent intent = new Intent(getApplicationContext() ,Stage7.class );
                                  startActivity(intent);
                                 setResult(3, intent);
                                  finish();

                        }
                   });
                
                btnRight.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                
                             // The right button moves on to Stage8.
                             Intent intent = new Intent(Stage7.this ,Stage8.class );
                             startActivity(intent);
                         finish();

                    }
               });


                           dialog.show();
                           // Stopping the clock keeps the timeout dialog from following the win
                           // dialog.
                           timer.cancel();
                           
                           
                           }

                }
      }

		else {

                    // On a miss both cards go face down; the 300 ms delay before this check is
                    // what lets the player see the second card.
                    secondCard.button.setImageResource(R.drawable.questionmark);
                    

                    firstCard.button.setImageResource(R.drawable.questionmark);
                    

               }

               // Clearing both ends the turn; until then CardClickListener ignores taps.
               firstCard = null;
               secondCard = null;

 	    }

	    @Override

		 public void handleMessage(Message msg) {
	         // Takes the same lock as the tap listener and the Timer task.
	         synchronized (lock) {
	                 checkMatch();
	         }
     }
	 }

	  /**
	   * Decodes the tapped button's position from its id and turns the card face up, holding at
	   * most two open cards.
	   */
	  class CardClickListener implements View.OnClickListener {

	    /**
	     * Shows the face for cardGrid[column][row]; the first tap becomes firstCard, a different
	     * second tap becomes secondCard and schedules the check, and tapping the open card again
	     * only redraws it.
	     */
	    private void revealCard(final ImageButton button, final int column,
	              final int row) {

	         button.setImageResource(cardImages.get(cardGrid[column][row]));

	         if (firstCard == null) {

	              firstCard = new CardPosition(button, row, column);

	              Log.i("First card", String.valueOf(firstCard));

	         }

	         else {

	              // second card

	              if (firstCard.column != column || firstCard.row != row) {



	                   secondCard = new CardPosition(button, row, column);

	                   // A move counts once per pair of distinct cards.
	                   moves++;

	                
	                    // A one-shot non-daemon Timer fires after 300 ms; its task posts message 0
	                    // so checkMatch runs on the main thread, then cancels the Timer to end its
	                    // thread.
	                    Timer checkTimer = new Timer(false);
	                    checkTimer.schedule(new TimerTask() {
		    	            
	 	                    @Override
	 	                    public void run() {

	                         try
	                         {
	                    synchronized (lock)
	                    {
	                         handler.sendEmptyMessage(0);
	                             }

	 	                    }
	                    catch(Exception e){

	                              Log.e("E1", e.getMessage());

	                         }
	                         checkTimer.cancel();

	 	                    }

	 	               }, 300); 

	              }

	   }

	 }

	    @Override

	    public void onClick(View v) {



	         // Taps are taken only while fewer than two cards are open, so a third tap during the
	         // 300 ms wait does nothing.
	         synchronized (lock) {

	              if (firstCard == null || secondCard == null) {



	                   int id = v.getId();

	                   // Id 201 splits into column 2, row 1.
	                   revealCard((ImageButton) v, id / 100, id % 100);

	              }

	         }

	    }
		
	}
	
}
