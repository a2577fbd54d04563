/*
 * Builds the share message from the localized FacebookShareText entry, a space, and the fixed site
 * address.
 */
package com.garvetro.zenify.app.data.helpers;

import android.content.Context;

import com.garvetro.zenify.app.data.texts.TextResources;

public class ShareText {

    public static String getShareText(Context context){
        return TextResources.getText(context, "FacebookShareText") + " " + "http://www.app-site.example";
    }
}
