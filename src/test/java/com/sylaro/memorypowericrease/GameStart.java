package com.sylaro.memorypowericrease;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylaro.memorypowericrease.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdIdServer;

/**
 * The host's part of starting the game, as a phone's home screen does it: find the manifest's
 * launcher activity and start it (Robolectric makes LogoApplication first). Prints what the
 * screen shows and writes target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	@Test
	public void start() throws Exception {
		// Robolectric's MediaPlayer needs to be told that the app's sounds exist
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// the screens fetch their ad ids from the stand-in server on this machine
		AdConfig.adUrl = new AdIdServer().url();
		Activity screen = launch();
		System.out.println("Application: " + screen.getApplication().getClass().getName());
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
		// The launched screen must declare a field named music, or reading it fails the run.
		MediaPlayer music = ReflectionHelpers.getField(screen, "music");
		System.out.println("Music playing: " + (music != null && music.isPlaying()));

		View root = screen.getWindow().getDecorView();
		// setup() has laid the window out; a zero width or height would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Relative to the working directory; the target directory must already exist.
		File file = new File("target", "start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER. */
	static Activity launch() throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		// Names the resolved activity, so the started intent carries the same component.
		intent.setClassName(info.packageName, info.name);
		Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, children included.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A text view with empty text falls through to the content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			System.out.println("Text: \"" + text.getText() + "\" in "
					+ (text.getTypeface() == null ? "the default font" : "font " + text.getTypeface()));
		} else if (view.getContentDescription() != null) {
			System.out.println("Button: " + view.getContentDescription());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
