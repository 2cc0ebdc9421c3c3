/*
 * Shows the user's linked devices in a list and drives linking and delinking through confirmation
 * dialogs and server calls. The create arguments pick one of two modes. The login mode uses the
 * access token and user id it was given. The browse mode first renews the token through
 * RenewTokenManager and opens the login screen if that fails. The list adapter calls back into
 * this fragment through ILinkDevices, and the chosen device and its row index are kept in fields
 * so later dialog and network callbacks can update that row's linked flag. In the login mode, a
 * successful delink of another device is followed by a link call for this device, and observers
 * receive a LOGIN_DEVICES_DELINK notification either from the success dialog or from onDestroy.
 */
package com.quavidor.shakti.ui.mylinkeddevices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Device;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.LinkDelink;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.interfaces.ILinkDevices;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

/**
 * This fragment displays the list of devices linked to this user.
 * Allows to perform
 * - Delink self device
 * - Link another device
 * - Delink another device
 */

public class MyLinkedDevicesFragment extends BaseFragment implements
        View.OnClickListener, ILinkDevices {

    /**
     * Used as the log tag and as the tag passed with every network and token renewal request made
     * here.
     */
    private static final String TAG = MyLinkedDevicesFragment.class.getSimpleName();

    //User id, authorization access token and flag to identify the flow from login or browse screen
    private String mUserId, mAccessToken;
    private boolean mIsFromLogin;
    /**
     * Set only when the login-mode success dialog is confirmed; it stops onDestroy from sending
     * its back_pressed notification.
     */
    private boolean mDeLinkSuccess;

    //List of devices linked to this user
    private ListView mDeviceListView;
    /**
     * Created anew on each successful list load; the link and delink paths read and change rows
     * through it by selectedDevicePosition.
     */
    private LinkedDevicesAdapter mDevicesAdapter;

    //Reference to this device
    private Device mThisDevice;

    //Selected device object and its position
    private Device selectedDevice;
    /**
     * Adapter index saved when a row starts a link or delink, so the later dialogs and async
     * callbacks flip the linked flag of that same row.
     */
    private int selectedDevicePosition;

    private ILinkDevices mLinkDevices;//Interface to perform deLink used in Adapter

    private ProgressBar mProgressBar;

    private MediaRouteButton mMediaRouteButton;//Cast button

    public MyLinkedDevicesFragment() {
    }

    //Method to create fragment instance for the login flow
    public static MyLinkedDevicesFragment create(String accessToken, String userId) {
        MyLinkedDevicesFragment linkedDevicesFragment = new MyLinkedDevicesFragment();
        Bundle args = new Bundle();
        // onCreate reads these three keys back; a fragment built without this factory runs with
        // from_login false.
        args.putBoolean("from_login", true);
        args.putString("access_token", accessToken);
        args.putString("userId", userId);
        linkedDevicesFragment.setArguments(args);
        return linkedDevicesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields keep their defaults, so the fragment runs in the
        // browse mode with a null token and user id.
        if (getArguments() != null) {
            mIsFromLogin = getArguments().getBoolean("from_login");
            // get user information
            mAccessToken = getArguments().getString("access_token");
            mUserId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevoteTracker.get().logScreenVisits("Linked_Devices", null, true);
        View rootView = inflater.inflate(R.layout.my_linkeddevices_fragment, container, false);
        initToolBar(rootView);
        initializeUI(rootView);
        //Update media route button
        setMediaRouteButton(mMediaRouteButton);
        logScreenVisitEvent();
        return rootView;
    }

    private void logScreenVisitEvent() {
        Bundle firebaseBundle = new Bundle();
        // The screen name is the same string resource as the toolbar title.
        firebaseBundle.putString("screen_name", getString(R.string.my_linkeddevices));
        firebaseBundle.putString("screen_type", "linkedDevice");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(firebaseBundle);
    }

    /**
     * Method to initialize and assign click listener to the toolbar items
     *
     * @param rootView - Root View of the fragment
     */
    private void initToolBar(View rootView) {
        AnyFontTextView titleText = rootView.findViewById(R.id.tool_bar_title);
        titleText.setText(getString(R.string.my_linkeddevices));
        rootView.findViewById(R.id.back_button).setOnClickListener(this);

        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
        // In the login mode the cast button is hidden but, being INVISIBLE rather than GONE, still
        // keeps its space in the layout.
        if (mIsFromLogin) mMediaRouteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Method to initialize views
     *
     * @param rootView the rootView of this Fragment
     */
    private void initializeUI(View rootView) {
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mDeviceListView = rootView.findViewById(R.id.lst_link_devices);
        //Show some view when no items are there in view
        mDeviceListView.setEmptyView(rootView.findViewById(R.id.empty_layout));
    }


    @Override
    protected void initializeUi() {
        // Loading starts only while the fragment is attached, since validateToken uses the
        // activity and resources.
        if (isAdded()) {
            validateToken();
        }
    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The fragment is its own ILinkDevices, and this reference is what
            // getLinkedDevicesList hands to each new adapter.
            mLinkDevices = this;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDownloadStatusChanged(Notification updateNotification) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {

    }

    /**
     * This method will renew the access token and on success update fragment view
     */
    private void validateToken() {
        // When offline, the spinner is hidden and the network dialog's OK leaves this screen.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The login mode loads the list with the token from its arguments and skips renewal;
            // the browse mode renews first and goes to the login screen if renewal fails.
            if (mIsFromLogin) {
                if (!isAdded()) {
                    return;
                }
                getLinkedDevicesList();
            } else {
                RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

                    @Override
                    public void onSuccess() {
                        // Each async callback here returns early once the fragment is detached,
                        // because the UI work after it needs the activity and views.
                        if (!isAdded()) {
                            return;
                        }
                        getLinkedDevicesList();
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
        } else {
            mProgressBar.setVisibility(View.GONE);
            showNetworkError(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Network request to the server to get the list of linked devices
     */
    private void getLinkedDevicesList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getLinkedDevices(getActivity(), mAccessToken, mUserId, new ResponseCallback<GenericResponse<ArrayList<Device>>>() {

                @Override
                public void success(GenericResponse<ArrayList<Device>> response) {

                    if (!isAdded()) {
                        return;
                    }
                    // A null, invalid or empty response only hides the spinner and sets no new
                    // adapter, so the ListView keeps showing empty_layout.
                    if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                        mProgressBar.setVisibility(View.GONE);
                        ArrayList<Device> deviceArrayList = response.getData();
                        ArrayList<Device> newList = new ArrayList<>();
                        if (!deviceArrayList.isEmpty()) {
                            //This device is moved to the top of the list
                            for (int i = 0; i < deviceArrayList.size(); i++) {
                                // Each pass adds one item, so i always equals the current list
                                // size and add(i, ...) appends; only the match for this device is
                                // inserted at index 0. For [a, b, c, d] with c as this device, the
                                // list grows as [a], [a, b], [c, a, b], [c, a, b, d].
                                if (deviceArrayList.get(i).getDeviceId().equals
                                        (Utils.getDeviceID(getActivity()))) {
                                    // Only the login mode keeps this device, which
                                    // linkSelectedDevice then links instead of the selected row's
                                    // device.
                                    if (mIsFromLogin) mThisDevice = deviceArrayList.get(i);
                                    newList.add(0, deviceArrayList.get(i));
                                } else {
                                    newList.add(i, deviceArrayList.get(i));
                                }
                            }
                        }

                        //Adding linked device data to adapter
                        mDevicesAdapter = new LinkedDevicesAdapter(getActivity(), newList, mLinkDevices);
                        mDeviceListView.setAdapter(mDevicesAdapter);
                        mDevicesAdapter.notifyDataSetChanged();
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    // The dialog appears only when a debug message is present, with the error
                    // message as its title; otherwise the failure only hides the spinner.
                    if (errorResponse != null && !TextUtils.isEmpty(errorResponse.meta.debugMessage)) {
                        showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
                    }
                }
            }, TAG);

        } else {
            mProgressBar.setVisibility(View.GONE);
            showNetworkError(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    //Show message dialog
    private void showMessage(String message, String description) {
        // The OK action does nothing, so the user stays on this screen after the dialog closes.
        mFragmentInteractionListener.showAlert(message, description, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    //Show device linking success message dialog for delink
    private void showLoginSuccessMessage(String message, String description) {
        mFragmentInteractionListener.showAlertWithoutCloseButton(message, description, getString(R.string.ok), "",
                () -> {
                    // Confirming marks the flow as done, so onDestroy will not send its
                    // back_pressed bundle, and observers then get LOGIN_DEVICES_DELINK with no
                    // data.
                    mDeLinkSuccess = true;
                    NotificationManager.getInstance().notifyObservers(Notification.LOGIN_DEVICES_DELINK, null);
                }, null, false);
    }

    //Network error message
    private void showNetworkError(String message, String description) {
        mFragmentInteractionListener.showAlert(message, description, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // Unlike showMessage, confirming this dialog leaves the screen through the
                        // activity's back handling.
                        getActivity().onBackPressed();
                    }
                }, null, false);
    }

    private void launchLoginScreen() {
        // Logs out through the host before LoginActivity is started.
        mFragmentInteractionListener.logout();
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is registered with this listener.
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void deLinkDevice(Device device, int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {// checking network connection,if network is not available send message to user
            if (device != null) {
                selectedDevicePosition = position;
                selectedDevice = device;
                // Only stores the selection and asks for confirmation; the dialog buttons call
                // deLink, which does the network work.
                showDelinkDialog(getResources().getString(R.string.delink_title).toUpperCase(),
                        "'" + selectedDevice.getName() + "' " + getResources().getString(R.string.delink_description));
            }
        } else {// Show network error
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            // Redraws the rows from the unchanged data after the offline message.
            mDevicesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deLink(boolean isDeLink) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {// checking network connection,if network is not available send message to user
            Log.d(TAG, "Fragment Delink " + isDeLink);
            // Yes starts the delink call and marks the row unlinked at once, before any response
            // arrives; No marks it linked again. A failed delink call later sets the row back to
            // linked.
            if (isDeLink) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // As in validateToken, the login mode skips token renewal.
                    if (mIsFromLogin) {
                        if (!isAdded()) {
                            return;
                        }
                        deLinkSelectedDevice();
                    } else {
                        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                deLinkSelectedDevice();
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
                } else {
                    showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
                }
                ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(false);
                mDevicesAdapter.notifyDataSetChanged();
            } else {
                ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(true);
                mDevicesAdapter.notifyDataSetChanged();
            }
        } else {// Show network error
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mDevicesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void linkDevice(Device device, int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {// checking network connection,if network is not available send message to user
            // The spinner covers the token renewal and is hidden before the confirm dialog opens
            // or the login screen is launched.
            mProgressBar.setVisibility(View.VISIBLE);
            if (device != null && !device.isLinked()) {
                selectedDevicePosition = position;
                selectedDevice = device;
                if (mIsFromLogin) {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    showLinkDialog(getResources().getString(R.string.link_title),
                            String.format(getResources().getString(R.string.please_confirm_like_to_link_device), selectedDevice.getName()));
                } else {
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }
                            mProgressBar.setVisibility(View.GONE);
                            showLinkDialog(getResources().getString(R.string.link_title),
                                    String.format(getResources().getString(R.string.please_confirm_like_to_link_device), selectedDevice.getName()));
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
                            mProgressBar.setVisibility(View.GONE);
                            launchLoginScreen();
                        }
                    }, TAG);
                }
            }
        } else {// Show network error
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mDevicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Network call to delink selected device.
     */
    private void deLinkSelectedDevice() {
        // Does nothing when no device has been chosen yet.
        if (selectedDevice != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Passes false for the link/delink argument, where deLinkDevice passes true; the mode
            // flag is sent as well.
            NetworkManager.getInstance(getActivity()).linkDelinkDevice(getActivity(), mAccessToken, mUserId, selectedDevice, false, mIsFromLogin, new ResponseCallback<GenericResponse<LinkDelink>>() {

                @Override
                public void success(GenericResponse<LinkDelink> response) {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    if (response != null && response.isValidResponse()) {
                        // Only meta code 0 counts as success; any other code leaves the spinner
                        // hidden and the row as deLink set it.
                        if (response.getMeta().getCode() == 0) {
                            if (mIsFromLogin) {
                                // In the login mode this device is sent through the link call at
                                // once, with no dialog, and deLinkFlag true makes the login
                                // success dialog follow.
                                linkSelectedDevice(true, true);
                            } else {
                                // The server message is used as a format string that receives the
                                // device name.
                                showMessage(getString(R.string.device_delinked).toUpperCase(),
                                        String.format(response.getData().getMessage(), selectedDevice.getName()));
                            }
                        }
                    }
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    // Restores the row to linked, undoing the change deLink made before the call.
                    mProgressBar.setVisibility(View.GONE);
                    ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(true);
                    mDevicesAdapter.notifyDataSetChanged();
                }
            }, TAG);
        }
    }

    /**
     * Method to link the selected device
     *
     * @param isLink     - Whether the user confirmed the link
     * @param deLinkFlag - Passed on to the link call as its login flag
     */
    private void linkSelectedDevice(boolean isLink, boolean deLinkFlag) {
        // In the login mode the target is always mThisDevice and a No answer changes nothing; in
        // the browse mode the target is selectedDevice and No marks its row unlinked.
        if (mIsFromLogin) {
            if (isLink) {
                mProgressBar.setVisibility(View.VISIBLE);
                deLinkDevice(deLinkFlag, mThisDevice);
            }
        } else {
            if (selectedDevice != null) {
                if (isLink) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    deLinkDevice(deLinkFlag, selectedDevice);
                } else {
                    ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(false);
                    mDevicesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Network call to link the device
     *
     * @param isFromLogin - Login or Browse flow
     * @param device      - Device to call API and passed if from Login
     */
    private void deLinkDevice(boolean isFromLogin, Device device) {
        // Sends the true variant of the link/delink request for the given device; isFromLogin only
        // picks which success dialog is shown, while the request itself receives mIsFromLogin.
        NetworkManager.getInstance(getActivity()).linkDelinkDevice(getActivity(), mAccessToken, mUserId, device, true, mIsFromLogin, new ResponseCallback<GenericResponse<LinkDelink>>() {
            @Override
            public void success(GenericResponse<LinkDelink> response) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                if (response != null && response.isValidResponse()) {
                    // A reply whose message equals the already_linked_maximum_devices string marks
                    // the row unlinked and opens a Yes/No popup whose buttons go to deLink.
                    if (response.getData().getMessage().equals(getResources().getString(R.string.already_linked_maximum_devices))) {

                        ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(false);
                        mDevicesAdapter.notifyDataSetChanged();

                        showLinkedPopupMessage(getString(R.string.device_linked),
                                response.getData().getMessage());

                    } else {
                        // isFromLogin is true only on the path from deLinkSelectedDevice, so this
                        // dialog names the device delinked there; the link dialog path passes
                        // false and shows the server message.
                        if (isFromLogin) {
                            showLoginSuccessMessage(getString(R.string.device_delinked).toUpperCase(),
                                    String.format(getString(R.string.device_delink), selectedDevice.getName()));
                        } else {
                            showMessage(getString(R.string.device_linked), response.getData().getMessage());
                        }

                        ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(true);
                        // Any other valid reply marks the row linked after its dialog is
                        // requested.
                        mDevicesAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // A failure always marks the row unlinked, and shows a dialog only when a debug
                // message is present.
                if (errorResponse != null && !TextUtils.isEmpty(errorResponse.meta.debugMessage)) {
                    showMessage(getString(R.string.device_linked), errorResponse.meta.debugMessage);
                }
                ((Device) mDevicesAdapter.getItem(selectedDevicePosition)).setIsLinked(false);
                mDevicesAdapter.notifyDataSetChanged();
            }
        }, TAG);
    }

    //Dialog shown when the maximum number of devices is already linked
    private void showLinkedPopupMessage(String title, String description) {
        mFragmentInteractionListener.showAlert(title, description, getString(R.string.yes_cap), getString(R.string.no),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // Both buttons go through deLink, which acts on the stored selectedDevice
                        // and selectedDevicePosition.
                        deLink(true);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        deLink(false);
                    }
                }, false);
    }

    //Dialog to show message for linking device
    private void showLinkDialog(String title, String description) {
        mFragmentInteractionListener.showAlert(title, description, getString(R.string.yes_cap), getString(R.string.no),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // The false flag makes a later success show the server's message rather
                        // than the login success dialog.
                        linkSelectedDevice(true, false);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        linkSelectedDevice(false, false);
                    }
                }, false);
    }


    //Dialog to show message for delinking this linked device
    private void showDelinkDialog(String title, String description) {
        mFragmentInteractionListener.showAlert(title, description, getString(R.string.yes_cap), getString(R.string.no),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        deLink(true);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        deLink(false);
                    }
                }, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In the login mode, leaving without a confirmed success sends LOGIN_DEVICES_DELINK with
        // back_pressed true; after a success the notification was already sent with null data.
        if (mIsFromLogin) {
            if (mDeLinkSuccess) return;
            Bundle bundle = new Bundle();
            bundle.putBoolean("back_pressed", true);
            NotificationManager.getInstance().notifyObservers(Notification.LOGIN_DEVICES_DELINK, bundle);
        }
    }
}
