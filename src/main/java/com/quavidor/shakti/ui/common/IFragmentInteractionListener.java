/*
 * Contract that a host activity fulfils for its fragments and dialog fragments, which cast their
 * activity to it in onAttach. It covers loading fragments with a transaction type and animations,
 * showing dialogs and alerts, rating prompts, and logout.
 */
package com.quavidor.shakti.ui.common;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public interface IFragmentInteractionListener {

  /**
   * An animation id of 0 means no animation. The transaction type decides whether the fragment is
   * added or replaced and how the back stack is handled.
   */
  void loadFragment(
      int resourceId,
      Fragment fragment,
      String fragmentName,
      int enterAnimation,
      int exitAnimation,
      BaseFragment.FragmentTransactionType transactionType);

  void loadDialogFragment(DialogFragment fragment, String tag);

  void showAlert(
      String title,
      String message,
      String positiveButtonTitle,
      String negativeButtonTitle,
      AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
      AlertDialogFragment.AlertNegativeActionListener negativeActionListener,
      boolean canceledOnTouchOutside);

  void showMandatoryUpdate(
          String title,
          String message,
          String positiveButtonTitle,
          String negativeButtonTitle,
          AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
          AlertDialogFragment.AlertNegativeActionListener negativeActionListener,
          boolean canceledOnTouchOutside);

  /**
   * Returns the alert that was shown, or null in BaseActivity when it declined to show one, so
   * callers must check for null before dismissing it.
   */
  AlertDialogFragment showAlertWithoutCloseButton(
          String title,
          String message,
          String positiveButtonTitle,
          String negativeButtonTitle,
          AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
          AlertDialogFragment.AlertNegativeActionListener negativeActionListener,
          boolean canceledOnTouchOutside);

  void rateAndReview();

  void updateRateAndAndReviewStatus();

  void logout();


}
