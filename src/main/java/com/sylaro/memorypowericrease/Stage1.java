/*
 * Runs the first level of a card-matching memory game: a 2x2 board of face-down image buttons, a
 * 15 second countdown, looping music and a fetch of ad ids. onCreate loads images and sound,
 * requests ad ids, then buildBoard starts the countdown, lays out the buttons and shuffles pair
 * values into cardValues. Card clicks go through CardClickListener, which keeps at most two
 * revealed positions and, 300 ms after the second, posts to ScoreHandler to compare them; the
 * static lock guards firstCard and secondCard across the click, timer-thread and handler paths. A
 * score of 10 cancels the countdown and shows the win dialog, while the countdown running out
 * shows the game-over dialog; both save the score and call onGameEnd.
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

public class Stage1 extends Activity implements android.view.View.OnClickListener, ResponseListener {
	private Context context;
	private TableLayout tableLayout;
	private List<Integer> cardImages;
	private CardPosition firstCard;
	private CardPosition secondCard;
	private CardClickListener cardListener;
	/**
	 * Pair value for each card, indexed [column][row]; the value is also the index into
	 * cardImages, and shuffleCards puts each value on two cards when the card count is even.
	 */
	private int[][] cardValues;
	private ScoreHandler scoreHandler;
	/**
	 * Board size kept in static fields; -1 until buildBoard sets them, and createRow and
	 * shuffleCards read them.
	 */
	private static int rowCount = -1;
	private static int columnCount = -1;
	/**
	 * Static monitor shared by card clicks, the delay timer task and the handler's match check.
	 */
	private static Object lock = new Object();
	private MediaPlayer bellPlayer, musicPlayer;
	public Vibrator vibrator;
	ImageView star1View, star2View, star3View;
	/**
	 * Flips on every warning tick, so the countdown text alternates between visible and invisible
	 * every 500 ms.
	 */
	boolean blinkOn;
	int currentScore = 0;
	long totalTimeMs, timeWarningMs;
	CountDownTimer cTimer;
	TextView titleView;
	TextView timeCountView, timeView, scoreView;
	/**
	 * Whole seconds left at the last tick; resumeGame restarts the countdown from this value.
	 */
	long secondsLeft;
	SharedPreferences stagePrefs, musicPrefs;
	/**
	 * Score string passed to saveScore; the game-over branches assign it only for scores 0 and 5,
	 * otherwise the earlier value stays.
	 */
	String scoreText;
	int matchScore, moveCount;

	// * This function creates a new dynamic row.
	// *
	// * @param rowNumber
	// * number of the row to be created
	// * @return the row created
	private TableRow createRow(final int rowNumber) {
		TableRow row = new TableRow(this);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 15, 0, 15);
		row.setLayoutParams(params);
		// Each row holds columnCount cards, so columnCount must be set first; buildBoard assigns
		// it before creating rows.
		for (int i = 0; i < columnCount; i++) {
			row.addView(createCardButton(i, rowNumber));
		}
		return row;
	}

	// * This function builds the board for the game. It creates at first the
	// * dynamic rows needed for the game and then fills each column in each row
	// * with a dynamically generated card
	// *
	// * @param cols
	// * number of columns for this game
	// * @param rows
	// * number of rows for this game
	private void buildBoard(int cols, int rows) {
		// setupGame binds the time view and starts the countdown before any card exists, so the
		// clock runs from board creation.
		setupGame();
		rowCount = rows;
		columnCount = cols;

		// Allocated as [columns][rows] to match the [col][row] indexing in shuffleCards and
		// revealCard.
		cardValues = new int[columnCount][rowCount];

		Log.i(String.valueOf(cardValues), "cardsdata");

		TableRow tableRow = (TableRow) findViewById(R.id.TableRow03);
		// Cards go into a new TableLayout nested inside TableRow03, and this replaces the
		// tableLayout field assigned in onCreate.
		tableLayout = new TableLayout(context);
		tableRow.addView(tableLayout);
		Log.i(String.valueOf(tableRow), "value of table row");
		for (int i = 0; i < rowCount; i++) {
			tableLayout.addView(createRow(i));
		}
		// Clears any half-made selection; shuffleCards then relies on rowCount, columnCount and
		// cardValues already being set.
		this.firstCard = null;
		shuffleCards();
		moveCount = 0;
	}

	// * This function is used to create a new card. The card is a button so
	// * others peronsn can know that this is clickable.

	// * @param colIndex
	// * index of the column for this card
	// * @param rowIndex
	// * index of the row for this card
	// * @return a new card dynamically generated
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createCardButton(final int colIndex, final int rowIndex) {
		ImageButton card = new ImageButton(context);
		card.setImageResource(R.drawable.questionmark);
		// setBackground needs API 16, which the TargetApi annotation on this method records.
		card.setBackground(null);
		card.setMaxHeight(250);
		card.setMaxWidth(250);
		// Encodes the position as col*100+row, which CardClickListener.onClick splits back with
		// /100 and %100; column 1, row 0 gives 100, decoding to x=1, y=0. This works only while
		// row indexes stay below 100.
		card.setId(colIndex * 100 + rowIndex);
		card.setOnClickListener(cardListener);
		
		return card;
	}

	// Load all the images used on the cards for the game into an array
	private void loadCardImages() {
		// The list index is the card value, so value v shows card(v+1); a 2x2 board uses values 0
		// and 1 only, and a board can have at most 21 pairs.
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

	private void shuffleCards() {
		try {
			// Deals the cards by drawing the numbers 0..size-1 in random order and folding each
			// into a pair value.
			int size = rowCount * columnCount;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {
				list.add(i);
			}
			Random r = new Random();
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					// Random index in [0,i]; the list holds exactly i+1 numbers at this point, so
					// the index is always in range.
					t = r.nextInt(i + 1);
					Log.i("tvalue", String.valueOf(t));
				}
				// remove(int) removes by index and returns the number stored there.
				t = list.remove(t);
				Log.i("Tvalue", String.valueOf(t));
				// Cell i maps to column i%cols and row i/cols. With size 4, size/2 is 2, so the
				// drawn numbers 0..3 become values 0,1,0,1: one pair of each.
				cardValues[i % columnCount][i / columnCount] = t % (size / 2);
				Log.i("loadCards()", "card[" + (i % columnCount) + "]["
						+ (i / columnCount) + "]="
						+ cardValues[i % columnCount][i / columnCount]);
			}
		} catch (Exception e) {
			// Any failure, such as a one-card board where size/2 is zero, is only logged and
			// leaves cardValues unfilled from that cell on.
			Log.e("loadCards()", e + "");
		}
	}

	/**
	 * Same countdown as startTimer, used by resumeGame to continue from secondsLeft; it differs
	 * only in its game-over branch, where a score of 0 also shows the first star.
	 */
	private void startBlinkTimer(){
		timeCountView.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		// Ticks every 500 ms; onTick redraws the time and onFinish shows the game-over dialog.
		cTimer = new CountDownTimer(totalTimeMs, 500) {
			public void onTick(long millisUntilFinished) {
				Log.i("leftsconds", String.valueOf(millisUntilFinished));
				// Truncates to whole seconds, e.g. 14700 ms left gives 14.
				secondsLeft = millisUntilFinished / 1000;
				Log.i(String.valueOf(secondsLeft), "Secondsdatadefine");
				// Below timeWarningMs the text switches to the blink style and toggles visibility
				// on each 500 ms tick.
				if (millisUntilFinished < timeWarningMs) {

					timeCountView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkOn)
						timeCountView.setVisibility(View.VISIBLE);
					else
						timeCountView.setVisibility(View.INVISIBLE);
					blinkOn = !blinkOn;
				}
				// Formats mm:ss, e.g. 75 seconds shows 01:15.
				timeCountView.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));
			}

			public void onFinish() {
				// context was taken from a view of this activity in onCreate and is cast back
				// here, so the dialog is skipped when the activity is already closing.
				if(!((Activity)context).isFinishing()){
				musicPlayer.stop();
				onGameEnd();
				final Dialog dialog = new Dialog(Stage1.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.gameoverdialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				star1View = (ImageView) dialog
						.findViewById(R.id.gamedialogfillstar1);
				star2View = (ImageView) dialog
						.findViewById(R.id.gamedialogfillstar2);
				star3View = (ImageView) dialog
						.findViewById(R.id.gamedialogfillstar3);
				
				ImageView levelBtn=(ImageView)dialog.findViewById(R.id.gamechooseleval);
				ImageView restartBtn=(ImageView)dialog.findViewById(R.id.gamerestartbtn);
				// Both dialog buttons go to the activity's onClick, which switches on their ids.
				restartBtn.setOnClickListener(Stage1.this);
				levelBtn.setOnClickListener(Stage1.this);
				// Only scores 0 and 5 are handled here; at 10, checkMatch cancels this timer.
				if (currentScore == 0) {
					scoreText=String.valueOf(currentScore);
					star1View.setVisibility(View.VISIBLE);
				} else if (currentScore == 5) {
					star1View.setVisibility(View.VISIBLE);
					scoreText=String.valueOf(currentScore);
				}
				
				Log.i("scorevaluek",scoreText);
				// Saves under scoreKey1 in the stage1 preferences before the dialog shows.
				saveScore(scoreText);
				
				dialog.show();
			}
			}

		}.start();
	
		}
	private void startTimer() {

		timeCountView.setTextAppearance(getApplicationContext(),
				R.style.normalText);
		cTimer = new CountDownTimer(totalTimeMs, 500) {
			public void onTick(long millisUntilFinished) {
				Log.i("leftsconds", String.valueOf(millisUntilFinished));

				secondsLeft = millisUntilFinished / 1000;
				Log.i(String.valueOf(secondsLeft), "Secondsdatadefine");
				// setupGame sets the warning threshold (20000 ms) above the total time (15000 ms),
				// so every tick of the first countdown takes this blink branch.
				if (millisUntilFinished < timeWarningMs) {
					/* Blink in the last x seconds */
					timeCountView.setTextAppearance(getApplicationContext(),
							R.style.blinkText);
					if (blinkOn)
						timeCountView.setVisibility(View.VISIBLE);
					else
						timeCountView.setVisibility(View.INVISIBLE);
					blinkOn = !blinkOn;
				}
				timeCountView.setText(String.format("%02d", secondsLeft / 60)
						+ ":" + String.format("%02d", secondsLeft % 60));
				
			}

			public void onFinish() {
				if(!((Activity)context).isFinishing()){
					musicPlayer.stop();
					onGameEnd();
					final Dialog dialog = new Dialog(Stage1.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.gameoverdialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					star1View = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar1);
					star2View = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar2);
					star3View = (ImageView) dialog
							.findViewById(R.id.gamedialogfillstar3);
					
					ImageView levelBtn=(ImageView)dialog.findViewById(R.id.gamechooseleval);
					ImageView restartBtn=(ImageView)dialog.findViewById(R.id.gamerestartbtn);
					restartBtn.setOnClickListener(Stage1.this);
					levelBtn.setOnClickListener(Stage1.this);
					// Unlike startBlinkTimer, a score of 0 here shows no star.
					if (currentScore == 0) {
						scoreText=String.valueOf(currentScore);
					} else if (currentScore == 5) {
						star1View.setVisibility(View.VISIBLE);
						scoreText=String.valueOf(currentScore);
					}
					saveScore(scoreText);
					dialog.show();
				}
				
			}

		}.start();

	}

	private void bindTimeView() {

		// Bound again by setupGame and resumeGame before each countdown starts, since both timers
		// write to this view.
		timeCountView = (TextView) findViewById(R.id.tvTimeCount);

	}

	public void setupGame() {

		bindTimeView();

		totalTimeMs = 15000;
		timeWarningMs = 20000;
		startTimer();

	}

	public void parseAdIds(String json) {
		try {
			// read json
			JSONArray jsonAds = new JSONArray(json);
			for (int i = 0; i < jsonAds.length(); i++) {
				JSONObject jsonObject = jsonAds.getJSONObject(i);
				// Empty ids are skipped; repeated ids are appended again.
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
		// Null results and request codes other than 1 are ignored.
		if (result != null) {
			switch (requestCode) {
			case 1: {
				parseAdIds(result);
			}
				break;
			}
		}
	}

	public void resumeGame() {


		bindTimeView();

		// Whole seconds only, so the fraction past the last tick is dropped; a pause at 9700 ms
		// resumes from 9000 ms.
		totalTimeMs = secondsLeft * 1000;
		timeWarningMs = 20000;
		startBlinkTimer();

	}

	public void saveScore(String score) {

		// Private preferences file stage1; commit writes synchronously and each call overwrites
		// the previous score.
		stagePrefs = getSharedPreferences("stage1", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stagePrefs.edit();
		editor.putString("scoreKey1", score);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void fetchAds() {
		// request the ad ids only when none are loaded yet
		if (AdConfig.AdIdList.size() <= 0) {
			// Sent empty, so the request carries no parameters.
			ArrayList nameValuePairs = new ArrayList();
			if (NetworkChecker.isNetworkAvailable(this)) {
				// Request code 1 is the one onResponse routes to parseAdIds.
				new HttpRequestTask("", this, nameValuePairs, this, 1)
						.execute(AdConfig.adUrl);
				System.out.println("req params : " + nameValuePairs.toString());
			} else
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
		}
	}

	public void onGameEnd() {
		// Sets AdConfig.timesUp and, when at least two ad ids are loaded, passes the one at index
		// 1 to ScoreReporter.report; with fewer ids only the flag changes.
		AdConfig.timesUp = true;
		if (AdConfig.AdIdList.size() > 1){
			System.out.println("Times Up !");
			ScoreReporter.report(this, AdConfig.AdIdList.get(1));
		}
	}

	// Checks whether the two revealed cards match when the delayed message arrives
	class ScoreHandler extends Handler {
		TextView scoreView;

		@Override
		public void handleMessage(Message msg) {
			// The handler is created in onCreate, so this runs on the main thread, holding the
			// same lock as the click listener and the timer task.
			synchronized (lock) {
				checkMatch();
			}
		}

		public void checkMatch() {
			scoreView = (TextView) findViewById(R.id.tvScoreCount);
			// A match hides both cards and adds 5; a miss turns both face down again; either way
			// the selection is cleared afterwards.
			if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {

				firstCard.button.setVisibility(View.INVISIBLE);
				secondCard.button.setVisibility(View.INVISIBLE);
				currentScore += 5;
				matchScore = currentScore;
				scoreView.setText(String.valueOf(matchScore));
				/* play bell after match */
				if (bellPlayer != null)
					bellPlayer.release();
				bellPlayer = MediaPlayer.create(Stage1.this, R.raw.sounds_bell);
				bellPlayer.start();
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				// set level
				if (currentScore == 10) {
					SharedPreferences levelPrefs=getSharedPreferences("levelPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt=levelPrefs.edit();
					// Reaching 10 stores level 1 in levelPref unless a higher level is saved already.
					edt.putInt("level",Math.max(1, levelPrefs.getInt("level", 0)));
					edt.commit();
					
					if(!((Activity)context).isFinishing()){
					musicPlayer.stop();
					if (bellPlayer != null)
						bellPlayer.release();
					bellPlayer = MediaPlayer.create(Stage1.this,
							R.raw.excellant);
					bellPlayer.start();
					final Dialog dialog = new Dialog(Stage1.this);
					onGameEnd();
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.star_dialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					ImageView star2 = (ImageView) dialog
							.findViewById(R.id.dialogfillstar2);
					ImageView star3 = (ImageView) dialog
							.findViewById(R.id.dialogfillstar3);
					ImageView star1 = (ImageView) dialog
							.findViewById(R.id.dialogfillstar1);
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.VISIBLE);
					star3.setVisibility(View.VISIBLE);
					ImageButton rightBtn = (ImageButton) dialog
							.findViewById(R.id.btn_right);
					ImageButton leftBtn = (ImageButton) dialog
							.findViewById(R.id.btn_left);
					// Left button replays this level; right button stops the sound and opens
					// Stage2.
					leftBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(getApplicationContext(),
									Stage1.class));
							finish();

						}
					});
					rightBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							bellPlayer.stop();

							startActivity(new Intent(getApplicationContext(),
									Stage2.class));

							finish();

						}
					});
					scoreText=String.valueOf(currentScore);
					Log.i("scorevaluek", scoreText);
					saveScore(scoreText);
					dialog.show();
					// Cancelling the countdown keeps onFinish from showing the game-over dialog
					// over the win dialog.
					cTimer.cancel();
				}
				}
			} else {
				secondCard.button.setImageResource(R.drawable.questionmark);
				firstCard.button.setImageResource(R.drawable.questionmark);

			}
			// Clearing both lets CardClickListener.onClick accept clicks again.
			firstCard = null;
			secondCard = null;
		}

	}

	// * This object is used to handle the click events on each card

	class CardClickListener implements View.OnClickListener {

		// * This function flips the card, to show the front image of the card.
		// * The first click stores the first card; a click on a different
		// * second card schedules an internal task that checks whether the
		// * two cards match
		// *
		// * @param btnCard
		// * card to be flipped
		// * @param col
		// * index of the column
		// * @param row
		// * index of the row
		private void revealCard(final ImageButton btnCard, final int col,
				final int row) {
			// The face shows at once, for the first and the second pick alike.
			btnCard.setImageResource(cardImages
					.get(cardValues[col][row]));
			if (firstCard == null) {
				firstCard = new CardPosition(btnCard, col, row);
				Log.i("First card", String.valueOf(firstCard));
			} else {
				// When this position differs from the stored first one, it is recorded as the
				// second card and counted as a move.
				if (firstCard.row != col || firstCard.column != row) {
					secondCard = new CardPosition(btnCard, col, row);
					moveCount++;
					// Non-daemon timer thread; after 300 ms it posts message 0 so the check runs
					// on the handler's thread, then cancels itself to end the thread.
					Timer t = new Timer(false);
					t.schedule(new TimerTask() {
						public void run() {
							try {
								synchronized (lock) {
									scoreHandler.sendEmptyMessage(0);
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

		public void onClick(View view) {
			synchronized (lock) {
				// Clicks are ignored while two revealed cards wait for the check.
				if (firstCard != null && secondCard != null) {
					return;
				}
				int id = view.getId();
				// Splits the id set by createCardButton back into column x and row y.
				int x = id / 100;
				int y = id % 100;
				revealCard((ImageButton) view, x, y);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Pauses the music and the countdown behind a pause dialog that cannot be cancelled, so
		// only its buttons close it.
		if (musicPlayer.isPlaying())
			musicPlayer.pause();
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_customdialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageButton btnResume = (ImageButton) dialog
				.findViewById(R.id.resumebtn);
		ImageButton btnHome = (ImageButton) dialog.findViewById(R.id.homebtn);
		ImageButton btnRestart = (ImageButton) dialog
				.findViewById(R.id.btnrestart);
		btnRestart.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		// Resume starts a new countdown from secondsLeft and restarts the music only when
		// music_state is on, default true.
		btnResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				resumeGame();
				if (musicPrefs.getBoolean("music_state", true))
					musicPlayer.start();

			}
		});

		// Cancelling the countdown keeps the time spent in the dialog from counting; resumeGame
		// starts a new timer.
		cTimer.cancel();
		dialog.show();

	}

	@Override
	public void onClick(View view) {
		// Handles the pause and game-over dialog buttons; each starts another screen and finishes
		// this one, and both restart buttons open a fresh Stage1.
		switch (view.getId()) {
		case R.id.btnrestart:
			startActivity(new Intent(this, Stage1.class));
			finish();
			break;
		case R.id.homebtn:
			startActivity(new Intent(this, MenuList.class));
			finish();
			break;
		case R.id.gamechooseleval:
			startActivity(new Intent(this, Difficulty.class));
			finish();
			break;
		case R.id.gamerestartbtn:
			startActivity(new Intent(this, Stage1.class));
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scoreHandler = new ScoreHandler();
		loadCardImages();
		setContentView(R.layout.stag1);
		musicPrefs=getSharedPreferences("musicPreferance",Context.MODE_PRIVATE);
		
		fetchAds();
		// musicPlayer is still null in a newly created activity, so this release does not run
		// there.
		if(musicPlayer!=null)
			musicPlayer.release();
		musicPlayer=MediaPlayer.create(this, R.raw.dream_christmstone);
		boolean isEnabled=musicPrefs.getBoolean("music_state",true);
		// Music starts and loops only when the music_state preference is on, default true.
		if(isEnabled){
			musicPlayer.start();
			musicPlayer.setLooping(true);
		}
		timeView = (TextView) findViewById(R.id.txttime);
		scoreView = (TextView) findViewById(R.id.txtscore);
		titleView = (TextView) findViewById(R.id.texttitle);
		Typeface typeface = Typeface.createFromAsset(getAssets(),"Phosphate.ttc");
		titleView.setText("LEVAL 1");
		timeView.setTypeface(typeface);
		scoreView.setTypeface(typeface);
		titleView.setTypeface(typeface);

		cardListener = new CardClickListener();
		tableLayout = (TableLayout) findViewById(R.id.TableLayout03);
		// The context is the activity that owns the layout; the finish checks later cast it back
		// to Activity.
		context = tableLayout.getContext();

		// Two columns by two rows give two pairs, so clearing the board scores 10.
		buildBoard(2, 2);
	}

	@Override
	protected void onDestroy() {
		// The countdown and the players end with the screen.
		cTimer.cancel();
		musicPlayer.release();
		if (bellPlayer != null)
			bellPlayer.release();
		super.onDestroy();
	}
}
