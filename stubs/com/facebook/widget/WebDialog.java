/*
 * Shows a local alert dialog titled with the action, not a Facebook web page, ignores the session
 * or application id, and on dismissal reports a cancellation, never a completed result with
 * values.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's web dialog, which cannot be had here: a plain dialog that names
 * the action, and reports a cancellation when it is closed.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final AlertDialog dialog;

    private WebDialog(Context context, final String action, Bundle params, final OnCompleteListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(action)
                .setMessage(params.getString("message", ""))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onComplete(null, new FacebookOperationCanceledException(action + " closed"));
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder(Context context, String applicationId, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, params, listener);
        }
    }
}
