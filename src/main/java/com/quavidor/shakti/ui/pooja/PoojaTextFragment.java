/*
 * Shows the text sections of one pooja as a single-choice list and opens the chosen one in a web
 * view. initializeUi starts the load: the session token is checked, then the pooja is fetched by
 * the id given to create, and its sections fill the list adapter. The adapter reports the selected
 * section through onPoojaTextClicked, which stores it in mPoojaText. The OK button then builds
 * that section's link and pushes a PoojaWebView onto the child container with a back-stack entry.
 * Network callbacks return early once the fragment is detached, and each failure path hides the
 * progress bar and the container and shows the empty layout.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Pooja;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PoojaTextFragment extends BaseFragment implements PoojaTextListAdapter.IOnPoojaTextClickListner {

    /**
     * Also passed as the tag of the token and data requests.
     */
    private static final String TAG = PoojaTextFragment.class.getSimpleName();
    private static final String KEY_POOJA_TEXT_ID = "key_text_id";
    private static final String KEY_TEXT_NAME = "key_name";
    private String mPoojaTextId;
    private String mPoojaTextName;
    private AnyFontTextView mOkButton;
    private AnyFontTextView mEmptyView;
    private RelativeLayout mPoojaTextContainer;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private PoojaTextListAdapter mPoojaTextListAdapter;
    /**
     * Section the user has selected, set only through onPoojaTextClicked; it stays null until the
     * adapter reports a row, and the OK button does nothing while it is null.
     */
    private Pooja.Sections mPoojaText;
    private String mPoojaFiletrName;

    /**
     * Arguments go into the Bundle so they survive fragment recreation; name labels the analytics
     * and screen-visit logs, and textId is the pooja id requested from the server.
     */
    public static PoojaTextFragment create(String name, String textId) {
        PoojaTextFragment poojaTextFragment = new PoojaTextFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEXT_NAME, name);
        bundle.putString(KEY_POOJA_TEXT_ID, textId);
        poojaTextFragment.setArguments(bundle);
        return poojaTextFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pooja_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When hosted by PoojaPagerAdapter, the resume-only-current behaviour means this is logged
        // each time the Text tab becomes the visible page.
        if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("tab_name", "Text");
            bundle.putString("screen_name", mPoojaTextName);
            bundle.putString("screen_type", "poojaText");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments are read before the visit is logged because the log uses mPoojaTextName;
        // without arguments both fields stay null.
        if (getArguments() != null) {
            mPoojaTextId = getArguments().getString(KEY_POOJA_TEXT_ID);
            mPoojaTextName = getArguments().getString(KEY_TEXT_NAME);
        }
        logScreenVisitAnalyticsEvent();
    }

    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> localScreenEvent = new HashMap<>();
        localScreenEvent.put("Category_Name", mPoojaTextName);
        DevoteTracker.get().logScreenVisits("pooja_listing", localScreenEvent, true);
    }

    private void initView(View view) {
        mPoojaTextContainer = view.findViewById(R.id.pooja_text_container);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mOkButton = view.findViewById(R.id.text_ok_btn);
        // Taps on the OK button go to this fragment's onClick, which opens the selected section.
        mOkButton.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.pooja_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list; rows appear only after setData in handlePoojaTextResponse.
        mPoojaTextListAdapter = new PoojaTextListAdapter(getActivity(), new ArrayList<>());
        // Must be set before any row binds, because binding reports the first row to this
        // listener.
        mPoojaTextListAdapter.setOnPoojaTextClickListener(this);
        mRecyclerView.setAdapter(mPoojaTextListAdapter);
    }

    @Override
    protected void initializeUi() {
        // Skips the load when the fragment is no longer attached, since getActivity would then
        // return null.
        if (!isAdded()) {
            return;
        }
        validateToken();
    }

    private void validateToken() {
        // When offline, no token check is attempted: the empty layout replaces the list and an
        // alert asks the user to check the connection.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getPoojaTextList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPoojaTextContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a one-button OK alert through the host listener; no work is attached to the OK action.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    private void launchLoginScreen() {
        // The host's logout runs before the login activity is started.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void getPoojaTextList() {
        // Connectivity is checked again because the token callback can arrive after the network
        // has dropped.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            networkManager.performPoojaDataRequest(getActivity(), mPoojaTextId, new ResponseCallback<GenericResponse<Pooja>>() {
                @Override
                public void success(GenericResponse<Pooja> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handlePoojaTextResponse(response);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    handleFailureResponse(errorResponse);
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPoojaTextContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Server-supplied error text is preferred: the alert uses its error and debug messages and the
     * empty view shows the debug message; otherwise generic strings are used. The alert appears
     * only while the fragment is visible, so a tab off screen just updates its empty view.
     */
    private void handleFailureResponse(ErrorResponse errorResponse) {
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            if (isVisible()) {
                showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            }
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            if (isVisible()) {
                showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            }
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mPoojaTextContainer.setVisibility(View.GONE);
    }

    private void handlePoojaTextResponse(GenericResponse<Pooja> response) {
        mProgressBar.setVisibility(View.GONE);
        // Each step of the chain is null-checked, and an empty section list is treated the same as
        // no data.
        if (response != null && response.getData() != null && response.getData().getSections() != null && response.getData().getSections().size() > 0) {
            // The OK button is shown only when there is at least one section to open.
            mOkButton.setVisibility(View.VISIBLE);
            // This local list is handed to the adapter; the selected-section field is filled later
            // by the adapter's callback, not here.
            ArrayList<Pooja.Sections> mPoojaText = response.getData().getSections();
            mPoojaFiletrName = response.getData().getFilter();
            mPoojaTextListAdapter.setData(mPoojaText);
        } else {
            mPoojaTextContainer.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_to_display);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_ok_btn:
                // No section has been reported yet, for example before any row has bound, so there
                // is nothing to open.
                if (null==mPoojaText) {
                    return;
                }
                String htmlLink = getHtmlLink();
                Log.d("gson", "HTML : " + htmlLink);
                loadPoojaTextDetailsWebView(htmlLink);
                break;
        }
    }

    /**
     * Unlike the pager's panchang link, language is appended before date; hi in the stored
     * language setting maps to hin, anything else to eng.
     */
    private String getHtmlLink() {
        String language = "hi".equals(PreferenceUtils.getStringFromSharedPreference(getActivity(), "languageSettings")) ? "hin" : "eng";
        String htmlLink = mPoojaText.getHtmlLink();
        htmlLink += "&language=" + language;
        htmlLink += "&date=" + Utils.getDate();
        return htmlLink;
    }

    private void loadPoojaTextDetailsWebView(String htmlLink) {
        // Added over the current content in the child container with a push-left animation and
        // kept on the back stack; isFromPoojaText true makes the web view show its own toolbar
        // with a back button.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, PoojaWebView.create(mPoojaText.getName(), htmlLink, true), null, R.anim.push_left_in, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    @Override
    public void onPoojaTextClicked(Pooja.Sections mPoojaText) {
        this.mPoojaText = mPoojaText;
    }
}
