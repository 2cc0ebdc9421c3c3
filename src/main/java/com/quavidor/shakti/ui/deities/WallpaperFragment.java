/*
 * Shows one deity's wallpapers in a vertical list and lets a subscribed user set one as the device
 * wallpaper or save it to storage. Arguments written by the create factories are read in onAttach.
 * After the view exists, the access token is validated and the list is fetched into the adapter,
 * or the empty layout is shown. The save path chains a storage-permission check, a token check, a
 * download-URL request, an authenticated Glide load and SaveImage. The set path loads the
 * thumbnail and hands it to SetWallpaper. Both tasks report back through onWallpaperSaved or
 * onWallpaperSet, which close the shared progress dialog and show a toast.
 */
package com.quavidor.shakti.ui.deities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomProgressDialog;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Wallpaper;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.WallpaperUtils.SaveImage;
import com.quavidor.shakti.ui.WallpaperUtils.SetWallpaper;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.interfaces.OnWallpaperStatusChangeListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives row clicks from WallpaperAdapter and completion results from the SetWallpaper and
 * SaveImage tasks, which are both given this fragment as their listener.
 */
public class WallpaperFragment extends BaseFragment implements
        WallpaperAdapter.IWallpaperItemClickListener, OnWallpaperStatusChangeListener {

    private static final String TAG = WallpaperFragment.class.getSimpleName();
    /**
     * Bundle key for the parcelable deity; onAttach reads it back into mDeity and mDeityId.
     */
    private static final String DEITY = "deity";

    private DeityDetail mDeity;
    private RecyclerView mRecyclerView;
    private WallpaperAdapter mAdapter;
    private AnyFontTextView mEmptyView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private CustomProgressDialog mProgressDialog;
    /**
     * mWallpaperDownloadRequest holds the tapped wallpaper while the storage permission dialog is
     * open, and is cleared after a grant. mWallpaperDownloaded is set just before SaveImage starts
     * so that onWallpaperSaved can log which wallpaper was saved.
     */
    private Wallpaper mWallpaperDownloaded = null, mWallpaperDownloadRequest = null;
    /**
     * These three constants are the header names and the token prefix used on the authenticated
     * image request in downloadWallpaper.
     */
    private static final String KEY_AUTHORIZATION = "Authorization";
    private static final String KEY_BEARER = "Bearer ";
    private static final String KEY_LANGUAGE_PREFERED = "languagePrefered";
    /**
     * Passed to getWallpapers so the server returns the list for the matching content type.
     */
    private boolean mIsPravachan;
    private AnyFontTextView mToolBarTitleTv;
    private MediaRouteButton mMediaRouteButton;
    /**
     * An empty mDeityId makes fetchDeityWallpaper go back instead of fetching. A non-empty
     * mContentMainId makes it request the toolbar title from the server.
     */
    private String mDeityId, mContentMainId;

    /**
     * Copies the pravachan flag from the deity and sets no toolbar extras, so key_is_aol_list
     * reads false and the toolbar branch in initUI is skipped.
     */
    public static WallpaperFragment create(DeityDetail deity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEITY, deity);
        bundle.putBoolean("key_is_pravachan", deity.isPravachan());
        WallpaperFragment f = new WallpaperFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Always stores true for key_is_pravachan, whatever the deity says. isAolThem turns on the
     * toolbar, search button, badge and cast button in initUI, and deeplink_main_id drives the
     * server-side title lookup.
     */
    public static WallpaperFragment create(DeityDetail deity, String tool_bar_title, boolean isAolThem, String deeplink_main_id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEITY, deity);
        bundle.putBoolean("key_is_pravachan", true);
        bundle.putString("tool_bar_title", tool_bar_title);
        bundle.putBoolean("key_is_aol_list", isAolThem);
        bundle.putString("deeplink_main_id", deeplink_main_id);
        WallpaperFragment f = new WallpaperFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Runs before onCreateView, so mDeity, mIsPravachan, mContentMainId and mDeityId are filled
     * before initUI and the fetch read them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            Bundle args = getArguments();
            if (args != null) {
                mDeity = args.getParcelable(DEITY);
                mIsPravachan = args.getBoolean("key_is_pravachan");
                mContentMainId = args.getString("deeplink_main_id");
                if (mDeity != null) {
                    mDeityId = mDeity.get_id();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logs a visit every time the view is inflated, including re-creation after returning to
        // the fragment.
        DevoteTracker.get().logScreenVisits("Wallpapers", null, true);
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        initUI(view);
        return view;
    }

    /**
     * The adapter starts with an empty list and is filled only by
     * handleDeityWallapperSuccessResponse. The progress dialog is built here once and reused by
     * both the set and save flows.
     */
    private void initUI(View rootView) {
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mRecyclerView = rootView.findViewById(R.id.wallpaper_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new WallpaperAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        mProgressDialog = new CustomProgressDialog(getActivity(), true);
        mAdapter.setDeityItemClickListener(this);

        FrameLayout layout = rootView.findViewById(R.id.walpaper_container);
        // Only the toolbar variant shows the extra chrome, loads the notification count and logs
        // the screen visit right away. Other variants log through setUserVisibleHint.
        if (getArguments().getBoolean("key_is_aol_list")) {
            rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
            setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
            View toolBarLayout = rootView.findViewById(R.id.wall_paper_tool_bar);
            toolBarLayout.setVisibility(View.VISIBLE);
            mToolBarTitleTv = rootView.findViewById(R.id.tool_bar_title);
            toolBarLayout.findViewById(R.id.back_button).setOnClickListener(this);
            // View.setBackground exists from API 16 on; older devices fall back to the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg));
            } else {
                layout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg));
            }
            mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
            setMediaRouteButton(mMediaRouteButton);
            logScreenVisitCustomEvent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts loading only after the view exists, because every result path touches the
        // progress bar and empty views.
        validateTokenAndFetchWallpaper();
    }

    /**
     * Offline, the spinner is hidden and the empty layout is shown with whatever text it already
     * holds. Online, the list fetch waits for the token check to succeed.
     */
    private void validateTokenAndFetchWallpaper() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment has left its activity; a null
                    // activity means there are no views to update.
                    if (getActivity() == null) {
                        return;
                    }
                    fetchDeityWallpaper();
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null)
                        return;
                    // A failed token renewal is treated as a lost session: the user is logged out
                    // and sent to sign in again.
                    launchLoginActivity();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Logs out through the host listener first, then starts the login screen; this fragment is not
     * finished here.
     */
    private void launchLoginActivity() {
        mFragmentInteractionListener.logout();
        Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginActivityIntent);
    }

    private void fetchDeityWallpaper() {
        // A deep-link id asks the server for the toolbar title. Otherwise the title passed to
        // create is used, but only when the toolbar variant created mToolBarTitleTv.
        if (!TextUtils.isEmpty(mContentMainId)) {
            getHeaderTitle();
        } else {
            if (mToolBarTitleTv != null) {
                mToolBarTitleTv.setText(getArguments().getString("tool_bar_title"));
            }
        }

        // Without a deity id there is nothing to request, so the fragment backs out.
        if (TextUtils.isEmpty(mDeityId)) {
            getActivity().onBackPressed();
        } else if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            // The result is ignored if the activity is gone by the time it arrives; otherwise it
            // goes to the success or failure handler.
            NetworkManager.getInstance(getActivity()).getWallpapers(getActivity(), mDeityId, mIsPravachan, new
                    ResponseCallback<GenericResponse<ArrayList<Wallpaper>>>() {
                        @Override
                        public void success(GenericResponse<ArrayList<Wallpaper>> responseData) {
                            if (getActivity() == null) {
                                return;
                            }
                            handleDeityWallapperSuccessResponse(responseData);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (getActivity() == null) {
                                return;
                            }
                            handleDietyWallpaperFailureResponse(errorResponse);
                        }
                    }, TAG);
        }
    }

    /**
     * Does nothing offline and keeps the current title. The title changes only for a valid
     * response that carries data, and only while the fragment is still added.
     */
    private void getHeaderTitle() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performAolToolbarTitle(getActivity(), mContentMainId,
                    Constants.ToolBarTitleApiType.WALLPAPER, new ResponseCallback<GenericResponse<DeityDetail>>() {
                        @Override
                        public void success(GenericResponse<DeityDetail> response) {
                            if (!isAdded()) {
                                return;
                            }
                            if (response != null && response.isValidResponse() && response.getData() != null) {
                                mToolBarTitleTv.setText(response.getData().getName());
                            }
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                            }
                        }
                    }, TAG);
        }
    }

    /**
     * Shows the server's debugMessage when the error carries meta and reports an error as
     * available; in every other case, including a null response, the generic no-data text is
     * shown. The empty layout is shown either way.
     */
    private void handleDietyWallpaperFailureResponse(ErrorResponse errorResponse) {
        if (errorResponse == null || errorResponse.meta == null || !errorResponse.isErrorResponseAvailable()) {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

    }

    /**
     * An invalid response or an empty list is shown like a failure, with the no-data text.
     * Short-circuiting means size() is reached only for a non-null, valid response.
     */
    private void handleDeityWallapperSuccessResponse(GenericResponse<ArrayList<Wallpaper>> responseData) {
        if (responseData == null || !responseData.isValidResponse() || responseData.getData()
                .size() <= 0) {
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setData(responseData.getData());
            mEmptyLayout.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Users who are not subscribed go to login instead. The tapped id is stored so that only the
     * latest tap's bitmap is applied. For example, tap A then B: when A's bitmap arrives, A does
     * not equal currentlySetWallpaperId (B), so it is dropped.
     */
    @Override
    public void onSetWallpaperClicked(final Wallpaper wallpaper, int position) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginActivity();
        } else {
            if (wallpaper == null)
                return;
            showProgressDialog(getString(R.string.setting_wallpaper));
            currentlySetWallpaperId = wallpaper.getWallpaperId();
            // Loads the thumbnail URL at original size, not the authenticated download URL used by
            // the save flow.
            Glide.with(getActivity().getApplicationContext()).asBitmap().load(UrlConstants.getConstructedImageUrl(getActivity(), wallpaper.getThumbnail())).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (getActivity() != null && wallpaper.getWallpaperId().equals(currentlySetWallpaperId)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                        // SetWallpaper reports its outcome back through onWallpaperSet, which
                        // closes the dialog.
                        new SetWallpaper(wallpaperManager, WallpaperFragment.this).execute(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // The dialog is closed and a toast is shown only while the fragment still has
                    // an activity.
                    if (getActivity() == null)
                        return;
                    dismissDialog();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_set_wallpaper),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A missing storage permission parks the wallpaper and asks for it with request code 124. The
     * flow resumes from onRequestPermissionsResult instead of continuing here.
     */
    @Override
    public void onSaveImageClicked(final Wallpaper wallpaper, int position) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginActivity();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                mWallpaperDownloadRequest = wallpaper;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 124);
                return;
            }
            validateTokenAndGetWallpaperUrl(wallpaper);
        }
    }

    /**
     * Spaces in the URL are encoded by hand, so "a b.jpg" becomes "a%20b.jpg". An empty URL is
     * passed through unchanged. The request carries the Bearer access token and the saved
     * language, falling back to "en" when none is stored.
     */
    private void downloadWallpaper(final Wallpaper wallpaper, String imageURL) {
        String contentURL;
        if (!TextUtils.isEmpty(imageURL)) {
            contentURL = imageURL.replaceAll(" ", "%20");
        } else {
            contentURL = imageURL;
        }
        String language = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),
                "languageSettings");
        GlideUrl glideUrl = new GlideUrl(contentURL, new LazyHeaders.Builder()
                .addHeader(KEY_AUTHORIZATION, KEY_BEARER + PreferenceUtils.getAccessToken(getActivity().getApplicationContext()))
                .addHeader(KEY_LANGUAGE_PREFERED, TextUtils.isEmpty(language) ? "en" : language)
                .build());

        Glide.with(getActivity().getApplicationContext()).asBitmap().load(glideUrl).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (getActivity() == null)
                    return;
                ContentResolver cr = getActivity().getContentResolver();
                // Recorded just before SaveImage starts so that onWallpaperSaved logs this
                // wallpaper.
                mWallpaperDownloaded = wallpaper;
                // SaveImage writes through the content resolver and calls onWallpaperSaved with
                // the result.
                new SaveImage(bitmap, wallpaper, cr, WallpaperFragment.this).execute();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (getActivity() == null)
                    return;
                dismissDialog();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_save_wallpaper),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the analytics map with empty strings in place of empty fields. Deity keys are added
     * only when the wallpaper has a deity, and a null wallpaper still logs the event with an empty
     * map.
     */
    private void logWallpaperDownloadEvent(Wallpaper wallpaper) {
        HashMap<String, String> mhashMap = new HashMap<>();
        if (wallpaper != null) {
            mhashMap.put("Wallpaper_ID", TextUtils.isEmpty(wallpaper.getWallpaperId()) ? "" :
                    wallpaper.getWallpaperId());
            mhashMap.put("Wallpaper_Name", TextUtils.isEmpty(wallpaper.getName()) ? "" :
                    wallpaper.getName());
            if (wallpaper.getDeity() != null) {
                mhashMap.put("Wallpaper_Deity_ID", TextUtils.isEmpty(wallpaper.getDeity()
                        .getDeityId()) ? "" : wallpaper.getDeity().getDeityId());
                mhashMap.put("Wallpaper_Deity_Name", TextUtils.isEmpty(wallpaper.getDeity()
                        .getName()) ? "" : wallpaper.getDeity().getName());
            }
        }
        DevoteTracker.get().logEvent("Wallpaper_Download",
                "Wallpaper_Downloaded", "", mhashMap, true);
    }

    /**
     * The saving dialog appears before the token check. Each later failure path closes it, and
     * otherwise onWallpaperSaved does. Offline, only a toast is shown and no dialog is opened.
     */
    private void validateTokenAndGetWallpaperUrl(final Wallpaper wallpaper) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            showProgressDialog(getString(R.string.saving_image));
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    // The wallpaper can be null here when this is reached from the permission
                    // callback.
                    if (wallpaper != null)
                        getWallaPaperDownloadUrl(wallpaper);
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null)
                        return;
                    dismissDialog();
                    launchLoginActivity();
                }
            }, TAG);
        } else {
            if (getActivity() == null)
                return;
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.check_internet_connection_try_again),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A second request fetches the real download URL for the wallpaper id. The image is downloaded
     * only when the response is valid and that URL is not empty; every other outcome closes the
     * dialog and shows a toast.
     */
    private void getWallaPaperDownloadUrl(final Wallpaper wallpaper) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getWallpaperDownloadUrl(getActivity(),
                    wallpaper.getWallpaperId(), new ResponseCallback<GenericResponse<Wallpaper>>() {
                        @Override
                        public void success(GenericResponse<Wallpaper> responseData) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (responseData != null && responseData.isValidResponse() && !TextUtils.isEmpty(responseData.getData().getImageURL())) {
                                downloadWallpaper(wallpaper, responseData.getData().getImageURL());
                            } else {
                                dismissDialog();
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getString(R.string.failed_to_save_wallpaper), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (getActivity() == null)
                                return;
                            dismissDialog();
                            Toast.makeText(getActivity().getApplicationContext(),
                                    getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_SHORT).show();
                        }
                    }, TAG);
        } else {
            dismissDialog();
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.check_internet_connection_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty because the view is built by initUI from onCreateView.
     */
    @Override
    protected void initializeUi() {

    }

    /**
     * The back button is the only view given this listener, and only in the toolbar variant.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Written on each set-wallpaper tap and compared when a bitmap arrives, so older loads are
     * ignored.
     */
    String
            currentlySetWallpaperId = "";

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    /**
     * Refreshes the badge on the current root view with the count passed in.
     */
    @Override
    protected void updateNotificationCount(int notificationsCount) {
        setNotificationCount(getView(), notificationsCount);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    /**
     * Called by SaveImage. On success it shows a toast, asks observers to show the rate-and-review
     * dialog and logs the download event for mWallpaperDownloaded.
     */
    @Override
    public void onWallpaperSaved(Boolean result) {
        if (getActivity() == null)
            return;
        dismissDialog();
        if (result) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.wallpaper_saved_successfully), Toast.LENGTH_SHORT).show();
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
            if (mWallpaperDownloaded != null)
                logWallpaperDownloadEvent(mWallpaperDownloaded);
        } else {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.failed_to_save_wallpaper), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by SetWallpaper; closes the dialog and shows a toast for the outcome.
     */
    @Override
    public void onWallpaperSet(Boolean result) {
        if (getActivity() == null)
            return;
        dismissDialog();
        if (result) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.wallpaper_has_been_set_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both helpers skip the call once the activity is gone, so late network or Glide callbacks
     * cannot touch a detached dialog.
     */
    private void showProgressDialog(String message) {
        if (getActivity() != null && mProgressDialog != null)
            mProgressDialog.showDialog(message);
    }

    private void dismissDialog() {
        if (getActivity() != null && mProgressDialog != null)
            mProgressDialog.dismissDialog();
    }

    /**
     * Closes any open dialog before detaching, so it does not stay on screen after the fragment is
     * gone. onDestroy repeats this as a second point of cleanup.
     */
    @Override
    public void onDetach() {
        if (mProgressDialog != null)
            mProgressDialog.dismissDialog();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null)
            mProgressDialog.dismissDialog();
        super.onDestroy();
    }

    /**
     * Logs the screen visit each time this page becomes visible while it is added, which covers
     * paging back to this tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            logScreenVisitCustomEvent();
        }
    }

    /**
     * Reads mDeity directly, so it relies on the deity argument having been set by create.
     */
    private void logScreenVisitCustomEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mDeity.getName());
        bundle.putString("ref_id", mDeity.get_id());
        bundle.putString("tab_name", "Wallpaper");
        bundle.putString("screen_type", "deityDetail");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    /**
     * Resumes the save flow for the parked wallpaper only after code 124 is granted. On a denial,
     * mWallpaperDownloadRequest keeps its value until the next request overwrites it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the permission request is interrupted
        if (requestCode == 124 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            validateTokenAndGetWallpaperUrl(mWallpaperDownloadRequest);
            mWallpaperDownloadRequest = null;
        }
    }

}
