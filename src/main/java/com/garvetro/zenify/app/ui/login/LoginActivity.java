/*
 * Decides where the app goes at launch and sets up the stored user on the way. onCreate compares
 * the device account email with the signed-in User. A match opens MainActivity, a different email
 * sends a profile edit first, and no signed-in user starts registration. A registration that
 * returns created saves a new User, while one that returns forbidden falls back to signUp. Both
 * success paths then call buyLevels or go straight to SettingsActivity, as the
 * buy_levels_after_registration flag says, and each network result arrives in a Retrofit callback.
 */
package com.garvetro.zenify.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.data.api.ApiResponse;
import com.garvetro.zenify.app.data.api.CodedUser;
import com.garvetro.zenify.app.data.api.ErrorToaster;
import com.garvetro.zenify.app.data.api.SessionResponse;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.settings.SettingsActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers the user or updates the stored profile on start, then opens the next screen.
 */
public class LoginActivity extends FragmentActivity {

  /**
   * Opens an analytics session for the visible period; onStop ends it, so the two calls must stay
   * paired.
   */
  @Override protected void onStart() {
    super.onStart();
    FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
  }

  @Override protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);
    // Email of the device account; it is compared with the stored user and sent in each request
    // below.
    final String email = ApiAuthProvider.getAccountEmail(this);

    if (User.isSignedIn(this)) {
      User signedUser = User.getUser(this);

      // The stored profile belongs to another address, so the server record is edited before the
      // main screen opens.
      if (!signedUser.getEmail().equals(email)) {
        updateProfile(email, signedUser);
      } else {
        openMainScreen();
      }
    } else {
      register(email);
    }
  }

  private void register(final String email) {
    Api.register(email, getResources().getInteger(R.integer.app_version),
        new Callback<SessionResponse>() {

          // Captured so the callbacks can check isFinishing and skip UI work once the activity is
          // going away.
          final LoginActivity activity = LoginActivity.this;

          @Override
          public void success(SessionResponse sessionResponse,
              Response response) {
            if (!activity.isFinishing()) {
              // A response that is neither created nor forbidden shows no message and opens
              // nothing, so the splash screen stays up.
              if (sessionResponse.isCreated()) {
                // The id comes from the server response; the User is saved through the application
                // context so it outlives this activity.
                createUser(email, sessionResponse.getUserId())
                    .save(activity.getApplicationContext());

                if (activity.getResources().getBoolean(R.bool.buy_levels_after_registration)) {
                  buyLevels();
                } else {
                  openSettings();
                }
              } else if (sessionResponse.isForbidden()) {
                signUp(email);
              }
            }
          }

          @Override
          public void failure(RetrofitError error) {
            if (!activity.isFinishing()) {
              ErrorToaster.showUndefinedError(activity);
            }
          }
        });
  }

  final void signUp(String email) {
    // The email is passed for all three arguments. A CodedUser that is not created is reported as
    // an undefined error.
    Api.signUp(email, email, email,
        new Callback<CodedUser>() {

          final LoginActivity activity = LoginActivity.this;

          @Override public void success(CodedUser codedUser, Response response) {
            if (!activity.isFinishing() && codedUser.isCreated()) {
              codedUser.save(activity.getApplicationContext());

              if (activity.getResources().getBoolean(R.bool.buy_levels_after_registration)) {
                buyLevels();
              } else {
                openSettings();
              }
            } else if (!activity.isFinishing()) {
              ErrorToaster.showUndefinedError(activity);
            }
          }

          @Override public void failure(RetrofitError error) {
            error.printStackTrace();
            // Network failures get the connection message; any other failure, such as an HTTP
            // error status, gets the generic one.
            if (!activity.isFinishing() && error.isNetworkError()) {
              ErrorToaster.showConnectionError(activity);
            } else if (!activity.isFinishing()) {
              ErrorToaster.showUndefinedError(activity);
            }
          }
        });
  }

  final void buyLevels() {
    // Reads the id of the user saved just before, so this must only run after register or signUp
    // has stored it.
    Api.buyLevels(User.getUser(getApplicationContext()).get_id(), new Callback<ApiResponse>() {

      final LoginActivity activity = LoginActivity.this;

      @Override public void success(ApiResponse apiResponse, Response response) {
        if (!activity.isFinishing()) {
          User.getUser(activity.getApplicationContext()).setBoughtLevels(activity.getApplicationContext(), 1);
          openSettings();
        }
      }

      @Override
      public void failure(RetrofitError error) {
        // Failure is handled like success: the bought-levels value is still set to 1 and settings
        // open, so registration never stalls here.
        if (!activity.isFinishing()) {
          User.getUser(activity.getApplicationContext()).setBoughtLevels(activity.getApplicationContext(), 1);
          openSettings();
        }
      }
    });
  }

  private void updateProfile(final String email, User user) {
    int versionCode = getResources().getInteger(R.integer.app_version);
    // The request carries the stored user id, the account email in its password field and the app
    // version code. Neither result is checked and there is no isFinishing guard; the main screen
    // opens either way and failures are only logged.
    Api.getService().edit(new RegistrationRequest(user.get_id(), email, versionCode), new Callback<ApiResponse>() {

      final LoginActivity activity = LoginActivity.this;

      @Override public void success(ApiResponse apiResponse, Response response) {
        activity.openMainScreen();
      }

      @Override public void failure(RetrofitError error) {
        Log.e("Editing", "profile", error);
        activity.openMainScreen();
      }
    });
  }

  final void openMainScreen() {
    // Finishing before starting keeps this screen out of the back stack, and the flags clear the
    // task so MainActivity becomes its root.
    finish();
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(intent);
  }

  final User createUser(String email, int id) {
    return new User(id, email);
  }

  final void openSettings() {
    finish();
    startActivity(new Intent(this, SettingsActivity.class));
    // Cross-fades into settings instead of using the default window animation.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded to whichever fragment currently holds the container, if there is one.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

    if (fragment != null) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
