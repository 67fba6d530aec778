/*
 * Runs the main menu: background music, a settings panel that can be shown or hidden, and buttons
 * that start play, open the score screen, share, open the store page, show info, or quit. One
 * onClick handles most buttons by view id; the settings button has its own listener. A boolean
 * "music_state" in the "musicPreferance" file, true by default, records whether music should play.
 * onCreate, onResume and the sound buttons all read it, and onPause, onResume and onDestroy keep
 * the player in step with the activity lifecycle.
 */
package com.sylaro.memorypowericrease;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.memorypowericrease.config.AdConfig;

public class MenuList extends Activity implements OnClickListener {

	private MediaPlayer music;
	SharedPreferences prefs;
	
	ImageButton newGameButton, moreAppsButton, highscoreButton, quitButton, shareButton;
	/**
	 * Tracks whether the settings panel (image, info and sound buttons) is currently shown; the
	 * settings button flips it.
	 */
	boolean settingsOpen = false;
	ImageButton  infoButton, soundButton, settingsButton;
	ImageView muteIcon,settingsImage;
	boolean unusedFlag = false;

	@Override
	public void onBackPressed() {
		
		// Music stops as soon as the quit dialog opens, before the player chooses either button.
		music.stop();
		
		final Dialog alert = new Dialog(this);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(R.layout.quitdialog);
		alert.setCanceledOnTouchOutside(false);
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog cannot be closed by the back key or by touching outside, so only its two
		// buttons end it: OK finishes the menu, and cancel closes the dialog.
		alert.setCancelable(false);
		
		ImageButton cancelButton = (ImageButton) alert.findViewById(R.id.cancelbtn);
		ImageButton okButton = (ImageButton) alert.findViewById(R.id.okbtn);
		
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		alert.show();

		return;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnnewgame:
			// Music stops before the difficulty screen opens, and the menu finishes, so the player
			// is released through onDestroy.
			music.stop();

			Intent startNewGame = new Intent(getApplicationContext(),
					Difficulty.class);
			startActivity(startNewGame);
			finish();
			break;
		case R.id.btnhighscore:
			Intent startHighs = new Intent(getApplicationContext(),
					Highscore.class);
			startActivity(startHighs);
			// The menu finishes here, which is why the score screen starts a new MenuList when the
			// player goes back.
			finish();
			break;
		case R.id.btnquite:
			final Dialog alert = new Dialog(this);
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setContentView(R.layout.quitdialog);
			alert.setCanceledOnTouchOutside(false);
			alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alert.setCancelable(false);
			
			ImageButton cancelButton = (ImageButton) alert.findViewById(R.id.cancelbtn);
			ImageButton okButton = (ImageButton) alert.findViewById(R.id.okbtn);
			
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();				
				}
			});
			
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			
			alert.show();
			break;
			
		case R.id.informationbtn:
			final Dialog alertInfo = new Dialog(this);
			alertInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertInfo.setContentView(R.layout.infodialog);
			alertInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertInfo.setCanceledOnTouchOutside(false);
			alertInfo.setCancelable(false);
			ImageButton okInfoButton = (ImageButton) alertInfo.findViewById(R.id.okbtn);
			okInfoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertInfo.dismiss();
				}
			});
			alertInfo.show();
			break;
		case R.id.btnmoreapp:
			// Opens the store developer page; the id is taken from the string resource acc.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.acc)));
			startActivity(intent);
			break;
		case R.id.btnshareapp:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = getResources().getString(R.string.share);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			// Sends the share text from the share string resource through a chooser, so the user
			// picks the receiving app.
			startActivity(Intent.createChooser(sharingIntent, "Share App with"));
			break;
		case R.id.soundmusic:
				// When music is on, it is paused, the mute icon is shown and false is stored.
				// Otherwise the music restarts, the icon is hidden and true is stored. commit
				// writes synchronously, so onResume will read the new value.
				if(prefs.getBoolean("music_state", true))
				{
					muteIcon.setVisibility(View.VISIBLE);
					music.pause();
					SharedPreferences.Editor userPrefsEdit = prefs.edit();
					userPrefsEdit.putBoolean("music_state", false);
					userPrefsEdit.commit();
				}
				else
				{
					soundButton.setVisibility(View.VISIBLE);
					muteIcon.setVisibility(View.INVISIBLE);
					music.start();
					SharedPreferences.Editor userPrefsEdit = prefs.edit();
					userPrefsEdit.putBoolean("music_state", true);
					userPrefsEdit.commit();
				}
			break;
			
		case R.id.bansound:
			
			if(prefs.getBoolean("music_state", true))
			{		
				Toast.makeText(getApplicationContext(), "click banbtn",Toast.LENGTH_LONG).show();	
				soundButton.setVisibility(View.VISIBLE);
				muteIcon.setVisibility(View.INVISIBLE);
				music.start();
				SharedPreferences.Editor userPrefsEdit = prefs.edit();
				userPrefsEdit.putBoolean("music_state", true);
				userPrefsEdit.commit();			
			}
			else
			{
				muteIcon.setVisibility(View.VISIBLE);
				music.pause();
				SharedPreferences.Editor userPrefsEdit = prefs.edit();
				userPrefsEdit.putBoolean("music_state", false);
				userPrefsEdit.commit();
			}
			
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menulist);
		// "music_state" in this file is the flag read in onResume and by both sound handlers.
		prefs = getSharedPreferences("musicPreferance", MODE_PRIVATE);
		
		settingsImage = (ImageView) findViewById(R.id.settingimageview);
		settingsButton = (ImageButton) findViewById(R.id.settingbtn);
		infoButton = (ImageButton) findViewById(R.id.informationbtn);
		muteIcon = (ImageView) findViewById(R.id.bansound);
		soundButton = (ImageButton) findViewById(R.id.soundmusic);
		moreAppsButton = (ImageButton) findViewById(R.id.btnmoreapp);
		shareButton = (ImageButton) findViewById(R.id.btnshareapp);
		
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mute icon appears with the panel only when the player is not playing, so it
				// reflects the actual playback state at the moment the panel opens.
				if(!settingsOpen)
				{
					
					settingsOpen = true;
					
					settingsImage.setVisibility(View.VISIBLE);
					infoButton.setVisibility(View.VISIBLE);
					soundButton.setVisibility(View.VISIBLE);
					
					if(!music.isPlaying())
						muteIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					settingsOpen = false;
					Log.i("checkstatus true", "checkstatus true");
					
					settingsImage.setVisibility(View.INVISIBLE);
					infoButton.setVisibility(View.INVISIBLE);
					soundButton.setVisibility(View.INVISIBLE);
					muteIcon.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
		// The panel starts hidden, which matches settingsOpen starting false.
		settingsImage.setVisibility(View.INVISIBLE);
		infoButton.setVisibility(View.INVISIBLE);
		soundButton.setVisibility(View.INVISIBLE);
		muteIcon.setVisibility(View.INVISIBLE);	
		
		infoButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		// Makes the hardware volume keys adjust the music stream while the menu is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if (music != null) {
			music.release();
		}

		// MediaPlayer.create returns a prepared player, so start can be called without a separate
		// prepare step.
		music = MediaPlayer.create(MenuList.this, R.raw.memories);

		if (prefs.getBoolean("music_state", true)) {
			music.start();
		}

		TextView title = (TextView) findViewById(R.id.gametitle);
		// Loads the title font from the app's assets folder each time the menu is created.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Phosphate.ttc");

		title.setTypeface(myTypeface);

		newGameButton = (ImageButton) findViewById(R.id.btnnewgame);
		newGameButton.setOnClickListener(this);
		
		moreAppsButton.setOnClickListener(this);
		
		highscoreButton = (ImageButton) findViewById(R.id.btnhighscore);
		highscoreButton.setOnClickListener(this);

		quitButton = (ImageButton) findViewById(R.id.btnquite);
		quitButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Music pauses whenever the menu leaves the foreground, and the shared banner flag is
		// cleared.
		if (music.isPlaying())
			music.pause();
		// Clears the shared banner flag on AdConfig whenever the menu leaves the foreground.
		AdConfig.bannerVisible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so when music is on, start is called again on a
		// player that onCreate has just started.
		super.onResume();
		// Back in the foreground, the music plays again if it is on.
		if (prefs.getBoolean("music_state", true))
			music.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the native player; after this the music field must not be used again.
		music.release();
		super.onDestroy();
	}
}
