/*
 * Hosts the main screen: a navigation drawer whose choice is recorded in selectItem and carried
 * out in onDrawerClosed, a sliding panel holding the audio mini players, and a draggable video
 * player that Cast callbacks also drive. Lifecycle methods add observers to the shared
 * NotificationManager and later remove them, and update() turns each observed event into a UI
 * change. Deep links from intent extras or a shared URI are stored in onCreate and opened once the
 * media controller connects. Many server calls first pass RenewTokenManager.validateToken and run
 * only in its onSuccess callback.
 */
package com.quavidor.shakti.ui.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.login.LoginManager;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.widgets.IMiniController;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.google.firebase.auth.FirebaseAuth;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.PlaylistListener;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CropCircleTransformation;
import com.quavidor.shakti.custom.CustomProgressDialog;
import com.quavidor.shakti.draggablepanel.DraggableListener;
import com.quavidor.shakti.draggablepanel.DraggableView;
import com.quavidor.shakti.gcm.GCMRegistrationIntentService;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.AppUpdateResponse;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Logout;
import com.quavidor.shakti.model.MahuratItem;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.MenuText;
import com.quavidor.shakti.model.NotificationModel;
import com.quavidor.shakti.model.NotificationReadResponse;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.ProfilePicData;
import com.quavidor.shakti.model.RateAndReviewData;
import com.quavidor.shakti.model.RegisterDevice;
import com.quavidor.shakti.model.RegisterVersion;
import com.quavidor.shakti.model.SignUpResponse;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.BasePlayerActivity;
import com.quavidor.shakti.ui.SlidingPanelController;
import com.quavidor.shakti.ui.SlidingPanelListener;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.aol.ui.AlbumSongListFragment;
import com.quavidor.shakti.ui.aol.ui.AolListFragment;
import com.quavidor.shakti.ui.aol.ui.ArtistSongListFragment;
import com.quavidor.shakti.ui.bookmark.MyBookmarkFragment;
import com.quavidor.shakti.ui.chromecast.CastAddToQueueDialog;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment.AlertNegativeActionListener;
import com.quavidor.shakti.ui.common.AlertDialogFragment.AlertPositiveActionListener;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.RateAndReviewDialogFragment;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.deities.TVFragment;
import com.quavidor.shakti.ui.fragment.ContactUsFragment;
import com.quavidor.shakti.ui.fragment.FullScreenDialog;
import com.quavidor.shakti.ui.fragment.MiniPlayerFragment;
import com.quavidor.shakti.ui.fragment.RadioMiniPlayerFragment;
import com.quavidor.shakti.ui.fragment.TextureVideoFragment;
import com.quavidor.shakti.ui.fragment.VideoContainerFragment;
import com.quavidor.shakti.ui.fragment.VideoMiniPlayer;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.mydownloads.MyDownloadsFragment;
import com.quavidor.shakti.ui.myfavourites.MyFavouritesFragment;
import com.quavidor.shakti.ui.myplaylist.MyAudioPlayListDetailFragment;
import com.quavidor.shakti.ui.myplaylist.MyPlayListsFragment;
import com.quavidor.shakti.ui.myplaylist.MyVideoPlayListDetailFragment;
import com.quavidor.shakti.ui.notification.NotificationsFragment;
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
import com.quavidor.shakti.ui.search.AutoCompleteDataManager;
import com.quavidor.shakti.ui.search.SearchFragment;
import com.quavidor.shakti.ui.settings.SettingFragment;
import com.quavidor.shakti.ui.stotra.StotraFragment;
import com.quavidor.shakti.ui.thought_of_day.ThoughtOfDayFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.CategoryUtil;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Implements the drawer, sliding-panel, video-controller, playlist, video-event, Cast
 * mini-controller and queue listener interfaces. Fragments, the draggable player and the cast
 * companion library all call back into this one activity, which holds the shared player state they
 * read.
 */
public class HomeActivity extends BasePlayerActivity implements View.OnClickListener, SlidingPanelController,
        DrawerLayout.DrawerListener, VideoController, NotificationManager.Observer, PlaylistListener, VideoPlayerEventsListener, IMiniController, QueueDataProvider.OnQueueDataChangedListener {

    /**
     * Canonical class name. It is the log tag, the tag passed with token and network requests (the
     * deep-link fetches pass the item id instead), and the fragment tag for the add-to-queue,
     * subscription and offer dialogs.
     */
    public static final String TAG = HomeActivity.class.getCanonicalName();
    /**
     * Share of the screen width given to the left drawer in initDrawer. On a display 1080 pixels
     * wide the drawer is (int)(1080 × 0.7) = 756 pixels.
     */
    private final float LEFT_DRAWER_PERCENT = 0.7f;
    /**
     * Drawer ids. EDIT_PROFILE_MENU_ID equals list position 0, where the profile header sits. The
     * others are set on the MenuText entries in addMenuItems and matched in onDrawerClosed, so
     * each value must stay unique.
     */
    private final int EDIT_PROFILE_MENU_ID = 0;
    private final int HOME_MENU_ID = 1;
    private final int NOTIFICATION_MENU_ID = 4;
    private final int MY_DOWNLOADS_MENU_ID = 5;
    private final int MY_PLAYLIST_MENU_ID = 6;
    private final int MY_FAVOURITES_MENU_ID = 7;
    private final int MY_BOOKMARKS_MENU_ID = 8;
    private final int MY_SETTING_MENU_ID = 9;
    private final int FAQ_MENU_ID = 10;
    private final int CONTACT_US_MENU_ID = 11;
    private final int LOGOUT_MENU_ID = 12;
    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Last video playback state passed to updatePlaybackState. It is rebroadcast as
     * VIDEO_PLAY_STATE_CHANGED and returned by getPlaybackState, and stays null until a player
     * reports one.
     */
    private PlaybackStateCompat mVideoPlayerState;
    /**
     * Video currently in the video player, set through updateVideoMeta and rebroadcast as
     * VIDEO_META_CHANGED so registered observers stay in step.
     */
    private Video mCurrentVideo;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mLeftDrawerContainer;
    private View mProfileHeader;
    /**
     * Drawer entries built by addMenuItems. Index 1 must stay the notifications entry because
     * updateNotificationCount writes the badge count there.
     */
    private ArrayList<MenuText> mDrawerListItems;
    private DrawerListAdapter mDrawerListAdapter;
    private ListView mDrawerList;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View mControlsContainer;
    private MiniPlayerFragment mControlsFragment;
    private RadioMiniPlayerFragment mRadioControlsFragment;
    /**
     * In this code it is only ever -1 or 1 (Home). selectItem compares it with the clicked list
     * position and onDrawerClosed compares it with a menu id. Both checks keep Home from launching
     * a second time.
     */
    private int mCurrentSelectedPosition = -1;
    /**
     * Receiver for the token broadcast, created in registerDeviceWithGcm. Utils registers it there
     * and unregisters it in onDestroy. It stays null when the device is already subscribed or
     * offline.
     */
    private BroadcastReceiver mGCMRegistrationBroadcastReceiver;
    private Toolbar mToolbar;
    private DraggableView mVideoPlayerDragView;
    private View mVideoPlayerToolbar;
    private View mDragViewContainer;
    private View mVideoPlayerContainer;
    private VideoMiniPlayer mVideoMiniPlayer;
    /**
     * Top margin of the drag container. It is saved when the player goes landscape, where the
     * margin becomes 0, and written back on return to portrait.
     */
    private int mDragViewMargin;
    /**
     * Playlist id set by the video player through setPlaylistId and read back with getPlayListId.
     */
    private String mCurrentPlaylistId;
    /**
     * Target of a path deep link: the item id and a type such as audio, video, chapter, account,
     * playlist_audio or playlist_video. Both come from intent extras, or from the URI path in
     * onCreate when the intent carries one.
     */
    private String mDeepLinkPath;
    private String mDeepLinkType;
    /**
     * Notification deep-link fields copied from intent extras in onCreate. mContentType picks the
     * screen in loadGCMDeepLink, and the ids, name, tab, filter and page level tell that screen
     * what to open. mContentUrl opens a web page when no content type is given.
     */
    private String mContentType;
    private String mContentId;
    private String mContentName;
    private String mContentTab;
    private String mBucketId;
    private String mContentMainId;
    private String mContentSubId;
    private String mContentSubChildId;
    private String mContentFilter;
    private String mContentUrl;
    /**
     * Integer.MIN_VALUE when the extra is absent. That value matches no level in
     * loadPanchangaScreen or loadPoojaFragment, so those branches then open nothing.
     */
    private int mContentPageLevel;
    /**
     * Menu id picked in selectItem and carried out in onDrawerClosed. onDrawerClosed resets it to
     * -1 (no pending choice) unless the activity is paused.
     */
    private int mLaunchScreenId = -1;
    /**
     * Set once loadDeepLink has gone past its notification branch, so later media-controller
     * connections do not reopen the same link.
     */
    private boolean mDeepLinkLoaded;
    /**
     * True when MusicProvider had a recently played list at creation. It keeps the mini player
     * showing without live metadata and lets onMediaControllerConnected queue that list. It is
     * cleared on resume while a TV or video item is being cast.
     */
    private boolean mRecentAvailable;
    /**
     * True between VIDEO_STARTED and VIDEO_STOPPED or STOP_VIDEO_CAST. While it is set,
     * showPlaybackControls keeps the audio mini player hidden, and closeVideoPlayer acts only
     * while it is set.
     */
    private boolean mVideoPlaying;
    /**
     * Follows TV_FRAGMENT_VISIBLE and TV_FRAGMENT_HIDDEN. While true, the audio controls stay
     * hidden and showMiniVideoPlayerView returns at once.
     */
    private boolean mTvFragmentShowing;
    private CustomProgressDialog mProgressDialog;
    /**
     * Subscription or usage dialog last created here. showUserStatus and showSubscribeDialog check
     * whether it is currently added before creating another.
     */
    private FullScreenDialog mFullScreenDialog;
    /**
     * Set when loadDeepLink takes the notification branch. fetchNotificationCount then subtracts
     * one from the server count, once, and clears it. The flag also makes
     * onMediaControllerConnected send a signed-out user to login.
     */
    private boolean isFromGcmDeepLink;
    /**
     * True from onPause until the next onResume. While it is set, drawer navigation, notification
     * deep links and the queue, offer and feedback dialogs are skipped, so no fragment work starts
     * in the background.
     */
    private boolean mIsPaused;
    private boolean mIsInAppEnabled;
    private String mPreviousSubscriptionType;
    private String mPreviousSubscriptionDate;
    private String mPackTypeInEnglish;
    private String mPackTypeInHindi;

    /**
     * Cast companion-library manager, fetched on every resume in registerVideoCastConsumer.
     * onPause and dispatchKeyEvent call it directly, so both expect that assignment to have run.
     */
    private VideoCastManager mCastManager;

    /**
     * Shared CastContext taken in initChromeCast. Its state listener is added on resume and
     * removed on pause.
     */
    private CastContext mCastContext;
    /**
     * Cast session read once at creation. It is replaced when the session listener built in
     * setupCastListener reports a start or resume.
     */
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastStateListener mCastStateListener;
    private MenuItem mMenuItemMediaRoute;
    private MenuItem mMenuItemNotification;
    private MenuItem mMenuItemSearch;
    /**
     * Route selector for the cast receiver application, built in initChromeCast.
     */
    private MediaRouteSelector mMediaRouteSelector;
    private boolean mRatingDialogIsShown;
    private BitmapPool mPool;
    /**
     * Single sign-in/sign-out drawer entry, kept as a field. changeMenuLoginLogout switches its
     * icon and label in place, and SETTINGS_CHANGED hands this same object to the adapter.
     */
    MenuText menuTextLoginOut = new MenuText();
    /**
     * Request code and first grant result saved by onRequestPermissionsResult. They are replayed
     * in onResume and then reset to -1.
     */
    private int mPermissionResult ;
    private int mPermissionRequest ;
    /**
     * onActivityResult checks REQUEST_CODE_RECOVER_PLAY_SERVICES. launchLoginScreen starts
     * LoginActivity with REQUEST_CODE_LOGIN.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    private static final int REQUEST_CODE_LOGIN = 1002;
    /**
     * Set while a permission result is waiting to be replayed in onResume.
     */
    private boolean mShowPermissionDialog = false;

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Carries out the navigation chosen in selectItem once the drawer has finished closing. While
     * paused it returns before the reset at the end, so the choice waits. Downloads, playlists,
     * favourites, bookmarks and the profile need a subscription. Without one, launchLoginScreen
     * signs out and opens login with a source naming the screen.
     */
    @Override
    public void onDrawerClosed(View view) {
        if (mIsPaused) {
            return;
        }

        // Clicking Home in selectItem already sets mCurrentSelectedPosition to 1, which equals
        // HOME_MENU_ID, so this test keeps Home from launching twice. Every other id differs from
        // both -1 and 1 and passes.
        if (mCurrentSelectedPosition != mLaunchScreenId) {
            if (mLaunchScreenId != EDIT_PROFILE_MENU_ID) {
                switch (mLaunchScreenId) {
                    case HOME_MENU_ID:
                        mCurrentSelectedPosition = 1;
                        mDrawerListAdapter.setCurrentSelectedPosition(mCurrentSelectedPosition);
                        launchHome();

                        break;
                    case NOTIFICATION_MENU_ID:
                        launchNotificationList();
                        break;
                    case MY_DOWNLOADS_MENU_ID:
                        if (Utils.getIsUserSubscribed(this)) {
                            launchMyDownload();
                        } else {
                            launchLoginScreen("my_downloads");
                        }
                        break;
                    case MY_PLAYLIST_MENU_ID:
                        if (Utils.getIsUserSubscribed(this)) {
                            launchMyPlaylist();
                        } else {
                            launchLoginScreen("my_playlist");
                        }
                        break;
                    case MY_FAVOURITES_MENU_ID:
                        if (Utils.getIsUserSubscribed(this)) {
                            launchMyFavourites();
                        } else {
                            launchLoginScreen("my_favourites");
                        }
                        break;
                    case MY_BOOKMARKS_MENU_ID:
                        if (Utils.getIsUserSubscribed(this)) {
                            launchMyBookmark();
                        } else {
                            launchLoginScreen("bookmark");
                        }
                        break;
                    case MY_SETTING_MENU_ID:
                        launchMySetting();
                        break;
                    case FAQ_MENU_ID:
                        launchFAQs();
                        break;
                    case CONTACT_US_MENU_ID:
                        launchContactFragment();
                        break;
                    case LOGOUT_MENU_ID:
                        onLogoutClick();
                        break;
                }
            } else {
                if (Utils.getIsUserSubscribed(this)) {
                    launchMyAccount();
                } else {
                    launchLoginScreen("profile");
                }
            }
        }
        // Clear the pending choice so that opening and closing the drawer without a click does
        // nothing.
        mLaunchScreenId = -1;
    }

    /**
     * Tagged with the class simple name. refreshMyAccountPage and showProgressInMyAccountScreen
     * use that tag to find this fragment again.
     */
    public void launchMyAccount() {
        loadFragment(R.id.child_layout_container, new MyAccountFragment(),
                MyAccountFragment.class.getSimpleName(), R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Replaces the base drawer container and clears the back stack, so Home becomes the bottom
     * screen with no earlier entries.
     */
    public void launchHome() {
        loadFragment(R.id.drawer_base_container, HomeScreenFragment.create(),
                null, 0, 0,
                BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
    }

    /**
     * Needs a connection; offline, an alert is shown instead. The deep-link tab, which may be
     * null, is passed so the fragment can open on that tab.
     */
    public void launchMyFavourites() {
        if (NetworkUtils.isNetworkConnected(this)) {
            MyFavouritesFragment f = MyFavouritesFragment.newInstance(false);
            f.setDeeplinkTab(mContentTab);

            loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in,
                    R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Same pattern as launchMyFavourites: network check, deep-link tab handed over, then the
     * fragment is pushed onto the back stack.
     */
    public void launchMyPlaylist() {
        if (NetworkUtils.isNetworkConnected(this)) {
            Fragment f = new MyPlayListsFragment();
            ((MyPlayListsFragment) f).setDeeplinkTab(mContentTab);
            loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in, R.anim.push_right_out,
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    public void launchMyBookmark() {
        if (NetworkUtils.isNetworkConnected(this)) {
            Fragment f = new MyBookmarkFragment();
            loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in, R.anim.push_right_out,
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Opens without a network check, unlike the other personal lists, so downloaded media stays
     * reachable offline.
     */
    public void launchMyDownload() {
        MyDownloadsFragment fragment = MyDownloadsFragment.newInstance(false);
        fragment.setDeepLinkTab(mContentTab);
        loadFragment(R.id.child_layout_container, fragment, null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }
    /**
     * Title and page address both come from string resources. A connection is needed.
     */
    private void launchFAQs() {
        if (NetworkUtils.isNetworkConnected(this)) {
            Fragment f = WebViewFragment.create(getResources().getString(R.string.faq), getResources().getString(R.string.url_link_faq));
            loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in, R.anim.push_right_out,
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }

    }
    /**
     * Opens without a network check.
     */
    public void launchMySetting() {
        Fragment f = new SettingFragment();
        loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Also opened when the user answers no to the feedback question in showConfirmDialog.
     */
    public void launchContactFragment() {
        if (NetworkUtils.isNetworkConnected(this)) {
            Fragment f = new ContactUsFragment();
            loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in, R.anim.push_right_out,
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * For a logged-in user this asks for confirmation and, on yes, signs out through the server
     * via logoutPerform. Otherwise the entry reads as sign-in: local state is cleared and
     * LoginActivity opens with from_home_screen set.
     */
    private void onLogoutClick() {
        if (PreferenceUtils.isUserLoggedIn(this)) {
            showAlert(getString(R.string.sign_out).toUpperCase(), getString(R.string.are_you_sure_want_sign_out),
                    getString(R.string.yes), getString(R.string.no), this::logoutPerform,() -> {
                    },false);
        } else {
            logout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from_home_screen", true);
            startActivity(intent);
        }
    }

    /**
     * Shared by the drawer entry, the toolbar badge view, the options item and the notifications
     * deep link.
     */
    private void launchNotificationList() {
        loadFragment(R.id.child_layout_container, new NotificationsFragment(), null, R.anim.push_left_in,
                R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * The model must be a Playlist; any other MediaModel fails the cast.
     */
    @Override
    public void showPlaylistDetail(String type, MediaModel model) {
        launchPlaylistDetail(type, (Playlist) model, true);
    }

    /**
     * Landscape hides the player toolbar, turns off dragging and removes the container's top
     * margin after saving it in mDragViewMargin. Portrait reverses each step. The new top view
     * height is passed to the drag view in both cases.
     */
    @Override
    public void onConfigurationChange(Configuration configuration, int topViewHeight) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            mVideoPlayerDragView.setDragEnabled(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams();
            mDragViewMargin = params.topMargin;
            params.topMargin = 0;
            mDragViewContainer.setLayoutParams(params);
        } else {
            mVideoPlayerToolbar.setVisibility(View.VISIBLE);
            mVideoPlayerDragView.setDragEnabled(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams();
            params.topMargin = mDragViewMargin;
            mDragViewContainer.setLayoutParams(params);
        }
        mVideoPlayerDragView.setTopViewHeight(topViewHeight);
    }

    /**
     * Restores the saved language before setContentView so the layout inflates with it. It then
     * builds the toolbar, players, Cast objects, panel and drawer. addMenuItems must run before
     * initDrawer, which hands mDrawerListItems to the adapter and clicks Home. Deep-link data is
     * only stored here; it is opened later in onMediaControllerConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String languageCode = PreferenceUtils.getStringFromSharedPreference(this, "languageSettings");
        if (!TextUtils.isEmpty(languageCode)) {
            ((DevoteApplication) getApplication()).changeLanguage(languageCode);
        }
        setContentView(R.layout.activity_drawer);
        mProgressDialog = new CustomProgressDialog(this);
        initToolBar();
        initVideoPlayer();
        initChromeCast();
        DevoteTracker.get().logScreenVisits("Home", null, true);
        validateTokenAndRegisterVersionWithServer();
        initSlidingPanel();
        addMenuItems();
        initDrawer();
        subscribeNotifications();
        loadOfflineMediaList();
        // Whether a recent list exists decides later whether the mini player can show and whether
        // the list is queued on connect.
        ArrayList<MediaModel> list = MusicProvider.getInstance(this).getRecentlyPlayedList();
        mRecentAvailable = false;
        if (list != null && list.size() > 0) {
            mRecentAvailable = true;
        }
        if (getIntent() != null) {
            try {
                mDeepLinkPath = getIntent().getStringExtra("deeplink_uri");
                mDeepLinkType = getIntent().getStringExtra("deeplink_Type");
                mContentType = getIntent().getStringExtra("deeplink_content_type");
                mContentName = getIntent().getStringExtra("deeplink_name");
                mContentId = getIntent().getStringExtra("deeplink_id");
                mContentTab = getIntent().getStringExtra("deeplink_tab");
                mBucketId = getIntent().getStringExtra("bucket_id");
                mContentMainId = getIntent().getStringExtra("deeplink_main_id");
                mContentFilter = getIntent().getStringExtra("deeplink_filter");
                mContentSubId = getIntent().getStringExtra("deeplink_sub_id");
                mContentSubChildId = getIntent().getStringExtra("deeplink_sub_child_id");
                // Integer.MIN_VALUE marks an absent page level for the panchanga and pooja
                // branches.
                mContentPageLevel = getIntent().getIntExtra("deeplink_content_page_level", Integer.MIN_VALUE);
                if (getIntent().hasExtra("deeplink_url")) {
                    mContentUrl = getIntent().getStringExtra("deeplink_url");
                }
                // A shared link (the manifest's filter: .../{songs|chapters|videos|playlists}/{id}/share)
                // names its item as the deeplink_uri and deeplink_Type extras do.
                Uri link = getIntent().getData();
                // Path segments are read from the end. For a path ending songs/42/share, kind is
                // songs and 42 goes to mDeepLinkPath. With fewer than three segments, get() throws
                // and the catch below keeps the values read from extras.
                if (link != null) {
                    List<String> path = link.getPathSegments();
                    String kind = path.get(path.size() - 3);
                    mDeepLinkPath = path.get(path.size() - 2);
                    // playlists with a type query of audio gives playlist_audio. songs gives
                    // audio. videos and chapters lose their last letter and give video and
                    // chapter, the types loadDeepLink passes to deepLinkPlaySong.
                    mDeepLinkType = kind.equals("playlists") ? "playlist_" + link.getQueryParameter("type")
                            : kind.equals("songs") ? "audio" : kind.substring(0, kind.length() - 1);
                }
            } catch (Exception e) {
                Log.e(TAG, "unable to get any value");
            }
        }
        // When this launch follows a language switch, the download records are rewritten through
        // MediaDownloadManager.
        checkForLanguageChange();
        // Passes the bhajans category to AutoCompleteDataManager, which decides whether
        // suggestions need fetching.
        AutoCompleteDataManager.getInstance(this).fetchSearchSuggestionsIfRequired("bhajans", null);
        // Starts the token check and notification-count fetch that fill the drawer badge.
        validateTokenAndFetchNotificationCount();
    }

    /**
     * Wires the draggable video player, which starts minimised. Its listener keeps the player
     * toolbar, the container background and the VideoMiniPlayer in step with each drag, maximise,
     * minimise or close.
     */
    private void initVideoPlayer() {
        mVideoPlayerContainer = findViewById(R.id.video_mini_player_container);
        mDragViewContainer = findViewById(R.id.drag_view_container);
        mVideoPlayerToolbar = findViewById(R.id.video_mini_player_container).findViewById(R.id.toolbar);
        // The back arrow in the player toolbar minimises the player rather than leaving the
        // screen.
        mVideoPlayerToolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoPlayerDragView.minimize();
            }
        });
        mVideoPlayerDragView = findViewById(R.id.draggable_view);
        mVideoPlayerDragView.minimize();
        mVideoPlayerDragView.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // The toolbar stays hidden in landscape, matching onConfigurationChange.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mVideoPlayerToolbar.setVisibility(View.VISIBLE);
                }
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onMaximized();
                }
                // Schedules a relayout of the drag view 500 ms later through redrawDragView.
                // Minimising uses 300 ms.
                redrawDragView(500);
            }

            @Override
            public void onMinimized() {
                mVideoPlayerToolbar.setVisibility(View.GONE);
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onMinimized();
                }
                redrawDragView(300);
            }

            @Override
            public void onClosedToLeft() {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onClosedToLeft();
                }
                // Closing in either direction drops the mini player. The next launchVideoPlayer
                // then builds a fresh one, and onBackPressed stops minimising.
                mVideoMiniPlayer = null;
            }

            @Override
            public void onClosedToRight() {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onClosedToRight();
                }
                mVideoMiniPlayer = null;
            }

            @Override
            public void onUpdateDragViewPosition(float top) {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onUpdateDragViewPosition(top);
                }
                // top is applied as a fade: the toolbar alpha is 1 - top.
                mVideoPlayerToolbar.setAlpha(1 - top);
                Drawable drawable = mVideoPlayerContainer.getBackground();
                if (drawable != null) {
                    // The background alpha scales the same way: top = 0.25 gives (int)(255 × 0.75)
                    // = 191. A top above 1 makes the value negative, and it is clamped to 0.
                    int alphaValue = (int) (255 * (1 - top));
                    if (alphaValue < 0) {
                        drawable.setAlpha(0);
                    } else {
                        drawable.setAlpha(alphaValue);
                    }
                }
            }


            @Override
            public void onUpdateDragViewHorizontalPosition(float left) {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onUpdateDragViewHorizontalPosition(left);
                }
            }
        });
    }

    /**
     * Creates a cast state listener that ignores state changes, takes the shared CastContext and
     * any current session, and builds the route selector for the receiver app id.
     */
    private void initChromeCast() {
        //Initializing chromecast objects
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
            }
        };
        mCastContext = CastContext.getSharedInstance(this);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast("YOUR_CAST_APP_ID")).build();
    }

    private void registerGCMTokenReceiver() {
        Utils.registerGCMTokenReceiver(this,mGCMRegistrationBroadcastReceiver);
    }

    /**
     * Posts requestLayout on the drag view after duration milliseconds, so it runs on the main
     * thread once the drag change has been applied.
     */
    private void redrawDragView(int duration) {
        mVideoPlayerDragView.postDelayed(() -> mVideoPlayerDragView.requestLayout(), duration);
    }

    /**
     * The key_language_changed extra marks a relaunch after a language switch; the download
     * database is then updated.
     */
    private void checkForLanguageChange() {
        boolean languageChanged = getIntent().getBooleanExtra("key_language_changed", false);
        if (languageChanged) {
            MediaDownloadManager.getInstance().updateDatabase(this);
        }
    }

    /**
     * Collapses the audio panel, and minimises the video player if it is maximised.
     */
    private void minimizePlayers() {
        collapsePanel();
        if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
            mVideoPlayerDragView.minimize();
        }
    }

    /**
     * Does nothing when the dialog was never created.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.showDialog(msg);
        }
    }

    /**
     * Dismisses only a dialog that is showing, so extra calls from callback paths do nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * Hands this context to MediaDownloadManager so it can load the list of offline tracks.
     */
    private void loadOfflineMediaList() {
        MediaDownloadManager.getInstance().setOfflineTrackList(this);
    }

    /**
     * These observers are added once, in onCreate. They are not removed in onPause or onStop, only
     * by the removeObserver(this) call in onDestroy.
     */
    private void subscribeNotifications() {
        NotificationManager.getInstance().addObserver(Notification.SETTINGS_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.PLAYLIST_SELECTED, this);
        NotificationManager.getInstance().addObserver(Notification.DEVICE_DEELINKED, this);
        //gcm notification listener
        NotificationManager.getInstance().addObserver(Notification.NOTIFICATION_RECEIVED, this);
        NotificationManager.getInstance().addObserver(Notification.MANDATORY_APP_UPDATE, this);
        NotificationManager.getInstance().addObserver(Notification.UPDATE_NOTIFICATION_COUNT, this);
        NotificationManager.getInstance().addObserver(Notification.CAST_SHOW_SUBSCRIPTION_DIALOG, this);
    }

    /**
     * Adds observers for usage, rating, network and analytics events; onStop removes the usage and
     * rating ones and onPause the network one. Each resume also re-runs device registration, the
     * rate-and-review fetch and the app-update check, re-registers Cast callbacks, and replays any
     * permission result stored while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager.getInstance().addObserver(Notification.SHOW_USAGE_OVER_DIALOG, this);
        NotificationManager.getInstance().addObserver(Notification.SHOW_RATE_AND_REVIEW_DIALOG, this);
        NotificationManager.getInstance().addObserver(Notification.NETWORK_STATE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.POST_BROWSING_ANALYTICS_FILE, this);
        registerDeviceWithGcm();
        validateToken(Constants.ValiDateTokenCallerType.RATE_AND_REVIEW_TOKEN);
        validateTokenAndCheckAppUpdateStatus();
        registerVideoCastConsumer();
        registerChromeCastMiniPlayerCallbacks();
        registerQueueDataChangedListener();
        mIsPaused = false;
        hideRecentlyPlayedIfVideoOrTvCasting();
        // Forwards a permission result saved by onRequestPermissionsResult now that the activity
        // is resumed, then clears it so it is forwarded only once.
        if (mShowPermissionDialog) {
            onPermissionStatusChanged(mPermissionRequest, mPermissionResult);
            mShowPermissionDialog = false;
            mPermissionRequest = -1;
            mPermissionResult = -1;
        }
    }

    /**
     * For a subscribed user, at most once a day, refreshes the user details unless the full-screen
     * dialog is already added. isADayElapsed stores the new time itself, so the day counts as
     * checked even when the dialog branch returns early.
     */
    private void showUserStatus() {
        String userPdtStatus = Utils.getUserStatus(this);
        if (!TextUtils.isEmpty(userPdtStatus)) {
            switch (userPdtStatus) {
                case "subscribed":
                    if (isADayElapsed()) {
                        if (mFullScreenDialog != null && mFullScreenDialog.isAdded()) {
                            return;
                        } else {
                            validateTokenAndGetUserStatus();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True on the very first call, when no time is stored, and whenever at least one whole day has
     * passed since the stored time. In both cases the current time is stored.
     */
    private boolean isADayElapsed() {
        long currentDateInLong = Calendar.getInstance().getTimeInMillis();
        long recentBrowseDateInLong = Utils.getRecentBrowseTime(this);
        if (recentBrowseDateInLong == 0) {
            Utils.setRecentBrowseTime(this, currentDateInLong);
            return true;
        }
        // Counts whole days by integer division of the millisecond gap by 86,400,000. A gap of 23
        // hours gives 0 and returns false; 25 hours gives 1 and returns true.
        if ((Calendar.getInstance().getTimeInMillis() - recentBrowseDateInLong) / (24 * 60 * 60 * 1000) >= 1) {
            Utils.setRecentBrowseTime(this, currentDateInLong);
            return true;
        }
        return false;
    }

    // nothing is done when the token could not be validated
    private void validateTokenAndGetUserStatus() {
        if (NetworkUtils.isNetworkConnected(this)) {
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    // Skips the request when the activity is already finishing.
                    if (isFinishing()) {
                        return;
                    }
                    downloadUserStatusFromServer();
                }

                @Override
                public void onFailed() {
                }
            }, TAG);
        }
    }

    private void downloadUserStatusFromServer() {
        if (NetworkUtils.isNetworkConnected(this)) {
            NetworkManager.getInstance(this).getUserDetails(this, new ResponseCallback<GenericResponse<ProfilePicData>>() {
                @Override
                public void success(GenericResponse<ProfilePicData> data) {
                    String previousUserStatus = Utils.getUserStatus(HomeActivity.this);
                    String currentSubscriptionLeft = null;
                    if (!TextUtils.isEmpty(previousUserStatus)) {
                        if ("subscribed".equalsIgnoreCase(previousUserStatus)) {
                            data.getData().getSubscriptionLeft();
                        }
                        if (!TextUtils.isEmpty(currentSubscriptionLeft)) {
                            mFullScreenDialog = FullScreenDialog.newInstance(true, null);
                            loadDialogFragment(mFullScreenDialog, FullScreenDialog.class.getSimpleName());
                        }
                    }
                }

                @Override
                public void failure(ErrorResponse error) {
                }
            }, TAG);
        }
    }

    /**
     * Runs on every resume while connected, so an update prompt can reappear each time the
     * activity returns to the foreground. A failed token check shows nothing.
     */
    private void validateTokenAndCheckAppUpdateStatus() {
        if (NetworkUtils.isNetworkConnected(this)) {
            showProgressDialog();
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    if (isFinishing()) {
                        return;
                    }
                    checkAppUpdateStatus();
                }

                @Override
                public void onFailed() {
                }
            }, TAG);
        }
    }

    private void checkAppUpdateStatus() {
        if (NetworkUtils.isNetworkConnected(this)) {
            NetworkManager.getInstance(this).getAppUpdateStatus(this, new ResponseCallback<GenericResponse<AppUpdateResponse>>() {
                @Override
                public void success(GenericResponse<AppUpdateResponse>  data) {
                    // Drops the response if the activity is finishing, so no dialog is raised on
                    // it.
                    if (HomeActivity.this.isFinishing()) {
                        return;
                    }
                    handleAppUpdateStatusResponse(data);
                }

                @Override
                public void failure(ErrorResponse error) {
                    Log.e(TAG, "Error while update status");
                }
            }, TAG);
        }
    }

    /**
     * A null response or payload shows nothing. The server header and message are used only when
     * both are present; otherwise the built-in app_update texts are shown. A mandatory update gets
     * the dialog with no skip option. An optional one gets an alert with no action bound to
     * remind-later.
     */
    private void handleAppUpdateStatusResponse(GenericResponse<AppUpdateResponse> data) {
        if (data == null || data.getData() == null) {
            return;
        }
        if (data.getData().getHeader() != null && data.getData().getMessage() != null) {
            String titleMessage = data.getData().getHeader();
            String errorMessage = data.getData().getMessage();
            if (data.getData().isMandatory()) {
                // show madatory update dialog
                // it means user can't skip this so only positive button is provided here. No cancel button
                showMandatoryUpdateDialog(titleMessage, errorMessage);
            } else {
                showAlert(titleMessage,
                        errorMessage,
                        getString(R.string.update),
                        getString(R.string.remind_me_later), new AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {
                                openAppInPlayStore();
                            }
                        }, null, false);
            }
        } else {
            if (data.getData().isMandatory()) {
                // show madatory update dialog
                // it means user can't skip this so only positive button is provided here. No cancel button
                showMandatoryUpdateDialog(getString(R.string.app_update), getString(R.string.app_update_message));
            } else {
                showAlert(getString(R.string.app_update),
                        getString(R.string.app_update_message),
                        getString(R.string.update),
                        getString(R.string.remind_me_later), new AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {
                                openAppInPlayStore();
                            }
                        }, null, false);
            }
        }
    }

    /**
     * Passes an empty negative label and no negative listener, so only the update action is
     * offered.
     */
    private void showMandatoryUpdateDialog(String title, String errorMessage) {
        showMandatoryUpdate(title,
                errorMessage,
                getString(R.string.update),
                "", new AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {
                        openAppInPlayStore();
                    }
                }, null, false);
    }

    /**
     * Opens this package's page in the store.
     */
    private void openAppInPlayStore() {
        String appPackageName = getPackageName();
        try {
            // The market scheme needs a store app. ActivityNotFoundException means none is
            // installed, so the same page is opened over the web instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Runs until the device is recorded as subscribed to notifications. It starts the registration
     * service and a receiver waits for that service's broadcast. The token is then sent to the
     * server, and success marks the device subscribed, so later resumes skip all of this.
     */
    private void registerDeviceWithGcm() {
        // registering device with google cloud messaging service for push notifications
        if (!Utils.isSubscribedToNotification(this)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                Intent intent = new Intent(this, GCMRegistrationIntentService.class);
                startService(intent);
                mGCMRegistrationBroadcastReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The token is read from stored preferences, not from the broadcast. A
                        // null token leaves registration for a later broadcast.
                        String regID = Utils.getDeviceGCMToken(HomeActivity.this);
                        if (null != regID) {
                            // registering device id with server
                            renewTokenAndRegisterDeviceWithServer(regID);
                        }
                    }
                };
                registerGCMTokenReceiver();
            }
        }
    }

    /**
     * Finds both mini-player fragments by container id on every start. The layout must contain
     * player_control_mini or the activity stops with IllegalStateException. Video events are
     * observed only between here and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerVideoEvents();
        mControlsFragment = (MiniPlayerFragment) getSupportFragmentManager().
                findFragmentById(R.id.player_control_mini);
        mRadioControlsFragment = (RadioMiniPlayerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.radio_player_control);
        if (mControlsFragment == null) {
            throw new IllegalStateException("Missing fragment with id 'controls'. Cannot continue.");
        }
        mControlsContainer = findViewById(R.id.mini_player_container);
    }

    /**
     * Paired with unregisterVideoEvents in onStop.
     */
    private void registerVideoEvents() {
        NotificationManager.getInstance().addObserver(Notification.VIDEO_STARTED, this);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_STOPPED, this);
        NotificationManager.getInstance().addObserver(Notification.STOP_VIDEO_CAST, this);
        NotificationManager.getInstance().addObserver(Notification.TV_FRAGMENT_VISIBLE, this);
        NotificationManager.getInstance().addObserver(Notification.TV_FRAGMENT_HIDDEN, this);
    }

    @Override
    protected void onStop() {
        unregisterVideoEvents();
        super.onStop();
    }

    /**
     * Also removes the usage-over and rate-and-review observers added in onResume, so those
     * dialogs are not raised while the activity is stopped.
     */
    private void unregisterVideoEvents() {
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_STARTED, this);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_STOPPED, this);
        NotificationManager.getInstance().removeObserver(Notification.STOP_VIDEO_CAST, this);
        NotificationManager.getInstance().removeObserver(Notification.TV_FRAGMENT_VISIBLE, this);
        NotificationManager.getInstance().removeObserver(Notification.TV_FRAGMENT_HIDDEN, this);
        NotificationManager.getInstance().removeObserver(Notification.SHOW_USAGE_OVER_DIALOG, this);
        NotificationManager.getInstance().removeObserver(Notification.SHOW_RATE_AND_REVIEW_DIALOG, this);

    }

    /**
     * While audio is buffering or playing, closes the video player unless the current track is a
     * video or TV item being cast while a video plays. It then shows or hides the audio controls.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        android.support.v4.media.session.PlaybackStateCompat playbackStateCompat = getSupportedMediaController().getPlaybackState();
        // The close check runs only while the audio session is buffering or playing.
        if (playbackStateCompat != null && (playbackStateCompat.getState() == PlaybackStateCompat.STATE_BUFFERING || playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING)) {
            MediaControllerCompat mediaController = getSupportedMediaController();
            if (mediaController != null && mediaController.getMetadata() != null) {
                MediaMetadataCompat metadata1 = mediaController.getMetadata();
                if (metadata1 != null) {
                    Log.d(TAG, "track type() : " + metadata1.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                    String trackType = metadata1.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                    // the video player stays open only while a video is being cast
                    if (!"video".equals(trackType) && !"tv".equals(trackType)) {
                        closeVideoPlayer();
                    } else if (VideoCastManager.getInstance().isConnected()) {
                        if (!mVideoPlaying) {
                            closeVideoPlayer();
                        }
                    } else {
                        closeVideoPlayer();
                    }
                }
            }

        }
        // helps to hide playback controls if metadata is null
        if (shouldShowControls() || mRecentAvailable)
            showPlaybackControls();
        else {
            Log.d(TAG, "mediaControllerCallback.onMetadataChanged: hiding controls because metadata is null");
            hidePlaybackControls();
        }
    }

    /**
     * Acts only while mVideoPlaying is true. Sliding the drag view out to the left fires
     * onClosedToLeft, which closes and drops the mini player, and then the container is hidden.
     */
    private void closeVideoPlayer() {
        if (mVideoPlaying) {
            mVideoPlayerDragView.closeToLeft();
            mVideoPlayerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The controls follow shouldShowControls alone; onMetadataChanged also keeps them for a recent
     * list. A null state stops here. STATE_ERROR shows a network alert when offline and a playback
     * alert naming the song otherwise.
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (shouldShowControls()) {
            showPlaybackControls();
        } else {
            Log.d(TAG, "mediaControllerCallback.onPlaybackStateChanged: hiding controls because state is "
                    + ((state == null) ? "null" : String.valueOf(state.getState())));
            hidePlaybackControls();
        }
        if (state == null) {
            return;
        }
        if (state.getState() == PlaybackStateCompat.STATE_ERROR) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            } else {
                String currentSong = getCurrentSongName();
                // failed_to_play is a format string. An empty song name becomes a single space so
                // the message still formats.
                String error = String.format(getString(R.string.failed_to_play),
                        TextUtils.isEmpty(currentSong) ? " " : currentSong);
                showErrorMessage(getString(R.string.playback_error), error);
            }
        }
    }

    /**
     * Title from the current metadata. Returns an empty string when there is no controller or no
     * metadata.
     */
    private String getCurrentSongName() {
        MediaControllerCompat mediaControllerCompat = getSupportedMediaController();
        if (mediaControllerCompat != null) {
            MediaMetadataCompat metadataCompat = mediaControllerCompat.getMetadata();
            if (metadataCompat != null) {
                return String.valueOf(metadataCompat.getDescription().getTitle());
            }
            return "";
        }
        return "";
    }

    /**
     * Current metadata, or null without a controller. getMiniPlayerFragment uses it to pick the
     * mini player by genre.
     */
    private MediaMetadataCompat getCurrentMeta() {
        MediaControllerCompat mediaControllerCompat = getSupportedMediaController();
        if (mediaControllerCompat != null) {
            return mediaControllerCompat.getMetadata();
        }
        return null;
    }

    /**
     * One-button information alert. The OK action is empty and no negative listener is given.
     */
    public void showErrorMessage(String title, String message) {
        showAlert(title, message, getString(R.string.ok), "",
                new AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    /**
     * Runs when the media controller connects. After a language change the metadata is refreshed
     * first. Then the controls show for live metadata, or the recent list is queued unless the
     * user closed the mini player. A logged-in or guest user gets the pending deep link; a
     * signed-out user holding a link is sent to login in a fresh task.
     */
    @Override
    protected void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        Log.d(TAG, "onMediaControllerConnected: ");
        // Stored by the close button in onClick.
        boolean isClosed = PreferenceUtils.getBooleanFromSharedPreference(getApplicationContext(),
                "sp_closed_key");

        if (getIntent().getBooleanExtra("key_language_changed", false)) {
            MusicProvider.getInstance(getApplicationContext()).refreshMetadata(getSupportedMediaController());
        }

        if (shouldShowControls()) {
            showPlaybackControls();
        } else if (mRecentAvailable && !isClosed) {
            loadRecentlyPlayed();
        } else {
            Log.d(TAG, "connectionCallback.onConnected: hiding controls because metadata is null");
            hidePlaybackControls();
        }
        if (mControlsFragment != null) {
            mControlsFragment.onConnected();
        }
        if (mRadioControlsFragment != null) {
            mRadioControlsFragment.onConnected();

        }
        if (!mDeepLinkLoaded) {
            // Deep links open only for a logged-in or guest user.
            if (PreferenceUtils.isUserLoggedIn(this) || Utils.isGuestLoggedIn(this)) {
                loadDeepLink();
            } else if (isFromGcmDeepLink || !TextUtils.isEmpty(mDeepLinkPath)) {
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK replaces the whole task with the login screen,
                // which also ends this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Queues the recently played list and plays its last entry, with extra_key_load_queue sent
     * alongside the request. With three recent items, the item at index 2 starts.
     */
    private void loadRecentlyPlayed() {
        ArrayList<MediaModel> list = MusicProvider.getInstance(this).getRecentlyPlayedList();
        if (list != null && list.size() > 0) {
            MusicProvider.getInstance(this).setSongsList(list);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_load_queue", true);
            getSupportedMediaController().getTransportControls().
                    playFromMediaId(list.get(list.size() - 1).getId(), bundle);
        }
    }

    /**
     * Notification links, given by content type or URL, are tried first. If loadGCMDeepLink opens
     * a screen, both fields are cleared and the method returns before mDeepLinkLoaded is set.
     * Otherwise an account link opens at once, and other path links are fetched after a token
     * check: playlist types through deepLinkPlaylist, anything else as a single item.
     */
    private void loadDeepLink() {
        if (mContentType != null || mContentUrl != null) {
            isFromGcmDeepLink = true;
            if (loadGCMDeepLink()) {
                mContentType = null;
                mContentUrl = null;
                return;
            }
        }
        // The account link needs no token or network check.
        if ("account".equals(mDeepLinkType)) {
            // simply launch my account
            launchMyAccount();
            return;
        } else if (NetworkUtils.isNetworkConnected(this)) {
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    if (!HomeActivity.this.isFinishing()) {
                        // call deep link type from where deep link was originated and display content
                        if (!TextUtils.isEmpty(mDeepLinkPath)) {
                            if ("playlist_audio".equals(mDeepLinkType)) {
                                deepLinkPlaylist(mDeepLinkPath, "audio");
                            } else if ("playlist_video".equals(mDeepLinkType)) {
                                deepLinkPlaylist(mDeepLinkPath, "video");
                            } else {
                                deepLinkPlaySong(mDeepLinkPath, mDeepLinkType);
                            }
                        }
                    }
                }

                @Override
                public void onFailed() {
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
        // Marked once the request has started or the offline alert has been shown, not when
        // content arrives, so a failed token check or fetch is not retried on a later connection.
        mDeepLinkLoaded = true;
    }

    /**
     * Fetches playlist details for a deep link. A video playlist plays its first item, through the
     * add-to-queue dialog when Cast is connected. An audio playlist replaces the MusicProvider
     * list and plays its first song. An empty list only shows a toast.
     */
    private void deepLinkPlaylist(String playlistURL, final String mediaType) {
        ResponseCallback<GenericResponse<Playlist>> responseCallback = new ResponseCallback<GenericResponse<Playlist>>() {

            @Override
            public void success(GenericResponse<Playlist> data) {
                if (data != null && data.isValidResponse() && data.getData() != null) {
                    if ("video".equals(mediaType)) {
                        Playlist playlist = data.getData();
                        ArrayList<MediaModel> list = playlist.getSongs();
                        list = MediaDownloadManager.getInstance().addDownloadIdSong(HomeActivity.this, list);
                        if (list != null && list.size() > 0) {
                            // The first entry of a video playlist is treated as a Video; any other
                            // type fails the cast.
                            Video video = (Video) list.get(0);
                            // While connected to a cast device the user chooses how to queue the
                            // video; otherwise it plays in the local player.
                            if (VideoCastManager.getInstance().isConnected()) {
                                showAddToQueueDialog(video.getId(), playlist, video, true, false);
                            } else {
                                playVideo(video.getId(), playlist, video, true, false);
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, R.string.playlist_empty, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ArrayList<MediaModel> list = data.getData().getSongs();
                        list = MediaDownloadManager.getInstance().addDownloadIdSong(HomeActivity.this, list);
                        if (list == null || list.isEmpty()) {
                            Toast.makeText(HomeActivity.this, R.string.playlist_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // reset existing list of media
                        MusicProvider.getInstance(HomeActivity.this).setSongsList(list);
                        MediaControllerCompat.TransportControls controls = getSupportedMediaController().getTransportControls();
                        controls.playFromMediaId(list.get(0).getId(), null);
                    }
                }
            }

            @Override
            public void failure(ErrorResponse error) {
                if (error != null && error.isErrorResponseAvailable()) {
                    showMessage(error.meta.errorMessage, error.meta.debugMessage);
                } else {
                    showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
                }
            }
        };
        if (NetworkUtils.isNetworkConnected(this)) {
            // The playlist address doubles as the request tag.
            NetworkManager.getInstance(getApplicationContext()).getPlaylistDetails(
                    getApplicationContext(), playlistURL, mediaType, responseCallback, playlistURL);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Skipped while paused or finishing, so the dialog is never committed while the activity is
     * out of the foreground. The dialog calls back into this activity as its VideoController.
     */
    public void showAddToQueueDialog(String id, Playlist playlist, Video video,
                                     boolean initializeQueue, boolean isFromDeepLink) {
        if (mIsPaused || isFinishing()) {
            return;
        }
        CastAddToQueueDialog dialogFragment = CastAddToQueueDialog.newInstance(id, playlist, video, initializeQueue, isFromDeepLink);
        dialogFragment.setVideoController(this);
        dialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Fetches one item for a deep link. A video becomes a one-item playlist and plays locally, or
     * through the add-to-queue dialog while casting. Audio is appended to the current
     * MusicProvider list, which is then reset and played from that new last entry.
     */
    public void deepLinkPlaySong(String id, final String mediaType) {
        ResponseCallback<GenericResponse<MediaModel>> responseCallback = new ResponseCallback<GenericResponse<MediaModel>>() {

            @Override
            public void success(GenericResponse<MediaModel> data) {
                if (data != null && data.isValidResponse() && data.getData() != null) {
                    if ("video".equals(mediaType)) {
                        Video video = (Video) data.getData();
                        Playlist playlist = new Playlist();
                        ArrayList<MediaModel> list = new ArrayList<>();
                        list.add(video);
                        list = MediaDownloadManager.getInstance().addDownloadIdSong(HomeActivity.this, list);
                        // Copies the returned items into a new list that becomes the playlist
                        // content.
                        ArrayList<MediaModel> listOfMedia = new ArrayList<>();
                        for (MediaModel model : list) {
                            listOfMedia.add(model);
                        }
                        playlist.setContent(listOfMedia);
                        if (VideoCastManager.getInstance().isConnected()) {
                            showAddToQueueDialog(video.getId(), playlist, video, true, false);
                        } else {
                            playVideo(video.getId(), playlist, video, true, false);
                        }
                    } else {
                        ArrayList<MediaModel> oldList = MusicProvider.getInstance(getApplicationContext()).getSongsList();
                        oldList.add(data.getData());
                        ArrayList<MediaModel> list = MediaDownloadManager.getInstance().addDownloadIdSong(HomeActivity.this, oldList);
                        // reset existing list of media
                        MusicProvider.getInstance(HomeActivity.this).setSongsList(list);
                        MediaControllerCompat.TransportControls controls = getSupportedMediaController().getTransportControls();
                        // The new item is last: with three songs already queued it lands at index
                        // 3, and list.get(3) plays it.
                        controls.playFromMediaId(list.get(list.size() - 1).getId(), null);
                        // A collapsed panel is expanded so the new song's player is visible.
                        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            expandPanel();
                        }
                    }
                }
            }

            @Override
            public void failure(ErrorResponse error) {
                if (error != null && error.isErrorResponseAvailable()) {
                    showMessage(error.meta.errorMessage, error.meta.debugMessage);
                } else {
                    showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
                }
            }
        };
        if (NetworkUtils.isNetworkConnected(this)) {
            NetworkManager.getInstance(getApplicationContext()).getMediaDetails(
                    getApplicationContext(), id, mediaType, responseCallback, id);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void complain(String message) {
        Log.d(TAG, "**** Google inapp message: " + message);
    }

    /**
     * Shows the audio mini player unless a video is playing, the TV fragment is showing, the user
     * closed the player or the activity is finishing. The radio mini player is used for the bhajan
     * genre and the standard one for everything else.
     */
    protected void showPlaybackControls() {
        Log.d(TAG, "showPlaybackControls");
        boolean isClosed = PreferenceUtils.getBooleanFromSharedPreference(getApplicationContext(),
                "sp_closed_key");
        if (!mVideoPlaying && !mTvFragmentShowing && !isClosed && !isFinishing()) {
            if (getSupportedMediaController() != null) {
                MediaMetadataCompat currentMetadata = getSupportedMediaController().getMetadata();
                // Without metadata, or without provider data for its id, it returns here before
                // padding and visibility are touched.
                if (currentMetadata == null) {
                    return;
                }
                String mediaId = currentMetadata.getDescription().getMediaId();
                MediaMetadataCompat mediaMetadataCompat = MusicProvider.getInstance(this).getMusic(mediaId);
                if (mediaMetadataCompat == null) {
                    return;
                }
                String genre = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                if (genre.equals("bhajan")) {
                    //show Radio miniPlayer
                    if (!isFinishing())
                        getSupportFragmentManager().beginTransaction().show(mRadioControlsFragment).commitAllowingStateLoss();
                    // commitAllowingStateLoss avoids the exception a plain commit throws after
                    // state has been saved; the visibility change may then be lost on restore.
                    if (!isFinishing())
                        getSupportFragmentManager().beginTransaction().hide(mControlsFragment).commitAllowingStateLoss();
                } else {
                    //hide Radio mini Player
                    if (!isFinishing())
                        getSupportFragmentManager().beginTransaction().hide(mRadioControlsFragment).commitAllowingStateLoss();
                    if (!isFinishing())
                        getSupportFragmentManager().beginTransaction().show(mControlsFragment).commitAllowingStateLoss();
                }
            }

            // Bottom padding equal to the collapsed player height keeps content from sitting under
            // the mini player.
            findViewById(R.id.main_content).setPadding(0, 0, 0,
                    getResources().getDimensionPixelOffset(R.dimen.min_player_close_height));
            SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
            // The close button shows only when the panel is collapsed.
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                findViewById(R.id.close_container).setVisibility(View.VISIBLE);
            }
            slidingUpPanelLayout.setTouchEnabled(true);
            mControlsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both mini players, removes the content padding and the close button, collapses an
     * expanded or anchored panel and disables panel touch, so the panel cannot be dragged open
     * without a player.
     */
    protected void hidePlaybackControls() {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().hide(mControlsFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().hide(mRadioControlsFragment).commitAllowingStateLoss();

            findViewById(R.id.main_content).setPadding(0, 0, 0, 0);
            findViewById(R.id.close_container).setVisibility(View.GONE);
            SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                    slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            slidingUpPanelLayout.setTouchEnabled(false);
            mControlsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the menu, attaches the Cast route button and wires the notification badge view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        mMenuItemMediaRoute = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        mMenuItemNotification = menu.findItem(R.id.notification_badge);
        // A menu item with a custom action view does not pass clicks on that view to
        // onOptionsItemSelected, so the badge needs its own listener.
        mMenuItemNotification.getActionView().setOnClickListener(view -> launchNotificationList());
        return true;
    }

    /**
     * Keeps the notification and search items visible each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenuItemNotification = menu.findItem(R.id.notification_badge);
        mMenuItemNotification.setVisible(true);
        mMenuItemSearch = menu.findItem(R.id.search_button);
        mMenuItemSearch.setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so items not handled here are never passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notification_badge) {
            launchNotificationList();
        } else if (item.getItemId() == R.id.search_button) {
            launchSearch();
        }
        return true;
    }

    /**
     * Forwards slide offsets and expand/collapse states of the audio panel to the mini-player
     * fragment that matches the current genre. The close button is routed to onClick.
     */
    private void initSlidingPanel() {
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        SlidingUpPanelLayout.PanelSlideListener listener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.d(TAG, "onPanelSlide(): " + slideOffset);
                // The fragment is looked up again for each event from the current metadata.
                SlidingPanelListener fragment = getMiniPlayerFragment();
                if (fragment != null)
                    fragment.onPlayerSlide(slideOffset, findViewById(R.id.close_container));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case HIDDEN:
                        Log.d(TAG, "onPanelHidden()");
                        break;

                    case ANCHORED:
                        Log.d(TAG, "onPanelAnchored()");
                        break;

                    case EXPANDED:
                        Log.d(TAG, "onPanelExpanded()");
                        SlidingPanelListener fragment = getMiniPlayerFragment();
                        if (fragment != null)
                            fragment.onPlayerExpanded();
                        break;

                    case COLLAPSED:
                        Log.d(TAG, "onPanelCollapsed()");
                        SlidingPanelListener fragment2 = getMiniPlayerFragment();
                        if (fragment2 != null)
                            fragment2.onPlayerCollapsed();
                        break;
                    case DRAGGING:
                        break;

                }
            }
        };
        findViewById(R.id.close_btn).setOnClickListener(this);
        mSlidingUpPanelLayout.addPanelSlideListener(listener);
    }

    /**
     * Returns the radio mini player when the current genre is bhajan, otherwise the standard one;
     * without metadata the standard one is returned. Either one is cast to SlidingPanelListener.
     */
    private SlidingPanelListener getMiniPlayerFragment() {
        MediaMetadataCompat metadataCompat = getCurrentMeta();
        if (metadataCompat != null) {
            String genre = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            if (!TextUtils.isEmpty(genre) && "bhajan".equals(genre))
                return (SlidingPanelListener) getSupportFragmentManager()
                        .findFragmentById(R.id.radio_player_control);
        }
        return (SlidingPanelListener) getSupportFragmentManager()
                .findFragmentById(R.id.player_control_mini);
    }

    /**
     * The navigation icon toggles the left drawer. The shared back button is hidden on this
     * screen.
     */
    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        findViewById(R.id.back_button).setVisibility(View.GONE);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu_icon));
        if (mToolbar != null) {
            ((AnyFontTextView) findViewById(R.id.tool_bar_title)).setText(Utils.getCapitalizeStringFake(getString(R.string.shakti)));
        }
        mToolbar.setNavigationOnClickListener(view -> {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * The header is added before setAdapter, which older platform versions require, and the drawer
     * is sized to 70% of the screen width. The closing item click selects Home at start-up.
     */
    private void initDrawer() {
        mPool = Glide.get(getApplicationContext()).getBitmapPool();
        mLeftDrawerContainer = (RelativeLayout) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initProfileHeader();
        mDrawerLayout.addDrawerListener(this);

        mLeftDrawerContainer.getLayoutParams().width =
                (int) (displayMetrics.widthPixels * LEFT_DRAWER_PERCENT);
        mDrawerListAdapter = new DrawerListAdapter(this, mDrawerListItems);
        mDrawerList.setAdapter(mDrawerListAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Position 1 is the first entry below the header, Home. The click runs selectItem and
        // launches Home while mCurrentSelectedPosition is still -1.
        mDrawerList.performItemClick(mDrawerList, 1,
                mDrawerList.getItemIdAtPosition(1));
    }

    /**
     * Inflated without a parent, filled with user data, then added as the list header at position
     * 0.
     */
    private void initProfileHeader() {
        mProfileHeader = getLayoutInflater().inflate(R.layout.drawer_profile_view, null);
        setProfileHeaderViewData(mProfileHeader);
        mDrawerList.addHeaderView(mProfileHeader);
    }

    /**
     * Guests see the sign-in label and the default picture. Other users see the profile name, or
     * the stored email when the name is empty, with their picture cropped to a circle.
     */
    private void setProfileHeaderViewData(View profileHeader) {
        ImageView userPhoto = (ImageView) profileHeader.findViewById(R.id.left_drawer_user_image);
        TextView userName = (TextView) profileHeader.findViewById(R.id.left_drawer_user_name);
        if (Utils.isGuestLoggedIn(this)) {
            userName.setText(getString(R.string.sign_in));
            Glide.with(getApplicationContext()).load(R.drawable.profile_photo).into(userPhoto);
        } else {
            String displayedText = Utils.getDisplayProfileName(this);
            String profilePicUrl = PreferenceUtils.getStringFromSharedPreference(getApplication(), "profilePicUrl");
            if (!TextUtils.isEmpty(displayedText)) {
                userName.setText(displayedText);
            } else {
                userName.setText(PreferenceUtils.getStringFromSharedPreference(getApplication(), "email"));
            }
            CropCircleTransformation circleCrop = new CropCircleTransformation(mPool);
            RequestOptions options = new RequestOptions();
            // A random signature gives each load a new cache key, so the picture is fetched again
            // instead of coming from Glide's cache. Both listener methods return false, so Glide
            // still puts the placeholder or the image on the view.
            Glide.with(getApplicationContext()).load(profilePicUrl)
                    .apply(options.bitmapTransform(circleCrop).signature(new ObjectKey(UUID.randomUUID().toString())).placeholder(R.drawable.profile_photo))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(userPhoto);
        }
    }

    /**
     * Close button: tells the active mini player, stops playback and stores sp_closed_key. That
     * flag later keeps showPlaybackControls and the recent-list restore from bringing the player
     * back.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            getMiniPlayerFragment().onPlayerClosed();
            getSupportedMediaController().getTransportControls().stop();
            PreferenceUtils.saveBooleanIntoSharedPreference(getApplicationContext(), "sp_closed_key", true);
        }
    }

    /**
     * Added on top of the current screen with a back-stack entry, under SearchFragment.TAG.
     */
    protected void launchSearch() {
        loadFragment(R.id.child_layout_container, new SearchFragment(), SearchFragment.TAG,
                R.anim.push_left_in, R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Records the clicked entry. Clicking Home again only closes the drawer. Position 0 is the
     * header and maps to the edit-profile id; other positions use the entry's own id. Home
     * launches at once; every other choice waits for onDrawerClosed.
     */
    private void selectItem(MenuText menuItem, int position) {
        if (mDrawerList != null) {
            mDrawerList.setItemChecked(position, true);
        }
        if (mCurrentSelectedPosition == position) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (position == 0) {
            mLaunchScreenId = EDIT_PROFILE_MENU_ID;
        } else {
            mLaunchScreenId = menuItem.getId();
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mLeftDrawerContainer);
        }
        if (mLaunchScreenId == HOME_MENU_ID) {
            mCurrentSelectedPosition = 1;
            mDrawerListAdapter.setCurrentSelectedPosition(mCurrentSelectedPosition);
            launchHome();
        }
    }

    /**
     * Opens the video or audio playlist detail, with the playlist stored under playlist_id in the
     * arguments. Audio first collapses the panel. shouldAddToBackStack chooses replace; otherwise
     * the screen is added over the current one. Both keep a back-stack entry.
     */
    public void launchPlaylistDetail(String type, Playlist playlist, boolean shouldAddToBackStack) {
        if (type.equals("video")) {
            MyVideoPlayListDetailFragment f = new MyVideoPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", playlist);
            f.setArguments(bundle);
            loadFragment(R.id.child_layout_container, f, null, 0, 0, shouldAddToBackStack ?
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE :
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            MyAudioPlayListDetailFragment f = new MyAudioPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", playlist);
            f.setArguments(bundle);
            collapsePanel();
            loadFragment(R.id.child_layout_container, f, null, R.anim.push_left_in, R.anim.push_right_out,
                    shouldAddToBackStack ? BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE :
                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        }
    }

    /**
     * Local sign-out: stops playback, then calls logoutFromDevote. Server and identity-provider
     * sign-out are done in other methods.
     */
    @Override
    public void logout() {
        stopMusic();
        logoutFromDevote();
    }

    /**
     * Server sign-out needs a connection; offline, only an alert is shown.
     */
    private void logoutPerform() {
        if (NetworkUtils.isNetworkConnected(this)) {
            validateAndLogout();
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Shows the wait dialog, refreshes the token and only then calls the server. A failed token
     * check just dismisses the dialog.
     */
    private void validateAndLogout() {
        showProgressDialog(getString(R.string.please_wait));
        RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

            @Override
            public void onSuccess() {
                if (HomeActivity.this.isFinishing()) {
                    return;
                }
                logoutFromServer();
            }

            @Override
            public void onFailed() {
                if (HomeActivity.this.isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        }, TAG);
    }

    /**
     * Results are ignored once the activity is finishing.
     */
    private void logoutFromServer() {
        ResponseCallback<GenericResponse<Logout>> responseCallback = new ResponseCallback<GenericResponse<Logout>>() {

            @Override
            public void success(GenericResponse<Logout> data) {
                if (HomeActivity.this.isFinishing()) {
                    return;
                }
                handelSuccessCaseForLogout(data);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (HomeActivity.this.isFinishing()) {
                    return;
                }
                handelErrorCaseForLogout(error);
            }
        };
        NetworkManager.getInstance(HomeActivity.this).logout(HomeActivity.this,responseCallback,TAG);
    }

    /**
     * Uses the server's error texts when present, otherwise a generic server error. The user stays
     * signed in.
     */
    private void handelErrorCaseForLogout(ErrorResponse error) {
        dismissProgressDialog();
        if (error != null && error.isErrorResponseAvailable()) {
            showMessage(error.meta.errorMessage, error.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.server_error));
        }
    }

    /**
     * A valid reply signs out locally and from the identity provider. An invalid one shows a
     * server error and keeps the user signed in.
     */
    private void handelSuccessCaseForLogout(GenericResponse<Logout> data) {
        dismissProgressDialog();
        if (data != null && data.isValidResponse()) {
            logout();
            logoutFromLoginType();
        } else {
            showMessage(getString(R.string.error), getString(R.string.server_error));
        }
    }

    /**
     * Maps the stored login type to a provider and signs out of it: facebook through LoginManager,
     * google through FirebaseAuth, email and phone through AuthUI. Any other type signs out of
     * nothing. The stored type is cleared afterwards in every case.
     */
    private void logoutFromLoginType() {
        String type = Utils.getLoginType(this);
        int loginTypeId = -1;
        switch (type) {
            case "google":
                loginTypeId = 1;
                break;
            case "facebook":
                loginTypeId = 0;
                break;
            case "email":
                loginTypeId = 3;
                break;
            case "phone":
                loginTypeId = 2;
                break;
        }
        switch (loginTypeId) {
            case 0:
                //facebook
                logoutFromFacebook();
                break;
            case 1:
                //google plus
                logoutFromGooglePlus();
                break;
            case 2:
                logoutFromAccountKit();
                break;
            case 3:
                logoutFromAccountKit();
                break;
        }
        Utils.setLoginType(this, "");
    }

    public void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    public void logoutFromGooglePlus() {
        FirebaseAuth.getInstance().signOut();
    }

    public void logoutFromAccountKit() {
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(task -> {
                    // Runs when AuthUI's sign-out task completes, whether it succeeded or failed.
                    Toast.makeText(this, "Sign out successful", Toast.LENGTH_SHORT).show();

                });
    }

    /**
     * Description :: Guest User Simply Login
     */
    @Override
    protected void loginGuestUser() {
        super.loginGuestUser();
        String deviceId = Utils.getDeviceID(this);
        if (NetworkUtils.isNetworkConnected(this)) {
            ResponseCallback<GenericResponse<SignUpResponse>> responseCallback = new ResponseCallback<GenericResponse<SignUpResponse>>() {

                @Override
                public void success(GenericResponse<SignUpResponse> data) {
                    handleGuestLoginSuccess(data);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (error != null && error.isErrorResponseAvailable()) {
                        if (error.meta.code == 2007) {
                            Utils.setUserType(HomeActivity.this, "user");
                        } else {
                            showRetryLayout(error.meta.debugMessage);
                        }
                    } else {
                        showRetryLayout(getString(R.string.check_internet_connection_try_again));
                    }
                }
            };
            NetworkManager.getInstance(HomeActivity.this).guestLoginUser(HomeActivity.this, null, deviceId, null,
                    responseCallback, TAG);
        } else {
            showRetryLayout(getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * An invalid reply stores nothing.
     */
    private void handleGuestLoginSuccess(GenericResponse<SignUpResponse> data) {
        if (data != null && data.isValidResponse()) {
            saveUserData(data.getData(), data.getMeta().getCurrentDate());
        }
    }

    private void showRetryLayout(String message) {
        // implement retry layout here if required
        dismissProgressDialog();
    }

    /**
     * Stores tokens, expiry and profile fields, then broadcasts SETTINGS_CHANGED so update()
     * refreshes the drawer header and the sign-in entry.
     */
    private void saveUserData(SignUpResponse data, String currentDate) {
        PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "access_token",
                data.getAccessToken());
        PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(),
                "refreshToken", data.getRefreshToken());
        PreferenceUtils.saveLongIntoSharedPreference(getApplicationContext(), "expires",
                data.getExpires());
        PreferenceUtils.saveBooleanIntoSharedPreference(getApplicationContext(),
                "New_device", data.isNewDevice());
        if (data.getUser() != null && !TextUtils.isEmpty(data.getUser().getStatus())) {
            Utils.setUserStatus(DevoteApplication.getContext(), data.getUser().getStatus());
        }
        // en is stored when the server gives no preference or says unknown.
        if (TextUtils.isEmpty(data.getLanguagePrefered())) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", "en");
        } else {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", !(data.getLanguagePrefered()).equals("unknown") ? data.getLanguagePrefered() : "en");
        }
        if (!TextUtils.isEmpty(data.getUser().getUsername())) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "username", data.getUser().getUsername());
        }
        if (!TextUtils.isEmpty(data.getUser().get_id())) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "userId", data.getUser().get_id());
        }
        if (!TextUtils.isEmpty(currentDate)) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "loginTime", currentDate);
        }
        int trialDuration = data.getTrialDuration();
        int trialDays = data.getUser().getTrialDays();
        String creationTimeStamp = Utils.getStartDate(data.getUser().getCreatedTimestamp());
        Utils.getStartDate(data.getUser().getTrialExpiry());
        boolean isSubscribed = data.getUser().getSubscribed();
        boolean isFirstLogin = data.getUser().getFirstLogin();
        Utils.setPreviewTime(this, data.getPreview());
        Utils.setIsUserSubscribed(this, isSubscribed);
        Utils.setIsFirstLogin(this, isFirstLogin);
        Utils.setTrialDuration(this, trialDuration);
        Utils.setTrialDays(this, trialDays);
        Utils.setCreatedTimeStamp(this, creationTimeStamp);
        // The guest-login flag is set here; isGuest decides the user type separately below.
        Utils.setIsGuestLoggedIn(this, true);
        if (!data.getUser().isGuest()) {
            Utils.setUserType(this, "user");
        } else {
            Utils.setUserType(this, "guest");
        }
        NotificationManager.getInstance().notifyObservers(Notification.SETTINGS_CHANGED, null);
    }

    /**
     * Stops the audio session when a controller exists.
     */
    private void stopMusic() {
        MediaControllerCompat controller = getSupportedMediaController();
        if (controller != null) {
            controller.getTransportControls().stop();
        }
    }

    private void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Updates the shared entry in place: sign-out icon and label when logged in, sign-in ones
     * otherwise. Its id stays LOGOUT_MENU_ID, so onDrawerClosed routes both forms to
     * onLogoutClick.
     */
    private void changeMenuLoginLogout() {
        menuTextLoginOut.setId(LOGOUT_MENU_ID);
        if (PreferenceUtils.isUserLoggedIn(this)) {
            menuTextLoginOut.setIcon(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.left_drawer_logout_icon_selector, null));
            menuTextLoginOut.setName(getResources().getString(R.string.logout));
        } else {
            menuTextLoginOut.setIcon(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.left_drawer_login_icon_selector, null));
            menuTextLoginOut.setName(getString(R.string.sign_in_label));
        }
    }

    /**
     * Builds the drawer list in display order. Index 1 must stay Notifications, because
     * updateNotificationCount writes its badge there, and the sign-in/out entry comes last. Each
     * entry's list position is its index plus one because of the header.
     */
    private void addMenuItems() {
        mDrawerListItems = new ArrayList<>();
        MenuText menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_home_icon_selector, null));
        menuText.setName(getResources().getString(R.string.home));
        menuText.setId(HOME_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_notifications_icon_selector, null));
        menuText.setName(getResources().getString(R.string.notifications));
        menuText.setId(NOTIFICATION_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_my_downloads_icon_selector, null));
        menuText.setName(getResources().getString(R.string.my_offlined));
        menuText.setId(MY_DOWNLOADS_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_my_playlist_icon_selector, null));
        menuText.setName(getResources().getString(R.string.my_playlists));
        menuText.setId(MY_PLAYLIST_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_my_fav_icon_selector, null));
        menuText.setName(getResources().getString(R.string.my_favourites));
        menuText.setId(MY_FAVOURITES_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_my_bookmarks_icon_selector, null));
        menuText.setName(getResources().getString(R.string.my_bookMarks));
        menuText.setId(MY_BOOKMARKS_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_settings_icon_selector, null));
        menuText.setName(getResources().getString(R.string.settings));
        menuText.setId(MY_SETTING_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_faqs_icon_selector, null));
        menuText.setName(getResources().getString(R.string.faq));
        menuText.setId(FAQ_MENU_ID);
        mDrawerListItems.add(menuText);

        menuText = new MenuText();
        menuText.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.left_drawer_contact_us_icon_selector, null));
        menuText.setName(getResources().getString(R.string.contact_us));
        menuText.setId(CONTACT_US_MENU_ID);
        mDrawerListItems.add(menuText);
        // Sets the label for the current login state before the shared entry is appended.
        changeMenuLoginLogout();
        mDrawerListItems.add(menuTextLoginOut);
    }

    /**
     * Back undoes the most prominent state first. A forced landscape returns to portrait, a
     * maximised video minimises, an open drawer closes and an expanded panel collapses. Only when
     * none of these applies is the press logged and passed on.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        } else if (mVideoPlayerContainer.getVisibility() == View.VISIBLE
                && mVideoPlayerDragView.isMaximized() && mVideoMiniPlayer != null) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            mVideoPlayerDragView.minimize();
            return;
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED
                && mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            collapsePanel();
            return;
        }
        // Glide's request-manager fragments are left out, so analytics sees only app screens.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        List<Fragment> tfragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : tfragmentList) {
            if (!(fragment instanceof SupportRequestManagerFragment) && fragment != null) {
                fragmentList.add(fragment);
            }
        }
        AnalyticsManager.getInstance(this).logBackPressEvent(fragmentList);
        super.onBackPressed();
        // Applies the push-right exit animation to the activity transition, which shows when Back
        // finishes the activity.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void collapsePanel() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void expandPanel() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public boolean isExpanded() {
        return mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Unregisters the token receiver, removes this activity from NotificationManager, and restores
     * full opacity to the background whose alpha the drag callback lowers.
     */
    @Override
    public void onDestroy() {
        unRegisterGCMTokenReceiver();
        super.onDestroy();
        NotificationManager.getInstance().removeObserver(this);
        Drawable drawable = mVideoPlayerContainer.getBackground();
        if (drawable != null) {
            drawable.setAlpha(255);
        }
    }

    private void unRegisterGCMTokenReceiver() {
        Utils.unRegisterGCMTokenReceiver(this,mGCMRegistrationBroadcastReceiver);
    }

    /**
     * Reuses a VideoContainerFragment found by tag; otherwise opens the draggable video player.
     */
    @Override
    public void playVideo(String id, String title, Video videoMeta, String playListId, boolean isLive, boolean isFromDeepLink) {
        VideoContainerFragment fragment = ((VideoContainerFragment) getSupportFragmentManager().findFragmentByTag(VideoContainerFragment.TAG));
        if (fragment == null) {
            launchVideoPlayer(id, title, videoMeta, playListId, isLive, isFromDeepLink);
        } else {
            fragment.playVideo(id, title, videoMeta);
        }
    }

    /**
     * Playlist variant. An existing container fragment gets only the id and the video, without the
     * playlist.
     */
    @Override
    public void playVideo(String id, Playlist playlistMeta, Video videoMeta, boolean isLive, boolean isFromDeepLink) {
        VideoContainerFragment fragment = ((VideoContainerFragment) getSupportFragmentManager().findFragmentByTag(VideoContainerFragment.TAG));
        if (fragment == null) {
            launchVideoPlayer(id, playlistMeta, videoMeta, isLive, isFromDeepLink);
        } else {
            fragment.playVideo(id, null, videoMeta);
        }
    }

    /**
     * Transport calls go to the video mini player and do nothing when none exists.
     */
    @Override
    public void pause() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.pause();
        }
    }

    @Override
    public void playNext() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.playNext();
        }
    }

    @Override
    public void playPrevious() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.playPrevious();
        }
    }

    @Override
    public void stop() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.stop();
        }
    }

    /**
     * Closes the draggable player; this has no effect unless a video is marked playing.
     */
    @Override
    public void close() {
        closeVideoPlayer();
    }

    @Override
    public void updateVideoMeta(Video videoMeta) {
        mCurrentVideo = videoMeta;
        notifyVideoMetadataChange();
    }

    /**
     * A null bundle is sent when no video is set.
     */
    private void notifyVideoMetadataChange() {
        Bundle data = null;
        if (mCurrentVideo != null) {
            data = new Bundle();
            data.putParcelable("key_extra_video_meta", mCurrentVideo);
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_META_CHANGED, data);
    }

    @Override
    public Video getVideoMeta() {
        return mCurrentVideo;
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        mVideoPlayerState = state;
        notifyVideoPlayStateChange();
    }

    private void notifyVideoPlayStateChange() {
        Bundle data = null;
        if (mVideoPlayerState != null) {
            data = new Bundle();
            data.putParcelable("key_extra_video_play_state", mVideoPlayerState);
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_PLAY_STATE_CHANGED, data);
    }

    @Override
    public PlaybackStateCompat getPlaybackState() {
        return mVideoPlayerState;
    }

    /**
     * Adds the observer for meta, play-state and cast-state events, then rebroadcasts the current
     * meta and play state so a newly registered observer gets them right away.
     */
    @Override
    public void registerVideoCallbacks(NotificationManager.Observer observer) {
        NotificationManager.getInstance().addObserver(Notification.VIDEO_META_CHANGED, observer);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_PLAY_STATE_CHANGED, observer);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, observer);
        notifyVideoMetadataChange();
        notifyVideoPlayStateChange();
    }

    @Override
    public void unregisterVideoCallbacks(NotificationManager.Observer observer) {
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_META_CHANGED, observer);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_PLAY_STATE_CHANGED, observer);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, observer);
    }

    @Override
    public void setPlaylistId(String id) {
        mCurrentPlaylistId = id;
    }

    @Override
    public String getPlayListId() {
        return mCurrentPlaylistId;
    }

    /**
     * The first launch maximises the drag view, creates and initialises the VideoMiniPlayer and
     * shows the container. Later calls reuse the mini player and maximise again.
     */
    protected void launchVideoPlayer(String id, String title, Video videoMeta, String playListId,
                                     boolean isLive, boolean isFromDeepLink) {
        if (mVideoMiniPlayer == null) {
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer = new VideoMiniPlayer(this);
            mVideoMiniPlayer.setVideoPlayerEventsListener(this);
            mVideoPlayerContainer.setVisibility(View.VISIBLE);
            mVideoMiniPlayer.init(this, mVideoPlayerDragView, id, title, videoMeta, playListId, isFromDeepLink);
        } else {
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer.playVideo(id, title, videoMeta, playListId, isLive, isFromDeepLink);
            mVideoPlayerDragView.maximize();
        }

    }

    /**
     * Playlist variant. A reused mini player is not maximised here.
     */
    protected void launchVideoPlayer(String id, Playlist playlistMeta, Video videoMeta,
                                     boolean isLive, boolean isFromDeepLink) {
        if (mVideoMiniPlayer == null) {
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer = new VideoMiniPlayer(this);
            mVideoMiniPlayer.setVideoPlayerEventsListener(this);
            mVideoPlayerContainer.setVisibility(View.VISIBLE);
            mVideoMiniPlayer.init(this, mVideoPlayerDragView, id, playlistMeta, videoMeta, isFromDeepLink);
        } else {
            mVideoMiniPlayer.playVideo(id, playlistMeta, videoMeta, isLive);
        }
    }

    /**
     * Handles each event this activity observes, from the lifecycle registrations above.
     */
    @Override
    public void update(Notification notification, Bundle data) {
        switch (notification) {
            case VIDEO_STARTED:
                // When a video starts, a non-live start removes the TV view, audio is paused and
                // the audio controls are hidden.
                mVideoPlaying = true;
                removeTvFragment(data);
                if (getSupportedMediaController() != null) {
                    getSupportedMediaController().getTransportControls().pause();
                }
                hidePlaybackControls();
                break;
            case VIDEO_STOPPED:
                mVideoPlaying = false;
                if (shouldShowControls()) {
                    showPlaybackControls();
                }
                break;
            // Login state changed: refresh the header and the sign-in entry.
            case SETTINGS_CHANGED:
                setProfileHeaderViewData(mProfileHeader);
                changeMenuLoginLogout();
                mDrawerListAdapter.updateMenu(menuTextLoginOut);
                break;
            case PLAYLIST_SELECTED:
                if (data == null) {
                    return;
                }
                // Forces portrait, opens the detail, then minimises a maximised player after 250
                // ms.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                Playlist playlist = (data.getParcelable("playlist_id"));
                launchPlaylistDetail(data.getString("playlist_type"), playlist, false);
                if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
                    mVideoPlayerDragView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoPlayerDragView.minimize();
                        }
                    }, 250);
                }
                break;
            case TV_FRAGMENT_VISIBLE:
                mTvFragmentShowing = true;
                hidePlaybackControls();
                break;
            case TV_FRAGMENT_HIDDEN:
                mTvFragmentShowing = false;
                if (shouldShowControls()) {
                    showPlaybackControls();
                }
                break;
            case DEVICE_DEELINKED:
                handelDeviceDeLinked(data);
                break;
            case NOTIFICATION_RECEIVED:
                validateTokenAndFetchNotificationCount();
                break;
            case MANDATORY_APP_UPDATE:
                // Null data uses the built-in texts; otherwise Error_title and Error_Message come
                // from the bundle.
                if (data == null) {
                    showMandatoryUpdateDialog(getString(R.string.app_update), getString(R.string.app_update_message));
                } else {
                    String errorMessage = data.getString("Error_Message");
                    String errorTitle = data.getString("Error_title");
                    showMandatoryUpdateDialog(errorTitle, errorMessage);
                }
                break;
            case UPDATE_NOTIFICATION_COUNT:
                // Expects a bundle; notifyNotificationCountChange in this class always sends one.
                int count = data.getInt("notification_count", 0);
                updateNotificationCount(count);
                break;
            case SHOW_USAGE_OVER_DIALOG:
                showUsageOverDialog(data);
                break;
            case CAST_SHOW_SUBSCRIPTION_DIALOG:
                // Shows the subscription dialog with chrome_cast as its source.
                showSubscribeDialog("chrome_cast");
                break;
            case STOP_VIDEO_CAST:
                // Stopping a cast closes the player, removes the TV view if still connected, and
                // clears the video flag.
                closeVideoPlayer();
                if (VideoCastManager.getInstance().isConnected() && getTvFragment() != null) {
                    getTvFragment().removeTV();
                }
                mVideoPlaying = false;
                break;
            case SHOW_RATE_AND_REVIEW_DIALOG:
                // Reads the stored rate-and-review status and may ask for feedback.
                checkRateAndReviewPopUpStatus();
                break;
            case NETWORK_STATE_CHANGED:
                // Network changes trigger posting of offline analytics events.
                AnalyticsManager.getInstance(this).validateTokenAndPostOfflineEvents();
                break;
            case POST_BROWSING_ANALYTICS_FILE:
                AnalyticsManager.getInstance(this).postBrowsingMapFile();
        }
    }

    /**
     * Guests get a login-required alert. Its message is the bundle's message, or else a text
     * chosen by media_types, and signing in opens LoginActivity. Other users get the full-screen
     * dialog.
     */
    private void showUsageOverDialog(Bundle data) {
        Utils.getUserStatus(this);
        if (Utils.isGuestLoggedIn(this)) {
            String msg = "";
            if (data == null) {
                msg = getString(R.string.please_login);
            } else if (data.getString("message") != null) {
                msg = data.getString("message");
            } else {
                if ("video".equals(data.getString("media_types"))) {
                    msg = getString(R.string.login_to_offline_video);
                } else if ("playlist_id".equals(data.getString("media_types"))) {
                    msg = getString(R.string.login_to_offline_playlist);
                } else {
                    msg = getString(R.string.login_to_offline_song);
                    msg = getString(R.string.please_login);
                }
            }
            showAlert(getString(R.string.login_mandatory), msg,
                    getString(R.string.sign_in), getString(R.string.skip), new AlertPositiveActionListener() {
                        @Override
                        public void onPositiveAction() {
                            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                            intent.putExtra("from_home_screen", true);
                            startActivity(intent);
                        }
                    }, null, true);
        } else {
            mFullScreenDialog = FullScreenDialog.newInstance(true, null);
            loadDialogFragment(mFullScreenDialog, FullScreenDialog.class.getSimpleName());
        }
    }

    /**
     * A non-live video start removes the TV view while casting. Null data, or key_live_tv set to
     * true, leaves it.
     */
    private void removeTvFragment(Bundle data) {
        if (data != null && !data.getBoolean("key_live_tv")) {
            if (VideoCastManager.getInstance().isConnected() && getTvFragment() != null) {
                getTvFragment().removeTV();
            }
        }
    }

    /**
     * Without data a default message is shown. Hindi uses a local message; other languages use the
     * server's title and message.
     */
    private void handelDeviceDeLinked(Bundle data) {
        if (data == null) {
            onDeviceDelinked(null);
        } else {
            String selectedLanguage = PreferenceUtils.getStringFromSharedPreference(this, "languageSettings");
            if (!TextUtils.isEmpty(selectedLanguage) && selectedLanguage.equals("hi")) {
                onDeviceDelinked(getString(R.string.delinked_device_from_subscription_account));
            } else {
                onDeviceDelinked(data.getString("Error_title"), data.getString("Error_Message"));
            }
        }
    }

    /**
     * Both buttons sign out locally and open login, so dismissing the alert still ends the
     * session. An empty message reads Session Expired.
     */
    public void onDeviceDelinked(String message) {
        showAlert(getString(R.string.device_delinked).toUpperCase(), TextUtils.isEmpty(message) ? "Session Expired" : message,
                "OK", "", new AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {
                        logoutFromDevote();
                        launchLoginActivity();
                    }
                },
                new AlertNegativeActionListener() {

                    @Override
                    public void onNegativeAction() {
                        logoutFromDevote();
                        launchLoginActivity();
                    }
                }, false);
    }

    /**
     * Same as the single-message form, with a server-supplied title in upper case.
     */
    public void onDeviceDelinked(String title, String message) {
        showAlert(title.toUpperCase(), TextUtils.isEmpty(message) ? "Session Expired" : message, "OK", "",
                new AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {
                        logoutFromDevote();
                        launchLoginActivity();
                    }
                },
                new AlertNegativeActionListener() {

                    @Override
                    public void onNegativeAction() {
                        logoutFromDevote();
                        launchLoginActivity();
                    }
                }, false);
    }

    /**
     * Inserts a decimal point six digits from the end and normalises it through Double: 12990000
     * becomes 12.990000, printed as 12.99. A six-digit amount gets a leading point, so 990000
     * gives 0.99. Shorter strings make insert throw.
     */
    private String getPrice(String amount) {
        StringBuilder builder = new StringBuilder(amount);
        builder.insert(amount.length() - 6, ".");
        return String.valueOf(Double.parseDouble(builder.toString()));
    }

    private void showHideProgressWheel(boolean showProgressWheel) {
        getSupportFragmentManager().findFragmentByTag(TAG);
    }

    /**
     * In landscape it first returns to portrait and shows nothing this time. A dialog is shown
     * only for chrome_cast or video sources, and only when an earlier FullScreenDialog exists and
     * is not currently added.
     */
    public void showSubscribeDialog(String source) {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        if (mFullScreenDialog != null && !mFullScreenDialog.isAdded()) {
            if ("chrome_cast".equals(source) || "video".equals(source)) {
                mFullScreenDialog = FullScreenDialog.newInstance(true, null);
                loadDialogFragment(mFullScreenDialog, TAG);
            }
        }
    }

    /**
     * One-button alert for server and network messages; OK has an empty action.
     */
    private void showMessage(String errorTitle, String errorMessage) {
        showAlert(errorTitle, errorMessage, getString(R.string.ok),
                "", new AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    /**
     * Returns the version name of application
     */
    private static String getAppVersion(Context context) {
        // The running app's own package is always installed, so a lookup failure is rethrown
        // unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Coult not get package name: " + e);
        }
    }

    /**
     * Registers the running version once. It runs only when the stored version is missing or
     * different, and only with a connection. A failed token check sends the user to login.
     */
    private void validateTokenAndRegisterVersionWithServer() {
        String appVersion = getAppVersion(this);
        String oldVersion = PreferenceUtils.getStringFromSharedPreference(getApplicationContext(),
                "appVersion");
        // if old version is null or not equal to current version then send request to server to register new version
        if (oldVersion == null || !oldVersion.equals(appVersion)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                final String defaultVersion = appVersion;
                RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

                    @Override
                    public void onSuccess() {
                        if (HomeActivity.this.isFinishing()) {
                            return;
                        }
                        registerAppVersionWithServer(defaultVersion);
                    }

                    @Override
                    public void onFailed() {
                        if (!HomeActivity.this.isFinishing()) {
                            // Login opens only while the activity is not finishing.
                            launchLoginActivity();
                        }
                    }
                }, TAG);
            }
        }
    }

    /**
     * On failure the version is stored anyway, so the request is not repeated until the version
     * changes. On success it is stored only for meta code 0.
     */
    private void registerAppVersionWithServer(final String appVersion) {
        NetworkManager.getInstance(this).registerAppVersion(this, appVersion, new ResponseCallback<GenericResponse<RegisterVersion>>() {

            @Override
            public void success(GenericResponse<RegisterVersion> data) {
                if (HomeActivity.this.isFinishing()) {
                    return;
                }
                handelSuccessCaseForRegisterDeviceId(data, appVersion);
            }

            @Override
            public void failure(ErrorResponse error) {
                PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(),
                        "appVersion", appVersion);

            }
        }, TAG);
    }

    /**
     * A valid reply with code 0 stores the version, shows the trial_extended alert with the server
     * message, and saves the trial start. Other replies store nothing, so the next launch asks
     * again.
     */
    private void handelSuccessCaseForRegisterDeviceId(GenericResponse<RegisterVersion> data, String appVersion) {
        if (data != null && data.isValidResponse()) {
            if (data.getMeta().getCode() == 0) { // success
                PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(),
                        "appVersion", appVersion);
                showMessage(getString(R.string.trial_extended), data.getData().getMessage());
                saveUniversalTrialInformation(data.getData());
            }
        }
    }

    /**
     * Stores the reply's trial start, when present, as the created time stamp.
     */
    private void saveUniversalTrialInformation(RegisterVersion data) {
        if (data != null && !TextUtils.isEmpty(data.getTrialStartDate())) {
            Utils.setCreatedTimeStamp(this, Utils.getStartDate(data.getTrialStartDate()));
        }
        if (data != null) {
            TextUtils.isEmpty(data.getTrialExpiry());
        }
    }

    /**
     * Refreshes the token before sending the registration id. A failed token check drops the id
     * until a later resume.
     */
    private void renewTokenAndRegisterDeviceWithServer(final String regId) {
        if (NetworkUtils.isNetworkConnected(this)) {
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onFailed() {
                    // no action required
                }

                @Override
                public void onSuccess() {
                    registerDeviceIdWithServer(regId);
                }
            }, TAG);
        }
    }

    /**
     * Success marks the device subscribed, which stops registerDeviceWithGcm on later resumes.
     * Failure leaves it unset, so registration is tried again.
     */
    private void registerDeviceIdWithServer(final String regId) {
        NetworkManager.getInstance(this).registerDeviceID(this, regId, new ResponseCallback<GenericResponse<RegisterDevice>>() {
            @Override
            public void success(GenericResponse<RegisterDevice> data) {
                if (HomeActivity.this.isFinishing()) {
                    return;
                }
                if (data != null && data.isValidResponse()) {// success
                    // saving registration of device in shared preference
                    Utils.setIsSubscribedToNotification(HomeActivity.this, true);
                    Log.d(TAG, "GCM registered");
                }
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        }, TAG);
    }

    /**
     * A cancelled Play Services recovery ends the activity. Request code 5005 re-checks the
     * rate-and-review prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this,
                        "Google Play Services must be installed.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5005) {
            checkRateAndReviewPopUpStatus();
        }
    }

    /**
     * Opens My Account after one second when it is not already among the fragments; otherwise asks
     * the open page to validate again.
     */
    public void launchOrReshreshMyAccout() {
        if (shouldLaunchMyAccount()) {
            // The no-argument Handler constructor binds to this thread's looper, so the delayed
            // launch runs on the main thread.
            Handler handler = new Handler() {
            };
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchMyAccount();
                }
            }, 1000);
        } else {
            refreshMyAccountPage();
        }
    }


    /**
     * A null intent is replaced by an empty one before it reaches the superclass.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
    }

    /**
     * Found by the simple-name tag launchMyAccount uses.
     */
    private void refreshMyAccountPage() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(MyAccountFragment.class.getSimpleName());
        if (f != null && f instanceof MyAccountFragment) {
            ((MyAccountFragment) f).validateToken();
        }
    }

    /**
     * True when no MyAccountFragment is attached; one attached in any container returns false.
     */
    private boolean shouldLaunchMyAccount() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f instanceof MyAccountFragment) {
                return false;
            }
        }
        return true;
    }

    private void showProgressInMyAccountScreen(boolean show) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(MyAccountFragment.class.getSimpleName());
        if (f != null && f instanceof MyAccountFragment) {
            if (show) {
                ((MyAccountFragment) f).showProgressWheel();
            } else {
                ((MyAccountFragment) f).hideProgressWheel();
            }
        }
    }

    private void showProgressInMySubscriptionScreen(boolean show) {
        showHideProgressWheel(show);
        onBackPressed();
        loadFragment(R.id.child_layout_container, new MyAccountFragment(),
                MyAccountFragment.class.getSimpleName(), R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Updates the subscription dates only when My Account is the fragment in the child container.
     */
    private void updateMyAccountUi() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.child_layout_container);
        if (fragment != null && fragment instanceof MyAccountFragment) {
            ((MyAccountFragment) fragment).setSubscriptionDates();
        }
    }

    private void validateRefreshTokenRestore(String source) {
        RenewTokenManager.getInstance().validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        }, TAG);
    }

    /**
     * A failed token check is treated as a de-linked device and goes to login.
     */
    private void validateRefreshToken(String source) {
        RenewTokenManager.getInstance().validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {
                //device delinked
                launchLoginScreen("validation_failed");
            }
        }, TAG);
    }

    /**
     * Signs out locally first, then opens LoginActivity for a result, with login_started_for
     * naming the source.
     */
    private void launchLoginScreen(String source) {
        logout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("login_started_for", source);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Unregisters Cast callbacks and the network observer, flushes the browsing analytics file and
     * sets mIsPaused. The Cast consumer and UI counter are restored in onResume.
     */
    @Override
    protected void onPause() {
        unRegisterVideoCastConsumer();
        NotificationManager.getInstance().removeObserver(Notification.NETWORK_STATE_CHANGED, this);
        super.onPause();
        AnalyticsManager.getInstance(this).postBrowsingMapFile();
        unRegisterChromeCastMiniPlayerCallbacks();
        mIsPaused = true;
    }

    /**
     * Reads the unread count. After a notification deep link one is subtracted once (a server
     * count of 5 stores 4) and the flag is cleared; a failure stores 0. A bucket id from the
     * launch intent is marked read either way, and the stored count is broadcast so the drawer
     * badge updates.
     */
    private void fetchNotificationCount() {
        if (NetworkUtils.isNetworkConnected(this)) {
            NetworkManager.getInstance(this).getNotifications(this, 0, new ResponseCallback<GenericResponse<ArrayList<NotificationModel>>>() {

                @Override
                public void success(GenericResponse<ArrayList<NotificationModel>> data) {
                    int count = data.getCount();
                    if (isFromGcmDeepLink) {
                        isFromGcmDeepLink = false;
                        --count;
                    }
                    Utils.setNotificationCount(HomeActivity.this, count);
                    if (mBucketId != null) {
                        validateTokenAndPostNotificationRead(mBucketId);
                    }
                    notifyNotificationCountChange();
                }

                @Override
                public void failure(ErrorResponse error) {
                    Utils.setNotificationCount(HomeActivity.this, 0);
                    notifyNotificationCountChange();
                    if (mBucketId != null) {
                        validateTokenAndPostNotificationRead(mBucketId);
                    }
                }
            }, true, TAG);
        }

    }

    /**
     * Broadcasts the stored count; this activity's update() passes it on to
     * updateNotificationCount.
     */
    private void notifyNotificationCountChange() {
        Bundle bundle = new Bundle();
        bundle.putInt("notification_count", Utils.getNotificationCount(this));
        NotificationManager.getInstance().
                notifyObservers(Notification.UPDATE_NOTIFICATION_COUNT, bundle);
    }

    /**
     * Index 1 is the Notifications entry from addMenuItems.
     */
    private void updateNotificationCount(int count) {
        mDrawerListItems.get(1).setNotificationCount(count);
        mDrawerListAdapter.notifyDataSetChanged();

    }

    /**
     * Opens the screen a notification names. It returns false while paused or for an unknown
     * content type, which lets loadDeepLink try the path link. home and every known type count as
     * handled, even when nothing opens. Without a content type, a URL opens in a web view.
     */
    private boolean loadGCMDeepLink() {
        if (mIsPaused) {
            return false;
        }
        if (mContentType != null) {
            switch (mContentType.toLowerCase()) {
                case "home":
                    break;
                case "deities":
                    loadFragment(R.id.child_layout_container, DeitiesFragment.create(mContentId, CategoryUtil.getDeitiesCategoryName(this),
                            null, mContentTab), null, R.anim.push_left_in, R.anim.push_right_out,
                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                    break;
                case "special":
                    loadPravachan();
                    break;
                case "aarti":
                    loadFragment(R.id.child_layout_container, AratisFragment.create("", CategoryUtil.getAarthisCategoryName(this),
                            CategoryUtil.getDeitiesCategoryName(this)), null, R.anim.push_left_in, R.anim.push_right_out,
                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                    break;
                case "scriptures":
                    loadFragment(R.id.child_layout_container, ScripturesCategoryListingFragment.create("", CategoryUtil.getScripturesCategoryName(this), mContentId),
                            null, R.anim.push_left_in, R.anim.push_right_out,
                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                    break;
                case "mantra":
                    launchMantraFragment();
                    break;
                case "stotra":
                    // Opens the stotra screen only when CategoryUtil maps the content type to
                    // itself, ignoring case; otherwise a no-content alert is shown.
                    if (CategoryUtil.getMantrasCategoryType(mContentType,this).equalsIgnoreCase(mContentType)) {
                        launchStotraFragment(mContentType);
                    } else {
                        showNoContentDialog();
                    }
                    break;
                case "offline":
                    launchMyDownload();
                    break;
                case "favorites":
                    launchMyFavourites();
                    break;
                case "bookmarks":
                    launchMyBookmark();
                    break;
                case "playlists":
                    launchMyPlaylist();
                    break;
                case "notifications":
                    launchNotificationList();
                    break;
                case "pooja":
                    loadPoojaFragment();
                    break;
                case "aol":
                    loadAolFragment();
                    break;
                case "aolartists":
                    loadAolArtistSongListFragment();
                    break;
                case "aolsongalbums":
                    loadAolAlbumSongListFragment();
                    break;
                case "aolvideoalbums":
                    loadAolAlbumVideoListFragment();
                    break;
                case "special-edition":
                    launchThoughtForTheDayFragment();
                    break;
                case "account":
                    launchMyAccount();
                    break;
                case "recommendations":
                    loadSpecialCategoryFragment(BaseFragment.FragmentType.RECOMMENDATIONS,
                            CategoryUtil.getRecommendationCategoryName(this));
                    break;
                case "whatsnew":

                    loadSpecialCategoryFragment(BaseFragment.FragmentType.WHATSNEW,
                            CategoryUtil.getWhatsNewCategoryName(this));
                    break;
                case "settings":
                    launchMySetting();
                    break;
                case "songs":
                    deepLinkPlaySong(mContentId, "audio");
                    break;
                case "videos":
                    deepLinkPlaySong(mContentId, "video");
                    break;
                case "chapters":
                    deepLinkPlaySong(mContentId, "chapter");
                    break;
                case "panchanga":
                    loadPanchangaScreen();
                    break;

                default:
                    return false;
            }
            return true;
        }
        // Reached only when no content type is given.
        if (mContentUrl != null) {
            launchWebviewFragment(mContentUrl);
            return true;
        }
        return false;
    }

    /**
     * An empty filter, panchanga, or any unknown filter opens the astrology listing. mahurat picks
     * the list, category list or pager for page level 1, 2 or 3 and opens nothing for other
     * levels. horoscope opens its list.
     */
    private void loadPanchangaScreen() {

        if (TextUtils.isEmpty(mContentFilter)) {
            launchAstrologyFragment();
            return;
        }

        switch (mContentFilter) {
            case "panchanga":
                launchAstrologyFragment();
                break;
            case "mahurat":
                if (mContentPageLevel == 1) {
                    loadMahuratListFragment();
                } else if (mContentPageLevel == 2) {
                    loadMahuratCategoryListFragment();
                } else if (mContentPageLevel == 3) {
                    loadMahuratPagerFragment();
                }
                break;
            case "horoscope":
                loadHoroScopeListFragment();
                break;
            default:
                launchAstrologyFragment();
                break;
        }
    }

    private void launchAstrologyFragment() {
        loadFragment(R.id.child_layout_container, AstrologyListingFragment.newInstance(mContentMainId, mContentPageLevel, mContentFilter), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void loadMahuratListFragment() {
        loadFragment(R.id.child_layout_container, MahuratListingFragment.newInstance(mContentName, mContentId), null, 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void loadMahuratCategoryListFragment() {
        loadFragment(R.id.child_layout_container, MahuratCategoryListFragment.newInstance(mContentName, mContentSubId), null, 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * The pager opens on the link's tab with a MahuratItem built from the link's name and
     * sub-child id.
     */
    private void loadMahuratPagerFragment() {
        MahuratItem mahuratItem = new MahuratItem();
        mahuratItem.name = mContentName;
        mahuratItem.storyId = mContentSubChildId;
        loadFragment(R.id.child_layout_container, MahuratPagerFragment.newInstance(mahuratItem, mContentTab), null, 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void loadHoroScopeListFragment() {
        loadFragment(R.id.child_layout_container, HoroscopeListFragment.newInstance(mContentName, mContentId, mContentPageLevel, mContentSubId), null, 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Page level 0 opens the pooja list, 1 a category list and 2 a category's details. Any other
     * level opens nothing.
     */
    private void loadPoojaFragment() {
        switch (mContentPageLevel) {
            case 0:
                //Load list fragment
                loadFragment(R.id.child_layout_container, PoojaListFragment.create(mContentName, mContentMainId), null,
                        R.anim.push_left_in, R.anim.push_right_out,
                        BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            case 1:
                //Load category list fragment
                loadFragment(R.id.child_layout_container, PoojaCategoryListFragment.create(mContentId, mContentName), null,
                        R.anim.push_left_in, R.anim.push_right_out,
                        BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            case 2:
                //Load details fragment
                loadFragment(R.id.child_layout_container, PoojaCategoryDetailsFragment.create(mContentSubId, mContentName, mContentTab), null,
                        R.anim.push_left_in, R.anim.push_right_out,
                        BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
        }
    }

    /**
     * Builds a Deity from the main id and name, and passes it to the list screen with the filter,
     * id and tab.
     */
    private void loadAolFragment() {
        Deity deity = new Deity();
        deity.set_id(mContentMainId);
        deity.setName(mContentName);
        loadFragment(R.id.child_layout_container, AolListFragment.create(deity, mContentFilter, mContentId, mContentTab, true),
                null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void loadAolAlbumVideoListFragment() {
        loadFragment(R.id.child_layout_container, VideoListFragment.create(mContentMainId, mContentTab, mContentId,
                mContentName, false, true, true), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void loadAolAlbumSongListFragment() {
        loadFragment(R.id.child_layout_container, AlbumSongListFragment.create(mContentMainId, mContentTab, mContentId,
                mContentName, true), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void loadAolArtistSongListFragment() {
        loadFragment(R.id.child_layout_container, ArtistSongListFragment.create(mContentMainId, mContentId,
                mContentName, mContentTab, true), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Marks a notification bucket read after a token check; the results are ignored.
     */
    private void validateTokenAndPostNotificationRead(final String bucketId) {
        if (NetworkUtils.isNetworkConnected(this)) {
            showProgressDialog();
            RenewTokenManager.getInstance().
                    validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {

                        @Override
                        public void onSuccess() {
                            sendNotificationReadStatus(bucketId);
                        }

                        @Override
                        public void onFailed() {
                            // no action required
                        }
                    }, TAG);
        }
    }

    private void sendNotificationReadStatus(String bucketId) {
        ResponseCallback<GenericResponse<NotificationReadResponse>> responseCallback = new
                ResponseCallback<GenericResponse<NotificationReadResponse>>() {

                    @Override
                    public void failure(ErrorResponse error) {
                        // nothing to do here
                    }

                    @Override
                    public void success(GenericResponse<NotificationReadResponse> data) {
                        // nothing to do here
                    }
                };
        // send notification read status to server
        NetworkManager.getInstance(this).performNotificationReadRequest(this,
                bucketId, responseCallback, TAG);
    }

    private void showNoContentDialog() {
        showAlert(getString(R.string.content_not_found),
                getString(R.string.content_tab_not_found), getString(R.string.ok), "",
                new AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    /**
     * The same content type chooses both the category name and the category type.
     */
    private void launchStotraFragment(String menuItemId) {
        loadFragment(R.id.child_layout_container, StotraFragment.create("", CategoryUtil.getStotraCategoryName(menuItemId, this),
                CategoryUtil.getMantrasCategoryType(menuItemId, this)), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void launchMantraFragment() {
        loadFragment(R.id.child_layout_container, MantraFragment.create("", CategoryUtil.getMantrasCategoryName(this),
                null), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void launchThoughtForTheDayFragment() {
        loadFragment(R.id.child_layout_container, ThoughtOfDayFragment.create(mContentId), null, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * With a content id, the special-category screen opens on the link's tab. Without one, only
     * recommendations fall back to their list; What's New then opens nothing.
     */
    private void loadSpecialCategoryFragment(BaseFragment.FragmentType fragmentType, String menuName) {
        if (mContentId != null) {
            SpecialCategoryFragment fragment = SpecialCategoryFragment.create(mContentId,
                    fragmentType, menuName);
            fragment.setDeeplinktab(mContentTab);
            loadFragment(R.id.child_layout_container, fragment,
                    SpecialCategoryFragment.class.getSimpleName(), R.anim.push_left_in,
                    R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else if (fragmentType.equals(BaseFragment.FragmentType.RECOMMENDATIONS)) {
            loadFragment(R.id.child_layout_container, RecommendationListFragment.newInstance(menuName),
                    SpecialCategoryFragment.class.getSimpleName(), R.anim.push_left_in,

                    R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        }
    }

    /**
     * Opens the deity screen for the linked id and tab, tagged DeityFragment.TAG.
     */
    private void loadPravachan() {
        Deity deity = new Deity();
        deity.set_id(mContentId);
        loadFragment(R.id.child_layout_container, DeityFragment.create(deity, mContentTab, "5"), DeityFragment.TAG, R.anim.push_left_in, R.anim.push_right_out,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Opens the URL in a web view with an empty title; a connection is needed.
     */
    private void launchWebviewFragment(String url) {
        if (NetworkUtils.isNetworkConnected(this)) {
            Fragment fragment = WebViewFragment.create("", url);
            loadFragment(R.id.child_layout_container, fragment, null, R.anim.push_left_in,
                    R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Runs a token check, then fetches the notification count. Called at creation and for each
     * NOTIFICATION_RECEIVED.
     */
    public void validateTokenAndFetchNotificationCount() {
        if (NetworkUtils.isNetworkConnected(this)) {
            showProgressDialog();
            RenewTokenManager.getInstance().
                    validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {

                        @Override
                        public void onSuccess() {
                            fetchNotificationCount();
                        }

                        @Override
                        public void onFailed() {
                            // no action required
                        }
                    }, TAG);
        }
    }

    /**
     * Stores the offer popup interval converted from days to milliseconds, so 7 days is stored as
     * 604,800,000. It then shows the offer text if that interval has passed.
     */
    private void handleSubscriptionAPIErrorResponse(ErrorResponse error) {
        if (error != null) {
            if (error.meta != null && error.meta.offerDetails != null) {
                int days = error.meta.offerDetails.getPopupDaysInterval();
                long discountInterval = TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
                PreferenceUtils.saveLongIntoSharedPreference(this, "interval_days", discountInterval);
                checkAndDisplayOfferMessageDialog(getOfferMessage(error));
            }
        }
    }

    /**
     * Returns the Hindi message when the saved language is hi, otherwise the default one.
     */
    private String getOfferMessage(ErrorResponse error) {
        return error != null ? (PreferenceUtils.getStringFromSharedPreference(this, "languageSettings").equals("hi") ? error.meta.offerDetails.getPopupMessage_hi() : error.meta.offerDetails.getPopupMessage()) : null;
    }

    /**
     * The result is stored here rather than handled, and onResume replays it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted; that is neither a grant nor a
        // denial, so nothing is reported.
        if (grantResults.length == 0) {
            return;
        }
        mShowPermissionDialog = true;
        mPermissionRequest = requestCode;
        mPermissionResult = grantResults[0];
    }


    /**
     * Codes 125 and 126 are forwarded to SettingFragment, as granted or not, when it is the
     * fragment in the child container. Other codes are ignored.
     */
    public void onPermissionStatusChanged(int requestCode, int result) {
        switch (requestCode) {
            case 125: {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.child_layout_container);
                if (fragment != null && fragment instanceof SettingFragment) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, true);
                    } else {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, false);
                    }
                }
                return;
            }
            case 126: {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.child_layout_container);
                if (fragment != null && fragment instanceof SettingFragment) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, true);
                    } else {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, false);
                    }
                }
            }
        }
    }


    /**
     * Registers this activity as a cast mini controller; the matching removal runs in onPause.
     */
    private void registerChromeCastMiniPlayerCallbacks() {
        if (mCastManager != null) {
            mCastManager.addMiniController(this);
        }
    }

    private void unRegisterChromeCastMiniPlayerCallbacks() {
        if (mCastManager != null) {
            mCastManager.removeMiniController(this);
        }
    }

    /**
     * Sets this activity as the queue's change listener.
     */
    private void registerQueueDataChangedListener() {
        QueueDataProvider.getInstance().setOnQueueDataChangedListener(this);
    }

    /**
     * if video or tv casting is happening then recently played is not required to shown
     */
    private void hideRecentlyPlayedIfVideoOrTvCasting() {
        // Only clears the flag; the flag is set true again only in onCreate.
        if (CastUtils.isCurrentCastingMediaIsTv()
                || CastUtils.isCurrentCastingMediaIsVideo()
        ) {
            mRecentAvailable = false;
        }
    }

    /**
     * Builds a session listener. A start or resume stores the session and refreshes the menu; an
     * end or failure only refreshes the menu.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                HomeActivity.this.invalidateOptionsMenu();
            }

            private void onApplicationDisconnected() {
                HomeActivity.this.invalidateOptionsMenu();
            }
        };
    }

    /**
     * Adds the cast state listener and the consumer and raises the companion library's UI counter.
     * unRegisterVideoCastConsumer undoes each of these on pause.
     */
    private void registerVideoCastConsumer() {
        mCastContext.addCastStateListener(mCastStateListener);
        mCastManager = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance();
        if (mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        }
    }


    private void unRegisterVideoCastConsumer() {
        mCastContext.removeCastStateListener(mCastStateListener);
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
    }

    /**
     * Cast callbacks. A disconnect hides the TV cast view and broadcasts a stopped state with idle
     * reason -1; the others call the superclass and log.
     */
    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                           boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            Log.d(TAG, "onApplicationConnected() : ");
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            Log.d(TAG, "setCastIconVisibility() : " + castPresent);
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            super.onApplicationDisconnected(errorCode);
            Log.d(TAG, "onApplicationDisconnected() : " + errorCode);
        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            super.onCastDeviceDetected(info);
            Log.d(TAG, "onCastDeviceDetected() : " + info);
        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            super.onApplicationStatusChanged(appStatus);
            Log.d(TAG, "new status = " + appStatus);
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            Log.d(TAG, "onDisconnected() : ");
            updateTvPlayerUi();
            sendVideoPlayState(PlaybackStateCompat.STATE_STOPPED, -1);
        }

        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem
                mediaQueueItem, int repeatMode, boolean shuffle) {
            super.onMediaQueueUpdated(queueItems, mediaQueueItem, repeatMode, shuffle);
            Log.d(TAG, "onMediaQueueUpdated() : " + mediaQueueItem);
        }
    };

    /**
     * Subtitles go to the video mini player, or to the TV texture view when there is no mini
     * player; with neither, the call returns.
     */
    @Override
    public void setSubtitle(String url) {
        Log.d(TAG, "setSubtitle() " + url);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setSubtitle(url);
        } else if (getTvTextureFragment() == null) {
            return;
        } else {
            getTvTextureFragment().setSubtitle(url);
        }
    }

    /**
     * Broadcasts the cast state before passing it to the mini player.
     */
    @Override
    public void setPlaybackStatus(int state, int idleReason) {
        Log.d(TAG, "setPlaybackStatus(): state : " + state);
        sendVideoPlayState(state, idleReason);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setPlaybackStatus(state, idleReason);
        }
    }

    /**
     * Observers read the values under the keys state and idlereson.
     */
    private void sendVideoPlayState(int castState, int idleReason) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", castState);
        bundle.putInt("idlereson", idleReason);
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_CAST_PLAY_STATE_CHANGED,
                bundle);
    }

    @Override
    public void setVisibility(int visibility) {
        Log.d(TAG, "setVisibility() : " + visibility);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setVisibility(visibility);
        }
    }

    /**
     * Type 1 goes to an existing mini player, or rebuilds the player from the cast queue. Type 2
     * closes and drops the mini player and passes the type to the TV texture view. Other types are
     * only logged.
     */
    @Override
    public void setStreamType(int type) {
        Log.d(TAG, "setStreamType() : " + type);
        switch (type) {
            case 1:
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.setStreamType(type);
                } else {
                    showMiniVideoPlayerView();
                }
                break;
            case 2:
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onClosedToLeft();
                }
                mVideoMiniPlayer = null;
                if (getTvTextureFragment() == null) {
                    return;
                } else {
                    getTvTextureFragment().setStreamType(type);
                }
                break;
        }
    }

    /**
     * Rebuilds the video player for media already being cast. It gives up while the TV fragment
     * shows, while TV is casting, with an empty queue, or when the current item has no custom data
     * or is not a video. Otherwise it plays the current video with the queued videos as its
     * playlist.
     */
    private void showMiniVideoPlayerView() {
        // the video mini player is not shown while the tv fragment is showing
        if (mTvFragmentShowing) {
            return;
        }
        // if tv was playing then there will be chance that fragment is not added to back stack by
        // that time so have to exit here
        if (CastUtils.isCurrentCastingMediaIsTv()) {
            return;
        }
        Playlist playlist = new Playlist();
        MediaModel video = null;
        List<MediaQueueItem> list = QueueDataProvider.getInstance().getItems();
        if (list.isEmpty()) {
            return;
        }
        // Only the queue's videos become the playlist content; when there are none the playlist is
        // left empty.
        ArrayList<MediaModel> content = Utils.getVideosInQueue(list);
        if (!content.isEmpty()) {
            playlist.setContent(content);
        }
        if (QueueDataProvider.getInstance().getCurrentItem() != null
                && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null
                && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            JSONObject json = QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData();
            video = CastUtils.getVideo(json);
        }
        if (video == null) {
            return;
        }
        if (!"video".equals(video.getContentType())) {
            return; // do nothing here because current casting media is not video
        }
        // Plays through playVideo, which reuses an existing container fragment when one is found.
        playVideo(video.getId(), playlist, (Video) video, true, false);
    }

    /**
     * Cast progress updates the audio seek bar and the video mini player.
     */
    @Override
    public void setProgress(int position, int duration) {
        if (mControlsFragment != null) {
            mControlsFragment.updateSeekBar(position, duration);
        }
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setProgress(position, duration);
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        Log.d(TAG, "setProgressVisibility() : " + visible);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setProgressVisibility(visible);
        }
    }

    @Override
    public void setUpcomingVisibility(boolean visible) {
        Log.d(TAG, "setUpcomingVisibility() : " + visible);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setUpcomingVisibility(visible);
        }
    }

    @Override
    public void setUpcomingItem(MediaQueueItem item) {
        Log.d(TAG, "setUpcomingItem() : " + item);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setUpcomingItem(item);
        }
    }

    @Override
    public void setCurrentVisibility(boolean visible) {
        Log.d(TAG, "setCurrentVisibility() : " + visible);
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.setCurrentVisibility(visible);
        }
    }

    /**
     * Queue changes are only logged.
     */
    @Override
    public void onQueueDataChanged() {
        Log.d(TAG, "onQueueDataChanged() : ");
    }


    /**
     * Found through the DeityFragment tagged with its simple name; null when that fragment is
     * absent.
     */
    private TextureVideoFragment getTvTextureFragment() {
        DeityFragment f = (DeityFragment) getSupportFragmentManager().
                findFragmentByTag(DeityFragment.class.getSimpleName());
        if (f == null) {
            return null;
        }
        return f.getTvTextureFragment();
    }

    private TVFragment getTvFragment() {
        DeityFragment f = (DeityFragment) getSupportFragmentManager().
                findFragmentByTag(DeityFragment.class.getSimpleName());
        if (f == null) {
            return null;
        }
        return f.getTvFragment();
    }

    /**
     * Hides the TV cast view when the TV fragment is reachable.
     */
    private void updateTvPlayerUi() {
        if (getTvFragment() == null) {
            return;
        }
        getTvFragment().hideCastView();
    }

    /**
     * Volume keys go to the cast manager first, in steps of 0.05; keys it does not handle fall
     * through to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mCastManager.onDispatchVolumeKeyEvent(event, 0.05) || super.dispatchKeyEvent(event);
    }

    /**
     * Shows the offer dialog only when its interval has passed, the text is not empty, and the
     * activity is resumed and not finishing.
     */
    private void checkAndDisplayOfferMessageDialog(String message) {
        boolean isOfferMsgDialogIntervalElapsed = isOfferMessageDialogsDaysElapsed();
        if (isOfferMsgDialogIntervalElapsed) {
            if ((!TextUtils.isEmpty(message) && !mIsPaused && !isFinishing())) {
                FullScreenDialog discountDialogUI = FullScreenDialog
                        .newInstance(true, null, message, true, false,
                                false, false);
                discountDialogUI.show(getSupportFragmentManager(), TAG);
            }
        }
    }

    /**
     * The first call stores the current time and returns false. After that it needs a positive
     * saved interval of at least one whole day, and when it returns true the stored time is reset.
     */
    private boolean isOfferMessageDialogsDaysElapsed() {

        long mSavedPopUpsDuration = PreferenceUtils.getLongFromSharedPreference(HomeActivity.this,
                "interval_days");

        long currentDateInLong = Calendar.getInstance().getTimeInMillis();
        long recentBrowseDateInLong = Utils.getRecentBrowseTimeForOfferMessages(HomeActivity.this);
        long daysConvertedFromInterval = TimeUnit.MILLISECONDS.toDays(mSavedPopUpsDuration);


        if (recentBrowseDateInLong == 0) {
            Utils.setRecentBrowseTimeForOfferMessage(HomeActivity.this, currentDateInLong);
            return false;
        }
        if (mSavedPopUpsDuration > 0 && daysConvertedFromInterval > 0) {
            if ((Calendar.getInstance().getTimeInMillis() - recentBrowseDateInLong) / (mSavedPopUpsDuration) >= daysConvertedFromInterval) {
                Utils.setRecentBrowseTimeForOfferMessage(HomeActivity.this, currentDateInLong);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the status stored by getRateAndReviewData, and all three values must exist. active
     * shows the feedback question. inactive shows it once the restart date is not after the server
     * date. stop never shows it.
     */
    public void checkRateAndReviewPopUpStatus() {
        String alertStatus = PreferenceUtils.getStringFromSharedPreference(this, "rate_review_alert_status");
        String currentDate = PreferenceUtils.getStringFromSharedPreference(this, "currentDate");
        String nextPopUpDate = PreferenceUtils.getStringFromSharedPreference(this, "rate_review_alert_re_start_date");
        if (alertStatus != null && currentDate != null && nextPopUpDate != null) {
            switch (alertStatus) {
                case "active":
                    showConfirmDialog();
                    break;
                case "inactive":
                    Date reStartDate = Utils.parseDate(nextPopUpDate);
                    Date currentDateTemp = Utils.parseDate(currentDate);
                    if (reStartDate.compareTo(currentDateTemp) > 0) {
                        // can't show dialog because re start date exceeds current date
                    } else {
                        // show dialog
                        showConfirmDialog();
                    }
                    break;
                case "stop":
                    // rate and review dialogs are no longer shown
                    break;
            }
        }
    }

    /**
     * Shows the rating dialog under the tag rating_dialog and records that it was shown.
     */
    private void showRateAndReviewPopUp() {
        if (isFinishing()) {
            return;
        }
        RateAndReviewDialogFragment ratingDialog = new RateAndReviewDialogFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ratingDialog.show(ft, "rating_dialog");
        mRatingDialogIsShown = true;
    }

    /**
     * Yes opens the rating dialog. No reports inactive to the server, collapses the players and
     * opens Contact us. The dialog cannot be cancelled and is not shown while paused.
     */
    private void showConfirmDialog() {
        if (isFinishing()) {
            return;
        }

        AlertDialogFragment alertDialogFragment = AlertDialogFragment.create(
                getString(R.string.feedback_please).toUpperCase(), getString(R.string.enjoying_shakti_app)
                , getString(R.string.yes_cap), getString(R.string.not_realy),
                new AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        showRateAndReviewPopUp();
                    }
                },
                new AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        sendRateAndReviewStatus("inactive", false);
                        collapseMiniPlayer();
                        launchContactFragment();
                    }
                }, 0, true);
        alertDialogFragment.setCancelable(false);
        if (!mIsPaused)
            alertDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Collapses an expanded or anchored panel and minimises a maximised video player.
     */
    private void collapseMiniPlayer() {
        if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        if (mVideoPlayerContainer.getVisibility() == View.VISIBLE
                && mVideoPlayerDragView.isMaximized() && mVideoMiniPlayer != null) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            mVideoPlayerDragView.minimize();
        }
    }

    /**
     * Posts the status. Success fetches the stored status again through
     * updateRateAndAndReviewStatus; failure is only logged.
     */
    private void sendRateAndReviewStatus(String status, boolean isPopUpDismissedBySwiping) {
        if (NetworkUtils.isNetworkConnected(this)) {
            ResponseCallback<GenericResponse> responseCallback = new ResponseCallback<GenericResponse>() {

                @Override
                public void success(GenericResponse data) {
                    Log.d("RATE_SUCCESS", data.getData().toString());
                    updateRateAndAndReviewStatus();
                }

                @Override
                public void failure(ErrorResponse error) {

                    if (HomeActivity.this.isFinishing()) {
                        return;
                    }
                    if (error != null && error.isErrorResponseAvailable()) {
                        Log.d("RATE_FAILURE", error.meta.errorMessage);
                    }
                }
            };
            NetworkManager.getInstance(this).sendRateAndReviewStatus(this, status, isPopUpDismissedBySwiping,
                    responseCallback, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Rating from the dialog opens the store page.
     */
    @Override
    public void rateAndReview() {
        openAppInPlayStore();
    }

    @Override
    public void updateRateAndAndReviewStatus() {
        validateToken(Constants.ValiDateTokenCallerType.RATE_AND_REVIEW_TOKEN);
    }

    /**
     * Refreshes the token and runs the follow-up for the caller type. A failed check signs out and
     * opens login; offline, an alert is shown.
     */
    private void validateToken(final Constants.ValiDateTokenCallerType type) {
        if (NetworkUtils.isNetworkConnected(this)) {
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    switch (type) {
                        case RATE_AND_REVIEW_TOKEN:
                            getRateAndReviewData();
                            break;
                    }
                }

                @Override
                public void onFailed() {
                    launchLoginScreen("validation_failed");
                }
            }, TAG);
        } else {
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Stores the server date, alert status and restart date that checkRateAndReviewPopUpStatus
     * reads. A failure keeps the earlier values.
     */
    private void getRateAndReviewData() {
        ResponseCallback<GenericResponse<RateAndReviewData>> responseCallback =
                new ResponseCallback<GenericResponse<RateAndReviewData>>() {
                    @Override
                    public void success(GenericResponse<RateAndReviewData> data) {
                        if (data == null) {
                            return;
                        }
                        PreferenceUtils.saveStringIntoSharedPreference(DevoteApplication.getContext(),
                                "currentDate", data.getMeta().getCurrentDate());
                        PreferenceUtils.saveStringIntoSharedPreference(DevoteApplication.getContext(),
                                "rate_review_alert_status", data.getData().reviewAlert);
                        PreferenceUtils.saveStringIntoSharedPreference(DevoteApplication.getContext(),
                                "rate_review_alert_re_start_date", data.getData().reviewRestartDate);


                    }

                    @Override
                    public void failure(ErrorResponse error) {

                    }
                };
        NetworkManager.getInstance(this).performRateAndReviewStatusRequest(this,
                responseCallback, TAG);
    }

    private void showProgressDialog() {

    }

    /**
     * IMiniController members for the cast manager. This activity reports itself as not visible
     * and ignores icon, title and listener updates.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setIcon(Bitmap bitmap) {
    }

    @Override
    public void setIcon(Uri uri) {
    }

    @Override
    public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {
    }

    @Override
    public void setTitle(String title) {
    }

    public enum Fragments {
        EDIT_PROFILE,
        HOME,
        MY_DOWNLOADS,
        MY_FAVOURITES,
        MY_BOOKMARKS,
        MY_SETTING,
        FAQ,
        CONTACT_US,
        RECOMMENDATION
    }

    /**
     * getItemAtPosition accounts for the header, so position 0 yields the header's null data.
     * selectItem never dereferences it, because it maps that position to the edit-profile id.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem((MenuText) parent.getItemAtPosition(position), position);
        }
    }

}
