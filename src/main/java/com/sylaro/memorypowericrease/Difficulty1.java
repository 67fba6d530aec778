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

public class Difficulty1 extends Activity implements OnClickListener {

	TextView difficultyLabel;
	
	ImageButton backButton;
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

	int currentScore;
	
	SharedPreferences levelPrefs;
	SharedPreferences stagePrefs;

	ImageView elevenStar1;
	ImageView elevenStar2;
	ImageView elevenStar3;
	ImageView twelveStar1;
	ImageView twelveStar2;
	ImageView twelveStar3;
	ImageView thirtyStar1;
	ImageView thirtyStar2;
	ImageView thirtyStar3;
	ImageView fortyStar1;
	ImageView fortyStar2;
	ImageView fortyStar3;
	ImageView fiftyStar1;
	ImageView fiftyStar2;
	ImageView fiftyStar3;
	ImageView sixtyStar1;
	ImageView sixtyStar2;
	ImageView sixtyStar3;
	ImageView seventyStar1;
	ImageView seventyStar2;
	ImageView seventyStar3;
	ImageView eightyStar1;
	ImageView eightyStar2;
	ImageView eightyStar3;
	ImageView ninetyStar1;
	ImageView ninetyStar2;
	ImageView ninetyStar3;
	ImageView twentyStar1;
	ImageView twentyStar2;
	ImageView twentyStar3;
	
	/**
	 * Shows stage 20's stars. The thresholds are 35 for one star, 55 for two and 70 for three. Any
	 * score that is not one of the listed multiples of 5 from 0 to 70 (for example 37, 75 or a
	 * negative value) matches no branch and leaves the stars as they were.
	 */
	private void updateTwentyStars(int score){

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

			twentyStar1.setVisibility(View.VISIBLE);
			twentyStar2.setVisibility(View.VISIBLE);
			twentyStar3.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Shows stage 19's stars with the same thresholds as stages 18 and 20: 35 for one star, 55 for
	 * two and 70 for three. A score outside the listed multiples of 5 from 0 to 70 leaves the
	 * stars unchanged.
	 */
	private void updateNinetyStars(int score){

		if(score == 0){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 20){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){


			ninetyStar1.setVisibility(View.INVISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 45){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 50){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.INVISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.VISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.VISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 65){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.VISIBLE);
			ninetyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 70){


			ninetyStar1.setVisibility(View.VISIBLE);
			ninetyStar2.setVisibility(View.VISIBLE);
			ninetyStar3.setVisibility(View.VISIBLE);

		}

	}


	/**
	 * Shows stage 18's stars. The thresholds are 35, 55 and 70. For example, 50 shows one star and
	 * 65 shows two. A score outside the listed values changes nothing.
	 */
	private void updateEightyStars(int score){

		if(score == 0){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			eightyStar1.setVisibility(View.INVISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.INVISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.VISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.VISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 65){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.VISIBLE);
			eightyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 70){

			eightyStar1.setVisibility(View.VISIBLE);
			eightyStar2.setVisibility(View.VISIBLE);
			eightyStar3.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Shows stage 17's stars. The thresholds are 30, 45 and 60, and only multiples of 5 from 0 to
	 * 60 are handled. A saved 65 or 70 leaves the stars untouched rather than showing three.
	 */
	private void updateSeventyStars(int score){

		if(score == 0){

			seventyStar1.setVisibility(View.INVISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			seventyStar1.setVisibility(View.INVISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			seventyStar1.setVisibility(View.INVISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			seventyStar1.setVisibility(View.INVISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			seventyStar1.setVisibility(View.INVISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			seventyStar1.setVisibility(View.INVISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.INVISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.VISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.VISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);
		}else if(score == 55){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.VISIBLE);
			seventyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			seventyStar1.setVisibility(View.VISIBLE);
			seventyStar2.setVisibility(View.VISIBLE);
			seventyStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows stage 16's stars with the same 30, 45 and 60 thresholds as stages 15 and 17. Scores
	 * above 60 or off the 5-point steps match no branch.
	 */
	private void updateSixtyStars(int score){

		if(score == 0){

			sixtyStar1.setVisibility(View.INVISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			sixtyStar1.setVisibility(View.INVISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			sixtyStar1.setVisibility(View.INVISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			sixtyStar1.setVisibility(View.INVISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			sixtyStar1.setVisibility(View.INVISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			sixtyStar1.setVisibility(View.INVISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.INVISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.VISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.VISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.VISIBLE);
			sixtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			sixtyStar1.setVisibility(View.VISIBLE);
			sixtyStar2.setVisibility(View.VISIBLE);
			sixtyStar3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows stage 15's stars. The thresholds are 30, 45 and 60. For example, 40 gives one star and
	 * 55 gives two.
	 */
	private void updateFiftyStars(int score){

		if(score == 0){
			
			fiftyStar1.setVisibility(View.INVISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);
			
		}else if(score == 5){

			fiftyStar1.setVisibility(View.INVISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			fiftyStar1.setVisibility(View.INVISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			fiftyStar1.setVisibility(View.INVISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			fiftyStar1.setVisibility(View.INVISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			fiftyStar1.setVisibility(View.INVISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.INVISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.VISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.VISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 55){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.VISIBLE);
			fiftyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 60){

			fiftyStar1.setVisibility(View.VISIBLE);
			fiftyStar2.setVisibility(View.VISIBLE);
			fiftyStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows stage 14's stars. The thresholds are 25, 35 and 50, and only multiples of 5 from 0 to
	 * 50 are matched. A score above 50 leaves the stars as they were.
	 */
	private void updateFortyStars(int score){
		if(score == 0){

			fortyStar1.setVisibility(View.INVISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			fortyStar1.setVisibility(View.INVISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			fortyStar1.setVisibility(View.INVISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			fortyStar1.setVisibility(View.INVISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			fortyStar1.setVisibility(View.INVISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			fortyStar1.setVisibility(View.VISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			fortyStar1.setVisibility(View.VISIBLE);
			fortyStar2.setVisibility(View.INVISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			fortyStar1.setVisibility(View.VISIBLE);
			fortyStar2.setVisibility(View.VISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			fortyStar1.setVisibility(View.VISIBLE);
			fortyStar2.setVisibility(View.VISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			fortyStar1.setVisibility(View.VISIBLE);
			fortyStar2.setVisibility(View.VISIBLE);
			fortyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			fortyStar1.setVisibility(View.VISIBLE);
			fortyStar2.setVisibility(View.VISIBLE);
			fortyStar3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows stage 13's stars. The thresholds are 25, 35 and 50, matching stages 12 and 14.
	 */
	private void updateThirtyStars(int score){
		Log.i("fillstark",String.valueOf(score));

		if(score == 0){

			thirtyStar1.setVisibility(View.INVISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 5){

			thirtyStar1.setVisibility(View.INVISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 10){

			thirtyStar1.setVisibility(View.INVISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 15){

			thirtyStar1.setVisibility(View.INVISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 20){

			thirtyStar1.setVisibility(View.INVISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 25){

			thirtyStar1.setVisibility(View.VISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 30){

			thirtyStar1.setVisibility(View.VISIBLE);
			thirtyStar2.setVisibility(View.INVISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 35){

			thirtyStar1.setVisibility(View.VISIBLE);
			thirtyStar2.setVisibility(View.VISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);

		}else if(score == 40){

			thirtyStar1.setVisibility(View.VISIBLE);
			thirtyStar2.setVisibility(View.VISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 45){

			thirtyStar1.setVisibility(View.VISIBLE);
			thirtyStar2.setVisibility(View.VISIBLE);
			thirtyStar3.setVisibility(View.INVISIBLE);


		}else if(score == 50){

			thirtyStar1.setVisibility(View.VISIBLE);
			thirtyStar2.setVisibility(View.VISIBLE);
			thirtyStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows stage 12's stars. The thresholds are 25, 35 and 50. For example, 30 gives one star and
	 * 45 gives two.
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

			twelveStar1.setVisibility(View.VISIBLE);
			twelveStar2.setVisibility(View.VISIBLE);
			twelveStar3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows stage 11's stars. This stage has the lowest thresholds of the group: 20, 30 and 40.
	 * Only multiples of 5 from 0 to 40 are handled.
	 */
	private void updateElevenStars(int score){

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

			elevenStar1.setVisibility(View.VISIBLE);
			elevenStar2.setVisibility(View.VISIBLE);
			elevenStar3.setVisibility(View.VISIBLE);
		}
	}
	
	    /**
	     * Shows a modal dialog with no title and a transparent background. It can be closed only
	     * with its OK button: setCancelable(false) blocks the back key, and touches outside the
	     * dialog are ignored.
	     */
	    public void showLockedDialog() {
	        
	    	final Dialog dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.completedialog);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dialog.setCancelable(false);
	        	       
	        // The OK button must exist in completedialog with id okbtn. Otherwise findViewById
	        // returns null and setting the listener throws.
	        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.okbtn);
	        closeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	    	
			dialog.show();
	    	
		}

	   
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton:
			// The back button opens Difficulty explicitly and then finishes, rather than relying
			// on the back stack, because the stages also finish this screen.
			Intent intent = new Intent(getApplicationContext(), Difficulty.class);
			startActivity(intent);
			finish();
			break;

		case R.id.imagestage11:
			// Stage N opens only when the saved "level" is at least N-1, so stage 11 needs level
			// 10. A missing key counts as level 0, which keeps every stage here locked.
			if (levelPrefs.getInt("level", 0) >= 10) {
				
				// finish() removes this screen from the back stack. Leaving the stage therefore
				// does not return here unless the stage starts this activity again.
				startActivity(new Intent(this, Stage11.class));
				finish();
				
			}else{
				
				// A locked stage shows the dialog instead of starting the stage. This activity
				// stays open underneath it.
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
				
				// Stages 17 to 20 are started for a result with request codes 2 to 5. This
				// activity finishes immediately after each of those calls, just as it does for the
				// other stages.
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
				
				startActivityForResult(new Intent(getApplicationContext(), Stage20.class), 5);
				finish();
				
			}else{
				
				showLockedDialog();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.difficulty1);
		
		// The unlock level is read from "levelPref" on every click, so progress saved while this
		// screen is open applies to the next tap.
		levelPrefs=getSharedPreferences("levelPref", Context.MODE_PRIVATE);
		
		// Every id looked up here must exist in the difficulty1 layout. A missing id yields null
		// and crashes when its listener or visibility is set.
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
		backButton.setOnClickListener(this);
		
		difficultyLabel=(TextView)findViewById(R.id.difficulty);
		// The font is loaded from the app's assets on each create. If the file is missing,
		// createFromAsset throws and the screen fails to open.
		Typeface txtFont = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");
		
		difficultyLabel.setTypeface(txtFont);
		
		// The field names and the layout ids follow different spellings, but each trio maps in
		// order to stages 11 to 20: eleven, twelve, thirty, forty, fifty, sixty, seventy, eighty,
		// ninety, twenty.
		elevenStar1 = (ImageView) findViewById(R.id.elevanfillstar1);
		elevenStar2 = (ImageView) findViewById(R.id.elevanfillstar2);
		elevenStar3 = (ImageView) findViewById(R.id.elevanfillstar3);
		twelveStar1 = (ImageView) findViewById(R.id.twelfillstar1);
		twelveStar2 = (ImageView) findViewById(R.id.twelfillstar2);
		twelveStar3 = (ImageView) findViewById(R.id.twelfillstar3);
		thirtyStar1 = (ImageView) findViewById(R.id.thirtyfillstar1);
		thirtyStar2 = (ImageView) findViewById(R.id.thirtyfillstar2);
		thirtyStar3 = (ImageView) findViewById(R.id.thirtyfillstar3);
		fortyStar1 = (ImageView) findViewById(R.id.fourhtfillstar1);
		fortyStar2 = (ImageView) findViewById(R.id.fourthfillstar2);
		fortyStar3 = (ImageView) findViewById(R.id.fourthfillstar3);
		fiftyStar1 = (ImageView) findViewById(R.id.fiftyfillstar1);
		fiftyStar2 = (ImageView) findViewById(R.id.fiftyfillstar2);
		fiftyStar3 = (ImageView) findViewById(R.id.fiftyfillstar3);
		sixtyStar1 = (ImageView) findViewById(R.id.sixtyfillstar1);
		sixtyStar2 = (ImageView) findViewById(R.id.sixtyfillstar2);
		sixtyStar3 = (ImageView) findViewById(R.id.sixtyfillstar3);
		seventyStar1 = (ImageView) findViewById(R.id.seventyfillstar1);
		seventyStar2 = (ImageView) findViewById(R.id.seventyfillstar2);
		seventyStar3 = (ImageView) findViewById(R.id.seventyfillstar3);
		eightyStar1 = (ImageView) findViewById(R.id.eightyfillstar1);
		eightyStar2 = (ImageView) findViewById(R.id.eightyfillstar2);
		eightyStar3 = (ImageView) findViewById(R.id.eightyfillstar3);
		ninetyStar1 = (ImageView) findViewById(R.id.nintyfillstar1);
		ninetyStar2 = (ImageView) findViewById(R.id.nintyfillstar2);
		ninetyStar3 = (ImageView) findViewById(R.id.nintyfillstar3);
		twentyStar1 = (ImageView) findViewById(R.id.twentyfillstar1);
		twentyStar2 = (ImageView) findViewById(R.id.twentyfillstar2);
		twentyStar3 = (ImageView) findViewById(R.id.twentyfillstar3);
		
		// stagePrefs and currentScore are reused for each stage in turn. Only the last stage read
		// remains in them after onCreate.
		stagePrefs = getSharedPreferences("stage11", Context.MODE_PRIVATE);	
		
		// Each stage's score is stored as a string under its own preferences file ("stage11" to
		// "stage20") and key ("scorekey11" to "scorekey20"). A stage with no saved key keeps
		// whatever star visibility the layout gives it. Integer.parseInt throws
		// NumberFormatException if the stored text is empty or not a whole number, and onCreate
		// does not catch it.
		if(stagePrefs.contains("scorekey11")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey11", ""));
			Log.i(String.valueOf(currentScore),"kvalueelevan");
			updateElevenStars(currentScore);	
		}
		
		stagePrefs = getSharedPreferences("stage12", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey12")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey12", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateTwelveStars(currentScore);	

		}
		
		stagePrefs = getSharedPreferences("stage13", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey13")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey13", ""));
			Log.i(String.valueOf(currentScore), "kvalue13");
			updateThirtyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage14", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey14")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey14", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateFortyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage15", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey15")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey15", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateFiftyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage16", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey16")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey16", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateSixtyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage17", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey17")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey17", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateSeventyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage18", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey18")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey18", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateEightyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage19", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey19")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey19", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			updateNinetyStars(currentScore);
		}
		
		stagePrefs = getSharedPreferences("stage20", Context.MODE_PRIVATE);
		
		
		if(stagePrefs.contains("scorekey20")){
			currentScore=Integer.parseInt(stagePrefs.getString("scorekey20", ""));
			Log.i(String.valueOf(currentScore), "kvaluetwel");
			// Stage 20's stars are drawn last. Any order works because each update touches only
			// its own three views.
			updateTwentyStars(currentScore);	
		}
				
	}

}
