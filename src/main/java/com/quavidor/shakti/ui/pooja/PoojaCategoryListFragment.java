/*
 * Shows the sections of one pooja category as a list and opens a section's detail screen when one
 * is tapped. The category id and name travel in the fragment arguments. The id selects what
 * performPoojaDataRequest fetches, and the name titles the toolbar until the response supplies its
 * own name. Loading starts in initializeUi: validateToken checks connectivity and the session
 * token, and only on success does getPoojaList request the data. The result either fills the
 * adapter or shows the empty layout with an alert, while a token failure logs out and starts
 * LoginActivity.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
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
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PoojaCategoryListFragment extends BaseFragment implements PoojaCategoryListAdapter.IOnPoojaItemClickListner {

    private final String TAG = PoojaCategoryListFragment.class.getSimpleName();
    /**
     * Bundle keys under which create stores the id and name, and from which onCreate and onResume
     * read them back.
     */
    private static final String POOJA_ID = "pooja_id";
    private static final String POOJA_NAME = "pooja_name";
    private PoojaCategoryListAdapter mPoojaListAdapter;
    private RecyclerView mRecyclerView;
    private AnyFontTextView mToolBarTitle;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private MediaRouteButton mMediaRouteButton;
    private String mCategoryName;
    private String mPoojaId;

    public PoojaCategoryListFragment() {
        //empty Constructor required
    }

    /**
     * Callers pass the pooja id first and the display name second; the fields are also set
     * directly, so the instance holds both even before onCreate runs.
     */
    public static PoojaCategoryListFragment create(String poojaId, String categoryName) {
        PoojaCategoryListFragment fragment = new PoojaCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(POOJA_ID, poojaId);
        bundle.putString(POOJA_NAME, categoryName);
        fragment.setArguments(bundle);
        // A fragment recreated after process death reads them back from the bundle in onCreate.
        fragment.mCategoryName = categoryName;
        fragment.mPoojaId = poojaId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep whatever create set, or stay null for an instance
        // built by the no-arg constructor.
        if (getArguments() != null) {
            mPoojaId = getArguments().getString(POOJA_ID);
            mCategoryName = getArguments().getString(POOJA_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pooja_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        initView(view);
        // initToolBar must run first, because it is where mMediaRouteButton is looked up; before
        // that the field is still null.
        setMediaRouteButton(mMediaRouteButton);
    }

    @Override
    protected void initializeUi() {
        // Stops before validateToken when the fragment is detached, because the offline branch
        // calls getString and touches views.
        if (!isAdded()) {
            return;
        }
        validateToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the arguments on each resume before the analytics event below uses
        // mCategoryName.
        if (getArguments() != null) {
            mPoojaId = getArguments().getString(POOJA_ID);
            mCategoryName = getArguments().getString(POOJA_NAME);
        }
        logScreenVisitAnalyticsEvent();
    }

    /**
     * Logs one visit per resume to two trackers: DevoteTracker under pooja_listing with the
     * category name, and AnalyticsManager as a browse event of type PoojaSubTypeListing; a null
     * mCategoryName is stored as a null value in both.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> trackProperties = new HashMap<>();
        trackProperties.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("pooja_listing", trackProperties,
                true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "PoojaSubTypeListing");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    /**
     * These base-class hooks are left empty; the notification badge is set once in initToolBar and
     * is not refreshed through updateNotificationCount.
     */
    @Override
    protected void updateNotificationCount(final int count) {
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    private void initToolBar(View view) {
        mToolBarTitle = view.findViewById(R.id.tool_bar_title);
        // The name from the arguments is only a first title; setTitleText replaces it with the
        // response's name when that is non-null.
        if (mCategoryName != null) {
            mToolBarTitle.setText(mCategoryName);
        }
        ImageButton backButton = view.findViewById(R.id.back_button);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        // Clicks on the back button are routed to onClick below.
        backButton.setOnClickListener(this);
        View searchButton = view.findViewById(R.id.search_button);
        searchButton.setVisibility(View.VISIBLE);
        View notificationBadge = view.findViewById(R.id.notification_badge);
        notificationBadge.setVisibility(View.VISIBLE);
        int notificationCount = Utils.getNotificationCount(getActivity());
        setNotificationCount(view, notificationCount);
    }

    private void initView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mRecyclerView = view.findViewById(R.id.pooja_list);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list and is filled by setData when the response
        // arrives, so the list has an adapter from its first layout.
        mPoojaListAdapter = new PoojaCategoryListAdapter(getActivity(), new ArrayList<Pooja.Sections>());
        mPoojaListAdapter.setOnPoojaItemClickListener(this);
        mRecyclerView.setAdapter(mPoojaListAdapter);
    }

    private void validateToken() {
        // Offline, no token check or request is made: the empty view gets the no-data text, an
        // alert asks the user to check the connection, and the empty layout becomes visible.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager
                    .getInstance()
                    .validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            // Token callbacks arrive later; once the fragment is detached,
                            // getString would throw IllegalStateException and the views are no
                            // longer shown, so the callback does nothing.
                            if (!isAdded()) {
                                return;
                            }
                            getPoojaList();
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
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(
                    getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again)
            );
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void launchLoginScreen() {
        // The host's logout runs before LoginActivity is started.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }


    private void getPoojaList() {
        // Connectivity is checked again because the token check completes asynchronously and the
        // connection may have dropped in between.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performPoojaDataRequest(
                    getActivity(),
                    mPoojaId,
                    new ResponseCallback<GenericResponse<Pooja>>() {
                        @Override
                        public void success(GenericResponse<Pooja> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handlePoojaListResponse(response);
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
            showMessage(
                    getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again)
            );
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleFailureResponse(ErrorResponse errorResponse) {
        // With server error details, errorMessage becomes the alert title and debugMessage serves
        // as both the alert body and the empty-view text; otherwise generic error strings are
        // used. In either case the empty layout is shown.
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(
                    getString(R.string.error),
                    getString(R.string.failed_to_get_data)
            );
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void handlePoojaListResponse(GenericResponse<Pooja> poojaListResponse) {
        // A missing response, data or sections list counts as no data. A non-null but empty
        // sections list still goes to the adapter and leaves the empty layout as it was.
        if (poojaListResponse == null || poojaListResponse.getData() == null || poojaListResponse.getData().getSections() == null) {
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        mPoojaListAdapter.setData(poojaListResponse.getData().getSections());
        setTitleText(poojaListResponse.getData().getName());
    }

    private void setTitleText(String name) {
        if (name != null) {
            mToolBarTitle.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPoojaItemClick(Pooja.Sections sections) {
        // A coming-soon section does not open; coming_soon_msg is filled with its start date
        // without the time, then its name, in that order.
        if (sections.isCommingSoon()) {
            showMessage(
                    getString(R.string.coming_soon),
                    String.format(getString(R.string.coming_soon_msg), Utils.getDateWithoutTime(sections.getStartDate()), sections.getName())
            );
        } else {
            loadDetailsFragment(sections.get_id(), sections.getName());
        }
    }

    private void loadDetailsFragment(String id, String name) {
        // Opens the detail fragment for the section in child_layout_container with the back-stack
        // add transaction type, passing null as its third create argument and zeros for the two
        // int parameters.
        mFragmentInteractionListener.loadFragment(
                R.id.child_layout_container,
                PoojaCategoryDetailsFragment.create(id, name, null),
                null,
                0,
                0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD
        );
    }

    private void showMessage(final String title, final String message) {
        // Shows an alert with an OK button, an empty second label and a positive action that runs
        // no code of its own; the null listener and the false flag are passed to showAlert as they
        // stand.
        mFragmentInteractionListener.showAlert(
                title,
                message,
                getString(R.string.ok),
                "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                },
                null,
                false
        );
    }
}
