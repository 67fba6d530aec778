/*
 * Tests the ad-id path against a local AdIdServer. Each test points AdConfig.adUrl at that server,
 * and a screen fetches the JSON list and parses it into AdConfig.AdIdList. The first id then
 * becomes the picker's banner and the second is shown when a stage ends. GameTest empties the
 * shared list before each test, so each test sees only its own fetch.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.sylaro.memorypowericrease.config.AdConfig;
import com.sylaro.memorypowericrease.network.HttpRequestTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import adserver.AdIdServer;

public class AdsTest extends GameTest {

	private AdIdServer server;

	@Before
	public void serveTwoIds() throws Exception {
		server = new AdIdServer();
		// Set before any screen is built, so the fetch a screen starts goes to this server.
		AdConfig.adUrl = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void pickerShowsTheBannerAndAStageEndTheInterstitial() throws Exception {
		Difficulty picker = Robolectric.buildActivity(Difficulty.class).setup().get();
		until(() -> !AdConfig.AdIdList.isEmpty()); // the fetch, off the main thread

		assertEquals(Arrays.asList("banner-0001", "interstitial-0002"), AdConfig.AdIdList);
		LinearLayout banner = picker.findViewById(R.id.addlayout);
		assertEquals("banner-0001", banner.getChildAt(0).getTag());

		Robolectric.buildActivity(Stage1.class).setup();
		// Stage1's clock runs 15 seconds, so 16 seconds of main-looper time is past its end.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS); // the stage's time runs out
		assertTrue(AdConfig.timesUp);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("interstitial-0002"));
	}

	@Test
	public void offlineScreenShowsToastAndRequestsNothing() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);

		Robolectric.buildActivity(Highscore.class).setup();
		// No fetch should happen here, so this wait runs its full five seconds. A fetch that did
		// start would have filled the list by then and failed the check below.
		until(() -> !AdConfig.AdIdList.isEmpty()); // the fetch, off the main thread

		assertEquals("No internet access", ShadowToast.getTextOfLatestToast());
		assertTrue(AdConfig.AdIdList.isEmpty());
	}

	@Test
	public void parsingSkipsEmptyIdsAndStopsAtAMissingIdKey() {
		Difficulty picker = Robolectric.buildActivity(Difficulty.class).get();
		// The empty id is skipped, and the first entry without an "id" key ends the parse, so "c"
		// after it is never read and only "a" remains.
		picker.onResponse("[{\"id\": \"\"}, {\"id\": \"a\"}, {\"name\": \"b\"}, {\"id\": \"c\"}]", 1);

		assertEquals(Arrays.asList("a"), AdConfig.AdIdList);
	}

	@Test
	public void failedFetchHandsOnNull() throws Exception {
		// With the server stopped the connection fails, doInBackground catches the failure and
		// returns null, and onPostExecute still hands that null on with the code.
		server.stop();
		String[] result = { "not yet" };
		new HttpRequestTask("", RuntimeEnvironment.getApplication(), new ArrayList(),
				(body, code) -> result[0] = body + " " + code, 7).execute(AdConfig.adUrl);
		until(() -> !"not yet".equals(result[0]));
		// The listener joins body and code with a space, so "null 7" shows both the null body and
		// the unchanged request code.
		assertEquals("null 7", result[0]);
	}
}
