/*
 * Startup screen that fetches general settings and the language list, decides whether the texts
 * must be downloaded, then moves on to LoginActivity. The activity is itself the Callback for the
 * texts request: success stores the map, and failure just moves on. Texts are fetched when none
 * are stored, or when the current language has a higher version on the server than in storage;
 * otherwise, and when the language request fails with texts already stored, proceedToNext runs.
 * Every callback returns early when the activity is finishing.
 */
package com.garvetro.zenify.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.GeneralSettings;
import com.garvetro.zenify.app.data.texts.Language;
import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import io.fabric.sdk.android.Fabric;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashScreenActivity extends Activity implements Callback {

    /**
     * Set by onBackPressed so that proceedToNext does not open the login screen after the user has
     * backed out.
     */
    private boolean backPressed = false;

    @Override
    public void success(Object texts, Response response) {
        // Unchecked cast: the texts request is expected to deliver a map from key to text.
        onTextsLoaded((HashMap<String, String>) texts, response);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
        // Turns on verbose Flurry logging for this screen's session.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics reporting is set up before anything else on the first screen.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

		//Load and store the general settings
		Api.getService().settings(new Callback() {
            @Override
            public void success(Object settings, Response response) {
                saveSettings((GeneralSettings) settings, response);
            }
            public void saveSettings (GeneralSettings generalSettings, Response response) {

				// Saves only a non-null settings object while the activity is still open, using
				// the application context; a failed request leaves stored settings unchanged.
				if (!isFinishing() && generalSettings != null) {
					generalSettings.save(getApplicationContext());
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				//Ignored
			}
		});
        // Runs alongside the settings request, and moving on does not wait for settings.
        requestLanguages();
    }
    
    //Get languages, to determine which language version corresponds to the current user's language
    private void requestLanguages() {
        Api.getService().languages(new Callback<ArrayList<Language>>() {
            @Override
            public void success(ArrayList<Language> languages, Response response) {
                if (isFinishing()) {
                    return;
                }
                // Read before setLanguages replaces the cached list, so this is the version from
                // the previously stored list, or -1 if none was stored.
                int storedLanguageVersion = LanguageHelper.getCurrentLanguageVersion(getApplicationContext());
                LanguageHelper.setLanguages(getApplicationContext(), languages);
                int serverLanguageVersion = LanguageHelper.getCurrentLanguageVersion(getApplicationContext());
                // Example: stored 2 and server 3 gives true; stored -1 and server 0 also gives
                // true; equal versions give false.
                boolean shouldUpdateTexts = storedLanguageVersion < serverLanguageVersion;
                boolean hasTexts = TextResources.hasTexts(getApplicationContext());

                //If the stored language version is smaller than the server's, then update texts as well
                //If has no texts (first launch), update texts as well
                if (!hasTexts || shouldUpdateTexts) {
                    // The activity is the callback, so the result arrives in success or failure
                    // below.
                    Api.getTexts(SplashScreenActivity.this, SplashScreenActivity.this);
                } else {
                    proceedToNext();
                }
            }

            //Languages could not be loaded: load texts only if none are stored yet
            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) {
                    return;
                }
                boolean hasTexts = TextResources.hasTexts(getApplicationContext());
                if (!hasTexts) {
                    Api.getTexts(SplashScreenActivity.this, SplashScreenActivity.this);
                } else {
                    proceedToNext();

                }
            }
        });
    }
    
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so callbacks still pending return at their
        // isFinishing check.
        super.onBackPressed();
        backPressed = true;
    }

    final void proceedToNext() {
        // Finishing first keeps the splash screen out of the back stack, and zero transition
        // animations make the switch instant.
        finish();
        if (!backPressed){
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(0, 0);
        }
    }

    public void onTextsLoaded(HashMap<String, String> texts, Response response) {
        if (isFinishing()) {
            return;
        }
        // Replaces the in-memory texts and persists them before leaving.
        TextResources.setTexts(this, texts);
        proceedToNext();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        //Texts could not be loaded, go to next anyway
        if (isFinishing()) {
            return;
        }
        proceedToNext();
    }

}
