/*
 * Checks buying extra levels from the levels screen against a billing service bound through the
 * shadow application: with no service, with an item already owned, and with a completed purchase.
 * billingAnswers registers a binder stub for the billing bind intent, and pressBuy opens the
 * levels screen and clicks buy, idling the looper before and after. One test also checks that a
 * purchase granted locally survives a user-data fetch from a server that has no record of it.
 */
package com.garvetro.zenify.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.ui.levels.LevelsActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class PurchaseTest extends AppHarness {

    /** Hands the app a Play billing service that answers every buy request with the given bundle. */
    private void billingAnswers(Bundle answer) {
        // Only getBuyIntent is overridden; it ignores its arguments and returns the same bundle
        // each time.
        IInAppBillingService.Stub billing = new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
                return answer;
            }
        };
        // From here on, binding an intent with this action and package connects to the stub under
        // the given component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
    }

    /** The levels screen with "add more assignments" pressed. */
    private LevelsActivity pressBuy() {
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Idling before and after the click runs the work posted while the screen starts and while
        // the click is handled.
        levels.findViewById(R.id.buy).performClick();
        shadowOf(getMainLooper()).idle();
        return levels;
    }

    @Test
    public void withoutBillingServiceBuyingDoesNothing() {
        signedInUser("nobilling@phone.example");
        LevelsActivity levels = pressBuy();

        // No intent sender was started, so no purchase flow opened.
        assertNull(shadowOf(levels).getLastIntentSenderRequest());
        assertFalse(User.getUser(app).boughtLevels());
        // The buy button stays visible.
        assertEquals(View.VISIBLE, levels.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void ownedPurchaseIsRegisteredAndMainScreenFetchesIt() {
        Bundle owned = new Bundle();
        // Code 7 is the billing API's item-already-owned answer; the app still registers the
        // purchase.
        owned.putInt("RESPONSE_CODE", 7);
        billingAnswers(owned);
        signedInUser("owned@phone.example");
        pressBuy();
        // Registering runs off the main thread, so the test waits until the flag is set.
        waitFor("purchase registered", () -> User.getUser(app).boughtLevels());

        // a phone that lost the flag takes the purchase state from the server
        User.getUser(app).setBoughtLevels(app, 0);
        // Starting the main screen fetches user data, which brings the flag back.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("user data", () -> User.getUser(app).boughtLevels());
    }

    @Test
    public void purchaseGrantedLocallyStaysWhenTheServerHasNotRegisteredIt() {
        signedInUser("unregistered@phone.example");
        User.getUser(app).setBoughtLevels(app, 1); // Play reported it, telling the server failed
        AtomicBoolean fetched = new AtomicBoolean();
        // The callback reports whether the fetch succeeded; only success is recorded.
        Api.getUserData(User.getUser(app).get_id(), ApiAuthProvider.getSecretKey(app), (action, success) -> fetched.set(success));
        waitFor("user data", fetched::get);
        // The server's missing record must not clear the flag granted locally.
        assertTrue(User.getUser(app).boughtLevels());
    }

    @Test
    public void completedPurchaseIsRegisteredThankedAndHidesBuyButton() {
        Bundle offer = new Bundle();
        // Code 0 is success, and BUY_INTENT carries the pending intent that opens the purchase
        // flow.
        offer.putInt("RESPONSE_CODE", 0);
        offer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        billingAnswers(offer);
        signedInUser("paid@phone.example");
        LevelsActivity levels = pressBuy();
        // The purchase flow was started with request code 1001, which the result below must carry.
        assertEquals(1001, shadowOf(levels).getLastIntentSenderRequest().requestCode);

        shadowOf(levels).callOnActivityResult(1001, Activity.RESULT_OK, new Intent()); // Play: bought
        // String.valueOf turns a null title into text, so the wait keeps polling instead of
        // failing on it.
        waitFor("thanks", () -> "Thank you!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(User.getUser(app).boughtLevels());
        // Confirming the thank-you dialog refreshes the screen: the buy button hides and the text
        // says all levels are unlocked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, levels.findViewById(R.id.buy).getVisibility());
        assertEquals("All levels are unlocked.", ((TextView) levels.findViewById(R.id.levels_txt)).getText().toString());

        loadLevels(); // the server now reports level 2 as bought
        // Index 1 is level 2.
        assertTrue(User.getUser(app).getLevels().get(1).isPurchased());
    }
}
