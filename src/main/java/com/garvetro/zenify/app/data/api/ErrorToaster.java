/*
 * Shows short, localized error toasts. Each public method passes a fixed text id to one shared
 * helper. The helper looks up the message through TextResources and places the toast at the top
 * center.
 */
package com.garvetro.zenify.app.data.api;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.garvetro.zenify.app.data.texts.TextResources;

public class ErrorToaster {

    public static void showUndefinedError(Context context){
        showMessage(context, "UndefinedError");
    }

    public static void showConnectionError(Context context){
        showMessage(context, "ConnectionError");
    }

    public static void showCompleteAllFieldsError(Context context){
        showMessage(context, "CompleteAllFields");
    }

    private static void showMessage(Context context, String textId){
        Toast toast = Toast.makeText(context, TextResources.getText(context, textId), Toast.LENGTH_SHORT);
        // Keeps the toast's default vertical offset, but measures it from the top edge instead of
        // the bottom.
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
        toast.show();
    }
}
