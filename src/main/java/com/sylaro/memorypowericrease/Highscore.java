/*
 * Shows a screen of up to twenty per-stage scores and places a banner ad when ad ids can be
 * loaded. onCreate calls loadAds first. If AdConfig has no ids yet, loadAds starts an asynchronous
 * request whose reply comes back through onResponse and then parseAdIds, which fills the shared id
 * list and shows the first id in the layout. onCreate then copies each stage's stored score into
 * its text view and deletes the stored value, so a score is shown only once. Pressing back, by
 * button or by the system key, finishes this screen and starts a new menu activity.
 */
package com.sylaro.memorypowericrease;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.memorypowericrease.config.AdConfig;
import com.sylaro.memorypowericrease.network.HttpRequestTask;
import com.sylaro.memorypowericrease.network.NetworkChecker;
import com.sylaro.memorypowericrease.network.ResponseListener;
import com.sylaro.memorypowericrease.ads.ScoreReporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Highscore extends Activity implements ResponseListener {

    ImageButton backButton;
    SharedPreferences prefs;
    /**
     * Chooses what loadAds does when ids are already loaded: 1 reports the second id, and 0 takes
     * no action.
     */
    int mode;

    public void loadAds() {
        // AdIdList lives on AdConfig, not on this activity, so ids fetched on one visit stay for
        // later screens in the same process, and the network fetch runs only while that list is
        // empty.
        if (AdConfig.AdIdList.size() <= 0) {
            ArrayList paramsList = new ArrayList();

            if (NetworkChecker.isNetworkAvailable(this)) {
                // The request runs asynchronously. Its text result returns through onResponse with
                // request code 1, which routes it to parseAdIds. The parameter list is sent empty,
                // so the printed params below show "[]".
                new HttpRequestTask("", Highscore.this, paramsList, this, 1).execute(AdConfig.adUrl);

                System.out.println("req params : " + paramsList.toString());

            } else {
                // When offline, only a toast appears; nothing retries the fetch, so this visit
                // shows no ad.
                Toast.makeText(getApplicationContext(), "No internet access", Toast.LENGTH_LONG).show();
            }
        } else {
            if (mode == 0) {

            } else if (mode == 1) {
                // Reads index 1, so this path relies on at least two ids having been loaded
                // earlier.
                ScoreReporter.report(this, AdConfig.AdIdList.get(1));
            }
        }
    }

    /**
     * Expects a JSON array of objects, each with an "id" string. For example,
     * [{"id":"a"},{"id":""}] adds only "a", because empty ids are skipped. Each call appends to
     * the shared list, so parsing the same reply twice duplicates its ids.
     */
    public void parseAdIds(String result) {
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // getString throws a JSONException when an object has no "id" key. The catch below
                // then ends the loop, and ids already added stay in the list.
                if (!TextUtils.isEmpty(object.getString("id"))) {
                    AdConfig.AdIdList.add(object.getString("id"));
                }

                Log.v("here", "here admob id: " + object.getString("id"));
            }

            if (AdConfig.AdIdList.size() > 0) {
                //Loaded screens adds.
                LinearLayout content = (LinearLayout) findViewById(R.id.linearLayout1);
                // The first stored id is the one used for the banner, which is placed inside
                // linearLayout1 of this screen's layout.
                if (AdConfig.AdIdList.get(0).length() > 0) {
                    ScoreReporter.showAd(this, content, AdConfig.AdIdList.get(0));
                }
            }

        } catch (Exception e) {
            // Any parse or ad failure is only printed, and the screen carries on without an ad.
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String result, int requestCode) {
        // A null result is dropped silently. Only code 1, the ad-id request made in loadAds, is
        // acted on; codes 2, 3 and any others fall through with no effect.
        if (result != null) {
            switch (requestCode) {
                case 1:
                    parseAdIds(result);
                    break;
                case 2:
                    break;
                case 3:
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity. A fresh menu is then started because MenuList finishes
        // itself when it opens this screen, so there is no menu left on the back stack to return
        // to.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MenuList.class));
        finish();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/* Set View to highscore.xml */

        setContentView(R.layout.highscore);
        // Called before the views are looked up. The ad itself is placed later, when the response
        // reaches parseAdIds.
        loadAds();
        /* Find ImageButtons in highscore.xml to link to code */
        backButton = (ImageButton) findViewById(R.id.backbtn);

		/* Find TextViews in highscore.xml to link to code */
        TextView score1 = (TextView) findViewById(R.id.textscore1);
        TextView score2 = (TextView) findViewById(R.id.textscore2);
        TextView score3 = (TextView) findViewById(R.id.textscore3);
        TextView score4 = (TextView) findViewById(R.id.textscore4);
        TextView score5 = (TextView) findViewById(R.id.textscore5);
        TextView score6 = (TextView) findViewById(R.id.textscore6);
        TextView score7 = (TextView) findViewById(R.id.textscore7);
        TextView score8 = (TextView) findViewById(R.id.textscore8);
        TextView score9 = (TextView) findViewById(R.id.textscore9);
        TextView score10 = (TextView) findViewById(R.id.textscore10);
        TextView score11 = (TextView) findViewById(R.id.textscore11);
        TextView score12 = (TextView) findViewById(R.id.textscore12);
        TextView score13 = (TextView) findViewById(R.id.textscore13);
        TextView score14 = (TextView) findViewById(R.id.textscore14);
        TextView score15 = (TextView) findViewById(R.id.textscore15);
        TextView score16 = (TextView) findViewById(R.id.textscore16);
        TextView score17 = (TextView) findViewById(R.id.textscore17);
        TextView score18 = (TextView) findViewById(R.id.textscore18);
        TextView score19 = (TextView) findViewById(R.id.textscore19);
        TextView score20 = (TextView) findViewById(R.id.textscore20);

        // The on-screen back button takes the same path as the system back key, so both return to
        // a new menu.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


		/*
         * For each of the 20 stages, show the stored score and then remove it
		 * from that stage's preferences.
		 */

        prefs = getSharedPreferences("stage1", MODE_PRIVATE);
        // Each stage N keeps its score in its own preferences file "stageN". The key spelling
        // differs by stage: stages 1, 3 and 4 use "scoreKey", and the others use "scorekey". Keys
        // are case-sensitive, so whatever writes a score must use the exact same spelling. A
        // missing key leaves the text view with its layout text.
        if (prefs.contains("scoreKey1")) {
            score1.setText(prefs.getString("scoreKey1", ""));
            Log.i("rama", prefs.getString("scoreKey1", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scoreKey1");
            // The key is removed right after it is shown, so the next visit to this screen leaves
            // that stage blank until a new score is written. apply updates memory at once and
            // writes to disk in the background.
            mEdit.apply();
        }
        // The prefs field is reassigned for every stage, so after onCreate it refers to the
        // "stage20" file.
        prefs = getSharedPreferences("stage2", MODE_PRIVATE);
        if (prefs.contains("scorekey2")) {
            score2.setText(prefs.getString("scorekey2", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey2");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage3", MODE_PRIVATE);
        if (prefs.contains("scoreKey3")) {
            score3.setText(prefs.getString("scoreKey3", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scoreKey3");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage4", MODE_PRIVATE);
        if (prefs.contains("scoreKey4")) {
            score4.setText(prefs.getString("scoreKey4", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scoreKey4");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage5", MODE_PRIVATE);
        if (prefs.contains("scorekey5")) {
            score5.setText(prefs.getString("scorekey5", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey5");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage6", MODE_PRIVATE);
        if (prefs.contains("scorekey6")) {
            score6.setText(prefs.getString("scorekey6", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey6");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage7", MODE_PRIVATE);
        if (prefs.contains("scorekey7")) {
            score7.setText(prefs.getString("scorekey7", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey7");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage8", MODE_PRIVATE);
        if (prefs.contains("scorekey8")) {
            score8.setText(prefs.getString("scorekey8", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey8");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage9", MODE_PRIVATE);
        if (prefs.contains("scorekey9")) {
            score9.setText(prefs.getString("scorekey9", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey9");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage10", MODE_PRIVATE);
        if (prefs.contains("scorekey10")) {
            score10.setText(prefs.getString("scorekey10", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey10");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage11", MODE_PRIVATE);
        if (prefs.contains("scorekey11")) {
            score11.setText(prefs.getString("scorekey11", ""));
            Log.i("rama", prefs.getString("scorekey11", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey11");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage12", MODE_PRIVATE);
        if (prefs.contains("scorekey12")) {
            score12.setText(prefs.getString("scorekey12", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey12");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage13", MODE_PRIVATE);
        if (prefs.contains("scorekey13")) {
            score13.setText(prefs.getString("scorekey13", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey13");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage14", MODE_PRIVATE);
        if (prefs.contains("scorekey14")) {
            score14.setText(prefs.getString("scorekey14", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey14");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage15", MODE_PRIVATE);
        if (prefs.contains("scorekey15")) {
            score15.setText(prefs.getString("scorekey15", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey15");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage16", MODE_PRIVATE);
        if (prefs.contains("scorekey16")) {
            score16.setText(prefs.getString("scorekey16", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey16");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage17", MODE_PRIVATE);
        if (prefs.contains("scorekey17")) {
            score17.setText(prefs.getString("scorekey17", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey17");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage18", MODE_PRIVATE);
        if (prefs.contains("scorekey18")) {
            score18.setText(prefs.getString("scorekey18", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey18");
            mEdit.apply();
        }
        prefs = getSharedPreferences("stage19", MODE_PRIVATE);
        if (prefs.contains("scorekey19")) {
            score19.setText(prefs.getString("scorekey19", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey19");
            mEdit.apply();
        }
        // This is the last stage block; after it, every shown score has been cleared from storage.
        prefs = getSharedPreferences("stage20", MODE_PRIVATE);
        if (prefs.contains("scorekey20")) {
            score20.setText(prefs.getString("scorekey20", ""));
            SharedPreferences.Editor mEdit = prefs.edit();
            mEdit.remove("scorekey20");
            mEdit.apply();
        }

    }

}
