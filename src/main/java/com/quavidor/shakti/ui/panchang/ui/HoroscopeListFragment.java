/*
 * Shows the horoscope entries of one zodiac group in a three-column grid and opens a chosen
 * entry's detail page in a web-view fragment. onAttach reads the arguments that newInstance packed
 * and logs the screen visit, and onCreateView then builds the grid and the toolbar. When the base
 * class calls initializeUi, the session token is checked first, and only a successful check sends
 * the listing request, whose items are appended to the list the adapter shows. A failed token
 * check logs the user out and starts the login screen, while a missing connection hides the
 * spinner, raises an alert and reveals the empty layout.
 */
package com.quavidor.shakti.ui.panchang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Horoscope;
import com.quavidor.shakti.model.HoroscopeItem;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.panchang.adapter.HoroscopeListAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HoroscopeListFragment extends BaseFragment {

    /**
     * Passed as the request tag to both the token check and the listing call.
     */
    private static final String TAG = HoroscopeListFragment.class.getSimpleName();

    private HoroscopeListAdapter mHoroscopeListAdapter;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Stores the four values under the keys that onAttach reads back; a contentPageLevel above
     * zero together with a non-empty deeplinkSubId makes the loaded list open the matching entry
     * at once.
     */
    public static HoroscopeListFragment newInstance(String zodiacType, String id, int contentPageLevel, String deeplinkSubId) {
        Bundle bundle = new Bundle();
        HoroscopeListFragment fragment = new HoroscopeListFragment();
        bundle.putString("tool_bar_title", zodiacType);
        bundle.putInt("content_page_level", contentPageLevel);
        bundle.putString("id", id);
        bundle.putString("deeplink_sub_id", deeplinkSubId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView mToolBarTitleText;

    /**
     * The same list instance is handed to the adapter in initView, so handleSusscessResponse
     * appends to it in place and then notifies the adapter instead of replacing the list.
     */
    private List<HoroscopeItem> mHoroscopeList = new ArrayList<>();

    private TextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;


    private String mZudaicName, mHoroScopeId;
    private int mContentPageLevel;
    private String mContentSubId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_horoscope_listing, container, false);
        initView(view);
        initToolBar(view);
        // initToolBar has to run before this call because it is what assigns mMediaRouteButton; in
        // the other order the base class would receive null.
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        // Three columns, filled left to right, so with 12 entries the grid shows four rows and
        // index 3 starts the second row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(manager);
        // Passing this as the third argument lets the adapter route grid item taps to onClick
        // below.
        mHoroscopeListAdapter = new HoroscopeListAdapter(getActivity(), mHoroscopeList, this);
        mRecyclerView.setAdapter(mHoroscopeListAdapter);
    }

    private void initToolBar(View view) {
        mToolBarTitleText = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // The badge starts from the count Utils reads for the activity, and
        // updateNotificationCount later redraws it through the same setNotificationCount call.
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read here, before any view exists, so the analytics event already carries the id and
        // name; when there are no arguments nothing is read or logged.
        Bundle bundle = getArguments();

        if (bundle != null) {
            mZudaicName = bundle.getString("tool_bar_title");
            mHoroScopeId = bundle.getString("id");
            // An absent level falls back to Integer.MIN_VALUE, which keeps the deep-link branch in
            // handleSusscessResponse from running.
            mContentPageLevel = bundle.getInt("content_page_level", Integer.MIN_VALUE);
            mContentSubId = bundle.getString("deeplink_sub_id");
            logScreenVisitAnalyticsEvent();
        }
    }


    /**
     * Sends the id and name to two trackers: DevoteTracker gets them as Horoscope_ID and
     * Horoscope_Name, and AnalyticsManager gets a browse event of type HoroscopeListing with the
     * name as screen_name and the id as ref_id.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Horoscope_ID", mHoroScopeId);
        map.put("Horoscope_Name", mZudaicName);
        DevoteTracker.get().logScreenVisits("Horoscope_Listing", map, true);

        Bundle data = new Bundle();
        data.putString("screen_name", mZudaicName);
        data.putString("screen_type", "HoroscopeListing");
        data.putString("ref_id", mHoroScopeId);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(data);
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {
        // Returns early when the fragment is detached, because validateToken needs the activity
        // and its resources.
        if (!isAdded())
            return;
        validateToken();
    }

    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The check runs against the application context; both callbacks test isAdded again
            // because the answer can come back after the fragment has left its activity, where
            // getString and getActivity would fail.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded())
                        return;
                    getHoroscopeList();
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

    private void launchLoginScreen() {
        // Logout is requested from the host first, and only then is LoginActivity started.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void showMessage(String title, String desc) {
        // One OK button with an empty positive listener, so pressing OK starts no further work
        // here.
        mFragmentInteractionListener.showAlert(title, desc, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    private void getHoroscopeList() {
        // The connection is checked again because time passes while the token check runs.
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            NetworkManager.getInstance(getActivity()).performHoroscopeListing(getActivity(), mHoroScopeId, new ResponseCallback<GenericResponse<Horoscope>>() {
                @Override
                public void success(GenericResponse<Horoscope> response) {
                    if (!isAdded())
                        return;
                    handleSusscessResponse(response);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded())
                        return;
                    handleFailureResponse(errorResponse);
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSusscessResponse(GenericResponse<Horoscope> response) {
        mProgressBar.setVisibility(View.GONE);
        // New entries are appended to the shared list, and the toolbar title is replaced by the
        // name from the response.
        mHoroscopeList.addAll(response.getData().horoscopeList);
        mToolBarTitleText.setText(response.getData().name);

        // Deep link: open the item whose id matches the requested sub id
        if (mContentPageLevel > 0 && !TextUtils.isEmpty(mContentSubId)) {
            // Counts up to the first entry whose panchangId equals mContentSubId; with no match
            // the loop ends at the response size, so 12 entries and no match give index 12, which
            // launchWebViewFragment rejects when the list holds just those 12.
            int index = 0;
            for (HoroscopeItem item : response.getData().horoscopeList) {
                if (mContentSubId.equals(item.panchangId)) {
                    break;
                }
                index++;
            }
            launchWebViewFragment(index);
        }
        // The grid is refreshed even when the deep-link branch has already added the detail
        // fragment above it.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void handleFailureResponse(ErrorResponse errorResponse) {
        // The debug message is shown only when the error response says it carries one; otherwise a
        // generic text is used. The progress bar is hidden on this path too.
        mProgressBar.setVisibility(View.GONE);
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected int getInitialDelay() {
        // The base class receives the fragment transition duration from resources as this screen's
        // initial delay.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving after the fragment is detached are ignored.
        if (!isAdded())
            return;

        switch (v.getId()) {
            case R.id.container:
                // A grid item view must carry its Integer position as tag, since the cast fails
                // for any other tag.
                int position = (int) v.getTag();
                launchWebViewFragment(position);
                break;

            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    private void launchWebViewFragment(int position) {
        // Rejects indexes past the end, such as the no-match index from the deep-link search;
        // negative positions are not checked.
        if (position >= mHoroscopeList.size())
            return;

        HoroscopeItem item = mHoroscopeList.get(position);
        // UrlConstants turns the entry's detailUrl into the full link, which CommonWebViewFragment
        // opens under the entry's name inside child_layout_container, added on the back stack.
        String link = UrlConstants.getHoroscopeDetailUrl(getActivity(), item.detailUrl);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                CommonWebViewFragment.newInstance(item.name, link, false, false),
                null,
                0,
                0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * These base-class hooks are left empty, so download and device deep-link events have no
     * effect on this screen.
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
