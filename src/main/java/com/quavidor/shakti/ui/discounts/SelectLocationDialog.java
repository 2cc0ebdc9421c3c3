/*
 * Lets the user choose a state from a Spinner and save it to the server and to local preferences.
 * create stores a Location in the arguments. onCreateView fills the spinner first with one prompt
 * item naming a preferred state, then setAdapter replaces it with the full state list and
 * preselects that state. Each selection updates mUserLocation. The add button checks for a choice,
 * validates the token, then sends the save request. On success, the value goes into the "city"
 * preference, OnLocationUpdated is told and the dialog closes; on failure the form comes back with
 * a toast, and a failed token check logs out and opens LoginActivity.
 */
package com.quavidor.shakti.ui.discounts;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Location;
import com.quavidor.shakti.model.SaveLocation;
import com.quavidor.shakti.model.States;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.BaseDialogFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.settings.LocationAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;

import java.util.ArrayList;

public class SelectLocationDialog extends BaseDialogFragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener{
    private static final String TAG = SelectLocationDialog.class.getSimpleName();

    private Dialog dialog;
    private Spinner mSelectLocation;
    private LocationAdapter mLocationAdapter;
    private ProgressWheel mProgressWheel;
    private AnyFontTextView mOkButton;
    /**
     * The state name the user picked; the add button refuses to continue while it is empty.
     */
    private String mUserLocation;
    private OnLocationUpdated mOnLocationUpdated;
    /**
     * Set only at the end of setAdapter; onItemSelected ignores events while it is null, which is
     * always the case when create was given a null Location.
     */
    private Location mLocation;

    public static SelectLocationDialog create(Location location) {
        SelectLocationDialog dialog = new SelectLocationDialog();
        Bundle b = new Bundle(1);
        b.putParcelable("location", location);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog with no title bar and a transparent window lets the inflated layout draw
        // its own frame; the soft keyboard stays hidden and does not resize the window.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_location_dialog, container);
        initUi(view);
        // initLocationSelector must run before setAdapter, because setAdapter uses the adapter
        // that initLocationSelector creates and attaches.
        initLocationSelector(view, (Location) getArguments().getParcelable("location"));
        setAdapter( (Location) getArguments().getParcelable("location"));
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(view == null)
            return;

        if(mLocation == null)
            return;

        // The spinner's selected view shows the chosen state in dark gray, replacing the prompt
        // look.
        AnyFontTextView anyFontTextView = (AnyFontTextView) view.findViewById(R.id.mini_player_title);
        anyFontTextView.setTextColor(getContext().getResources().getColor(R.color.very_dark_gray));
        anyFontTextView.setText(mLocationAdapter.getStates().get(position).getState());
        // At most one state is flagged: the old flag is cleared before the new item is flagged.
        clearLastSelectedItem();
        mLocationAdapter.getStates().get(position).setSelected(true);
        mUserLocation = mLocationAdapter.getStates().get(position).getState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                // With no state chosen, a toast is shown and nothing is sent.
                if(TextUtils.isEmpty(mUserLocation)){
                    Toast.makeText(getContext(), getString(R.string.choose_location), Toast.LENGTH_LONG).show();
                    return;
                }
                validateToken();
                break;

            case R.id.dlg_close_btn:
                getDialog().dismiss();
                break;

            default:
                break;
        }
    }

    private void validateToken() {
        // The token is checked before saving; both callbacks stop if the fragment is no longer
        // added, because the steps after them use the activity and the views.
        RenewTokenManager.getInstance().validateToken(getActivity(),
                new RenewTokenManager.IRenewTokenListener() {

                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }

                        sendLocations();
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

    private void sendLocations() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            // The spinner and the button are hidden while the request runs so the form cannot be
            // resent; the failure handler shows them again.
            mSelectLocation.setVisibility(View.INVISIBLE);
            mOkButton.setVisibility(View.INVISIBLE);
            mProgressWheel.setVisibility(View.VISIBLE);

            NetworkManager.getInstance(getActivity()).saveLocation(getActivity(), mUserLocation,
                    new ResponseCallback<GenericResponse<SaveLocation>>() {
                        @Override
                        public void success(GenericResponse<SaveLocation> response) {
                            if (!isAdded()) {
                                return;
                            }

                            handleLocationListSuccessResponse(response);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }

                            handleLocationListFailureResponse(error);
                        }
                    }, TAG);
        } else {
            // Offline, an alert is shown and nothing is sent; its positive action backs out of the
            // host activity.
            showNetworkError(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
        }
    }

    private void handleLocationListSuccessResponse(
            GenericResponse<SaveLocation> response) {
        // The preference and the listener are updated before dismiss, so the caller gets the new
        // value while the dialog is closing.
        saveLocation();
        getDialog().dismiss();
    }

    private void handleLocationListFailureResponse(ErrorResponse errorResponse) {
        // Restores the state from before sendLocations hid the form, so the user can try again.
        mProgressWheel.setVisibility(View.GONE);
        mSelectLocation.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.error_save_location), Toast.LENGTH_LONG).show();
    }

    public void setLocationUpdateListener(OnLocationUpdated onLocationUpdated) {
        this.mOnLocationUpdated = onLocationUpdated;
    }

    private void setAdapter(Location location) {
        if (location == null) {
            return;
        }

        // The states are copied into a new list, so the adapter's data is not the list object that
        // Location returns.
        ArrayList<States> aStatesList = new ArrayList<>();
        aStatesList.addAll(location.getStates());

        String selectedState;

        // The preselected state is taken from the saved preference first, then the current state,
        // then the default state. The prompt in initLocationSelector also checks the selected
        // state, so the two orders differ.
        if (TextUtils.isEmpty(getSavedLocation())) {
            if (TextUtils.isEmpty(location.getCurrentState())) {
                selectedState = location.getDefaultState();
            } else {
                selectedState = location.getCurrentState();
            }
        } else {
            selectedState = getSavedLocation();
        }

        // If no state matches, the loop ends at the list size, one past the last item, and the
        // first item is used instead. Example: 5 states and no match give 5, then 0.
        int index = 0;
        for (States state : aStatesList) {
            if (state.getState().equals(selectedState)) {
                break;
            } else
                ++index;

        }
        if (index == aStatesList.size()) {
            index = 0;
        }
        // The full list replaces the single prompt item, and the matched index, or 0 when nothing
        // matches, is then selected.
        mLocationAdapter.setData(aStatesList);
        mSelectLocation.setSelection(index);
        mLocation = location;
    }

    private void initUi(View view) {
        mSelectLocation = (Spinner) view.findViewById(R.id.select_location);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        view.findViewById(R.id.dlg_close_btn).setOnClickListener(this);
        mOkButton = (AnyFontTextView)view.findViewById(R.id.add_button);
        mOkButton.setOnClickListener(this);
    }

    private void initLocationSelector(View view, Location location) {
        ArrayList<States> list;

        // The prompt text uses the first non-empty value among the saved preference, the selected,
        // current and default states of the Location, and a resource string.
        if (!TextUtils.isEmpty(getSavedLocation())) {
            list = addPrompt(getSavedLocation());
        } else if (location != null && !TextUtils.isEmpty(location.getSelectedState())) {
            list = addPrompt(location.getSelectedState());
        } else if (location != null && !TextUtils.isEmpty(location.getCurrentState())) {
            list = addPrompt(location.getCurrentState());
        } else if (location != null && !TextUtils.isEmpty(location.getDefaultState())) {
            list = addPrompt(location.getDefaultState());
        } else {
            list = addPrompt(getResources().getString(R.string.default_location));
        }

        // The adapter starts with just the one prompt item; later selections depend on setAdapter
        // swapping in the real list.
        mLocationAdapter = new LocationAdapter(getActivity(), R.layout.location_prompt_item, list,
                LocationAdapter.DropDownType.payment);
        mLocationAdapter.setDropDownViewResource(
                R.layout.location_filter_list_item);
        mSelectLocation.setAdapter(mLocationAdapter);

        mSelectLocation.setOnItemSelectedListener(this);
    }

    /**
     * Builds a one-item list holding a States made from the given name and the flags false and
     * true.
     */
    private ArrayList<States> addPrompt(String state) {
        ArrayList<States> list = new ArrayList<>();
        list.add(0, new States(state, false, true));
        return list;
    }

    /**
     * The "city" key is shared with saveLocation, so a saved choice outranks every value in the
     * Location on the next open.
     */
    private String getSavedLocation() {
        return PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),
                "city");
    }

    private void saveLocation() {
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(),
                "city", mUserLocation);
        if (mOnLocationUpdated != null) {
            mOnLocationUpdated.onLocationSelected(mUserLocation);
        }
    }

    /**
     * Unflags only the first flagged item and stops there, relying on onItemSelected keeping at
     * most one flagged.
     */
    private void clearLastSelectedItem() {
        int i = 0;
        for (States states : mLocationAdapter.getStates()) {
            if (states.isSelected()) {
                mLocationAdapter.getStates().get(i).setSelected(false);
                return;
            }

            ++i;
        }
    }

    private void launchLoginScreen() {
        // The host's logout runs before LoginActivity starts, so the login screen opens after the
        // session is cleared.
        mFragmentInteractionListener.logout();
        Intent loginActivity = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginActivity);
    }

    public interface OnLocationUpdated {
        void onLocationSelected(String newLocation);
    }

    private void showNetworkError(String errTitle, String errBody) {
        mFragmentInteractionListener.showAlert(errTitle, errBody,
                getString(R.string.ok),
                "",
                new AlertDialogFragment.AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {
                        // The alert's OK closes the host activity's current step rather than only
                        // the alert.
                        getActivity().onBackPressed();
                    }
                }, null,
                false);
    }
}
