/*
 * Base activity that binds to the in-app billing service when created and runs the purchase of the
 * levels item. onBuyClicked asks the service for a buy intent. If the item is already owned it
 * registers the purchase through the Api; otherwise it launches the purchase flow with request
 * code 1001. onActivityResult picks up that code, registers the purchase behind a loading dialog
 * and thanks the user. Flurry sessions are opened in onStart and closed in onStop.
 */
package com.garvetro.zenify.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiResponse;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.levels.BuyClickHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseActivity extends FragmentActivity implements BuyClickHandler {

    /**
     * Null until the connection reports connected, and null again after a disconnect, so every
     * caller must handle null.
     */
    protected IInAppBillingService billingService;

    /**
     * Passed to bindService in onCreate and to unbindService in onDestroy.
     */
    protected ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The session key comes from the flurry_api string resource, and onStop ends the session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    @Override
    public void onBuyClicked() {
        Log.e("Check point", "1");
        Bundle itemDetails;
        try {
            // Asks billing API version 3 for a buy intent for the inapp product levels, with the
            // last argument as developer payload. If the service is not connected, billingService
            // is null and this throws NullPointerException, which is caught so the click does
            // nothing.
            itemDetails = billingService.getBuyIntent(3, this.getPackageName(), "levels", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        } catch (RemoteException | NullPointerException e) {
            return;
        }
        // Any response code other than 7 goes to the BUY_INTENT branch, and that branch does
        // nothing when no intent is present.
        if (itemDetails.getInt("RESPONSE_CODE") == 7) {
            //Item already owned, so just register him
            Api.buyLevels(User.getUser(this).get_id(), new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse _shit, Response response) {
                    if (isFinishing()) {
                        return;
                    }
                    User.getUser(BaseActivity.this).setBoughtLevels(getApplicationContext(), 1);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (isFinishing()) {
                        return;
                    }
                    User.getUser(BaseActivity.this).setBoughtLevels(getApplicationContext(), 1);
                }

            });
            Log.e("Check point", "2");
        } else {

            PendingIntent pendingIntent = itemDetails.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                try {

                    // Request code 1001 routes the result to the matching case in
                    // onActivityResult; the empty Intent and zero flags add nothing to the sent
                    // intent.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);


                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    Log.e("Error", "error occurred 2");
                }
            }
            Log.e("Check point", "3");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds explicitly to the com.android.vending package; BIND_AUTO_CREATE starts the service
        // if needed, and billingService is filled later by the connection callback.
        bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while the service is connected; if it never connected or has disconnected,
        // unbindService is skipped.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1001:

                // RESULT_OK registers the purchase, RESULT_CANCELED shows nothing, and any other
                // result code shows the Error text as a toast.
                if (resultCode == Activity.RESULT_OK) {
                    // Both callbacks dismiss the dialog, except when the activity is finishing,
                    // where they return first.
                    final ProgressDialog dialog = AppUtils.showLoadingDialog(this);
                    Api.buyLevels(User.getUser(this).get_id(), new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse _shit, Response response) {
                            if (isFinishing()) {
                                return;
                            }
                            dialog.dismiss();
                            // The thank-you dialog appears only on server success; on failure the
                            // local flag is still set but no message is shown.
                            showPurchaseThanks();
                            User.getUser(BaseActivity.this).setBoughtLevels(getApplicationContext(), 1);

                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            if (isFinishing()) {
                                return;
                            }
                            dialog.dismiss();
                            User.getUser(BaseActivity.this).setBoughtLevels(getApplicationContext(), 1);
                        }

                    });
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(BaseActivity.this, TextResources.getText(BaseActivity.this, "Error"), Toast.LENGTH_LONG).show();
                }

        }
    }

    final void showPurchaseThanks(){
        new AlertDialog.Builder(this)
                .setTitle(TextResources.getText(this, "PurchaseThankyou"))
                .setMessage(TextResources.getText(this, "ThankYouForThePurcahseMessage"))
                .setPositiveButton(TextResources.getText(BaseActivity.this, "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When OK is pressed, the fragment tagged levels_fragment, if present, is
                        // told the purchase is confirmed; the cast expects that tag to hold a
                        // BaseFragment.
                        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("levels_fragment");
                        if (fragment != null) {
                            fragment.onPurchaseConfirmed();
                        }
                    }
                })
                .show();
    }
}
