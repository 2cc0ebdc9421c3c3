/*
 * Shows a contact screen whose email address and phone number come from the server settings. The
 * host lifecycle calls initializeUi, which renews the session token when online and fetches
 * settings only after that succeeds; a failed renewal logs out and opens the login screen. The
 * progress bar stays visible while the requests run. The settings reply reveals the contact
 * container, highlights the address and number inside their formatted texts, and wires the two
 * buttons to an email composer and the phone dialer. Every error path shows an alert whose OK
 * action leaves the screen.
 */
package com.quavidor.shakti.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Settings;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed as the tag of the token and settings requests made by this screen.
     */
    private static final String TAG = ContactUsFragment.class.getSimpleName();

    /**
     * Made visible only in updateUI, once settings have arrived.
     */
    private View mContactUsContainer;
    private ProgressBar mProgressBar;
    private MediaRouteButton mMediaRouteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevoteTracker.get().logScreenVisits("Contact Us", null, true);
        View view = inflater.inflate(R.layout.contact_us_fragment, container, false);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mContactUsContainer = view.findViewById(R.id.contact_us_container);
        // initToolBar assigns mMediaRouteButton, so it must run before setMediaRouteButton;
        // otherwise a null button would be passed.
        initToolBar(view);
        setMediaRouteButton(mMediaRouteButton);
        logScreenEvent();
        return view;
    }

    private void logScreenEvent() {
        Bundle bundle=new Bundle();
        bundle.putString("screen_name",getString(R.string.contact_us));
        bundle.putString("screen_type","contact");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // The badge is refreshed on this fragment's root view.
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    protected void initializeUi() {
        // All network work starts here: the token check comes first, then the settings fetch.
        validateToken();
    }

    private void initToolBar(View view) {
        AnyFontTextView title = view.findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.contact_us));
        ImageButton backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // Back is delegated to the activity, so leaving this screen follows the activity's
            // normal back handling.
            getActivity().onBackPressed();
        }
    }

    private void validateToken() {
        // When offline, no request is made at all; the progress bar is hidden and the alert's OK
        // closes the screen.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The result may arrive after the fragment was detached; a null activity means
                    // no settings fetch and no login launch.
                    if (getActivity() == null) {
                        return;
                    }

                    getSettings();
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) {
                        return;
                    }

                    launchLoginScreen();
                }
            }, TAG);
        } else {
            // Hidden here because no request will ever hide it.
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void getSettings() {
        ResponseCallback<GenericResponse<Settings>> responseCallback = new ResponseCallback<GenericResponse<Settings>>() {
            @Override
            public void success(GenericResponse<Settings> settingsGenericResponse) {
                // Same detach guard; the progress bar is hidden for both valid and invalid
                // replies.
                if (getActivity() == null) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);
                // A null reply and a reply that fails isValidResponse both get the same generic
                // message.
                if (settingsGenericResponse != null && settingsGenericResponse.isValidResponse()) {
                    updateUI(settingsGenericResponse.getData());
                } else {
                    showMessage(getString(R.string.contact_us), getString(R.string.failed_to_get_data));
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                if (getActivity() == null) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);
                // The server's own error and debug messages are preferred when present; otherwise
                // the generic text is shown.
                if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
                    showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
                } else {
                    showMessage(getString(R.string.contact_us), getString(R.string.failed_to_get_data));
                }
            }
        };

        NetworkManager.getInstance(getActivity()).getSettings(getActivity(), responseCallback, TAG);
    }

    private void updateUI(final Settings settings) {
        // The view may have been destroyed while the request was pending; then nothing is updated.
        if (getView() == null) {
            return;
        }

        mContactUsContainer.setVisibility(View.VISIBLE);
        final String email = settings.getContactEmail();
        // With a null address the text reads "null", but the isEmpty check below then skips the
        // span, and the text view keeps its layout text.
        String emailTemplate = String.format(getString(R.string.email_us_text), email);
        Spannable emailSpannable = new SpannableString(emailTemplate);
        String emailId = settings.getContactEmail();
        if (!TextUtils.isEmpty(emailId)) {
            int success = emailTemplate.indexOf(emailId);
            if (success != -1) {
                emailSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.very_soft_orange)), success, success + emailId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) getView().findViewById(R.id.email_us_text)).setText(emailSpannable);
            }
        }

        final String number = settings.getContactNumber();
        // The number is handled the same way as the address: highlighted only when it is non-empty
        // and present in the formatted text.
        String numberTemplate = String.format(getString(R.string.call_us_time), number);
        Spannable numberSpannable = new SpannableString(numberTemplate);
        String contactNumber = settings.getContactNumber();
        if (!TextUtils.isEmpty(contactNumber)) {
            int index = numberTemplate.indexOf(contactNumber);
            if (index != -1) {
                numberSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.very_soft_orange)), index, index + contactNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) getView().findViewById(R.id.call_us_text)).setText(numberSpannable);
            }
        }

        // Both listeners read from the captured settings when tapped, so they always use the
        // values from the latest successful fetch.
        getView().findViewById(R.id.email_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchContactUs(settings.getContactEmail());
            }
        });

        getView().findViewById(R.id.call_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDialer(settings.getContactNumber());
            }
        });
    }

    private void showMessage(String title, String message) {
        // The OK action backs out of this screen, guarded because the fragment may be detached by
        // the time the user taps.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }, null, false);
    }

    private void launchLoginScreen() {
        // Logout runs before the login screen starts, so the login screen opens after the session
        // is cleared.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    private void launchContactUs(String email) {
        // Email needs a connection here; offline shows the same alert, which closes the screen.
        if(NetworkUtils.isNetworkConnected(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            String[] to = {email};
            // SENDTO with a bare mailto: URI limits the choice to email apps; the recipient goes
            // in EXTRA_EMAIL as an array, and the subject comes from resources.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, to);
            String feedbackMsg = getString(R.string.feedback_msg);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_quavidor_shakti));

            // Starting an intent that no app can handle would throw ActivityNotFoundException, so
            // a toast is shown instead.
            boolean isSuccess = intent.resolveActivity(getActivity().getPackageManager()) != null;
            if (isSuccess) {
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.email_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }else
        {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void launchDialer(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }
}
