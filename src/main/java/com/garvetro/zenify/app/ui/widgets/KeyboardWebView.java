package com.garvetro.zenify.app.ui.widgets;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that counts as a text editor, so the soft keyboard opens for it inside a dialog.
 */
public class KeyboardWebView extends WebView {

    public KeyboardWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true makes the input method treat this view as an editor.
        return true;
    }
}
