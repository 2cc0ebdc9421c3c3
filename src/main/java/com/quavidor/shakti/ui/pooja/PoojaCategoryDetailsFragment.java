/*
 * Shows one pooja's content as swipeable tabs, after checking the session token and fetching the
 * pooja's data from the network. Setup runs in this order: onViewCreated builds the toolbar and
 * finds the views, then initializeUi calls validateToken, which calls getPoojaDetails, which calls
 * handlePoojaDeatilsSuccessResponse, and that fills the pager through setViewPager. Each failure
 * case (no network, token renewal failing, request failure, invalid response) hides the pager or
 * tab strip, shows the empty layout, and may show an alert or open the login screen. The pooja id,
 * category name and deep-link tab come from the arguments bundle written by create.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomHorizontalScrollView;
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
import com.quavidor.shakti.ui.widget.SwipeViewPager;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PoojaCategoryDetailsFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = PoojaCategoryDetailsFragment.class.getSimpleName();
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mEmptyView, mToolBarTitle;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private SwipeViewPager mPager;
    private PoojaPagerAdapter mPagerAdapter;
    private MediaRouteButton mMediaRouteButton;
    private ProgressBar mProgressBar;
    private String mPoojaId;
    private String mCategoryName;
    private String mPoojaDeepLinkTab;
    private static final String POOJA_ID = "pooja_id";
    private static final String POOJA_NAME = "pooja_name";
    private static final String POOJA_DEEPLINK_TAB = "pooja_deeplink_tab";

    /**
     * The values go into the arguments bundle as well as the fields. This is because the fields
     * are lost when the system recreates the fragment, while onCreate reads the bundle back.
     */
    public static PoojaCategoryDetailsFragment create(String poojaId, String categoryName, String poojaDeepLinkTab) {
        PoojaCategoryDetailsFragment poojaFragment = new PoojaCategoryDetailsFragment();
        Bundle args = new Bundle();
        args.putString(POOJA_ID, poojaId);
        args.putString(POOJA_NAME, categoryName);
        args.putString(POOJA_DEEPLINK_TAB, poojaDeepLinkTab);
        poojaFragment.setArguments(args);
        poojaFragment.mPoojaId = poojaId;
        poojaFragment.mCategoryName = categoryName;
        poojaFragment.mPoojaDeepLinkTab = poojaDeepLinkTab;
        return poojaFragment;
    }

    /**
     * Reads the arguments back into the fields, so a fragment the system re-creates without
     * calling create still knows which pooja to load.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPoojaId = getArguments().getString(POOJA_ID);
            mCategoryName = getArguments().getString(POOJA_NAME);
            mPoojaDeepLinkTab = getArguments().getString(POOJA_DEEPLINK_TAB);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pooja_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeToolbar(view);
        initUi(view);
        setMediaRouteButton(mMediaRouteButton);
    }

    /**
     * Reloads the fields from the arguments before logging, so the screen-visit event carries the
     * category name passed to create.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            mPoojaId = getArguments().getString(POOJA_ID);
            mCategoryName = getArguments().getString(POOJA_NAME);
            mPoojaDeepLinkTab = getArguments().getString(POOJA_DEEPLINK_TAB);
        }
        logScreenVisitAnalyticsEvent();
    }

    /**
     * Logs the same visit to two trackers: DevoteTracker gets the category under "Category_Name",
     * and AnalyticsManager gets it as the screen name with the fixed type "PoojaDetail".
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("pooja_details", attr, true);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "PoojaDetail");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    /**
     * The tab strip starts hidden and is only shown once a valid response arrives in
     * handlePoojaDeatilsSuccessResponse.
     */
    private void initUi(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mPager = view.findViewById(R.id.pooja_details_pager);
        mPagerSlidingStrip = view.findViewById(R.id.pooja_details_slide_strip);
        mPagerSlidingStrip.setVisibility(View.GONE);
    }

    /**
     * Entry point for loading data; returns early when the fragment is not attached, because the
     * token check needs the activity.
     */
    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        validateToken();
    }

    /**
     * Sets the category name as the title for now; setTitleText later replaces it with the name
     * from the response.
     */
    private void initializeToolbar(View view) {
        mToolBarTitle = view.findViewById(R.id.tool_bar_title);
        if (mCategoryName != null) {
            mToolBarTitle.setText(mCategoryName);
        }
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        final int notiCount = Utils.getNotificationCount(getActivity());
        setNotificationCount(view, notiCount);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    /**
     * Renews or checks the session token before the data request, so the request does not run with
     * a token that has expired. Without a network it skips the token step and shows the empty
     * layout with a connection alert.
     */
    private void validateToken() {
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(getActivity());
        if (isNetworkConnected) {
            RenewTokenManager.IRenewTokenListener renewTokenListener = new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token callbacks can arrive after the fragment has been detached, and
                    // getString or startActivity would then throw, so they return early.
                    if (!isAdded()) {
                        return;
                    }
                    getPoojaDetails();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    // A failed renewal means the session can't continue, so the user is logged out
                    // and sent to log in again.
                    launchLoginScreen();
                }
            };
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), renewTokenListener, TAG);
        } else {
            // No Internet case
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);

        }
    }

    /**
     * Shows a one-button alert whose OK action does nothing beyond closing it; the empty negative
     * label and null listener leave it with no second action.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }

    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Checks the network again because the connection may have dropped while the token was being
     * checked.
     */
    private void getPoojaDetails() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performPoojaDataRequest(getActivity(), mPoojaId,
                    new ResponseCallback<GenericResponse<Pooja>>() {

                        @Override
                        public void success(GenericResponse<Pooja> genericPoojaResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handlePoojaDeatilsSuccessResponse(genericPoojaResponse);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }
                            mPagerSlidingStrip.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            handleFailureResponse(error);
                        }
                    }, TAG);
        } else {
            mPagerSlidingStrip.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the server's messages when the error carries them, showing errorMessage as the alert
     * title and debugMessage as both the alert body and the empty-view text. A null error, or one
     * with no details, falls back to the generic error strings.
     */
    private void handleFailureResponse(ErrorResponse error) {
        if (error != null && error.isErrorResponseAvailable()) {
            showMessage(error.meta.errorMessage, error.meta.debugMessage);
            mEmptyView.setText(error.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mPager.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A response only counts as usable when it is non-null, passes isValidResponse and carries
     * data; anything else just shows the empty layout, with no alert.
     */
    private void handlePoojaDeatilsSuccessResponse(GenericResponse<Pooja> mGenericPoojaResponse) {
        mProgressBar.setVisibility(View.GONE);
        if (mGenericPoojaResponse != null && mGenericPoojaResponse.isValidResponse() && mGenericPoojaResponse.getData() != null) {
            mPagerSlidingStrip.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            setViewPager(mGenericPoojaResponse.getData());
            setTitleText(mGenericPoojaResponse.getData().getName());
        } else {
            mPagerSlidingStrip.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null name keeps the category name set by initializeToolbar.
     */
    private void setTitleText(String poojaTitle) {
        if (poojaTitle != null) {
            mToolBarTitle.setText(poojaTitle);
        }
    }

    /**
     * Turns the raw tab names into display labels, builds the pager, then selects the deep-linked
     * tab if there is one. A null tab list leaves the pager with no adapter.
     */
    private void setViewPager(Pooja pooja) {
        ArrayList<String> contentTabs = new ArrayList<>();
        ArrayList<String> mTabs = pooja.getTabs();
        if (mTabs != null) {
            String tab;
            // Matching ignores case, and names other than video, audio, panchang and text get no
            // label. For example, ["Video","text","foo"] gives two labels, the videos string then
            // the text string.
            for (Iterator<String> iterator = mTabs.iterator(); iterator.hasNext(); ) {
                tab = iterator.next();
                if (tab.equalsIgnoreCase("video")) {
                    contentTabs.add(getString(R.string.videos));
                } else if (tab.equalsIgnoreCase("audio")) {
                    contentTabs.add(getString(R.string.audios));
                } else if (tab.equalsIgnoreCase("panchang")) {
                    contentTabs.add(getString(R.string.panchang));
                } else if (tab.equalsIgnoreCase("text")) {
                    contentTabs.add(getString(R.string.text));
                }
            }

            // The adapter gets the labels along with the raw sections and the pooja id, so it can
            // build each tab's page.
            mPagerAdapter = new PoojaPagerAdapter(getActivity(), getChildFragmentManager(), contentTabs, pooja.getSections(), pooja.get_id());
            mPager.setAdapter(mPagerAdapter);
            // Keeps three pages alive on each side of the current one, so a pager with four tabs
            // keeps all of its pages while the user swipes.
            mPager.setOffscreenPageLimit(3);

            if (mPoojaDeepLinkTab != null && !TextUtils.isEmpty(mPoojaDeepLinkTab)) {
                // The contains check is case-sensitive, but the loop compares ignoring case; the
                // index counts positions in the raw tab list. For example, tabs ["video","audio"]
                // with deep link "audio" selects page 1.
                if ((mTabs.contains(mPoojaDeepLinkTab))) {
                    int index = 0;
                    for (Iterator<String> iterator = mTabs.iterator(); iterator.hasNext(); ) {
                        String deepLinkTab = iterator.next();
                        if (deepLinkTab.equalsIgnoreCase(mPoojaDeepLinkTab)) {
                            mPager.setCurrentItem(index);
                            break;
                        }
                        index++;
                    }
                } else {
                    showMessage(getString(R.string.content_not_found), getString(R.string.content_tab_not_found));
                }
            }

            // Hides the strip only when there is exactly one label; zero labels, or two or more,
            // bind the strip to the pager.
            if ((contentTabs.size() > 0) && contentTabs.size() == 1) {
                initPagerSlidingStrip(false);
            } else {
                initPagerSlidingStrip(true);
            }
        }
    }

    private void initCurrentPage(int position) {
        mPager.setCurrentItem(position, true);
    }

    /**
     * When shown, the strip follows the pager and forwards page changes to this fragment's
     * listener methods.
     */
    private void initPagerSlidingStrip(boolean isVisible) {

        if (isVisible) {
            mPagerSlidingStrip.setViewPager(mPager);
            mPagerSlidingStrip.setOnPageChangeListener(this);
        } else {
            mPagerSlidingStrip.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Only the back button is routed here, from the listener set in initializeToolbar.
        if (R.id.back_button == id) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void onDownloadStatusChanged(Notification aNotification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int aCount) {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onDeviceDeeLinked(Bundle reconnectDeviceDetails) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Registered as the strip's page listener, but page changes need no handling on this screen.
     */
    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
