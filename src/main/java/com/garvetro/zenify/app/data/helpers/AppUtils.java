package com.garvetro.zenify.app.data.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.e.a.a.a.a.a.f;
import com.e.a.b.e_2;
import com.e.a.b.f_2;
import com.e.a.b.g_2;
import com.e.a.b.h;
import com.garvetro.zenify.app.data.texts.TextResources;

import java.io.IOException;

/**
 * collection of static methods that is not fit enough for any of other helper classes
 * */
public class AppUtils {

    /**
     * Non-cancelable, so the caller must dismiss the returned dialog itself.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(TextResources.getText(context, "Loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Adding 0.5 rounds to nearest; e.g. 10 dp at density 1.5 gives 15.5, truncated to 15.
     */
    public static int dpToPx(Resources resources, int dps){
        final float scale = resources.getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    /**
     * Builds the image loader configuration with a 2 MB memory cache and a 50 MB disk cache in the
     * cache directory.
     */
    public static g_2 createImageLoader(Context context) {
        g_2 configuration;
        try {
            configuration = new h(context)
                    .hV(3)
                    .hW(1)
                    .a(new com.e.a.a.b.a.d_2())
                    .a(new com.e.a.a.b.a.c_2(2 * 1024 * 1024))
                    .a(new f(context.getCacheDir(), new com.e.a.a.a.b.b_2(), 50 * 1024 * 1024L))
                    .xc();
        } catch (IOException e) {
            e.printStackTrace();
            // If the disk cache cannot be created, the same configuration is built without it.
            configuration = new h(context)
                    .hV(3)
                    .hW(1)
                    .a(new com.e.a.a.b.a.d_2())
                    .a(new com.e.a.a.b.a.c_2(2 * 1024 * 1024))
                    .xc();
        }
        return configuration;
    }

    public static f_2 getImageLoader(Context context) {
        // Initialises the shared loader only once; later calls reuse it.
        if (!f_2.wY().wZ()) {
            f_2.wY().a(createImageLoader(context));
        }
        return f_2.wY();
    }


    public static com.e.a.b.d_2 createDefaultDisplayOptions() {
        return new e_2()
                .e(new ColorDrawable(0xff888888))
                .aX(true)
                .aW(true)
                .wX();
    }

    /**
     * Same as the default options, but with aW set to false instead of true.
     */
    public static com.e.a.b.d_2 createNoCacheDisplayOptions() {
        return new e_2()
                .e(new ColorDrawable(0xff888888))
                .aX(true)
                .aW(false)
                .wX();
    }
}
