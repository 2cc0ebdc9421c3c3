/*
 * Runs after a media download finishes, on an IntentService worker thread, so intents are handled
 * one at a time. It looks up the downloaded item for the current user and removes the download if
 * the user is logged out. Otherwise it XOR-scrambles the file through EncryptManager and records
 * the outcome in the database. Results reach observers by posting NotifyTask to a main-thread
 * handler, since onHandleIntent runs off the main thread.
 */
package com.quavidor.shakti.encrypt;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;

import java.io.File;
import java.util.HashMap;

public class EncryptService extends IntentService {
	private static final String TAG = EncryptService.class.getSimpleName();
	/**
	 * Bound to the main looper so that NotifyTask runs on the UI thread rather than on the
	 * service's worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public EncryptService() {
		super("EncryptService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// When the extra is missing, the lookup below uses id 0.
		long downloadId = intent.getLongExtra("download_id", 0);
		Context context = getApplicationContext();
        MediaModel mediaModel = DatabaseHelper.getHelperInstance(context).getOfflineMediaModelForDownloadId(downloadId, PreferenceUtils.getUserId(context));
        if(mediaModel == null)
        	return;
	
		if(mediaModel != null) {
			saveOfflineData(context, mediaModel, downloadId);
		}
	}
		
	private void saveOfflineData(Context context, MediaModel mediaModel, long downloadId) {
		// Both branches act the same way: logged-in users get encryption, and otherwise the
		// download is removed through the system DownloadManager.
		if(mediaModel.getMediaType().equalsIgnoreCase("video")) {
			if(PreferenceUtils.isUserLoggedIn(context)) {
				doEncryption(context, mediaModel, downloadId);
			} else {
				deleteDownloadedMedia(context, downloadId);
			}
		} else {
			if(PreferenceUtils.isUserLoggedIn(context)) {
				doEncryption(context, mediaModel, downloadId);
			} else {
				deleteDownloadedMedia(context, downloadId);
			}
		}
	}
	
	private void deleteDownloadedMedia(Context context, long downloadId) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.remove(downloadId);
	}
	
	private void doEncryption(Context context, MediaModel mediaModel, long downloadId) {
		// The status is read again after the optional update because MediaDownloadManager may
		// change it. Only the fresh value picks the branch: 0 encrypts, 2 reports failure, and any
		// other value does nothing.
		int downloadStatus = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(context));
		if(downloadStatus != 1) {
			MediaDownloadManager.getInstance().updateDownloadStatus(context, downloadId, mediaModel.getId());
		} 
		downloadStatus = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(context));
		if(downloadStatus == 0) {
			HashMap<String, String> map = DatabaseHelper.getHelperInstance(context).getDownloadedMediaPath(downloadId, PreferenceUtils.getUserId(context));
			String filePath = map.get("download_path");
			String mediaId = map.get("media_id");
			// For example, root folder /x, media id 42 and download id 1001 give /x/42_1001 as the
			// rename target.
			String encryptedPath = map.get("media_downloaded_root_folder") + "/" +mediaId +"_"+downloadId;
			boolean success = false;
			try {
				if(mediaModel.getMediaType().equals("video")) {
					success = EncryptManager.encryptDecryptVideo(context, true, filePath, encryptedPath);
				} else {
					success = EncryptManager.encrypt(context, filePath, encryptedPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Login is checked again because it may have changed during encryption. If the user is
			// now logged out, the row is marked Failed with an empty path and failure is reported.
			if(PreferenceUtils.isUserLoggedIn(context)) {
				saveEncryptStatus(context, success, downloadId, filePath, encryptedPath, mediaModel);
			} else {
				if(!mediaModel.getMediaType().equals("video")) {
					deleteMedia(filePath);
				}
				DatabaseHelper.getHelperInstance(context).updateDownloadStatus(downloadId, "Failed", "");
				mHandler.post(new NotifyTask(Notification.ENCRYPTION_FAILED));
			}
		} else if(downloadStatus == 2) {
			mHandler.post(new NotifyTask(Notification.ENCRYPTION_FAILED));
		}
	}
	
	/**
	 * On success it stores the encrypted path with flag 1; on failure it stores an empty path with
	 * flag 0. It then posts the matching notification. Non-video source files are deleted in both
	 * cases.
	 */
	private void saveEncryptStatus(Context context, boolean success, long downloadId, String filePath, String encryptedPath, MediaModel mediaModel) {
		if(success) {
			Log.e(TAG, "Encryption Successful");
			if (!mediaModel.getMediaType().equals("video")) {
				deleteMedia(filePath);
			}
			DatabaseHelper.getHelperInstance(context).updateEncryptStatus(mediaModel.getId(), "Encrypted",downloadId,1, encryptedPath, PreferenceUtils.getUserId(context));
			mHandler.post(new NotifyTask(Notification.ENCRYPTION_COMPLETE));
		} else  {
			Log.e(TAG, "Encryption Failed");
			if (!mediaModel.getMediaType().equals("video")) {
				deleteMedia(filePath);
			}
			DatabaseHelper.getHelperInstance(context).updateEncryptStatus(mediaModel.getId(), "Failed",downloadId,0, "", PreferenceUtils.getUserId(context));
			mHandler.post(new NotifyTask(Notification.ENCRYPTION_FAILED));
		}
	}
	
	private boolean deleteMedia(String path) {
		return new File(path).delete();
	}
	
	 /**
	  * Carries one notification to NotificationManager observers, with a null payload, when
	  * mHandler runs it.
	  */
	 private class NotifyTask implements Runnable {
		private final Notification mNotification;
		
		private NotifyTask(Notification notification) {
			mNotification = notification;
		}
		
		@Override
		public void run() {
			NotificationManager.getInstance().notifyObservers(mNotification, null);
		}
	}

}
