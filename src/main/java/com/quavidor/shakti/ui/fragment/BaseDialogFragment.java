/*
 * Dialog fragment base that casts the host context to the interaction listener on attach, so
 * subclasses can call it; a host that does not implement it fails right there with a
 * ClassCastException.
 */
package com.quavidor.shakti.ui.fragment;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.quavidor.shakti.ui.common.IFragmentInteractionListener;

public class BaseDialogFragment extends DialogFragment {
    protected IFragmentInteractionListener mFragmentInteractionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFragmentInteractionListener = (IFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
