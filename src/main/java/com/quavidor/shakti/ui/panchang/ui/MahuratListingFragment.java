/*
 * Shows the list of mahurat sections for one mahurat id and opens a category list when a row is
 * tapped. onAttach reads the title and id from the arguments and logs a screen visit. The
 * BaseFragment hook initializeUi then checks the session token. A valid token leads to the section
 * fetch, and a rejected one logs the user out and opens the login screen. A successful fetch
 * appends sections to mMahuratList, which the adapter shares. Failure, offline or empty results
 * show an alert or the empty layout instead.
 */
package com.quavidor.shakti.ui.panchang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.quavidor.shakti.model.Mahurat;
import com.quavidor.shakti.model.MahuratItem;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.panchang.adapter.MahuratListingAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MahuratListingFragment extends BaseFragment {

    private static final String TAG = MahuratListingFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private MahuratListingAdapter mMahuratListingAdapter;

    private List<MahuratItem> mMahuratList = new ArrayList<>();
    /**
     * Set in onAttach from the "id" argument and sent both to the listing request and to
     * analytics.
     */
    private String mMahuratId;
    private String mToolBarTitle;
    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private MediaRouteButton mMediaRouteButton;
    private TextView mToolBarTitleText;

    /**
     * The keys "tool_bar_title" and "id" must match the ones onAttach reads, or both fields stay
     * null.
     */
    public static MahuratListingFragment newInstance(String title, String id) {
        Bundle bundle = new Bundle();
        MahuratListingFragment mahuratListingFragment = new MahuratListingFragment();
        bundle.putString("tool_bar_title", title);
        bundle.putString("id", id);
        mahuratListingFragment.setArguments(bundle);
        return mahuratListingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mahurt_listing, container, false);
        // initToolBar must run before setMediaRouteButton, because it is what assigns
        // mMediaRouteButton; reversing the order would pass null.
        initView(view);
        initToolBar(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The fragment is passed to the adapter, and onClick below handles row views with id
        // container whose tag holds the row position.
        mMahuratListingAdapter = new MahuratListingAdapter(mMahuratList, this);
        mRecyclerView.setAdapter(mMahuratListingAdapter);
    }

    private void initToolBar(View view) {
        mToolBarTitleText = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // Seeds the badge from the stored count; later changes arrive through
        // updateNotificationCount.
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before any view exists, so the analytics event is sent on each
        // attach, and only when arguments were supplied.
        Bundle arguments = getArguments();
        if (null != arguments) {
            mToolBarTitle = arguments.getString("tool_bar_title");
            mMahuratId = arguments.getString("id");
            logScreenVisitAnalyticsEvent();
        }
    }

    /**
     * Reports one visit to two trackers: DevoteTracker gets the id and name in a map, and
     * AnalyticsManager gets a browse bundle with the title as screen name and the id as ref_id.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> event = new HashMap<>();
        event.put("Mahurat_ID", mMahuratId);
        event.put("Mahurat_Name", mToolBarTitle);
        // Devote
        DevoteTracker.get().logScreenVisits("Mahurat_Listing", event, true);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mToolBarTitle);
        bundle.putString("screen_type", "MahuratListing");
        bundle.putString("ref_id", mMahuratId);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        // Data loading starts only through this hook, so nothing is fetched until the base class
        // calls it.
        validateToken();
    }

    private void validateToken() {
        // When offline, no token check or fetch happens; the progress bar is hidden, and the empty
        // layout plus a network alert are shown instead.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // These callbacks arrive asynchronously, so the isAdded check stops view and
                    // resource access after the fragment has been detached.
                    if (!isAdded()) {
                        return;
                    }
                    getMahuratList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

    }

    private void getMahuratList() {
        // Connectivity is checked again because it may change during token validation; if offline
        // at this point, the method does nothing.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performMahuratListing(getActivity(), mMahuratId, new ResponseCallback<GenericResponse<Mahurat>>() {
                @Override
                public void success(GenericResponse<Mahurat> mahuratGenericResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    handleSuccessResponse(mahuratGenericResponse);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    handleFailureResponse(errorResponse);
                }
            }, TAG);
        }
    }

    private void launchLoginScreen() {
        // The listener's logout runs first, then LoginActivity is started on top of the current
        // activity.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void showMessage(String title, String message) {
        // Shows a single OK button with an empty second label and a positive action that does
        // nothing, so the alert only informs.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }


    /**
     * The list is filled only when data, its sectionsList and at least one section are all
     * present. For example, three sections add three rows, and the toolbar shows the response's
     * name rather than the argument title.
     */
    private void handleSuccessResponse(GenericResponse<Mahurat> mahuratGenericResponse) {
        mProgressBar.setVisibility(View.GONE);
        if (mahuratGenericResponse.getData() != null && mahuratGenericResponse.getData().sectionsList != null
                && mahuratGenericResponse.getData().sectionsList.size() > 0) {
            mToolBarTitleText.setText(mahuratGenericResponse.getData().name);
            // addAll appends to whatever the list already holds; it does not clear it first.
            mMahuratList.addAll(mahuratGenericResponse.getData().sectionsList);
            mMahuratListingAdapter.notifyDataSetChanged();
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_to_display);
        }
    }

    private void handleFailureResponse(ErrorResponse errorResponse) {
        mProgressBar.setVisibility(View.GONE);
        // Server-supplied meta messages are preferred; the debug message becomes both the alert
        // body and the empty-view text.
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected int getInitialDelay() {
        // The delay comes from the fragment transition duration resource.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.container:
                // The tag is cast straight to int, so it must hold an Integer index valid in
                // mMahuratList.
                int pos = (int) view.getTag();
                MahuratItem mahuratItem = mMahuratList.get(pos);
                MahuratCategoryListFragment mahuratCategoryListFragment = MahuratCategoryListFragment.newInstance(mahuratItem.name, mahuratItem.storyId);
                // The category list is added into child_layout_container on the back stack, so
                // pressing back returns to this list.
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container, mahuratCategoryListFragment, null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                break;
        }
    }
}
