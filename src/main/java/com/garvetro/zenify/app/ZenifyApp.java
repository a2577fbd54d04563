/*
 * Runs process-wide setup once when the application starts: Stetho debugging hooks, the Api layer
 * and the Facebook login configuration.
 */
package com.garvetro.zenify.app;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.garvetro.zenify.app.data.api.Api;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

public class ZenifyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Stetho.initializeWithDefaults(this);
		Api.init(this);
		// Requests the email, publish and public-profile permissions under the app id that is read
		// from string resources.
		SimpleFacebook.setConfiguration(new SimpleFacebookConfiguration.Builder().setAppId(getString(R.string.facebook_id)).setNamespace("zenify").setPermissions(new Permission[] { Permission.EMAIL,
				Permission.PUBLISH_ACTION, Permission.PUBLIC_PROFILE }).build());
	}

}
