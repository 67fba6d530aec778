/*
 * Lists stages 11 to 20 on one Android screen. Each stage button opens that stage only when saved
 * progress allows it, and each stage shows up to three stars earned from its saved score. onCreate
 * inflates the layout and binds every button and star view. It then reads each stage's score from
 * that stage's own preferences file and passes it to the matching star method, so the star fields
 * must be bound before any of those methods runs. Clicks all arrive in onClick, which compares the
 * "level" integer in the levelPref file with a per-stage threshold, then either starts the stage
 * and finishes this screen or shows a locked dialog.
 */
package com.sylaro.memorypowericrease;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The activity is its own click listener, so one onClick serves the back button and all ten stage
 * buttons, told apart by view id.
 */
public class Difficulty1 extends Activity implements OnClickListener {

	/**
	 * Title label; onCreate gives it a font loaded from the assets file Phosphate.ttc.
	 */
	TextView difficultyLabel;
	
	/**
	 * Leads back to the Difficulty screen; its layout id is imageButton, which is the id onClick
	 * switches on.
	 */
	ImageButton backButton;
	/**
	 * One button per stage, 11 through 20. Each is registered with this activity in onCreate and
	 * routed in onClick by its imagestageNN layout id.
	 */
	ImageButton stage11Button;
	ImageButton stage12Button;
	ImageButton stage13Button;
	ImageButton stage14Button;
	ImageButton stage15Button;
	ImageButton stage16Button;
	ImageButton stage17Button;
	ImageButton stage18Button;
	ImageButton stage19Button;
	ImageButton stage20Button;

	/**
	 * Scratch value that onCreate reuses for every stage: it holds one stage's parsed score just
	 * long enough to hand it to that stage's star method. After onCreate it keeps the last score
	 * found, or 0 if none of the ten score keys exists.
	 */
	int currentScore;
	
	/**
	 * Handle on the levelPref file. onClick reads its "level" integer with a default of 0, so when
	 * nothing is stored every stage on this screen counts as locked.
	 */
	SharedPreferences levelPrefs;
	/**
	 * Re-pointed ten times in onCreate, once per stageNN file, and read straight after each
	 * change. A read moved below the next reassignment would look in the wrong stage's file.
	 */
	SharedPreferences stagePrefs;

	/**
	 * Three star images per stage, star1 to star3. The update methods only toggle their
	 * visibility, and every matched branch sets all three, so each call fully replaces the
	 * previous state.
	 */
	ImageView elevenStar1;
	ImageView elevenStar2;
	ImageView elevenStar3;
	ImageView twelveStar1;
	ImageView twelveStar2;
	ImageView twelveStar3;
	ImageView thirteenStar1;
	ImageView thirteenStar2;
	ImageView thirteenStar3;
	ImageView fourteenStar1;
	ImageView fourteenStar2;
	ImageView fourteenStar3;
	ImageView fifteenStar1;
	ImageView fifteenStar2;
	ImageView fifteenStar3;
	ImageView sixteenStar1;
	ImageView sixteenStar2;
	ImageView sixteenStar3;
	ImageView seventeenStar1;
	ImageView seventeenStar2;
	ImageView seventeenStar3;
	ImageView eighteenStar1;
	ImageView eighteenStar2;
	ImageView eighteenStar3;
	ImageView nineteenStar1;
	ImageView nineteenStar2;
	ImageView nineteenStar3;
	ImageView twentyStar1;
	ImageView twentyStar2;
	ImageView twentyStar3;
	
	/**
	 * Turns an exact score into a star count for stage 20: 0 to 30 show none, 35 to 50 one, 55 to
	 * 65 two, and 70 all three. Matching is by equality on multiples of five, so a score such as
	 * 42 or 75 hits no branch and leaves the stars as they were, which on first display is what
	 * the layout sets. Example: a saved 60 shows star1 and star2 and hides star3.
	 */
	private void updateTwentyStars(int score){

		// The low-score branches hide every star explicitly rather than relying on the layout
		// default.
		if(score == 0){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 20){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			twentyStar1.setVisibility(View.INVISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			// 35 is the first score that earns a star on this stage.
			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 45){

			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 50){

			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.INVISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			// 55 earns the second star.
			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.VISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.VISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 65){

			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.VISIBLE);
			twentyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 70){

			// Only exactly 70 lights the third star; no branch handles anything above it.
			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.VISIBLE);
			twentyStar3.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Uses the same scale as stages 18 and 20: one star from 35, two from 55, three at exactly 70.
	 * Scores off the five-point grid or outside 0 to 70 leave the views untouched.
	 */
	private void updateNineteenStars(int score){

		if(score == 0){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 20){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){


			nineteenStar1.setVisibility(View.INVISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){


			// First star at 35, matching stages 18 and 20.
			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 45){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 50){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.INVISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.VISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.VISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 65){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.VISIBLE);
			nineteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 70){


			nineteenStar1.setVisibility(View.VISIBLE);
			nineteenStar2.setVisibility(View.VISIBLE);
			nineteenStar3.setVisibility(View.VISIBLE);

		}

	}


	/**
	 * Stage 18 follows the 35/55/70 scale shared with stages 19 and 20. Example: a saved 40 falls
	 * in the 35 to 50 band and shows star1 alone.
	 */
	private void updateEighteenStars(int score){

		if(score == 0){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			eighteenStar1.setVisibility(View.INVISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			// 35 is the first star threshold here as well.
			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.INVISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.VISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.VISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 65){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.VISIBLE);
			eighteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 70){

			eighteenStar1.setVisibility(View.VISIBLE);
			eighteenStar2.setVisibility(View.VISIBLE);
			eighteenStar3.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Uses a shorter scale that tops out at 60: none up to 25, one star for 30 to 40, two for 45
	 * to 55, three at 60. Example: a saved 50 shows star1 and star2. A score above 60 matches no
	 * branch and changes nothing.
	 */
	private void updateSeventeenStars(int score){

		if(score == 0){

			seventeenStar1.setVisibility(View.INVISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			seventeenStar1.setVisibility(View.INVISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			seventeenStar1.setVisibility(View.INVISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			seventeenStar1.setVisibility(View.INVISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			seventeenStar1.setVisibility(View.INVISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			seventeenStar1.setVisibility(View.INVISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			// 30 earns the first star here, five points lower than on stages 18 to 20.
			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.INVISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			// 45 earns the second star on the 60-point scale.
			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.VISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.VISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);
		}else if(score == 55){

			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.VISIBLE);
			seventeenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			// Exactly 60 is the only score that shows all three stars for stage 17.
			seventeenStar1.setVisibility(View.VISIBLE);
			seventeenStar2.setVisibility(View.VISIBLE);
			seventeenStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same bands as stages 15 and 17: one star from 30, two from 45, all three at exactly 60.
	 * Anything not listed keeps the current visibility.
	 */
	private void updateSixteenStars(int score){

		if(score == 0){

			sixteenStar1.setVisibility(View.INVISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			sixteenStar1.setVisibility(View.INVISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			sixteenStar1.setVisibility(View.INVISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			sixteenStar1.setVisibility(View.INVISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			sixteenStar1.setVisibility(View.INVISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			sixteenStar1.setVisibility(View.INVISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			// First star for stage 16 at 30.
			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.INVISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.VISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.VISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.VISIBLE);
			sixteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			// Full three stars only at 60.
			sixteenStar1.setVisibility(View.VISIBLE);
			sixteenStar2.setVisibility(View.VISIBLE);
			sixteenStar3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stage 15 also uses the 30/45/60 bands. Example: a saved 45 makes star1 and star2 visible and
	 * star3 invisible, and 50 or 55 give the same picture.
	 */
	private void updateFifteenStars(int score){

		if(score == 0){
			
			fifteenStar1.setVisibility(View.INVISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);
			
		}else if(score == 5){

			fifteenStar1.setVisibility(View.INVISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			fifteenStar1.setVisibility(View.INVISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			fifteenStar1.setVisibility(View.INVISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			fifteenStar1.setVisibility(View.INVISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			fifteenStar1.setVisibility(View.INVISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.INVISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			// Second star from 45 upward, up to 55.
			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.VISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.VISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.VISIBLE);
			fifteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			fifteenStar1.setVisibility(View.VISIBLE);
			fifteenStar2.setVisibility(View.VISIBLE);
			fifteenStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Tops out at 50: none up to 20, one star for 25 or 30, two for 35 to 45, three at 50.
	 * Example: a saved 30 shows only star1. Higher scores such as 55 or 60 match no branch.
	 */
	private void updateFourteenStars(int score){
		if(score == 0){

			fourteenStar1.setVisibility(View.INVISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			fourteenStar1.setVisibility(View.INVISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			fourteenStar1.setVisibility(View.INVISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			fourteenStar1.setVisibility(View.INVISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			fourteenStar1.setVisibility(View.INVISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			// 25 earns the first star on the 50-point scale.
			fourteenStar1.setVisibility(View.VISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			fourteenStar1.setVisibility(View.VISIBLE);
			fourteenStar2.setVisibility(View.INVISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			fourteenStar1.setVisibility(View.VISIBLE);
			fourteenStar2.setVisibility(View.VISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			fourteenStar1.setVisibility(View.VISIBLE);
			fourteenStar2.setVisibility(View.VISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			fourteenStar1.setVisibility(View.VISIBLE);
			fourteenStar2.setVisibility(View.VISIBLE);
			fourteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			// 50 is the top matched score for stage 14 and shows all three stars.
			fourteenStar1.setVisibility(View.VISIBLE);
			fourteenStar2.setVisibility(View.VISIBLE);
			fourteenStar3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shares the 25/35/50 bands with stages 12 and 14. Example: 40 shows two stars.
	 */
	private void updateThirteenStars(int score){
		// The incoming score is logged before any branch is chosen, so a call leaves a trace even
		// when no branch matches.
		Log.i("fillstark",String.valueOf(score));

		if(score == 0){

			thirteenStar1.setVisibility(View.INVISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			thirteenStar1.setVisibility(View.INVISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			thirteenStar1.setVisibility(View.INVISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			thirteenStar1.setVisibility(View.INVISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			thirteenStar1.setVisibility(View.INVISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			thirteenStar1.setVisibility(View.VISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			thirteenStar1.setVisibility(View.VISIBLE);
			thirteenStar2.setVisibility(View.INVISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			thirteenStar1.setVisibility(View.VISIBLE);
			thirteenStar2.setVisibility(View.VISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			thirteenStar1.setVisibility(View.VISIBLE);
			thirteenStar2.setVisibility(View.VISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			thirteenStar1.setVisibility(View.VISIBLE);
			thirteenStar2.setVisibility(View.VISIBLE);
			thirteenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			thirteenStar1.setVisibility(View.VISIBLE);
			thirteenStar2.setVisibility(View.VISIBLE);
			thirteenStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Stage 12 uses the 25/35/50 scale. Example: a saved 35 shows two stars, 45 still shows two,
	 * and only 50 lights the third.
	 */
	private void updateTwelveStars(int score){

		if(score == 0){

			twelveStar1.setVisibility(View.INVISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			twelveStar1.setVisibility(View.INVISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			twelveStar1.setVisibility(View.INVISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			twelveStar1.setVisibility(View.INVISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			twelveStar1.setVisibility(View.INVISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			// First star at 25.
			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.INVISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.VISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.VISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.VISIBLE);
			twelveStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			// Exactly 50 shows all three stars; nothing above 50 is matched.
			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.VISIBLE);
			twelveStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The lowest scale on this screen: one star at 20 or 25, two at 30 or 35, three at exactly 40.
	 * Example: a saved 25 shows star1 only, while 45 matches no branch and leaves the stars
	 * unchanged.
	 */
	private void updateElevenStars(int score){

		// Logs the raw score before branching, as updateThirteenStars does, under its own tag.
		Log.i("fillstarvalue", String.valueOf(score));
		if(score == 0){

			elevenStar1.setVisibility(View.INVISIBLE);
			elevenStar2.setVisibility(View.INVISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			elevenStar1.setVisibility(View.INVISIBLE);
			elevenStar2.setVisibility(View.INVISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			elevenStar1.setVisibility(View.INVISIBLE);
			elevenStar2.setVisibility(View.INVISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			elevenStar1.setVisibility(View.INVISIBLE);
			elevenStar2.setVisibility(View.INVISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			// 20 is the first star here, the lowest threshold of any stage in this list.
			elevenStar1.setVisibility(View.VISIBLE);
			elevenStar2.setVisibility(View.INVISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			elevenStar1.setVisibility(View.VISIBLE);
			elevenStar2.setVisibility(View.INVISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			elevenStar1.setVisibility(View.VISIBLE);
			elevenStar2.setVisibility(View.VISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			elevenStar1.setVisibility(View.VISIBLE);
			elevenStar2.setVisibility(View.VISIBLE);
			elevenStar3.setVisibility(View.INVISIBLE);


		}else if(score == 40){

			// 40 is the top score for stage 11 and the only one that shows all three stars.
			elevenStar1.setVisibility(View.VISIBLE);
			elevenStar2.setVisibility(View.VISIBLE);
			elevenStar3.setVisibility(View.VISIBLE);
		}
	}
	
	    /**
	     * Builds a new modal dialog on each call from the completedialog layout. Each locked tap
	     * creates and shows its own instance; none is kept in a field.
	     */
	    public void showLockedDialog() {
	        
	    	// Declared final so the anonymous click listener below can capture it and dismiss this
	    	// exact dialog.
	    	final Dialog dialog = new Dialog(this);
	        // No title bar, so the dialog shows only the layout's content; requestWindowFeature
	        // has to come before setContentView.
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.completedialog);
	        // Together with setCancelable(false) below, neither a tap outside the dialog nor the
	        // back key closes it, so the okbtn button is the only way out.
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dialog.setCancelable(false);
	        	       
	        // Looked up in the dialog's own view tree, because okbtn belongs to completedialog and
	        // not to this activity's layout.
	        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.okbtn);
	        closeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissing only closes the dialog; the stage stays locked and this screen is
					// unchanged.
					dialog.dismiss();
				}
			});
	    	
			// show() must come after the listener is attached so the button works from the first
			// tap.
			dialog.show();
	    	
		}

	   
	/**
	 * Dispatches on the clicked view's id. Stage n opens only when the saved level is at least n
	 * minus 1, so stage 11 needs 10 and stage 20 needs 19. Example: with level 13 stages 11 to 14
	 * open, and a tap on stage 15 shows the locked dialog. When a stage opens, this activity
	 * finishes, so it is not left beneath the stage in the back stack.
	 */
	@Override
	public void onClick(View view) {
		// Switching on resource ids works because they are constants; the back button's id
		// imageButton is the first case.
		switch (view.getId()) {
		// Starts Difficulty explicitly and then finishes, so this screen does not stay under it.
		case R.id.imageButton:
			Intent intent = new Intent(getApplicationContext(), Difficulty.class);
			startActivity(intent);
			finish();
			break;

		case R.id.imagestage11:
			// The level is read from preferences on every click rather than cached in onCreate, so
			// each tap uses the value stored at that moment.
			if (levelPrefs.getInt("level", 0) >= 10) {
				
				startActivity(new Intent(this, Stage11.class));
				finish();
				
			}else{
				
				// A locked stage does nothing but show the dialog; no stage activity starts and
				// this screen stays open.
				showLockedDialog();
			}
			

			break;
			
		case R.id.imagestage12:
			
			if (levelPrefs.getInt("level", 0) >= 11) {
				
				startActivity(new Intent(getApplicationContext(), Stage12.class));
				finish();
				
			}else{
				
				showLockedDialog();
			}
			
			break;

		case R.id.imagestage13:
			
			if (levelPrefs.getInt("level", 0) >= 12) {
				
				startActivity(new Intent(getApplicationContext(), Stage13.class));
				finish();
				
			}else{
				
				showLockedDialog();
			}

			break;
			
		case R.id.imagestage14:
			
			if (levelPrefs.getInt("level", 0) >= 13) {
				
				startActivity(new Intent(getApplicationContext(), Stage14.class));
				finish();
				
			}else{
				
				showLockedDialog();
			}

			break;
			
		case R.id.imagestage15:

			if (levelPrefs.getInt("level", 0) >= 14) {
				
				startActivity(new Intent(getApplicationContext(), Stage15.class));
				finish();
				
			}else{
				
				showLockedDialog();
			}
			break;
			
		case R.id.imagestage16:
			
			if (levelPrefs.getInt("level", 0) >= 15) {
				
				startActivity(new Intent(getApplicationContext(), Stage16.class));
				finish();
				
			}else{
				
				showLockedDialog();
			}

			break;
			
		case R.id.imagestage17:
			
			if (levelPrefs.getInt("level", 0) >= 16) {
				
				// Stages 17 to 20 launch with startActivityForResult, each with its own request
				// code from 2 to 5. finish() still follows at once, as with stages 11 to 16.
				startActivityForResult(new Intent(getApplicationContext(), Stage17.class), 2);
				finish();
				
			}else{
				
				showLockedDialog();
			}
			break;
			
		case R.id.imagestage18:
			
			if (levelPrefs.getInt("level", 0) >= 17) {
				
				startActivityForResult(new Intent(getApplicationContext(), Stage18.class), 3);
				finish();
				
			}else{
				
				showLockedDialog();
			}

			break;
			
		case R.id.imagestage19:
			
			if (levelPrefs.getInt("level", 0) >= 18) {
				
				startActivityForResult(new Intent(getApplicationContext(), Stage19.class), 4);
			    finish();
				
			}else{
				
				showLockedDialog();
			}

			break;
			
		case R.id.imagestage20:

			if (levelPrefs.getInt("level", 0) >= 19) {
				
				// Stage 20 has the highest threshold on this screen: level 19 or more.
				startActivityForResult(new Intent(getApplicationContext(), Stage20.class), 5);
				finish();
				
			}else{
				
				showLockedDialog();
			}
			break;
		// Any other view id is ignored. Only the eleven buttons wired in onCreate use this
		// listener; the dialog's button has its own.
		default:
			break;
		}
	}
	/**
	 * Order matters here. The layout must be set before any findViewById, and every star view must
	 * be bound before the score reads below call the update methods, which dereference those
	 * fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Inflates the difficulty1 layout, whose ids are resolved by the findViewById calls that
		// follow.
		setContentView(R.layout.difficulty1);
		
		// Opened so onClick can check progress; this class only reads from it.
		levelPrefs=getSharedPreferences("levelPref", Context.MODE_PRIVATE);
		
		backButton = (ImageButton) findViewById(R.id.imageButton);
		stage11Button = (ImageButton) findViewById(R.id.imagestage11);
		stage12Button = (ImageButton) findViewById(R.id.imagestage12);
		stage13Button = (ImageButton) findViewById(R.id.imagestage13);
		stage14Button = (ImageButton) findViewById(R.id.imagestage14);
		stage15Button = (ImageButton) findViewById(R.id.imagestage15);
		stage16Button = (ImageButton) findViewById(R.id.imagestage16);
		stage17Button = (ImageButton) findViewById(R.id.imagestage17);
		stage18Button = (ImageButton) findViewById(R.id.imagestage18);
		stage19Button = (ImageButton) findViewById(R.id.imagestage19);
		stage20Button = (ImageButton) findViewById(R.id.imagestage20);
		
		// Every stage button is wired even when locked, because locking is decided at click time
		// rather than by disabling buttons.
		stage11Button.setOnClickListener(this);
		stage12Button.setOnClickListener(this);
		stage13Button.setOnClickListener(this);
		stage14Button.setOnClickListener(this);
		stage15Button.setOnClickListener(this);
		stage16Button.setOnClickListener(this);
		stage17Button.setOnClickListener(this);
		stage18Button.setOnClickListener(this);
		stage19Button.setOnClickListener(this);
		stage20Button.setOnClickListener(this);
		// The back button shares this activity's listener and is handled by the imageButton case.
		backButton.setOnClickListener(this);
		
		difficultyLabel=(TextView)findViewById(R.id.difficulty);
		// createFromAsset loads Phosphate.ttc from the app's assets each time this screen is
		// created.
		Typeface txtFont = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		
		difficultyLabel.setTypeface(txtFont);
		
		// The layout ids follow other spellings (thirty for thirteen, ninty for nineteen), but
		// each trio maps in order to stages 11 to 20.
		elevenStar1 = (ImageView) findViewById(R.id.elevanfillstar1);
		elevenStar2 = (ImageView) findViewById(R.id.elevanfillstar2);
		elevenStar3 = (ImageView) findViewById(R.id.elevanfillstar3);
		twelveStar1 = (ImageView) findViewById(R.id.twelfillstar1);
		twelveStar2 = (ImageView) findViewById(R.id.twelfillstar2);
		twelveStar3 = (ImageView) findViewById(R.id.twelfillstar3);
		thirteenStar1 = (ImageView) findViewById(R.id.thirtyfillstar1);
		thirteenStar2 = (ImageView) findViewById(R.id.thirtyfillstar2);
		thirteenStar3 = (ImageView) findViewById(R.id.thirtyfillstar3);
		fourteenStar1 = (ImageView) findViewById(R.id.fourhtfillstar1);
		fourteenStar2 = (ImageView) findViewById(R.id.fourthfillstar2);
		fourteenStar3 = (ImageView) findViewById(R.id.fourthfillstar3);
		fifteenStar1 = (ImageView) findViewById(R.id.fiftyfillstar1);
		fifteenStar2 = (ImageView) findViewById(R.id.fiftyfillstar2);
		fifteenStar3 = (ImageView) findViewById(R.id.fiftyfillstar3);
		sixteenStar1 = (ImageView) findViewById(R.id.sixtyfillstar1);
		sixteenStar2 = (ImageView) findViewById(R.id.sixtyfillstar2);
		sixteenStar3 = (ImageView) findViewById(R.id.sixtyfillstar3);
		seventeenStar1 = (ImageView) findViewById(R.id.seventyfillstar1);
		seventeenStar2 = (ImageView) findViewById(R.id.seventyfillstar2);
		seventeenStar3 = (ImageView) findViewById(R.id.seventyfillstar3);
		eighteenStar1 = (ImageView) findViewById(R.id.eightyfillstar1);
		eighteenStar2 = (ImageView) findViewById(R.id.eightyfillstar2);
		eighteenStar3 = (ImageView) findViewById(R.id.eightyfillstar3);
		nineteenStar1 = (ImageView) findViewById(R.id.nintyfillstar1);
		nineteenStar2 = (ImageView) findViewById(R.id.nintyfillstar2);
		nineteenStar3 = (ImageView) findViewById(R.id.nintyfillstar3);
		twentyStar1 = (ImageView) findViewById(R.id.twentyfillstar1);
		twentyStar2 = (ImageView) findViewById(R.id.twentyfillstar2);
		twentyStar3 = (ImageView) findViewById(R.id.twentyfillstar3);
		
		// Each stage keeps its score in its own file named stageNN, under key scorekeyNN, stored
		// as a string. The contains check means a stage with no saved score keeps the layout's
		// default stars.
		stagePrefs = getSharedPreferences("stage11", Context.MODE_PRIVATE);	
		
		// Without this guard, getString would return the default passed to it and parseInt would
		// be given that default instead of a stored score.
		if(stagePrefs.contains("scorekey11")){
			// The stored text is parsed as a decimal int. Text that is not one makes parseInt
			// throw NumberFormatException, which propagates out of onCreate.
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey11", ""));
			// The score is passed as the log tag and the fixed text as the message.
			Log.i(String.valueOf(currentScore),"kvalueelevan");
			updateElevenStars(currentScore);	
		}
		
		// Same read pattern for stage 12; reassigning stagePrefs drops the reference to the stage
		// 11 file.
		stagePrefs = getSharedPreferences("stage12", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey12")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey12", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateTwelveStars(currentScore);	

		}
		
		stagePrefs = getSharedPreferences("stage13", Context.MODE_PRIVATE);
		
		
		// Stage 13's score goes to updateThirteenStars, which logs it again under its own tag.
		if(stagePrefs.contains("scorekey13")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey13", ""));
			Log.i(String.valueOf(currentScore), "kvalue13");
			updateThirteenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage14", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey14")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey14", ""));
			// Stages 14 to 20 all log under the same message, so their logcat lines differ only by
			// the score in the tag.
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateFourteenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage15", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey15")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey15", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateFifteenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage16", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey16")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey16", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateSixteenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage17", Context.MODE_PRIVATE);
		
		
		// Stage 17 is matched against the 30/45/60 scale, unlike stages 18 to 20, which use
		// 35/55/70.
		if(stagePrefs.contains("scorekey17")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey17", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateSeventeenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage18", Context.MODE_PRIVATE);
		
		
		// Stage 18's score uses the same key pattern, scorekey18 in the file stage18.
		if(stagePrefs.contains("scorekey18")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey18", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateEighteenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage19", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey19")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey19", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateNineteenStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage20", Context.MODE_PRIVATE);
		
		
		// The last read. Afterwards currentScore holds stage 20's score if one is saved, otherwise
		// the last score found for an earlier stage.
		if(stagePrefs.contains("scorekey20")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey20", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateTwentyStars(currentScore);	
		}
				
	}

}
