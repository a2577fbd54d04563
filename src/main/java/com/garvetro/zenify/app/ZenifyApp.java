package com.garvetro.zenify.app;

import android.app.Application;

import com.f.a.a.e;
import com.f.a.a.g;
import com.facebook.stetho.Stetho;
import com.garvetro.zenify.app.data.api.Api;

public class ZenifyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Stetho is initialized before the login library so it is ready before any other start-up
		// work runs.
		Stetho.initializeWithDefaults(this);
		Api.init(this);
		e.a(new g().cj(getString(R.string.facebook_id)).ck("zenify").a(new com.f.a.a.a_2[] { com.f.a.a.a_2.EMAIL,
				com.f.a.a.a_2.PUBLISH_ACTION, com.f.a.a.a_2.PUBLIC_PROFILE }).yd());
	}

}
