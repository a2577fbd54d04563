/*
 * Full-screen photo viewer that shows the image at the image_url intent extra through the shared
 * image loader and closes when the photo is tapped.
 */
package com.garvetro.zenify.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.helpers.AppUtils;

public class PhotoActivity extends Activity {

    @InjectView(R.id.photo)
    ImageView mPhoto;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.inject(this);

        // ButterKnife.inject must run first so that mPhoto is set before the loader draws into it.
        AppUtils.getImageLoader(this).displayImage(getIntent().getStringExtra("image_url"), mPhoto, AppUtils.createDefaultDisplayOptions());
    }

    @OnClick(R.id.photo)
    void onPhotoClicked(){
        finish();
    }
}
