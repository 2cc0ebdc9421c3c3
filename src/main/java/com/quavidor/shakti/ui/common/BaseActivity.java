/*
 * Base activity that applies a saved language preference to its context, routes fragment loads
 * through one switch over transaction types, shows alert dialogs only when the lifecycle allows,
 * and clears the signed-in session on logout. Two flags set in the lifecycle callbacks gate the UI
 * work: mIsPaused blocks most dialogs from onPause until onResume, and
 * mCanCommitFragmentTransaction drops fragment loads from onStop until onResume. Fragments and
 * dialog fragments reach these methods through IFragmentInteractionListener, which they cast the
 * host activity to in onAttach.
 */
package com.quavidor.shakti.ui.common;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.util.PreferenceUtils;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements IFragmentInteractionListener {

  /**
   * Cleared in onStop and set again in onResume. While it is false, performFragmentTranscation
   * returns without committing, so a load requested after stop is dropped instead of being
   * committed after state has been saved, where commit() would throw. It is protected, so
   * subclasses can read or change it.
   */
  protected boolean mCanCommitFragmentTransaction = true;
  /**
   * True from onPause until the next onResume. While it is set, loadDialogFragment,
   * showMandatoryUpdate and showAlertWithoutCloseButton skip showing.
   */
  private boolean mIsPaused;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The locale has to be applied here, before the activity's resources are created, so that
    // every string and layout loaded by this activity uses the chosen language.
    super.attachBaseContext(updateBaseContextLocale(newBase));
  }

  // Updates the locale of the app context
  private Context updateBaseContextLocale(Context context) {
    String language =
        PreferenceUtils.getStringFromSharedPreference(context, "languageSettings");
    if (language == null || TextUtils.isEmpty(language)) return context;
    Locale locale = new Locale(language);
    Locale.setDefault(locale);

    // From Android N a separate configuration context is created with the locale. Older versions
    // change the shared Resources configuration in place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return updateResourcesLocale(context, locale);
    }

    return updateResourcesLocaleLegacy(context, locale);
  }

  /**
   * Returns a new context. The configuration object read from the old resources is changed first
   * and then used to build it.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private Context updateResourcesLocale(Context context, Locale locale) {
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);
    return context.createConfigurationContext(configuration);
  }

  /**
   * Updates the existing Resources in place through the deprecated API and returns the same
   * context it was given.
   */
  @SuppressWarnings("deprecation")
  private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.locale = locale;
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    return context;
  }

  /**
   * Forwards to performFragmentTranscation, where an animation id of 0 means no animation.
   */
  @Override
  public void loadFragment(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation,
      BaseFragment.FragmentTransactionType transactionType) {
    performFragmentTranscation(
        resourceId, fragment, fragmentName,
        (enterAnimation == 0) ? 0 : enterAnimation,
        (exitAnimation == 0) ? 0 : exitAnimation, transactionType);
  }

  @Override
  public void loadDialogFragment(DialogFragment fragment, String tag) {
    // Dialog fragments are shown only while resumed and not finishing. Otherwise the request is
    // dropped without notice.
    if (!mIsPaused && !isFinishing()) {
      fragment.show(getSupportFragmentManager(), tag);
    }
  }

  @Override
  public void showAlert(
      String title,
      String message,
      String positiveButtonTitle,
      String negativeButtonTitle,
      AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
      AlertDialogFragment.AlertNegativeActionListener negativeActionListener,
      boolean canceledOnTouchOutSide) {
    // Unlike the other dialog methods this checks only isFinishing and saved state, so it can still
    // be shown while paused.
    if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
      AlertDialogFragment alertDialogFragment =
          AlertDialogFragment.create(
              title,
              message,
              positiveButtonTitle,
              negativeButtonTitle,
              positiveActionListener,
              negativeActionListener,
              BaseDialogFragment.DIALOG_WITH_TITLE);
      alertDialogFragment.setCancelable(canceledOnTouchOutSide);
      alertDialogFragment.show(getSupportFragmentManager(), "dialog");
    }
  }

  /**
   * Shows the alert with the DIALOG_MANDATORY_APP_UPDATE type under the "dialog" tag. The request
   * is dropped while paused or finishing.
   */
  @Override
  public void showMandatoryUpdate(
      String title,
      String message,
      String positiveButtonTitle,
      String negativeButtonTitle,
      AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
      AlertDialogFragment.AlertNegativeActionListener negativeActionListener,
      boolean canceledOnTouchOutside) {
    if (!mIsPaused && !isFinishing()) {
      AlertDialogFragment alertDialogFragment =
          AlertDialogFragment.create(
              title,
              message,
              positiveButtonTitle,
              negativeButtonTitle,
              positiveActionListener,
              negativeActionListener,
              BaseDialogFragment.DIALOG_MANDATORY_APP_UPDATE);
      alertDialogFragment.setCancelable(canceledOnTouchOutside);
      alertDialogFragment.show(getSupportFragmentManager(), "dialog");
    }
  }

  /**
   * Uses the same dialog type and guard as showMandatoryUpdate, but returns the shown fragment so
   * the caller can dismiss it later. Returns null when the guard skipped showing.
   */
  @Override
  public AlertDialogFragment showAlertWithoutCloseButton(
          String title,
          String message,
          String positiveButtonTitle,
          String negativeButtonTitle,
          AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
          AlertDialogFragment.AlertNegativeActionListener negativeActionListener,
          boolean canceledOnTouchOutside) {
    if (!mIsPaused && !isFinishing()) {
      AlertDialogFragment alertDialogFragment =
              AlertDialogFragment.create(
                      title,
                      message,
                      positiveButtonTitle,
                      negativeButtonTitle,
                      positiveActionListener,
                      negativeActionListener,
                      BaseDialogFragment.DIALOG_MANDATORY_APP_UPDATE);
      alertDialogFragment.setCancelable(canceledOnTouchOutside);
      alertDialogFragment.show(getSupportFragmentManager(), "dialog");
      return alertDialogFragment;
    }
    return null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    mIsPaused = false;
    // Re-enables the fragment loads that onStop blocked.
    mCanCommitFragmentTransaction = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    mIsPaused = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    mCanCommitFragmentTransaction = false;
  }

  /**
   * Returns at once while loads are blocked. Otherwise it picks the helper for the transaction
   * type and falls back to a plain replace for any type without its own case.
   */
  private void performFragmentTranscation(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation,
      BaseFragment.FragmentTransactionType transactionType) {

    if (!mCanCommitFragmentTransaction) return;
    switch (transactionType) {
      case ADD:
        addFragment(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
        break;
      case REPLACE:
        replaceFragment(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
        break;
      case ADD_TO_BACK_STACK_AND_ADD:
        addToBackStackAndAdd(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
        break;
      case ADD_TO_BACK_STACK_AND_REPLACE:
        addToBackStackAndReplace(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
        break;
      case POP_BACK_STACK_AND_REPLACE:
        popBackStackAndReplace(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
        break;
      case CLEAR_BACK_STACK_AND_REPLACE:
        clearBackStackAndReplace(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
        break;
      default:
        replaceFragment(resourceId, fragment, fragmentName, enterAnimation, exitAnimation);
    }
  }

  private void addToBackStackAndAdd(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation) {
    // The four-argument setCustomAnimations sets the enter and popExit animations and leaves exit
    // and popEnter without one. The new fragment therefore animates in when added and out again
    // when the back stack is popped. The entry is named after the fragment.
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(enterAnimation, 0, 0, exitAnimation)
        .add(resourceId, fragment, fragmentName)
        .addToBackStack(fragmentName)
        .commit();
  }

  protected void addFragment(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation) {
    // This is a plain add with no back-stack entry, so popping the back stack does not remove the
    // fragment.
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(enterAnimation, exitAnimation)
        .add(resourceId, fragment, fragmentName)
        .commit();
  }

  private void replaceFragment(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation) {
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(enterAnimation, exitAnimation)
        .replace(resourceId, fragment, fragmentName)
        .commit();
  }

  private void popBackStackAndReplace(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation) {
    // popBackStack(null, INCLUSIVE) pops every entry. The pop is queued ahead of the following
    // commit, so the replace lands on an emptied stack.
    getSupportFragmentManager().popBackStack(null,
        FragmentManager.POP_BACK_STACK_INCLUSIVE);
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(enterAnimation, exitAnimation)
        .replace(resourceId, fragment, fragmentName)
        .commit();
  }

  private void addToBackStackAndReplace(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation) {
    // The entry is unnamed, so it cannot be popped by name. Animations work as in
    // addToBackStackAndAdd.
    getSupportFragmentManager().beginTransaction()
        .addToBackStack(null)
        .setCustomAnimations(enterAnimation, 0, 0, exitAnimation)
        .replace(resourceId, fragment, fragmentName)
        .commit();
  }

  private void clearBackStackAndReplace(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation) {
    // Empties the back stack first and then replaces the container's fragment, so back does not
    // return to anything that was there before.
    clearBackStack(FragmentManager.POP_BACK_STACK_INCLUSIVE);
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(enterAnimation, exitAnimation)
        .replace(resourceId, fragment, fragmentName)
        .commit();
  }

  /**
   * Popping the bottom entry's id with POP_BACK_STACK_INCLUSIVE removes that entry and every entry
   * above it. For example, with entries A, B and C, popping A's id inclusive empties the stack.
   * Does nothing when the stack is already empty.
   */
  private void clearBackStack(@SuppressWarnings("SameParameterValue") int flag) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.getBackStackEntryCount() > 0) {
      FragmentManager.BackStackEntry firstEntry = fm.getBackStackEntryAt(0);
      fm.popBackStack(firstEntry.getId(), flag);
    }
  }

  /**
   * Left empty here, so subclasses supply any rating behaviour.
   */
  @Override
  public void rateAndReview() {

  }

  @Override
  public void updateRateAndAndReviewStatus() {

  }

  @Override
  public void logout() {
    logoutFromDevote();
  }

  /**
   * Signs the user out in a set order. It stops downloads, clears the app's notifications, and
   * marks unencrypted downloads as failed while the stored user id is still present. It then
   * clears recents, removes the session and profile preferences, and finally calls loginGuestUser.
   * The "languageSettings" preference is not removed, so the chosen language survives logout.
   */
  public void logoutFromDevote() {
    MediaDownloadManager.getInstance().stopOnGoingDownloads(this);
    clearNotifications();
    updateDataBase();
    MusicProvider.getInstance(getApplicationContext()).clearRecentsList();
    PreferenceUtils.remove(getApplicationContext(), "isLoggedIn");
    PreferenceUtils.remove(getApplicationContext(), "facebook_access_token");
    PreferenceUtils.remove(getApplicationContext(), "google_access_token");
    PreferenceUtils.removeAccessToken(getApplicationContext());
    PreferenceUtils.remove(getApplicationContext(), "userId");
    PreferenceUtils.remove(getApplicationContext(), "username");
    PreferenceUtils.remove(getApplicationContext(), "refreshToken");
    PreferenceUtils.remove(getApplicationContext(), "profilePicUrl");
    PreferenceUtils.remove(getApplicationContext(), "expires");
    PreferenceUtils.remove(getApplicationContext(), "email");
    PreferenceUtils.remove(getApplicationContext(), "name");
    PreferenceUtils.remove(getApplicationContext(), "city");
    PreferenceUtils.remove(getApplicationContext(), "password");
    PreferenceUtils.remove(getApplicationContext(), "specialTrial");
    PreferenceUtils.remove(getApplicationContext(), "categoryLastModified");
    PreferenceUtils.remove(getApplicationContext(), "trial_duration");
    PreferenceUtils.remove(getApplicationContext(), "is_subscribed_to_notification");
    PreferenceUtils.remove(getApplicationContext(), "gcm_token");
    PreferenceUtils.remove(getApplicationContext(), "notification_count");
    PreferenceUtils.remove(getApplicationContext(), "thought_of_day_bg_wallpaper");
    PreferenceUtils.remove(getApplicationContext(), "isLoginSkipped");
    PreferenceUtils.remove(getApplicationContext(), "user_type");
    PreferenceUtils.remove(getApplicationContext(), "recentBrowseTime");
    PreferenceUtils.remove(getApplicationContext(), "categoryLastModified");
    PreferenceUtils.remove(getApplicationContext(),
        "account_kit_logged_in_mobile_number");
    PreferenceUtils.remove(getApplicationContext(), "recentBrowseTimeForOfferMessage");
    PreferenceUtils.remove(getApplicationContext(), "auto_renewal_status");
    PreferenceUtils.remove(getApplicationContext(), "sd_card_enabled");
    PreferenceUtils.remove(getApplicationContext(), "is_guest_logged_in");
    loginGuestUser();
  }

  private void clearNotifications() {
    // cancelAll removes only the notifications this app has posted.
    NotificationManager notificationManager = (NotificationManager) getSystemService(
        NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.cancelAll();
    }
  }

  /**
   * For every download recorded for the current user, any song that is not yet encrypted gets its
   * status set to "Failed". For example, with three downloads of which one is still unencrypted,
   * only that one changes. Encrypted downloads keep their status.
   */
  private void updateDataBase() {
    List<MediaModel> downloadedItemsList = DatabaseHelper.getHelperInstance(this).
        getDownloadMediaInfo(PreferenceUtils.getUserId(this));
    for (MediaModel mediaModel : downloadedItemsList) {
      boolean isSongEncrypted =
          DatabaseHelper.getHelperInstance(this)
              .getEncryptedStatusForSong(mediaModel.getId(), PreferenceUtils.getUserId(this));
      if (!isSongEncrypted) {
        DatabaseHelper.getHelperInstance(this)
            .updateDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(this), "Failed");
      }
    }
  }

  /**
   * Empty by default and called as the last step of logoutFromDevote, so a subclass decides what
   * follows the cleared session.
   */
  protected void loginGuestUser() {

  }
}
