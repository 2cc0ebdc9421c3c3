/*
 * Shows a modal list of two languages, English and Hindi, and passes the chosen language code to a
 * host listener. create stores an initial setting in the arguments, and initUI builds the label
 * list, finds the row to preselect and sets mSelectedLanguageCode to match. The list adapter
 * reports row taps to onLanguageSelected with a display label, which is mapped to "en" or "hi".
 * Continue sends the current code to mSelectionListener, and every dismissal is forwarded as
 * onDismiss. setSelectionListener must be called first, because without a listener row taps leave
 * the code unchanged and neither callback reaches anyone.
 */
package com.quavidor.shakti.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.ui.fragment.BaseDialogFragment;
import com.quavidor.shakti.ui.interfaces.OnLanguageSelectionListener;

import java.util.ArrayList;

public class LanguageSelectionDialog extends BaseDialogFragment implements View.OnClickListener, OnLanguageSelectionListener {

    public static final String TAG = LanguageSelectionDialog.class.getSimpleName();
    private RecyclerView mLanguageRecyclerView;
    private TextView mContinueBtn;
    private LanguageSelectionAdapter mAdapter;
    /**
     * Holds the code that Continue sends: "en", "hi", or empty when the adapter reported a label
     * it doesn't recognise, and an empty code makes Continue send nothing.
     */
    private String mSelectedLanguageCode = "en";
    private OnLanguageSelectionListener mSelectionListener;

    /**
     * getSelectedPosition compares the stored value, ignoring case, against the display labels
     * rather than the codes, so passing the English label preselects row 0.
     */
    public static LanguageSelectionDialog create(String languageSettings) {
        LanguageSelectionDialog dialog = new LanguageSelectionDialog();
        Bundle args = new Bundle();
        args.putString("languageSettings", languageSettings);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The transparent background lets the inflated layout draw its own frame, and touches outside
     * the dialog don't cancel it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_launguage_selection_dialog, container, false);
        initUI(parent);
        return parent;
    }

    private void initUI(View rootView) {
        rootView.findViewById(R.id.dlg_close_btn).setOnClickListener(this);
        mLanguageRecyclerView = (RecyclerView) rootView.findViewById(R.id.language_list);
        mContinueBtn = (TextView) rootView.findViewById(R.id.continue_btn);
        mContinueBtn.setOnClickListener(this);

        mLanguageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<String> mLanguageList = getLanguageList();
        int selectedPosition = getSelectedPosition(mLanguageList);
        mAdapter = new LanguageSelectionAdapter(getActivity(), mLanguageList, selectedPosition);
        // Uses the order set in getLanguageList: position 1 gives "hi" and any other position
        // gives "en".
        mSelectedLanguageCode = selectedPosition == 1 ? "hi" : "en";
        mAdapter.setOnLanguageSelectionListener(this);
        mLanguageRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns the index of the first label equal to the stored argument, ignoring case. Missing
     * arguments, an empty value or no match all give 0, for example an unknown value "fr"
     * preselects English.
     */
    private int getSelectedPosition(ArrayList<String> mLanguageList) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String selectedLanguageCode = bundle.getString("languageSettings");
            if (!TextUtils.isEmpty(selectedLanguageCode)) {
                int position = 0;
                for (String language : mLanguageList) {
                    if (selectedLanguageCode.equalsIgnoreCase(language)) {
                        return position;
                    }
                    position = position + 1;
                }
            }
        }
        return 0;
    }

    /**
     * The order is relied on elsewhere: index 0 is English and index 1 is Hindi.
     */
    private ArrayList<String> getLanguageList() {
        ArrayList<String> languageList = new ArrayList<>();
        languageList.add(getString(R.string.english));
        languageList.add(getString(R.string.hindi_label));
        return languageList;
    }

    public void setSelectionListener(OnLanguageSelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_close_btn:
                dismiss();
                break;
            case R.id.continue_btn:
                // Continue does not dismiss the dialog, so closing it after a choice is left to
                // the listener.
                if (mSelectionListener != null && !TextUtils.isEmpty(mSelectedLanguageCode)) {
                    mSelectionListener.onLanguageSelected(mSelectedLanguageCode);
                }
                break;
        }
    }

    /**
     * The adapter calls this with a display label, not a code.
     */
    @Override
    public void onLanguageSelected(String language) {
        if (mSelectionListener != null) {
            // Cleared before matching, so an unrecognised label leaves the code empty and Continue
            // then does nothing.
            mSelectedLanguageCode = "";
            if (language.equals(getString(R.string.english))) {
                mSelectedLanguageCode = "en";
            } else if (language.equals(getString(R.string.hindi_label))) {
                mSelectedLanguageCode = "hi";
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, whether from the close button or from the host.
        if (mSelectionListener != null) {
            mSelectionListener.onDismiss();
        }
    }

    /**
     * Required by OnLanguageSelectionListener, and the dialog has nothing to do when this is
     * called.
     */
    @Override
    public void onDismiss() {
        // do nothing.
    }
}
