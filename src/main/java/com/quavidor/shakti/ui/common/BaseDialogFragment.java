/*
 * Base for full-screen dialog fragments. It requires the host activity to implement
 * IFragmentInteractionListener, builds a themed, untitled, full-screen Dialog from the subclass's
 * layout, and then lets the subclass bind views to that dialog.
 */
package com.quavidor.shakti.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.quavidor.shakti.R;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Dialog type codes passed to AlertDialogFragment.create. BaseActivity uses DIALOG_WITH_TITLE
     * and DIALOG_MANDATORY_APP_UPDATE.
     */
    public static final int DIALOG_WITH_TITLE = 0;
    public static final int DIALOG_WITHOUT_TITLE = 1;
    public static final int DIALOG_MANDATORY_APP_UPDATE = 2;
    protected IFragmentInteractionListener mFragmentInteractionListener;

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here on attach, with a message naming
        // the host.
        try {
            mFragmentInteractionListener = (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener"
            );
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = initDialog();
        initViews(dialog);
        return dialog;
    }

    private Dialog initDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        // FEATURE_NO_TITLE must be requested before setContentView, because window features cannot
        // be changed once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(getLayoutId());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public abstract void initViews(Dialog dialog);
}
