/*
 * Runs the settings screen, which shows the signed-in profile (name, email, picture, state),
 * Wi-Fi-only and quality preferences for audio and video, the language choice, pages for terms,
 * privacy and about, and controls for moving offline downloads between phone storage and an SD
 * card. Toggles and quality buttons write to shared preferences through Utils and PreferenceUtils
 * as soon as they change. Profile editing is a mode: Edit unlocks the name, location spinner and
 * picture picker and sets mEditChangesNotSaved. Done validates the session and then uploads the
 * name, state, locale and any picked image file, and retrofitCallbackListener stores what the
 * server returns and locks the fields again. Each resume rechecks SD card availability and, once
 * the token is valid, reloads the state list into the spinner. Network and token callbacks check
 * isAdded() before touching views.
 */
package com.quavidor.shakti.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orhanobut.logger.Logger;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CropCircleTransformation;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.LanguageUpdateResponse;
import com.quavidor.shakti.model.Location;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.ProfilePicData;
import com.quavidor.shakti.model.States;
import com.quavidor.shakti.network.APIClient;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.StorageHelper;
import com.quavidor.shakti.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Response;

/**
 * Handles clicks on the link rows, transfer rows and back button through onClick, and spinner
 * choices through onItemSelected. The other controls get their own listeners in the set...Listener
 * methods called from initializeUI.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Used as the log tag, as the request tag passed to RenewTokenManager and NetworkManager, and
	 * as the fragment tag of the transfer dialog.
	 */
	private static final String TAG = SettingFragment.class.getSimpleName();

	private TextView mTermsUse, mPrivacyPolicy, mRateUs, mAboutUs;

	private ToggleButton mWifiSettingButtonAudio, mWifiSettingButtonVideo, mMoveToSdButton;

	private EditText mProfileName;

	private TextView mBtnEdit, mBtnDone;

	private AnyFontTextView mPhoneToSd, mSdToPhone;

	private LinearLayout mOfflineSdCardOption;

	private RelativeLayout mMoveToSdCardContainer;

	private RadioButton mCbMediumQualityAudio;

	private RadioButton mCbHighQualityAudio;

	private RadioButton mCbMediumQualityVideo;

	private RadioButton mCbHighQualityVideo;

	private RadioButton mLanguageEnglish;

	private RadioButton mLanguageHindi;

	private RelativeLayout mEditButtonContainer;
	
	private AnyFontTextView mEmail, mChangeProfilePicture;

	/**
	 * Holds the image most recently picked or captured. The camera path replaces it with a copy
	 * scaled to the profile image view.
	 */
	private Bitmap mBitMap;

	private ImageView mProfilePic, mLocationDropDown, mProfilePicBorder;

	private MediaRouteButton mMediaRouteButton;

	/**
	 * Glide's bitmap pool. It is fetched in initializeUI and handed to the circle-crop
	 * transformation in setProfilePicture.
	 */
	private BitmapPool mPool;

	/**
	 * Holds the activity captured in onCreateView. setFont, the connection checks in several
	 * listeners and uploadProfileDetails all read it, so it must be set before initializeUI runs.
	 */
	private Context context;

	/**
	 * Holds the image file for the next profile upload. uploadProfilePic sets it, and when it is
	 * non-null uploadProfileDetails uses the with-image request.
	 */
	private File mImageFile;

	/**
	 * Becomes true when Edit succeeds and stays true until an upload succeeds. While it is true,
	 * the back button asks for confirmation before leaving, and a failed upload leaves it true.
	 */
	private boolean mEditChangesNotSaved;

	private ProgressBar mProgressBar;

	private Spinner mSelectLocation;

	private LocationAdapter mLocationAdapter;


    /**
     * Holds the state name last chosen in the spinner. If it is null or empty at upload time,
     * uploadProfileDetails uses the default_location string.
     */
    private String mUserSelectedLocation;

	private boolean mIsLocationSelected;

	/**
	 * Holds the last state list the server returned. onItemSelected ignores selections while it is
	 * null, so the placeholder prompt row never becomes mUserSelectedLocation.
	 */
	private Location mLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Captured first because setFont, which initializeUI calls, reads it.
		context = getActivity();
		DevoteTracker.get().logScreenVisits("Settings", null, true);
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		// initToolBar must run before setMediaRouteButton because mMediaRouteButton is assigned
		// there.
		initToolBar(view);
		initializeUI(view);
		// Needs mSelectLocation, which initializeUI assigns. It installs the adapter that the
		// location callbacks later refill.
		initLocationSelector(view);
		setMediaRouteButton(mMediaRouteButton);
		ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		logScreenEvent();
		return view;
	}

	/**
	 * Sends an app-browse analytics event that names this screen with type setting.
	 */
	private void logScreenEvent() {
		Bundle params = new Bundle();
		params.putString("screen_name", getString(R.string.settings));
		params.putString("screen_type", "setting");
		AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
	}

	private void initToolBar(View view) {
		AnyFontTextView title = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
		title.setText(getString(R.string.settings));
		view.findViewById(R.id.back_button).setOnClickListener(this);
		mMediaRouteButton = (MediaRouteButton)view.findViewById(R.id.media_route_button);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	protected void updateNotificationCount(int count) {
		// Passes the count to the base class badge, together with this fragment's root view.
		setNotificationCount(getView(), count);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on every resume because a card can be inserted or removed while the screen is
		// away. The token check that follows refreshes the state list.
		handelSdCardButton();
		validateToken();
	}


	/**
	 * Checks or renews the session before fetching states. On failure the user is logged out and
	 * sent to the login screen instead.
	 */
	private void validateToken() {
		RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
			@Override
			public void onSuccess() {
				// Callbacks can arrive after the fragment is detached, when getActivity() would
				// return null. Returning here avoids touching views or the activity at that point.
				if (!isAdded()) {
					return;
				}
				getLocations();
			}

			@Override
			public void onFailed() {
				if (!isAdded()) {
					return;
				}
				launchLoginScreen();
			}
		}, TAG);
	}

	/**
	 * When offline, the spinner falls back at once to the saved or default prompt, and no request
	 * is made.
	 */
	private void getLocations() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			NetworkManager.getInstance(getActivity()).getLocation(
					getActivity(), new ResponseCallback<GenericResponse<Location>>() {
				@Override
				public void success(GenericResponse<Location> location) {
					if (!isAdded()) {
						return;
					}
					handleLocationListSuccessResponse(location);
				}

				@Override
				public void failure(ErrorResponse errorResponse) {
					if (!isAdded()) {
						return;
					}
					handleLocationListFailureResponse(errorResponse);
				}
			}, TAG);
		} else {
			handleLocationListFailureResponse(null);
		}
	}

	/**
	 * Null, invalid or data-less responses are ignored, so the spinner keeps whatever list it
	 * already had.
	 */
	private void handleLocationListSuccessResponse(final GenericResponse<Location> location) {
		if (location != null && location.isValidResponse()) {
			if (location.getData() != null) {
				Location data = location.getData();
				// setStates() is called before updateLocationSpinner reads getStates(). mLocation
				// is assigned only after the spinner has been filled.
				data.setStates();
				updateLocationSpinner(data);
				mLocation = data;
			}
		}
	}

	/**
	 * Chooses the state to preselect. With no saved city, the server's selected state wins, then
	 * its current state, then its default. With a saved city, a non-empty server selection is
	 * first written over it, and then the 'city' preference is read back and used. The matching
	 * entry is flagged as selected, and its index, counted during the scan, becomes the spinner
	 * selection. Example: states [A, B, C] with target B stop the loop at position 1.
	 */
	private void updateLocationSpinner(final Location location) {
		ArrayList<States> listOfStates = new ArrayList<>();
		listOfStates.addAll(location.getStates());
		int position = 0;
		String locationFromSp = null;
		if (TextUtils.isEmpty(getSavedLocation())) {
			if (!TextUtils.isEmpty(location.getSelectedState())) {
				locationFromSp = location.getSelectedState();
			} else if (!TextUtils.isEmpty(location.getCurrentState())) {
				locationFromSp = location.getCurrentState();
			} else {
				locationFromSp = location.getDefaultState();
			}
		} else {
			if (!TextUtils.isEmpty(location.getSelectedState())) {
				PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "city", location.getSelectedState());
			}
			locationFromSp = getSavedLocation();
		}
		for (States locationSelection : listOfStates) {
			// Uses an exact, case-sensitive string match, and the first match wins.
			if (locationSelection.getState().equals(locationFromSp)) {
				locationSelection.setSelected(true);
				break;
			}
			position++;
		}
		// No match leaves position one past the last entry; the first entry is shown instead.
		if (position == listOfStates.size()) {
			position = 0;
		}
		// setData replaces the adapter's list before setSelection runs, so the index refers to the
		// new list.
		mLocationAdapter.setData(listOfStates);
		mSelectLocation.setSelection(position);
	}

	/**
	 * Shows a one-row list holding the saved city, or the default_location string if there is
	 * none. The ErrorResponse argument is not read, and it is null on the offline path.
	 */
	private void handleLocationListFailureResponse(final ErrorResponse response) {
		ArrayList<States> selection;
		if (!TextUtils.isEmpty(getSavedLocation())) {
			selection = addPrompt(getSavedLocation());
		} else {
			selection = addPrompt(getResources().getString(R.string.default_location));
		}
		mLocationAdapter.setData(selection);
	}

	/**
	 * Both SD card controls are shown only while external storage is reported as available.
	 */
	private void handelSdCardButton() {
		if (StorageHelper.isExternalStorageIsAvailable(getActivity())) {
			showSdCardOption(View.VISIBLE);
		} else {
			showSdCardOption(View.GONE);
		}
	}

	private void showSdCardOption(int visibility) {
		// Hiding the controls also turns off the stored save-to-SD flag, so that preference cannot
		// stay on while its toggle is out of reach.
		if (visibility == View.GONE && Utils.isSaveToSdCardEnabled(getActivity())) {
			Utils.setSaveToSdCardEnabled(getActivity(), false);
		}
		mMoveToSdCardContainer.setVisibility(visibility);
		mOfflineSdCardOption.setVisibility(visibility);
	}

	@Override
	protected void onDownloadStatusChanged(Notification downloadNotification) {

	}

	@Override
	protected void updateDownloadInfo() {

	}


	@Override
	protected int getInitialDelay() {
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onDeviceDeeLinked(Bundle extras) {

	}

	/**
	 * Both transfer rows load the user's downloads from the database. They check, in order, that
	 * the source storage holds some offline data and that nothing is still downloading, and only
	 * then ask for confirmation.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.terms_of_use:
				termsUseClicked();
				break;
			case R.id.privacy_policy:
				privacyPolicyClicked();
				break;
			case R.id.rate_us:
				rateUsClicked();
				break;
			case R.id.about_us:
				aboutUsClicked();
				break;
			case R.id.phone_to_sd:
				ArrayList<MediaModel> downloadMediaList = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfo(PreferenceUtils.getUserId(getActivity()));
				// A size of zero covers both an empty list and a list whose items all sit on the
				// other storage, so checkForOnGoingDownload below never receives an empty list
				// here.
				long userDownloadedDataPhoneSize = checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD, downloadMediaList);
				if (userDownloadedDataPhoneSize == 0) {
					showMessage(getString(R.string.transfer_failed), getString(R.string.no_offline_content_phone));
				} else if (!checkForOnGoingDownload(downloadMediaList)) {
					showMessage(getString(R.string.transfer_failed), getString(R.string.offline_in_progress));
				} else {
					showConformationMessage(getString(R.string.transfer_offlined_content), getString(R.string.sd_card_transfer_conformation), OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD);
				}
				break;
			case R.id.sd_to_phone:
				ArrayList<MediaModel> downloadMediaList1 = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfo(PreferenceUtils.getUserId(getActivity()));
				long userDownloadedDataInSdCardSize = checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE, downloadMediaList1);
				if (userDownloadedDataInSdCardSize == 0) {
					showMessage(getString(R.string.transfer_failed), getString(R.string.no_offline_content_sd));
				} else if (!checkForOnGoingDownload(downloadMediaList1)) {
					showMessage(getString(R.string.transfer_failed), getString(R.string.offline_in_progress));
				} else {
					showConformationMessage(getString(R.string.transfer_offlined_content), getString(R.string.phone_transfer_conformation), OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE);
				}
				break;
			case R.id.back_button:
				hideSoftKeyBoard();
				// In edit mode, leaving requires a yes in the dialog. Otherwise the activity's
				// back handling runs immediately.
				if (mEditChangesNotSaved) {
					showChangesNotSavedDialog(getActivity(), getString(R.string.edit_profile).toUpperCase(), getString(R.string.edit_profile_not_saved));
				} else {
					getActivity().onBackPressed();
				}
				break;
		}
	}


	/**
	 * Binds every view and puts the profile section into read-only mode. It then restores the
	 * toggles and radio buttons from stored preferences before attaching their listeners.
	 */
	private void initializeUI(View view) {

		mPool = Glide.get(getActivity()).getBitmapPool();
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.GONE);
		mTermsUse = (TextView) view.findViewById(R.id.terms_of_use);
		mPrivacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
		mRateUs = (TextView) view.findViewById(R.id.rate_us);
		mAboutUs = (TextView) view.findViewById(R.id.about_us);
		mWifiSettingButtonAudio = (ToggleButton) view.findViewById(R.id.toggleButtonAudio);
		mWifiSettingButtonVideo = (ToggleButton) view.findViewById(R.id.toggleButtonVideo);
		mMoveToSdButton = (ToggleButton) view.findViewById(R.id.toggleButtonSdMove);
		mOfflineSdCardOption = (LinearLayout) view.findViewById(R.id.move_to_sd_card_options);
		mCbMediumQualityAudio = (RadioButton) view.findViewById(R.id.cb_medium_quality_audio);
		mCbHighQualityAudio = (RadioButton) view.findViewById(R.id.high_quality_audio);
		mCbMediumQualityVideo = (RadioButton) view.findViewById(R.id.cb_medium_quality_video);
		mCbHighQualityVideo = (RadioButton) view.findViewById(R.id.high_quality_video);
		mLanguageEnglish = (RadioButton) view.findViewById(R.id.radio_button_english);
		mLanguageHindi = (RadioButton) view.findViewById(R.id.radio_button_hindi);
		mEmail = (AnyFontTextView) view.findViewById(R.id.txt_email);
		mProfileName = (EditText) view.findViewById(R.id.profile_name_edt_txt);
		mChangeProfilePicture = (AnyFontTextView) view.findViewById(R.id.txt_change_pic);
		mProfilePic = (ImageView) view.findViewById(R.id.img_profile);
		mProfilePicBorder = (ImageView) view.findViewById(R.id.img_user_profile_border);
		mEditButtonContainer = (RelativeLayout) view.findViewById(R.id.edit_button_container);
		mBtnEdit = (TextView) view.findViewById(R.id.tool_btn_edit);
		mBtnDone = (TextView) view.findViewById(R.id.tool_btn_done);
		mMoveToSdCardContainer = (RelativeLayout) view.findViewById(R.id.lin_download_sd_move);
		mSdToPhone = (AnyFontTextView) view.findViewById(R.id.sd_to_phone);
		mPhoneToSd = (AnyFontTextView) view.findViewById(R.id.phone_to_sd);
		mSelectLocation = (Spinner) view.findViewById(R.id.select_location);
		mLocationDropDown = (ImageView) view.findViewById(R.id.arrow_indicator);
		mPhoneToSd.setOnClickListener(this);
		mSdToPhone.setOnClickListener(this);
		mEditChangesNotSaved = false;
		// The name and location start read-only, and only the Edit button unlocks them.
		mProfileName.setEnabled(false);
		mSelectLocation.setEnabled(false);

		// Only subscribed users get the Edit button, so other users can never enter edit mode.
		if (!Utils.getIsUserSubscribed(getActivity())) {
			mEditButtonContainer.setVisibility(View.GONE);
			mBtnEdit.setVisibility(View.GONE);
		} else {
			mEditButtonContainer.setVisibility(View.VISIBLE);
			mBtnEdit.setVisibility(View.VISIBLE);
		}

		// Guests see an empty name instead of a stored display name.
		String profileName = Utils.isGuestLoggedIn(getActivity()) ? "" : Utils.getDisplayProfileName(getActivity());

		mProfileName.setText(profileName);
		mEmail.setText(PreferenceUtils.getUserEmail(getActivity().getApplicationContext()));

		setProfilePicture();

		mTermsUse.setOnClickListener(this);
		mPrivacyPolicy.setOnClickListener(this);
		mRateUs.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);

		setChangeProfilePictureListener();
		setEditClickedListener();
		setDoneClickedListener();

		setWifiAudioClickedListener();
		setWifiVideoClickedListener();
		setMoveToSdClickedListener();

		setAudioSettingsClickedListener();
		setVideoSettingsClickedListener();
		setLanguageSettingsClickedListener();

		setFont();
	}

	/**
	 * Starts the spinner with a single prompt row holding the saved city or the default_location
	 * string. The spinner therefore shows something before the server list arrives.
	 */
	private void initLocationSelector(View view) {
		ArrayList<States> selection;
		if (!TextUtils.isEmpty(getSavedLocation())) {
			selection = addPrompt(getSavedLocation());
		} else {
			selection = addPrompt(getResources().getString(R.string.default_location));
		}
		mLocationAdapter = new LocationAdapter(getActivity(),
				R.layout.location_prompt_item, selection, LocationAdapter.DropDownType.setting);
		mLocationAdapter.setDropDownViewResource(R.layout.location_filter_list_item);
		mSelectLocation.setAdapter(mLocationAdapter);
		mSelectLocation.setOnItemSelectedListener(this);
	}

	private String getSavedLocation() {
		return PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "city");
	}

	/**
	 * Builds a new one-element list holding a States entry for the given name. It is used as the
	 * spinner's placeholder row.
	 */
	private ArrayList<States> addPrompt(final String prompt) {
		ArrayList<States> listOfLocation = new ArrayList<>();
		listOfLocation.add(0, new States(prompt, false,true));
		return listOfLocation;
	}

	/**
	 * Both the caption and the image open the picker. showProfilePicAlert does nothing unless Done
	 * is showing, so taps outside edit mode are ignored.
	 */
	private void setChangeProfilePictureListener() {
		mChangeProfilePicture.setOnClickListener(view -> {
				showProfilePicAlert();
		});
		mProfilePic.setOnClickListener(view -> {
				showProfilePicAlert();
		});
	}

	/**
	 * Entering edit mode requires a connection. It swaps Edit for Done, unlocks the name and the
	 * spinner, shows the picture caption and the drop-down arrow, and marks the changes as
	 * unsaved. When offline, only an alert is shown.
	 */
	private void setEditClickedListener() {
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkConnected(context)) {
					mEditChangesNotSaved = true;
					mBtnEdit.setVisibility(View.INVISIBLE);
					mBtnDone.setVisibility(View.VISIBLE);
					mProfileName.setEnabled(true);
					mSelectLocation.setEnabled(true);
					mChangeProfilePicture.setVisibility(View.VISIBLE);
					mLocationDropDown.setVisibility(View.VISIBLE);
				} else {
					showMessage(getString(R.string.network_error),
							getString(R.string.check_internet_connection_try_again));
				}
			}
		});
	}

	/**
	 * An empty name is refused with an alert and edit mode stays on. Otherwise the upload starts
	 * and Done is swapped back to Edit at once, before the result arrives. The fields are locked
	 * again later by the response handling.
	 */
	private void setDoneClickedListener() {
		mBtnDone.setOnClickListener(view -> {
			if (NetworkUtils.isNetworkConnected(context)) {
				if (!TextUtils.isEmpty(mProfileName.getText().toString())) {
					validateTokenAndUploadProfileDetails();
					mBtnEdit.setVisibility(View.VISIBLE);
					mBtnDone.setVisibility(View.INVISIBLE);
				} else {
					showMessage(getString(R.string.edit_profile).toUpperCase(),
							getString(R.string.edit_profile_enter_name));
				}
			} else {
				showMessage(getString(R.string.network_error),
						getString(R.string.check_internet_connection_try_again));
			}
		});
	}

	/**
	 * The listener is attached before setChecked, so restoring the stored value fires it only if
	 * the state actually changes. When it fires, it writes back the value that was just read.
	 */
	private void setWifiAudioClickedListener() {
		mWifiSettingButtonAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.saveAudioDownloadOnWifiOnlyEnabled(getActivity().getApplicationContext(), isChecked);
			}
		});
		boolean audioState = Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity());
		mWifiSettingButtonAudio.setChecked(audioState);
	}

	/**
	 * Follows the same pattern as the audio toggle, for the video Wi-Fi-only flag.
	 */
	private void setWifiVideoClickedListener() {
		mWifiSettingButtonVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.saveVideoDownloadOnWifiOnlyEnabled(getActivity().getApplicationContext(), isChecked);
			}
		});
		boolean videoState = Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity());
		mWifiSettingButtonVideo.setChecked(videoState);

	}

	/**
	 * Stores whether downloads go to the SD card. handelSdCardButton can force this flag off when
	 * the card is gone.
	 */
	private void setMoveToSdClickedListener() {
		mMoveToSdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setSaveToSdCardEnabled(getActivity().getApplicationContext(), isChecked);
			}
		});
		boolean moveToSdState = Utils.isSaveToSdCardEnabled(getActivity());
		mMoveToSdButton.setChecked(moveToSdState);
	}

	/**
	 * Restores the audio quality before the listeners are attached, so the initial setChecked
	 * calls save nothing. A missing preference checks Medium, and a stored value other than the
	 * two known ones leaves both buttons unchecked. Each listener acts only when its own button
	 * becomes checked: it unchecks the other button and saves its own value. The code itself
	 * thereby keeps at most one of the pair checked.
	 */
	private void setAudioSettingsClickedListener() {
		String audioQualitySettings = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "audioQualitySettings");

		if (audioQualitySettings != null) {
			if (audioQualitySettings.equals("audioQualitySettingsMedium")) {
				mCbMediumQualityAudio.setChecked(true);
			} else {
				mCbMediumQualityAudio.setChecked(false);
			}

			if (audioQualitySettings.equals("audioQualitySettingsHigh")) {
				mCbHighQualityAudio.setChecked(true);
			} else {
				mCbHighQualityAudio.setChecked(false);
			}
		} else {
			mCbMediumQualityAudio.setChecked(true);
		}

		mCbHighQualityAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCbHighQualityAudio.isChecked()) {
					mCbMediumQualityAudio.setChecked(false);
					PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "audioQualitySettings", "audioQualitySettingsHigh");
				}
			}
		});

		mCbMediumQualityAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCbMediumQualityAudio.isChecked()) {
					mCbHighQualityAudio.setChecked(false);
					PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "audioQualitySettings", "audioQualitySettingsMedium");
				}
			}
		});

	}

	/**
	 * Mirrors setAudioSettingsClickedListener for the video quality preference and buttons.
	 */
	private void setVideoSettingsClickedListener() {
		String videoQualitySettings = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "videoQualitySettings");

		if (videoQualitySettings != null) {
			if (videoQualitySettings.equals("videoQualitySettingsMedium")) {
				mCbMediumQualityVideo.setChecked(true);
			} else {
				mCbMediumQualityVideo.setChecked(false);
			}

			if (videoQualitySettings.equals("videoQualitySettingsHigh")) {
				mCbHighQualityVideo.setChecked(true);
			} else {
				mCbHighQualityVideo.setChecked(false);
			}
		} else {
			mCbMediumQualityVideo.setChecked(true);
		}

		mCbHighQualityVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCbHighQualityVideo.isChecked()) {
					mCbMediumQualityVideo.setChecked(false);
					PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "videoQualitySettings", "videoQualitySettingsHigh");
				}
			}
		});

		mCbMediumQualityVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCbMediumQualityVideo.isChecked()) {
					mCbHighQualityVideo.setChecked(false);
					PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "videoQualitySettings", "videoQualitySettingsMedium");
				}
			}
		});


	}

	/**
	 * Restores the language buttons from the stored code. With no stored code, it checks English
	 * and saves en. Listeners are attached afterwards, so this restore triggers no request. When a
	 * button becomes checked while online, its partner is unchecked and the change is sent to the
	 * server. When offline, the tapped button is unchecked again and a network alert is shown.
	 */
	private void setLanguageSettingsClickedListener() {
		String languageSettings = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "languageSettings");
		if (languageSettings != null) {
			if (languageSettings.equals("en")) {
				mLanguageEnglish.setChecked(true);
			}
			if (languageSettings.equals("hi")) {
				mLanguageHindi.setChecked(true);
			}
		} else {
			mLanguageEnglish.setChecked(true);
			PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", "en");
		}

		mLanguageEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (NetworkUtils.isNetworkConnected(context)) {
					if (mLanguageEnglish.isChecked()) {
						mLanguageHindi.setChecked(false);
						validateTokenAndChangelanguagePreference("en");
					}
				} else {
					mLanguageEnglish.setChecked(false);
					showMessage(getString(R.string.network_error),
							getString(R.string.check_internet_connection_try_again));
				}
			}
		});

		mLanguageHindi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (NetworkUtils.isNetworkConnected(context)) {
					if (mLanguageHindi.isChecked()) {
						mLanguageEnglish.setChecked(false);
						validateTokenAndChangelanguagePreference("hi");
					}
				} else {
					mLanguageHindi.setChecked(false);
					showMessage(getString(R.string.network_error),
							getString(R.string.check_internet_connection_try_again));
				}
			}
		});

	}

	/**
	 * Shows the progress bar and validates the session before the server call. A failed check
	 * hides the bar and logs the user out. When offline it does nothing, and the radio listeners
	 * only call it after their own connection check.
	 */
	private void validateTokenAndChangelanguagePreference(final String langauge) {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			mProgressBar.setVisibility(View.VISIBLE);
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					if (!isAdded()) {
						return;
					}
					changeLanguagePreference(langauge);
				}

				@Override
				public void onFailed() {
					if (!isAdded()) {
						return;
					}
					mProgressBar.setVisibility(View.INVISIBLE);
					launchLoginScreen();
				}
			}, TAG);
		}
	}

	/**
	 * On success, the app-wide language is switched, any cast session is disconnected, the code is
	 * stored, the category last-modified date is removed and the app restarts. On failure, both
	 * listeners are detached before both buttons are unchecked, so those setChecked calls cannot
	 * start another request. setLanguageSettingsClickedListener then re-checks the stored language
	 * and reattaches the listeners.
	 */
	private void changeLanguagePreference(final String langauge) {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			NetworkManager.getInstance(getActivity()).setLanguagePreference(getActivity(), langauge,
					new ResponseCallback<GenericResponse<LanguageUpdateResponse>>() {
						@Override
						public void success(GenericResponse<LanguageUpdateResponse> response) {
							if (!isAdded()) {
								return;
							}
							((DevoteApplication) getActivity().getApplication()).changeLanguage(langauge);
							if (VideoCastManager.getInstance().isConnected()) {
								VideoCastManager.getInstance().disconnect();
							}
							if (langauge.equals("en")) {
								PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings",
										"en");
							}
							if (langauge.equals("hi")) {
								PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings",
										"hi");
							}
							PreferenceUtils.removeCategoryLastModifiedDate(getActivity());
							restartApp();
						}

						@Override
						public void failure(ErrorResponse errorResponse) {
							Log.d(TAG,"unable to change language");
							if (!isAdded()) {
								return;
							}
							mProgressBar.setVisibility(View.INVISIBLE);
							mLanguageEnglish.setOnCheckedChangeListener(null);
							mLanguageHindi.setOnCheckedChangeListener(null);
							mLanguageEnglish.setChecked(false);
							mLanguageHindi.setChecked(false);
							setLanguageSettingsClickedListener();
						}
					}, TAG);
		}
	}

	/**
	 * Opens the terms page in a WebViewFragment with title and url arguments. The fragment
	 * replaces the child container and the transaction is added to the back stack. When offline,
	 * an alert is shown instead.
	 */
	private void termsUseClicked() {
		if (NetworkUtils.isNetworkConnected(context)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getResources().getString(R.string.terms_of_use));
			bundle.putString("url", getResources().getString(R.string.url_link_term_of_use));
			WebViewFragment fragment = new WebViewFragment();
			fragment.setArguments(bundle);
			mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
					fragment, null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Follows the same flow as termsUseClicked, with the privacy policy title and URL.
	 */
	private void privacyPolicyClicked() {
		if (NetworkUtils.isNetworkConnected(context)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getResources().getString(R.string.privacy_policy));
			bundle.putString("url", getResources().getString(R.string.url_link_privacy_policy));
			WebViewFragment fragment = new WebViewFragment();
			fragment.setArguments(bundle);
			mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
					fragment, null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Tries the store app's market scheme first. If no activity can handle it, the
	 * ActivityNotFoundException leads to the store's web page for the same package name.
	 */
	private void rateUsClicked() {
		if (NetworkUtils.isNetworkConnected(context)) {
			String appPackageName = getActivity().getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Follows the same flow as termsUseClicked, with the about-us title and URL.
	 */
	private void aboutUsClicked() {
		if (NetworkUtils.isNetworkConnected(context)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getResources().getString(R.string.about_us));
			bundle.putString("url", getResources().getString(R.string.url_link_about_us));
			WebViewFragment fragment = new WebViewFragment();
			fragment.setArguments(bundle);
			mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
					fragment, null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Loads the typeface from the asset path held in a string resource and applies it only to the
	 * name field.
	 */
	void setFont() {
		Typeface font = Typeface.createFromAsset(context.getAssets(), getString(R.string.roboto_regular));
		mProfileName.setTypeface(font);
	}

	/**
	 * Request code 0 comes from the camera intent and code 1 from the gallery pick; both are
	 * started in onRequestPermissionsResult. Results other than RESULT_OK are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if (requestCode == 0) {
					if (resultCode == Activity.RESULT_OK) {
						android.util.Log.d("Case 0", "selected Image");
						getImageFromCameraAndUpload(data);
					}
				}
				break;
			case 1:
				if (requestCode == 1) {
					if (resultCode == Activity.RESULT_OK && data != null) {
						getImageFromGalleryAndUpload(data);
					}
				}
				break;
		}
	}

	/**
	 * Decodes the picked file sampled against 300 by 300, copies it through an identity matrix and
	 * shows a circle-cropped version. It then records the same file path for the next upload.
	 * Nothing happens if the path cannot be decoded.
	 */
	private void getImageFromGalleryAndUpload(Intent data) {
		if (data != null) {
			Uri selectedImage = data.getData();
			if (mProfilePic != null && selectedImage != null) {
				mBitMap = Utils.decodeSampledBitmapFromFile(getPath(selectedImage), 300, 300);
				if (mBitMap != null) {
					Matrix matrix = new Matrix();
					Bitmap bitmap = Bitmap.createBitmap(mBitMap, 0, 0, mBitMap.getWidth(),
							mBitMap.getHeight(), matrix, true);
					mProfilePic.setImageBitmap(getCroppedBitmap(bitmap));
					uploadProfilePic(new File(getPath(selectedImage)));
				}
			}
		}
	}

	/**
	 * Reads the bitmap from the result extras under the key held in R.string.data and scales it to
	 * the image view's current size. It shows a circle-cropped copy, then saves the image into the
	 * media store so that a file path can be resolved for the upload.
	 */
	private void getImageFromCameraAndUpload(Intent data) {
		if (data == null || data.getExtras() == null)
			return;
		mBitMap = (Bitmap) data.getExtras().get(getString(R.string.data));
		if (mProfilePic != null) {

			int holderHeight = mProfilePic.getHeight();
			int holderWidth = mProfilePic.getWidth();

			if (mBitMap != null) {
				// The view's width and height are used as they are, so the aspect ratio follows
				// the view rather than the photo.
				mBitMap = Bitmap.createScaledBitmap(mBitMap, holderWidth, holderHeight, false);
				mProfilePic.setImageBitmap(getCroppedBitmap(mBitMap));
				Uri selectedImage = getImageUri(mBitMap);
				uploadProfilePic(new File(getPath(selectedImage)));
			}
		}
	}

	/**
	 * Writes the bitmap into the shared image collection with the title profile_image, then parses
	 * the location string that insertImage returns.
	 */
	public Uri getImageUri(Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), inImage, "profile_image", null);
		return Uri.parse(path);
	}

	/**
	 * Looks up the file-system path stored in the DATA column for a content URI. It returns null
	 * when the query yields no row or no such column. The cursor is closed in finally even if
	 * reading fails.
	 */
	public String getPath(Uri uri) {
		String selectedImagePath = null;
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index >= 0) {
					selectedImagePath = cursor.getString(column_index);
				}
			}
		} finally {
			cursor.close();
		}
		return selectedImagePath;
	}


	/**
	 * Yes leaves the screen through the activity's back handling and drops the edits. No closes
	 * the dialog and keeps edit mode.
	 */
	private void showChangesNotSavedDialog(Context context, String title, String message) {
		mFragmentInteractionListener.showAlert(
				title, message,
				getString(R.string.yes_cap),
				getString(R.string.no),
				new AlertDialogFragment.AlertPositiveActionListener() {
					@Override
					public void onPositiveAction() {
						getActivity().onBackPressed();
					}
				},
				new AlertDialogFragment.AlertNegativeActionListener() {
					@Override
					public void onNegativeAction() {
					}
				},
				false
		);
	}

	/**
	 * Hides the keyboard using the focused view's window token. With nothing focused there is no
	 * token, and the call is skipped.
	 */
	private void hideSoftKeyBoard() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The progress bar is shown before the connection check and hidden again in the offline
	 * branch. When online, a valid session leads to uploadProfileDetails and a failed one to the
	 * login screen.
	 */
	private void validateTokenAndUploadProfileDetails() {
		mProgressBar.setVisibility(View.VISIBLE);
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					if (!isAdded()) {
						return;
					}
					uploadProfileDetails();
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
			mProgressBar.setVisibility(View.GONE);
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Receives the profile upload result. A successful response with a body is handled on the UI
	 * thread, because views are touched. Every other case, including a null response or a failed
	 * call, ends in doHideProgress(true), which locks the fields and shows the edit error.
	 */
	private APIClient.RetrofitCallbackListener retrofitCallbackListener = new APIClient.RetrofitCallbackListener() {
		@Override
		public void onSuccessResponseListener(Response<Object> response) {
			if (response != null) {
				Logger.d("ras response = " + response.toString());
				if (response.isSuccessful()) {
					if (response.body() != null) {
						try {
							getActivity().runOnUiThread(() -> {
								if (!isAdded()) {
									return;
								}
								// The body is cast to GenericResponse and its data to
								// ProfilePicData, so both upload calls must deliver that shape.
								ProfilePicData profilePicData = (ProfilePicData) ((GenericResponse) response.body()).getData();

								mProfileName.setEnabled(false);
								mSelectLocation.setEnabled(false);
								mChangeProfilePicture.setVisibility(View.INVISIBLE);
								// Saves the returned name, state and picture URL, then posts
								// SETTINGS_CHANGED to NotificationManager observers.
								PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "name", profilePicData.getName());
								PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "city", profilePicData.getState());
								PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "profilePicUrl", profilePicData.getProfilePic());
								NotificationManager.getInstance().notifyObservers(Notification.SETTINGS_CHANGED, null);
								mProgressBar.setVisibility(View.GONE);
								// The success alert and the arrow hiding happen once per edit
								// session, because the flag is cleared here.
								if (mEditChangesNotSaved) {
									mEditChangesNotSaved = false;
									showMessage(getString(R.string.success).toUpperCase(),
											getString(R.string.edit_profile_successful));
									mLocationDropDown.setVisibility(View.INVISIBLE);
								}
							});
						} catch (Exception e) {
							// Logs an exception thrown while posting, for example when
							// getActivity() returns null.
							Logger.d(e.toString());
						} finally {
							// Runs after posting in every outcome. With false, it only resets the
							// progress bar and the read-only state, without the error alert.
							doHideProgress(false);
						}
					} else {
						doHideProgress(true);
					}
				} else {
					doHideProgress(true);
				}
			} else {
				doHideProgress(true);
			}
		}

		@Override
		public void onFailureResponseListener() {
			doHideProgress(true);
		}
	};

	/**
	 * Finishes the current activity and starts HomeActivity with CLEAR_TOP and NEW_TASK, so
	 * activities above an existing HomeActivity instance are removed. The key_language_changed
	 * extra marks this start for the receiving activity.
	 */
	private void restartApp() {
		Intent i = new Intent(getActivity(), HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("key_language_changed", true);
		getActivity().finish();
		startActivity(i);
	}

	/**
	 * Loads the stored picture URL through Glide with a circle crop and a placeholder. The random
	 * UUID signature gives each load a new cache key, so an image cached earlier for the same URL
	 * is not reused. The border appears only once a resource is ready. Both listener methods
	 * return false, so Glide still applies the result to mProfilePic.
	 */
	private void setProfilePicture() {
		String profilePicUrl = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "profilePicUrl");
		if (profilePicUrl != null && profilePicUrl != "") {
			CropCircleTransformation circleTransformation = new CropCircleTransformation(mPool);
			if (!TextUtils.isEmpty(profilePicUrl)) {
				RequestOptions options = new RequestOptions();
				options.circleCrop();
				RequestOptions.bitmapTransform(circleTransformation);
				options.placeholder(R.drawable.shakti_default);
				options.signature(new ObjectKey(UUID.randomUUID().toString()));
				options.diskCacheStrategy(DiskCacheStrategy.ALL);
				RequestBuilder<Drawable> requestBuilder =
						Glide.with(this).load(profilePicUrl).apply(options).circleCrop();
				requestBuilder.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if (!isAdded()) {
							return false;
						}
						mProfilePicBorder.setVisibility(View.VISIBLE);
						return false;
					}

					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

						return false;
					}
				}).into(mProfilePic);
			} else {
				RequestOptions options = new RequestOptions();
				options.centerCrop();
				RequestOptions.bitmapTransform(circleTransformation);
				options.placeholder(R.drawable.shakti_default);
				Glide.with(this).load(R.drawable.photo_image).apply(options).into(mProfilePic);
			}
		}
	}

	/**
	 * Offers the camera or the gallery only while Done is visible, which is in edit mode. Choice 0
	 * requests write storage with code 125 and choice 1 requests read storage with code 126.
	 * onRequestPermissionsResult maps those codes to the camera or the picker.
	 */
	private void showProfilePicAlert() {
		if (mBtnDone.getVisibility() == View.VISIBLE) {
			CharSequence[] galleryListItems = {"Launch Camera", "Picture"};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Take Profile Pic");
			builder.setItems(galleryListItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							Utils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 125);
							break;
						case 1:
							Utils.requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 126);
							break;
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * Logs out through the host listener, then opens LoginActivity.
	 */
	private void launchLoginScreen() {
		mFragmentInteractionListener.logout();
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * Builds the upload. The locale follows the Hindi radio button, and an empty location becomes
	 * the default_location string. The Authorization, version and platform headers are added only
	 * when an access token is stored, while languagePrefered is always sent and defaults to en.
	 * The state name is passed twice. The image variant is used only when mImageFile is set, and
	 * both calls report to retrofitCallbackListener.
	 */
	private void uploadProfileDetails() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			String locale;
			if (mLanguageHindi.isChecked()) {
				locale = "hi";
			} else {
				locale = "en";
			}
			if(TextUtils.isEmpty(mUserSelectedLocation)){
                mUserSelectedLocation = getString(R.string.default_location);
            }
			Map<String, String> authHeader = new HashMap<>();
			String accessToken = PreferenceUtils.getStringFromSharedPreference(getContext(), "access_token");
			if (!TextUtils.isEmpty(accessToken)) {
				authHeader.put("Authorization", "Bearer " + accessToken);
				authHeader.put("version", Utils.getApplicationVersionName(getContext()));
				authHeader.put("platform", "android");
			}
			String languagePreference = PreferenceUtils.getStringFromSharedPreference(getContext(), "languageSettings");

			if (!TextUtils.isEmpty(languagePreference)) {
				authHeader.put("languagePrefered", languagePreference);
			} else {
				authHeader.put("languagePrefered", "en");
			}

			String userId = PreferenceUtils.getUserId(context);
			if(mImageFile != null){
				APIClient.Companion.doUploadProfileWithImage(
						authHeader,
						userId,
						mProfileName.getText().toString(),
						mUserSelectedLocation,
                        mUserSelectedLocation,
						locale,
						mImageFile,
						retrofitCallbackListener
				);
			}else{
				APIClient.Companion.doUploadProfileWithOutImage(
						authHeader,
						userId,
						mProfileName.getText().toString(),
                        mUserSelectedLocation,
                        mUserSelectedLocation,
						locale,
						retrofitCallbackListener
				);
			}

		} else {
			showMessage(getString(R.string.network_error),
					getString(R.string.check_internet_connection_try_again));
		}
	}

	/**
	 * Returns early when there is no activity, then posts to the UI thread and returns again if
	 * the fragment is already detached. It puts the profile section back into read-only mode, and
	 * isShowTost adds the edit error alert. It does not change mEditChangesNotSaved.
	 */
	public void doHideProgress(boolean isShowTost) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(() -> {
			if (!isAdded()) {
				return;
			}
			mProgressBar.setVisibility(View.GONE);
			mProfileName.setEnabled(false);
			mSelectLocation.setEnabled(false);
			mChangeProfilePicture.setVisibility(View.INVISIBLE);
			mLocationDropDown.setVisibility(View.INVISIBLE);
			if (isShowTost) {
				showMessage(getString(R.string.error).toUpperCase(),
						getString(R.string.edit_profile_error));
			}
		});
	}

	/**
	 * Shows a single-button alert: OK with a no-op action, an empty negative label and a null
	 * negative listener.
	 */
	private void showMessage(String title, String message) {
		mFragmentInteractionListener.showAlert(title,
				message,
				getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
					@Override
					public void onPositiveAction() {

					}
				}, null, false);
	}

	/**
	 * Makes a circular version of the bitmap. A circle of radius width/2, centred on the bitmap,
	 * is painted on an ARGB_8888 canvas, and SRC_IN then draws the source only where that circle
	 * is opaque. Example: a 300 by 200 bitmap gives a circle centred at (150, 100) with radius
	 * 150, so the bitmap edges cut off its top and bottom. Returns null for null input.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent, so everything outside the circle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				bitmap.getWidth() / 2, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns the DATA column value for a content URI. getColumnIndexOrThrow throws
	 * IllegalArgumentException when the column is absent, and the cursor is closed in finally.
	 */
	public String getRealPathFromURI(final Context context, final Uri contentUri) {
		Cursor cursor = null;
		final String column = MediaStore.Images.Media.DATA;
		final String[] projection = {column};
		try {
			cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(column);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Only records the file. The upload itself happens in uploadProfileDetails when Done is
	 * pressed.
	 */
	private void uploadProfilePic(File file) {
		mImageFile = file;
	}

	/**
	 * Takes the request code passed to Utils.requestPermission and whether the permission was
	 * granted. Code 125 opens the camera with result code 0, and code 126 opens the image picker
	 * on the external media collection with result code 1. A denial shows a dialog that points to
	 * the app's system settings.
	 */
	public void onRequestPermissionsResult(int requestCode, boolean isGranted) {
		switch (requestCode) {
			case 125:
				if (isGranted) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
				} else {
					showPermissionRequiredDialog(getString(R.string.permission_required), getString(R.string.storage_permission_for_saving_image));
				}
				break;
			case 126:
				if (isGranted) {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				} else {
					showPermissionRequiredDialog(getString(R.string.permission_required), getString(R.string.storage_permission_for_accessing_sd_card));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The positive button opens this app's details page in system settings through a package URI.
	 * The dialog is skipped when no host listener is attached.
	 */
	public void showPermissionRequiredDialog(final String title, final String msg) {
		if (mFragmentInteractionListener != null) {
			mFragmentInteractionListener.showAlert(title, msg, getString(R.string.go_to_setting_button),
					"", new AlertDialogFragment.AlertPositiveActionListener() {
						@Override
						public void onPositiveAction() {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
							intent.setData(uri);
							getActivity().startActivity(intent);
						}
					}, null, true);
		}
	}


	/**
	 * Runs after the user confirms a move from SD card to phone. It fails early when the phone
	 * download path is empty. Free phone space must be strictly greater than the size of the
	 * offline data on the SD card; with 500 MB free and 500 MB of data, it reports memory full.
	 * Otherwise both directories are created and a non-cancelable transfer dialog takes over.
	 */
	private void moveOfflineDataToPhone() {
		String sdCardPath = StorageHelper.getExternalMemoryDownloadPath(getActivity());
		String phoneMemoryPath = StorageHelper.getPhoneExternalMemoryDownloadPath(getActivity());
		ArrayList<MediaModel> downloadMediaList = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfo(PreferenceUtils.getUserId(getActivity()));
		if (TextUtils.isEmpty(phoneMemoryPath)) {
			showMessage(getString(R.string.transfer_failed), getString(R.string.unable_to_move_phone));
		} else {
			long availableSpace = StorageHelper.getAvailablePhoneExternalMemorySize(getActivity());
			long userOfflineDataSize = checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE, downloadMediaList);
			if (availableSpace <= userOfflineDataSize) {
				showMessage(getString(R.string.memory_full), getString(R.string.no_free_space_in_phone));
			} else {
				createDirectoryIfNotPresent(sdCardPath);
				createDirectoryIfNotPresent(phoneMemoryPath);
				showOfflineFileTransferDialog(OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE, sdCardPath, phoneMemoryPath);
			}
		}
	}

	// Status 3 marks a download that is still in progress
	private boolean checkForOnGoingDownload(final ArrayList<MediaModel> downloadMediaList) {
		// Returns true only for a non-empty list with no item in status 3. A null or empty list
		// returns false.
		if (downloadMediaList != null && !downloadMediaList.isEmpty()) {
			for (MediaModel mediaModel : downloadMediaList) {
				if (mediaModel != null && mediaModel.getDownloadStatus() == 3) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Mirrors moveOfflineDataToPhone for phone to SD. It checks the SD path, and SD free space
	 * against the size of the data held in phone storage.
	 */
	private void moveOfflineDataToSdCard() {
		String sdCardPath = StorageHelper.getExternalMemoryDownloadPath(getActivity());
		String phoneMemoryPath = StorageHelper.getPhoneExternalMemoryDownloadPath(getActivity());
		ArrayList<MediaModel> downloadMediaList = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfo(PreferenceUtils.getUserId(getActivity()));
		if (TextUtils.isEmpty(sdCardPath)) {
			showMessage(getString(R.string.transfer_failed), getString(R.string.unable_to_move_sd));
		} else {
			long availableSpace = StorageHelper.getAvailableExternalMemorySize(getActivity());
			long userOfflineDataSize = checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD, downloadMediaList);
			if (availableSpace <= userOfflineDataSize) {
				showMessage(getString(R.string.memory_full), getString(R.string.no_free_space_in_sd_card));
			} else {
				createDirectoryIfNotPresent(sdCardPath);
				createDirectoryIfNotPresent(phoneMemoryPath);
				showOfflineFileTransferDialog(OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD, sdCardPath, phoneMemoryPath);
			}
		}
	}


	/**
	 * Creates the directory together with any missing parents, and leaves an existing directory
	 * alone.
	 */
	private void createDirectoryIfNotPresent(final String path) {
		File directory = new File(path);

		if (!directory.exists()) {
			directory.mkdirs();
		}
	}

	/**
	 * Returns the total size of the downloads that MediaDownloadManager selects for the given move
	 * type. Returns 0 when the list or that selection is empty.
	 */
	private long checkUserOfflineDataInPhoneOrSdCard(final OfflineDataTransferDialog.OfflineMoveType offlineMoveType, final ArrayList<MediaModel> mediaList) {
		if (mediaList.isEmpty()) {
			return 0;
		}
		ArrayList<MediaModel> selectedStorageOfflinedMedia = MediaDownloadManager.getInstance().getSelectedStorageOfflinedMedia(offlineMoveType, mediaList);
		if (selectedStorageOfflinedMedia.size() == 0) {
			return 0;
		}
		return calculateUserOfflineDataSize(selectedStorageOfflinedMedia);
	}

	private long calculateUserOfflineDataSize(final ArrayList<MediaModel> selectedStorageOfflinedMedia) {
		if (selectedStorageOfflinedMedia == null || selectedStorageOfflinedMedia.isEmpty()) {
			return 0;
		} else {
			return StorageHelper.getUserOfflineDataSize(selectedStorageOfflinedMedia);
		}
	}

	/**
	 * Creates the dialog through newInstance with the move type and both paths. It is made
	 * non-cancelable, so back presses and outside taps cannot dismiss it, and shown on the
	 * activity's fragment manager.
	 */
	private void showOfflineFileTransferDialog(final OfflineDataTransferDialog.OfflineMoveType offlineMoveType, final String sdCardDownloadPath, final String phoneDownloadPath) {
		OfflineDataTransferDialog offlineDataTransferDialog = new OfflineDataTransferDialog().newInstance(offlineMoveType, sdCardDownloadPath, phoneDownloadPath);
		offlineDataTransferDialog.setCancelable(false);
		offlineDataTransferDialog.show(getActivity().getSupportFragmentManager(), TAG);
	}

	/**
	 * Yes starts the move that matches the type, and any type other than PHONE_TO_SD moves data to
	 * the phone. No only closes the alert.
	 */
	private void showConformationMessage(String title, String message, final OfflineDataTransferDialog.OfflineMoveType offlineMoveType) {
		mFragmentInteractionListener.showAlert(title, message, getString(R.string.yes_cap), getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
			@Override
			public void onPositiveAction() {
				if (offlineMoveType == OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD) {
					moveOfflineDataToSdCard();
				} else {
					moveOfflineDataToPhone();
				}
			}
		}, null, false);
	}

	@Override
	protected void initializeUi() {

	}

	/**
	 * Ignores calls without a row view, and calls made before a server state list has arrived.
	 * Otherwise it sets the row's title text to the chosen state, moves the selected flag from the
	 * previous entry to this one, and records the name for the next upload.
	 */
	@Override
	public void onItemSelected(final AdapterView<?> adapterView, final View view, int position, final long l) {
		if (view == null) {
			return;
		}
		AnyFontTextView trackDuration = (AnyFontTextView) view.findViewById(R.id.mini_player_title);
		if (mLocation == null) {
			return;
		}
		trackDuration.setText(mLocationAdapter.getStates().get(position).getState());
		clearLastSelectedItem();
		mLocationAdapter.getStates().get(position).setSelected(true);
        mUserSelectedLocation = mLocationAdapter.getStates().get(position).getState();
	}

	/**
	 * Clears the first entry flagged as selected and stops, so at most one flag is cleared per
	 * call.
	 */
	private void clearLastSelectedItem() {
		int position = 0;
		for (States location : mLocationAdapter.getStates()) {
			if (location.isSelected()) {
				mLocationAdapter.getStates().get(position).setSelected(false);
				break;
			}
			position++;
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> adapterView) {

	}
}
