/*
 * Runs one timed round of a 4 by 4 card-matching game. onCreate loads the card faces, asks for ad
 * ids, starts the looping music and calls buildBoard, which starts a 46-second countdown, lays out
 * sixteen face-down buttons and deals eight pairs into cardValues. Taps go through
 * CardClickListener, which holds at most two revealed cards in firstCard and secondCard under the
 * static lock; after 300 ms it posts to MatchHandler, so checkMatch runs on the thread that
 * created the handler. Each match adds 5 points, and 40 points ends the round with a win dialog,
 * while the countdown running out shows a game-over dialog with stars by score. The back button
 * cancels the countdown, and resumeTimer restarts it from the whole seconds that were left.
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
 * Also takes the ad-id server response through onResponse and the end-of-round dialog button
 * clicks through onClick.
 */
public class Stage10 extends Activity implements OnClickListener,ResponseListener {

	/**
	 * Copy of matchScore, read by the end-of-round dialogs and by the 40-point win check.
	 */
	int score=0;
	
	  /**
	   * Counts completed two-card attempts; buildBoard resets it to 0 and revealCard raises it,
	   * but nothing displays it.
	   */
	  int  flipCount;
		private MatchHandler matchHandler;
		
		/**
		 * Indexed [column][row]; each cell holds a pair index from 0 to 7, which also indexes
		 * cardImages.
		 */
		private int[][]  cardValues;

		/**
		 * Static, so every instance of this screen shares one monitor; the click path and the
		 * match check both hold it while they read or change the held cards.
		 */
		private static Object lock = new Object();
		

		/**
		 * First revealed card of the current attempt; null means no card is turned.
		 */
		private CardPosition firstCard;
		

		/**
		 * Set only while a pair waits for checkMatch; while both held cards are non-null, taps are
		 * ignored.
		 */
		private CardPosition secondCard;
		

		private CardClickListener clickListener;
		
		

		private TableLayout cardTable;
		boolean blinkVisible;

		private Context context;
		


		private List<Integer> cardImages;
		

		/**
		 * Static grid size, -1 until buildBoard sets it; createRow and shuffleCards read these
		 * values rather than parameters.
		 */
		private static int rowCount = -1;

		private static int columnCount = -1;
		CountDownTimer gameTimer;
		Button startButton;
		TextView timeView;
		TextView timerText;
		TextView titleView;
		TextView spaceText;
		TextView scoreView;
		
		long totalTimeMs;				//Total time of the game
		/**
		 * Once fewer than this many milliseconds remain, the timer text switches to the blink
		 * style.
		 */
		long blinkThresholdMs;			
		/**
		 * Whole seconds left, updated on each tick and read by resumeTimer after a pause.
		 */
		long remainingSeconds;
		public Vibrator vibrator;
		public MediaPlayer musicPlayer;
		public MediaPlayer excellentPlayer;
		public MediaPlayer bellPlayer;
		SharedPreferences stagePrefs;
		SharedPreferences musicPrefs;
		String savedScore;
		/**
		 * Running total, raised by 5 for each matched pair.
		 */
		int matchScore;
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	         
	 
	        
	        matchHandler = new MatchHandler();

	        
			// load the image resources to represent the cards
			loadCardImages();
			fetchAdIds();
			setContentView(R.layout.stag1);
			
			
			musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
			
			  if(musicPlayer!=null){
		        	musicPlayer.release();
		        	}
		        	musicPlayer = MediaPlayer.create(this, R.raw.dream_christmstone);
		        	// The music_state flag defaults to true, so the music plays unless the player
		        	// turned it off.
		        	if(musicPrefs.getBoolean("music_state", true)==true){
		        		musicPlayer.start();
			         	musicPlayer.setLooping(true);
		        	}
		        	
		        	
			timeView = (TextView)findViewById(R.id.txttime);
			scoreView = (TextView)findViewById(R.id.txtscore);
			titleView = (TextView)findViewById(R.id.texttitle);
			Typeface customFont = Typeface.createFromAsset(getAssets(),"Phosphate.ttc");
			titleView.setText("LEVAL 10");
			
			timeView.setTypeface(customFont);
			scoreView.setTypeface(customFont);
			 titleView.setTypeface(customFont);
			
			
			
			startButton = (Button)findViewById(R.id.startbtn);
			
			// listener for the card buttons
			clickListener = new CardClickListener();
			
			cardTable = (TableLayout)findViewById(R.id.TableLayout03);
			// context is this activity, so the later casts of context to Activity and the
			// isFinishing checks refer to this screen.
			context = cardTable.getContext();
			// Both branches build the same 4 by 4 board.
			if(((Activity) context).isFinishing())
			{
				 buildBoard(4,4);
			}
			else
			{
				buildBoard(4,4);
			}
	    }
		@Override
		protected void onDestroy() {
			// The countdown and the players end with the screen.
			gameTimer.cancel();
			musicPlayer.release();
			if (bellPlayer != null)
				bellPlayer.release();
			if (excellentPlayer != null)
				excellentPlayer.release();
			super.onDestroy();
		}
		private void buildBoard(int col, int row) {
			// make the game start fresh
			resetTimer();
		
			Stage10.rowCount = row;
			Stage10.columnCount = col;
			
			// give ourselves the memory to store the card grid
			cardValues =   new int[columnCount][rowCount];
			Log.i(String.valueOf(cardValues),"cardsdata");

			TableRow boardRow = (TableRow)findViewById(R.id.TableRow03);
			
			
			// create a grid of rows and columns and place them on the UI
			cardTable = new TableLayout(context);
			boardRow.addView(cardTable);
			Log.i(String.valueOf(boardRow), "value of table row");
			TableRow dataRow;
			for (int i = 0; i < rowCount; ++i) {
				dataRow = createRow(i);
				cardTable.addView(dataRow);
			
			}
		
			// Clears any held card so that the first tap starts a fresh attempt.
			firstCard = null;
			
			// set up the assignment of cards for this game
			 shuffleCards();
			
			// initialise the tally for turns taken in the game
			flipCount = 0;
		}
		/**
		 * CardClickListener decodes the id with id / 100 and id % 100, so the scheme holds while y
		 * stays below 100; for example, x 3 and y 2 give id 302.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private View createCardButton(int x, int y) {
			ImageButton cardButton = new ImageButton(context);
			cardButton.setImageResource(R.drawable.questionmark);
			cardButton.setBackground(null);
			
			// the id encodes the grid position so the click listener can read it back
			cardButton.setId((100 * x) + y);
			cardButton.setOnClickListener(clickListener);
			return cardButton;
		}
		
		/**
		 * Builds row y with columnCount buttons, using pixel margins of 10 on the sides and 5
		 * above and below.
		 */
		private TableRow createRow(int y) {
			Log.i(String.valueOf(y), "createrow");
			TableRow row = new TableRow(context);
			
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 5, 10, 5);
			
			row.setLayoutParams(layoutParams);
			
			for (int x = 0; x < columnCount; ++x) {
				row.addView(createCardButton(x, y));
			}
			return row;
		}
		/**
		 * Holds 21 faces, but a 4 by 4 board uses only the first 8, because shuffleCards assigns
		 * only the values 0 to 7.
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
		 * Deals each cell a pair index by drawing the numbers 0 to size-1 without replacement and
		 * reducing each one modulo size/2, so every pair index lands in exactly two cells.
		 */
		private void shuffleCards() {
			try
			{	
			int size = rowCount * columnCount;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(int i=0;i<size;i++)
				list.add(i);

			Random r = new Random();
			// Cells are filled from the last to the first; at step i the list still holds i+1
			// numbers, so nextInt(i + 1) always picks a valid position.
			for(int i=size-1;i>=0;i--){
				int t =  0;
				if(i > 0){
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(spaceText),"textspace");
				    
				}

				// remove(int) returns the drawn number, which replaces the position held in t.
				t  = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				 // With 4 columns and size 16, i = 6 fills cardValues[2][1]; a drawn 13 becomes 13
				 // % 8 = 5, the same value a drawn 5 gives, and those two cells form a pair.
				 cardValues[i%columnCount][i/columnCount] = t%(size/2);
				
				
				Log.i("loadCards()","card["+(i%columnCount)+"]["+(i/columnCount)+"]="+cardValues[i%columnCount][i/columnCount]);

			}
			}
			catch(Exception e)
			{
				// Cells not yet filled when an exception is thrown keep the array default of 0.
				Log.e("loadCards()", e+"" );
			}
		}
		/**
		 * Its body matches startNewCountdown; resumeTimer uses it with the shortened totalTimeMs
		 * and the 20-second blink threshold.
		 */
		private void startResumedCountdown()
		{
			// Resets the style in case the previous countdown left the text in the blink style.
			timerText.setTextAppearance(getApplicationContext(), R.style.normalText);
			 // Ticks every 500 ms; the new timer replaces gameTimer, so onBackPressed, onDestroy
			 // and the win path cancel this one.
			 gameTimer = new CountDownTimer(totalTimeMs, 500) {

				@Override
				public void onFinish() {
					// Skips the game-over dialog if the screen is already closing.
					if(!((Activity) context).isFinishing())
					{

						musicPlayer.stop();
						showInterstitial();
						final Dialog dialog = new Dialog(Stage10.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.gameoverdialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						ImageView fillstar1=(ImageView)dialog.findViewById(R.id.gamedialogfillstar1);
						ImageView fillstar2=(ImageView)dialog.findViewById(R.id.gamedialogfillstar2);
						ImageView fillstar3=(ImageView)dialog.findViewById(R.id.gamedialogfillstar3);
						ImageView levelButton=(ImageView)dialog.findViewById(R.id.gamechooseleval);
						ImageView restartButton=(ImageView)dialog.findViewById(R.id.gamerestartbtn);
						// Both dialog buttons route to this activity's onClick, which opens a new
						// screen and finishes this one.
						restartButton.setOnClickListener(Stage10.this);
						levelButton.setOnClickListener(Stage10.this);
						// score rises in steps of 5 from 0, so these branches cover every value
						// below 40: 0 to 15 give no star, 20 and 25 give one, and 30 and 35 give
						// two. Reaching 40 normally cancels the countdown in checkMatch before
						// this runs.
						if(score==0){
							
							savedScore=String.valueOf(score);
							
						}else if(score==5){
							
							
							savedScore=String.valueOf(score);
							
							
						}else if(score==10){
							
							
							savedScore=String.valueOf(score);
						}else if(score==15){
							
							savedScore=String.valueOf(score);
						}
						else if(score==20){
							fillstar1.setVisibility(View.VISIBLE);
							
							savedScore=String.valueOf(score);
							
						}else if(score==25){
							fillstar1.setVisibility(View.VISIBLE);
							
							savedScore=String.valueOf(score);
							
							
						}else if(score==30){
							fillstar1.setVisibility(View.VISIBLE);
							fillstar2.setVisibility(View.VISIBLE);
							savedScore=String.valueOf(score);
							
						}
						else if(score==35){
							fillstar1.setVisibility(View.VISIBLE);
							fillstar2.setVisibility(View.VISIBLE);
							savedScore=String.valueOf(score);
						}
						
						
						// Overwrites any score stored earlier for this stage.
						saveScore(savedScore);
						
						dialog.show();
						
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division drops the fraction, so 45500 ms gives 45.
					remainingSeconds = millisUntilFinished/1000;
					
					// Below the threshold, each 500 ms tick flips the visibility, so the text
					// blinks about once a second.
					if (millisUntilFinished < blinkThresholdMs) {
						timerText.setTextAppearance(getApplicationContext(), R.style.blinkText);
						
						if (blinkVisible) {
							timerText.setVisibility(View.VISIBLE);
						} else {
							timerText.setVisibility(View.INVISIBLE);
						}
						
						blinkVisible = !blinkVisible;
					}
				
					// Shows zero-padded minutes and seconds; 45 seconds shows as 00:45.
					timerText.setText(String.format("%02d", remainingSeconds/60)+ ":" + String.format("%02d", remainingSeconds%60));
				
				}

			}.start();
		}

		/**
		 * Starts the full-length countdown for resetTimer; its onTick and onFinish behave as in
		 * startResumedCountdown.
		 */
		private void startNewCountdown()
		{
			timerText.setTextAppearance(getApplicationContext(), R.style.normalText);
			 gameTimer = new CountDownTimer(totalTimeMs, 500) {
					
					
					
					@Override
					public void onFinish() {
						if(!((Activity) context).isFinishing())
						{

							musicPlayer.stop();
							showInterstitial();
							final Dialog dialog = new Dialog(Stage10.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.gameoverdialog);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							ImageView fillstar1=(ImageView)dialog.findViewById(R.id.gamedialogfillstar1);
							ImageView fillstar2=(ImageView)dialog.findViewById(R.id.gamedialogfillstar2);
							ImageView fillstar3=(ImageView)dialog.findViewById(R.id.gamedialogfillstar3);
							ImageView levelButton=(ImageView)dialog.findViewById(R.id.gamechooseleval);
							ImageView restartButton=(ImageView)dialog.findViewById(R.id.gamerestartbtn);
							restartButton.setOnClickListener(Stage10.this);
							levelButton.setOnClickListener(Stage10.this);
							// Same star ladder as in startResumedCountdown.
							if(score==0){
								
								savedScore=String.valueOf(score);
								
							}else if(score==5){
								
								savedScore=String.valueOf(score);
							}else if(score==10){
								
								
								savedScore=String.valueOf(score);
							}else if(score==15){
								
								savedScore=String.valueOf(score);
							}
							else if(score==20){
								fillstar1.setVisibility(View.VISIBLE);
								
								savedScore=String.valueOf(score);
							}else if(score==25){
								fillstar1.setVisibility(View.VISIBLE);
								
								savedScore=String.valueOf(score);
								
							}else if(score==30){
								fillstar1.setVisibility(View.VISIBLE);
								fillstar2.setVisibility(View.VISIBLE);
								savedScore=String.valueOf(score);
								
							}
							else if(score==35){
								fillstar1.setVisibility(View.VISIBLE);
								fillstar2.setVisibility(View.VISIBLE);
								savedScore=String.valueOf(score);
							}
							saveScore(savedScore);
							dialog.show();
						}
						
					}

					@Override
					public void onTick(long millisUntilFinished) {
						remainingSeconds = millisUntilFinished/1000;
						
						if (millisUntilFinished < blinkThresholdMs) {
							timerText.setTextAppearance(getApplicationContext(), R.style.blinkText);
							
							if (blinkVisible) {
								timerText.setVisibility(View.VISIBLE);
							} else {
								timerText.setVisibility(View.INVISIBLE);
							}
							
							blinkVisible = !blinkVisible;
						}
					
						timerText.setText(String.format("%02d", remainingSeconds/60)+ ":" + String.format("%02d", remainingSeconds%60));
					
					}

				}.start();
		}
		/**
		 * resetTimer and resumeTimer both call this before a countdown uses timerText.
		 */
		private void bindTimerView()
		{
			timerText = (TextView)findViewById(R.id.tvTimeCount);
			
		}
		
		
		/**
		 * Called by buildBoard; the text starts to blink once fewer than 30000 ms remain, about 16
		 * seconds into the round.
		 */
		public void resetTimer(){
			bindTimerView();
			totalTimeMs = 46000;		//46 seconds
			blinkThresholdMs = 30000;	//30 seconds
			startNewCountdown();
		
		}
		/**
		 * Expects a JSON array of objects that each have an id field, and appends each non-empty
		 * id to the shared AdConfig.AdIdList. Bad JSON or a missing id field throws; the exception
		 * is caught, which stops the loop but keeps the ids already added.
		 */
		public void loadAdIds(String json) {


			try {
				JSONArray jArray = new JSONArray(json);


				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.getJSONObject(i);

					if (!TextUtils.isEmpty(obj.getString("id")))
						AdConfig.AdIdList.add(obj.getString("id"));
					Log.v("here", "here admob id: " + obj.getString("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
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
		 * Restarts the countdown after the back dialog from the whole seconds left. For example,
		 * 12.7 s left was stored as 12, so the new timer runs 12000 ms and blinks from the start,
		 * because 12000 is under the 20000 threshold.
		 */
		public void resumeTimer()
		{
			bindTimerView();
			// Makes the text visible in case the pause came while it was hidden mid-blink.
			timerText.setVisibility(View.VISIBLE);
			totalTimeMs = remainingSeconds * 1000;
			blinkThresholdMs = 20000;
			startResumedCountdown();
		}
		

		/**
		 * commit writes synchronously on the calling thread, and every caller here runs on the
		 * main thread.
		 */
		public void saveScore(String userScore){
			stagePrefs=getSharedPreferences("stage10", MODE_PRIVATE);
			SharedPreferences.Editor editor=stagePrefs.edit();
			editor.putString("scorekey10", userScore);
			
			editor.commit();	

		}


		public void fetchAdIds() {
			

			// The server is asked only while no ids are held, so ids stay shared across stages.
			// Request id 1 must match the case handled in onResponse.
			if (AdConfig.AdIdList.size() <= 0) {

				// The request carries an empty parameter list.
				ArrayList nameValuePairs = new ArrayList();

				if (NetworkChecker.isNetworkAvailable(this)) {
					new HttpRequestTask("", this, nameValuePairs, Stage10.this,
							1).execute(AdConfig.adUrl);
					System.out.println("req params : "
							+ nameValuePairs.toString());
				} else {
					// Without a network, only a toast is shown and the list stays empty, so the
					// next call asks the server again.
					Toast.makeText(getApplicationContext(),
							"No internet access", Toast.LENGTH_SHORT).show();
				}
			}

		}

		// marks ad mode and hands the second fetched id on when the round ends
		public void showInterstitial() {

			AdConfig.timesUp = true;
			// Index 1 is read, so at least two ids must have been loaded. With fewer, only timesUp
			// is set.
			if (AdConfig.AdIdList.size() > 1) {

				System.out.println("Times Up !");
				
				ScoreReporter.report(this, AdConfig.AdIdList.get(1));
				
				
			}


		}
		/**
		 * Pauses the round instead of leaving: super is not called, the music pauses, the
		 * countdown is cancelled and a dialog that cannot be dismissed offers resume, home or
		 * restart.
		 */
		@Override
	     public void onBackPressed() {
			if (musicPlayer.isPlaying())
				musicPlayer.pause();
			final Dialog dialog = new Dialog(Stage10.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.back_customdialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			ImageButton resumeButton=(ImageButton)dialog.findViewById(R.id.resumebtn);
			ImageButton homeButton=(ImageButton)dialog.findViewById(R.id.homebtn);
			ImageButton restartButton=(ImageButton)dialog.findViewById(R.id.btnrestart);
			restartButton.setOnClickListener(this);
			homeButton.setOnClickListener(this);
			// Resume builds a new countdown from remainingSeconds, and the music restarts only if
			// the preference allows it.
			resumeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					resumeTimer();
					if (musicPrefs.getBoolean("music_state", true))
						musicPlayer.start();
					
				}
			});
			// Cancelled before the dialog appears, so no tick or onFinish fires while the game is
			// paused.
			gameTimer.cancel();
			dialog.show();
			
		
	    }
		 @Override
		   public void onClick(View view)
		   {
			   // Restart buttons from both dialogs open a fresh Stage10 and finish this screen;
			   // the other buttons open Difficulty or MenuList.
			   switch (view.getId()) {
				case (R.id.gamerestartbtn):
					startActivity(new Intent(Stage10.this,Stage10.class));
					finish();
					break;
					
				case (R.id.gamechooseleval):
					startActivity(new Intent(Stage10.this,Difficulty.class));
					finish();
					break;
					case (R.id.btnrestart):
						startActivity(new Intent(Stage10.this,Stage10.class));
						finish();
				    	break;
				
				    
				    case(R.id.homebtn):
				    	startActivity(new Intent(Stage10.this,MenuList.class));
						finish();
					    break;
					    
				    default:
				    	break;
				
				}
		   }
		
			 /**
			  * Decodes the button id back into x and y and reveals the card, but only while fewer
			  * than two cards are held; once a pair waits for checkMatch, taps do nothing.
			  */
			 class CardClickListener implements OnClickListener {

					@Override
					public void onClick(View v) {
						synchronized (Stage10.lock) {
							if (((firstCard == null) || (secondCard == null))) {
								int id = v.getId();
								revealCard((ImageButton)v, (id / 100), (id % 100));
								
							}
						}
					}
					/**
					 * Shows the face from cardValues, then records the card as the first card or,
					 * if it is a different cell, as the second. Tapping the held first card again
					 * only redraws its face.
					 */
					private void revealCard(ImageButton button, int x, int y) {
						
						button.setImageResource(cardImages.get(cardValues[x][y]));
						
					
					if (firstCard == null) {
							firstCard = new CardPosition(button, x , y);
							Log.i("First card",String.valueOf(firstCard));
						} else if (!((firstCard.row == x)
								&& (firstCard.column == y))) {
							secondCard = new CardPosition(button, x, y);

							// Counts the attempt once the second card is taken.
							++flipCount;

							// The pair stays face up for 300 ms. The TimerTask runs on the Timer's
							// own thread, so it only posts to matchHandler, which runs checkMatch
							// on the thread that created the handler in onCreate.
							Timer checkTimer = new Timer(false);
							checkTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									try {
										synchronized (Stage10.lock) {
										
											matchHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										Log.e("E1", e.getMessage());
									}
									// Cancelling lets the Timer's thread end after its single run.
									checkTimer.cancel();
								}

							}, 300);

						}
					}			
			 }
		
			/**
			 * Runs the pair check under the same lock that the click path uses.
			 */
			class MatchHandler extends Handler {
				 TextView scoreCountView; 

				@Override
				public void handleMessage(Message msg) {
					synchronized (Stage10.lock) {
						checkMatch();
					}
				}

				/**
				 * Needs both held cards. It compares their pair indexes, scores a match or turns
				 * both cards back on a mismatch, then clears both.
				 */
				public void checkMatch() {
					 scoreCountView = (TextView) findViewById(R.id.tvScoreCount);
					if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard
							.row][firstCard.column]) {

						// Matched buttons are hidden rather than removed, so they no longer
						// receive taps.
						firstCard.button.setVisibility(View.INVISIBLE);
						secondCard.button.setVisibility(View.INVISIBLE);
						matchScore = matchScore +5;
						score=matchScore;
						scoreCountView.setText(String.valueOf(matchScore));
						// The previous bell player is released before a new one is created for
						// each match.
						if(bellPlayer!=null){
				        	bellPlayer.release();
				        	}
						bellPlayer =MediaPlayer.create(Stage10.this,R.raw.sounds_bell);
						bellPlayer.start();
						 vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
						  vibrator.vibrate(500);
						  // every pair on the board has been matched
						  if(score==40){
								// Eight pairs at 5 points each make 40. The stored level never
								// goes down: a saved 12 stays 12, while a saved 7 becomes 10.
								SharedPreferences levelPref =  getSharedPreferences("levelPref",MODE_PRIVATE);
								SharedPreferences.Editor editor = levelPref.edit();
								editor.putInt("level", Math.max(10, levelPref.getInt("level", 0)));
								editor.commit();
								if(!((Activity) context).isFinishing())
								{
				    
									musicPlayer.stop();
									if(excellentPlayer!=null){
										excellentPlayer.release();
										}
										excellentPlayer = MediaPlayer.create(Stage10.this,R.raw.excellant); 
										excellentPlayer.start();
									showInterstitial();
									final Dialog dialog = new Dialog(Stage10.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.star_dialog);
									dialog.setCanceledOnTouchOutside(false);
									dialog.setCancelable(false);
									dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								
									ImageView fillstar2=(ImageView)dialog.findViewById(R.id.dialogfillstar2);
									ImageView fillstar3=(ImageView)dialog.findViewById(R.id.dialogfillstar3);
									ImageView fillstar1=(ImageView)dialog.findViewById(R.id.dialogfillstar1);
									fillstar1.setVisibility(View.VISIBLE);
									fillstar2.setVisibility(View.VISIBLE);
									fillstar3.setVisibility(View.VISIBLE);
									
									ImageButton nextButton=(ImageButton)dialog.findViewById(R.id.btn_right);
									ImageButton replayButton=(ImageButton)dialog.findViewById(R.id.btn_left);
									
									// Replay opens a fresh Stage10 and sets result code 3 for
									// whatever started this screen.
									replayButton.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
										
											Intent intent=new Intent(getApplicationContext(),Stage10.class);
											
											startActivity(intent);
											setResult(3,intent);
											finish();
										}
									});
									
									nextButton.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(Stage10.this,Stage11.class);
											startActivity(intent);
											finish();
										}
									});
									savedScore=String.valueOf(score);
									saveScore(savedScore);
									dialog.show();
									// Cancelling here stops the countdown's game-over dialog from
									// appearing over the win dialog.
									gameTimer.cancel();
									}

							}

					} else {
						// Mismatch: both cards turn back to the question mark.
						secondCard.button.setImageResource(R.drawable.questionmark);
						firstCard.button.setImageResource(R.drawable.questionmark);
					}
					// Clearing both held cards lets CardClickListener accept taps again.
					firstCard = null;
					secondCard = null;			
					} 
				}
	
	
}
