/*
 * Fragment base whose subclasses react when BaseActivity's purchase thank-you dialog is confirmed.
 */
package com.garvetro.zenify.app.ui;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void onPurchaseConfirmed();
}
