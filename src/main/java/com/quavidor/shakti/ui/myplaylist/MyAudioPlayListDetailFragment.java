/*
 * Shows one audio playlist passed in through the fragment arguments as a song list, and lets the
 * user play, favourite, share and download songs or, in edit mode, rename the playlist and remove
 * songs. Edits stay local until Save: mEditPlaylist is a working copy of the playlist's songs and
 * mDeletePlaylist collects removed items. Save asks for confirmation when songs were removed,
 * validates the login token, then posts the new name and the removed ids grouped by media type. A
 * confirmed success copies the working copy back into the Playlist, while Cancel or a failed
 * request rebuilds both lists from it. Playback and download callbacks from the player base class
 * rebind the adapter rows.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Player-aware fragment that also receives the adapter's row callbacks (favourite, share,
 * download, delete, play/pause) and the clicks of its toolbar and save/cancel buttons.
 */
public class MyAudioPlayListDetailFragment extends BasePlayerFragment implements OnMenuItemClickListener,
		OnPlayPauseButtonClickListener, View.OnClickListener {

	private static final String TAG = MyAudioPlayListDetailFragment.class.getSimpleName();
	/**
	 * Row index whose download progress updateDownloadInfo refreshes; -1 means no row, and while
	 * it is negative that method returns at once.
	 */
	private int mOpenedMenuPosition = -1;
	/**
	 * Committed playlist state read in onAttach; its songs and name change only in the OK action
	 * of the save-success dialog.
	 */
	private Playlist mPlaylist;
	private RecyclerView mMyDetailPlayListRecyclerView;
	private SongsAdapter mSongsAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private LinearLayout mEmptyLayout;
	private ProgressWheel mProgressWheel;
	private AnyFontTextView mEmptyTextView;
	private AnyFontTextView mEmptyView;
	private ProgressBar mProgressBar;
	private AnyFontTextView mTitle;
	private EditText mTitleEditText;
	private MediaRouteButton mMediaRouteButton;
	/**
	 * Working copy of the songs shown while editing: filled in onAttach, shrunk by
	 * onDeleteIconClick, rebuilt by Cancel and copied into mPlaylist after a confirmed save.
	 */
	private ArrayList<MediaModel> mEditPlaylist = new ArrayList<>();
	/**
	 * Songs removed since the last save or cancel; its size drives the confirmation prompt and its
	 * items become the deleted-id map sent to the server.
	 */
	private ArrayList<MediaModel> mDeletePlaylist = new ArrayList<>();
	private LinearLayout mButtonLayout;
	private AnyFontTextView mSaveChangesButton;
	private AnyFontTextView mCancelButton;
	private AnyFontTextView mEditButton;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (getArguments() != null) {
			mPlaylist = getArguments().getParcelable("playlist_id");
			// Songs are added to a separate list, so removing items from mEditPlaylist leaves the
			// playlist's own song list untouched until a save is confirmed.
			if(mPlaylist != null && mPlaylist.getSongs() != null) {
				mEditPlaylist.addAll(mPlaylist.getSongs());
			}
			// Runs only when arguments exist, because it reads the playlist's name and id.
			logScreenEvent();
		}
	}

	@Override
	protected void updateNotificationCount(int count) {
		setNotificationCount(getView(), count);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setToolBar must run before setMediaRouteButton, since setToolBar is where
		// mMediaRouteButton is looked up; before that the field is null.
		View rootView = inflater.inflate(R.layout.fragment_my_play_list_detail, container, false);
		initUI(rootView);
		setToolBar(rootView);
		setToolbarTitle();
		setMediaRouteButton(mMediaRouteButton);
		return rootView;
	}

	private void setToolBar(View rootView) {
		mTitle = (AnyFontTextView) rootView.findViewById(R.id.tool_bar_title);
		mTitleEditText = (EditText) rootView.findViewById(R.id.tool_bar_title_edit_tv);
		mEditButton =  (AnyFontTextView) rootView.findViewById(R.id.tool_btn_edit);
		mEditButton.setOnClickListener(this);
		rootView.findViewById(R.id.back_button).setOnClickListener(this);
		mMediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
	}

	private void setToolbarTitle() {
		// Without a playlist the title keeps whatever text the layout gives it.
		if(mPlaylist == null) return;
		mTitle.setText(mPlaylist.getName());
	}
	private void initUI(View view) {
		mMyDetailPlayListRecyclerView = (RecyclerView) view.findViewById(R.id.my_playlist_recyclerview);
		RecyclerView.ItemAnimator itemAnimator = mMyDetailPlayListRecyclerView.getItemAnimator();
		// Turning off change animations lets the frequent notifyDataSetChanged and
		// notifyItemChanged calls from playback and download updates redraw rows in place without
		// a cross-fade.
		if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
		mEmptyLayout = (LinearLayout) view.findViewById(R.id.offline_empty_layout);
		mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
		mEmptyTextView = (AnyFontTextView) view.findViewById(R.id.empty_view);
		mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mButtonLayout = (LinearLayout) view.findViewById(R.id.save_changes_container);
		mSaveChangesButton = (AnyFontTextView) view.findViewById(R.id.save_changes_btn);
		mCancelButton = (AnyFontTextView) view.findViewById(R.id.cancel_btn);

		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mMyDetailPlayListRecyclerView.setLayoutManager(mLinearLayoutManager);
		// The adapter starts empty; initializeUi, onDeleteIconClick and Cancel supply its data.
		mSongsAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(),
				BaseFragment.FragmentType.MY_PLAYLIST_DETAIL);
		mMyDetailPlayListRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
				.colorResId(R.color.very_soft_orange_20)
				.marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
				.sizeResId(R.dimen.dimen_1_dp)
				.build());
		mMyDetailPlayListRecyclerView.setAdapter(mSongsAdapter);
		mSongsAdapter.setOnMenuItemClickListener(this);
		mSongsAdapter.setPlayPauseSongListener(this);
		mSaveChangesButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
		// Null metadata is ignored; otherwise every row is rebound against the new metadata.
		if (mediaMetadata == null) {
			return;
		}
		mSongsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		mSongsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDeviceDeeLinked(Bundle bundle) {

	}

	@Override
	protected void onFavoriteStatusChanged(String mediaId, boolean status, boolean isPlaying) {
		mSongsAdapter.updateFavoriteStatus(mediaId, status);
	}

	@Override
	protected void initializeUi() {
		// Shows the committed songs with download ids attached by MediaDownloadManager, or the FAQ
		// empty view when the song list is null or empty.
		if (mPlaylist.getSongs() != null && mPlaylist.getSongs().isEmpty() == false) {
			mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(
					getActivity(), mPlaylist.getSongs()));
			mProgressBar.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			showEmptyView();
		}
	}

	private void showEmptyView() {
		// The empty message carries a clickable link; it opens the FAQ page only when the device
		// is online and otherwise shows a network alert.
		Utils.setSpannableText(mEmptyTextView, getString(R.string.playlist_audio_faq_msg),
				getString(R.string.click_here), new ClickableSpan() {

					@Override
					public void onClick(View v) {
						if (NetworkUtils.isNetworkConnected(getActivity())) {
							// The page URL is the FAQ link string with the playlist FAQ tag string
							// appended, loaded into the child container and added to the back
							// stack.
							mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
									WebViewFragment.create(
											getResources().getString(R.string.faq),
											getString(R.string.url_link_faq)
													+ getString(R.string.playlist_faq_tag)),
									null, R.anim.push_left_in,
									R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
						} else {
							showErrorMessage(getString(R.string.network_error),
									getString(R.string.check_internet_connection_try_again));
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						// The link is drawn underlined in the orange colour resource on top of the
						// default link styling.
						ds.setUnderlineText(true);
						ds.setColor(getResources().getColor(R.color.very_soft_orange));
					}
				});
		mProgressBar.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getInitialDelay() {
		// The initial delay reuses the fragment transition duration resource.
		return getResources().getInteger(R.integer.fragment_transition_duration);
	}

	@Override
	protected void onDownloadStatusChanged(Notification notification) {
		if (getActivity() != null) {
			// RecyclerView adapters must be changed on the main thread, so the refresh is posted
			// there; the activity is checked again inside because the fragment may be detached by
			// the time the Runnable runs.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mSongsAdapter != null) {
						// A copy of the adapter's list is passed, so the list handed to updateData
						// is not the adapter's current backing list.
						ArrayList<MediaModel> mediaList = new ArrayList<>(mSongsAdapter.getAdapterData());
						if (getActivity() == null) return;
						mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(
								getActivity(), mediaList));
					}
				}
			});
		}
	}

	@Override
	protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
	}
	
	@Override
	protected void onVideoCastPlayStateChanged(int oldState, int newState) {
		
	}
	
	@Override
	protected void onVideoMetaChanged(Video video) {

	}

	@Override
	protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

	}
	
	@Override
	protected void onBookmarkedChanges(String mediaId, boolean status) {
	}

	@Override
	protected void updateDownloadInfo() {
		// Nothing happens until a row position is set, or while the fragment is detached or has no
		// adapter.
		if (mOpenedMenuPosition < 0 || getActivity() == null || mSongsAdapter == null) {
			return;
		}
		ArrayList<MediaModel> adapterList = mSongsAdapter.getAdapterData();
		if (adapterList == null || adapterList.isEmpty()) {
			return;
		}
		int index = 0;
		// Each item's status is read from the database for the current user and written back onto
		// the item. Example: with mOpenedMenuPosition 2 and rows 1 and 2 in progress, both get
		// fresh progress values but only row 2 is rebound.
		for (MediaModel item : adapterList) {
			int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(item.getId(),
					PreferenceUtils.getUserId(getActivity()));
			item.setDownloadStatus(status);
			// 3: download in progress
			if (status == 3) {
				item.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(),
						item.getId(), item.getMediaDownloadId()));
				if (mOpenedMenuPosition == index) {
					mSongsAdapter.notifyItemChanged(index);
				}
			}
			index++;
		}
	}

	@Override
	public void onPlaylistClicked(MediaModel data) {

	}

	@Override
	public void onAddToPlaylistClick(MediaModel data, int adapterPosition) {

	}

	@Override
	public void onMenuIconClick(MediaModel data, int position) {

	}

	@Override
	public void onFavoriteIconClick(MediaModel data, int position) {
		if (data == null || getActivity() == null) {
			return;
		}
		// Favouriting goes through a token check first; see validateFavOrUnFavRequestToken.
		validateFavOrUnFavRequestToken(data, position);
	}

	@Override
	public void onShareIconClick(MediaModel data) {
		ShareHelper.shareMedia(getActivity(), data);
	}

	@Override
	public void onDownloadIconClick(MediaModel data) {
		// A download is started only when the item is not already downloaded, the device is online
		// and, if the wifi-only setting is on, the connection is wifi. Each blocked or failed case
		// shows its own alert.
		int downloadStatus = DatabaseHelper.getHelperInstance(
				getActivity()).getDownloadStatus(data.getId(), PreferenceUtils.getUserId(getActivity()));
		// 1: already downloaded
		if (downloadStatus != 1) {
			if (NetworkUtils.isNetworkConnected(getActivity())) {
				if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
					if (NetworkUtils.isConnectedWifi(getActivity())) {
						if (MediaDownloadManager.getInstance()
								.startDownload(getActivity(), data) == false) {
							showMessage(getResources().getString(
											R.string.download_failed_title),
									getResources().getString(
											R.string.download_failed));
						}
					} else {
						showMessage(
								getString(R.string.you_enabled_songs_download_over_wifi_only_header),
								getString(R.string.you_enabled_songs_download_over_wifi_only));
					}
				} else {
					if (MediaDownloadManager.getInstance().startDownload(getActivity(), data) == false) {
						showMessage(getResources().getString(
										R.string.download_failed_title),
								getResources().getString(
										R.string.download_failed));
					}
				}
			} else {
				showMessage(getString(R.string.network_error),
						getString(R.string.check_internet_connection_try_again));
			}

			// The rows are refreshed after every attempt, failed ones included, so they pick up
			// any new download id and status.
			if(mSongsAdapter != null) {
				ArrayList<MediaModel> mediaList = new ArrayList<>(mSongsAdapter.getAdapterData());
				if (getActivity() == null) return;
				mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(
						getActivity(), mediaList));
			}
		}
	}

	@Override
	public void onDeleteIconClick(MediaModel data, int position) {
		// Only items still in the working copy are handled, so a second click on an already
		// removed item does nothing.
		if (!mEditPlaylist.contains(data)) {
			return;
		}
		// The item moves from the working copy to the pending-delete list and the shrunk copy is
		// redisplayed; nothing is sent to the server until Save.
		mDeletePlaylist.add(data);
		mEditPlaylist.remove(data);
		mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(
				getActivity(), mEditPlaylist));
		if(mEditPlaylist.isEmpty()) {
			showEmptyView();
		}
	}

	@Override
	public void onDeletePlaylistIconClick(MediaModel data, int position) {

	}

	@Override
	public void onPlayPauseButtonClick(String mediaId) {
		// With no playback state the click is ignored.
		PlaybackStateCompat stateCompat = getPlaybackState();
		if (stateCompat == null) {
			return;
		}

		// In idle-like states the chosen id is started from the adapter's song list and the
		// playlist id is stored in MusicProvider. While playing or buffering, a click on the
		// current item pauses it and a click on another item switches to it. An empty id starts
		// nothing, and any state not listed is ignored.
		switch (stateCompat.getState()) {
			case PlaybackStateCompat.STATE_NONE:
			case PlaybackStateCompat.STATE_STOPPED:
			case PlaybackStateCompat.STATE_PAUSED:
			case PlaybackStateCompat.STATE_ERROR:
			case 777:
				if (TextUtils.isEmpty(mediaId) == false) {
					playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
					MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(mPlaylist.getId());
				}
				break;
			case PlaybackStateCompat.STATE_PLAYING:
			case PlaybackStateCompat.STATE_BUFFERING:
				if (isCurrentPlaying(mediaId)) {
					pause();
					return;
				}
				if (TextUtils.isEmpty(mediaId) == false) {
					playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
					MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(mPlaylist.getId());
				}
				break;
		}
	}

	/**
	 * Request validate Token
	 */
	private void validateTokenForEditPlaylist() {
		// The progress wheel is shown before the token check. On success it stays up until
		// editPlaylistDetail's response hides it; on failure it is hidden and the user is sent to
		// login. When offline only an alert is shown.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			showProgressWheel();
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					if (getActivity() == null) return;
					editPlaylistDetail();
				}

				@Override
				public void onFailed() {
					if (getActivity() == null) return;
					hideProgressWheel();
					launchLoginScreen();
				}
			}, TAG);
		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Network call for do Edit playList Detail
	 */
	private void editPlaylistDetail() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// Sends media type "audio", the playlist id, the name currently in the edit field and
			// the deleted-id map built from mDeletePlaylist.
			NetworkManager.getInstance(getActivity()).getEditPlaylist(getActivity(),
					"audio", mPlaylist.getId(),getUpdatedPlayListName(),getDeletedSongId(),
					new ResponseCallback<GenericResponse<Playlist>>() {
						@Override
						public void success(GenericResponse<Playlist> response) {
							hideProgressWheel();
							if(getActivity() == null) return;
							if(response != null && response.isValidResponse()) {
								// The playlist object is not updated here; that happens when the
								// success dialog's OK is pressed.
								showSuccessMessage(getResources().getString(R.string.edit_playlist), getResources().getString(R.string.edit_playlist_successful));
							} else {
								// An invalid response discards the local edits by running the
								// Cancel path, then shows the generic failure alert.
								mCancelButton.performClick();
								showMessage(getString(R.string.error), getString(R.string.failed_to_update_playlist));
							}
						}

						@Override
						public void failure(ErrorResponse error) {
							if(getActivity() == null) return;
							hideProgressWheel();
							// Running Cancel before the error alert resets the screen to the
							// committed playlist.
							mCancelButton.performClick();
							handelEditPlaylistError(error);
						}
					}, TAG);
		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}
	private String getUpdatedPlayListName() {
		// Falls back to the stored name only when the edit field is not found; otherwise the
		// field's text is returned even outside edit mode.
		if(mTitleEditText == null) return mPlaylist.getName();
		return mTitleEditText.getText().toString();
	}
	private void handelEditPlaylistError(ErrorResponse error) {
		// The server's debug message is shown when the error carries meta; otherwise a generic
		// failure text is shown.
		if (error != null && error.isErrorResponseAvailable()) {
			showMessage(getString(R.string.error), error.meta.debugMessage);
		} else {
			showMessage(getString(R.string.error), getString(R.string.failed_to_update_playlist));
		}
	}

	/**
	 * Maps media type to a JSON array string of deleted ids. Example: deletions A ("aarti"), C
	 * ("song") and D ("bhajan") give {"aarti": "[\"A\"]", "song": "[\"C\",\"D\"]"}, with the
	 * "song" entry rewritten after each such item.
	 */
	private Map<String, String> getDeletedSongId() {
		Map<String, String> map = new HashMap<>();
		// The "song" entry collects the ids of every item of the other types.
		ArrayList<String> songIds = new ArrayList<>();
		for (MediaModel mediaModel: mDeletePlaylist) {
			// For the five named types the key is the item's own media type string, and the value
			// is recomputed from all deletions each time an item of that type is seen.
			if(mediaModel.getMediaType().equalsIgnoreCase("aarti")) {
				map.put(mediaModel.getMediaType(), getSongsOfMediaType(mediaModel.getMediaType()));
			} else if(mediaModel.getMediaType().equalsIgnoreCase("chapter")) {
				map.put(mediaModel.getMediaType(), getSongsOfMediaType(mediaModel.getMediaType()));
			} else if(mediaModel.getMediaType().equalsIgnoreCase("mantra")) {
				map.put(mediaModel.getMediaType(), getSongsOfMediaType(mediaModel.getMediaType()));
			} else if(mediaModel.getMediaType().equalsIgnoreCase("stotra")) {
				map.put(mediaModel.getMediaType(), getSongsOfMediaType(mediaModel.getMediaType()));
			} else if(mediaModel.getMediaType().equalsIgnoreCase("video")) {
				map.put(mediaModel.getMediaType(), getSongsOfMediaType(mediaModel.getMediaType()));
			} else {
				songIds.add(mediaModel.getId());
				map.put("song", new JSONArray(songIds).toString());
			}
		}
		return map;
	}

	/**
	 * Scans every pending deletion for an exact, case-sensitive type match and returns the ids as
	 * JSON array text, or "[]" when none match.
	 */
	private String getSongsOfMediaType(String mediaType) {
		ArrayList<MediaModel> deletedList = mDeletePlaylist;
		ArrayList<String> list = new ArrayList<>();
		for (MediaModel mediaModel : deletedList) {
			if(mediaModel.getMediaType().equals(mediaType)) {
				list.add(mediaModel.getId());
			}
		}
		JSONArray jsonArray = new JSONArray(list);
		return jsonArray.toString();
	}
	private void launchLoginScreen() {
		// Clears the session through the host listener, then opens LoginActivity; this fragment's
		// activity is not finished here.
		mFragmentInteractionListener.logout();
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
	/*
	* Private helper methods
	* */

	/**
	 * calls to validate token for making FAV/UnFav Track request , it has
	 * further response handling as well.
	 *
	 * @param data          MediaModel
	 * @param position
	 */
	private void validateFavOrUnFavRequestToken(final MediaModel data, final int position) {
		// When offline, no request is made and the item's favourite flag is inverted at once
		// through handleFavoriteOrUnFavoriteFailure.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					if (getActivity() == null) {
						return;
					}
					performFavOrUnFavSong(position, data);
				}

				@Override
				public void onFailed() {
					if (getActivity() == null) {
						return;
					}
					launchLoginScreen();
				}
			}, TAG);
		} else {
			handleFavoriteOrUnFavoriteFailure(data, position);
		}
	}


	/**
	 * Call this method while Track is FAV/UnFav
	 *
	 * @param position
	 * @param data
	 */
	private void performFavOrUnFavSong(final int position,final MediaModel data) {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// Sends the item's id, its current favourite flag and its media type.
			NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(),
					data.getId(), data.isFavorited(), data.getMediaType(),
					new ResponseCallback<GenericResponse<Favourite>>() {
				@Override
				public void success(GenericResponse<Favourite> response) {
					if (getActivity() == null) {
						return;
					}
					handleFavOrUnFavSuccessResponse(response, data, position);
				}

				@Override
				public void failure(ErrorResponse errorResponse) {
					if (getActivity() == null) {
						return;
					}
					// The two favourite and unfavourite error codes leave the item as it is; any
					// other failure inverts the flag.
					if (errorResponse != null && errorResponse.isErrorResponseAvailable()
							&& (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE
							|| errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
						return;
					} else {
						handleFavoriteOrUnFavoriteFailure(data, position);
					}
				}
			}, TAG);
		} else {
			handleFavoriteOrUnFavoriteFailure(data, position);
		}
	}

	/**
	 * Method for handling success response for FAV/UnFAV.
	 *
	 * @param response
	 * @param data
	 * @param position
	 */
	private void handleFavOrUnFavSuccessResponse(final GenericResponse<Favourite> response,
												 final MediaModel data, final int position) {
		// A valid response reports the item through notifyFavoriteStatus; anything else inverts
		// the flag.
		if (response != null && response.isValidResponse()) {
			notifyFavoriteStatus(data);
		} else {
			handleFavoriteOrUnFavoriteFailure(data, position);
		}
	}

	/**
	 * Notify UI, when FAV/UnFAV api gives failure.
	 *
	 * @param data
	 * @param position
	 */
	private void handleFavoriteOrUnFavoriteFailure(final MediaModel data, final int position) {
		// Inverts the flag on the same MediaModel and redraws the row at position; for example,
		// true becomes false.
		data.setFavorited(! data.isFavorited());
		mSongsAdapter.updateSongDataItem(data, position);
	}

	private void restoreNormalState() {
		// Leaves edit mode after a confirmed save. The title takes the name from the edit field,
		// which is the name just saved, and the save/cancel bar collapses.
		mTitle.setVisibility(View.VISIBLE);
		mEditButton.setVisibility(View.VISIBLE);
		mSongsAdapter.changePlayListEditMode(false);
		mTitleEditText.setVisibility(View.GONE);
		mTitle.setText(getUpdatedPlayListName());
		collapseEditSaveLayout();
	}
	private void showSuccessMessage(String header, String error) {
		// The empty negative text is passed as the second button label. The positive action
		// commits locally; the negative action, if it fires, leaves the screen by back press
		// without committing.
		mFragmentInteractionListener.showAlert(header, error, getString(R.string.ok), "",
				new AlertDialogFragment.AlertPositiveActionListener() {
					@Override
					public void onPositiveAction() {
						if (mPlaylist.getSongs() != null) {
							// The song list is refilled in place rather than replaced; if it is
							// null, only the name is committed.
							mPlaylist.getSongs().clear();
							mPlaylist.getSongs().addAll(mEditPlaylist);
						}
						mPlaylist.setName(getUpdatedPlayListName());
						// Clearing pending deletions keeps the next save from sending the same ids
						// again.
						mDeletePlaylist.clear();
						restoreNormalState();
					}
				}, new AlertDialogFragment.AlertNegativeActionListener() {
					@Override
					public void onNegativeAction() {
						getActivity().onBackPressed();
					}
				}, false);
	}
	private void showMessage(String header, String error) {
		// Informational alert whose OK action does nothing.
		mFragmentInteractionListener.showAlert(header, error, getString(R.string.ok), "",
				new AlertDialogFragment.AlertPositiveActionListener() {
					@Override
					public void onPositiveAction() {
					}
				}, null, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tool_btn_edit:
				onEditButtonClick();
				break;
			case R.id.back_button:
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				hide_keyboard(getActivity(), mTitleEditText);
				getActivity().onBackPressed();
				break;
			case R.id.save_changes_btn:
				onSaveChangesButtonClick();
				break;
			case R.id.cancel_btn:
				onCancelButtonClick();
				break;
			default:
		}
	}

	private void onCancelButtonClick() {
		// Discards every local edit: pending deletions, removed songs and the typed name. Also
		// reached through performClick after a failed save.
		mDeletePlaylist.clear();
		mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(
				getActivity(), mPlaylist.getSongs()));
		mEditPlaylist.clear();
		if (mPlaylist.getSongs() != null) {
			mEditPlaylist.addAll(mPlaylist.getSongs());
		}
		// The empty view is hidden only when the committed list has songs; otherwise it stays
		// visible.
		if (mPlaylist.getSongs() != null && mPlaylist.getSongs().isEmpty() == false) {
			mProgressBar.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.GONE);
		}

		mTitle.setVisibility(View.VISIBLE);
		mEditButton.setVisibility(View.VISIBLE);
		mSongsAdapter.changePlayListEditMode(false);
		mTitleEditText.setVisibility(View.GONE);
		mTitle.setText(mPlaylist.getName());
		collapseEditSaveLayout();
	}

	private void onSaveChangesButtonClick() {
		// An empty name is rejected with an alert and nothing is sent.
		if(TextUtils.isEmpty(getUpdatedPlayListName())) {
			showMessage(getString(R.string.error), getString(R.string.playlist_name_error));
		} else {
			showDeleteAudioPlaylistConformationDialog();
		}
	}
	private void showDeleteAudioPlaylistConformationDialog() {
		// A confirmation showing the count is needed only when songs were removed; a rename alone
		// goes straight to token validation. Choosing Cancel in the dialog discards all edits,
		// including the rename.
		if(mDeletePlaylist.size() > 0) {
			if(getActivity() == null) {
				return;
			}
			mFragmentInteractionListener.showAlert(getString(R.string.edit_playlist),
					getString(R.string.playlist_are_you_want_delete_selected_songs, mDeletePlaylist.size()),
					getString(R.string.yes), getString(R.string.cancel),
					new AlertDialogFragment.AlertPositiveActionListener() {
						@Override
						public void onPositiveAction() {
							validateTokenForEditPlaylist();
						}
					}, new AlertDialogFragment.AlertNegativeActionListener() {
						@Override
						public void onNegativeAction() {
							onCancelButtonClick();
						}
					}, false);
		} else {
			validateTokenForEditPlaylist();
		}
	}
	private void onEditButtonClick() {
		// The edit field starts with the current title text, and the adapter is switched into edit
		// mode.
		openEditSaveLayout();
		mTitle.setVisibility(View.GONE);
		mEditButton.setVisibility(View.GONE);
		mSongsAdapter.changePlayListEditMode(true);
		mTitleEditText.setVisibility(View.VISIBLE);
		mTitleEditText.setText(mTitle.getText());
	}
	/**
	 * Hide the progress wheel
	 */
	private void hideProgressWheel() {
		mProgressWheel.setVisibility(View.GONE);
	}

	/**
	 * Show the progress wheel
	 */
	private void showProgressWheel() {
		mProgressWheel.setVisibility(View.VISIBLE);
	}

	private void openEditSaveLayout() {
		mButtonLayout.setVisibility(View.VISIBLE);
		// The bar is made visible and measured with UNSPECIFIED specs to learn its natural height
		// before layout, then its height is animated from 0 up to that value.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mButtonLayout.measure(widthSpec, heightSpec);
		ValueAnimator animator = slideAnimator(0, mButtonLayout.getMeasuredHeight(), mButtonLayout);
		animator.start();
	}
	private ValueAnimator slideAnimator(int start, int end, final LinearLayout linearLayout) {
		// Each frame writes the animated int into the layout params height and reapplies them. No
		// duration is set, so ValueAnimator's default applies.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams =  linearLayout.getLayoutParams();
				layoutParams.height = value;
				linearLayout.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}
	private void collapseEditSaveLayout() {
		// The bar shrinks from its current height to 0 and becomes GONE only when the animation
		// ends, so the collapse is visible. openEditSaveLayout measures it again, so the next
		// opening starts from 0.
		ValueAnimator animator = slideAnimator(mButtonLayout.getHeight(), 0, mButtonLayout);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}
			@Override
			public void onAnimationEnd(Animator animator) {
				mButtonLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animator.start();
	}
	public void logScreenEvent() {
		// Logs a browse event naming the playlist, with fixed screen type "playlistDetail" and tab
		// "Audios", and the playlist id as ref_id.
		Bundle bundle = new Bundle();
		bundle.putString("screen_name", mPlaylist.getName());
		bundle.putString("screen_type", "playlistDetail");
		bundle.putString("tab_name", "Audios");
		bundle.putString("ref_id", mPlaylist.getId());
		AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
	}
}
