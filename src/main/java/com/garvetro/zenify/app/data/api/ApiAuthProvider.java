package com.garvetro.zenify.app.data.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.garvetro.zenify.app.R;

/**
 * The account the app signs in with, and the key it sends with its done marks.
 */
public class ApiAuthProvider {

    /**
     * The e-mail of the device's first Google account; an empty string when there is none.
     */
    public static String getAccountEmail(Context context) {
        // Only Google accounts are looked at. "First" means first in the order AccountManager
        // returns them.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "";
    }

    /**
     * Read from resources, so every install sends the same value.
     */
    public static String getSecretKey(Context context) {
        return context.getString(R.string.api_secret_key);
    }
}
