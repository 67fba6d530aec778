/*
 * Runs one level of a card-matching memory game: onCreate loads music and fonts, builds a grid of
 * face-down image buttons, deals 14 value pairs into cardValues and starts a 90-second countdown.
 * Taps go through CardClickListener, which records up to two picked positions under the shared
 * lock and, 300 ms after the second pick, posts a message so GameHandler compares the pair on the
 * UI thread. Each match adds 5 points, and 70 points clears the board, saves level and score to
 * SharedPreferences and shows the star dialog. If the countdown ends first, its onFinish shows the
 * game-over dialog with stars chosen from the score. The back key pauses the countdown, and resume
 * restarts it from secondsLeft, while ad ids are fetched over HTTP into AdConfig when that list is
 * empty.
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

public class Stage19 extends Activity implements OnClickListener, ResponseListener {
	
	/**
	 * Static, so it is shared by every instance of this activity; it guards firstCard and
	 * secondCard between taps, the timer thread and the handler.
	 */
	private static Object lock= new Object();
	/**
	 * Created in onCreate on the main thread, so its messages are handled on the UI thread, where
	 * views may be changed.
	 */
	class GameHandler extends Handler{
		
		TextView scoreCountView;
		/**
		 * Needs both firstCard and secondCard set. On a match it hides both buttons and adds 5
		 * points; otherwise it turns both back to the question mark. Either way it clears the two
		 * picks so the next tap starts a new pair.
		 */
		public void checkMatch() {
			scoreCountView = (TextView)findViewById(R.id.tvScoreCount);
			
			// Two positions match when the dealt values are equal; shuffleCards gives each value
			// to exactly two positions.
			if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {
				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				matchScore = matchScore + 5;
				points = matchScore;
				scoreCountView.setText(String .valueOf(matchScore));
				
				if(bellPlayer!=null){
					 bellPlayer.release();
				 }
				 bellPlayer=MediaPlayer.create(Stage19.this, R.raw.sounds_bell);
				 bellPlayer.start();
				 
				 vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				 vibrator.vibrate(500);
				
				
				// With 28 cells there are 14 pairs, and 14 × 5 = 70, so reaching 70 means every
				// card has been matched.
				if(points==70){
						SharedPreferences levelPrefs=getSharedPreferences("levelPref", MODE_PRIVATE);
						SharedPreferences.Editor levelEditor=levelPrefs.edit();
						// Stores this stage number under "level" in "levelPref" once the board is
						// cleared, unless a higher level is saved already.
						levelEditor.putInt("level", Math.max(19, levelPrefs.getInt("level", 0)));
						levelEditor.commit();
					// context is the activity itself, taken from the table in onCreate, so no
					// dialog is shown once the screen is closing.
					if (((Activity) context).isFinishing()) {
						// Do nothing
					} else{
						bgMusic.stop();
						 if(congratsPlayer!=null){
							 congratsPlayer.release();
						 }
						 congratsPlayer=MediaPlayer.create(Stage19.this, R.raw.excellant);
						 congratsPlayer.start();
						//Timesup
						onTimesUp();
						
					final Dialog dialog=new Dialog(Stage19.this);
					 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 				 dialog.setContentView(R.layout.star_dialog);
	 				 dialog.setCanceledOnTouchOutside(false);
					 dialog.setCancelable(false);
	 		    	 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	 				 
					ImageView fill2star=(ImageView)dialog.findViewById(R.id.dialogfillstar2);
					 ImageView fill3star=(ImageView)dialog.findViewById(R.id.dialogfillstar3);
					 ImageView fill1star=(ImageView)dialog.findViewById(R.id.dialogfillstar1);
					 fill1star.setVisibility(View.VISIBLE);
					 fill2star.setVisibility(View.VISIBLE);
					 fill3star.setVisibility(View.VISIBLE);
					 ImageButton nextbtn=(ImageButton)dialog.findViewById(R.id.btn_right);
					 ImageButton restartbtn=(ImageButton)dialog.findViewById(R.id.btn_left);
	 				
					 // Starts a fresh copy of this stage and closes the current one.
					 restartbtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
								Intent intent=new Intent(getApplicationContext(), Stage19.class);
								startActivity(intent);
								setResult(3, intent);
								finish();
								}
							});
					 // Moves on to the next stage and closes this one, so the back key does not
					 // return to a finished board.
					 nextbtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
							Intent intent=new Intent(Stage19.this, Stage20.class);
							startActivity(intent);
							finish();
							}
						});
					 scoreString=String.valueOf(points);
					 saveScore(scoreString);
					dialog.show();
					// Stops the countdown so its onFinish cannot also show the game-over dialog
					// over the star dialog.
					timer.cancel();
					}
				}
				
				
			} else {
				secondCard.button.setImageResource(R.drawable.questionmark);	
				firstCard.button.setImageResource(R.drawable.questionmark);
		}
			
			// Runs for both outcomes; a click is accepted again only while at least one pick is
			// null.
			firstCard = null;
			secondCard = null;
		
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized(lock){
			checkMatch();
			}
		}
		
	};
	
	/**
	 * Shared by every card button; it takes the row and column from the button id that
	 * createCardButton encoded.
	 */
	class CardClickListener implements OnClickListener{
		/**
		 * Shows the card face first, then stores the pick. A first pick only records the position;
		 * tapping the same card again does nothing. A different second pick schedules the match
		 * check.
		 */
		private void revealCard(ImageButton button, int row, int column) {
			button.setImageResource(cardImages.get(cardValues[row][column]));
			
			if( firstCard == null )
			{
				firstCard = new CardPosition(button, row, column);
				Log.i("First card", String.valueOf(firstCard));
				return;
			}
			if( firstCard.row != row || firstCard.column != column )
			{
				secondCard = new CardPosition(button, row, column);
			}
			else
			{
				return;
			}
			
			flipCount++;
			
			// The 300 ms delay leaves both faces visible before checkMatch hides them or turns
			// them back over.
			Timer t = new Timer(false);
			t.schedule(new TimerTask() {			
				@Override
				public void run() {
					try{
					synchronized (lock) {		
						handler.sendEmptyMessage(0);
					}
					}catch(Exception e){
						Log.e("E1", e.getMessage());
					}
					// Each pick makes its own Timer, so cancelling it ends that timer's background
					// thread once the message is sent.
					t.cancel();
				}
			},300);

		}
		@Override
		public void onClick(View v) {
			synchronized(lock){
			// While a pair is waiting for its check, both picks are set and further taps are
			// ignored.
			if( firstCard == null || secondCard == null )
				
			{
				int id = v.getId();
				// Example: id 205 gives 205 / 100 = 2 and 205 % 100 = 5.
				revealCard((ImageButton) v,(id / 100),(id % 100));
			}
			}
		}
		
	}
	
	TextView timeText;
	TextView scoreView;
	TextView titleText;
	SharedPreferences scorePrefs;
	int matchScore;
	public Vibrator vibrator;
	public MediaPlayer bgMusic,congratsPlayer,bellPlayer;
	/**
	 * Replaced each time startTimer or startResumeTimer runs; onBackPressed, the board-clear path
	 * and onDestroy cancel it.
	 */
	CountDownTimer timer;
	long totalTime;
	long blinkThreshold; 
	/**
	 * Updated on every tick, so after a pause resumeTimer can restart from the seconds that were
	 * left.
	 */
	long secondsLeft; 
	/**
	 * Flips on each tick below blinkThreshold, so the time text hides and shows every 500 ms.
	 */
	boolean blinkVisible;
	String scoreString; 
	int points=0;
	SharedPreferences musicPrefs;
	TextView timeView;	
	/**
	 * Static and set by setupBoard; shuffleCards reads them to size the deal.
	 */
	private static int rows=-1, columns=-1;
	private List<Integer> cardImages;
	/**
	 * Holds an index into cardImages for each cell, addressed as [id / 100][id % 100] of the
	 * cell's button.
	 */
	private int[][] cardValues;
	private CardClickListener cardClickListener;
	private CardPosition firstCard,secondCard;
	private GameHandler handler;
    private Context context;
    private TableLayout table;
    /**
     * Counts pairs turned over; setupBoard resets it to 0.
     */
    int flipCount;
    Button startButton;
    TextView infoText;
	
	
	/**
	 * Same countdown as startTimer, but run with the remaining time and threshold that resumeTimer
	 * sets.
	 */
	private void startResumeTimer(){
		timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
		 timer = new CountDownTimer(totalTime, 500){
			@Override
			public void onFinish() {
				// Runs when the time runs out before the board is cleared.
				if (((Activity) context).isFinishing()) {
					// Do nothing
				} else{

					bgMusic.stop();
					//Timesup
					onTimesUp();
					final Dialog dialog=new Dialog(Stage19.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					ImageView fillstar1=(ImageView)dialog.findViewById(R.id.gamedialogfillstar1);
					ImageView fillstar2=(ImageView)dialog.findViewById(R.id.gamedialogfillstar2);
					ImageView fillstar3=(ImageView)dialog.findViewById(R.id.gamedialogfillstar3);
					ImageView chooseLevel=(ImageView)dialog.findViewById(R.id.gamechooseleval);
					ImageView restartbtn=(ImageView)dialog.findViewById(R.id.gamerestartbtn);
					
					 restartbtn.setOnClickListener(Stage19.this);
					 chooseLevel.setOnClickListener(Stage19.this);
					// Score rules for the dialog: 0 to 30 shows no filled star, 35 to 50 shows
					// one, and 55 to 65 shows two.
					if(points==0){
						scoreString=String.valueOf(points);
					}
					
					else if(points==5){
						scoreString=String.valueOf(points);
						}
					else if(points==10){
						scoreString=String.valueOf(points);
						}
					else if(points==15){
						scoreString=String.valueOf(points);
						}
					else if(points==20){
						scoreString=String.valueOf(points);
						}
					else if(points==25){
						scoreString=String.valueOf(points);
						}
					else if(points==30){
						scoreString=String.valueOf(points);
						}
					else if(points==35){
						fillstar1.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					else if(points==40){
						fillstar1.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					else if(points==45){
						fillstar1.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					else if(points==50){
						fillstar1.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					else if(points==55){
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					else if(points==60){
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					else if(points==65){
						fillstar1.setVisibility(View.VISIBLE);
						fillstar2.setVisibility(View.VISIBLE);
						scoreString=String.valueOf(points);
						}
					saveScore(scoreString);
					dialog.show();
				}
		}
			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks come every 500 ms, and integer division drops the part below one second.
				secondsLeft = millisUntilFinished / 1000;
				if(millisUntilFinished<blinkThreshold){
					timeText.setTextAppearance(getApplicationContext(), R.style.blinkText);
					if(blinkVisible){
						timeText.setVisibility(View.VISIBLE);
					}else{
						timeText.setVisibility(View.INVISIBLE);
					}
					blinkVisible=!blinkVisible;
				}
				// Example: 75,500 ms left gives 75 seconds, shown as "01:15".
				timeText.setText(String.format("%02d", secondsLeft / 60) 
						+ ":" + String.format("%02d", secondsLeft % 60));
			}
		}.start();
	}
/**
 * Counts down totalTime in 500 ms ticks. Below blinkThreshold the time text blinks, and at zero it
 * shows the game-over dialog and saves the score.
 */
private void startTimer(){
	timeText.setTextAppearance(getApplicationContext(), R.style.normalText);
	 timer = new CountDownTimer(totalTime, 500){
		@Override
		public void onFinish() {
			if (((Activity) context).isFinishing()) {
				// Do nothing
			} else{

				bgMusic.stop();
				//Timesup
				onTimesUp();
				final Dialog dialog=new Dialog(Stage19.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.gameoverdialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				ImageView fillstar1=(ImageView)dialog.findViewById(R.id.gamedialogfillstar1);
				ImageView fillstar2=(ImageView)dialog.findViewById(R.id.gamedialogfillstar2);
				ImageView fillstar3=(ImageView)dialog.findViewById(R.id.gamedialogfillstar3);
				ImageView chooseLevel=(ImageView)dialog.findViewById(R.id.gamechooseleval);
				ImageView restartbtn=(ImageView)dialog.findViewById(R.id.gamerestartbtn);
				
				 restartbtn.setOnClickListener(Stage19.this);
				 chooseLevel.setOnClickListener(Stage19.this);
				if(points==0){
					scoreString=String.valueOf(points);
				}
				
				else if(points==5){
					scoreString=String.valueOf(points);
					}
				else if(points==10){
					scoreString=String.valueOf(points);
					}
				else if(points==15){
					scoreString=String.valueOf(points);
					}
				else if(points==20){
					scoreString=String.valueOf(points);
					}
				else if(points==25){
					scoreString=String.valueOf(points);
					}
				else if(points==30){
					scoreString=String.valueOf(points);
					}
				else if(points==35){
					fillstar1.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				else if(points==40){
					fillstar1.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				else if(points==45){
					fillstar1.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				else if(points==50){
					fillstar1.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				else if(points==55){
					fillstar1.setVisibility(View.VISIBLE);
					fillstar2.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				else if(points==60){
					fillstar1.setVisibility(View.VISIBLE);
					fillstar2.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				else if(points==65){
					fillstar1.setVisibility(View.VISIBLE);
					fillstar2.setVisibility(View.VISIBLE);
					scoreString=String.valueOf(points);
					}
				saveScore(scoreString);
				dialog.show();
			}
	}
		@Override
		public void onTick(long millisUntilFinished) {
			secondsLeft = millisUntilFinished / 1000;
			if(millisUntilFinished<blinkThreshold){
				timeText.setTextAppearance(getApplicationContext(), R.style.blinkText);
				if(blinkVisible){
					timeText.setVisibility(View.VISIBLE);
				}else{
					timeText.setVisibility(View.INVISIBLE);
				}
				blinkVisible=!blinkVisible;
			}
			timeText.setText(String.format("%02d", secondsLeft / 60) 
					+ ":" + String.format("%02d", secondsLeft % 60));
		}
	}.start();
}

private void bindTimeView(){
	timeText = (TextView) findViewById(R.id.tvTimeCount);	
	
}

public void startNewGame(){
	bindTimeView();
	// 60,000 + 30,000 ms gives a 90-second game, with blinking over its last 30 seconds.
	totalTime=1000*60*1+30000;
	blinkThreshold=30000;
	startTimer();
}

/**
 * Expects a JSON array of objects that each carry an "id"; non-empty ids are appended to
 * AdConfig.AdIdList. A parse error stops the loop but keeps the ids already added.
 */
public void loadAdIds(String json) {
	try {
		JSONArray jsonArray = new JSONArray(json);
		 for (int i = 0; i < jsonArray.length(); i++) {
		 JSONObject jsonObject = jsonArray.getJSONObject(i);
		 if (!TextUtils.isEmpty(jsonObject.getString("id")))
		 AdConfig.AdIdList.add(jsonObject.getString("id"));
		 Log.v("here", "here admob id: "+jsonObject.getString("id"));
		 }
		} catch (Exception ex) {
		ex.printStackTrace();
		}
}
/**
 * Only results for request code 1, the ad id request, are used; a null result is ignored.
 */
@Override
public void onResponse(String result, int requestCode) {
	if (result != null) {
		 switch (requestCode) {
		 // Request code 1 is the ad id request made in requestAdIds.
		 case 1:
		 loadAdIds(result);
		 break;
		 default:
		 break;
		 }
		} 
	
}
/**
 * Restarts the countdown from secondsLeft, with blinking from 20 seconds left. Example: 42 seconds
 * left gives totalTime 42,000 ms.
 */
public void resumeTimer(){
	bindTimeView();
	timeText.setVisibility(View.VISIBLE);
	totalTime=1000*secondsLeft;
	blinkThreshold=20000;
	startResumeTimer();
}
/**
 * Writes under "scorekey19" in the "stage19" preferences; commit writes synchronously before
 * returning.
 */
public void saveScore(String score){
	scorePrefs=getSharedPreferences("stage19",MODE_PRIVATE);
	SharedPreferences.Editor editor=scorePrefs.edit();
	editor.putString("scorekey19",score);
	editor.commit();
}
/**
 * Sends a request only while AdConfig.AdIdList is empty; the reply comes back through onResponse
 * with request code 1.
 */
public void requestAdIds() { 
	if (AdConfig.AdIdList.size() <= 0) {
		 ArrayList nameValuePairs = new ArrayList();
		 if (NetworkChecker.isNetworkAvailable(this)) {
		 HttpRequestTask task = new HttpRequestTask("", this, nameValuePairs,
		 this, 1);
		 task.execute(AdConfig.adUrl);
		 System.out.println("req params : " + nameValuePairs.toString());
		 } else {
		 Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
		 }
		}
}
/**
 * Called when a game ends, by a clear or by running out of time. It reports the second stored ad
 * id, so fewer than two ids means nothing is reported.
 */
public void onTimesUp()
{ 
	AdConfig.timesUp = true;
	if (AdConfig.AdIdList.size() > 1) {
	 System.out.println("Times Up !");
	  ScoreReporter.report(this,AdConfig.AdIdList.get(1)); 
	}
}

/**
 * Pauses the music and the countdown and shows a pause dialog that cannot be dismissed by tapping
 * outside it. Restart and home go through this activity's onClick.
 */
@Override
public void onBackPressed(){
	if (bgMusic.isPlaying())
		bgMusic.pause();
	final Dialog dialog = new Dialog(Stage19.this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.back_customdialog);
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	dialog.setCanceledOnTouchOutside(false);
	dialog.setCancelable(false);
	ImageButton resumebtn=(ImageButton)dialog.findViewById(R.id.resumebtn);
	ImageButton homebtn=(ImageButton)dialog.findViewById(R.id.homebtn);
	ImageButton restartbtn=(ImageButton)dialog.findViewById(R.id.btnrestart);
	 restartbtn.setOnClickListener(Stage19.this);
	 homebtn.setOnClickListener(Stage19.this);
	 // Resume continues from the time left when the dialog opened, and restarts the music only if
	 // the music preference is on.
	 resumebtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		dialog.dismiss();
		resumeTimer();
		if (musicPrefs.getBoolean("music_state", true))
			bgMusic.start();
		}
	});
	timer.cancel();
	dialog.show(); 
}

/**
 * Handles the buttons of the game-over and pause dialogs; each choice starts the chosen screen and
 * finishes this one.
 */
@Override
public void onClick(View view) { 
     switch(view.getId()){
     case R.id.gamerestartbtn:
    	 Intent restartGame= new Intent(Stage19.this,Stage19.class);
		 startActivity(restartGame);
		 finish();
		break;
     case R.id.homebtn:
    	 Intent home= new Intent(Stage19.this,MenuList.class);
		 startActivity(home);
		 finish();
		break;
     case R.id.btnrestart:
    	 Intent restart= new Intent(Stage19.this,Stage19.class);
		 startActivity(restart);
		 finish();
		break;
     case R.id.gamechooseleval:
    	 Intent chooseLevel= new Intent(Stage19.this,Difficulty.class);
		 startActivity(chooseLevel);
		 finish();
		break;
     }
    } 

	/**
	 * The id packs the first argument times 100 plus the second, which CardClickListener splits
	 * with / 100 and % 100; this holds while the second is below 100. setBackground needs API 16,
	 * hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View createCardButton( int row, int column)
    {
		ImageButton button = new ImageButton(context);
		
		button.setImageResource(R.drawable.questionmark);
        button.setBackground(null);

        // the id encodes the card position; CardClickListener decodes it
        button.setId(row*100+column);
        
        button.setOnClickListener(cardClickListener);
                
        return button;
    }
	
	
	
    /**
     * Builds one table row of columns buttons, with the row index passed as the second value
     * packed into each id.
     */
    private TableRow createRow(int row)
    {
    	Log.i(String.valueOf(row), "createrow");
        TableRow tr = new TableRow(context);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);
        tr.setLayoutParams(params);
        for (int i=0; i<columns; i++)
        {
            // Example: row 3, position 2 gives id 2 × 100 + 3 = 203.
            tr.addView(createCardButton(i, row));
        }
        return tr;
    }
    
    /**
     * startNewGame runs first, so the countdown starts as the board is built. Called with (4, 7),
     * it stores rows = 7 and columns = 4, makes a 4 × 7 value array and adds 7 rows of 4 buttons.
     */
    private void setupBoard(int rows, int columns)
    {
    	startNewGame();
    	Stage19.rows = columns;
        Stage19.columns = rows;
        // Sized [columns][rows], so ids decoded as [0..3][0..6] stay inside it.
        cardValues = new int[Stage19.columns][Stage19.rows];
        Log.i(String. valueOf(cardValues), "cardsdata");
        TableRow tbRow=(TableRow)findViewById(R.id.TableRow03);
        table = new TableLayout(context);
        tbRow.addView(table);
        Log.i(String.valueOf(tbRow), "value of table row");
        // The table goes into TableRow03, and each new row is added to it.
        for (int i=0; i<Stage19.rows; i++)
        {
            table.addView(createRow(i));
        }
        firstCard = null;
        shuffleCards();
        flipCount = 0;
   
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
     * Draws the numbers 0 to size - 1 in random order without repeats and stores each one modulo
     * size / 2. With 28 cells, each value 0 to 13 lands in exactly two cells, so only the first 14
     * images are used.
     */
    private void shuffleCards()
    {
    	try
    	{
	    	int size = rows*columns;
	    	Log.i("loadCards()", "size="+size);
	        ArrayList<Integer> list = new ArrayList<Integer>();
	        for (int i=0; i<size; i++)
	        {
	            list.add(i);
	        }
	        Random r = new Random();
	        // Walks cells from the last to the first, picking a random index among those still in
	        // the list; at i = 0 only one is left.
	        for (int i=size-1; i>=0; i--)
	        {
	            int t = 0;
	            if (i > 0)
	            {
	                t = r.nextInt(i + 1);
	                Log.i(String. valueOf(infoText), "textspace");
	            }
	            // remove(int) takes out the element at that index and returns it, so no number is
	            // drawn twice.
	            t = list.remove(t);
	            Log.i("Tvalue", String.valueOf(t));
	            // Example: drawn 20 gives 20 % 14 = 6, the same value as drawn 6.
	            cardValues[i%columns][i/columns] = t%(size/2);
	            Log.i("loadCards()", "card["+(i%columns)+"]["+
	              (i/columns)+"]="+cardValues[i%columns][i/columns]);
	        }
    	}
    	catch (Exception e)
    	{
        	Log.e("loadCards()", e+"");
    	}
    }
	
	/**
	 * Order matters here: the layout must be set before views are looked up, and cardClickListener
	 * and context must exist before setupBoard builds buttons that use them.
	 */
	@Override
   public void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
   	// Made on the main thread, so checkMatch runs on the UI thread.
   	handler=new GameHandler();
   			   	
   		   	loadCardImages();
   			requestAdIds();		
   	setContentView(R.layout.stag1);
   	musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
   	if(bgMusic!=null){
		 bgMusic.release();
	 }
	 bgMusic=MediaPlayer.create(Stage19.this, R.raw.dream_christmstone);
	 if(musicPrefs.getBoolean("music_state", true)){
		 bgMusic.start();
		 bgMusic.setLooping(true);
	 }
   	timeView =(TextView)findViewById(R.id.txttime);
   	
   	scoreView = (TextView)findViewById(R.id.txtscore);
   	titleText =(TextView)findViewById(R.id.texttitle);
	 Typeface myFont = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
	 timeView.setTypeface(myFont);
	 titleText.setText("LEVAL 19");
	 scoreView.setTypeface(myFont);
	 titleText.setTypeface(myFont);
   	startButton=(Button)findViewById(R.id.startbtn);
   	// Must exist before setupBoard, because createCardButton gives this listener to every button.
   	cardClickListener = new CardClickListener();
 	table = (TableLayout) findViewById(R.id.TableLayout03);
     
		// The table's context is this activity, which createRow and createCardButton use to build
		// views.
		context = table.getContext();
    	if (((Activity) context).isFinishing()) {
    		 // Both branches build the same 4 by 7 board.
    		 setupBoard( 4, 7);
		} else{
			 setupBoard( 4, 7);
		}

    }

	/**
	 * Cancelling here keeps onFinish from firing after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		bgMusic.release();
		if (bellPlayer != null)
			bellPlayer.release();
		if (congratsPlayer != null)
			congratsPlayer.release();
		super.onDestroy();
	}

}
