/*
 * Moves a user's offline media files between the phone's storage folder and the SD card folder,
 * showing progress in a dialog. The dialog reads the direction and both root folders from its
 * arguments, then starts copying as soon as its view is built. The list comes from the downloads
 * database filtered by MediaDownloadManager, and a background task copies each file to the target
 * root as "<id>_<downloadId>". When the task finishes, each target file that exists is recorded in
 * the database and its source is deleted. The cancel button pauses the loop through the shared
 * mPause flag and asks for confirmation: yes stops the task and deletes the copied files, no
 * resumes. transferFileCount is shared by the worker, progress display, cancel and cleanup code.
 */
package com.quavidor.shakti.ui.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.quavidor.shakti.R;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseDialogFragment;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class OfflineDataTransferDialog extends BaseDialogFragment implements View.OnClickListener {
    public AnyFontTextView mFileTransferPercentage;
    public ProgressBar mProgressBar;
    private OfflineMoveType mOfflineMoveType;
    private String mSdCardOfflineRootFolder;
    private String mPhoneOfflineRootFolder;

    public AnyFontTextView mFileTransferError;
    private AsyncTask<String, Integer, Boolean> mCopyFileAsyncTask;
    private boolean mPause = false;
    private ArrayList<MediaModel> mDownloadMediaLists = new ArrayList<>();
    private int transferFileCount = 0;


    /**
     * Creates a new dialog rather than configuring this one; the argument keys must match those
     * read in onCreate.
     */
    public OfflineDataTransferDialog newInstance(OfflineMoveType offlineMoveType, String pSdCardOfflineRootFolder, String pPhoneOfflineRootFolder) {
        OfflineDataTransferDialog offlineDataTransferDialog = new OfflineDataTransferDialog();
        Bundle args = new Bundle();
        args.putSerializable("offline_content_move_type", offlineMoveType);
        args.putString("sd_card_root_offline_folder", pSdCardOfflineRootFolder);
        args.putString("phone_root_offline_folder", pPhoneOfflineRootFolder);
        offlineDataTransferDialog.setArguments(args);
        return offlineDataTransferDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.full_Screen_dialog_animation;
        dialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The direction is stored as a Serializable enum, so it is cast back here.
            mOfflineMoveType = (OfflineMoveType) getArguments().get("offline_content_move_type");
            mSdCardOfflineRootFolder = getArguments().getString("sd_card_root_offline_folder");
            mPhoneOfflineRootFolder = getArguments().getString("phone_root_offline_folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_data_transfer, container);
        initUi(view);
        setProgressBarColor();
        // Must follow initUi and setProgressBarColor, because CopyFile.onPreExecute writes to the
        // progress views at once.
        moveOfflineData();
        return view;
    }

    @Override
    public void initViews(Dialog dialog) {

    }

    private void initUi(View view) {
        mFileTransferPercentage = (AnyFontTextView) view.findViewById(R.id.file_transfer_percentage);
        mProgressBar = (ProgressBar) view.findViewById(R.id.file_transfer_progress);
        mFileTransferError = (AnyFontTextView) view.findViewById(R.id.file_transfer_error);
        view.findViewById(R.id.click_to_conform).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_to_conform:
                cancelFileTransfer();
                break;
        }

    }

    @Override
    public int getLayoutId() {
        // Returns 0 because the layout is inflated in onCreateView instead.
        return 0;
    }


    void cancelFileTransfer() {
        // The transfer is paused before the question is shown, so no further file starts while the
        // user decides.
        pause();
        if (mOfflineMoveType == OfflineMoveType.PHONE_TO_SD) {
            showConformationMessage(getString(R.string.cancel_transfer), getString(R.string.cancel_transfer_conformation_to_sd_card));
        } else {
            showConformationMessage(getString(R.string.cancel_transfer), getString(R.string.cancel_transfer_conformation_to_phone));
        }
    }

    private void setProgressBarColor() {
        mProgressBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.very_dark_red), PorterDuff.Mode.SRC_IN);
    }

    private void moveOfflineData() {
        // Loads the list first, because CopyFile sizes the progress bar and its loop from
        // mDownloadMediaLists.
        getOfflinedContent();
        if (mOfflineMoveType == OfflineMoveType.PHONE_TO_SD) {
            moveOfflinedDataToPhoneToSd();
        } else if (mOfflineMoveType == OfflineMoveType.SD_TO_PHONE) {
            moveOfflinedDataToSdToPhone();
        }
    }

    private void getOfflinedContent() {
        ArrayList<MediaModel> offlinedDownloadMedia = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfo(PreferenceUtils.getUserId(getActivity()));
        // With no downloads the list stays empty: the loop does not run, and updateDataBase just
        // refreshes and dismisses.
        if (offlinedDownloadMedia != null && offlinedDownloadMedia.size() > 0) {
            mDownloadMediaLists = MediaDownloadManager.getInstance().getSelectedStorageOfflinedMedia(mOfflineMoveType, offlinedDownloadMedia);
        }
    }

    private void moveOfflinedDataToSdToPhone() {
        // The string parameter is not read by doInBackground; the copy direction is taken from
        // mOfflineMoveType inside the task.
        mCopyFileAsyncTask = new CopyFile().execute("");
    }

    private void moveOfflinedDataToPhoneToSd() {
        mCopyFileAsyncTask = new CopyFile().execute("");
    }

    private void cancelFileTransferAsyncTask() {
        if (mCopyFileAsyncTask != null) {
            mCopyFileAsyncTask.cancel(true);
        }
    }

    private void deleteCopedFile() {
        // The counter is raised before each copy, so this also removes the partial target of the
        // file being copied when the user cancelled.
        for (int i = 0; i < transferFileCount; i++) {
            MediaModel mediaModel = mDownloadMediaLists.get(i);
            // A null entry stops the cleanup, so later copies are left in place.
            if (mediaModel == null) {
                break;
            }
            if (OfflineMoveType.PHONE_TO_SD == mOfflineMoveType) {
                deleteFile(mSdCardOfflineRootFolder + "/" + mediaModel.getId() + "_" + mediaModel.getMediaDownloadId());
            } else {
                deleteFile(mPhoneOfflineRootFolder + "/" + mediaModel.getId() + "_" + mediaModel.getMediaDownloadId());
            }
        }
    }

    private void showErrorMessage() {
        mFileTransferPercentage.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mFileTransferError.setVisibility(View.VISIBLE);
        if (mOfflineMoveType == OfflineMoveType.PHONE_TO_SD) {
            mFileTransferError.setText(getString(R.string.unable_to_move_sd));
        } else {
            mFileTransferError.setText(getString(R.string.unable_to_move_phone));
        }
    }

    /**
     * Runs after the task, whatever its result. An item counts as moved only if its target file
     * exists; the database gets the new root, path and storage label, and only then is the source
     * file deleted.
     */
    private void updateDataBase() {
        if (mDownloadMediaLists != null && !mDownloadMediaLists.isEmpty()) {
            for (MediaModel mediaModel : mDownloadMediaLists) {
                if (OfflineMoveType.PHONE_TO_SD == mOfflineMoveType) {
                    String encryptionPath = mSdCardOfflineRootFolder + "/" + mediaModel.getId() + "_" + mediaModel.getMediaDownloadId();
                    if (new File(encryptionPath).exists()) {
                        DatabaseHelper.getHelperInstance(getActivity()).updateMediaStatusAfterMove(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()), mSdCardOfflineRootFolder, encryptionPath, "sd_card");
                        deleteFile(mediaModel.getEncryptedMediaPath());
                    }
                } else {
                    String encryptionPath = mPhoneOfflineRootFolder + "/" + mediaModel.getId() + "_" + mediaModel.getMediaDownloadId();
                    if (new File(encryptionPath).exists()) {
                        DatabaseHelper.getHelperInstance(getActivity()).updateMediaStatusAfterMove(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()), mPhoneOfflineRootFolder, encryptionPath, "phone");
                        deleteFile(mediaModel.getEncryptedMediaPath());
                    }
                }
            }
        }
        MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());
        dismissAllowingStateLoss();
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Makes sure the target root folder exists before a target path is built on it.
     */
    private File checkFile(String path) {
        File directory = new File(path);

        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * For a directory source only the target directory is created and its contents are not copied;
     * for a file, the parent folders are created and then the bytes are streamed in 1024-byte
     * chunks until read returns -1.
     */
    public void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {


            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

        } else {

            // make sure the target's parent directory exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    private class CopyFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mDownloadMediaLists != null && !mDownloadMediaLists.isEmpty()) {
                // Progress is counted in files, not bytes, so the bar's maximum is the file count.
                mProgressBar.setMax(mDownloadMediaLists.size());
                mFileTransferPercentage.setText("0%");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // While paused the loop just spins, checking for cancellation, until resume clears
                // mPause.
                while (transferFileCount < mDownloadMediaLists.size()) {
                    if (!mPause) {
                        if (isCancelled()) {
                            break;
                        }
                        // The count is raised and published before the copy, so with 4 files the
                        // second file shows 2 of 4, or "50%", while it is still being copied.
                        transferFileCount++;
                        publishProgress(transferFileCount);
                        MediaModel mediaModel = mDownloadMediaLists.get(transferFileCount - 1);
                        if (mediaModel != null) {
                            if (!TextUtils.isEmpty(mediaModel.getEncryptedMediaPath())) {
                                File file = new File(mediaModel.getEncryptedMediaPath());
                                if (file.exists()) {
                                    if (OfflineMoveType.PHONE_TO_SD == mOfflineMoveType) {

                                        // The target name "<id>_<downloadId>" must match the names
                                        // built by deleteCopedFile, updateDataBase and the
                                        // IOException cleanup.
                                        File fileToCopy = new File(checkFile(mSdCardOfflineRootFolder) + "/" + mediaModel.getId() + "_" + mediaModel.getMediaDownloadId());
                                        copyDirectory(file, fileToCopy);
                                    } else {
                                        File fileToCopy = new File(checkFile(mPhoneOfflineRootFolder) + "/" + mediaModel.getId() + "_" + mediaModel.getMediaDownloadId());
                                        copyDirectory(file, fileToCopy);
                                    }
                                }
                            }
                        }
                        // Every item, including a skipped one, waits 500 ms; a cancel(true)
                        // interrupt during this wait ends the task through the generic catch.
                        Thread.sleep(500);
                    } else {
                        if (isCancelled()) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure, the partial target of the item being copied is deleted so
                // that updateDataBase will not record it as moved.
                MediaModel failedMedia = mDownloadMediaLists.get(transferFileCount - 1);
                deleteFile((OfflineMoveType.PHONE_TO_SD == mOfflineMoveType ? mSdCardOfflineRootFolder : mPhoneOfflineRootFolder) + "/" + failedMedia.getId() + "_" + failedMedia.getMediaDownloadId());
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (mDownloadMediaLists != null && !mDownloadMediaLists.isEmpty()) {
                // Uses the field, not values, and truncates: 1 of 3 shows "33%".
                mFileTransferPercentage.setText(((int) ((transferFileCount / (double) mDownloadMediaLists.size()) * 100)) + "%");
            }
            if (transferFileCount > 0) {
                mProgressBar.setProgress(transferFileCount);
            }

            // Once the last file has started, the cancel button is hidden, so a transfer cannot be
            // cancelled near its end.
            if (transferFileCount == mDownloadMediaLists.size() && getView() != null) {
                getView().findViewById(R.id.click_to_conform).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // AsyncTask skips onPostExecute for a cancelled task, so a confirmed cancel never
            // updates the database.
            updateDataBase();
        }


    }

    private void showConformationMessage(String title, String subTitle) {
        mFragmentInteractionListener.showAlert(title, subTitle, getString(R.string.yes), getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                if (getDialog() != null && getDialog().isShowing()) {
                    // If every file has already started, the yes answer does nothing.
                    if (transferFileCount == mDownloadMediaLists.size()) {
                        return;
                    }
                    cancelFileTransferAsyncTask();
                    deleteCopedFile();
                    dismiss();
                }
            }
        }, new AlertDialogFragment.AlertNegativeActionListener() {
            @Override
            public void onNegativeAction() {

                // Clears the pause flag so the background loop continues with the next file.
                resume();

            }
        }, false);
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    public enum OfflineMoveType {
        SD_TO_PHONE, PHONE_TO_SD;
    }
}
