/*
 * Screen that lets a user send a free-text feedback message. The view fields are bound by
 * ButterKnife when the view is created, and texts come from TextResources. The Send menu item
 * checks the trimmed text, hides the keyboard, shows a loading dialog and posts the message with
 * the user's email through the Api. Results are shown as toasts, and a Flurry timed event runs
 * from view creation to onDestroy.
 */
package com.garvetro.zenify.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiResponse;
import com.garvetro.zenify.app.data.api.ErrorToaster;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.main.MainActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackFragment extends Fragment {

    @InjectView(R.id.feedback_label)
    TextView mFeedbackLabel;
    
    @InjectView(R.id.feedback_et)
    EditText mFeedbackEt;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the Send item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Fills mFeedbackLabel and mFeedbackEt from the inflated view; bindTexts in onViewCreated
        // depends on this having run.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // true starts a timed event, which endTimedEvent closes in onDestroy.
        FlurryAgent.logEvent("Feedback Screen", true);

        bindTexts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlurryAgent.endTimedEvent("Feedback Screen");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the title only when hosted by MainActivity; any other host throws
        // ClassCastException, which is ignored so the fragment still attaches.
        try {
            ((MainActivity) activity).setActionBarTitle(TextResources.getText(activity, "Feedback"));
        } catch (ClassCastException e) {
            
        }
    }

    private void bindTexts() {
        mFeedbackLabel.setText(TextResources.getText(getActivity(), "FeedScreenDescription"));
        mFeedbackEt.setHint(TextResources.getText(getActivity(), "YourMessage"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feedback, menu);
        menu.findItem(R.id.action_send).setTitle(TextResources.getText(getActivity(), "Send"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // Whitespace-only input counts as empty, so a message of just spaces shows the
            // complete-all-fields error and nothing is sent.
            if (TextUtils.isEmpty(mFeedbackEt.getText().toString().trim())) {
                ErrorToaster.showCompleteAllFieldsError(getActivity());
            } else {
                hideKeyboard();
                final ProgressDialog dialog = AppUtils.showLoadingDialog(getActivity());
                // Sends the same trimmed text that was checked above.
                Api.sendFeedback(User.getUser(getActivity()).getEmail(), mFeedbackEt.getText().toString().trim(), new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // The callback can arrive after the fragment is detached, so isAdded
                        // guards the getActivity calls and view access below.
                        if (!isAdded()){
                            return;
                        }
                        dialog.dismiss();
                        // A response that is not marked created shows the generic error, but the
                        // text box is cleared in both cases.
                        if (apiResponse.isCreated()) {
                            Toast.makeText(getActivity(), TextResources.getText(getActivity(), "ThankYou,YourMessageHasBeenSent"), Toast.LENGTH_LONG).show();
                        } else {
                            ErrorToaster.showUndefinedError(getActivity());
                        }
                        mFeedbackEt.setText("");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()){
                            return;
                        }
                        dialog.dismiss();
                        // Network errors get the connection message and all other errors the
                        // generic one; the typed text is kept so the user can retry.
                        if (error.isNetworkError()){
                            ErrorToaster.showConnectionError(getActivity());
                        } else {
                            ErrorToaster.showUndefinedError(getActivity());
                        }
                    }
                });
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Send is reported as handled whether or not a message was sent.
        return true;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass.
        if (v == null)
            return;

        IBinder binder = v.getWindowToken();
        if (binder != null) {
            inputManager.hideSoftInputFromWindow(binder, 0);
        }
    }
}
