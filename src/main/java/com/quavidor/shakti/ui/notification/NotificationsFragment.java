/*
 * Shows the signed-in user's notifications as a paged list and routes each tapped notification to
 * the screen its content type names. Loading always validates the session token first and then
 * fetches one page, where skip 0 means the first page. The first page is sorted unread-first and
 * gets a fresh adapter plus a scroll listener that requests later pages. A tap also marks an
 * unread notification as read, both in the locally stored unread count and on the server. The
 * stored count is pushed to observers and to this screen's own badge after each change.
 */
package com.quavidor.shakti.ui.notification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MahuratItem;
import com.quavidor.shakti.model.NotificationModel;
import com.quavidor.shakti.model.NotificationReadResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.aol.ui.AlbumSongListFragment;
import com.quavidor.shakti.ui.aol.ui.AolListFragment;
import com.quavidor.shakti.ui.aol.ui.ArtistSongListFragment;
import com.quavidor.shakti.ui.bookmark.MyBookmarkFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.mydownloads.MyDownloadsFragment;
import com.quavidor.shakti.ui.myfavourites.MyFavouritesFragment;
import com.quavidor.shakti.ui.myplaylist.MyPlayListsFragment;
import com.quavidor.shakti.ui.panchang.ui.AstrologyListingFragment;
import com.quavidor.shakti.ui.panchang.ui.HoroscopeListFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratCategoryListFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratListingFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratPagerFragment;
import com.quavidor.shakti.ui.pooja.PoojaCategoryDetailsFragment;
import com.quavidor.shakti.ui.pooja.PoojaCategoryListFragment;
import com.quavidor.shakti.ui.pooja.PoojaListFragment;
import com.quavidor.shakti.ui.powerfulmantras.MantraFragment;
import com.quavidor.shakti.ui.profile.MyAccountFragment;
import com.quavidor.shakti.ui.recommendation.RecommendationListFragment;
import com.quavidor.shakti.ui.recommendation.SpecialCategoryFragment;
import com.quavidor.shakti.ui.scriptures.ScripturesCategoryListingFragment;
import com.quavidor.shakti.ui.settings.SettingFragment;
import com.quavidor.shakti.ui.stotra.StotraFragment;
import com.quavidor.shakti.ui.thought_of_day.ThoughtOfDayFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CategoryUtil;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotificationsFragment extends BaseFragment implements View.OnClickListener,NotificationListAdapter.INotificationItemClickListener {

    /**
     * List view whose adapter is rebuilt on every first-page load and appended to for later pages.
     */
    private RecyclerView mNotificationList;
    private NotificationListAdapter mNotificationListAdapter;
    /**
     * Toolbar badge for the unread count; it reuses the playlist_count view that onCreateView
     * hides and initToolBar binds.
     */
    private AnyFontTextView mNotificationCount;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mEmptyView;
    /**
     * Passed as the request tag to every token check and network call made here.
     */
    private String TAG = getClass().getName();
    /**
     * Shared with the pagination scroll listener, so it must be assigned before setPagination
     * runs.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private MediaRouteButton mMediaRouteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, before onViewCreated starts the first fetch that uses them.
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The badge starts hidden; updateNotificationCount shows it again only once the stored
        // count is above zero.
        view.findViewById(R.id.playlist_count).setVisibility(View.GONE);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mNotificationList = view.findViewById(R.id.notification_list);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyView = view.findViewById(R.id.empty_view);
        mProgressBar.setVisibility(View.GONE);
        initToolBar(view);
        // Must follow initToolBar, which is where mMediaRouteButton is assigned; before that call
        // the field is still null.
        setMediaRouteButton(mMediaRouteButton);
        logScreenVisitEvent();
        return view;
    }

    /**
     * Sends one browse event per created view, tagged with a fixed screen type and the localized
     * screen title.
     */
    private void logScreenVisitEvent() {
        Bundle params = new Bundle();
        params.putString("screen_type", "notifications");
        params.putString("screen_name", getString(R.string.notifications));
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the chain token check, fetch, render with skip 0, which resets the whole list.
        validateTokenAndFetchNotificationList(0);
    }

    /**
     * Refreshes the badge through the base class helper using this fragment's root view.
     */
    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    /**
     * Validates the token before every page request; when this fails the user is logged out
     * instead. Offline with skip 0 shows the empty screen and alert, while offline with a later
     * skip does nothing.
     */
    private void validateTokenAndFetchNotificationList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The spinner is shown before the asynchronous token check so the user sees progress
            // for both steps.
            showProgressDialog();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Callbacks can arrive after the fragment is detached, when getString and
                    // getActivity are no longer usable, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    fetchNotificationList(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog();
                    launchLoginScreen();
                }
            }, TAG);
        } else if (skip == 0) {
            showEmptyScreen();
        }
    }

    private void fetchNotificationList(final int skip) {
        // Connectivity is checked again because the token check is asynchronous and the network
        // may have dropped meanwhile.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getNotifications(getActivity(), skip, new ResponseCallback<GenericResponse<ArrayList<NotificationModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<NotificationModel>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog();
                    // The server's count replaces the local one on every successful page, so any
                    // local decrements are overwritten by the server value.
                    Utils.setNotificationCount(getActivity(), response.getCount());
                    notifyNotificationCountChange();
                    // The page is rendered only after the count is stored and broadcast.
                    handleNotificationListResponse(response.getData(), skip);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Only a failed first page clears the unread count; a failed later page leaves
                    // both the count and the list as they were.
                    if (skip == 0) {
                        Utils.setNotificationCount(getActivity(), 0);
                        notifyNotificationCountChange();
                    }
                    dismissDialog();
                    // Error text is applied only when skip is 0, so a failed later page shows
                    // nothing beyond hiding the spinner.
                    handleErrorResponse(error, skip);
                }
            }, false, TAG);
        } else if (skip == 0) {
            showEmptyScreen();
        }
    }


    /**
     * This is used for the first load when offline; a later page offline is dropped quietly. It
     * always shows the alert and the empty layout.
     */
    private void showEmptyScreen() {
        // The spinner is hidden directly here because this path never reaches dismissDialog.
        mProgressBar.setVisibility(View.GONE);
        showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        mEmptyView.setText(getString(R.string.no_data_to_display));
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first page is sorted and sectioned; later pages are appended in server order
     * through addData on the adapter that the first page created.
     */
    private void handleNotificationListResponse(ArrayList<NotificationModel> notifications, int skip) {
        if (skip == 0) {
            sortUnreadFirst(notifications);
            mNotificationListAdapter = new NotificationListAdapter(notifications);
            // A new layout manager is made each time so that the scroll listener built in
            // setPagination gets the one that is actually attached.
            mLinearLayoutManager = new LinearLayoutManager(getActivity());
            mNotificationList.setLayoutManager(mLinearLayoutManager);
            mNotificationListAdapter.setNotificationItemClickListener(this);
            mNotificationList.setAdapter(mNotificationListAdapter);
            setPagination();
        } else {
            mNotificationListAdapter.addData(notifications);
        }
    }

    /**
     * Orders the list in place with unread items before read ones and flags the first item of each
     * group as a section start.
     */
    private void sortUnreadFirst(ArrayList<NotificationModel> notifications) {
        if (notifications == null || notifications.isEmpty()) {
            return;
        }
        // Collections.sort is stable, so the server order is kept within each group.
        Collections.sort(notifications, new Comparator<NotificationModel>() {

            @Override
            public int compare(NotificationModel lhs, NotificationModel rhs) {
                // Unread maps to 0 and read to 1, so an unread item compared with a read one gives
                // 0 - 1 = -1 and sorts first.
                int lhsNum = lhs.isRead() ? 1 : 0;
                int rhsNum = rhs.isRead() ? 1 : 0;
                return  lhsNum - rhsNum;
            }
        });
        // Example: read A, unread B, read C, unread D sorts to B, D, A, C; B is flagged as the
        // first unread and A as the first read.
        boolean unreadFound = false;
        boolean readFound = false;
        for (NotificationModel model : notifications) {
            // The loop stops once both section starts are flagged, so only the first item of each
            // group is touched.
            if (unreadFound && readFound) {
                break;
            }
            if (!unreadFound && !model.isRead()) {
                unreadFound = true;
                model.setFirstItemInSection(true);
                // Skipping the read check for this item keeps one item from being flagged twice.
                continue;
            }
            if (!readFound && model.isRead()) {
                readFound = true;
                model.setFirstItemInSection(true);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, in initToolBar.
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }


    /**
     * These four base-class hooks have empty bodies, so download changes, deep links, UI
     * initialization and download-info updates have no effect on this screen.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle extras) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    /**
     * Sets the title, wires the back button and binds the badge and cast button views; a null view
     * leaves all of them unbound.
     */
    private void initToolBar(View view) {
        if (view == null) {
            return;
        }
        AnyFontTextView title = view.findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.notifications));
        ImageButton back = view.findViewById(R.id.back_button);
        back.setOnClickListener(this);
        mNotificationCount = view.findViewById(R.id.playlist_count);
        // The badge view is given the notification background because the shared layout id is
        // otherwise used for playlist counts.
        mNotificationCount.setBackgroundResource(R.drawable.notification_count_bg);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    /**
     * Reads the stored count each time, so this shows whatever was last written through Utils; a
     * count of 0 or less hides the badge.
     */
    private void updateNotificationCount() {
        if (Utils.getNotificationCount(getActivity()) > 0) {
            mNotificationCount.setVisibility(View.VISIBLE);
            mNotificationCount.setText(String.valueOf(Utils.getNotificationCount(getActivity())));
        } else {
            mNotificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty layout while loading so a message from an earlier attempt does not remain
     * under the spinner.
     */
    private void showProgressDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while the activity is finishing, matching the guard in showProgressDialog.
     */
    private void dismissDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    /**
     * Shows a one-button alert; the empty second button text and the empty positive action mean OK
     * only closes it.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title,
                message,
                getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }

    /**
     * Logs out only when the host is HomeActivity; any other host is left unchanged.
     */
    private void launchLoginScreen() {
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).logout();
        }
    }

    /**
     * First-page errors show the server's debug message when the error object has one, and a
     * generic no-notifications text otherwise.
     */
    private void handleErrorResponse(ErrorResponse errorResponse, int skip) {
        if (skip == 0) {
            if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
                mEmptyView.setText(errorResponse.meta.debugMessage);
            } else {
                mEmptyView.setText(getString(R.string.no_notifications_found));
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNotificationItemClick(NotificationModel model) {
        String tabName = model.getContentType();
        if (tabName != null) {
            switch (tabName.toLowerCase()) {
                case "home":
                    // Pops this screen to go back to the home screen.
                    getActivity().onBackPressed();
                    break;
                case "settings":
                    launchMySetting();
                    break;
                case "account":
                    launchMyAccount();
                    break;
                case "playlists":
                    launchMyPlaylist(model.getContentTab());
                    break;
                case "favorites":
                    launchMyFavourites(model.getContentTab());
                    break;
                case "bookmarks":
                    launchMyBookmark();
                    break;
                case "offline":
                    launchMyDownload(model.getContentTab());
                    break;
                // Recommendations and what's-new both go through loadSpecialCategoryFragment,
                // differing only in fragment type and category name.
                case "recommendations": {
                    String categoryName = CategoryUtil.getRecommendationCategoryName(getActivity());
                    loadSpecialCategoryFragment(model, FragmentType.RECOMMENDATIONS, categoryName);
                }
                break;
                case "whatsnew": {
                    String categoryName = CategoryUtil.getWhatsNewCategoryName(getActivity());
                    loadSpecialCategoryFragment(model, FragmentType.WHATSNEW, categoryName);
                }
                break;
                case "scriptures": {
                    launchScripturesFragment(model);
                }
                break;
                // The three media cases cast the host to HomeActivity and pass the content id with
                // a media kind: audio, chapter or video.
                case "songs":
                    ((HomeActivity) getActivity()).deepLinkPlaySong(model.getContentId(), "audio");
                    break;
                case "chapters": {
                    ((HomeActivity) getActivity()).deepLinkPlaySong(model.getContentId(), "chapter");
                }
                break;
                case "aol": {
                    loadAolFragment(model);
                }
                break;
                case "aolvideoalbums":
                    loadAolAlbumVideoListFragment(model);
                    break;
                case "aolsongalbums":
                    loadAolAlbumSongListFragment(model);
                    break;
                case "aolartists": {
                    loadAolArtistSongListFragment(model);
                }
                break;
                case "videos":
                    ((HomeActivity) getActivity()).deepLinkPlaySong(model.getContentId(), "video");
                    break;
                case "pooja": {
                    loadPoojaFragment(model);
                }
                break;
                case "mantra":
                    launchMantraFragment();
                    break;
                case "stotra": {
                    // tabName is already lowercased here, so the lookup and comparison use
                    // "stotra"; if CategoryUtil maps it to a different type, a content-not-found
                    // alert is shown instead.
                    final String categoryType = tabName;
                    String parentTabName = CategoryUtil.getMantrasCategoryType(categoryType, getActivity());
                    if (parentTabName.equalsIgnoreCase(tabName)) {
                        launchStotraFragment(categoryType);
                    } else {
                        showNoContentDialog();
                    }
                }
                break;
                case "special": {
                    loadPravachanFragment(model);
                }
                break;
                case "deities":
                    launchDeityFragment(model);
                    break;
                case "aarti":
                    launchAartiFragment();
                    break;
                case "special-edition": {
                    launchThoughtForTheDayFragment(model);
                }
                break;
                case "panchanga": {
                    loadAstrologyScreen(model);
                }
                break;
            }
        } else if (model.getContentLink() != null && !model.isInternalLink()) {
            launchWebviewFragment(model);
        }
        // Read handling runs after navigation; the count is lowered locally right away, for
        // example from 3 to 2, while the server call runs separately and may be skipped offline.
        if (!model.isRead()) {
            validateTokenAndPostNotificationRead(model);
            int count = Utils.getNotificationCount(getActivity());
            --count;
            Utils.setNotificationCount(getActivity(), count);
            notifyNotificationCountChange();
        }
    }

    /**
     * Opens settings with the slide animations, replacing the current child screen and adding to
     * the back stack.
     */
    public void launchMySetting() {
        Fragment fragment = new SettingFragment();
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * An empty filter opens the astrology listing directly; the filter string is matched
     * case-sensitively, unlike the lowercased content type.
     */
    private void loadAstrologyScreen(NotificationModel model) {
        if (TextUtils.isEmpty(model.getContentFilter())) {
            launchAstrologyFragment(model);
        } else {
            String contentFilter = model.getContentFilter();
            switch (contentFilter) {
                case "panchanga": {
                    launchAstrologyFragment(model);
                }
                break;
                case "mahurat": {
                    // Page level selects the depth: 1 for the mahurat listing, 2 for a category
                    // list, 3 for the detail pager; any other level opens nothing.
                    if (model.getContentPageLevel() == 1) { //listing fragment
                        loadMahuratListFragment(model);
                    } else if (model.getContentPageLevel() == 2) {
                        loadMahuratCategoryListFragment(model);
                    } else if (model.getContentPageLevel() == 3) {
                        loadMahuratPagerFragment(model);
                    }
                }
                break;
                case "horoscope": {
                    loadHoroScopeListFragment(model);
                }
                break;
                // Unknown filters fall back to the astrology listing, which receives the filter
                // value as well.
                default:
                    launchAstrologyFragment(model);
            }
        }
    }

    private void launchAstrologyFragment(NotificationModel model) {
        BaseFragment fragment = AstrologyListingFragment.newInstance(model.getContentMainId(), model.getContentPageLevel(), model.getContentFilter());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Opens the mahurat listing from the content name and id, with no transition animation.
     */
    private void loadMahuratListFragment(NotificationModel model) {
        BaseFragment fragment = MahuratListingFragment.newInstance(model.getContentName(), model.getContentId());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * The category level is keyed by the sub id rather than the content id.
     */
    private void loadMahuratCategoryListFragment(NotificationModel model) {
        BaseFragment fragment = MahuratCategoryListFragment.newInstance(model.getContentName(), model.getContentSubId());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Builds a minimal MahuratItem holding only the name and the sub-child id as its story id,
     * which is all the pager receives besides the tab.
     */
    private void loadMahuratPagerFragment(NotificationModel model) {
        MahuratItem mahuratItem = new MahuratItem();
        mahuratItem.name = (model.getContentName());
        mahuratItem.storyId = (model.getContentSubChildId());
        BaseFragment fragment = MahuratPagerFragment.newInstance(mahuratItem, model.getContentTab());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Passes page level and sub id along so the horoscope list itself decides how deep to open.
     */
    private void loadHoroScopeListFragment(NotificationModel model) {
        BaseFragment fragment = HoroscopeListFragment.newInstance(model.getContentName(), model.getContentId(), model.getContentPageLevel(), model.getContentSubId());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Page level 0 opens the pooja list by main id, 1 a category list by content id and 2 category
     * details by sub id; other levels open nothing.
     */
    private void loadPoojaFragment(NotificationModel model) {
        switch (model.getContentPageLevel()) {
            case 0: {
                BaseFragment fragment = PoojaListFragment.create(model.getContentName(), model.getContentMainId());
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                        null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            }
            break;
            case 1: {
                BaseFragment fragment = PoojaCategoryListFragment.create(model.getContentId(), model.getContentName());
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                        null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            }
            break;
            case 2: {
                BaseFragment fragment = PoojaCategoryDetailsFragment.create(model.getContentSubId(), model.getContentName(), model.getContentTab());
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                        null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            }
            break;
        }
    }

    /**
     * Builds a Deity holding only the main id and name to serve as the AOL list's parent.
     */
    private void loadAolFragment(NotificationModel model) {
        Deity deity = new Deity();
        deity.set_id(model.getContentMainId());
        deity.setName(model.getContentName());
        BaseFragment fragment = AolListFragment.create(deity, model.getContentFilter(), model.getContentId(), model.getContentTab(), true);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * The three flags passed to VideoListFragment.create are fixed for every notification.
     */
    private void loadAolAlbumVideoListFragment(NotificationModel model) {
        BaseFragment fragment = VideoListFragment.create(model.getContentMainId(), model.getContentTab(), model.getContentId(), model.getContentName(), false, true, true);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Opens an album's song list keyed by main id, tab and content id.
     */
    private void loadAolAlbumSongListFragment(NotificationModel model) {
        BaseFragment fragment = AlbumSongListFragment.create(model.getContentMainId(), model.getContentTab(), model.getContentId(), model.getContentName(), true);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Note the argument order differs from the album case: content id comes before name and tab.
     */
    private void loadAolArtistSongListFragment(NotificationModel model) {
        BaseFragment fragment = ArtistSongListFragment.create(model.getContentMainId(), model.getContentId(), model.getContentName(), model.getContentTab(), true);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Broadcasts the stored count under the notification_count key so other observers refresh,
     * then updates this screen's badge.
     */
    private void notifyNotificationCountChange() {
        Bundle bundle = new Bundle();
        bundle.putInt("notification_count", Utils.getNotificationCount(getActivity()));
        NotificationManager.getInstance().notifyObservers(Notification.UPDATE_NOTIFICATION_COUNT, bundle);
        updateNotificationCount();
    }

    /**
     * Offline, nothing is sent and the server keeps the item unread, though the local count has
     * already been lowered.
     */
    private void validateTokenAndPostNotificationRead(final NotificationModel notification) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Guards on a null activity rather than isAdded, unlike the list callbacks.
                    if (getActivity() == null) {
                        return;
                    }
                    sendNotificationReadStatus(notification);
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) {
                        return;
                    }
                    launchLoginScreen();
                }
            }, TAG);
        }
    }

    /**
     * Reports the read state by bucket id; a failure is ignored and the local count is not
     * restored.
     */
    private void sendNotificationReadStatus(final NotificationModel notification) {
        NetworkManager.getInstance(getActivity()).performNotificationReadRequest(getActivity(), notification.getBucketId(), new ResponseCallback<GenericResponse<NotificationReadResponse>>() {
            @Override
            public void success(GenericResponse<NotificationReadResponse> data) {
                // Only notifications of type notifications or songs reload the list from the first
                // page after the server confirms.
                if ("notifications".equalsIgnoreCase(notification.getContentType())
                        || "songs".equalsIgnoreCase(notification.getContentType())) {
                    validateTokenAndFetchNotificationList(0);
                }
            }

            @Override
            public void failure(ErrorResponse error) {

            }
        }, TAG);
    }

    /**
     * One-button alert shown when a stotra notification's category cannot be resolved.
     */
    private void showNoContentDialog() {
        mFragmentInteractionListener.showAlert(getString(R.string.content_not_found),
                getString(R.string.content_tab_not_found),
                getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }


    /**
     * Both the display name and the category type are looked up from the given category key.
     */
    private void launchStotraFragment(String catageory) {
        Fragment fragment = StotraFragment.create("",
                CategoryUtil.getStotraCategoryName(catageory, getActivity()),
                CategoryUtil.getMantrasCategoryType(catageory, getActivity()));
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Opens the thought-of-the-day screen for the notification's content id.
     */
    private void launchThoughtForTheDayFragment(NotificationModel model) {
        Fragment fragment = ThoughtOfDayFragment.create(model.getContentId());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * With a content id, the special category screen opens on that id and deep-link tab, added
     * rather than replaced; without one, only recommendations opens a fallback list, so what's-new
     * with no id opens nothing.
     */
    private void loadSpecialCategoryFragment(NotificationModel notificationModel, FragmentType fragmentType,  String categoryName) {
        Fragment fragment = null;
        String fragTag = null;
        if (notificationModel.getContentId() != null) {
            fragment = SpecialCategoryFragment.create(notificationModel.getContentId(),
                    fragmentType, categoryName);
            ((SpecialCategoryFragment)fragment).setDeeplinktab(notificationModel.getContentTab());
            fragTag = SpecialCategoryFragment.class.getSimpleName();
            mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                    fragTag, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else if (fragmentType.equals(FragmentType.RECOMMENDATIONS)) {
            fragment = RecommendationListFragment.newInstance(categoryName);
            // The fallback list is registered under the SpecialCategoryFragment tag too, so both
            // land under one tag.
            fragTag = SpecialCategoryFragment.class.getSimpleName();
            mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                    fragTag, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        }
    }

    /**
     * Passes the link as the url argument; offline, the alert is shown instead of opening the
     * page.
     */
    private void launchWebviewFragment(NotificationModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            Bundle extras = new Bundle();
            extras.putString("url", model.getContentLink());
            BaseFragment fragment = new WebViewFragment();
            fragment.setArguments(extras);
            mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                    fragment, null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Opens the account screen without a connectivity check.
     */
    public void launchMyAccount() {

        Fragment fragment = new MyAccountFragment();
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }


    /**
     * The deep-link tab is set on the fragment before it is loaded; offline, the host's error
     * message is shown through the HomeActivity cast.
     */
    public void launchMyPlaylist(String deepLinkTab) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            Fragment fragment = new MyPlayListsFragment();
            ((MyPlayListsFragment)fragment).setDeeplinkTab(deepLinkTab);
            mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                    null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

        } else {
            ((HomeActivity) getActivity()).showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Same pattern as launchMyPlaylist, for favourites.
     */
    public void launchMyFavourites(String deepLinktab) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            Fragment fragment = new MyFavouritesFragment();
            ((MyFavouritesFragment)fragment).setDeeplinkTab(deepLinktab);
            mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                    null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            ((HomeActivity) getActivity()).showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Unlike playlists and favourites, downloads open without a connectivity check.
     */
    public void launchMyDownload(String deepLinkTab) {

        Fragment fragment = new MyDownloadsFragment();
        ((MyDownloadsFragment)fragment).setDeepLinkTab(deepLinkTab);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * The first argument is an empty string and the category name comes from CategoryUtil.
     */
    private void launchScripturesFragment(NotificationModel model) {
        BaseFragment fragment = ScripturesCategoryListingFragment.create("", CategoryUtil.getScripturesCategoryName(getActivity()), model.getContentId());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Opens the deities screen on the content id and tab, with no animation.
     */
    private void launchDeityFragment(NotificationModel model) {
        Fragment fragment = DeitiesFragment.create(model.getContentId(), CategoryUtil.getDeitiesCategoryName(getActivity()), null, model.getContentTab());
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Opens mantras by category name only; no content id from the notification is used.
     */
    private void launchMantraFragment() {
        Fragment fragment = MantraFragment.create("", CategoryUtil.getMantrasCategoryName(getActivity()), null);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Aartis need both the aarti and the deities category names.
     */
    private void launchAartiFragment() {
        Fragment fragment = AratisFragment.create("", CategoryUtil.getAarthisCategoryName(getActivity()), CategoryUtil.getDeitiesCategoryName(getActivity()));
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Builds a Deity holding only the content id and opens it with the notification's tab and a
     * fixed "5" argument, under DeityFragment's tag.
     */
    private void loadPravachanFragment(NotificationModel model) {
        String fraTag = DeityFragment.TAG;
        Deity deity = new Deity();
        deity.set_id(model.getContentId());
        Fragment fragment = DeityFragment.create(deity, model.getContentTab(), "5");
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                fraTag, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Bookmarks need a connection; offline shows the host's error message.
     */
    public void launchMyBookmark() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            Fragment fragment = new MyBookmarkFragment();
            mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                    null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            ((HomeActivity) getActivity()).showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Attaches a listener that requests further pages as the user scrolls near the end.
     */
    private void setPagination() {
        LoadMoreItemRecyclerViewScrollListener scrollListener = new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Pages are 15 items apiece, so page 2 requests skip 30; any non-zero skip appends
                // to the existing adapter.
                int skip = page * 15;
                validateTokenAndFetchNotificationList(skip);
            }
        };

        mNotificationList.addOnScrollListener(scrollListener);
    }

}
