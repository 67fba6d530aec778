/*
 * Shows the stage-select screen of a memory game: ten stage buttons, each with three star images
 * filled according to a score saved in that stage's own preferences file, plus home and
 * next-screen buttons. onCreate binds the views, reads each saved score and hands it to the
 * matching setStage…Stars method, then starts looping background music when the music_state
 * preference allows it. Stage buttons are gated by the integer "level" preference; a locked stage
 * opens a dialog instead of its activity. Ads go through a static id list: fetchAds either
 * requests ids over HTTP, whose reply reaches loadAds through onResponse, or uses ids already
 * cached. The one MediaPlayer is paused, restarted, stopped and released by the lifecycle methods
 * and click handlers.
 */
package com.sylaro.memorypowericrease;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.memorypowericrease.ads.ScoreReporter;
import com.sylaro.memorypowericrease.config.AdConfig;
import com.sylaro.memorypowericrease.network.HttpRequestTask;
import com.sylaro.memorypowericrease.network.NetworkChecker;
import com.sylaro.memorypowericrease.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for all twelve buttons and as the ResponseListener that receives
 * the ad-id HTTP reply.
 */
public class Difficulty extends Activity implements View.OnClickListener, ResponseListener {

	/**
	 * Three star images per stage; each setStage…Stars method toggles only its own stage's three,
	 * all bound in onCreate.
	 */
	ImageView starOne1;
	ImageView starOne2;
	ImageView starOne3;
	ImageView starTwo1;
	ImageView starTwo2;
	ImageView starTwo3;
	ImageView starThree1;
	ImageView starThree2;
	ImageView starThree3;
	ImageView starFour1;
	ImageView starFour2;
	ImageView starFour3;
	ImageView starFive1;
	ImageView starFive2;
	ImageView starFive3;

	ImageView starSix1;
	ImageView starSix2;
	ImageView starSix3;

	ImageView starSeven1;
	ImageView starSeven2;
	ImageView starSeven3;

	ImageView starEight1;
	ImageView starEight2;
	ImageView starEight3;

	ImageView starNine1;
	ImageView starNine2;
	ImageView starNine3;

	ImageView starTen1;
	ImageView starTen2;
	ImageView starTen3;

	/**
	 * Heading that gets the Phosphate font in onCreate.
	 */
	TextView difficultyLabel;
	/**
	 * Looping background player, created in onCreate and used by every lifecycle method and by the
	 * navigating branches of onClick.
	 */
	MediaPlayer musicPlayer;

	/**
	 * All twelve buttons route to onClick, which tells them apart by view id.
	 */
	ImageButton nextLevelButton, homeButton, stage1Button, stage2Button,
			stage3Button, stage4Button, stage5Button, stage6Button,
			stage7Button, stage8Button, stage9Button, stage10Button;
	/**
	 * Reassigned in onCreate to each stage's file in turn, "stage1" through "stage10", so after
	 * onCreate it points at "stage10".
	 */
	SharedPreferences stagePrefs;
	/**
	 * Read for music_state in both onCreate and onResume.
	 */
	SharedPreferences musicPrefs;
	SharedPreferences levelPrefs;
	/**
	 * Scratch value reused for each stage while onCreate reads scores; the setters take it as a
	 * parameter, so after onCreate it holds only the last score read, or 0 if none was saved.
	 */
	int stageScore;

	/**
	 * Chooses what fetchAds does with cached ids: 0 shows a banner, 1 calls ScoreReporter.report,
	 * any other value does nothing. As an int field it starts at 0.
	 */
	int adMode;

	/**
	 * Shows the locked-stage dialog from the completedialog layout, with a transparent window
	 * background so only the layout's own artwork appears.
	 */
	public void showLockedDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.completedialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With both cancel paths off, back presses and outside taps leave it open; the OK button's
		// dismiss is the only way to close it.
		dialog.setCancelable(false);
		ImageButton okBtn = (ImageButton) dialog.findViewById(R.id.okbtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Maps a stage 1 score to stars: 0 or 5 shows only the first star, 10 shows all three. Any
	 * other score changes nothing, leaving the visibility the layout gave.
	 */
	public void setStageOneStars(int stageScore) {
		if (stageScore == 0) {
			starOne1.setVisibility(View.VISIBLE);
			starOne2.setVisibility(View.INVISIBLE);
			starOne3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starOne1.setVisibility(View.VISIBLE);
			starOne2.setVisibility(View.INVISIBLE);
			starOne3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starOne1.setVisibility(View.VISIBLE);
			starOne2.setVisibility(View.VISIBLE);
			starOne3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Order matters: setContentView must run before fetchAds, which may look up the ad layout, and
	 * before every findViewById call; musicPrefs must be set before the music check at the end and
	 * before onResume reads it.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.difficulty);
		// This file holds the "level" count that onClick uses to gate stages.
		levelPrefs = getSharedPreferences("levelPref", MODE_PRIVATE);
		// Runs on every creation; with ids already cached it shows the ad straight away, otherwise
		// it starts the request.
		fetchAds();
		musicPrefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);

		starOne1 = (ImageView) findViewById(R.id.firstfillstar1);
		starOne2 = (ImageView) findViewById(R.id.firstfillstar2);
		starOne3 = (ImageView) findViewById(R.id.firstfillstar3);

		starTwo1 = (ImageView) findViewById(R.id.secondfillstar1);
		starTwo2 = (ImageView) findViewById(R.id.secondfillstar2);
		starTwo3 = (ImageView) findViewById(R.id.secondfillstar3);

		starThree1 = (ImageView) findViewById(R.id.thirdfillstar1);
		starThree2 = (ImageView) findViewById(R.id.thirdfillstar2);
		starThree3 = (ImageView) findViewById(R.id.thirdfillstar3);

		starFour1 = (ImageView) findViewById(R.id.fourhtfillstar1);
		starFour2 = (ImageView) findViewById(R.id.fourthfillstar2);
		starFour3 = (ImageView) findViewById(R.id.fourthfillstar3);

		starFive1 = (ImageView) findViewById(R.id.fifthfillstar1);
		starFive2 = (ImageView) findViewById(R.id.fifthfillstar2);
		starFive3 = (ImageView) findViewById(R.id.fifthfillstar3);

		starSix1 = (ImageView) findViewById(R.id.sixthfillstar1);
		starSix2 = (ImageView) findViewById(R.id.sixthfillstar2);
		starSix3 = (ImageView) findViewById(R.id.sixthfillstar3);

		starSeven1 = (ImageView) findViewById(R.id.seventhfillstar1);
		starSeven2 = (ImageView) findViewById(R.id.seventhfillstar2);
		starSeven3 = (ImageView) findViewById(R.id.seventhfillstar3);

		starEight1 = (ImageView) findViewById(R.id.eightfillstar1);
		starEight2 = (ImageView) findViewById(R.id.eightfillstar2);
		starEight3 = (ImageView) findViewById(R.id.eightfillstar3);

		starNine1 = (ImageView) findViewById(R.id.ninefillstar1);
		starNine2 = (ImageView) findViewById(R.id.ninefillstar2);
		starNine3 = (ImageView) findViewById(R.id.ninefillstar3);

		starTen1 = (ImageView) findViewById(R.id.tenfillstar1);
		starTen2 = (ImageView) findViewById(R.id.tenfillstar2);
		starTen3 = (ImageView) findViewById(R.id.tenfillstar3);

		difficultyLabel = (TextView) findViewById(R.id.difficulty);
		// Typeface.createFromAsset throws if the Phosphate.ttc asset is missing, so the font file
		// must ship in assets.
		Typeface tf = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		difficultyLabel.setTypeface(tf);

		homeButton = (ImageButton) findViewById(R.id.imageButton);
		nextLevelButton = (ImageButton) findViewById(R.id.nextlevelbtn);
		stage1Button = (ImageButton) findViewById(R.id.imagestage1);
		stage2Button = (ImageButton) findViewById(R.id.imagestage2);
		stage3Button = (ImageButton) findViewById(R.id.imagestage3);
		stage4Button = (ImageButton) findViewById(R.id.imagestage4);
		stage5Button = (ImageButton) findViewById(R.id.imagestage5);
		stage6Button = (ImageButton) findViewById(R.id.imagestage6);
		stage7Button = (ImageButton) findViewById(R.id.imagestage7);
		stage8Button = (ImageButton) findViewById(R.id.imagestage8);
		stage9Button = (ImageButton) findViewById(R.id.imagestage9);
		stage10Button = (ImageButton) findViewById(R.id.imagestage10);

		// Registering this activity as listener is what sends every button press into onClick.
		stage1Button.setOnClickListener(this);
		stage2Button.setOnClickListener(this);
		stage3Button.setOnClickListener(this);
		stage4Button.setOnClickListener(this);
		stage5Button.setOnClickListener(this);
		stage6Button.setOnClickListener(this);
		stage7Button.setOnClickListener(this);
		stage8Button.setOnClickListener(this);
		stage9Button.setOnClickListener(this);
		stage10Button.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		nextLevelButton.setOnClickListener(this);

		// Each stage's score lives in its own preferences file under a string key; contains()
		// guards the read, so a stage with no saved score keeps its layout stars. Example: file
		// "stage1" holding "10" under scoreKey1 parses to 10 and setStageOneStars shows all three
		// stars.
		stagePrefs = getSharedPreferences("stage1", MODE_PRIVATE);
		// The value must be stored as a numeric String: getString throws ClassCastException for
		// another stored type and Integer.parseInt throws NumberFormatException for non-digits,
		// and neither is caught here, so onCreate would fail.
		if (stagePrefs.contains("scoreKey1")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scoreKey1", ""));
			Log.i("stage1valuek", String.valueOf(stageScore));

			setStageOneStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage2", MODE_PRIVATE);
		// Key spelling and case differ between stages (scoreKey1, scorekey2, scoreKey3, scoreKey4,
		// then scorekey5 onward); each lookup must match the exact key stored in that file, or
		// contains() returns false and no stars change.
		if (stagePrefs.contains("scorekey2")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scorekey2", ""));
			Log.i("kevink", String.valueOf(stageScore));
			setStageTwoStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage3", MODE_PRIVATE);
		if (stagePrefs.contains("scoreKey3")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scoreKey3", ""));
			Log.i(String.valueOf(stageScore), "stage3 k");
			Log.i("kevink", String.valueOf(stageScore));
			setStageThreeStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage4", MODE_PRIVATE);
		if (stagePrefs.contains("scoreKey4")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scoreKey4", ""));
			setStageFourStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage5", MODE_PRIVATE);
		if (stagePrefs.contains("scorekey5")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scorekey5", ""));
			Log.i(String.valueOf(stageScore), "stage5 k");
			setStageFiveStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage6", MODE_PRIVATE);
		if (stagePrefs.contains("scorekey6")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scorekey6", ""));
			setStageSixStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage7", MODE_PRIVATE);
		if (stagePrefs.contains("scorekey7")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scorekey7", ""));
			setStageSevenStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage8", MODE_PRIVATE);
		if (stagePrefs.contains("scorekey8")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scorekey8", ""));
			setStageEightStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage9", MODE_PRIVATE);
		if (stagePrefs.contains("scorekey9")) {
			stageScore = Integer.parseInt(stagePrefs
					.getString("scorekey9", ""));
			setStageNineStars(stageScore);
		}

		stagePrefs = getSharedPreferences("stage10", MODE_PRIVATE);
		if (stagePrefs.contains("scorekey10")) {
			stageScore = Integer.parseInt(stagePrefs.getString("scorekey10",
					""));
			setStageTenStars(stageScore);
		}

		// Releases any earlier player before a new one is created, so two players are not held at
		// once.
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		musicPlayer = MediaPlayer.create(this, R.raw.memories);
		// music_state defaults to true, so music plays unless the preference was saved as false.
		// MediaPlayer.create returns null when the resource cannot be prepared, and start would
		// then throw.
		if (musicPrefs.getBoolean("music_state", true)) {
			musicPlayer.start();
			musicPlayer.setLooping(true);
		}

	}

	// Requests the ad ids when none are cached yet, otherwise shows an ad
	public void fetchAds() {
		// AdConfig.AdIdList is static and outlives this activity, so the HTTP request is made only
		// while the list is empty; once loadAds adds an id, every later fetchAds call uses the
		// cached ids.
		if (AdConfig.AdIdList.size() <= 0) {
			// An empty list is passed as request content; request code 1 is what onResponse uses
			// to route the reply to loadAds.
			ArrayList content = new ArrayList<>();
			if (NetworkChecker.isNetworkAvailable(Difficulty.this)) {
				new HttpRequestTask("", Difficulty.this, content, this, 1)
						.execute(AdConfig.adUrl);
				System.out.println("req params : " + content.toString());
			} else {
				// Offline, nothing is requested and no ad shows; a later onCreate calls fetchAds
				// again and retries.
				Toast.makeText(getApplicationContext(), "No internet access",
						Toast.LENGTH_SHORT).show();
			}

		} else {

			// adMode 1 reads index 1, so it needs at least two cached ids; with one id, get(1)
			// throws IndexOutOfBoundsException.
			if (adMode == 0) {
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.addlayout);
				ScoreReporter.showAd(Difficulty.this, adLayout,
						AdConfig.AdIdList.get(0));
			} else if (adMode == 1) {
				ScoreReporter.report(Difficulty.this, AdConfig.AdIdList.get(1));
			}

		}

	}

	/**
	 * Parses the reply as a JSON array of objects and appends each non-empty "id" to the shared
	 * list in array order, so index 0 is the first usable id the server listed. Example:
	 * [{"id":"a"},{"id":""},{"id":"b"}] adds "a" and "b" and shows a banner for "a".
	 */
	public void loadAds(String data) {
		try {

			JSONArray jsonArr = new JSONArray(data);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject adObj = jsonArr.getJSONObject(i);

				// getString throws JSONException when an object lacks "id"; the catch below then
				// ends the loop, keeping the ids added before it and skipping the banner.
				if (!TextUtils.isEmpty(adObj.getString("id"))) {
					AdConfig.AdIdList.add(adObj.getString("id"));
				}
				Log.v("here", "here admob id: "
						+ adObj.getString("id"));

			}

			// Unlike fetchAds, this path ignores adMode and always tries the banner with the first
			// id.
			if (AdConfig.AdIdList.size() > 0) {

				LinearLayout adLayout = (LinearLayout) findViewById(R.id.addlayout);
				if (AdConfig.AdIdList.get(0).length() > 0) {
					ScoreReporter
							.showAd(Difficulty.this, adLayout,
									AdConfig.AdIdList.get(0));
				}

			}

		} catch (Exception e) {
			// Any parse failure, including a reply that is not a JSON array, only prints the stack
			// trace, and no ad is shown by this call.
			e.printStackTrace();
		}

	}

	/**
	 * Called with the request code passed to HttpRequestTask; a null result is dropped and codes
	 * other than 1 are ignored.
	 */
	@Override
	public void onResponse(String result, int requestCode) {
		if (result != null) {
			switch (requestCode) {
			case 1:
				loadAds(result);
				break;


			default:
				break;
			}
		}

	}

	/**
	 * Stage 2 adds one star per 5 points: 0 none, 5 one, 10 two, 15 three; any other value leaves
	 * the stars unchanged.
	 */
	public void setStageTwoStars(int stageScore) {
		if (stageScore == 0) {
			starTwo1.setVisibility(View.INVISIBLE);
			starTwo2.setVisibility(View.INVISIBLE);
			starTwo3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starTwo1.setVisibility(View.VISIBLE);
			starTwo2.setVisibility(View.INVISIBLE);
			starTwo3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starTwo1.setVisibility(View.VISIBLE);
			starTwo2.setVisibility(View.VISIBLE);
			starTwo3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starTwo1.setVisibility(View.VISIBLE);
			starTwo2.setVisibility(View.VISIBLE);
			starTwo3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stage 3 needs 10 for the first star: 0 and 5 show none, 10 one, 15 two, 20 three.
	 */
	public void setStageThreeStars(int stageScore) {
		if (stageScore == 0) {
			starThree1.setVisibility(View.INVISIBLE);
			starThree2.setVisibility(View.INVISIBLE);
			starThree3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starThree1.setVisibility(View.INVISIBLE);
			starThree2.setVisibility(View.INVISIBLE);
			starThree3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starThree1.setVisibility(View.VISIBLE);
			starThree2.setVisibility(View.INVISIBLE);
			starThree3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starThree1.setVisibility(View.VISIBLE);
			starThree2.setVisibility(View.VISIBLE);
			starThree3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starThree1.setVisibility(View.VISIBLE);
			starThree2.setVisibility(View.VISIBLE);
			starThree3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same scale as stage 2: 5, 10 and 15 give one, two and three stars.
	 */
	public void setStageFourStars(int stageScore) {
		if (stageScore == 0) {
			starFour1.setVisibility(View.INVISIBLE);
			starFour2.setVisibility(View.INVISIBLE);
			starFour3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starFour1.setVisibility(View.VISIBLE);
			starFour2.setVisibility(View.INVISIBLE);
			starFour3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starFour1.setVisibility(View.VISIBLE);
			starFour2.setVisibility(View.VISIBLE);
			starFour3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starFour1.setVisibility(View.VISIBLE);
			starFour2.setVisibility(View.VISIBLE);
			starFour3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stage 5 tops out at 30: 0 to 10 show none, 15 and 20 one star, 25 two, 30 three. Example: a
	 * saved "20" shows only the first star.
	 */
	public void setStageFiveStars(int stageScore) {
		if (stageScore == 0) {
			starFive1.setVisibility(View.INVISIBLE);
			starFive2.setVisibility(View.INVISIBLE);
			starFive3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starFive1.setVisibility(View.INVISIBLE);
			starFive2.setVisibility(View.INVISIBLE);
			starFive3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starFive1.setVisibility(View.INVISIBLE);
			starFive2.setVisibility(View.INVISIBLE);
			starFive3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starFive1.setVisibility(View.VISIBLE);
			starFive2.setVisibility(View.INVISIBLE);
			starFive3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starFive1.setVisibility(View.VISIBLE);
			starFive2.setVisibility(View.INVISIBLE);
			starFive3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 25) {
			starFive1.setVisibility(View.VISIBLE);
			starFive2.setVisibility(View.VISIBLE);
			starFive3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 30) {
			starFive1.setVisibility(View.VISIBLE);
			starFive2.setVisibility(View.VISIBLE);
			starFive3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same thresholds as stage 5: 15 or 20 one star, 25 two, 30 three, lower listed scores none.
	 */
	public void setStageSixStars(int stageScore) {
		if (stageScore == 0) {
			starSix1.setVisibility(View.INVISIBLE);
			starSix2.setVisibility(View.INVISIBLE);
			starSix3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starSix1.setVisibility(View.INVISIBLE);
			starSix2.setVisibility(View.INVISIBLE);
			starSix3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starSix1.setVisibility(View.INVISIBLE);
			starSix2.setVisibility(View.INVISIBLE);
			starSix3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starSix1.setVisibility(View.VISIBLE);
			starSix2.setVisibility(View.INVISIBLE);
			starSix3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starSix1.setVisibility(View.VISIBLE);
			starSix2.setVisibility(View.INVISIBLE);
			starSix3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 25) {
			starSix1.setVisibility(View.VISIBLE);
			starSix2.setVisibility(View.VISIBLE);
			starSix3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 30) {
			starSix1.setVisibility(View.VISIBLE);
			starSix2.setVisibility(View.VISIBLE);
			starSix3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same thresholds as stages 5 and 6.
	 */
	public void setStageSevenStars(int stageScore) {
		if (stageScore == 0) {
			starSeven1.setVisibility(View.INVISIBLE);
			starSeven2.setVisibility(View.INVISIBLE);
			starSeven3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starSeven1.setVisibility(View.INVISIBLE);
			starSeven2.setVisibility(View.INVISIBLE);
			starSeven3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starSeven1.setVisibility(View.INVISIBLE);
			starSeven2.setVisibility(View.INVISIBLE);
			starSeven3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starSeven1.setVisibility(View.VISIBLE);
			starSeven2.setVisibility(View.INVISIBLE);
			starSeven3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starSeven1.setVisibility(View.VISIBLE);
			starSeven2.setVisibility(View.INVISIBLE);
			starSeven3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 25) {
			starSeven1.setVisibility(View.VISIBLE);
			starSeven2.setVisibility(View.VISIBLE);
			starSeven3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 30) {
			starSeven1.setVisibility(View.VISIBLE);
			starSeven2.setVisibility(View.VISIBLE);
			starSeven3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same thresholds as stages 5 to 7; a score between steps, such as 22, matches no branch and
	 * changes nothing.
	 */
	public void setStageEightStars(int stageScore) {
		if (stageScore == 0) {
			starEight1.setVisibility(View.INVISIBLE);
			starEight2.setVisibility(View.INVISIBLE);
			starEight3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starEight1.setVisibility(View.INVISIBLE);
			starEight2.setVisibility(View.INVISIBLE);
			starEight3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starEight1.setVisibility(View.INVISIBLE);
			starEight2.setVisibility(View.INVISIBLE);
			starEight3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starEight1.setVisibility(View.VISIBLE);
			starEight2.setVisibility(View.INVISIBLE);
			starEight3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starEight1.setVisibility(View.VISIBLE);
			starEight2.setVisibility(View.INVISIBLE);
			starEight3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 25) {
			starEight1.setVisibility(View.VISIBLE);
			starEight2.setVisibility(View.VISIBLE);
			starEight3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 30) {
			starEight1.setVisibility(View.VISIBLE);
			starEight2.setVisibility(View.VISIBLE);
			starEight3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stage 9 runs to 40: up to 15 none, 20 and 25 one star, 30 and 35 two, 40 three.
	 */
	public void setStageNineStars(int stageScore) {
		if (stageScore == 0) {
			starNine1.setVisibility(View.INVISIBLE);
			starNine2.setVisibility(View.INVISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starNine1.setVisibility(View.INVISIBLE);
			starNine2.setVisibility(View.INVISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starNine1.setVisibility(View.INVISIBLE);
			starNine2.setVisibility(View.INVISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starNine1.setVisibility(View.INVISIBLE);
			starNine2.setVisibility(View.INVISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starNine1.setVisibility(View.VISIBLE);
			starNine2.setVisibility(View.INVISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 25) {
			starNine1.setVisibility(View.VISIBLE);
			starNine2.setVisibility(View.INVISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 30) {
			starNine1.setVisibility(View.VISIBLE);
			starNine2.setVisibility(View.VISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 35) {
			starNine1.setVisibility(View.VISIBLE);
			starNine2.setVisibility(View.VISIBLE);
			starNine3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 40) {
			starNine1.setVisibility(View.VISIBLE);
			starNine2.setVisibility(View.VISIBLE);
			starNine3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same thresholds as stage 9; each branch sets all three stars, so for any listed score the
	 * result does not depend on the earlier visibility.
	 */
	public void setStageTenStars(int stageScore) {
		if (stageScore == 0) {
			starTen1.setVisibility(View.INVISIBLE);
			starTen2.setVisibility(View.INVISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 5) {
			starTen1.setVisibility(View.INVISIBLE);
			starTen2.setVisibility(View.INVISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 10) {
			starTen1.setVisibility(View.INVISIBLE);
			starTen2.setVisibility(View.INVISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 15) {
			starTen1.setVisibility(View.INVISIBLE);
			starTen2.setVisibility(View.INVISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 20) {
			starTen1.setVisibility(View.VISIBLE);
			starTen2.setVisibility(View.INVISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 25) {
			starTen1.setVisibility(View.VISIBLE);
			starTen2.setVisibility(View.INVISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 30) {
			starTen1.setVisibility(View.VISIBLE);
			starTen2.setVisibility(View.VISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 35) {
			starTen1.setVisibility(View.VISIBLE);
			starTen2.setVisibility(View.VISIBLE);
			starTen3.setVisibility(View.INVISIBLE);
		} else if (stageScore == 40) {
			starTen1.setVisibility(View.VISIBLE);
			starTen2.setVisibility(View.VISIBLE);
			starTen3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Activity.onBackPressed finishes this activity; the music is then stopped and the menu opened
	 * before the explicit finish.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stop rather than pause, since this screen is leaving; onDestroy releases the player
		// afterwards.
		musicPlayer.stop();
		startActivity(new Intent(getApplicationContext(), MenuList.class));
		finish();
	}

	@Override
	protected void onPause() {
		// Music pauses whenever this screen leaves the foreground.
		if (musicPlayer.isPlaying())
			musicPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so start is called again on a player already
		// started there; when music_state is false nothing starts.
		super.onResume();
		// Back in the foreground, the music plays again if it is on.
		if (musicPrefs.getBoolean("music_state", true))
			musicPlayer.start();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources before the activity is torn down; the player must
		// not be used after this.
		musicPlayer.release();
		super.onDestroy();
	}

	/**
	 * Each check for stages 2 to 10 reads "level" fresh from levelPrefs at click time, so progress
	 * saved elsewhere takes effect without recreating this screen. A locked stage shows
	 * showLockedDialog and leaves the music and the screen as they are.
	 */
	@Override
	public void onClick(View v) {
		// Stage N opens only when the saved "level" is at least N-1, and "level" defaults to 0,
		// so stage 1 always opens.
		switch (v.getId()) {
		// Stage 1 has no level check, and it is the only stage started with this activity as the
		// Intent context rather than the application context.
		case R.id.imagestage1:
			musicPlayer.stop();
			startActivity(new Intent(this, Stage1.class));
			finish();
			break;
		case R.id.imagestage2:
			if (levelPrefs.getInt("level", 0) >= 1) {
				musicPlayer.stop();
				startActivity(new Intent(getApplicationContext(), Stage2.class));
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage3:
			if (levelPrefs.getInt("level", 0) >= 2) {
				musicPlayer.stop();
				startActivity(new Intent(getApplicationContext(), Stage3.class));
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage4:
			if (levelPrefs.getInt("level", 0) >= 3) {
				musicPlayer.stop();
				startActivity(new Intent(getApplicationContext(), Stage4.class));
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage5:
			if (levelPrefs.getInt("level", 0) >= 4) {
				musicPlayer.stop();
				startActivity(new Intent(getApplicationContext(), Stage5.class));
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage6:
			if (levelPrefs.getInt("level", 0) >= 5) {
				musicPlayer.stop();
				startActivity(new Intent(getApplicationContext(), Stage6.class));
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage7:
			if (levelPrefs.getInt("level", 0) >= 6) {
				musicPlayer.stop();
				// Stages 7 to 10 are launched with startActivityForResult, using request codes 2,
				// 3, 4 and 5 in order.
				startActivityForResult(
						new Intent(getApplicationContext(), Stage7.class), 2);
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage8:
			if (levelPrefs.getInt("level", 0) >= 7) {
				musicPlayer.stop();
				startActivityForResult(
						new Intent(getApplicationContext(), Stage8.class), 3);
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage9:
			if (levelPrefs.getInt("level", 0) >= 8) {
				musicPlayer.stop();
				startActivityForResult(
						new Intent(getApplicationContext(), Stage9.class), 4);
				finish();
			} else {
				showLockedDialog();
			}
			break;
		case R.id.imagestage10:
			if (levelPrefs.getInt("level", 0) >= 9) {
				musicPlayer.stop();
				startActivityForResult(
						new Intent(getApplicationContext(), Stage10.class), 5);
				finish();
			} else {
				showLockedDialog();
			}
			break;
		// The next button opens the Difficulty1 screen with no level check.
		case R.id.nextlevelbtn:
			musicPlayer.stop();
			startActivity(new Intent(getApplicationContext(), Difficulty1.class));
			finish();
			break;
		// imageButton is the home button bound in onCreate; it does what back does: stop the
		// music, open the menu, finish.
		case R.id.imageButton:
			musicPlayer.stop();
			startActivity(new Intent(getApplicationContext(), MenuList.class));
			finish();
			break;
		}
	}
}
