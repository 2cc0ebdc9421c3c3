/*
 * Shows one special category's audio and video content as ViewPager pages, with an optional tab
 * strip. create() stores the id, type and name in the arguments, and onAttach reads them and logs
 * a screen visit chosen by type. onCreateView builds the toolbar and views and immediately starts
 * the token check. On success, that check fetches the category details, builds the pager from the
 * audio and video counts, and binds the strip. The FragmentType decides the empty-state text and
 * whether the title is replaced with the server's name. setDeeplinktab must be called before the
 * details arrive to affect which page is first shown.
 */
package com.quavidor.shakti.ui.recommendation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomHorizontalScrollView;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.SpecialCategory;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialCategoryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private static final String TAG = SpecialCategoryFragment.class.getSimpleName();
    /**
     * Same key as in RecommendationListFragment, and used by both create and onAttach.
     */
    private static final String CATEGORY_NAME = "categoryName";
    private SpecialCategoryPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private LinearLayout mEmptyLayout;
    private String mSpecialCategoryId;
    /**
     * Dereferenced with equals in several places, so the arguments must carry a non-null
     * fragment_type.
     */
    private FragmentType mFragmentType;
    private ProgressBar mProgressBar;
    private TextView mEmptyTextView;
    private AnyFontTextView mToolBarTitle;
    private String mCategoryName;
    /**
     * Compared case-insensitively with "audio" and "video" in setViewPager; any other value leaves
     * the pager on its default page.
     */
    private String mDeepLinkTab;
    private MediaRouteButton mMediaRouteButton;

    @Override
    protected int getInitialDelay() {
        // Returns no initial delay, unlike the list screen, which uses the transition duration.
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification status) {

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mSpecialCategoryId = getArguments().getString("special_category_id");
            // The type is stored as a Serializable, so it is read back with a cast.
            mFragmentType = (FragmentType) getArguments().getSerializable("fragment_type");
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            logScreenVisitAnalyticsEvent();
        }
    }

    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> event = new HashMap<>();
        event.put("Category_ID", mSpecialCategoryId);
        event.put("Category_Name", mCategoryName);
        // Only WHATSNEW and RECOMMENDATIONS log an event; any other type logs nothing.
        if (mFragmentType.equals(FragmentType.WHATSNEW)){
            DevoteTracker.get().logScreenVisits("Whats_New", event,true);

        }else if (mFragmentType.equals(FragmentType.RECOMMENDATIONS)){
            DevoteTracker.get().logScreenVisits("Recommendation", event,true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recommendation_fragment,container,false);
        // initToolBar assigns mMediaRouteButton and initializeUI assigns the progress and empty
        // views. Both must run before setMediaRouteButton and validateToken, which use those
        // fields.
        initToolBar(rootView);
        initializeUI(rootView);
        setMediaRouteButton(mMediaRouteButton);
        // The fetch starts here from onCreateView, not from initializeUi, which is left empty.
        validateToken();

        return rootView;
    }
    public void setDeeplinktab(String deeplinktab) {
        mDeepLinkTab = deeplinktab;
    }

    /**
     * The keys written here are the ones onAttach reads back.
     */
    public static SpecialCategoryFragment create(String specialCategoryId, FragmentType fragmentType, String categoryName) {
        SpecialCategoryFragment fragment = new SpecialCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("special_category_id", specialCategoryId);
        bundle.putSerializable("fragment_type", fragmentType);
        bundle.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(bundle);
        return fragment;
    }
    private void validateToken() {
        // When offline, the empty text depends on the type: recommendations get their own "not
        // found" message, and every other type gets the generic one.
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            mProgressBar.setVisibility(View.GONE);
            if (mFragmentType.equals(FragmentType.RECOMMENDATIONS))
                mEmptyTextView.setText(getString(R.string.recommendations_not_found));
            else
                mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }else{
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // A null activity means the fragment has been detached while the asynchronous
                    // check ran, so the result is dropped.
                    if (getActivity() == null)
                        return;

                    getSpecialCategoryDetails();
                }

                @Override
                public void onFailed() {
                    if (getActivity()== null) {
                        return;
                    }
                    logout();
                }
            },TAG);
        }
    }

    @Override
    protected void updateNotificationCount(int value) {
        setNotificationCount(getView(),value);
    }
    private void getSpecialCategoryDetails() {
        // Connectivity is checked again after the token check; this branch always shows the
        // generic empty text, whatever the type.
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            mProgressBar.setVisibility(View.GONE);
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }else {
            // The type is passed to the request along with the id, so the same fragment can load
            // different kinds of category.
            NetworkManager.getInstance(getActivity()).performSpecialCategoryDetailRequest(getActivity(), mSpecialCategoryId, mFragmentType, new ResponseCallback<GenericResponse<SpecialCategory>>() {
                @Override
                public void success(GenericResponse<SpecialCategory> specialCategoryGenericResponse) {

                    // The response is dropped once the fragment has lost its activity, because the
                    // handlers use getString and views.
                    if (getActivity() == null) return;

                    handleSpecialCategorySuccessResponse(specialCategoryGenericResponse.getData());
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (getActivity() == null) return;

                    handleSpecialCategoryErrorResponse(errorResponse);

                }
            }, TAG);
        }

    }

    private void handleSpecialCategoryErrorResponse(ErrorResponse errorResponse) {
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        // The server's debugMessage is used only when the response, meta and message are all
        // non-null; otherwise the type-based text is used.
        if(errorResponse != null  && errorResponse.meta != null && errorResponse.meta.debugMessage != null){
            mEmptyTextView.setText(errorResponse.meta.debugMessage);
        }else{
            if (mFragmentType.equals(FragmentType.RECOMMENDATIONS))
                mEmptyTextView.setText(getString(R.string.recommendations_not_found));
            else
                mEmptyTextView.setText(getString(R.string.no_data_to_display));
        }
    }

    private void handleSpecialCategorySuccessResponse(SpecialCategory specialCategory) {
        // Only recommendations take the title from the server's category name; other types keep
        // the name passed to create.
        if (mFragmentType.equals(FragmentType.RECOMMENDATIONS) && mToolBarTitle !=null) {
            mToolBarTitle.setText(specialCategory.getName());
        }
        // The adapter must be set on the pager before the strip is bound to it in
        // initPagerSlidingStrip.
        setViewPager(specialCategory);
        initPagerSlidingStrip();
    }



    private void initToolBar(View rootView) {
        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
        mToolBarTitle = (AnyFontTextView) rootView.findViewById(R.id.tool_bar_title);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        mToolBarTitle.setText(mCategoryName);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
    }

    private void initializeUI(View rootView) {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mPager = (ViewPager) rootView.findViewById(R.id.recommendation_pager);
        mPagerSlidingStrip = (CustomHorizontalScrollView) rootView.findViewById(R.id.recommendation_pager_slide_strip);
        // The strip starts visible; setViewPager hides it later when there is only one page or
        // none.
        mPagerSlidingStrip.setVisibility(View.VISIBLE);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.recommendation_empty_layout);
        mEmptyTextView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
    }

    private void setViewPager(SpecialCategory specialCategory) {
        ArrayList<String> modes = new ArrayList<>();
        // Tabs are added in a fixed order, Audios before Videos. For example, songLength 5 and
        // videoLength 0 give [Audios] and a hidden strip, while both counts above zero give
        // [Audios, Videos] and a visible strip.
        if (specialCategory.getSongLength() > 0) {
            modes.add(getString(R.string.audios));
        }
        if (specialCategory.getVideoLength() > 0) {
            modes.add(getString(R.string.videos));
        }
        // tab strip is only needed when both audios and videos exist
        if (modes.size() <= 1){
            mPagerSlidingStrip.setVisibility(View.GONE);
        }else {
            mPagerSlidingStrip.setVisibility(View.VISIBLE);

        }
        // The child fragment manager is used so the page fragments belong to this fragment rather
        // than the activity.
        mPagerAdapter = new SpecialCategoryPagerAdapter(getChildFragmentManager(),mSpecialCategoryId,mFragmentType,modes,getResources(),mCategoryName);
        mPager.setAdapter(mPagerAdapter);
        // A deep link selects page 0 for "audio" when Audios exists, and page 1 for "video" when
        // Videos exists.
        if (mDeepLinkTab != null) {
            if (mDeepLinkTab.equalsIgnoreCase("audio")){
                if (modes.contains(getString(R.string.audios)))
                    mPager.setCurrentItem(0, true);
            } else if (mDeepLinkTab.equalsIgnoreCase("video")) {
                if (modes.contains(getString(R.string.videos)))
                    mPager.setCurrentItem(1, true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initPagerSlidingStrip() {
        // Page changes are routed to this fragment's empty OnPageChangeListener methods, so page
        // changes trigger no action here.
        mPagerSlidingStrip.setViewPager(mPager);
        mPagerSlidingStrip.setOnPageChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }
    public void logout() {
        // The host is told to log out before LoginActivity is started.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));

    }
}
