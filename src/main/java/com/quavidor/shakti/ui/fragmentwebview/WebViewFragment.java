/*
 * Shows a page in an embedded WebView under a title bar with a cancel button that backs out of the
 * host activity. The title and URL travel as fragment arguments set by create, are read in
 * onAttach, and are applied in onCreateView after the views are bound. A title equal to the FAQ
 * string also sends one browse analytics event on attach, and the download and deep-link hooks of
 * the base class do nothing here.
 */
package com.quavidor.shakti.ui.fragmentwebview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = WebViewFragment.class.toString();
    private String mUrl;
    private String mTitle;

    private AnyFontTextView mWebViewTitle;
    private WebView mContentWebView;

    private ImageView mCancelBtn;


    /**
     * The arguments bundle survives fragment recreation, so onAttach can read the title and URL
     * back under the same keys "title" and "url".
     */
    public static WebViewFragment create(String title, String url) {
        Bundle b = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        b.putString("title", title);
        b.putString("url", url);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, mTitle and mUrl are left unset and no analytics event is sent.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mUrl = getArguments().getString("url");
            localScreenEvent();
        }
    }


    private void localScreenEvent() {
        // The comparison ignores case, so a title in any casing that matches the FAQ string
        // resource counts, while a null title never matches.
        if(getString(R.string.faq).equalsIgnoreCase(mTitle)) {
            Bundle eventInfo = new Bundle();
            eventInfo.putString("screen_name", getString(R.string.faq));
            eventInfo.putString("screen_type", "faq");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(eventInfo);
        }
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        initToolbar(view);
        // initializeUI must run before loadData, because loadData writes to the title view and web
        // view that initializeUI assigns.
        initializeUI(view);
        loadData();
        return view;
    }

    private void initToolbar(View view) {
        view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button) {
            getActivity().onBackPressed();
        }
    }

    private void initializeUI(View view) {
        mWebViewTitle = view.findViewById(R.id.tool_bar_title);
        mContentWebView = view.findViewById(R.id.webview_fragment_show_content);
        mCancelBtn = view.findViewById(R.id.cancel_button);
        // A transparent background lets the layout behind show through around and before the page
        // content.
        mContentWebView.setBackgroundColor(Color.TRANSPARENT);
        mCancelBtn.setOnClickListener(this);
    }

    private void loadData() {
        mWebViewTitle.setText(mTitle);
        // With a WebViewClient set, links followed inside the page load in this WebView rather
        // than being handed to another app.
        mContentWebView.setWebViewClient(new WebViewClient());
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.loadUrl(mUrl);
    }
}
