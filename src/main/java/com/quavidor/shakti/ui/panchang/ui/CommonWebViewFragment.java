/*
 * Hosts a `WebView` that loads a URL from the fragment arguments, either as a standalone screen
 * with a toolbar or inside a pager with the toolbar hidden. One factory takes a title and a
 * panchang flag, and the other takes tab and screen names for the pager case. `onAttach` copies
 * the arguments into fields before `onCreateView` builds the view, sets up the toolbar and loads
 * the URL. Standalone use logs a Panchang or Horoscope detail visit once, when the toolbar is
 * built. Pager use logs a Mahurat detail visit with the tab and screen names on every `onResume`.
 */
package com.quavidor.shakti.ui.panchang.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.HashMap;

/**
 * This is fragment holder for WebView.
 *
 */
public class CommonWebViewFragment extends BaseFragment {
    private static final String TAG = CommonWebViewFragment.class.getSimpleName();
    private WebView mWebView;
    private String mDetailUrl;
    private LinearLayout mToolBarContainer;
    private boolean mIsInPager;
    private TextView mToolBarTitleText;
    private MediaRouteButton mMediaRouteButton;
    private String mToolBarTitle;
    private String mTabName;
    private String mScreenName;
    private boolean mFromPanchang;

    /**
     * This factory never sets `tab_name` or `screen_name`, so those fields read back as null. The
     * other factory sets neither `title` nor `page_from`, so the title is null and `mFromPanchang`
     * is false.
     */
    public static CommonWebViewFragment newInstance(final String title, final String url, final boolean isInPager, final boolean isFromPanchang) {
        final Bundle args = new Bundle();
        final CommonWebViewFragment fragment = new CommonWebViewFragment();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putBoolean("page_from", isFromPanchang);
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonWebViewFragment newInstance(final String url,
                                                    final boolean isInPager,
                                                    final String tabName,
                                                    final String screenName) {
        final Bundle args = new Bundle();
        final CommonWebViewFragment fragment = new CommonWebViewFragment();
        args.putString("url", url);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putString("tab_name", tabName);
        args.putString("screen_name", screenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_common_web_view, container, false);
        initView(layout);
        initToolBar(layout);
        setMediaRouteButton(mMediaRouteButton);
        loadWebViewData();
        return layout;
    }

    private void initView(final View layout) {
        mWebView = (WebView) layout.findViewById(R.id.webView);
        mToolBarContainer = (LinearLayout) layout.findViewById(R.id.toolbar_container);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initToolBar(final View layout) {
        // In a pager the method returns before the toolbar views are looked up.
        // `mToolBarTitleText` and `mMediaRouteButton` therefore stay null, and no visit is logged
        // here.
        if(mIsInPager) {
            mToolBarContainer.setVisibility(View.GONE);
            return;
        } else if (!mIsInPager) {
            // Logging here rather than in `onResume` means a standalone screen records one visit
            // each time its view is created.
            logScreenVisitAnalyticsEvent();
        }
        mToolBarTitleText = (AnyFontTextView) layout.findViewById(R.id.tool_bar_title);
        mMediaRouteButton = (MediaRouteButton) layout.findViewById(R.id.media_route_button);
        layout.findViewById(R.id.back_button).setOnClickListener(this);
        layout.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        setNotificationCount(layout, Utils.getNotificationCount(getActivity()));
        mToolBarTitleText.setText(mToolBarTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pager page logs on every resume, so returning to it records another visit.
        if(mIsInPager && isAdded()) {
            logScreenVisitAnalyticsEvent("Mahurat_Detail", "MahuratDetail");
        }
    }

    private void logScreenVisitAnalyticsEvent(final String tag, final String screenType) {
        final HashMap<String, String> entityVisited = new HashMap<>();
        entityVisited.put("Tab_Name", mTabName);
        entityVisited.put("Screen_Name", mScreenName);
        DevoteTracker.get().logScreenVisits(tag, entityVisited, true);

        Bundle bundle = new Bundle();
        bundle.putString("tab_name", mTabName);
        bundle.putString("screen_name", mScreenName);
        bundle.putString("screen_type", screenType);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    /**
     * Picks keys from `mFromPanchang`. Opened from the astrology list (true), it logs
     * Panchang_Detail with screen type PanchangDetail; otherwise it logs Horoscope_Detail and
     * HoroscopeDetail.
     */
    private void logScreenVisitAnalyticsEvent() {
        String panchangName;
        String eventName;
        String screenType;
        if(mFromPanchang) {
            panchangName = "Panchang_Name";
            eventName = "Panchang_Detail";
            screenType = "PanchangDetail";
        } else {
            panchangName = "Horoscope_Name";
            eventName = "Horoscope_Detail";
            screenType = "HoroscopeDetail";
        }
        final HashMap<String, String> screenVisitsEvent = new HashMap<>();
        screenVisitsEvent.put(panchangName, mToolBarTitle);
        DevoteTracker.get().logScreenVisits(eventName, screenVisitsEvent, true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mToolBarTitle);
        bundle.putString("screen_type", screenType);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Bundle args = getArguments();
        if (args != null) {
            mToolBarTitle = args.getString("title");
            mDetailUrl = args.getString("url");
            // A missing flag reads as false, which gives the standalone toolbar mode.
            mIsInPager = args.getBoolean("key_is_in_pager");
            mTabName = args.getString("tab_name");
            mScreenName = args.getString("screen_name");
            mFromPanchang = args.getBoolean("page_from", false);
        }
    }

    @Override
    protected void updateNotificationCount(final int newCount) {
        setNotificationCount(getView(), newCount);
    }

    @Override
    public void onClick(final View v) {
        if (!isAdded())
            return;
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void initializeUi() {

    }

    private void loadWebViewData() {
        // A default `WebViewClient` keeps link navigation inside this `WebView` instead of handing
        // URLs to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // JavaScript is enabled before the load, so scripts on the detail page run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mDetailUrl);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle mediaRouteControllerData) {

    }
}
