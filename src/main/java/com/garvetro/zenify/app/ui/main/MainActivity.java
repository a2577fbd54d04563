/*
 * Main screen that hosts the navigation drawer. Drawer taps arrive in onDrawerItemSelected, which
 * either puts a fragment in the container or starts a sharing action. Facebook posts go through a
 * SimpleFacebook client fetched in onResume, invites through a WebDialog, and Twitter sharing
 * through TwitterShare, with clicks and results logged to Flurry. refreshTexts lets other screens
 * reload the drawer labels after the texts change.
 */
package com.garvetro.zenify.app.ui.main;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.helpers.ShareText;
import com.garvetro.zenify.app.data.helpers.TwitterShare;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.AboutFragment;
import com.garvetro.zenify.app.ui.BaseActivity;
import com.garvetro.zenify.app.ui.FeedbackFragment;
import com.garvetro.zenify.app.ui.drawer.NavigationDrawerFragment;
import com.garvetro.zenify.app.ui.drawer.NavigationDrawerCallbacks;
import com.garvetro.zenify.app.ui.levels.LevelsFragment;
import com.garvetro.zenify.app.ui.progress.ProgressFragment;
import com.garvetro.zenify.app.ui.settings.SettingsFullFragment;
import com.garvetro.zenify.app.ui.settings.TextRefreshable;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

/**
 * Contains links for everything you have in navigation drawer.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerCallbacks, TextRefreshable {

	private NavigationDrawerFragment navigationDrawer;
	private SimpleFacebook shareClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The drawer fragment is declared in the layout, so it exists once setContentView returns;
		// setUp binds it to the DrawerLayout.
		navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	public void setActionBarTitle(String label) {
	  setTitle(label);
	}

	@Override public void onDrawerItemSelected(int position) {
		// Positions follow the drawer list. Position 4, and any index outside 0 to 9, does
		// nothing. Most screens are added on top of what the container already holds, so earlier
		// fragments stay beneath them. Levels instead replaces the content and is tagged
		// "levels_fragment" so it can be looked up by tag.
		switch (position) {
			case 0:
				getSupportFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
				break;
			case 1:
				getSupportFragmentManager().beginTransaction().add(R.id.container, new ProgressFragment()).commit();
				break;
			case 2:
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new LevelsFragment(), "levels_fragment").commit();
				break;
			case 3:
				getSupportFragmentManager().beginTransaction().add(R.id.container, SettingsFullFragment.newInstance(true)).commit();
				break;
			case 5:
				getSupportFragmentManager().beginTransaction().add(R.id.container, new FeedbackFragment()).commit();
				break;
			case 6:
				getSupportFragmentManager().beginTransaction().add(R.id.container, new AboutFragment()).commit();
				break;
			case 7:
				shareOnFacebook();
				break;
			case 8:
				shareOnTwitter();
				break;
			case 9:
				inviteFriends();
				break;
		}
	}

	private void inviteFriends() {
		Bundle params = new Bundle();
		// The invite text is fetched from TextResources by key rather than from Android string
		// resources.
		params.putString("message", TextResources.getText(this, "FacebookInviteFriendsMessage"));

		WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {

      @Override public void onComplete(Bundle values, FacebookException error) {
        // A cancelled dialog counts as neither error nor success and is ignored; only an invite
        // that completes without error is logged to Flurry.
        if (error != null && !(error instanceof FacebookOperationCanceledException)) {
          error.printStackTrace();
        } else if (error == null) {
          FlurryAgent.logEvent("User invited friends");
          Log.e("facebook invite", "everything is fine");
        }
      }
		};

		WebDialog dialog;
		// An open Facebook session lets the dialog act for the logged-in user; otherwise it is
		// built from the app id string resource alone.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			dialog = new WebDialog.Builder(this, Session.getActiveSession(), "apprequests", params).setOnCompleteListener(
					listener).build();
		} else {
			dialog = new WebDialog.Builder(this, getString(R.string.facebook_id), "apprequests", params).setOnCompleteListener(
					listener).build();
		}

		dialog.show();
	}

	private void shareOnFacebook() {
		FlurryAgent.logEvent("User clicked \"Share on Facebook\"");
		postFacebookStatus(ShareText.getShareText(this));
	}

	public void postFacebookStatus(String message) {
		Feed content = new Feed.Builder()
				.setName("Zenify")
				.setCaption("Life is better when lived consciously.")
				.setDescription(message)
				.setPicture("http://static.cdn.example/simg.png")
				.setLink("http://www.product.example")
				.build();

		// shareClient is assigned in onResume, so this must not run before the activity has
		// resumed. Outcomes are only logged; the user sees no message.
		shareClient.publish(content, true, new OnPublishListener() {

			@Override public void onComplete(String postId) {
				super.onComplete(postId);
				FlurryAgent.logEvent("User shared on Facebook");
				Log.e("success", "" + postId);
			}

			@Override public void onException(Throwable throwable) {
				super.onException(throwable);
				throwable.printStackTrace();
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				Log.e("fail", "" + reason);
			}
		});
	}

	private void shareOnTwitter() {
		FlurryAgent.logEvent("User clicked \"Share on Twitter\"");
		TwitterShare.shareOnTwitter(MainActivity.this);
	}

	@Override protected void onResume() {
		super.onResume();
		// Fetched with this activity on each resume; postFacebookStatus relies on it being set.
		shareClient = SimpleFacebook.getInstance(this);
	}

  @Override
  public void refreshTexts() {
    // The field may still be null, so the fragment manager is asked again; if the fragment is
    // still missing, nothing is reloaded.
    if (navigationDrawer == null) {
      navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    if (navigationDrawer != null) {
      navigationDrawer.reloadList();
    }
  }
}
