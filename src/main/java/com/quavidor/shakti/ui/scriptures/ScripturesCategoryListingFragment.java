/*
 * Shows the scriptures of one category, fetched from the server after the session token has been
 * checked. create stores the category name and an optional scripture id in the arguments, and
 * onAttach reads them back and logs browse and screen-visit analytics. onCreateView builds the
 * list and toolbar, and if a scripture id is pending it opens that scripture's chapter screen
 * once. When initializeUi runs, validateTokenAndFetchScriptureList renews the token through
 * RenewTokenManager and then fetchScriptureCategoryList requests the list through NetworkManager.
 * A successful, non-empty result fills the adapter, while an empty result, a failure or a lost
 * connection shows the empty layout (all but the empty result also show an alert), and a failed
 * token renewal logs out and opens the login screen. Tapping a row adds ScriptureChapterFragment
 * to the back stack.
 */
package com.quavidor.shakti.ui.scriptures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Scripture;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ScripturesCategoryListingFragment extends BaseFragment
        implements ScripturesCategoryListAdapter.IScripturesCategoryListItemClickListener, View.OnClickListener {

    private static final String TAG = ScripturesCategoryListingFragment.class.getSimpleName();
    /**
     * These three keys link the values written by the create factories to the reads in onAttach.
     */
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String SCRIPTURE_ID = "scriptureId";
    private ProgressBar mProgressBar;
    private String mCategoryName;
    /**
     * The scripture to open right away; it is cleared after one use so that the chapter screen is
     * not opened again.
     */
    private String mScriptureId;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private RecyclerView mScriptureListView;
    private ScripturesCategoryListAdapter mScriptureCategoryListAdapter;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Builds a fragment that only lists the category's scriptures.
     */
    public static ScripturesCategoryListingFragment create(String categoryId, String categoryName) {
        ScripturesCategoryListingFragment fragment = new ScripturesCategoryListingFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores a scripture id, so the first view creation opens that scripture's chapter screen
     * on top of the list.
     */
    public static ScripturesCategoryListingFragment create(String categoryId, String categoryName, String scriptureId) {
        ScripturesCategoryListingFragment fragment = new ScripturesCategoryListingFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME, categoryName);
        args.putString(SCRIPTURE_ID, scriptureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, as when the fragment is built without a create factory, the name and
        // id stay null and no analytics events are logged.
        if (getArguments() != null) {
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            mScriptureId = getArguments().getString(SCRIPTURE_ID);
            Bundle params = new Bundle();
            params.putString("screen_name", mCategoryName);
            params.putString("screen_type", "granthListing");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
            trackScreenVisitAnalyticsEvent();
        }

    }

    /**
     * Reads the fields set from the arguments, so it must run after onAttach has filled them.
     */
    private void trackScreenVisitAnalyticsEvent() {
        HashMap<String, String> lMetaData = new HashMap<>();
        lMetaData.put("Category_ID", mScriptureId);
        lMetaData.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("Granths", lMetaData, true);
    }


    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void initializeUi() {
        // Returns early when the fragment is no longer attached, because the token check below
        // needs getActivity().
        if (!isAdded()) {
            return;
        }
        validateTokenAndFetchScriptureList();
    }

    @Override
    protected int getInitialDelay() {
        // Uses the fragment transition duration resource as the delay value that BaseFragment asks
        // for.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on every view creation, including when the view is recreated from the back stack.
        DevoteTracker.get().logScreenVisits("Scripture Listened to", null, true);
        View view = inflater.inflate(R.layout.fragment_scriptures_category_listing,
                container, false);
        // A restored screen already holds the scripture screen opened on first creation.
        if (savedInstanceState != null) {
            mScriptureId = null;
        }
        // initUI is what reads mScriptureId, so the restore check above must run before it.
        initUI(view);
        setToolBar(view);
        // Must come after setToolBar, which is where mMediaRouteButton is looked up; before that
        // call the field is still null.
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void setToolBar(View view) {
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        // With an empty or null category name the title keeps the text from the layout.
        if (!TextUtils.isEmpty(mCategoryName)) {
            ((AnyFontTextView) view.findViewById(R.id.tool_bar_title)).setText(Utils.getCapitalizeStringFake(mCategoryName));
        }
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    private void initUI(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mScriptureListView = (RecyclerView) view.findViewById(R.id.scriptures_category_recyclerView);
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // The adapter starts with an empty list and is filled only later, through setData, once
        // the fetch succeeds.
        mScriptureCategoryListAdapter = new ScripturesCategoryListAdapter(getActivity(), new ArrayList<Scripture>());
        mScriptureListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mScriptureCategoryListAdapter.setScripturesCategoryItemClickListener(this);
        mScriptureListView.setAdapter(mScriptureCategoryListAdapter);
        // Display scripture screen if id passed, once
        if (mScriptureId != null) {
            Scripture scripture = new Scripture();
            scripture.set_id(mScriptureId);
            // Builds a Scripture that holds only the id and reuses the tap path; the position 0 is
            // ignored by onScripturesItemClicked.
            onScripturesItemClicked(scripture, 0);
            // When the view is rebuilt from the back stack, savedInstanceState is null but the
            // field survives, so clearing it here stops a second open.
            mScriptureId = null;
        }
    }

    /**
     * Validate token and fetch scriptures list
     */
    private void validateTokenAndFetchScriptureList() {
        // When offline, no request is made; the spinner is hidden and the empty layout is shown
        // with a network alert.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(),
                    new RenewTokenManager.IRenewTokenListener() {

                        @Override
                        public void onSuccess() {
                            // Callbacks may arrive after the fragment has been detached, and then
                            // getString and view updates would fail, so they return early.
                            if (!isAdded()) {
                                return;
                            }
                            fetchScriptureCategoryList();
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
                            // The token could not be renewed, so the session is treated as ended.
                            launchLoginScreen();
                        }
                    }, TAG);
        } else {

            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
        }

    }

    /**
     * Handles auto logout scenario, launch login screen
     */
    private void launchLoginScreen() {
        // The listener logs out first, and only then is the login screen started.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Fetch scripture category list
     */
    private void fetchScriptureCategoryList() {
        // Checks the connection again, because it may have dropped while the token was being
        // validated.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performGetScriputresListRequest(getActivity(),
                    new ResponseCallback<GenericResponse<ArrayList<Scripture>>>() {
                        @Override
                        public void success(GenericResponse<ArrayList<Scripture>> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleScriptureListSucessResponse(response);
                        }

                        @Override
                        public void failure(ErrorResponse response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleScriptureListFailureResponse(response);
                        }
                    }, TAG);
        } else {

            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Handle scripture list failure response
     *
     * @param response
     */
    private void handleScriptureListFailureResponse(ErrorResponse response) {
        // Messages supplied by the server are shown when present, and the debug message also
        // becomes the empty-view text.
        if (response != null && response.isErrorResponseAvailable()) {
            showMessage(response.meta.errorMessage, response.meta.debugMessage);
            mEmptyView.setText(response.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        // The spinner is hidden and the empty layout shown in both branches, so the screen never
        // stays in a loading state after a failure.
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handle scripture list sucess response
     *
     * @param response
     */
    private void handleScriptureListSucessResponse(GenericResponse<ArrayList<Scripture>> response) {

        // A valid response with no items is treated like a missing one and shows the empty layout
        // instead of an empty list.
        if (response != null && response.isValidResponse()
                && response.getData().size() > 0) {
            // setData copies the items into the adapter's own list and redraws every row.
            mScriptureCategoryListAdapter.setData(response.getData());
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Download and device-link events need no handling on this screen, so these overrides are left
     * empty.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle deviceInfo) {

    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, in setToolBar.
        if (view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    private void showMessage(String title, String message) {
        // Shows an alert with a single OK button whose action does nothing and an empty negative
        // label, so it only informs the user.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    public void onScripturesItemClicked(Scripture scripture, int position) {
        // Adding to the back stack lets the back button return to this list; the position argument
        // is not used.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                ScriptureChapterFragment.create(scripture), null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }
}
