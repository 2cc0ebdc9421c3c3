/*
 * A dialog fragment that lists the renditions of one mantra group and lets the user pick one or
 * toggle favourites. Once its view exists, it checks the session token, fetches the group's
 * renditions, merges download information into them, and fills a recycler whose adapter reports
 * icon taps back here. The confirm button passes the selected rendition to the selection listener
 * and dismisses, except in favourite mode. In favourite mode, dismissal sets the group's favourite
 * flag from the loaded renditions, saves it through MusicProvider and reports it instead.
 * Arguments come from newInstance, and the selection listener must be set before a confirm or a
 * favourite-mode dismiss, since both call it without a null check.
 */
package com.quavidor.shakti.ui.powerfulmantras;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.BaseDialogFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MantraRenditionDialog extends BaseDialogFragment implements View.OnClickListener, IOnRenditionMenuItemSelected {

    private static final String TAG = MantraRenditionDialog.class.getSimpleName();
    private AnyFontTextView mMantraRenditionText;
    private AnyFontTextView mOkButton;
    private AnyFontTextView mErrorText;
    private RecyclerView mMantraRenditionListView;
    private MantraRevisedAdapter mMantraRenditionAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressWheel mProgressWheel;
    private ArrayList<SongModel> mMantraRenditionList;
    private AnyFontTextView mMantraRenditionDialogTitle;
    private LinearLayout mMantraRenditionDialogTitleLayout;

    /**
     * Position given by the caller, echoed back to the listener; confirming a rendition whose
     * repeat count exceeds 1 overwrites it with -1.
     */
    private int mMantraPosition;
    /**
     * Taken from the passed model; if it stays null, the list fetch treats it like a network
     * error, dismisses and shows an alert.
     */
    private String mGroupName;
    private String mMantraName;
    /**
     * Chooses the prompt text and whether results are reported on confirm or on dismiss; it must
     * be non-null because setMantraRenditionText switches on it, and a switch on a null enum
     * throws.
     */
    private MantraFragment.Type mMantraPlayType;
    /**
     * The group-level model from the arguments; in favourite mode, onDismiss rewrites its group
     * favourite flag and persists it.
     */
    private SongModel mMantraSongModel;

    /**
     * Bundle keys shared only by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String MANTRA_SONG_MODEL = "mantra_song_model";
    private static final String MANTRA_GROUP_NAME = "mantra_group_name";
    private static final String MANTRA_NAME = "mantra_song_name";
    private static final String MANTRA_PLAY_TYPE = "matra_play_type";
    private static final String MANTRA_POSITION = "mantra_song_position";

    private IOnRenditionSelectionListener mRenditionSelectionListener;

    /**
     * Android recreates fragments through a public no-argument constructor, so all state travels
     * in the arguments bundle instead.
     */
    public MantraRenditionDialog() {

    }

    public static MantraRenditionDialog newInstance(MantraFragment.Type type, int position, SongModel model) {
        MantraRenditionDialog mantraRenditionDialog = new MantraRenditionDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MANTRA_PLAY_TYPE, type);
        bundle.putInt(MANTRA_POSITION, position);
        bundle.putParcelable(MANTRA_SONG_MODEL, model);
        mantraRenditionDialog.setArguments(bundle);
        return mantraRenditionDialog;
    }

    public void setRenditionSelectionListener(IOnRenditionSelectionListener renditionSelectionListener) {
        mRenditionSelectionListener = renditionSelectionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or a null model, the group and mantra names stay null, which later
        // makes the fetch bail out.
        if(getArguments() != null) {
            mMantraPosition = getArguments().getInt(MANTRA_POSITION);
            mMantraPlayType = (MantraFragment.Type) getArguments().getSerializable(MANTRA_PLAY_TYPE);
            mMantraSongModel = getArguments().getParcelable(MANTRA_SONG_MODEL);
            if(null != mMantraSongModel) {
                mGroupName = mMantraSongModel.getGroupName();
                mMantraName = mMantraSongModel.getName();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title bar and a transparent window background, so only the inflated layout is
        // visible; registering this fragment as the dismiss listener routes every dismissal
        // through onDismiss below.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mantra_rendition_dialog, container);
        initUi(view);
        return view;
    }

    private void initUi(View view) {
        view.findViewById(R.id.dlg_close_btn).setOnClickListener(this);
        mMantraRenditionListView = (RecyclerView) view.findViewById(R.id.mantra_rendition_list);
        // Turning off change animations lets updateRenditionItem redraw a single row in place
        // without a crossfade.
        RecyclerView.ItemAnimator animator = mMantraRenditionListView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMantraRenditionListView.setLayoutManager(mLinearLayoutManager);
        mMantraRenditionListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        // The list stays hidden and the confirm button invisible (still taking up space) until
        // handleMantraRenditionListResponse receives data.
        mMantraRenditionListView.setVisibility(View.GONE);
        mErrorText = (AnyFontTextView) view.findViewById(R.id.mantra_rendition_info_failed);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mOkButton = (AnyFontTextView) view.findViewById(R.id.btn_click_to_conform);
        mOkButton.setOnClickListener(this);
        mOkButton.setVisibility(View.INVISIBLE);
        // The adapter starts empty; setData fills it later, and this fragment receives the
        // adapter's icon-tap callbacks.
        mMantraRenditionAdapter = new MantraRevisedAdapter(getActivity(), new ArrayList<SongModel>(), mMantraPlayType);
        mMantraRenditionAdapter.setMantraMenuClickListner(this);
        mMantraRenditionListView.setAdapter(mMantraRenditionAdapter);
        mMantraRenditionDialogTitleLayout = (LinearLayout) view.findViewById(R.id.alert_title_layout);
        mMantraRenditionDialogTitle = (AnyFontTextView) view.findViewById(R.id.dialog_title);
        mMantraRenditionText = (AnyFontTextView) view.findViewById(R.id.how_many_times_txt);
        // With an empty or null name, the title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mMantraName)) {
            mMantraRenditionDialogTitle.setText(mMantraName);
        }
        setMantraRenditionText();
    }

    private void setMantraRenditionText() {
        switch (mMantraPlayType) {
            case MANTRA_FAVORITE:
                mMantraRenditionText.setText(getString(R.string.txt_which_version_fav));
                break;

            case MANTRA_SHARE:
                mMantraRenditionText.setText(getString(R.string.txt_which_version_share));
                break;

            case MANTRA_OFFLINE:
                mMantraRenditionText.setText(getString(R.string.txt_which_version_offline));
                break;

            case MANTRA_PLAYLIST:
                mMantraRenditionText.setText(getString(R.string.txt_which_version_playlist));
                break;

            case MANTRA_PLAY:
                mMantraRenditionText.setText(getString(R.string.how_many_times_rendition_txt));
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dlg_close_btn:
                getDialog().dismiss();
                break;

            case R.id.btn_click_to_conform:
                downloadMantra();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the adapter's selected rendition to the listener and closes the dialog; it returns
     * early only while the adapter is not yet built.
     */
    private void downloadMantra() {
        if (mMantraRenditionAdapter == null) {
            return;
        }

        SongModel selectedMantraRendition = mMantraRenditionAdapter.getSelectedMantraRendition();

        // A rendition with repeat 3 sends position -1, while repeat 1 keeps the caller's position,
        // for example 5.
        if(selectedMantraRendition.getRepeat() > 1) {
            mMantraPosition = -1;
        }

        /*
            To not update list on favorite
         */
        if (!mMantraPlayType.equals(MantraFragment.Type.MANTRA_FAVORITE)) {
            // In favourite mode the report comes from onDismiss instead, which the dismiss() below
            // triggers, so the listener hears exactly once in every mode.
            mRenditionSelectionListener.onRenditionCountSelected(selectedMantraRendition, mMantraPlayType, mMantraPosition);
        }
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips the token check and network work if the fragment is no longer attached to its
        // activity.
        if (!isAdded()) {
            return;
        }
        validateToken();
    }

    /**
     * Shows the spinner, then, when online, validates the token; success loads the list and
     * failure logs out to the login screen. When offline, it closes the dialog and raises a
     * network alert instead.
     */
    private void validateToken() {
        showProgressWheel();// To start the progress wheel anim
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment has detached, when getActivity
                    // and getString are no longer usable, so each callback returns early in that
                    // case.
                    if (!isAdded()) {
                        return;
                    }
                    getMantraRenditionList();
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
            getDialog().dismiss();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void getMantraRenditionList() {
        // Network state is checked again because time has passed during token validation; a
        // missing group name takes the same dismiss-and-alert path.
        if (!NetworkUtils.isNetworkConnected(getActivity()) || mGroupName == null) {
            hideProgressWheel();
            getDialog().dismiss();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            return;
        }

        NetworkManager.getInstance(getActivity()).getRenditionSongsList(getActivity(), mGroupName, new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
            @Override
            public void success(GenericResponse<ArrayList<SongModel>> genericResponse) {
                if (!isAdded()) {
                    return;
                }
                handleMantraRenditionListResponse(genericResponse);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                hideProgressWheel();
                showErrorMsg();
            }
        }, TAG);
    }

    /**
     * Only a null response or null data counts as an error; an empty list still shows the empty
     * recycler and the confirm button. Each rendition is marked as part of a mantra group before
     * download IDs are merged in, and the merged result must really be an ArrayList or the cast
     * fails.
     */
    private void handleMantraRenditionListResponse(GenericResponse<ArrayList<SongModel>> genericResponse) {
        hideProgressWheel();
        if (null != genericResponse && genericResponse.getData() != null) {
            mErrorText.setVisibility(View.GONE);
            mMantraRenditionListView.setVisibility(View.VISIBLE);
            mMantraRenditionDialogTitle.setVisibility(View.VISIBLE);
            mOkButton.setVisibility(View.VISIBLE);
            // This raw server list, not the merged one, is what onDismiss later scans for
            // favourite state.
            mMantraRenditionList = genericResponse.getData();
            for (SongModel songModel : mMantraRenditionList) {
                songModel.setMantraGroup();
            }
            List<SongModel> combinedList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mMantraRenditionList);
            mMantraRenditionAdapter.setData((ArrayList<SongModel>) combinedList);
        } else {
            showErrorMsg();
            mMantraRenditionListView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the title into an error heading and hides the prompt; list visibility is left to the
     * callers.
     */
    private void showErrorMsg() {
        mErrorText.setVisibility(View.VISIBLE);
        mMantraRenditionDialogTitle.setText(getString(R.string.error));
        mMantraRenditionText.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }

    /**
     * Shows an alert through the host's interaction listener with only an OK label, an empty
     * second label and a positive action that does nothing.
     */
    private void showMessage(final String title, final String msg) {
        mFragmentInteractionListener.showAlert(title, msg, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                //Not implement any operation
            }
        }, null, false);
    }

    /**
     * Logs out through the host listener first, then opens the login activity on top.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }


    @Override
    public void onFavoriteIconClick(SongModel mediaModel, int position) {
        // Ignores taps with no model, or when the fragment is no longer attached to an activity.
        if (null == mediaModel || null == getActivity()) {
            return;
        }
        validateFavOrUnFavRequestToken(mediaModel, position);
    }

    /**
     * Download and share taps are accepted but ignored in this dialog.
     */
    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {

    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {

    }
    /**
     * By the time this runs, the model's favourited flag already holds the requested state, since
     * that is what performFavOrUnFavSong sends. When offline, that request is reverted at once.
     */
    private void validateFavOrUnFavRequestToken(final SongModel mediaModel, final int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    performFavOrUnFavSong(position, mediaModel);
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
            handleFavoriteOrUnFavoriteFailure(mediaModel, position);
        }
    }

    /**
     * On api failure we reverse the UI task
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel mediaModel, int position) {
        // Reverts the requested toggle: a flag set to true for a favourite request flips back to
        // false, and the row is redrawn.
        boolean isFavorite = !mediaModel.isFavorited();
        mediaModel.setFavorited(isFavorite);
        mMantraRenditionAdapter.updateRenditionItem(mediaModel, position);
    }

    private void performFavOrUnFavSong(final int position, final MediaModel mediaModel) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            handleFavoriteOrUnFavoriteFailure(mediaModel, position);
            return;
        }
        // Sends the item ID, the requested favourited state and the media type; the outcome either
        // keeps or reverts the flag.
        NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), mediaModel.getId(), mediaModel.isFavorited(),
                mediaModel.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                    @Override
                    public void success(GenericResponse<Favourite> genericResponse) {
                        if (!isAdded()) {
                            return;
                        }
                        handleFavOrUnFavSuccessResponse(genericResponse, mediaModel, position);
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        if (!isAdded()) {
                            return;
                        }
                        //The UI is not reverted for the favourite/unfavourite error codes
                        if (null != error && error.isErrorResponseAvailable() && (error.meta.code == Constants.FAVOURITE_ERROR_CODE || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                            return;
                        }
                        handleFavoriteOrUnFavoriteFailure(mediaModel, position);
                    }
                }, TAG);
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> genericResponse, MediaModel selectedMediaModel, int position) {
        // A valid response keeps the requested flag and redraws the row, while an invalid or null
        // response reverts it like a failure would.
        if (null != genericResponse && genericResponse.isValidResponse()) {
            boolean isFavorite = selectedMediaModel.isFavorited();
            selectedMediaModel.setFavorited(isFavorite);
            mMantraRenditionAdapter.updateRenditionItem(selectedMediaModel, position);
        } else {
            handleFavoriteOrUnFavoriteFailure(selectedMediaModel, position);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(MantraFragment.Type.MANTRA_FAVORITE.equals(mMantraPlayType) && null != mMantraRenditionList) {
            // for mantra favorite
            boolean isAllMantraRenditionsFavorited = true;
            // For example, with three renditions of which one is not favourited, the group becomes
            // unfavourited; with an empty list the loop never runs, so the group is marked
            // favourited.
            for (SongModel songModel: mMantraRenditionList) {
                if(!songModel.isFavorited()) {
                    isAllMantraRenditionsFavorited = false;
                    break;
                }
            }

            // Only when all rendition are favorited, group is marked favorite
            if(isAllMantraRenditionsFavorited) {
                mMantraSongModel.setGroupFavorited(true);
            } else {
                mMantraSongModel.setGroupFavorited(false);
            }

            // The in-memory group flag is already updated at this point; without an activity, the
            // database write and the listener call are skipped.
            if(null == getActivity()) {
                return;
            }

            // update in db
            MusicProvider.getInstance(getActivity()).updateMantraSong(mMantraSongModel);
            // Reports the group model rather than a rendition, with mMantraPosition, which a
            // confirm of a rendition with repeat above 1 has already set to -1.
            mRenditionSelectionListener.onRenditionCountSelected(mMantraSongModel, mMantraPlayType, mMantraPosition);
        }
    }
}
