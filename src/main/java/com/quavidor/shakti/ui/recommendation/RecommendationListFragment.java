/*
 * Shows a single-column list of special categories for one named category, loaded from the network
 * after the session token is checked. onAttach reads the category name from the arguments and logs
 * analytics. onCreateView builds the toolbar and the empty list. initializeUi then runs the token
 * check, which depends on the views already being built. Each branch ends by hiding the progress
 * bar: a non-empty response fills the adapter, while being offline, an error or an empty list
 * shows an alert and the empty layout. Tapping an item opens SpecialCategoryFragment for that item
 * as a recommendation, and a failed token check logs the user out.
 */
package com.quavidor.shakti.ui.recommendation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.SpecialCategory;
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

/**
 * Acts as its own back-button handler and as the adapter's item-click listener, so no separate
 * listener objects are kept.
 */
public class RecommendationListFragment extends BaseFragment implements View.OnClickListener, SpecialCategoryListAdapter.IRecommendationItemClickListener {
    private static final String TAG = RecommendationListFragment.class.getSimpleName();
    /**
     * Argument key shared by newInstance and onAttach; both must use the same key or mCategoryName
     * stays null.
     */
    private static final String CATEGORY_NAME = "categoryName";
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private SpecialCategoryListAdapter mRecommendationAdapter;
    /**
     * Holds the list last handed to the adapter, and is only assigned when the response is
     * non-empty.
     */
    private ArrayList<SpecialCategory> mRecommendationList;
    private AnyFontTextView mEmptyView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private String mCategoryName;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Stores the name in the arguments Bundle rather than a field, so the value is still available
     * when the fragment is recreated from its saved arguments.
     */
    public static RecommendationListFragment newInstance(String categoryName) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME, categoryName);
        RecommendationListFragment fragment = new RecommendationListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments, mCategoryName stays null, no analytics are logged, and the toolbar
        // title is set to null.
        if (getArguments() != null) {
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            Bundle bundle= new Bundle();
            // Both analytics calls use mCategoryName, so it must be read first.
            bundle.putString("screen_name", mCategoryName);
            bundle.putString("screen_type", "recommendationListing");

            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
            logScreenVisitAnalyticsEvent();

        }
    }

    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> event = new HashMap<>();
        event.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("Recommendation_Listing", event, true);

    }

    @Override
    protected void initializeUi() {
        // isAdded is checked because getActivity and getString, used further down this path, need
        // an attached fragment.
        if (isAdded()) {
            validateTokens();
        }
    }

    @Override
    protected int getInitialDelay() {
        // Returns the transition duration resource instead of a fixed number.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void updateNotificationCount(int value) {
        setNotificationCount(getView(), value);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification status) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This screen-visit event is separate from the Recommendation_Listing event logged in
        // onAttach.
        DevoteTracker.get().logScreenVisits("Deities", null, true);
        View rootView = inflater.inflate(R.layout.fragment_deities, container, false);
        setTitle(rootView);
        // setTitle must run before setMediaRouteButton because it assigns mMediaRouteButton;
        // otherwise null would be passed.
        initUi(rootView);
        setMediaRouteButton(mMediaRouteButton);
        return rootView;
    }

    private void setTitle(View rootView) {
        // The badge starts from the stored count; later changes arrive through
        // updateNotificationCount.
        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        AnyFontTextView toolBarTitle = (AnyFontTextView) rootView.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(mCategoryName);
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);

    }

    private void initUi(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.deities_recyclerview);
        // The adapter starts empty and is filled in place by setData, so the RecyclerView never
        // needs a new adapter.
        mRecyclerView.setHasFixedSize(true);
        // single column grid
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEmptyView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mRecommendationAdapter = new SpecialCategoryListAdapter(getActivity(), new ArrayList<SpecialCategory>());
        mRecyclerView.setAdapter(mRecommendationAdapter);
        // Clicks reach onRecommendationItemClicked only after this registration, because the
        // adapter checks for a null listener.
        mRecommendationAdapter.setRecommendationItemClickListener(this);

    }

    /**
     * When offline, the token is not checked at all and the empty layout is shown with a network
     * alert. When online, RenewTokenManager answers asynchronously: success goes on to fetch the
     * list, and failure logs out.
     */
    private void validateTokens() {
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback may arrive after the fragment has been detached, when getString
                    // and the host listener can no longer be used.
                    if (!isAdded()) return;

                    getRecommendationList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    logout();
                }
            },TAG);
        }
    }

    private void getRecommendationList() {
        // Connectivity is checked again because it may have dropped during the asynchronous token
        // check.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performGetRecommendationListRequest(getActivity(), new ResponseCallback<GenericResponse<ArrayList<SpecialCategory>>>() {
                @Override
                public void success(GenericResponse<ArrayList<SpecialCategory>> deitiesListGenericResponse) {

                    if (!isAdded()) return;

                    handleDeitiesListSuccessResponse(deitiesListGenericResponse);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) return;

                    handleDietiesListErrorResponse(errorResponse);
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleDietiesListErrorResponse(ErrorResponse errorResponse) {
        // With a server error, the alert title is meta.errorMessage and both the alert body and
        // the empty text are meta.debugMessage. Without one, generic strings are used.
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        // Every error path ends with the spinner hidden and the empty layout visible.
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void handleDeitiesListSuccessResponse(GenericResponse<ArrayList<SpecialCategory>> deitiesListGenericResponse) {
        // For example, three categories give an adapter count of 3 and hide the empty layout. Zero
        // categories show the "no data" alert and the empty layout instead.
        if(deitiesListGenericResponse.getData().size() > 0){
            mRecommendationList = deitiesListGenericResponse.getData();
            // setData copies the items into the adapter's own list, clearing it first, so calling
            // it again replaces the rows instead of appending.
            mRecommendationAdapter.setData(mRecommendationList);
            mEmptyLayout.setVisibility(View.GONE);
        }else{
            showMessage(getString(R.string.recommendation), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    private void showMessage(String title, String message) {
        // The positive action does nothing, so the alert only informs the user. It goes through
        // the host's mFragmentInteractionListener.
        mFragmentInteractionListener.showAlert(title, message, "OK","", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);

    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; every other id is ignored.
        switch (v.getId()){
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onRecommendationItemClicked(SpecialCategory specialCategory, int position) {
        // The id, the RECOMMENDATIONS type and this screen's category name become the arguments of
        // the new fragment.
        SpecialCategoryFragment specialCategoryFragment = SpecialCategoryFragment.create(specialCategory.get_id(),
                FragmentType.RECOMMENDATIONS, mCategoryName);
        // The new fragment is added into child_layout_container and put on the back stack, so
        // pressing back returns to this list.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, specialCategoryFragment, SpecialCategoryFragment.class.getSimpleName(), 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void logout() {
        // The host is notified first, then LoginActivity is started on top.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
