/*
 * Static helpers for the UI and image loading: a progress dialog the user cannot cancel, a
 * connectivity check, dp-to-pixel rounding, and a lazily set up Universal Image Loader.
 * getImageLoader builds its configuration on first use, so createImageLoaderConfiguration is
 * normally reached through it. The two display-option builders differ only in whether images are
 * also kept in memory.
 */
package com.garvetro.zenify.app.data.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garvetro.zenify.app.data.texts.TextResources;

import java.io.IOException;

/**
 * collection of static methods that is not fit enough for any of other helper classes
 * */
public class AppUtils {

    /**
     * The dialog is already showing when it is returned and the user cannot cancel it, so the
     * caller must dismiss it.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(TextResources.getText(context, "Loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null and the result is false; a connection still
        // being set up counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static int dpToPx(Resources resources, int dps){
        final float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dps * scale + 0.5f);
    }

    public static ImageLoaderConfiguration createImageLoaderConfiguration(Context context) {
        ImageLoaderConfiguration configuration;
        try {
            // Three low-priority loader threads, a memory cache capped at 2 MB, and a 50 MB disk
            // cache in the app cache directory with files named by an MD5 hash.
            configuration = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(3)
                    .threadPriority(Thread.MIN_PRIORITY)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                    .diskCache(new LruDiskCache(context.getCacheDir(), new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 50 * 1024 * 1024L))
                    .build();
        } catch (IOException e) {
            // Creating the disk cache can throw IOException; the same configuration is then built
            // without a disk cache.
            e.printStackTrace();
            configuration = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(3)
                    .threadPriority(Thread.MIN_PRIORITY)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                    .build();
        }
        return configuration;
    }

    public static ImageLoader getImageLoader(Context context) {
        // The loader is a process-wide singleton, so only the first call's context and
        // configuration take effect.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(createImageLoaderConfiguration(context));
        }
        return ImageLoader.getInstance();
    }


    public static DisplayImageOptions createDefaultDisplayOptions() {
        // Shows a solid placeholder color while an image loads, then caches it both on disk and in
        // memory.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(0xff888888))
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Same as the default options, but not cached in memory: for pre-fetching to disk.
     */
    public static DisplayImageOptions createNoCacheDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(0xff888888))
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();
    }
}
