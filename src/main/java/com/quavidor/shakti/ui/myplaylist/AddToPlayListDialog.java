/*
 * Shows a dialog that lets the user add one media item, passed in the fragment arguments under
 * "song", to a playlist on the server. It can add to an existing playlist picked from a list, or
 * to a new playlist named in a text field. After the arguments are read, the audio or video
 * playlist type is fixed, and the playlists of that type are loaded once the session token has
 * been validated. A row tap only records the chosen playlist. The add or edit button then
 * validates the token again and sends the add request. On success a second dialog opens whose
 * playlist name can be tapped to broadcast the playlist through NotificationManager. Callbacks
 * bail out when the fragment is no longer added, and pending requests tagged with TAG are
 * cancelled on destroy.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.network.VolleyManager;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.BaseDialogFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AddToPlayListDialog extends BaseDialogFragment implements View.OnClickListener, AddToPlayListAdapter.IPlaylistItemClickListener {

    Dialog dialog;
    /**
     * Used as the Volley request tag for every request sent from this class and as the cancel key
     * in onDestroy, so all instances share one tag.
     */
    private static final String TAG = AddToPlayListDialog.class.getSimpleName();

    // UI references.
    private AddToPlayListAdapter mAddToPlayListAdapter;
    private ProgressWheel mProgressWheel;
    private RecyclerView mPlayList;
    private EditText mPlaylistEditText;
    private AnyFontTextView mEditButton;
    private AnyFontTextView mAddButton;
    private AnyFontTextView mErrorText;
    private AnyFontTextView mDialogTitle;
    private ImageView mDialogCloseButton;
    /**
     * The item being added, read in onCreate. Every network and message path below dereferences
     * it, so it must be non-null by the time the user acts.
     */
    private MediaModel mSelectedSong;
    /**
     * Set only by onPlaylistItemClicked; when non-null, the add button targets this playlist
     * instead of the typed name.
     */
    private Playlist mSelectedPlaylist;
    /**
     * Either "video" or "audio" once onCreate has seen a song. It stays null when arguments are
     * missing or hold no song, which sends the empty-list message to its generic branch.
     */
    private String mPlaylistType;
    /**
     * Set by createPlaylist so a successful add-by-name also logs a Playlist_Created event;
     * nothing in this class clears it again.
     */
    private boolean mIsCreatePlaylistEvent = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the keyboard closed when the dialog opens and stops the window from resizing when
        // it does appear.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Returning early leaves mPlaylistType null, so the playlist request and the hint fall
            // back to their non-video branches.
            mSelectedSong = getArguments().getParcelable("song");
            if (mSelectedSong == null) {
                return;
            }
            setMediaType(mSelectedSong);
        }
    }

    private void setMediaType(MediaModel mSelectedSong) {
        // Anything that is not a Video counts as audio, including chapters, mantras and plain
        // songs.
        if (mSelectedSong instanceof Video) {
            mPlaylistType = "video";
        } else {
            mPlaylistType = "audio";
        }
    }

    /**
     * Maps a media type to the name the server requests use: the five listed types pass through
     * with their original case, and any other value becomes "song". For example "aarti" stays
     * "aarti" and "bhajan" becomes "song". A null type would throw here.
     */
    private String getMediaType(String type) {
        if (type.equalsIgnoreCase("aarti") || type.equalsIgnoreCase("chapter") || type.equalsIgnoreCase("mantra") || type.equalsIgnoreCase("stotra") || type.equalsIgnoreCase("video")) {
            return type;
        }
        return "song";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.add_to_playlist_dialog, container);
        initUi(view);
        setHintText();
        setDialogTitle();
        return view;
    }

    private void setHintText() {
        // Constant-first equals keeps this working when mPlaylistType is still null, which picks
        // the audio wording.
        if ("video".equals(mPlaylistType)) {
            mPlaylistEditText.setHint(String.format(getString(R.string.playlist_hint_text), getString(R.string.video)));
        } else {
            mPlaylistEditText.setHint(String.format(getString(R.string.playlist_hint_text), getString(R.string.audio)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyBord();
    }

    private void hideSoftKeyBord() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing has focus, so there is no keyboard to hide
        if (getActivity().getCurrentFocus() == null) {
            return;
        }
        // HIDE_IMPLICIT_ONLY leaves the keyboard up when the user opened it explicitly, and the
        // edit button's window token serves as the dialog window.
        imm.hideSoftInputFromWindow(mEditButton.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Used when closing, with flag 0 so the keyboard is hidden however it was opened; both null
     * checks avoid a crash once the view is gone.
     */
    private void hideSoftKeyBordOnClose() {
        if (getView() == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void setDialogTitle() {
        if (mSelectedSong == null) {
            return;
        }
        mDialogTitle.setText(getString(R.string.playlist_dialog_title, getMediaName(mSelectedSong)));
    }

    private void initUi(View view) {
        mPlayList = (RecyclerView) view.findViewById(R.id.add_to_playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mPlayList.setLayoutManager(layoutManager);
        mPlayList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .build());
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mAddButton = (AnyFontTextView) view.findViewById(R.id.add_button);
        // The adapter starts empty; rows arrive later through showPlaylist once the server
        // responds.
        mAddToPlayListAdapter = new AddToPlayListAdapter(getActivity(), new ArrayList<>());
        // Row taps come back to onPlaylistItemClicked, which only stores the selection.
        mAddToPlayListAdapter.setPlaylistItemClickListener(this);
        mPlayList.setAdapter(mAddToPlayListAdapter);
        mErrorText = (AnyFontTextView) view.findViewById(R.id.playlist_info_failed);
        mDialogCloseButton = (ImageView) view.findViewById(R.id.dlg_close_btn);
        mPlaylistEditText = (EditText) view.findViewById(R.id.edit_text_add_playlist);
        mDialogTitle = (AnyFontTextView) view.findViewById(R.id.playlist_dialog_title);
        mEditButton = (AnyFontTextView) view.findViewById(R.id.add_to_playlist_edit_button);
        mDialogCloseButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The playlist load starts only once the activity exists, because the token check and the
        // network call need getActivity().
        validateTokenForPlaylist();
    }

    private void validateTokenForPlaylist() {
        if (!isAdded()) {
            return;
        }
        // The wheel stays visible through the token check and is hidden by the playlist callbacks,
        // or right away here when offline.
        showProgressWheel();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getPlayList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    // A failed token renewal ends the session and opens login instead of showing
                    // an error in the dialog.
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            hideProgressWheel();
            // Offline at open time the dialog closes at once, and only the network alert remains.
            getDialog().dismiss();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /*
    Get playlist from server and show in the ui
     */
    private void getPlayList() {
        if (!isAdded()) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getPlaylists(getActivity(), mPlaylistType, new ResponseCallback<GenericResponse<ArrayList<Playlist>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Playlist>> response) {

                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    // A null, invalid or empty response all lead to the same empty-state text,
                    // chosen by media type.
                    if (null == response || !response.isValidResponse() || response.getData().size() <= 0) {

                        // For example, with mPlaylistType "video" the message is the no-playlist
                        // format filled with the video string; a null type gets the generic
                        // playlist_no_available text.
                        if ("video".equals(mPlaylistType)) {
                            handelErrorCase(String.format(getString(R.string.no_media_playlist_availabe), getString(R.string.video)));
                        } else if ("audio".equals(mPlaylistType)) {
                            handelErrorCase(String.format(getString(R.string.no_media_playlist_availabe), getString(R.string.audio)));
                        } else {
                            handelErrorCase(getString(R.string.playlist_no_available));
                        }

                    } else {
                        showPlaylist(response.getData());
                    }
                }

                @Override
                public void failure(ErrorResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    handelPlaylistError();
                }
            }, TAG);
        } else {
            // Unlike the offline branch in validateTokenForPlaylist, this path leaves the dialog
            // and the progress wheel as they are.
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Same three-way choice as the empty-response branch, so a request failure looks to the user
     * like having no playlists.
     */
    private void handelPlaylistError() {

        if ("video".equals(mPlaylistType)) {
            handelErrorCase(String.format(getString(R.string.no_media_playlist_availabe), getString(R.string.video)));
        } else if ("audio".equals(mPlaylistType)) {
            handelErrorCase(String.format(getString(R.string.no_media_playlist_availabe), getString(R.string.audio)));
        } else {
            handelErrorCase(getString(R.string.playlist_no_available));
        }
    }

    private void showPlaylist(ArrayList<Playlist> data) {
        mPlayList.setVisibility(View.VISIBLE);
        mAddToPlayListAdapter.setData(data);
    }

    /**
     * Hides both the wheel and the list so only the error text shows; an empty message keeps
     * whatever text the layout already has.
     */
    private void handelErrorCase(String errorMsg) {
        mProgressWheel.setVisibility(View.GONE);
        mPlayList.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorMsg)) {
            mErrorText.setText(errorMsg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_close_btn:
                hideSoftKeyBordOnClose();
                getDialog().dismiss();
                break;
            case R.id.add_button:
                handelAddButtonClick();
                break;
            case R.id.add_to_playlist_edit_button:
                // Hides the keyboard before the create request so the progress wheel and later
                // alerts are not covered.
                hideSoftKeyBord();
                createPlaylist();
                break;
        }
    }

    /**
     * A selected row always wins over typed text: with both present, the song goes to the selected
     * playlist and the name field is ignored.
     */
    private void handelAddButtonClick() {
        if (mSelectedPlaylist != null) {
            addSongToSelectedPlayList();
        } else {
            String playlistName = mPlaylistEditText.getText().toString();
            if (!TextUtils.isEmpty(playlistName)) {
                addSongToPlaylist(playlistName);
            } else {
                // The empty-name alert reuses the create_playlist string upper-cased as its title.
                showMessage(getString(R.string.create_playlist).toUpperCase(), getString(R.string.enter_playlist_name_error_message));
            }
        }
    }

    private void addSongToSelectedPlayList() {
        // An empty playlist cannot hold the item already, so the duplicate check is skipped.
        if (mSelectedPlaylist.getSongs().isEmpty()) {
            addSongToSelectedPlaylist();
        } else {
            //Check whether song already present in selected playlist or not
            if (mSelectedPlaylist.getSongs().contains(mSelectedSong)) {
                if (mPlaylistType == "audio") {
                    // Mantras get their own already-added wording; other audio types share the
                    // generic one.
                    if ("mantra".equals(mSelectedSong.getMediaType())) {
                        showMessage(String.format(getString(R.string.add_to_playlist_title), getString(R.string.audio_caps)), getString(R.string.already_added_playlist));
                    } else {
                        showMessage(String.format(getString(R.string.add_to_playlist_title), getString(R.string.audio_caps)), getString(R.string.playlist_selected_song_already_added));
                    }
                } else if (mPlaylistType == "video") {
                    showMessage(String.format(getString(R.string.add_to_playlist_title), getString(R.string.video_caps)), getString(R.string.playlist_selected_video_already_added));
                }
            } else {
                addSongToSelectedPlaylist();
            }
        }
    }


    /*
    Create playlist with the specified name
     */
    private void createPlaylist() {
        String playlistName = mPlaylistEditText.getText().toString();
        if (!TextUtils.isEmpty(playlistName)) {
            // Marks this add as a creation so the success path logs Playlist_Created; the
            // add-button route by typed name leaves the flag unchanged.
            mIsCreatePlaylistEvent = true;
            addSongToPlaylist(playlistName);
        } else {
            showMessage(getString(R.string.create_playlist).toUpperCase(), getString(R.string.enter_playlist_name_error_message));
        }
    }

    /*
    Add the selected song to the specified playlist
     */
    private void addSongToPlaylist(final String playlistName) {
        // Each add path goes through a token check first, so requests never run with a token that
        // failed renewal.
        validateTokenForAddToPlaylist(playlistName);
    }

    private void addSongToSelectedPlaylist() {
        validateTokenForAddToSelectedPlaylist();
    }

    private void validateTokenForAddToPlaylist(final String playlistName) {
        // The wheel is shown before the connectivity check and hidden right away when offline, so
        // it never stays up without a pending request.
        showProgressWheel();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    addSongToPlaylistRequest(playlistName);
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
            hideProgressWheel();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void validateTokenForAddToSelectedPlaylist() {
        showProgressWheel();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    addSongToSelectedPlaylistRequest();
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
            hideProgressWheel();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /*
    Add song to Playlist request to server
     */
    private void addSongToPlaylistRequest(final String playlistName) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Sends the playlist type, the normalized media type from getMediaType and the item id
            // together with the typed name, for the server to attach the item to a playlist of
            // that name.
            NetworkManager.getInstance(getActivity()).getAddSongToPlaylist(getActivity(), mPlaylistType, getMediaType(mSelectedSong.getMediaType()), mSelectedSong.getId(), playlistName, new ResponseCallback<GenericResponse<Playlist>>() {
                @Override
                public void success(GenericResponse<Playlist> response) {
                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    if (null == response || !response.isValidResponse()) {
                        // The failure text is formatted with the raw media type of the item, not
                        // the normalized one.
                        showMessage(getString(R.string.error), getString(R.string.failed_to_add_song_playlist, mSelectedSong.getMediaType()));

                    } else {
                        // The typed name is passed on so the success dialog uses it and the
                        // playlist object returned by the server.
                        showAddToPlaylistSuccessDialog(playlistName, response.getData());
                        if (mIsCreatePlaylistEvent) {
                            logPlaylistCreationEvent(playlistName);
                        }
                    }
                }

                @Override
                public void failure(ErrorResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    handelAddToPlaylistError(response);
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void logPlaylistCreationEvent(final String playlistName) {
        Map<String, String> params = new HashMap<>();
        params.put("Created_Playlist_Name", playlistName);
        // Logged through DevoteTracker with the new name under Created_Playlist_Name; the empty
        // string fills the label argument.
        DevoteTracker.get().logEvent("Playlist_Created", "Playlist_Created", "", params, true);
    }

    /*
       Add selected song to selected playlist
    */
    private void addSongToSelectedPlaylistRequest() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Sends the full id map from getSongId, the playlist's existing items plus the new one
            // grouped by type, along with the selected playlist's id.
            NetworkManager.getInstance(getActivity()).getAddSongToSelectedPlaylist(getActivity(), mPlaylistType, getMediaType(mSelectedSong.getMediaType()), mSelectedPlaylist.getId(), getSongId(), new ResponseCallback<GenericResponse<Playlist>>() {
                @Override
                public void success(GenericResponse<Playlist> response) {
                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    if (null == response || !response.isValidResponse()) {
                        showMessage(getString(R.string.error), getString(R.string.failed_to_add_song_playlist, mSelectedSong.getMediaType()));

                    } else {
                        // A null name tells the success dialog to take its name and playlist from
                        // mSelectedPlaylist instead of the response.
                        showAddToPlaylistSuccessDialog(null, response.getData());
                    }
                }

                @Override
                public void failure(ErrorResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    handelAddToPlaylistError(response);
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    @NonNull
    private Map<String, String> getSongId() {
        ArrayList<MediaModel> songs = mSelectedPlaylist.getSongs();
        // The new item is appended to the list returned by getSongs so its id lands in the map
        // next to the existing ones.
        songs.add(mSelectedSong);
        Map<String, String> songParam = new HashMap<>();

        // Repeated types simply overwrite the same key with an identical value, so the loop's
        // result does not depend on order.
        for (MediaModel f : songs) {
            if (f.getMediaType().equalsIgnoreCase("aarti")) {
                songParam.put(f.getMediaType(), getSongsOfMediaType(f.getMediaType(), songs));
            } else if (f.getMediaType().equalsIgnoreCase("chapter")) {
                songParam.put(f.getMediaType(), getSongsOfMediaType(f.getMediaType(), songs));
            } else if (f.getMediaType().equalsIgnoreCase("mantra")) {
                songParam.put(f.getMediaType(), getSongsOfMediaType(f.getMediaType(), songs));
            } else if (f.getMediaType().equalsIgnoreCase("stotra")) {
                songParam.put(f.getMediaType(), getSongsOfMediaType(f.getMediaType(), songs));
            } else if (f.getMediaType().equalsIgnoreCase("video")) {
                songParam.put(f.getMediaType(), getSongsOfMediaType(f.getMediaType(), songs));
            } else {
                // All types outside the five named ones are grouped under the single key "song".
                songParam.put("song", getSongsOfOtherTypes(songs));
            }
        }
        return songParam;
    }

    private String getSongsOfMediaType(final String songType, ArrayList<MediaModel> songs) {
        ArrayList<String> audioIds = new ArrayList<>();
        for (MediaModel f : songs) {
            // Matches types by exact, case-sensitive equality, so only ids whose type string
            // matches songType go into the array.
            if (f.getMediaType().equals(songType)) {
                audioIds.add(f.getId());
            }
        }
        return new JSONArray(audioIds).toString();
    }

    private String getSongsOfOtherTypes(ArrayList<MediaModel> songs) {
        ArrayList<String> audioIds = new ArrayList<>();
        for (MediaModel f : songs) {
            // Collects every item that getMediaType maps to "song", which covers all types that
            // are not one of the five named ones.
            if ("song".equals(getMediaType(f.getMediaType()))) {
                audioIds.add(f.getId());
            }
        }
        return new JSONArray(audioIds).toString();
    }

    private void handelAddToPlaylistError(ErrorResponse response) {
        // Prefers the server's debug message when the error response carries one; otherwise shows
        // the generic add failure text.
        if (null != response && response.isErrorResponseAvailable()) {
            showMessage(getString(R.string.error), response.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_add_song_playlist, mSelectedSong.getMediaType()));
        }
    }

    private void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Show an alert dialog with specified message and title.
     *
     * @param title    The dialog's title
     * @param errorMsg The message to be displayed
     */
    private void showMessage(String title, String errorMsg) {
        // Routes through the host's interaction listener from BaseDialogFragment, with a single OK
        // button, an empty second label and a positive action that does nothing.
        mFragmentInteractionListener.showAlert(title, errorMsg, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                // do nothing
            }
        }, null, false);
    }

    /**
     * Clear out session details and launch Login screen
     */
    private void launchLoginScreen() {
        // The session is cleared through the host before the login screen starts.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /*
     Show playlist success dialog to show message to the user
     */
    private void showAddToPlaylistSuccessDialog(final String playlistName, final Playlist selectedPlaylist) {
        // Declared final so the click span below can capture the playlist and name picked in the
        // branch that follows.
        final Playlist finalPlaylist;
        final String finalPlaylistName;
        View view = View.inflate(getActivity(), R.layout.add_to_playlist_alert_dialog, null);
        final Dialog alertDialog = new Dialog(getActivity());
        TextView alertTitle = (TextView) view.findViewById(R.id.alert_title);
        SpannableStringBuilder ssb;
        if (!TextUtils.isEmpty(playlistName)) {
            // The new-playlist path takes its name from the typed text and its playlist from the
            // server response.
            ssb = getPlaylistMessage(getMediaName(mSelectedSong), playlistName);
            finalPlaylistName = playlistName;
            finalPlaylist = selectedPlaylist;
        } else {
            // The selected-playlist path uses the local mSelectedPlaylist, not the response data,
            // for both the message and the playlist that is broadcast.
            ssb = getPlaylistMessage(getMediaName(mSelectedSong), mSelectedPlaylist.getName());
            finalPlaylist = mSelectedPlaylist;
            finalPlaylistName = mSelectedPlaylist.getName();
        }

        // The title and the analytics event are both chosen by the item's media type; only "video"
        // takes the video branch.
        if (mSelectedSong.getMediaType().equals("video")) {
            alertTitle.setText(String.format(getString(R.string.added_to_playlist_title), getString(R.string.video_caps)));
            logVideoAddToPlayListEvent(mSelectedSong, finalPlaylistName);
        } else {
            alertTitle.setText(String.format(getString(R.string.added_to_playlist_title), getString(R.string.audio_caps)));
            logSongAddToPlayListEvent(mSelectedSong, finalPlaylistName);
        }

        SpannableString spannableString = new SpannableString(ssb);

        // Clears menu-clicked flags on the broadcast playlist's items before they are handed to
        // observers.
        for (MediaModel song : finalPlaylist.getSongs()) {
            if (song.isMenuClicked()) {
                song.setMenuClicked(false);
            }
        }

        // Tapping the playlist name broadcasts PLAYLIST_SELECTED with the playlist under
        // "playlist_id" and its type under "playlist_type", then asks for the rate-and-review
        // dialog and closes this alert.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("playlist_id", finalPlaylist);
                bundle.putString("playlist_type", mPlaylistType);
                NotificationManager.getInstance().notifyObservers(Notification.PLAYLIST_SELECTED, bundle);
                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                alertDialog.dismiss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(alertDialog.getContext().getResources().getColor(R.color.very_dark_gray_hard_black));
            }
        };

        String playListName = !TextUtils.isEmpty(playlistName) ? playlistName : mSelectedPlaylist.getName();
        if (!TextUtils.isEmpty(playListName)) {
            // lastIndexOf picks the final occurrence, the one written by the format string, so a
            // song name that contains the playlist name does not receive the link. SpannableString
            // copies the text of ssb, so the indices line up.
            int start = ssb.toString().lastIndexOf(playListName);
            spannableString.setSpan(clickableSpan, start, start + playListName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView message = ((TextView) view.findViewById(R.id.alert_message));
        message.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan get taps, and the transparent
        // highlight hides the press highlight on the link.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close the alert; it is closed by its cancel or positive button or
        // by the link.
        alertDialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.alert_positive_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The positive button also triggers the rate-and-review request, while cancel only
                // closes.
                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
            }
        });

        // The success alert is shown first and the picker dialog closed after it; any exception is
        // only printed, so neither failure reaches the user.
        try {
            alertDialog.show();
            getDialog().dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private SpannableStringBuilder getPlaylistMessage(String songName, String playListName) {
        SpannableStringBuilder ssb = null;

        if (!TextUtils.isEmpty(songName) && !TextUtils.isEmpty(playListName)) {
            // Builds text like "\"Song\" " followed by the formatted success string with the
            // playlist name inserted. It returns null when either name is empty.
            String errorMessage = "\"" + songName + "\"" + " " + String.format(getString(R.string.playlist_name_added_successfully), playListName);
            // lastIndexOf makes the bold span fall on the inserted playlist name rather than a
            // match inside the quoted song name.
            int start = errorMessage.lastIndexOf(playListName);
            ssb = new SpannableStringBuilder(errorMessage);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), start, start + playListName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Casts by media type: "video" to Video, "chapter" to Chapter, every other type to SongModel,
     * so the item's class must match its type string. A null type throws in the switch.
     */
    private String getMediaName(final MediaModel song) {
        {
            switch (song.getMediaType()) {
                case "video":
                    return ((Video) song).getName();
                case "chapter":
                    return ((Chapter) song).getName();
                default:
                    return ((SongModel) song).getName();
            }
        }
    }

    @Override
    public void onPlaylistItemClicked(Playlist playlist, int position) {
        // Only stores the selection; nothing is sent until the add button is pressed, and a later
        // tap replaces the earlier choice.
        mSelectedPlaylist = playlist;
    }

    private void logSongAddToPlayListEvent(final MediaModel song, final String playlistName) {
        String songName;
        // Chapters are cast to Chapter and every other non-video item to SongModel, the same split
        // as getMediaName.
        if (song.getMediaType().equals("chapter")) {
            songName = ((Chapter) song).getName();
        } else {
            songName = ((SongModel) song).getName();
        }
        String action = "";
        String label = "";
        // Action and label are filled only for favorited items; for others the event is logged
        // with empty strings.
        if (song.isFavorited()) {
            action = "Add_to_Playlist";
            label = "Songs_PlayList";
        }
        logEvent("Song", action, label, songName, song.getMediaType(), "Song_Name", playlistName);
    }

    private void logVideoAddToPlayListEvent(final MediaModel song, final String playlistName) {
        String action = "";
        String label = "";
        if (song.isFavorited()) {
            action = "Add_to_Playlist";
            label = "Video_playList";
        }
        logEvent("Video", action, label, ((Video) song).getName(), song.getMediaType(), "Video_Name", playlistName);
    }

    /**
     * Puts the track name under the caller's key, for example "Song_Name" or "Video_Name", next to
     * the playlist name and raw type, then logs through DevoteTracker with the same final true
     * flag as the creation event.
     */
    private void logEvent(final String category, final String action, final String label, final String trackName, final String type, final String nameKey, final String playlistName) {
        Map<String, String> params = new HashMap<>();
        params.put(nameKey, trackName);
        params.put("PlayList_name", playlistName);
        params.put("Type", type);
        DevoteTracker.get().logEvent(category, action, label, params, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Cancels all pending Volley requests tagged TAG. The isAdded checks in the callbacks
            // still cover any that have already finished.
            VolleyManager.getInstance(getActivity()).cancelPendingRequests(TAG);
        }
    }
}
