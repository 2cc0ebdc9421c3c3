/*
 * Account screen that shows the stored profile name, city and picture, offers buttons that open
 * child screens, and shows subscription details. onCreateView logs the visit and binds the toolbar
 * and views. If the device is online, it then validates the token. On success it requests the
 * subscription status from the server, saves the returned dates through Utils and fills the
 * subscription section from those saved values. Each button pushes a child fragment onto the back
 * stack in child_layout_container. Alerts and navigation go through mFragmentInteractionListener,
 * and network callbacks return early once the fragment is no longer added.
 */
package com.quavidor.shakti.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CropCircleTransformation;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.SubscriptionStatus;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.bookmark.MyBookmarkFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.mydownloads.MyDownloadsFragment;
import com.quavidor.shakti.ui.myfavourites.MyFavouritesFragment;
import com.quavidor.shakti.ui.mylinkeddevices.MyLinkedDevicesFragment;
import com.quavidor.shakti.ui.myplaylist.MyPlayListsFragment;
import com.quavidor.shakti.ui.settings.SettingFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.ui.widget.SquareButton;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.UUID;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MyAccountFragment.class.getSimpleName();
    private SquareButton mBtnFavourites;
    private SquareButton mBtnBookmarks;
    private SquareButton mBtnOfflineTracks;
    private SquareButton mBtnLinkDevices;
    private SquareButton mBtnMyPlayLists;
    private SquareButton mBtnSettings;
    private AnyFontTextView mProfileName;
    private AnyFontTextView mLocation;
    private ImageView mProfilePic;
    /**
     * Glide's shared bitmap pool, taken in initializeUI and handed to CropCircleTransformation
     * when the profile picture is loaded.
     */
    private BitmapPool mPool;
    private ImageView mProfilePicBorder;
    private AnyFontTextView mSubscriptionTitle;
    private AnyFontTextView mSubscriptionDate;
    private AnyFontTextView mSubscriptionExpiryDate;
    private AnyFontTextView mNextBilling;
    private AnyFontTextView mNextBillingDate;
    private ProgressWheel mProgressWheel;
    private LinearLayout mNextBillingLayout;
    private LinearLayout mSubscriptionDateLayout;
    private LinearLayout mSubscriptionLayout;
    private MediaRouteButton mMediaRouteButton;


    /**
     * The order of these calls matters. initToolBar assigns mMediaRouteButton before it is passed
     * to setMediaRouteButton. initializeUI binds the progress wheel and subscription views before
     * validateToken can reach checkSubscriptionStatus, which uses them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevoteTracker.get().logScreenVisits("Account", null, true);
        View view = inflater.inflate(R.layout.my_account_fragment, container, false);
        initToolBar(view);
        initializeUI(view);
        setMediaRouteButton(mMediaRouteButton);
        validateToken();
        logScreenVisitEvent();
        return view;
    }


    @Override
    protected void initializeUi() {
    }

    @Override
    protected void onDeviceDeeLinked(final Bundle args) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(final Notification event) {

    }


    /**
     * Sends a browse event with two string params, a fixed "account" type and the localized screen
     * label, to AnalyticsManager.
     */
    private void logScreenVisitEvent() {
        Bundle params = new Bundle();
        params.putString("screen_type", "account");
        params.putString("screen_name", getString(R.string.my_account_label));
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    /**
     * Sets the toolbar title, routes the back button to onClick and keeps the media route button
     * for onCreateView.
     */
    private void initToolBar(View view) {
        AnyFontTextView toolBarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.my_account_label));
        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    /**
     * Every findViewById cast assumes my_account_fragment contains these ids with these view
     * types; a missing id would leave a field null and fail at the first setText or
     * setOnClickListener.
     */
    private void initializeUI(View view) {
        mPool = Glide.get(getActivity()).getBitmapPool();
        mBtnFavourites = (SquareButton) view.findViewById(R.id.btn_favourites);
        mBtnBookmarks = (SquareButton) view.findViewById(R.id.btn_bookmarks);
        mBtnOfflineTracks = (SquareButton) view.findViewById(R.id.btn_offline_tracks);
        mBtnLinkDevices = (SquareButton) view.findViewById(R.id.btn_link_devices);
        mBtnMyPlayLists = (SquareButton) view.findViewById(R.id.btn_my_playlists);
        mBtnSettings = (SquareButton) view.findViewById(R.id.btn_settings);
        mProfileName = (AnyFontTextView) view.findViewById(R.id.txt_user_name);
        mLocation = (AnyFontTextView) view.findViewById(R.id.txt_user_location);
        mProfilePic = (ImageView) view.findViewById(R.id.img_user_profile_pic);
        mProfilePicBorder = (ImageView) view.findViewById(R.id.img_user_profile_border);
        mSubscriptionTitle = (AnyFontTextView) view.findViewById(R.id.subscription_title);
        mSubscriptionDate = (AnyFontTextView) view.findViewById(R.id.txt_subscribed_date);
        mSubscriptionExpiryDate = (AnyFontTextView) view.findViewById(R.id.txt_expiry_date);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mNextBillingLayout = (LinearLayout) view.findViewById(R.id.next_billing_date_layout);
        mSubscriptionDateLayout = (LinearLayout) view.findViewById(R.id.date_of_subscription_layout);
        mNextBilling = (AnyFontTextView) view.findViewById(R.id.next_billing);
        mNextBillingDate = (AnyFontTextView) view.findViewById(R.id.next_billing_date);
        mSubscriptionLayout = (LinearLayout) view.findViewById(R.id.subscription_linear_layout);

        // The name comes from Utils and the city from the "city" shared preference, so both show
        // what was stored earlier and no request is made here.
        mProfileName.setText(Utils.getDisplayProfileName(getActivity()));
        mLocation.setText(PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "city"));
        setProfilePic();
        mBtnFavourites.setOnClickListener(this);
        mBtnBookmarks.setOnClickListener(this);
        mBtnOfflineTracks.setOnClickListener(this);
        mBtnLinkDevices.setOnClickListener(this);
        mBtnMyPlayLists.setOnClickListener(this);
        mBtnSettings.setOnClickListener(this);
    }


    /**
     * Each handled id maps to one navigation action; clicks on any other view fall through the
     * switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.btn_favourites:
                launchMyFavourites();
                break;
            case R.id.btn_bookmarks:
                launchMyBookmark();
                break;
            case R.id.btn_offline_tracks:
                launchMyDownload();
                break;
            case R.id.btn_link_devices:
                launchMyLinkedDevices();
                break;
            case R.id.btn_my_playlists:
                launchMyPlaylist();
                break;
            case R.id.btn_settings:
                launchSettings();
                break;
        }
    }

    /**
     * Reads the picture URL from the "profilePicUrl" preference. When it is empty or missing,
     * nothing is loaded and the ImageView keeps whatever the layout gives it.
     */
    private void setProfilePic() {
        String imageUrl = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "profilePicUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            CropCircleTransformation circleTransformation = new CropCircleTransformation(mPool);
            if (!TextUtils.isEmpty(imageUrl)) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                // A fresh random signature gives each load a new cache key, so earlier cached
                // copies are not matched and the picture is fetched again every time this screen
                // is built.
                requestOptions.signature(new ObjectKey(UUID.randomUUID().toString()));
                RequestOptions.bitmapTransform(circleTransformation);
                requestOptions.placeholder(R.drawable.photo_image);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

                // Glide.with(this) ties the request to this fragment's lifecycle. centerCrop then
                // circleCrop make the image round, and the placeholder shows while it loads.
                Glide.with(this).load(imageUrl)
                        .apply(requestOptions)
                        .centerCrop()
                        .circleCrop()
                        .listener(new RequestListener<Drawable>() {
                            // Returning false lets Glide carry on with its normal handling, so the
                            // error or the loaded drawable still reaches the target.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(mProfilePic);

            } else {
                Glide.with(this).load(R.drawable.photo_image)
                        .centerCrop()
                        .circleCrop()
                        .apply(RequestOptions.bitmapTransform(circleTransformation).centerCrop().placeholder(R.drawable.photo_image)).into(mProfilePic);
            }


        }
    }

    /**
     * All six launch methods share the same pattern: the same container, the push_left_in and
     * push_right_out animations, and ADD_TO_BACK_STACK_AND_ADD. The new screen is therefore added
     * over this one, and back returns here. Favourites and downloads are built through
     * newInstance(false); the others use their no-argument constructors.
     */
    public void launchMyFavourites() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, MyFavouritesFragment.newInstance(false), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void launchMyBookmark() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, new MyBookmarkFragment(), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void launchMyDownload() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, MyDownloadsFragment.newInstance(false), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void launchMyPlaylist() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, new MyPlayListsFragment(), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void launchSettings() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, new SettingFragment(), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void launchMyLinkedDevices() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, new MyLinkedDevicesFragment(), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Fills the subscription section from values saved earlier through Utils, not from a server
     * response, so it works both after a fresh status fetch and as a fallback after a failed one.
     * The status check uses equalsIgnoreCase, so "SUBSCRIBED" matches while "free" hides the
     * section.
     */
    public void setSubscriptionDates() {
        final String userStatus = Utils.getUserStatus(getActivity());
        if ("subscribed".equalsIgnoreCase(userStatus)) {

            // The start date is checked twice: a null value and an empty string both hide the
            // whole subscription layout.
            if (Utils.getSubscriptionDate(getActivity()) != null) {
                mSubscriptionTitle.setText(getString(R.string.subscribed_title));
                final String date = Utils.getSubscriptionDate(getActivity());
                if (!TextUtils.isEmpty(date)) {
                    mSubscriptionDate.setText(date);

                    // A missing or empty expiry date leaves the section visible but skips setting
                    // the expiry text and the next-billing text. The billing text is built from
                    // the expiry date with the time part stripped by
                    // Utils.getExpiryDateWithoutTime.
                    if (Utils.getSubscriptionExpiryDate(getActivity()) != null) {
                        final String expiryDate = Utils.getSubscriptionExpiryDate(getActivity());
                        if (!TextUtils.isEmpty(expiryDate)) {
                            mSubscriptionExpiryDate.setText(expiryDate);
                            mNextBillingDate.setText(getString(R.string.next_billing_date, Utils.getExpiryDateWithoutTime(expiryDate)));
                        }
                    }
                } else {
                    mSubscriptionLayout.setVisibility(View.GONE);
                }
            } else {
                mSubscriptionLayout.setVisibility(View.GONE);
            }
        } else {
            mSubscriptionLayout.setVisibility(View.GONE);
        }


        // Runs after every branch above, so the next-billing row is hidden on all paths, even when
        // its text was just set.
        mNextBillingLayout.setVisibility(View.GONE);
    }
    /**
     * Passes this fragment's root view to BaseFragment.setNotificationCount along with the new
     * count.
     */
    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only when a network is connected is the token checked, and only a successful check leads on
     * to checkSubscriptionStatus. Offline, an alert is shown and no subscription request is made,
     * so the section keeps its layout defaults.
     */
    public void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached, when getActivity and
                    // getString would not work, so the step stops there.
                    if (!isAdded()) {
                        return;
                    }
                    checkSubscriptionStatus();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Shows the progress wheel, then asks NetworkManager for the subscription status, tagged with
     * TAG.
     */
    public void checkSubscriptionStatus() {
        showProgressWheel();
        NetworkManager.getInstance(getActivity()).getSubscriptionStatus(getActivity(), new ResponseCallback<GenericResponse<SubscriptionStatus>>() {
            @Override
            public void success(GenericResponse<SubscriptionStatus> response) {
                if (!isAdded()) {
                    return;
                }
                // A valid response is saved and displayed. A non-null but invalid one shows the
                // general subscription error alert.
                if (response != null) {
                    hideProgressWheel();
                    if (response != null && response.isValidResponse()) {
                        handleSubscriptionStatusResponse(response);
                    } else {
                        handelErrorCase(null);
                    }
                }
            }

            // On a request failure, the section is filled from previously saved values instead of
            // fresh ones.
            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                setSubscriptionDates();
                hideProgressWheel();
            }
        }, TAG);
    }

    /**
     * Saving must come before setSubscriptionDates, because that method reads the dates back
     * through Utils rather than from the response.
     */
    private void handleSubscriptionStatusResponse(GenericResponse<SubscriptionStatus> response) {

        saveSubscriptionInformation(response.getData());
        setSubscriptionDates();
    }

    /**
     * Checks the token the same way validateToken does and shows the same offline alert. Its
     * success and failure callbacks only check isAdded and take no further action.
     */
    private void validateTokenAndRestoreSubscription() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Each timestamp is converted with Utils.getStartDate and stored only when non-empty; an empty
     * one leaves the stored value untouched. The user is marked subscribed on every call, even
     * when the data is null.
     */
    private void saveSubscriptionInformation(SubscriptionStatus subscribedInfo) {
        if (subscribedInfo != null && !TextUtils.isEmpty(subscribedInfo.getCreatedTimestamp())) {

            Utils.setSubscriptionDate(getActivity(), Utils.getStartDate(subscribedInfo.getCreatedTimestamp()));
        }

        if (subscribedInfo != null && !TextUtils.isEmpty(subscribedInfo.getExpireTimestamp())) {
            Utils.setSubscriptionExpiryDate(getActivity(), Utils.getStartDate(subscribedInfo.getExpireTimestamp()));
        }
        Utils.setIsUserSubscribed(getActivity(), true);
    }

    public void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }


    public void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * A null error, which is what checkSubscriptionStatus passes, selects the general subscription
     * message. Only an error that reports an available response shows its meta.debugMessage.
     */
    private void handelErrorCase(ErrorResponse error) {

        if (error != null && error.isErrorResponseAvailable()) {
            showMessage(getString(R.string.subscription), error.meta.debugMessage);
        } else {
            showMessage(getString(R.string.subscription), getString(R.string.subscription_general_error_message));
        }
    }

    /**
     * Shows a one-button alert with an OK label, an empty second label and a positive action that
     * does nothing. The remaining arguments are a null listener and false.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
            }
        }, null, false);
    }

    /**
     * Reports an initial delay of zero to BaseFragment.
     */
    @Override
    protected int getInitialDelay() {
        return 0;
    }

}
