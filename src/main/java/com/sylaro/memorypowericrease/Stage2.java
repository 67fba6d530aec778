/*
 * Runs the second memory-matching level: onCreate starts looping music, requests ad ids when none
 * are loaded, and builds a 2-column by 3-row board of face-down buttons whose values shuffleCards
 * deals as three pairs. A click reveals a card; the second distinct card schedules a 300 ms timer
 * that posts to ScoreHandler, which on the UI thread hides a matching pair and adds 5 points, or
 * turns both cards face down again. The click listener, the timer task and the handler all take
 * one static lock. A 15-second countdown ends the level with a game-over dialog, unless 15 points
 * come first, which shows the star dialog and cancels the countdown.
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
import android.graphics.drawable.Drawable;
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

public class Stage2 extends Activity implements View.OnClickListener,ResponseListener{
	
	 /**
	  * Monitor taken by the card click listener, the timer task that posts the check, and
	  * handleMessage, so the two selected-card fields are read and cleared one step at a time;
	  * being static, it is shared by every instance of this screen.
	  */
	 private static Object lock = new Object();
	    /**
	     * Board size, static and -1 until setupBoard assigns it; createRow and shuffleCards read
	     * these, so setupBoard must store them before building rows or shuffling.
	     */
	    private static int columns = -1;
	    private static int rows = -1;
	    private TableLayout tableLayout;
	    private Context context;
	    
	    public MediaPlayer bgMusic;
		 /**
		  * Drawable ids in the order card1..card21; a card value indexes this list, so a 6-card
		  * board only ever shows the first three images.
		  */
		 private List<Integer> cardImages;
	    /**
	     * Card values indexed [x][y], i.e. [column][row]; each value 0..size/2-1 appears exactly
	     * twice after shuffleCards.
	     */
	    private int[][] cardValues;
	    private Drawable questionDrawable;
	    private CardClickListener clickListener;
	    /**
	     * Null while no card is face up; secondCard is set only once a different card is revealed,
	     * and checkMatch clears both.
	     */
	    private CardPosition firstCard;
	    private CardPosition secondCard;
	    private ScoreHandler handler;
	    
	    
	    /**
	     * score grows by 5 per matched pair and is copied into points, which the dialogs use to
	     * choose stars: 0, 5 or 10 when time runs out, 15 for a full clear of three pairs.
	     */
	    int score;
	    int points = 0;
		TextView scoreLabelView;
		TextView timeLabel;
		TextView textTitle;
		TextView textSpace;
		
		
		/**
		 * Text written by saveScore; it is only assigned for points of 0, 5, 10 or 15.
		 */
		String scoreValue;
		
		 SharedPreferences musicPrefs;
		    
		    CountDownTimer counterTimer;
		    int moveCount;
		    Button btnStart;
		    SharedPreferences stagePreferences;
		    long totalPlayTime;
		   /**
		    * When fewer milliseconds than this remain, the time label switches to the blinking
		    * style.
		    */
		   long warningTimeMillis;
		    /**
		     * Whole seconds left at the latest tick; resumeTimer restarts the countdown from this
		     * value after the back dialog.
		     */
		    long remainingSeconds;
		    /**
		     * Flips on every warning-period tick, so the label alternates visible and invisible
		     * each 500 ms.
		     */
		    boolean isFrameVisible;
		    TextView timeTxtCountLabel;
		    
		   //sounds
		    public Vibrator vibrator;
		    public MediaPlayer bellSound, excellentSound;
	
		    
		    /**
		     * Builds one table row of face-down buttons, one per column, each at position (x, y)
		     * for this row's y; the margins are pixels.
		     */
		    private TableRow createRow(int y) {
		        Log.i(String.valueOf(y), "createrow");
		        TableRow row = new TableRow(context);
		        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
		                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		        lp.setMargins(10, 15, 10, 15);
		        row.setLayoutParams(lp);
		        for (int x = 0; x < columns; ++x) {
		            row.addView(createCardButton(x, y));
		        }
		        return row;
		    }
		    
		    /**
		     * Starts the level countdown, records the board size, allocates cardValues as
		     * [column][row] and attaches a new TableLayout with one row per y to TableRow03, then
		     * clears the selection, deals the values and resets the move counter.
		     */
		    private void setupBoard(int column,int row) {
		    	// The countdown starts here, before the board exists; it needs setContentView to
		    	// have run so bindTimeView can find the time label.
		    	initLevelTimer();
		        rows = row;
		        columns = column;
		        cardValues = new int[columns][rows];
		        Log.i(String.valueOf(cardValues), "cardsdata");
		        TableRow tableRow01 = (TableRow) findViewById(R.id.TableRow03);
		        tableLayout = new TableLayout(context);
		        tableRow01.addView(tableLayout);
		        Log.i(String.valueOf(tableRow01), "value of table row");
		        for (int y = 0; y < rows; ++y) {
		            tableLayout.addView(createRow(y));
		        }
		        // secondCard is left as is here; both start null on a fresh screen.
		        firstCard = null;
		        shuffleCards();
		        moveCount = 0;
		        
		    }
		    
		    /**
		     * setBackground needs API 16, hence the target annotation; the null background leaves
		     * only the question-mark image visible.
		     */
		    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			private View createCardButton(int x, int y) {
		        ImageButton ib = new ImageButton(context);
		        ib.setImageResource(R.drawable.questionmark);
		        ib.setBackground(null);
		        // the id encodes the card position as x * 100 + y
		        ib.setId(x * 100 + y);
		        // Every button shares one listener, which recovers x and y from the id: x=1, y=2
		        // gives id 102, decoded as 102/100=1 and 102%100=2; this only works while y stays
		        // below 100.
		        ib.setOnClickListener(clickListener);
		        return ib;
		    }
		    
		    /**
		     * Fills the image list once per screen; shuffleCards only produces values below
		     * size/2, so this list needs at least that many entries (21 allow up to 42 cards).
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
		     * Deals each pair value to two positions: the numbers 0..size-1 are drawn in random
		     * order, and the number drawn for slot i becomes the value at column i % columns, row
		     * i / columns.
		     */
		    private void shuffleCards() {
		        try {
		            // For the 2x3 board size is 6, so size / 2 is 3 distinct values; an odd size
		            // would leave one value without a partner.
		            int size = rows * columns;
		            Log.i("loadCards()", "size=" + size);
		            ArrayList<Integer> list = new ArrayList<Integer>();
		            for (int i = 0; i < size; i++) {
		                list.add(i);
		            }
		            Random r = new Random();
		            // Each pass removes one random element from the shrinking list.
		            // nextInt(i + 1) picks any of the i + 1 entries still in the list. When i is 0
		            // the list holds a single element, so index 0 is used.
		            for (int i = size - 1; i >= 0; i--) {
		            	 int t;
		                if (i > 0) {
		                    t = r.nextInt(i + 1);
		                    Log.i(String.valueOf(textSpace), "textspace");
		                } else {
		                    t = 0;
		                }
		                // remove(int) takes the entry at index t and returns it, so each number
		                // 0..size-1 is drawn exactly once.
		                int drawn = list.remove(t);
		                Log.i("Tvalue", String.valueOf(drawn));
		          
		                // Slot i=5 with 2 columns lands at [1][2]; a drawn 4 becomes 4 % 3 = 1,
		                // and since 0..5 map to 0,1,2,0,1,2, every value lands on exactly two
		                // cards.
		                cardValues[i % columns][i / columns] = drawn % (size / 2);
		                Log.i("loadCards()", "card[" + (i % columns) + "]["
		                        + (i / columns) + "]="
		                        + cardValues[i % columns][i / columns]);
		            }
		        } catch (Exception e) {
		            // On any exception the remaining slots keep their default 0, so the board may
		            // no longer hold exact pairs.
		            Log.e("loadCards()", e + "");
		        }
		    }

    
    /**
     * Same countdown as startCountdown, used when resuming after the back dialog; it runs
     * totalPlayTime, which resumeTimer sets to the seconds left, and ticks every 500 ms.
     */
    private void startBlinkTimer() {
    	
    	   timeTxtCountLabel.setTextAppearance(getApplicationContext(), R.style.normalText);

           counterTimer = new CountDownTimer(totalPlayTime, 500) {
               @Override
               public void onTick(long millisUntilFinished) {
                   // Integer division drops the fraction: 14600 ms shows as 14 seconds.
                   remainingSeconds = millisUntilFinished / 1000;

                   if (millisUntilFinished < warningTimeMillis) {
                       timeTxtCountLabel.setTextAppearance(getApplicationContext(), R.style.blinkText);
                       if (isFrameVisible) {
                    	   timeTxtCountLabel.setVisibility(View.VISIBLE);
                       } else {
                    	   timeTxtCountLabel.setVisibility(View.INVISIBLE);
                       }

                       isFrameVisible = !isFrameVisible;
                   }
                   // Shows mm:ss, e.g. 75 seconds left gives "01:15".
                   timeTxtCountLabel.setText(String.format("%02d",
                            (remainingSeconds / 60))
                            + ":" + String.format("%02d", (remainingSeconds % 60)));
               }

               @Override
               public void onFinish() {
	              // Skips the game-over work when the screen is already closing, so no dialog is
	              // shown for a finishing activity.
	              if(!((Activity) context).isFinishing()) {
                   bgMusic.stop();
				      
                   notifyTimesUp();
                   final Dialog dialog = new Dialog(Stage2.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					// The dialog cannot be dismissed by Back or an outside touch, so only its
					// restart or level-choice button leaves it.
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					
					ImageView fillStar1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					
					ImageView fillStar2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					
					ImageView fillStar3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);
					
					ImageView chooseLevelBtn = (ImageView) dialog
							.findViewById(R.id.gamechooseleval);
					
					ImageView repeat = (ImageView) dialog
							.findViewById(R.id.gamerestartbtn);
					
					// Both buttons route to this activity's onClick, which starts the matching
					// screen and finishes this one.
					repeat.setOnClickListener(Stage2.this);
					chooseLevelBtn.setOnClickListener(Stage2.this);
					// Stars follow points: 5 fills one, 10 fills two, 0 fills none.
					if(points==0){
						scoreValue = String.valueOf(points);
					}
					else if(points==5){
						fillStar1.setVisibility(View.VISIBLE);
						scoreValue = String.valueOf(points);
					}
					else if(points==10){
						fillStar1.setVisibility(View.VISIBLE);
						fillStar2.setVisibility(View.VISIBLE);
						 scoreValue = String.valueOf(points);
					}
					
                   // Stores the points reached as the level 2 score before the dialog appears.
                   saveScore(scoreValue);
					dialog.show();	               }
               }
           }.start();

       }
         
    /**
     * Starts the first countdown of the level, 15 s with the 5 s warning set by initLevelTimer;
     * its onFinish behaves like startBlinkTimer's, plus the score assignment below.
     */
    private void startCountdown() {
 	   
 	   timeTxtCountLabel.setTextAppearance(getApplicationContext(), R.style.normalText);

        counterTimer = new CountDownTimer(totalPlayTime, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = millisUntilFinished / 1000;

                if (millisUntilFinished < warningTimeMillis) {
                	timeTxtCountLabel.setTextAppearance(getApplicationContext(), R.style.blinkText);
                    if (isFrameVisible) {
                    	timeTxtCountLabel.setVisibility(View.VISIBLE);
                    } else {
                    	timeTxtCountLabel.setVisibility(View.INVISIBLE);
                    }

                    isFrameVisible = !isFrameVisible;
                }
                timeTxtCountLabel.setText(String.format("%02d",
                         (remainingSeconds / 60))
                         + ":" + String.format("%02d", (remainingSeconds % 60)));
            }

            @Override
            public void onFinish() {
	              if(!((Activity) context).isFinishing()) {
                	   bgMusic.stop();
					score = 1;
                notifyTimesUp();
                final Dialog dialog = new Dialog(Stage2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.gameoverdialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				
				ImageView fillStar1 = (ImageView) dialog
						.findViewById(R.id.gamedialogfillstar1);
				
				ImageView fillStar2 = (ImageView) dialog
						.findViewById(R.id.gamedialogfillstar2);
				
				ImageView fillStar3 = (ImageView) dialog
						.findViewById(R.id.gamedialogfillstar3);
				
				ImageView chooseLevelBtn = (ImageView) dialog
						.findViewById(R.id.gamechooseleval);
				
				ImageView repeat = (ImageView) dialog
						.findViewById(R.id.gamerestartbtn);
				
				repeat.setOnClickListener(Stage2.this);
				chooseLevelBtn.setOnClickListener(Stage2.this);
				if(points==0){
					scoreValue = String.valueOf(points);
				}
				else if(points==5){
					fillStar1.setVisibility(View.VISIBLE);
					scoreValue = String.valueOf(points);
				}
				else if(points==10){
					fillStar1.setVisibility(View.VISIBLE);
					fillStar2.setVisibility(View.VISIBLE);
					 scoreValue = String.valueOf(points);
				}
               
				saveScore(scoreValue);
				dialog.show();
            }
            }
        }.start();
    }
    
    /**
     * Binds the time label; called before each countdown starts, since both timers write to this
     * view.
     */
    private void bindTimeView() {
    	timeTxtCountLabel = (TextView) findViewById(R.id.tvTimeCount);
	}
	
	/**
	 * Sets a 15-second level with a 5-second warning and starts the first countdown.
	 */
	public void initLevelTimer() {
		
		bindTimeView();
        totalPlayTime = 15 * 1000;
        warningTimeMillis = 5 * 1000;

        startCountdown();
	}
	
	/**
	 * Parses a JSON array of objects and appends each non-empty "id" to the shared static ad id
	 * list; any parse error is printed and stops the remaining entries.
	 */
	public void loadAdIds(String json) {
		try {
			JSONArray jsonAds = new JSONArray(json);

			for (int i = 0; i < jsonAds.length(); i++) {
				JSONObject jsonObject = jsonAds.getJSONObject(i);

				// getString throws when the key is missing, which the catch below swallows.
				if (!TextUtils.isEmpty(jsonObject.getString("id"))) {
					AdConfig.AdIdList.add(jsonObject.getString("id"));
				}

				Log.v("here", "here admob id: " + jsonObject.getString("id"));

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Callback for the HTTP task; a null result is ignored.
	 */
	@Override
	public void onResponse(String result, int requestCode) {

		if (result == null)
			return;

		switch (requestCode) {

		// Code 1 is the code fetchAds passes with the ad id request.
		case 1:
			loadAdIds(result);
			break;

		default:
			break;

		}

	}
	
	
	/**
	 * Restarts the countdown after the back dialog from remainingSeconds, the value left by the
	 * last tick before cancel.
	 */
	public void resumeTimer() {
    	
    	Log.i("bakiseconds2", String.valueOf(remainingSeconds));
    	
    	bindTimeView();
        // The countdown restarts from the saved whole seconds, so any fraction of a second left is
        // dropped. The warning window is 5 s again, as at the start.
        totalPlayTime = remainingSeconds * 1000;
        warningTimeMillis = 5 * 1000;

        startBlinkTimer();
    	
	}
    /**
     * Flags the level as over in the shared ad config and, when at least two ad ids are loaded,
     * passes the second one (index 1) to ScoreReporter with this activity.
     */
    public void notifyTimesUp(){
    	
    	AdConfig.timesUp = true;		 
         		
  		 if(AdConfig.AdIdList.size()>1){
  			System.out.println("Times Up !");
  	        ScoreReporter.report(this,AdConfig.AdIdList.get(1));
  		 }

		
	}
    /**
     * Writes the score string under "scorekey2" in the "stage2" preferences, reloading
     * stagePreferences on every call; commit writes synchronously.
     */
    public void saveScore(String scoreSave) {
    	 stagePreferences = getSharedPreferences("stage2", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editStagePreference = stagePreferences.edit();
	        editStagePreference.putString("scorekey2", scoreSave);
	        editStagePreference.commit();
	}
    
    /**
     * Requests ad ids only while the shared list is empty, so later screens reuse ids already
     * loaded; with no network a toast is shown and nothing is requested.
     */
    public void fetchAds() {

		if (AdConfig.AdIdList.size() <= 0) {
			ArrayList params = new ArrayList();
			if (NetworkChecker.isNetworkAvailable(this)) {

				// Request code 1 routes the response to loadAdIds through onResponse.
				new HttpRequestTask("", Stage2.this, params, this, 1)
						.execute(AdConfig.adUrl);

				System.out.println("req params : " + params.toString());

			} else {
				Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}
    
    
    
    /**
     * Pauses music and the countdown and shows a non-cancelable menu whose resume button continues
     * the level, while home and restart close it.
     */
    @Override
    public void onBackPressed() {
	    	if (bgMusic.isPlaying())
	    		bgMusic.pause();
	        final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.back_customdialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			ImageButton resume = (ImageButton) dialog.findViewById(R.id.resumebtn);
			ImageButton home = (ImageButton) dialog.findViewById(R.id.homebtn);
			ImageButton restart = (ImageButton) dialog.findViewById(R.id.btnrestart);
			
			// Restart and home are handled by this activity's onClick; only resume has its own
			// listener.
			restart.setOnClickListener(this);
			home.setOnClickListener(this);
		
	// Resume closes the dialog, starts a fresh countdown from the saved seconds, and restarts
	// music only when the music preference is on (default on).
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	dialog.dismiss();
		    	resumeTimer();
		    	if (musicPrefs.getBoolean("music_state", true))
		    		bgMusic.start();
		    }
		};
		resume.setOnClickListener(dialogClickListener);
		// Cancelling keeps remainingSeconds at its last tick value, which resumeTimer relies on.
		counterTimer.cancel();
		dialog.show();

	    }
	
    /**
     * Handles dialog buttons: both restart ids relaunch this level, home opens MenuList and the
     * level-choice id opens Difficulty; each case finishes this screen.
     */
    @Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.gamerestartbtn:
			// The Intent variable's scope spans the whole switch, and every case that uses it
			// assigns it first.
			Intent in;
			in = new Intent(this,Stage2.class);
			startActivity(in);
			finish();
			break;
		case R.id.btnrestart:
			in = new Intent(this,Stage2.class);
			startActivity(in);
			finish();
			break;
		case R.id.homebtn:
			Intent homeIntent;
			homeIntent = new Intent(this,MenuList.class);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.gamechooseleval:
			in = new Intent(this,Difficulty.class);
			startActivity(in);
			finish();
			break;
		}
	}
    
    /**
     * Order matters: the layout must be set before views are found, and clickListener and context
     * must exist before setupBoard, which creates buttons with them and starts the countdown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced by the "stage2" preferences the first time saveScore runs.
        stagePreferences = getSharedPreferences("stage1", Context.MODE_PRIVATE);
        handler = new ScoreHandler();
        loadCardImages();
        fetchAds();
        setContentView(R.layout.stag1);
        musicPrefs = getSharedPreferences("musicPreferance", Context.MODE_PRIVATE);
		if (bgMusic != null) {
			bgMusic.release();
		}

		bgMusic = MediaPlayer.create(Stage2.this, R.raw.dream_christmstone);
		// Music plays and loops only when the "music_state" preference is true, which is the
		// default.
		if (musicPrefs.getBoolean("music_state", true)) // true is default
		{
			bgMusic.start();
			bgMusic.setLooping(true);
		}
        
        timeLabel = (TextView)findViewById(R.id.txttime);
        scoreLabelView = (TextView)findViewById(R.id.txtscore);
        textTitle = (TextView)findViewById(R.id.texttitle);
        Typeface phosphateFont = Typeface.createFromAsset(getAssets(), 
				  "Phosphate.ttc");
        textTitle.setText("LEVAL 2");
        timeLabel.setTypeface(phosphateFont);
        scoreLabelView.setTypeface(phosphateFont);
        textTitle.setTypeface(phosphateFont);
        questionDrawable = getResources().getDrawable(R.drawable.questionmark);

        btnStart = (Button)findViewById(R.id.startbtn);
       
        
        // Must be created before setupBoard, which attaches it to every card button.
        clickListener = new CardClickListener();
        tableLayout = (TableLayout) findViewById(R.id.TableLayout03);
        // The context of the layout's table; createRow, createCardButton and the finish checks use
        // it.
        context = tableLayout.getContext();
        // Two columns by three rows: six cards forming three pairs.
        setupBoard(2,3);
      
        
    }

    @Override
    protected void onDestroy() {
        // The countdown and the players end with the screen.
        counterTimer.cancel();
        bgMusic.release();
        // The sound players are created only on a match or a full clear, so they may still be null
        // here.
        if (bellSound != null)
            bellSound.release();
        if (excellentSound != null)
            excellentSound.release();
        super.onDestroy();
    }
    

    /**
     * Handler created in onCreate on the UI thread, so messages from the timer thread are handled
     * there, where views may be changed.
     */
    class ScoreHandler extends Handler {
    	TextView scoreLabel;
       
    	/**
    	 * Compares the two selected cards: a match hides both buttons, adds 5 points, plays the
    	 * bell, vibrates 500 ms and at 15 points ends the level; a mismatch flips both back;
    	 * either way both selections are cleared.
    	 */
    	public void checkMatch(){
    		 scoreLabel = (TextView)findViewById(R.id.tvScoreCount);
    		   // Indexes with row first, matching revealCard, which stores x as row and y as
    		   // column.
    		   if (cardValues[secondCard.row][secondCard.column]
                       == cardValues[firstCard.row][firstCard.column]) {
                   
                   firstCard.button.setVisibility(View.INVISIBLE);
                   secondCard.button.setVisibility(View.INVISIBLE);
                   
                   score = score+5;
                   points = score;
                   scoreLabel.setText(String.valueOf(score));
                   
                   // The previous bell player is released before a new one is made, so at most one
                   // exists at a time.
                   if(bellSound != null){
                	   bellSound.release();
                   }
                   bellSound = MediaPlayer.create(Stage2.this, R.raw.sounds_bell);
   				bellSound.start();
   				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
   				vibrator.vibrate(500L);
   				// Reaching exactly 15 saves level 2 to levelPref (unless a higher level is saved
   				// already), plays the success sound, shows the star dialog and stops the countdown.
   				// This keeps onFinish from also showing the game over dialog.
   				if(points==15){
					
   					//saving leval count
   					SharedPreferences levelPrefs = getSharedPreferences("levelPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = levelPrefs.edit();
					// Math.max keeps any higher level already saved: stored 3 stays 3, stored 0
					// becomes 2.
					editor.putInt("level", Math.max(2, levelPrefs.getInt("level", 0)));
					editor.commit();
					// When the screen is already closing, the dialog and sounds are skipped and
					// the countdown keeps running.
					if(!((Activity) context).isFinishing()) {
                        	   bgMusic.stop();
                       if(excellentSound != null){
                    	   excellentSound.release();
                       }
                       excellentSound = MediaPlayer.create(Stage2.this, R.raw.excellant);
        				excellentSound.start();
                      
                       notifyTimesUp();
                     
			// Not cancelable, so the player must choose replay or the next level.
			final Dialog dialog = new Dialog(Stage2.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.star_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			ImageView fillStar1 = (ImageView) dialog
					.findViewById(R.id.dialogfillstar1);
			
			ImageView fillStar2 = (ImageView) dialog
					.findViewById(R.id.dialogfillstar2);
			
			ImageView fillStar3 = (ImageView) dialog
					.findViewById(R.id.dialogfillstar3);
			
			
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			fillStar1.setVisibility(View.VISIBLE);
			fillStar2.setVisibility(View.VISIBLE);
			fillStar3.setVisibility(View.VISIBLE);
			ImageButton btnright = (ImageButton) dialog.findViewById(R.id.btn_right);
			
			ImageButton btnleft = (ImageButton) dialog
					.findViewById(R.id.btn_left);
			// Left button replays this level, setting result code 3 and finishing this screen.
			btnleft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							Stage2.class);
					startActivity(intent);
					setResult(3, intent);
					finish();
				}
			});
			// Right button opens Stage3, also with result code 3.
			btnright.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							Stage3.class);
					startActivity(intent);
					setResult(3, intent);
					finish();
				}
			});

			scoreValue = String.valueOf(points);
			saveScore(scoreValue);
			
			dialog.show();
			// Cancelled after the dialog shows, so onFinish never adds a game-over dialog on top.
			counterTimer.cancel();
					  	 
				}
				}
               }
             else {
                   // Mismatch: both cards show the question mark again and stay clickable.
                   secondCard.button.setImageResource(R.drawable.questionmark);
                   
                   firstCard.button.setImageResource(R.drawable.questionmark);
               }
               // Clearing both reopens clicks, which onClick blocks while a pair awaits its check.
               firstCard = null;
               secondCard = null;
    	}
    	
        /**
         * Runs the match check under the shared lock.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
             checkMatch();
            }
        }
    }

    /**
     * Turns card clicks into selections: a first card, then a distinct second card that triggers
     * the delayed match check.
     */
    class CardClickListener implements View.OnClickListener {
        /**
         * Shows the card's image, stores it as first card if none is set, otherwise stores a
         * different card as second and, 300 ms later, asks the handler to compare them so the
         * player can see both images.
         */
        private void revealCard(ImageButton b, int x, int y) {
            b.setImageResource(cardImages.get(cardValues[x][y]));
            if (firstCard == null) {
                firstCard = new CardPosition(b, x, y); 
                Log.i("First card", String.valueOf(firstCard));
            } else {
                // Clicking the first card again only redraws it; no second card is recorded.
                if (firstCard.row != x || firstCard.column != y) {
                    secondCard = new CardPosition(b, x, y);
                    moveCount = moveCount+1;
                    // A non-daemon timer owns one thread; it is cancelled at the end of its single
                    // task so the thread ends.
                    Timer t = new Timer(false);
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                synchronized (lock) {
                                    // Posts to the handler, which runs checkMatch on the UI
                                    // thread.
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
        }
        @Override
        public void onClick(View v) {
            synchronized (lock) {
               	
                // Clicks are ignored while two cards are face up and their check is pending.
                if ((firstCard == null) || (secondCard == null)) {
                    int id = v.getId();
                    revealCard((ImageButton) v, id / 100, id % 100);
                }
            }
        }
    }
}
