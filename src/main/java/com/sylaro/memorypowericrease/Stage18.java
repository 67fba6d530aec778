/*
 * Runs a timed memory-matching round on a 4 by 7 grid of face-down image buttons. onCreate sets up
 * music and fonts, then setupBoard starts a 95 second countdown, builds the grid and shuffles pair
 * values into cardValues. Each tap goes through CardClickListener, which flips a card and, once
 * two are up, posts to MatchHandler after 300 ms; checkMatch then hides the pair or turns it back
 * and keeps the score. A round ends when every pair is cleared, which shows a three-star dialog,
 * or when the countdown runs out, which shows stars by score. Both endings save the score under
 * "scorekey18", and a static lock keeps taps and match checks from interleaving.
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

public class Stage18 extends Activity implements OnClickListener, ResponseListener
{
	/**
	 * Static, so every instance of this activity shares them; they stay -1 until setupBoard
	 * assigns them.
	 */
	private static int columns = -1;
	private static int rows = -1;

	/**
	 * Indexed [column][row]; each cell holds a pair index from 0 to size/2 - 1, and exactly two
	 * cells share each index.
	 */
	private int[][] cardValues;
	/**
	 * A list position is a pair index; the entry is the drawable shown when a card with that index
	 * is revealed.
	 */
	private List<Integer> pictureIds;

	/**
	 * Held by onClick and handleMessage, so a tap cannot change firstCard or secondCard while
	 * checkMatch compares and clears them.
	 */
	private static Object lock = new Object();

	private CardClickListener cardListener;
	public MediaPlayer musicPlayer;
	SharedPreferences musicPrefs;
	private Context context;

	private MatchHandler handler;
	private TableLayout table;

	/**
	 * Both non-null means a pair is waiting for checkMatch, and taps are ignored until it clears
	 * them.
	 */
	private CardPosition firstCard;
	private CardPosition secondCard;

	/**
	 * Flipped on every tick inside the warning window, so the countdown shows on one tick and
	 * hides on the next.
	 */
	boolean blinkVisible;
	CountDownTimer timer;
	/**
	 * totalMillis is the countdown length, warningMillis is the remaining time below which it
	 * blinks, and secondsLeft is the last whole-second reading that resumeGame restarts from.
	 */
	long totalMillis, warningMillis, secondsLeft;

	TextView titleView, scoreView, timeLabel, countdownView,hintView;
	/**
	 * points is set equal to matchScore on each match; moveCount counts pair attempts, not single
	 * taps.
	 */
	int moveCount, matchScore;
	Button startButton;
	int points = 0;
	public Vibrator vibrator;
	public MediaPlayer excellentPlayer;
	String scoreText;

	public MediaPlayer bellPlayer;

	SharedPreferences stagePrefs;

	/**
	 * Builds one TableRow holding one card button per column, so the field columns must already be
	 * set.
	 */
	private TableRow createRow(int row)
	{
		Log.i(String.valueOf(row),"createrow");
		TableRow rowView = new TableRow(context);

		TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		rowLayout.setMargins(10, 5, 10, 5);

		rowView.setLayoutParams(rowLayout);

		for (int column = 0; column < columns; column++)
		{

			rowView.addView(createCardButton(column, row));
		}

		return rowView;
	}

	/**
	 * The order matters: startRound starts the countdown first, then rows and columns are stored
	 * before createRow and shuffleCards read them, and cardValues is allocated before the shuffle
	 * fills it. context and cardListener must already be set, as onCreate does.
	 */
	private void setupBoard(int columns, int rows)
	{
		startRound();
		this.rows = rows;
		this.columns = columns;

		this.cardValues = new int[this.columns][this.rows];
		Log.i(String.valueOf(this.cardValues),"cardsdata");
		// The grid goes into a new TableLayout inside TableRow03, and the table field now points
		// at that new layout.
		TableRow boardRow = (TableRow) findViewById(R.id.TableRow03);
		table = new TableLayout(context);
		boardRow.addView(table);
		
		Log.i(String.valueOf(boardRow),"value of table row");

		for (int row = 0; row < this.rows; row++)
		{                                                      
			table.addView(this.createRow(row));
		}

		// Cleared so the first tap on the new board starts a pair.
		this.firstCard = null;

		shuffleCards();

		moveCount = 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(int column, int row)
	{
		ImageButton cardButton = new ImageButton(context);
		cardButton.setImageResource(R.drawable.questionmark);
		
		cardButton.setBackground(null);

		// the id encodes the card's column and row
		cardButton.setId(column * 100 + row);
		cardButton.setOnClickListener(this.cardListener);
		return cardButton;
	}

	/**
	 * Created in onCreate on the UI thread, so messages sent from the timer thread run checkMatch
	 * on the UI thread, where views may be changed.
	 */
	class MatchHandler extends Handler
	{
		TextView scoreCountView;

		/**
		 * On equal values both buttons are hidden, 5 is added to matchScore and points, a bell
		 * plays and the phone vibrates for 500 ms; otherwise both cards turn face down and stay
		 * tappable.
		 */
		public void checkMatch(){
			scoreCountView = (TextView) findViewById(R.id.tvScoreCount);


			if (Stage18.this.cardValues[Stage18.this.secondCard.row][Stage18.this.secondCard.column] == Stage18.this.cardValues[Stage18.this.firstCard.row][Stage18.this.firstCard.column])
			{
				Stage18.this.firstCard.button.setVisibility(View.INVISIBLE);
				Stage18.this.secondCard.button.setVisibility(View.INVISIBLE);

				points = matchScore += 5;

				scoreCountView.setText(String.valueOf(matchScore));

				// The previous bell player is released before a new one is made, so repeated
				// matches do not pile up open players.
				if (bellPlayer != null) 
				{
					bellPlayer.release();
				}
				bellPlayer = MediaPlayer.create(Stage18.this, R.raw.sounds_bell);
				bellPlayer.start();

				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);


				// Each match adds 5, so 70 means all 14 pairs of the 4 by 7 board are cleared.
				// Reaching it records level 18 under "level" in "levelPref", unless a higher
				// level is saved already.
				if (points==70)
				{

					SharedPreferences levelPrefs = getSharedPreferences("levelPref",MODE_PRIVATE);
					SharedPreferences.Editor levelEditor = levelPrefs.edit();
					levelEditor.putInt("level",Math.max(18, levelPrefs.getInt("level", 0)));
					levelEditor.commit();

					// Skips the win dialog and sounds when the activity is already closing.
					if(!((Activity) context).isFinishing())
					{
						musicPlayer.stop();
						if (excellentPlayer != null) 
						{

							excellentPlayer.release();
						}

						excellentPlayer = MediaPlayer.create(Stage18.this,R.raw.excellant);

						excellentPlayer.start();
						notifyTimesUp();

						final Dialog dialog = new Dialog(Stage18.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.star_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);

						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
								Color.TRANSPARENT));
						ImageView star1 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar1);
						ImageView star2 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar2);
						ImageView star3 = (ImageView) dialog
								.findViewById(R.id.dialogfillstar3);
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						star3.setVisibility(View.VISIBLE);

						ImageButton right = (ImageButton) dialog.findViewById(R.id.btn_right);
						ImageButton left = (ImageButton) dialog.findViewById(R.id.btn_left);
						// Left button starts a fresh Stage18, sets result code 3 and closes this
						// one.
						left.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(),Stage18.class);
								startActivity(intent);

								setResult(3, intent);
								finish();

							}
						});


						// Right button opens Stage19 and closes this one.
						right.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Stage18.this,Stage19.class);
								startActivity(intent);
								finish();

							}
						});

						scoreText = String.valueOf(points);
						saveScore(scoreText);

						dialog.show();
						// Cancelling the countdown here stops onFinish from showing the game-over
						// dialog after a win.
						timer.cancel();

					}


				}

			}
			else
			{
				Stage18.this.secondCard.button
				.setImageResource(R.drawable.questionmark);
				Stage18.this.firstCard.button
				.setImageResource(R.drawable.questionmark);


			}

			// Clearing both lets taps through again, since onClick ignores taps while both are
			// set.
			Stage18.this.firstCard = null;
			Stage18.this.secondCard = null;


		}
		@Override
		public void handleMessage(Message msg)
		{
			synchronized (lock)
			{
				checkMatch();
			}
		}
	}

	class CardClickListener implements OnClickListener
	{

		/**
		 * Shows the picture for the value at [column][row]. With no first card, this one becomes
		 * first. Otherwise a card in a different position becomes the second, the move is counted,
		 * and a check is sent after 300 ms, so the player sees the second picture before it is
		 * hidden or turned back.
		 */
		private void revealCard(ImageButton cardButton,

				int column, int row)
		{
			cardButton.setImageResource(pictureIds.get(cardValues[column][row]));

			if (firstCard == null)
			{
				firstCard = new CardPosition(cardButton, column, row);
				Log.i("First card", String.valueOf(firstCard));
			}

			else

			{
				if (!(firstCard.row == column && firstCard.column == row))
				{
					secondCard = new CardPosition(cardButton, column, row);

					moveCount++;

					// Timer(false) runs on its own non-daemon thread, and the task cancels its
					// Timer after sending, so each pair attempt uses one short-lived thread.
					Timer t = new Timer(false);
					t.schedule(new TimerTask()
					{

						@Override
						public void run()
						{
							try
							{
								synchronized (lock)
								{
									// The message content is not read; any message makes the
									// handler run checkMatch.
									handler.sendEmptyMessage(0);
								}
							}
							catch (Exception e)
							{
								Log.e("E1", e.getMessage());
							}
							t.cancel();
						}
					}, 300);

				}
			}

		}

		@Override
		public void onClick(View v)
		{

			synchronized (lock)
			{


				// Ignores taps between the second reveal and the delayed checkMatch.
				if (firstCard != null && secondCard != null)
				{

					return;
				}

				int location = v.getId();
				// Example: id 306 gives column 306 / 100 = 3 and row 306 % 100 = 6, which is the
				// bottom-right card of the 4 by 7 grid.
				int column = location / 100;
				int row = location % 100;
				this.revealCard((ImageButton) v, column, row);

			}
		}

	}

	/**
	 * Holds 21 drawables, but on the 4 by 7 board the pair indexes run only from 0 to 13, so card1
	 * to card14 appear.
	 */
	private void loadCardImages()
	{
		pictureIds = new ArrayList<Integer>();

		pictureIds.add(R.drawable.card1);
		pictureIds.add(R.drawable.card2);
		pictureIds.add(R.drawable.card3);
		pictureIds.add(R.drawable.card4);
		pictureIds.add(R.drawable.card5);
		pictureIds.add(R.drawable.card6);
		pictureIds.add(R.drawable.card7);
		pictureIds.add(R.drawable.card8);
		pictureIds.add(R.drawable.card9);
		pictureIds.add(R.drawable.card10);
		pictureIds.add(R.drawable.card11);
		pictureIds.add(R.drawable.card12);
		pictureIds.add(R.drawable.card13);
		pictureIds.add(R.drawable.card14);
		pictureIds.add(R.drawable.card15);
		pictureIds.add(R.drawable.card16);
		pictureIds.add(R.drawable.card17);
		pictureIds.add(R.drawable.card18);
		pictureIds.add(R.drawable.card19);
		pictureIds.add(R.drawable.card20);
		pictureIds.add(R.drawable.card21);
	}

	/**
	 * Fills every cell by drawing the numbers 0 to size-1 at random without replacement, one per
	 * cell, from the last cell back to the first.
	 */
	private void shuffleCards()
	{
		try
		{
			int size = rows * columns;
			int drawn=0;
	
			
			Log.i("loadCards()", "size=" + size);

			ArrayList<Integer> list = new ArrayList<Integer>();

			for (int i = 0; i < size; i++)
			{
				list.add(i);
			}

			Random r = new Random();

			// Each step picks a random position among the i + 1 numbers still in the list and
			// removes it, so every number is used exactly once.
			for (int i = size - 1; i >= 0; i--)
			{
				int t = 0;

				if (i > 0)
				{
					t = r.nextInt(i + 1);
					Log.i(String.valueOf(hintView),"textspace");
				}

				// Example with size 28: drawn values 3 and 17 both give 3 % 14 = 3, and i = 27
				// writes to cardValues[27 % 4][27 / 4] = cardValues[3][6].
				drawn = list.remove(t);

			    Log.i("Tvalue", String.valueOf(drawn));

				// each value appears twice, giving pairs of cards
				cardValues[i % columns][i / columns] = drawn % (size / 2);

				Log.i("loadCards()", "card[" + i % columns + "][" + i / columns
						+ "]=" + cardValues[i % columns][i / columns]);
			}
		}
		catch (Exception e)
		{
			
			Log.e("loadCards()", e + "");
		}

	}

	/**
	 * Used by resumeGame and works like startBlinkingTimer; the style is reset to normal first
	 * because an earlier warning window may have left it blinking.
	 */
	private void startTimer()
	{
		countdownView.setTextAppearance(getApplicationContext(),R.style.normalText);
		// Ticks every 500 ms, so the blink turns on and off each half second.
		timer = new CountDownTimer(totalMillis, 500) {


			@Override
			public void onFinish() 
			{

				if(!((Activity) context).isFinishing())
				{

					musicPlayer.stop();
					notifyTimesUp();

					final Dialog dialog = new Dialog(Stage18.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);

					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
							Color.TRANSPARENT));
					ImageView star1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);

					ImageView levelBtn = (ImageView) dialog.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) dialog.findViewById(R.id.gamerestartbtn);

					restartBtn.setOnClickListener(Stage18.this);
					levelBtn.setOnClickListener(Stage18.this);

					// Scores from 0 to 30 show no star, 35 to 50 show one and 55 to 65 show two.
					// The third star is never shown here, since reaching 70 ends the round through
					// checkMatch and cancels this timer.
					if (points == 0) {
						scoreText = String.valueOf(points);
					}
					
					else if(points == 5)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 10)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 15)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 20)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 25)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 30)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 35)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 40)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 45)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 50)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 55)
					{
						star1.setVisibility(View.VISIBLE);
                         star2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 60)
					{
						star1.setVisibility(View.VISIBLE);
                         star2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 65)
					{
						star1.setVisibility(View.VISIBLE);
                         star2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}

					saveScore(scoreText);

					dialog.show();

				}
			}

			@Override
			public void onTick(long millisUntilFinished) 
			{
				// Integer division truncates; at 42700 ms left, secondsLeft becomes 42.
				secondsLeft = millisUntilFinished / 1000;



				if(millisUntilFinished < warningMillis) 
				{

					countdownView.setTextAppearance(getApplicationContext(),R.style.blinkText);


					if (blinkVisible) {
						countdownView.setVisibility(View.VISIBLE);
					} else {
						countdownView.setVisibility(TextView.INVISIBLE);
					}

					blinkVisible = !blinkVisible;

				} 

				// Formats minutes and seconds as two digits each; 94 seconds shows as "01:34".
				countdownView.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));
			}
		}.start();
	}

	/**
	 * Used by startRound; its behaviour matches startTimer, and only the totalMillis and
	 * warningMillis set by the caller differ.
	 */
	private void startBlinkingTimer()
	{
		countdownView.setTextAppearance(getApplicationContext(),R.style.normalText);
		timer = new CountDownTimer(totalMillis, 500) {


			@Override
			public void onFinish() 
			{
				if(!((Activity) context).isFinishing())
				{

					musicPlayer.stop();
					notifyTimesUp();


					final Dialog dialog = new Dialog(Stage18.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);

					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
							Color.TRANSPARENT));
					ImageView star1 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					ImageView star2 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					ImageView star3 = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);

					ImageView levelBtn = (ImageView) dialog.findViewById(R.id.gamechooseleval);
					ImageView restartBtn = (ImageView) dialog.findViewById(R.id.gamerestartbtn);

					restartBtn.setOnClickListener(Stage18.this);
					levelBtn.setOnClickListener(Stage18.this);
					
					if (points == 0) {
						scoreText = String.valueOf(points);
					}
					
					else if(points == 5)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 10)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 15)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 20)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 25)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 30)
					{
						scoreText = String.valueOf(points);

					}
					else if(points == 35)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 40)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 45)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 50)
					{
						star1.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 55)
					{
						star1.setVisibility(View.VISIBLE);
                         star2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 60)
					{
						star1.setVisibility(View.VISIBLE);
                         star2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}
					else if(points == 65)
					{
						star1.setVisibility(View.VISIBLE);
                         star2.setVisibility(View.VISIBLE);

						scoreText = String.valueOf(points);

					}

					saveScore(scoreText);

					dialog.show();

				}
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				secondsLeft = millisUntilFinished / 1000;



				if(millisUntilFinished < warningMillis) 
				{

					countdownView.setTextAppearance(getApplicationContext(),R.style.blinkText);


					if (blinkVisible) {
						countdownView.setVisibility(View.VISIBLE);
					} else {
						countdownView.setVisibility(TextView.INVISIBLE);
					}

					blinkVisible = !blinkVisible;

				}

				countdownView.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));
			}
		}.start();
	}

	private void bindTimeView()
	{
		countdownView = (TextView) findViewById(R.id.tvTimeCount);
	}

	/**
	 * Sets a 95 second round that blinks in its last 30 seconds. It must run after setContentView,
	 * because bindTimeView looks up the countdown view.
	 */
	public void startRound()
	{
		bindTimeView();
		totalMillis = 95000;
		warningMillis = 30000;
		startBlinkingTimer();
	}
	/**
	 * Overwrites any earlier score under "scorekey18" in the "stage18" file; commit writes
	 * synchronously.
	 */
	public void saveScore(String scoreText)
	{
		stagePrefs = getSharedPreferences("stage18", MODE_PRIVATE);
		SharedPreferences.Editor editor =  stagePrefs.edit();
		editor.putString("scorekey18",scoreText);
		editor.commit();
	}


	/**
	 * Expects a JSON array of objects that each have an "id" and appends every non-empty id to
	 * AdConfig.AdIdList. An exception stops parsing, but ids already added stay in the list.
	 */
	public void loadAdIds(String json){
		try{

			JSONArray jsonArray = new JSONArray(json);
			for(int i=0;i< jsonArray.length();i++)
			{
				JSONObject jsonObject =jsonArray.getJSONObject(i);
				if(!TextUtils.isEmpty(jsonObject.getString("id")))
					AdConfig.AdIdList.add(jsonObject.getString("id"));

				Log.v("here","here admob id: " + jsonObject.getString("id"));

			}
		}catch(Exception exception){exception.printStackTrace();}
	}
	/**
	 * Requests ids only while the shared list is empty, so once ids are loaded later screens skip
	 * the request.
	 */
	public void requestAdIds(){
		if(AdConfig.AdIdList.size()<=0){
			ArrayList nameValuePairs =new ArrayList();
			if(NetworkChecker.isNetworkAvailable(this)){
				new HttpRequestTask("",this, nameValuePairs,this,1).execute(AdConfig.adUrl);
				System.out.println("req params : " + nameValuePairs.toString());
			}
			else{
				Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onResponse(String result, int requestCode) {
		if(result!=null){
			// Request code 1 matches the code passed to HttpRequestTask in requestAdIds.
			switch(requestCode){
				case 1:
					loadAdIds(result);
					break;
				default:break;
			}

		}
	}

	/**
	 * Always sets the shared timesUp flag, but reports only when at least two ids are loaded,
	 * using the second one.
	 */
	public void notifyTimesUp(){
		AdConfig.timesUp=true;
		if(AdConfig.AdIdList.size()>1){
			System.out.println("Times Up !");
			ScoreReporter.report(this,AdConfig.AdIdList.get(1));
		}
	}

	/**
	 * Restarts the countdown from the whole seconds saved at the last tick; for example 42 seconds
	 * become 42000 ms. The warning window is now 20 seconds instead of 30.
	 */
	public void resumeGame() 
	{
		bindTimeView();
		countdownView.setVisibility(View.VISIBLE);
		totalMillis = secondsLeft * 1000;

		warningMillis = 20000;

		startTimer();
	}
	@Override
	public void onBackPressed() {
		if (musicPlayer.isPlaying())
			musicPlayer.pause();
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		ImageButton resumeBtn = (ImageButton) dialog.findViewById(R.id.resumebtn);
		ImageButton homeBtn = (ImageButton) dialog.findViewById(R.id.homebtn);
		ImageButton restartBtn = (ImageButton) dialog.findViewById(R.id.btnrestart);
		restartBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		resumeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();

				resumeGame();
				if (musicPrefs.getBoolean("music_state", true))
					musicPlayer.start();

			}
		});

		timer.cancel();
		dialog.show();

	}



	@Override
	public void onClick(View view) {

		switch(view.getId()){
		case R.id.gamechooseleval:
			Intent choose=new Intent(Stage18.this,Difficulty.class);
			startActivity(choose);
			finish();

			break;
		case R.id.gamerestartbtn:
			Intent restart=new Intent(Stage18.this,Stage18.class);
			startActivity(restart);
			finish();

			break;
		case R.id.homebtn:
			Intent home = new Intent(Stage18.this,MenuList.class);
			startActivity(home);
			finish();

			break;
		case R.id.btnrestart:	
			Intent res = new Intent(Stage18.this,Stage18.class);
			startActivity(res);

			finish();
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created here on the UI thread, before any card can be tapped, so the timer task always
		// finds it.
		handler = new MatchHandler();

		loadCardImages();
		requestAdIds();
		setContentView(R.layout.stag1);

		musicPrefs = getSharedPreferences("musicPreferance", Context.MODE_PRIVATE);

		if (musicPlayer != null) {
			musicPlayer.release();
		}
		musicPlayer = MediaPlayer.create(this, R.raw.dream_christmstone);

		// Music plays and loops unless "music_state" is false; it defaults to true.
		if (musicPrefs.getBoolean("music_state", true)) {
			musicPlayer.start();
			musicPlayer.setLooping(true);
		}     
		timeLabel = (TextView) findViewById(R.id.txttime);
		scoreView = (TextView) findViewById(R.id.txtscore);        
		titleView = (TextView) findViewById(R.id.texttitle); 

		Typeface myfont= Typeface.createFromAsset(this.getAssets(),"Phosphate.ttc");
		timeLabel.setTypeface(myfont);

		titleView.setText("LEVAL 18");

		scoreView.setTypeface(myfont);
		titleView.setTypeface(myfont);

		startButton = (Button) findViewById(R.id.startbtn);

		// cardListener and context must be set before setupBoard, because createCardButton and
		// createRow use them.
		this.cardListener = new CardClickListener();
		table = (TableLayout) findViewById(R.id.TableLayout03); 
		context = table.getContext();

		if(((Activity) context).isFinishing())
		{
			setupBoard(4,7);
		} 
		else
		{
			setupBoard(4,7);
		}

	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		timer.cancel();
		// bellPlayer and excellentPlayer exist only after a match or a win, so they are checked
		// for null first.
		musicPlayer.release();
		if (bellPlayer != null)
			bellPlayer.release();
		if (excellentPlayer != null)
			excellentPlayer.release();
		super.onDestroy();
	}
}
