/*
 * Runs one round of a 4 by 4 card matching game against a 50 second countdown. onCreate builds the
 * board of image buttons, and shuffleCards deals eight values twice each into cardValues; music
 * plays when the music preference allows it. The first two taps reveal cards, and 300 ms later a
 * background timer messages MatchHandler, which hides a matching pair or turns both back face
 * down. Each match adds 5 points, and reaching 40 saves the level and score and offers Stage10; if
 * the countdown ends first, a game over dialog shows stars for the score. firstCard, secondCard
 * and cardLock are shared by the click listener and the handler, and the back button pauses the
 * countdown and music behind a dialog.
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

public class Stage9 extends Activity implements View.OnClickListener, ResponseListener {
    /**
     * Static lock taken by the click listener, the timer task and MatchHandler, so taps and the
     * pair check take turns on firstCard and secondCard.
     */
    private static Object cardLock = new Object();
    private CardClickListener cardClickListener;
    private Context activityContext;

    /**
     * Drawable ids indexed by card value: value v shows cardImages.get(v), so the 4 by 4 board's
     * values 0 to 7 use card1 to card8.
     */
    private List<Integer> cardImages;
    /**
     * Indexed [column][row] and sized columns by rows in setupBoard; each cell holds a card value,
     * and two cells with equal values form a pair.
     */
    private int[][] cardValues;

    /**
     * Static, so every instance of this screen shares them; they stay -1 until setupBoard sets
     * them.
     */
    private static int rows = -1, columns = -1;

    /**
     * Both null means nothing is picked; only firstCard set means one card is face up; both set
     * means a pair waits for MatchHandler and further taps are ignored.
     */
    private CardPosition firstCard, secondCard;

    private MatchHandler matchHandler;
    private TableLayout table;
    CountDownTimer timer;
    /**
     * Flipped on each tick once blinking starts, so the timer text alternates between shown and
     * hidden.
     */
    boolean timerVisible;

    SharedPreferences stagePrefs;
    SharedPreferences musicPrefs;
    public MediaPlayer musicPlayer, excellentPlayer, bellPlayer;
    public Vibrator vibrator;

    TextView timeView, scoreView, titleView, timerView;
    Button startButton;

    /**
     * totalTime is the length in ms of the next countdown; blinkThreshold is the remaining time in
     * ms below which the timer text blinks.
     */
    long totalTime, blinkThreshold;
    /**
     * score gains 5 per matched pair and totalScore copies it after each match; flipCount counts
     * pairs turned over and is reset when the board is built.
     */
    int score = 0, totalScore = 0, flipCount;
    /**
     * Whole seconds left at the latest tick; resumeGame restarts the countdown from this value.
     */
    long secondsLeft;
    String scoreText;
    TextView spaceTextView;

    /**
     * Builds one TableRow holding a card button for each column; the static columns field must
     * already have been set by setupBoard.
     */
    private TableRow createRow(int row) {
        TableLayout.LayoutParams layoutParams;
        Log.i(String.valueOf(row), "createrow");

        TableRow tableRow = new TableRow(activityContext);
        layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 5, 10, 5);
        tableRow.setLayoutParams(layoutParams);
        for (int i = 0; i < columns; i++) {
            tableRow.addView(createCardButton(i, row));
        }
        return tableRow;
    }

    /**
     * Starts the countdown, records the board size, builds a new TableLayout inside TableRow03 one
     * row at a time, then deals the cards. rows and columns must be set before createRow and
     * shuffleCards read them, and cardValues must be allocated before shuffleCards fills it.
     * activityContext and cardClickListener must already be set, since every button is created
     * with them.
     */
    private void setupBoard(int columns, int rows) {
        startNewGame();

        Stage9.rows = rows;
        Stage9.columns = columns;
        cardValues = new int[Stage9.columns][Stage9.rows];
        Log.i(String.valueOf(cardValues), "cardsdata");
        TableRow tableRow = (TableRow) this.findViewById(R.id.TableRow03);
        // The table field found in onCreate is replaced by this new layout, which is the one that
        // holds the card buttons.
        table = new TableLayout(activityContext);
        tableRow.addView(table);

        Log.i(String.valueOf(tableRow), "value of table row");

        for (int i = 0; i < Stage9.rows; i++) {
            table.addView(createRow(i));
        }
        // Clears any earlier pick so the first tap on the new board counts as a first card.
        firstCard = null;
        shuffleCards();
        flipCount = 0;
    }

    /**
     * Creates a face-down card button wired to the shared card listener. With column 2 and row 3
     * the id is 203, which CardClickListener splits back into 203 / 100 = 2 and 203 % 100 = 3; the
     * split holds only while the row stays below 100.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private View createCardButton(int column, int row) {

        ImageButton cardButton = new ImageButton(activityContext);
        cardButton.setImageResource(R.drawable.questionmark);
        cardButton.setBackground(null);
        // the id encodes the card's position on the board
        cardButton.setId(column * 100 + row);

        cardButton.setOnClickListener(cardClickListener);

        return cardButton;
    }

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
     * Deals a random layout in which each value from 0 to size / 2 - 1 appears exactly twice. Ids
     * 0 to size - 1 are drawn in random order and slot i gets id % (size / 2), so on the 4 by 4
     * board ids 3 and 11 both become value 3. Slot i is the cell [i % columns][i / columns], so i
     * = 6 fills [2][1]. If anything throws, the error is logged and cells not yet dealt keep 0.
     */
    private void shuffleCards() {
        try {
            int size = rows * columns;
            Log.i("loadCards()", "size=" + size);
            // Create an array list of Integers with the right number of cards
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {
                list.add(i);
            }

            Random r = new Random();
            // Each pass removes one remaining id at random, so every slot gets a distinct id;
            // r.nextInt(i + 1) picks any of the i + 1 ids still in the list, and at i == 0 the
            // single leftover id is taken.
            for (int i = size - 1; i >= 0; i--) {
                int t = 0;
                if (i > 0) {
                    t = r.nextInt(i + 1);
                    Log.i(String.valueOf(spaceTextView), "textspace");
                }
                t = list.remove(t);
                Log.i("Tvalue", String.valueOf(t));
                cardValues[i % columns][i / columns] = t % (size / 2);
                Log.i("loadCards()", "card[" + (i % columns) + "][" + (i / columns) + "]=" + cardValues[i % columns][i / columns]);
            }
        } catch (Exception e) {
            Log.e("loadCards()", e + "");
        }
    }

    /**
     * Starts a countdown of totalTime ms that ticks every 500 ms; resumeGame uses it, and it
     * behaves tick for tick like restartCountdownTimer, both replacing the timer field.
     */
    private void startCountdownTimer() {

        timerView.setTextAppearance(getApplicationContext(), R.style.normalText);
        timer = new CountDownTimer(totalTime, 500) {
            // Runs only when the countdown was not cancelled, and a win or a back press cancels
            // it. If the screen is not finishing, it stops the music, runs notifyTimesUp and shows
            // a game over dialog that cannot be dismissed, so the player must restart or choose a
            // level.
            public void onFinish() {
                if (!((Activity) activityContext).isFinishing()) {
                    musicPlayer.stop();
                    notifyTimesUp();

                    // custom dialog
                    final Dialog dialog = new Dialog(Stage9.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.gameoverdialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    final ImageView star1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
                    final ImageView star2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
                    final ImageView star3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);

                    ImageView level = (ImageView) dialog.findViewById(R.id.gamechooseleval);
                    ImageView restart = (ImageView) dialog.findViewById(R.id.gamerestartbtn);

                    // Both dialog buttons go to the activity's onClick: restart relaunches Stage9,
                    // and the level button opens Difficulty.
                    restart.setOnClickListener(Stage9.this);
                    level.setOnClickListener(Stage9.this);


                    // Stars by score: 0 to 15 shows none, 20 or 25 shows one, and 30 or 35 shows
                    // two. A total outside these eight values leaves scoreText as it was before
                    // saveScore stores it.
                    if (totalScore == 0) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 5) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 10) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 15) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 20) {
                        star1.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 25) {
                        star1.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 30) {
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 35) {
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);
                    }
                    saveScore(scoreText);
                    dialog.show();
                }
            }

            // Every 500 ms, secondsLeft is set to the whole seconds left, so 45,600 ms gives 45
            // and the text 00:45. Below blinkThreshold each tick flips visibility, so the text is
            // shown for one tick and hidden for the next.
            public void onTick(long millisUntilFinished) {
                secondsLeft = millisUntilFinished / 1000;
                if (millisUntilFinished < blinkThreshold) {
                    timerView.setTextAppearance(getApplicationContext(), R.style.blinkText);
                    if (timerVisible) {
                        timerView.setVisibility(View.VISIBLE);
                    } else {
                        timerView.setVisibility(View.INVISIBLE);
                    }
                    timerVisible = !timerVisible;
                }
                timerView.setText(String.format("%02d", secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
            }
        }.start();
    }

    /**
     * Starts a fresh countdown for startNewGame; its onFinish and onTick follow the same rules as
     * startCountdownTimer.
     */
    private void restartCountdownTimer() {
        timerView.setTextAppearance(getApplicationContext(), R.style.normalText);
        timer = new CountDownTimer(totalTime, 500) {
            public void onFinish() {
                if (!((Activity) activityContext).isFinishing()) {

                    musicPlayer.stop();
                    notifyTimesUp();

                    // custom dialog
                    final Dialog dialog = new Dialog(Stage9.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.gameoverdialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    final ImageView star1 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar1);
                    final ImageView star2 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar2);
                    final ImageView star3 = (ImageView) dialog.findViewById(R.id.gamedialogfillstar3);

                    ImageView level = (ImageView) dialog.findViewById(R.id.gamechooseleval);
                    ImageView restart = (ImageView) dialog.findViewById(R.id.gamerestartbtn);

                    restart.setOnClickListener(Stage9.this);
                    level.setOnClickListener(Stage9.this);


                    // The star rule is the same as in the other countdown: 20 and 25 give one
                    // star, and 30 and 35 give two.
                    if (totalScore == 0) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 5) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 10) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 15) {
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 20) {
                        star1.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 25) {
                        star1.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 30) {
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);

                    } else if (totalScore == 35) {
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        scoreText = String.valueOf(totalScore);
                    }
                    saveScore(scoreText);
                    dialog.show();
                }
            }

            public void onTick(long millisUntilFinished) {
                secondsLeft = millisUntilFinished / 1000;
                if (millisUntilFinished < blinkThreshold) {
                    timerView.setTextAppearance(getApplicationContext(), R.style.blinkText);
                    // toggle the visibility
                    if (timerVisible) {
                        timerView.setVisibility(View.VISIBLE);
                    } else {
                        timerView.setVisibility(View.INVISIBLE);
                    }
                    timerVisible = !timerVisible;
                }
                timerView.setText(String.format("%02d", secondsLeft / 60)
                        + ":" + String.format("%02d", secondsLeft % 60));
            }
        }.start();
    }

    private void findTimerView() {
        timerView = (TextView) findViewById(R.id.tvTimeCount);
    }

    /**
     * Sets a 50 second round whose timer blinks in the last 30 seconds, then starts the countdown;
     * findTimerView must run first because the ticks write to timerView.
     */
    public void startNewGame() {
        findTimerView();
        totalTime = 50 * 1000;
        blinkThreshold = 30 * 1000;
        restartCountdownTimer();
    }

    /**
     * Parses a JSON array of objects and appends each non-empty id string to the shared
     * AdConfig.AdIdList. An object without an id makes getString throw, which ends the loop, and
     * ids added before that stay in the list; malformed JSON adds nothing.
     */
    public void loadAdIds(String json) {
        try {
            JSONArray adJsonArray = new JSONArray(json);
            for (int i = 0; i < adJsonArray.length(); i++) {
                JSONObject jsonObject = adJsonArray.getJSONObject(i);


                if (!TextUtils.isEmpty(jsonObject.getString("id"))) {
                    AdConfig.AdIdList.add(jsonObject.getString("id"));
                }
                Log.v("here", "here admob id: " + jsonObject.getString("id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResponse(String result, int requestCode) {
        // A null result is ignored; only request code 1, the ad id request, is handled.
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
     * Restarts the countdown from secondsLeft after the pause dialog. Because secondsLeft holds
     * whole seconds, pausing with 42,700 ms left resumes at 42,000 ms, and blinking now starts
     * below 20 seconds instead of 30.
     */
    public void resumeGame() {
        findTimerView();
        // The pause may have come while blinking had hidden the text, so it is shown again here.
        timerView.setVisibility(View.VISIBLE);
        totalTime = secondsLeft * 1000;
        blinkThreshold = 20 * 1000;

        startCountdownTimer();
    }

    /**
     * Stores the score text under scorekey9 in the stage9 preferences; commit writes it
     * synchronously on the calling thread.
     */
    public void saveScore(String savedScore) {
        stagePrefs = getSharedPreferences("stage9", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stagePrefs.edit();
        editor.putString("scorekey9", savedScore);
        editor.commit();

    }

    /**
     * Sends a request only while AdConfig.AdIdList is empty, so later screens reuse ids already
     * loaded. It uses request code 1, which onResponse passes to loadAdIds; without a network it
     * only shows a toast.
     */
    public void loadAds() {
        // fetch the ad ids once
        if (AdConfig.AdIdList.size() <= 0) {
            List params = new ArrayList();
            if (NetworkChecker.isNetworkAvailable(this)) {
                new HttpRequestTask("", Stage9.this, params, Stage9.this, 1).execute(AdConfig.adUrl);
                System.out.println("req params : " + params.toString());
            } else
                Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sets the shared timesUp flag and, when at least two ad ids are loaded, reports using the
     * second id, at index 1; with fewer ids only the flag changes. It runs both when time runs out
     * and on a win.
     */
    public void notifyTimesUp() {
        AdConfig.timesUp = true;
        if (AdConfig.AdIdList.size() > 1) {
            System.out.println("Times Up !");

            ScoreReporter.report(this, AdConfig.AdIdList.get(1));
        }
    }

    /**
     * Replaces the default back action with a pause dialog, so back never closes the screen
     * directly. The music pauses and the countdown is cancelled; resume restarts both, while
     * restart and home go through onClick.
     */
    @Override
    public void onBackPressed() {
        if (musicPlayer.isPlaying())
            musicPlayer.pause();
        // custom dialog
        final Dialog dialog = new Dialog(Stage9.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_customdialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageButton resume = (ImageButton) dialog.findViewById(R.id.resumebtn);
        ImageButton home = (ImageButton) dialog.findViewById(R.id.homebtn);
        ImageButton restart = (ImageButton) dialog.findViewById(R.id.btnrestart);
        restart.setOnClickListener(this);
        home.setOnClickListener(this);

        // resume button closes the dialog and continues the timer
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
                resumeGame();
                // The music comes back only if the preference allows it, and it defaults to on.
                if (musicPrefs.getBoolean("music_state", true))
                    musicPlayer.start();

            }
        });

        // stop the timer while the dialog is open
        timer.cancel();
        dialog.show();
    }


    /**
     * Handles the buttons of the pause and game over dialogs. Each case starts the target screen
     * and finishes this one, so restart gives a fresh Stage9 with a new board; any other id is
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnrestart:
                startActivity(new Intent(Stage9.this, Stage9.class));
                finish();
                break;
            case R.id.homebtn:
                startActivity(new Intent(Stage9.this, MenuList.class));
                finish();
                break;
            case R.id.gamerestartbtn:
                startActivity(new Intent(Stage9.this, Stage9.class));
                finish();
                break;
            case R.id.gamechooseleval:
                startActivity(new Intent(Stage9.this, Difficulty.class));
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Order matters here: matchHandler and cardImages must exist before any card is tapped,
     * setContentView must come before the findViewById lookups, and cardClickListener and
     * activityContext must be set before setupBoard creates the buttons. matchHandler is created
     * on the main thread, so its messages are handled there. Looping is turned on only when the
     * music preference is on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        matchHandler = new MatchHandler();
        loadCardImages();
        loadAds();


        setContentView(R.layout.stag1);
        musicPrefs = getSharedPreferences("musicPreferance", Context.MODE_PRIVATE);
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = MediaPlayer.create(Stage9.this, R.raw.dream_christmstone);

        if (musicPrefs.getBoolean("music_state", true)) {
            musicPlayer.start();
            musicPlayer.setLooping(true);
        }

        timeView = (TextView) findViewById(R.id.txttime);
        scoreView = (TextView) findViewById(R.id.txtscore);
        titleView = (TextView) findViewById(R.id.texttitle);
        Typeface face = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
        titleView.setText("LEVAL 9");
        timeView.setTypeface(face);
        scoreView.setTypeface(face);
        titleView.setTypeface(face);

        startButton = (Button) findViewById(R.id.startbtn);

        cardClickListener = new CardClickListener();
        table = (TableLayout) findViewById(R.id.TableLayout03);
        activityContext = table.getContext();

        // Either way the board is 4 columns by 4 rows: 16 cards in 8 pairs, worth 40 points in
        // all.
        if (((Activity) activityContext).isFinishing()) {
            setupBoard(4, 4);
        } else {
            setupBoard(4, 4);
        }

    }

    @Override
    protected void onDestroy() {
        // The countdown and the players end with the screen.
        timer.cancel();
        musicPlayer.release();
        // The bell and win players exist only after a match or a win, so each is released only
        // when it is set.
        if (bellPlayer != null)
            bellPlayer.release();
        if (excellentPlayer != null)
            excellentPlayer.release();
        super.onDestroy();
    }

    /**
     * One instance is shared by every card button; it turns a tap into a first or second pick and
     * schedules the pair check.
     */
    class CardClickListener implements View.OnClickListener {

        /**
         * Shows the card face and records it as a pick. The parameter named row receives id / 100
         * and column receives id % 100, so cardValues[row][column] reads the [column][row] cell
         * that shuffleCards dealt. A second, different pick increments flipCount and schedules the
         * pair check 300 ms later, leaving both faces visible meanwhile.
         */
        private void revealCard(ImageButton button, int row, int column) {
            button.setImageResource(cardImages.get(cardValues[row][column]));
            if (firstCard == null) {
                firstCard = new CardPosition(button, row, column);
                Log.i("First card", String.valueOf(firstCard));

            } else {
                if (firstCard.row == row && firstCard.column == column) {
                    // same card pressed twice
                    return;
                }
                secondCard = new CardPosition(button, row, column);
                flipCount++;
                // Timer(false) runs a non-daemon thread, and cancelling it after its single task
                // lets that thread end.
                Timer checkTimer = new Timer(false);
                TimerTask checkTask = new TimerTask() {
                    public void run() {
                        try {
                            synchronized (cardLock) {
                                // The check is posted to matchHandler so it runs on the handler's
                                // thread, where views may be changed, rather than on the Timer
                                // thread.
                                matchHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            Log.e("E1", e.getMessage());
                        }
                        checkTimer.cancel();
                    }
                };
                checkTimer.schedule(checkTask, 300);
            }
        }

        /**
         * Taps count only while fewer than two cards are picked, so tapping during the 300 ms wait
         * does nothing.
         */
        @Override
        public void onClick(View v) {
            synchronized (cardLock) {
                if ((firstCard == null) || (secondCard == null)) {
                    int id = v.getId();
                    int column = id / 100;
                    int row = id % 100;
                    revealCard((ImageButton) v, column, row);
                }
            }
        }
    }

    /**
     * Receives the message posted after a second pick and settles the pair while holding cardLock.
     */
    class MatchHandler extends Handler {
        TextView scoreCountView;

        /**
         * Compares the values of the two picks; it expects both to be set. A match hides both
         * buttons, adds 5 points, plays the bell and vibrates for 500 ms, while a miss turns both
         * back face down. Either way both picks are cleared afterwards, which reopens input in the
         * card listener.
         */
        public void checkMatch() {
            scoreCountView = (TextView) findViewById(R.id.tvScoreCount);
            if (cardValues[secondCard.row][secondCard.column] == cardValues[firstCard.row][firstCard.column]) {

                firstCard.button.setVisibility(View.INVISIBLE);
                secondCard.button.setVisibility(View.INVISIBLE);

                score = score + 5;
                totalScore = score;
                scoreCountView.setText(String.valueOf(score));
                // The previous bell player is released before a new one is created, so only one is
                // held at a time.
                if (bellPlayer != null) {
                    bellPlayer.release();
                }
                bellPlayer = MediaPlayer.create(Stage9.this, R.raw.sounds_bell);
                bellPlayer.start();
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                // 40 points means all 8 pairs on the 4 by 4 board have been matched.
                if (totalScore == 40) {
                    // level unlock for the next stage, unless a higher level is saved already
                    SharedPreferences levelPrefs = getSharedPreferences("levelPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = levelPrefs.edit();
                    // For example, a stored 12 stays 12, while a stored 3 or a missing value
                    // becomes 9.
                    editor.putInt("level", Math.max(9, levelPrefs.getInt("level", 0)));
                    editor.commit();


                    // The level is saved even when the screen is finishing, but the win dialog
                    // appears only when it is not.
                    if (!((Activity) activityContext).isFinishing()) {
                        musicPlayer.stop();
                        if (excellentPlayer != null) {
                            excellentPlayer.release();
                        }
                        excellentPlayer = MediaPlayer.create(Stage9.this, R.raw.excellant);
                        excellentPlayer.start();

                        notifyTimesUp();

                        // custom dialog
                        final Dialog dialog = new Dialog(Stage9.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.star_dialog);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        ImageView star2 = (ImageView) dialog.findViewById(R.id.dialogfillstar2);
                        ImageView star3 = (ImageView) dialog.findViewById(R.id.dialogfillstar3);
                        ImageView star1 = (ImageView) dialog.findViewById(R.id.dialogfillstar1);
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        star3.setVisibility(View.VISIBLE);

                        ImageButton next = (ImageButton) dialog.findViewById(R.id.btn_right);
                        ImageButton replay = (ImageButton) dialog.findViewById(R.id.btn_left);

                        // Replay starts a new Stage9, sets result code 3 on this screen and
                        // finishes it.
                        replay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent returnIntent = new Intent(getApplicationContext(), Stage9.class);
                                startActivity(returnIntent);
                                setResult(3, returnIntent);

                                finish();

                            }
                        });


                        next.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Stage9.this, Stage10.class));
                                finish();

                            }
                        });


                        scoreText = String.valueOf(totalScore);

                        saveScore(scoreText);
                        dialog.show();
                        // Cancelling the countdown stops its onFinish game over dialog from
                        // appearing over the win dialog.
                        timer.cancel();
                    }
                }

            } else {
                secondCard.button.setImageResource(R.drawable.questionmark);
                firstCard.button.setImageResource(R.drawable.questionmark);

            }
            // Clearing both picks after every check lets the next tap start a new pair.
            firstCard = null;
            secondCard = null;
        }

        /**
         * Each message runs one checkMatch under cardLock, whatever its what value is.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (cardLock) {
                checkMatch();
            }
        }
    }

}
