/*
 * Opens a tweet composer page inside a WebView shown in a cancelable dialog. The page is prefilled
 * with localized TwitterShareText and the site address.
 */
package com.garvetro.zenify.app.data.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.widgets.KeyboardWebView;

public class TwitterShare {

    public static void shareOnTwitter(Activity activity){
        String twitterShareUrl = "https://twitter.com/intent/tweet?text=" + TextResources.getText(activity, "TwitterShareText") + "&url=http://www.app-site.example";
        KeyboardWebView webView = new KeyboardWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Loading each requested link in the same view and returning true keeps every navigation
        // inside the dialog rather than handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }});
        webView.loadUrl(twitterShareUrl);
        // Only the dialog holds the WebView, so cancelling it closes the share page.
        new AlertDialog.Builder(activity).setView(webView).setCancelable(true).show();
    }
}
