/*
 * Shows the top-level list of pooja sections for a story id and, on a tap, opens
 * PoojaCategoryListFragment for the chosen section. Loading starts in onViewCreated, and
 * initializeUi is left empty. validateToken checks connectivity and the session token, then
 * getPooja requests the data using the story id. The response either fills PoojaListAdapter or
 * shows the empty layout with an alert, while a token failure logs out and opens LoginActivity.
 * Callbacks that arrive after the fragment is detached do nothing.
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

public class PoojaListFragment extends BaseFragment implements PoojaListAdapter.IOnPoojaItemClickListener {

    private static final String TAG = PoojaListFragment.class.getSimpleName();
    /**
     * Bundle keys under which create stores the story id and name, and from which onCreate and
     * onResume read them back.
     */
    private static final String KEY_STORY_ID = "key_story_id";
    private static final String KEY_NAME = "key_name";

    private PoojaListAdapter mPoojaAdapter;
    private RecyclerView mRecyclerView;
    private AnyFontTextView mToolBarTitle;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;

    private String mCategoryName;
    private String mStoryId;
    private MediaRouteButton mMediaRouteButton;

    public PoojaListFragment() {
        // Required empty public constructor
    }

    /**
     * Takes the name first and the story id second, the reverse order of
     * PoojaCategoryListFragment.create; the fields are set too, so the instance holds both before
     * onCreate.
     */
    public static PoojaListFragment create(String name, String storyId) {
        PoojaListFragment fragment = new PoojaListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_STORY_ID, storyId);
        fragment.setArguments(bundle);
        fragment.mStoryId = storyId;
        fragment.mCategoryName = name;
        return fragment;
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    /**
     * These base-class hooks are left empty; the badge count is read once in initializeToolbar.
     */
    @Override
    protected void updateNotificationCount(final int count) {
    }

    @Override
    protected void onDeviceDeeLinked(Bundle savedInstanceState) {
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification downloadNotification) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep whatever create set, or stay null for an instance
        // built by the no-arg constructor.
        if (getArguments() != null) {
            mCategoryName = getArguments().getString(KEY_NAME);
            mStoryId = getArguments().getString(KEY_STORY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pooja, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeToolbar(view);
        initView(view);
        // Receives the button found by initializeToolbar, which had to run first.
        setMediaRouteButton(mMediaRouteButton);
        // Runs last because its offline branch and the later response both use mEmptyView,
        // mEmptyLayout and mPoojaAdapter, which the two init calls set up. It runs on every
        // onViewCreated, so a recreated view fetches again.
        validateToken();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reads the fields from the arguments again; onCreate read them before the first fetch.
        if (getArguments() != null) {
            mCategoryName = getArguments().getString(KEY_NAME);
            mStoryId = getArguments().getString(KEY_STORY_ID);
        }
        logScreenVisitAnalyticsEvent();

    }

    /**
     * The pooja event name and the PoojaListing screen type set this screen's events apart from
     * the category listing's; a null mCategoryName is stored as a null value.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> trackProperties = new HashMap<>();
        trackProperties.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("pooja", trackProperties,
                true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "PoojaListing");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void validateToken() {
        // Offline, no token check or request is made: the empty view gets the no-data text, an
        // alert is shown and the empty layout becomes visible.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager
                    .getInstance()
                    .validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            // Token callbacks arrive later; once the fragment is detached,
                            // getString would throw IllegalStateException, so the callback does
                            // nothing.
                            if (!isAdded()) {
                                return;
                            }
                            getPooja();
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

    private void showMessage(final String title, final String message) {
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

    private void launchLoginScreen() {
        // The host's logout runs before LoginActivity is started.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void getPooja() {
        // Connectivity is checked again because the token check completes asynchronously.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performPoojaDataRequest(
                    getActivity(),
                    mStoryId,
                    new ResponseCallback<GenericResponse<Pooja>>() {
                        @Override
                        public void success(GenericResponse<Pooja> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handlePoojaResponse(response);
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
        // With server error details, errorMessage is the alert title and debugMessage is both the
        // alert body and the empty-view text; otherwise generic error strings are used. In either
        // case the empty layout is shown.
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

    private void handlePoojaResponse(GenericResponse<Pooja> poojaResponse) {
        // A missing response, data or sections list counts as no data. A non-null but empty
        // sections list still goes to the adapter and leaves the empty layout hidden.
        if (poojaResponse == null || poojaResponse.getData() == null || poojaResponse.getData().getSections() == null) {
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The adapter appends these sections to its list; the title then changes only if the
        // response carries a non-null name.
        mPoojaAdapter.setData(poojaResponse.getData().getSections());
        setTitleText(poojaResponse.getData().getName());
    }

    private void setTitleText(String name) {
        if (name != null) {
            mToolBarTitle.setText(name);
        }
    }

    private void initializeToolbar(View view) {
        mToolBarTitle = view.findViewById(R.id.tool_bar_title);
        // Without a name in the arguments, the title falls back to the generic pooja string until
        // the response supplies a name.
        if (mCategoryName != null) {
            mToolBarTitle.setText(mCategoryName);
        } else {
            mToolBarTitle.setText(getString(R.string.pooja));
        }
        ImageButton backButton = view.findViewById(R.id.back_button);
        // Clicks on the back button are routed to onClick below.
        backButton.setOnClickListener(this);
        View searchButton = view.findViewById(R.id.search_button);
        searchButton.setVisibility(View.VISIBLE);
        View notificationBadge = view.findViewById(R.id.notification_badge);
        notificationBadge.setVisibility(View.VISIBLE);
        int notificationCount = Utils.getNotificationCount(getActivity());
        setNotificationCount(view, notificationCount);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    private void initView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mRecyclerView = view.findViewById(R.id.pooja_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so the list has an adapter before the response
        // fills it through setData.
        mPoojaAdapter = new PoojaListAdapter(getActivity(), new ArrayList<Pooja.Sections>());
        mPoojaAdapter.setOnPoojaItemClickListener(this);
        mRecyclerView.setAdapter(mPoojaAdapter);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the back button is given this fragment as its click listener here.
        if (id == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPoojaItemClicked(Pooja.Sections sections) {
        // The section's id becomes the next screen's pooja id, which it uses for its own
        // performPoojaDataRequest, and the section's name becomes that screen's first title.
        loadPoojaListingfragment(sections.get_id(), sections.getName());
    }

    private void loadPoojaListingfragment(String id, String name) {
        // The category list is placed in child_layout_container with the back-stack add
        // transaction type, so back returns to this list; null and the two zeros are passed to
        // loadFragment as they stand.
        mFragmentInteractionListener.loadFragment(
                R.id.child_layout_container,
                PoojaCategoryListFragment.create(id, name),
                null,
                0,
                0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD
        );
    }

    /**
     * Left empty because this screen starts its load from onViewCreated.
     */
    @Override
    protected void initializeUi() {
    }
}
