/*
 * Lists the sections of one mahurat category in a vertical list and opens a tapped section in a
 * MahuratPagerFragment. onAttach reads the title and category id that newInstance packed and logs
 * the screen visit, and onCreateView builds the list and the toolbar. When the base class calls
 * initializeUi, a token check runs first, and only its success sends the listing request, whose
 * sections are appended to the list the adapter shows. A failed token check logs out and opens the
 * login screen; a failed request shows an alert and the empty layout, and an empty result shows
 * the empty layout without an alert. The id, the empty layout, the spinner, handleFailureResponse
 * and showMessage are protected, so subclasses can reach them.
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
import com.quavidor.shakti.ui.panchang.adapter.MahuratCategoryListAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MahuratCategoryListFragment extends BaseFragment {

    /**
     * Passed as the request tag to the token check and the listing call.
     */
    private static final String TAG = AstrologyListingFragment.class.getSimpleName();

    /**
     * Sent as the id to performPanchangaListing and to both analytics events.
     */
    protected String mMahuratCategoryId;

    private String mToolBarTitle;
    private TextView mToolBarTitleText;

    /**
     * The same list instance is given to the adapter in initView, so handleSuccessResponse fills
     * it in place and then notifies the adapter.
     */
    private List<MahuratItem> mMahuratCategoryList = new ArrayList<>();
    private MahuratCategoryListAdapter mMahuratCategoryListAdapter;
    private MediaRouteButton mMediaRouteButton;


    private TextView mEmptyView;
    protected LinearLayout mEmptyLayout;
    protected ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;

    /**
     * Stores the title and id under the keys that onAttach reads back.
     */
    public static MahuratCategoryListFragment newInstance(String toolBarTitle, String id) {
        Bundle bundle = new Bundle();
        MahuratCategoryListFragment fragment = new MahuratCategoryListFragment();
        bundle.putString("tool_bar_title", toolBarTitle);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mahurat_category_listing, container, false);
        initView(view);
        initToolBar(view);
        // initToolBar has already assigned mMediaRouteButton, which is why it runs before this
        // call.
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments both fields stay null and no visit is logged.
        Bundle bundle = getArguments();

        if (bundle != null) {
            mToolBarTitle = bundle.getString("tool_bar_title");
            mMahuratCategoryId = bundle.getString("id");
            logScreenVisitAnalyticsEvent();
        }
    }

    /**
     * Reports the visit twice: DevoteTracker gets the id and name as Mahurat_Category_ID and
     * Mahurat_Category_Name, and AnalyticsManager gets a browse event of type
     * MahuratCategoryListing with the title as screen_name and the id as ref_id.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Mahurat_Category_ID", mMahuratCategoryId);
        map.put("Mahurat_Category_Name", mToolBarTitle);
        DevoteTracker.get().logScreenVisits("Mahurat_Category_Listing", map, true);

        Bundle data = new Bundle();
        data.putString("screen_name", mToolBarTitle);
        data.putString("screen_type", "MahuratCategoryListing");
        data.putString("ref_id", mMahuratCategoryId);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(data);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyView = view.findViewById(R.id.empty_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // Passing this lets the adapter deliver row taps to onClick below.
        mMahuratCategoryListAdapter = new MahuratCategoryListAdapter(mMahuratCategoryList, this);
        mRecyclerView.setAdapter(mMahuratCategoryListAdapter);
    }

    private void initToolBar(View view) {
        mToolBarTitleText = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // The badge starts from the count Utils reads, and updateNotificationCount later redraws
        // it through the same setNotificationCount call.
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {
        // Returns early when detached, because validateToken needs the activity.
        if (!isAdded())
            return;
        validateToken();
    }


    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            // Both callbacks test isAdded again because the answer can arrive after the fragment
            // has left its activity, where getString and getActivity would fail.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded())
                        return;
                    getDataList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded())
                        return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            // Offline at start: the spinner is hidden, the empty text is set and an alert reports
            // the network error before the empty layout is shown.
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSuccessResponse(GenericResponse<Mahurat> response) {
        mProgressBar.setVisibility(View.GONE);
        // A null payload or a null or empty sectionsList shows the empty state.
        if (response.getData() == null || response.getData().sectionsList == null
                || response.getData().sectionsList.size() <= 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_to_display);
        } else {
            // The toolbar title changes only when sections arrive; on the empty path it is left as
            // it was.
            mToolBarTitleText.setText(response.getData().name);
            mMahuratCategoryList.addAll(response.getData().sectionsList);
            mMahuratCategoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A failure raises an alert as well as the empty layout: the server's errorMessage as title
     * and debugMessage as text when the response says it carries them, otherwise the generic error
     * strings, with debugMessage or the no-data text shown in the empty view.
     */
    protected void handleFailureResponse(ErrorResponse errorResponse) {
        mProgressBar.setVisibility(View.GONE);
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void launchLoginScreen() {
        // Logout is requested from the host first, and only then is LoginActivity started.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    protected void showMessage(String title, String desc) {
        // One OK button with an empty positive listener, so pressing OK starts no further work
        // here.
        mFragmentInteractionListener.showAlert(title, desc, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }


    private void getDataList() {
        // The connection is checked again because time passes while the token check runs.
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            NetworkManager.getInstance(getActivity()).performPanchangaListing(getActivity(), mMahuratCategoryId, new ResponseCallback<GenericResponse<Mahurat>>() {
                @Override
                public void success(GenericResponse<Mahurat> response) {
                    if (!isAdded())
                        return;

                    handleSuccessResponse(response);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded())
                        return;
                    handleFailureResponse(errorResponse);
                }
            }, TAG);
        } else {
            // Offline at this step: the spinner is hidden, an alert is raised and the empty layout
            // is shown.
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (!isAdded())
            return;

        // Placing default first does not change matching: a tap on back_button still takes its own
        // case, and every other id, such as a list row, takes default and opens that section.
        switch (v.getId()) {
            default:
                // The row view must carry its Integer position as tag; position 2 opens the third
                // section in a MahuratPagerFragment with an empty second argument, added on the
                // back stack in child_layout_container.
                int position = (int) v.getTag();
                MahuratItem item = mMahuratCategoryList.get(position);
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                        MahuratPagerFragment.newInstance(item, ""), null,
                        0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                break;

            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    protected int getInitialDelay() {
        // No initial delay on this screen, unlike the horoscope grid, which waits the transition
        // duration.
        return 0;
    }

    /**
     * These base-class hooks are left empty, so download and device deep-link events have no
     * effect here.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle args) {

    }
}
