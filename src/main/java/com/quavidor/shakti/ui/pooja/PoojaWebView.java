/*
 * Shows a titled web page for a pooja section, both as the panchang tab and as the detail page
 * opened from the text list. The isFromPoojaText flag chooses between these two modes. False hides
 * the toolbar and logs panchanga analytics. True shows the back button, search and notification
 * badge and logs text-detail analytics. Title, URL and flag are set directly by create and read
 * again from the arguments in onCreate and onResume, so a recreated instance gets them back.
 */
package com.quavidor.shakti.ui.pooja;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.HashMap;

public class PoojaWebView extends BaseFragment implements View.OnClickListener {
    private AnyFontTextView mWebViewTitle;
    private WebView mContentWebView;
    private MediaRouteButton mMediaRouteButton;
    private String mTitle;
    private String mUrl;
    private boolean mIsFromPoojaText;

    /**
     * The fields are set directly as well as through the Bundle; only the Bundle copy survives
     * recreation by the system.
     */
    public static PoojaWebView create(String title, String url, boolean isFromPoojaText) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("is_called_from_poojaText", isFromPoojaText);
        PoojaWebView poojaWebView = new PoojaWebView();
        poojaWebView.setArguments(bundle);
        poojaWebView.mTitle = title;
        poojaWebView.mUrl = url;
        poojaWebView.mIsFromPoojaText = isFromPoojaText;
        return poojaWebView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Arguments are read again on every resume, and the local screen visit is logged each
        // time, before the analytics event.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mUrl = getArguments().getString("url");
            mIsFromPoojaText = getArguments().getBoolean("is_called_from_poojaText");
            localScreenEvent();
        }


        if (this.isAdded()) {
            Bundle bundle = new Bundle();
            // Panchanga tab views are tagged with tab_name and text-detail views with screen_type;
            // both carry the title as screen_name.
            if (!mIsFromPoojaText) {
                bundle.putString("tab_name", "Panchanga");

            } else {
                bundle.putString("screen_type", "PoojaTextDetail");
            }
            bundle.putString("screen_name", mTitle);
            AnalyticsManager.getInstance(this.getActivity()).logAppBrowseEvent(bundle);
        }
    }

    private void localScreenEvent() {
        HashMap<String, String> localScreenEvent = new HashMap<>();
        localScreenEvent.put("Category_Name", mTitle);
        if (!mIsFromPoojaText) {
            DevoteTracker.get().logScreenVisits("pooja_panchanga", localScreenEvent, true);

        } else {
            DevoteTracker.get().logScreenVisits("pooja_text_details", localScreenEvent, true);

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pooja_webview_fragment, container, false);
        // The order matters: initToolbar assigns mMediaRouteButton, which the next step uses, and
        // initializeUI finds the views that loadData fills.
        initToolbar(view);
        initializeUI(view);
        setMediaRouteButton(mMediaRouteButton);
        // The page loads while the view is created, reading mTitle and mUrl as read from the arguments in onCreate.
        loadData();
        return view;

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Refreshes the badge count on the fragment's current root view.
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mUrl = getArguments().getString("url");
            mIsFromPoojaText = getArguments().getBoolean("is_called_from_poojaText");
        }
    }

    private void initToolbar(View view) {
        // The panchang tab has no toolbar; the detail page gets a back button, search, and a badge
        // seeded from the stored notification count.
        if (!mIsFromPoojaText) {
            view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        } else {
            ImageButton mBackIv = view.findViewById(R.id.back_button);
            mBackIv.setOnClickListener(this);
            view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
            int notificationCount = Utils.getNotificationCount(getActivity());
            setNotificationCount(view, notificationCount);
        }
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Back is delegated to the activity's own back handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initializeUI(View view) {
        mWebViewTitle = view.findViewById(R.id.tool_bar_title);
        mContentWebView = view.findViewById(R.id.webview_fragment_show_content);

    }

    private void loadData() {
        mWebViewTitle.setText(mTitle);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app. JavaScript is enabled, and a background colour of 0 is fully transparent,
        // so the layout behind shows through.
        mContentWebView.setWebViewClient(new WebViewClient());
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.setBackgroundColor(0);
        mContentWebView.loadUrl(mUrl);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

}
