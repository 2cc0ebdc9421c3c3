/*
 * Shows a dialog where the user picks a download quality for one video or for every video in a
 * playlist, then starts the downloads. The arguments read in onCreate set the mode: a missing
 * "video" parcelable means playlist mode. Once the view exists, the token is validated. Then the
 * quality list is fetched for the video, or for the playlist's first song. A non-empty result
 * fills VideoQualityAdapter and reveals the OK button. OK applies the adapter's selected
 * resolution to each video and hands it to MediaDownloadManager, following the Wi-Fi-only
 * preference and skipping any video whose stored download status is 1 or 3.
 */
package com.quavidor.shakti.ui.mydownloads;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.model.VideoQualityListResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.network.VolleyManager;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.BaseDialogFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class OfflineVideoQualityDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = OfflineVideoQualityDialog.class.getSimpleName();
    private RecyclerView mVideoQualityList;
    private VideoQualityAdapter mVideoQualityAdapter;
    private AnyFontTextView mOkButton;
    private Video mVideo;
    private ProgressWheel mProgressWheel;
    private Playlist mPlaylist;
    private AnyFontTextView mErrorText;
    /**
     * Set once in onCreate from the arguments; both the quality-list fetch and the OK action
     * branch on it.
     */
    private VideoDownloadType mVideoDownloadType;

    private enum VideoDownloadType {
        DOWNLOAD_VIDEO,
        DOWNLOAD_PLAYLIST_VIDEO,
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments are absent, both fields stay null and the mode falls to playlist, whose
        // fetch returns at once on a null playlist.
        if (getArguments() != null) {
            mVideo = getArguments().getParcelable("video");
            mPlaylist = getArguments().getParcelable("video_playlist");
        }
        setVideoDownloadType();
    }

    private void setVideoDownloadType() {
        // Only the video argument is checked, so if both parcelables are supplied the single-video
        // path wins.
        if (mVideo == null) {
            mVideoDownloadType = VideoDownloadType.DOWNLOAD_PLAYLIST_VIDEO;
        } else {
            mVideoDownloadType = VideoDownloadType.DOWNLOAD_VIDEO;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Removes the title bar and clears the window background so the dialog's look comes from
        // the inflated layout alone.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_quality_dialog, container);
        initUi(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initUi has already bound mProgressWheel, which validateToken
        // shows first.
        validateToken();
    }

    private void validateToken() {
        showProgressWheel();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Callbacks can arrive after the fragment is detached; returning early avoids
                    // touching views or calling getString without an attached activity.
                    if (!isAdded())
                        return;
                    if (mVideoDownloadType == VideoDownloadType.DOWNLOAD_PLAYLIST_VIDEO) {
                        downloadPlaylistVideoQualityList();
                    } else {
                        downloadVideoQualityListFromServer();
                    }
                }

                @Override
                public void onFailed() {
                    if (!isAdded())
                        return;
                    // A failed renewal logs the user out and opens the login screen; this dialog
                    // is not dismissed on this path.
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            hideProgressWheel();
            // When offline, the dialog closes before the alert is raised, and the alert is shown
            // through mFragmentInteractionListener rather than inside this dialog.
            getDialog().dismiss();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void initUi(View view) {
        mVideoQualityList = (RecyclerView) view.findViewById(R.id.video_quality_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mVideoQualityList.setLayoutManager(linearLayoutManager);
        HorizontalDividerItemDecoration horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getActivity()).build();
        mVideoQualityList.addItemDecoration(horizontalDividerItemDecoration);
        // Starts empty; setData later fills this same list instance in place.
        mVideoQualityAdapter = new VideoQualityAdapter(getActivity(), new ArrayList<VideoQualityListResponse>());
        mVideoQualityList.setAdapter(mVideoQualityAdapter);
        // The list and the OK button stay hidden until a non-empty quality list arrives, so OK
        // cannot be pressed before the adapter has a row to select.
        mVideoQualityList.setVisibility(View.GONE);
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.dlg_close_btn);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mOkButton = (AnyFontTextView) view.findViewById(R.id.btn_click_to_conform);
        mErrorText = (AnyFontTextView) view.findViewById(R.id.video_quality_info_failed);
        mOkButton.setOnClickListener(this);
        imageViewClose.setOnClickListener(this);
        mOkButton.setVisibility(View.INVISIBLE);
    }


    private void downloadVideoQualityListFromServer() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Fetches quality options by the single video's id; the call carries TAG so onDetach
            // can cancel it.
            NetworkManager.getInstance(getActivity()).getVideoQualityList(getActivity(), mVideo.getId(), new ResponseCallback<GenericResponse<ArrayList<VideoQualityListResponse>>>() {
                @Override
                public void success(GenericResponse<ArrayList<VideoQualityListResponse>> response) {
                    if (!isAdded())
                        return;
                    hideProgressWheel();
                    // A null, invalid or empty response goes to the error view; only a list with
                    // at least one entry is shown.
                    if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                        showVideoQualityList(response.getData());
                    } else {
                        handelErrorCase();
                    }
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded())
                        return;
                    hideProgressWheel();
                    handelErrorCase();
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }


    private void downloadPlaylistVideoQualityList() {
        if (mPlaylist == null) return;
        // The quality options for the whole playlist come from its first song only, yet the chosen
        // resolution is later applied to every song.
        String id = mPlaylist.getSongs().get(0).getId();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getVideoQualityList(getActivity(), id, new ResponseCallback<GenericResponse<ArrayList<VideoQualityListResponse>>>() {
                @Override
                public void success(GenericResponse<ArrayList<VideoQualityListResponse>> response) {
                    if (!isAdded())
                        return;
                    hideProgressWheel();
                    if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                        showVideoQualityList(response.getData());
                    } else {
                        handelErrorCase();
                    }
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded())
                        return;
                    hideProgressWheel();
                    handelErrorCase();
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void showVideoQualityList(ArrayList<VideoQualityListResponse> videoQualities) {
        mVideoQualityList.setVisibility(View.VISIBLE);
        mVideoQualityAdapter.setData(videoQualities);
        mOkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides everything but the error text; the close button is left untouched, so it is the only
     * remaining action.
     */
    private void handelErrorCase() {
        mOkButton.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.GONE);
        mVideoQualityList.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_click_to_conform:
                if (PreferenceUtils.isUserLoggedIn(getActivity())) {
                    // Logged-in users trigger a rate-and-review notification before any download
                    // is attempted, whatever the download outcome.
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                }
                if (mVideoDownloadType == VideoDownloadType.DOWNLOAD_PLAYLIST_VIDEO) {
                    downloadPlayListVideo();
                } else {
                    downloadVideo();
                }
                break;
            case R.id.dlg_close_btn:
                getDialog().dismiss();
                break;
        }

    }

    private void downloadVideo() {
        if (mVideoQualityAdapter == null) {
            return;
        }
        VideoQualityListResponse videoQuality = mVideoQualityAdapter.getSelectedVideoQuality();
        // Status is looked up per video id and user id; for status 1 or 3 the method returns
        // without starting a download and without dismissing the dialog.
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                .getDownloadStatus(mVideo.getId(), PreferenceUtils.getUserId(getActivity()));
        if (downloadStatus == 1) {
            return;
        } else if (downloadStatus == 3) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The resolution is written into mVideo itself, so the chosen resolution travels with
            // the model passed to startDownload.
            if (videoQuality != null) {
                mVideo.setVideoResolution(videoQuality.getResolution());
            }
            // With the Wi-Fi-only preference on, a non-Wi-Fi connection only produces an alert and
            // no download starts.
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    boolean result = MediaDownloadManager.getInstance().startDownload(getActivity(), mVideo);
                    // A false result from startDownload is the only download outcome reported to
                    // the user.
                    if (!result) {
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed));
                    }
                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header), getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {
                boolean result = MediaDownloadManager.getInstance().startDownload(getActivity(), mVideo);
                if (!result) {
                    showMessage(getResources().getString(R.string.download_failed_title),
                            getResources().getString(R.string.download_failed));
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));

        }
        // Reached in every branch after the status check, including the offline and Wi-Fi-only
        // alerts.
        getDialog().dismiss();
    }


    /**
     * The Wi-Fi-only check here uses the video download preference, like the single-video path.
     * The dialog is dismissed only when startDownload runs.
     */
    private void downloadPlayListVideo() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    startDownload(mPlaylist);
                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header), getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {
                startDownload(mPlaylist);
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));

        }
    }


    private void startDownload(MediaModel mediaModel) {
        // Every entry of getSongs() is cast to Video, so the playlist's songs must be Video
        // instances for this loop to run.
        ArrayList<MediaModel> models = mediaModel.getSongs();
        // Read once before the loop, so every video in the playlist gets the same resolution.
        VideoQualityListResponse videoQuality = mVideoQualityAdapter.getSelectedVideoQuality();
        for (MediaModel media : models) {
            Video video = (Video) media;
            if (videoQuality != null) {
                video.setVideoResolution(videoQuality.getResolution());
            }
            // Songs with status 1 or 3 are skipped inside startDownloadingPlaylistVideo, and the
            // loop continues with the rest.
            startDownloadingPlaylistVideo(video);
        }
        // Dismissed once after the whole loop, even when every song was skipped.
        getDialog().dismiss();
    }


    private void startDownloadingPlaylistVideo(MediaModel model) {
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                                            .getDownloadStatus(model.getId(),PreferenceUtils.getUserId(getActivity()));
        if (downloadStatus == 1) {
            return;
        } else if (downloadStatus == 3) {
            return;
        }
        // This path does no network or Wi-Fi check of its own; downloadPlayListVideo did that once
        // for the whole playlist.
        MediaDownloadManager.getInstance().startDownload(getActivity(), model);
    }


    private void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    private void showMessage(String title, String message) {
        // Shows a single OK button with an empty negative label; the positive action does nothing
        // beyond closing the alert.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }


    private void launchLoginScreen() {
        // Logs out through the host listener before starting LoginActivity; the current activity
        // is not finished here.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity()!=null){
            // Cancels requests still queued under TAG, the tag given to the token and quality-list
            // calls, so their callbacks stop arriving once the fragment leaves its activity.
            VolleyManager.getInstance(getActivity()).cancelPendingRequests(TAG);
        }

    }
}
