/*
 * The payment flow is a chain of requests, each started from the previous reply. onCreateView
 * fills the list from getPaymentList. A pick reaches onPaymentItemClicked, which takes the saved
 * state or asks SelectLocationDialog; the chosen state comes back through onLocationSelected, and
 * its payment data goes to openPaymentPage. That page's WebViewClient then starts
 * readSubscriptionStatus or showPaymentFailed. The cancelable flag and both texts travel in the
 * arguments bundle, so they are read back from it in onCreate and onCreateView.
 */
package com.quavidor.shakti.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Location;
import com.quavidor.shakti.model.OfferMessageDataResponse;
import com.quavidor.shakti.model.Payment;
import com.quavidor.shakti.model.SubscriptionPlanTypeResponse;
import com.quavidor.shakti.model.SubscriptionResponse;
import com.quavidor.shakti.model.SubscriptionStatus;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.discounts.PaymentListAdapter;
import com.quavidor.shakti.ui.discounts.SelectLocationDialog;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

/**
 * The full-screen subscribe dialog, shown when a user without a subscription reaches a
 * subscriber-only feature or the end of a video preview, and for the server's offer messages.
 * It shows that text and the server's payment modes; choosing one asks for the user's state
 * where none is saved and opens the payment page. A failed payment is told in the text; a paid
 * one closes the dialog once the server reports the subscription.
 */
public class FullScreenDialog extends BaseDialogFragment implements View.OnClickListener,
        PaymentListAdapter.IPaymentTypeItemClickListener, SelectLocationDialog.OnLocationUpdated {
    private static final String TAG = FullScreenDialog.class.getSimpleName();
    /**
     * Argument keys. KEY_MESSAGE_HINDI is set only when the text comes from an offer.
     */
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_HINDI = "message_hi";
    /**
     * Holds the chosen text first, and the payment failure text after a failed payment.
     */
    private TextView mMessage;
    private RecyclerView mPaymentList;
    /**
     * Hidden until openPaymentPage shows it; showPaymentFailed hides it again.
     */
    private WebView mPaymentPage;

    /**
     * @param cancelable   whether back and the close button close the dialog
     * @param offerDetails the server's offer, whose message is shown instead of the subscription
     *                     text; may be null
     */
    public static FullScreenDialog newInstance(boolean cancelable, OfferMessageDataResponse offerDetails) {
        // A null message makes the other overload use the offer's own text whenever an offer is
        // given.
        return newInstance(cancelable, offerDetails, null, false, false, false, false);
    }

    /**
     * @param message the text to show; when empty, the offer's or the subscription text. The
     *                four flags after it are not used: the dialog looks the same for an offer.
     */
    public static FullScreenDialog newInstance(boolean cancelable, OfferMessageDataResponse offerDetails,
                                               String message, boolean isOfferMessage,
                                               boolean flag1, boolean flag2, boolean flag3) {
        FullScreenDialog dialog = new FullScreenDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        // A given message wins over the offer. For example, a message of "" with an offer stores
        // the offer's English and Hindi texts. A null message with a null offer stores a null
        // text, which onCreateView turns into subscribe_to_continue.
        if (TextUtils.isEmpty(message) && offerDetails != null) {
            args.putString(KEY_MESSAGE, offerDetails.getPopupMessage());
            args.putString(KEY_MESSAGE_HINDI, offerDetails.getPopupMessage_hi());
        } else {
            args.putString(KEY_MESSAGE, message);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Black theme without a title bar. It is set here because setStyle has to run before
        // onCreateDialog builds the dialog with getTheme().
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // Missing arguments, or a missing key, leave the dialog cancelable.
        setCancelable(getArguments() == null || getArguments().getBoolean(KEY_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the style set in onCreate, so the dialog gets the full-screen theme.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window animation used when the dialog opens and closes.
        params.windowAnimations = R.style.full_Screen_dialog_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_dialog, container, false);
        // With no arguments, an empty bundle makes both text lookups return null, and the fallback
        // text is used.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.dialog_title);
        mMessage = view.findViewById(R.id.dialog_message);
        mPaymentList = view.findViewById(R.id.payment_list);
        mPaymentPage = view.findViewById(R.id.payment_page);
        View closeButton = view.findViewById(R.id.dlg_close_btn);

        String text = args.getString(KEY_MESSAGE);
        String hindiText = args.getString(KEY_MESSAGE_HINDI);
        // The Hindi text replaces the English one only when it exists and the language setting is
        // "hi". A Hindi user gets the English text when the offer has no Hindi text.
        if (!TextUtils.isEmpty(hindiText)
                && "hi".equals(PreferenceUtils.getStringFromSharedPreference(getActivity(), "languageSettings"))) {
            text = hindiText;
        }
        title.setText(R.string.subscription);
        mMessage.setText(TextUtils.isEmpty(text) ? getString(R.string.subscribe_to_continue) : text);
        // The close button appears only when the dialog is cancelable, the same rule that governs
        // back press.
        closeButton.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(this);
        mPaymentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list stays empty until this reply arrives. It is not filled if the request fails.
        NetworkManager.getInstance(getActivity()).getPaymentList(getActivity(), false, false, "",
                new ResponseCallback<GenericResponse<SubscriptionPlanTypeResponse>>() {
                    @Override
                    public void success(GenericResponse<SubscriptionPlanTypeResponse> response) {
                        // The reply can come after the dialog is gone; without this check the
                        // adapter would be set on views no longer shown, and getActivity() could
                        // be null.
                        if (isAdded() && response.isValidResponse()) {
                            PaymentListAdapter adapter = new PaymentListAdapter(getActivity(), response.getData().getPlanTypeList());
                            // The adapter reports payment picks and "know more" taps back to this
                            // dialog.
                            adapter.setPlaylistItemClickListener(FullScreenDialog.this);
                            mPaymentList.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                    }
                }, TAG);
        return view;
    }

    /** The state saved before, or SelectLocationDialog with the server's states. */
    @Override
    public void onPaymentItemClicked(Payment payment, int position) {
        // A saved "city" preference is used as the state. When it is set, the location request and
        // the picker are skipped.
        String state = PreferenceUtils.getStringFromSharedPreference(getActivity(), "city");
        if (!TextUtils.isEmpty(state)) {
            onLocationSelected(state);
            return;
        }
        NetworkManager.getInstance(getActivity()).getLocation(getActivity(), new ResponseCallback<GenericResponse<Location>>() {
            @Override
            public void success(GenericResponse<Location> response) {
                if (isAdded() && response.isValidResponse()) {
                    response.getData().setStates();
                    SelectLocationDialog dialog = SelectLocationDialog.create(response.getData());
                    dialog.setLocationUpdateListener(FullScreenDialog.this);
                    // The picker is shown through the parent's fragment manager. Its pick comes
                    // back through onLocationSelected.
                    dialog.show(getParentFragmentManager(), SelectLocationDialog.class.getSimpleName());
                }
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        }, TAG);
    }

    @Override
    public void onKnowMoreButtonClicked(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        // The page replaces the host's child_layout_container and goes on the back stack, so back
        // returns to the previous screen. The dialog closes after the transaction is requested.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment, null, R.anim.push_left_in,
                R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        dismissAllowingStateLoss();
    }

    @Override
    public void onLocationSelected(String state) {
        // Only the state is filled in; every other field of the subscription request is null or 0.
        NetworkManager.getInstance(getActivity()).getSubscriptionData(getActivity(), null, null, null, null, 0, null,
                null, null, null, state, new ResponseCallback<GenericResponse<SubscriptionResponse>>() {
                    @Override
                    public void success(GenericResponse<SubscriptionResponse> response) {
                        if (!isAdded()) {
                            return;
                        }
                        // An invalid reply and a failed request end the same way, with the failure
                        // text.
                        if (response.isValidResponse()) {
                            openPaymentPage(response.getData());
                        } else {
                            showPaymentFailed();
                        }
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        if (isAdded()) {
                            showPaymentFailed();
                        }
                    }
                }, TAG);
    }

    /** The page leads to the success or the failure URL, which the page itself does not load. */
    private void openPaymentPage(final SubscriptionResponse payment) {
        // JavaScript is turned on before anything loads, so the first page already runs with it.
        mPaymentPage.getSettings().setJavaScriptEnabled(true);
        mPaymentPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks use prefixes, so a redirect that adds a query string to the success
                // or failure URL still matches.
                if (url.startsWith(payment.getSuccess_url())) {
                    readSubscriptionStatus();
                } else if (url.startsWith(payment.getFailure_url())) {
                    showPaymentFailed();
                } else {
                    // Any other URL is loaded by the WebView itself as usual.
                    return false;
                }
                return true;
            }
        });
        mPaymentPage.setVisibility(View.VISIBLE);
        // The server's URL is preferred; its HTML is loaded only when no URL is given.
        if (TextUtils.isEmpty(payment.getURL())) {
            mPaymentPage.loadData(payment.getHTML(), "text/html", null);
        } else {
            mPaymentPage.loadUrl(payment.getURL());
        }
    }

    /**
     * The server's word on the subscription: a valid reply closes the dialog. The reply's
     * "subscribed" header stores the user's subscription, as every reply's does (GsonRequest).
     */
    private void readSubscriptionStatus() {
        NetworkManager.getInstance(getActivity()).getSubscriptionStatus(getActivity(),
                new ResponseCallback<GenericResponse<SubscriptionStatus>>() {
                    @Override
                    public void success(GenericResponse<SubscriptionStatus> response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Only a valid status reply closes the dialog; an invalid reply, like a
                        // failed request, shows the failure text.
                        if (response.isValidResponse()) {
                            dismissAllowingStateLoss();
                        } else {
                            showPaymentFailed();
                        }
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        if (isAdded()) {
                            showPaymentFailed();
                        }
                    }
                }, TAG);
    }

    private void showPaymentFailed() {
        // Hiding the page brings the message back into view with the failure text.
        mPaymentPage.setVisibility(View.GONE);
        mMessage.setText(R.string.payment_failed);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener.
        if (view.getId() == R.id.dlg_close_btn) {
            dismissAllowingStateLoss();
        }
    }
}
