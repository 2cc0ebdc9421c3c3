/*
 * Base for content fragments that share a header with search and notification buttons. Its
 * lifecycle callbacks drive its work: onActivityCreated runs initializeUi at once or after
 * getInitialDelay. onResume starts a two-second download refresh and subscribes to
 * NotificationManager events, and onPause undoes both, so refreshes and events reach a fragment
 * only while it is resumed. Received events go to abstract hooks the subclass implements, and
 * screen loads go through the host activity as IFragmentInteractionListener.
 */
package com.quavidor.shakti.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.ui.chromecast.CustomMediaRouteDialogFactory;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.notification.NotificationsFragment;
import com.quavidor.shakti.ui.search.SearchFragment;

public abstract class BaseFragment extends Fragment implements NotificationManager.Observer,
        View.OnClickListener {
    /**
     * Set in onAttach from the host activity and used to load the search and notification screens.
     */
    protected IFragmentInteractionListener mFragmentInteractionListener;
    /**
     * Together with mRunnable, this holds the repeating download refresh, which is recreated on
     * each onResume and cancelled in onPause.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Kept only when UI setup is delayed, so that onDestroyView can cancel a pending initializeUi.
     */
    private Handler mInitHandler;
    private Runnable mInitRunnable;

    protected abstract void initializeUi();

    /**
     * Milliseconds to wait before initializeUi runs. A value of 0 or less runs it at once.
     */
    protected abstract int getInitialDelay();

    protected abstract void updateNotificationCount(int notificationCount);

    protected abstract void onDeviceDeeLinked(Bundle bundle);

    protected abstract void updateDownloadInfo();

    protected abstract void onDownloadStatusChanged(Notification notification);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View searchButton = view.findViewById(R.id.search_button);
        RelativeLayout notificationBadge = (RelativeLayout) view.findViewById(
                R.id.notification_badge);
        // Both header buttons share this listener. It first pops back-stack entries and then opens
        // the chosen screen on top.
        View.OnClickListener mClickListener = v -> {
            popFragments();
            switch (v.getId()) {
                case R.id.search_button:
                    launchSearch();
                    break;
                case R.id.notification_badge:
                    launchNotificationListScreen();
                    break;
                default:
                    break;
            }
        };
        // Either view may be missing from a layout, so each one is wired only if it is found.
        if (notificationBadge != null) {
            notificationBadge.setOnClickListener(mClickListener);
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(mClickListener);
        }
    }

    /**
     * Pops nothing once the fragment is detached. A DeityFragment pops two entries when
     * DeityFragment.isPravachan() is true and three otherwise. Every other fragment pops two.
     */
    private void popFragments() {
        if (!isAdded()) {
            return;
        }
        if (this instanceof DeityFragment) {
            if (DeityFragment.isPravachan()) {
                popBackStack(2);
            } else {
                popBackStack(3);
            }
        } else {
            popBackStack(2);
        }
    }

    /**
     * Checks the entry count once and then requests count pops. Each popBackStack call is queued,
     * so the pops run later in order. For example, a count of 3 with five entries leaves two.
     */
    private void popBackStack(@SuppressWarnings("SameParameterValue") int count) {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < count; i++) {
                //noinspection ConstantConditions
                getFragmentManager().popBackStack();
            }
        }
    }

    private void launchNotificationListScreen() {
        // Adds the notification list over the current screen in child_layout_container and records
        // it on the back stack, so back returns to the previous screen.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, new NotificationsFragment(),
                NotificationsFragment.class.getSimpleName(), R.anim.push_left_in,
                R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mFragmentInteractionListener =
                    (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    protected void hide_keyboard(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDownloadStatus();
        addNotificationObserver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A Handler built this way uses the calling thread's looper, here the main thread, so a
        // delayed initializeUi runs there too.
        Handler handler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                initializeUi();
            }
        };
        int delay = getInitialDelay();
        // For example, a delay of 300 posts initializeUi to run 300 ms later unless onDestroyView
        // removes it first. A delay of 0 calls it immediately.
        if (delay > 0) {
            mInitHandler = handler;
            mInitRunnable = mRunnable;
            handler.postDelayed(mRunnable, delay);
        } else {
            initializeUi();
        }
    }

    /**
     * Registers for seven event types. onPause unregisters all of them together through
     * removeObserver(this).
     */
    private void addNotificationObserver() {
        NotificationManager.getInstance()
                .addObserver(Notification.ENCRYPTION_COMPLETE, this);
        NotificationManager.getInstance()
                .addObserver(Notification.ENCRYPTION_FAILED, this);
        NotificationManager.getInstance()
                .addObserver(Notification.DOWNLOAD_FAILED, this);
        NotificationManager.getInstance()
                .addObserver(Notification.DOWNLOAD_STARTED, this);
        NotificationManager.getInstance()
                .addObserver(Notification.UPDATE_NOTIFICATION_COUNT, this);
        NotificationManager.getInstance()
                .addObserver(Notification.DEVICE_DEELINKED, this);
        NotificationManager.getInstance()
                .addObserver(Notification.LOGIN_DEVICES_DELINK, this);
    }

    /**
     * The runnable calls updateDownloadInfo and then posts itself again, so it runs every 2000 ms
     * until removeDownloadCallback removes it. The first run comes 2000 ms after resume.
     */
    protected void updateDownloadStatus() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                updateDownloadInfo();
                mHandler.postDelayed(this, 2000);
            }
        };
        mHandler.postDelayed(mRunnable, 2000);
    }

    private void removeDownloadCallback() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void removeNotificationObserver() {
        NotificationManager.getInstance().removeObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeDownloadCallback();
        removeNotificationObserver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mInitHandler != null) {
            mInitHandler.removeCallbacks(mInitRunnable);
        }
    }

    /**
     * Download and encryption events refresh the offline track list before calling
     * onDownloadStatusChanged. A notification count of 0 or less is ignored and leaves the badge
     * as it was. DEVICE_DEELINKED reaches the subclass only while the fragment is attached.
     * Subscribed events with no case here are ignored.
     */
    @Override
    public void update(Notification notification, Bundle bundle) {
        switch (notification) {
            case DOWNLOAD_STARTED:
            case ENCRYPTION_COMPLETE:
            case ENCRYPTION_FAILED:
            case DOWNLOAD_FAILED:
                MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());
                onDownloadStatusChanged(notification);
                break;
            case UPDATE_NOTIFICATION_COUNT:
                int notificationCount = bundle.getInt("notification_count", 0);
                if (notificationCount > 0) {
                    updateNotificationCount(notificationCount);
                }
                break;
            case DEVICE_DEELINKED:
                if (isAdded()) {
                    onDeviceDeeLinked(bundle);
                }
                break;
        }
    }

    /**
     * Returns early when the layout has no cast button. Otherwise it limits the button's routes to
     * Cast devices for the given receiver id and uses the app's own route dialog.
     */
    public void setMediaRouteButton(MediaRouteButton mediaRouteButton) {
        if (mediaRouteButton == null) {
            return;
        }
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent
                .categoryForCast("YOUR_CAST_APP_ID"))
                .build();
        mediaRouteButton.setRouteSelector(mediaRouteSelector);
        mediaRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());
    }

    protected void launchSearch() {
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, new SearchFragment(),
                SearchFragment.TAG, R.anim.push_left_in,
                R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * A count of 0 or less hides the badge text. For example, a count of 5 shows it with the text
     * "5".
     */
    protected void setNotificationCount(View rootView, int count) {
        if (rootView != null) {
            TextView notificationCount =
                    (TextView) rootView.findViewById(R.id.notification_count);
            if (notificationCount != null) {
                if (count <= 0) {
                    notificationCount.setVisibility(View.GONE);
                } else {
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Chosen by callers of loadFragment and dispatched in BaseActivity.performFragmentTranscation.
     */
    public enum FragmentTransactionType {ADD, REPLACE, ADD_TO_BACK_STACK_AND_REPLACE,POP_BACK_STACK_AND_REPLACE, CLEAR_BACK_STACK_AND_REPLACE, ADD_TO_BACK_STACK_AND_ADD}

    public enum FragmentType {MY_FAVORITE, MY_BOOKMARK, MY_OFFLINE, MY_PLAYLIST_AUDIO, MY_PLAYLIST_VIDEO, MY_PLAYLIST_DETAIL, GENERAL, WHATSNEW, RECOMMENDATIONS, POOJA};
}
