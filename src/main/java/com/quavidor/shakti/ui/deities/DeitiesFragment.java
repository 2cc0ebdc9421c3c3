/*
 * Shows a one-column list of deities for a category, fetched from the server after the session
 * token is checked, and can open one deity's detail screen on top of it. The create methods store
 * category and deity values in the arguments. onAttach copies them into fields and logs
 * screen-visit analytics, and onCreateView builds the toolbar, the list and the adapter.
 * initializeUi starts the load: validateTokens requests the list through getDeitiesList when the
 * token check succeeds, and logs out when it fails. Each async callback returns early once the
 * fragment is no longer added. Results go into the adapter, or, on an error or an empty list, into
 * an alert plus the empty layout.
 */
package com.quavidor.shakti.ui.deities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.RoundedCornersTransformation;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for the toolbar and banner views, and as the adapter's item
 * listener, so a tap on any row opens a DeityFragment.
 */
public class DeitiesFragment extends BaseFragment implements View.OnClickListener,
        DeitiesAdapter.IDeityItemClickListener {

    private static final String TAG = DeitiesFragment.class.getSimpleName();

    /**
     * Bundle keys written by the create methods and read back in onAttach.
     */
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String DEITY_ID = "deityId";
    private static final String DEITY_NAME = "deityName";
    private static final String DEITY_TAB = "deity_tab";

    private RecyclerView mRecyclerView;
    private DeitiesAdapter mDeitiesAdapter;
    private GridLayoutManager mLayoutManager;
    private AnyFontTextView mEmptyView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private LinearLayout mDeityOfTheDayContainer;
    private ImageView mDeityOfTheDayBg;
    private AnyFontTextView mDeityOfTheDayName;

    /**
     * Last non-empty list from the server; together with mDeityOfTheDay it lets initializeUi
     * rebind the list without a new request.
     */
    private ArrayList<Deity> mDeitiesList;

    private String mCategoryName;
    private String mDeityId;
    private String mDeityName;
    /**
     * Tab passed to the first DeityFragment opened; it is then cleared, so later taps pass null.
     */
    private String mDeityTab;

    private Deity mDeityOfTheDay;

    private MediaRouteButton mMediaRouteButton;

    /**
     * Glide's bitmap pool, taken in onCreateView and handed to the rounded-corner transformation
     * for the banner.
     */
    private BitmapPool mPool;

    private View mClickDisableView;

    public DeitiesFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a plain category listing; with no deity id in the arguments, onCreateView opens no
     * detail screen.
     */
    public static DeitiesFragment create(String categoryId, String categoryName) {
        final DeitiesFragment deitiesFragment = new DeitiesFragment();
        final Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME, categoryName);
        deitiesFragment.setArguments(args);
        return deitiesFragment;
    }

    /**
     * Builds a listing that also jumps straight to one deity: onCreateView makes a Deity holding
     * only this id and name and opens it as if its row were tapped, passing deityTab to that first
     * detail screen.
     */
    public static DeitiesFragment create(String deityId, String categoryName, String deityName, String deityTab) {
        final DeitiesFragment deitiesFragment = new DeitiesFragment();
        final Bundle args = new Bundle();
        args.putString(DEITY_NAME, deityName);
        args.putString(CATEGORY_NAME, categoryName);
        args.putString(DEITY_ID, deityId);
        args.putString(DEITY_TAB, deityTab);
        deitiesFragment.setArguments(args);
        return deitiesFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both create methods set arguments; a fragment made with the bare constructor skips the
        // fields and the analytics event.
        if (getArguments() != null) {
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            mDeityId = getArguments().getString(DEITY_ID);
            mDeityName = getArguments().getString(DEITY_NAME);
            mDeityTab = getArguments().getString(DEITY_TAB);
            logScreenVisitAnalyticsEvent();
        }
    }

    /**
     * Records the same visit twice: a tracker screen event keyed by category name, and an
     * app-browse bundle with screen_type deityListing. A null category name goes into both as is.
     */
    private void logScreenVisitAnalyticsEvent() {
        // Log segment screen event
        HashMap<String, String> screenEventMap = new HashMap<>();
        screenEventMap.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("Bhajan_Pravachan_Listing", screenEventMap, true);
        // Log analytics screen visit event
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "deityListing");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // getView() is null before onCreateView and after the view is destroyed, and that value is
        // passed on unchanged.
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void initializeUi() {
        // Returns when the fragment is detached, because the steps below need the activity and
        // resources.
        if (!isAdded()) {
            return;
        }
        // Rebinds held data without a request only when both the list and the deity of the day are
        // held; otherwise it goes through token validation and a fresh fetch.
        if(mDeitiesList != null && mDeityOfTheDay != null) {
            mDeitiesAdapter.setData(mDeitiesList);
            setDeityOfTheDayData(mDeityOfTheDay);
        } else {
            validateTokens();
        }
    }

    @Override
    protected int getInitialDelay() {
        // The value is the integer resource for the fragment transition duration.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {
        // no-op
    }

    @Override
    protected void updateDownloadInfo() {
        // no-op
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        // no-op
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DevoteTracker.get().logScreenVisits("Deities", null, true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deities, container, false);
        // Taken here, before any banner load, because setDeityOfTheDayData builds its
        // transformation from this pool.
        mPool = Glide.get(getActivity()).getBitmapPool();
        setTitle(view);
        initUi(view);
        // mMediaRouteButton is assigned only inside setTitle, so this call has to come after it.
        setMediaRouteButton(mMediaRouteButton);
        // A non-null deity id means the fragment was created for a direct jump to one deity, so
        // the detail screen opens over this list once, on first creation. The list itself still
        // loads later through initializeUi.
        if (mDeityId != null && savedInstanceState == null) {
            Deity deity = new Deity();
            deity.set_id(mDeityId);
            deity.setName(mDeityName);
            onDeityItemClicked(deity, 0);
            // Cleared so that a later onCreateView on the same instance, such as on return from
            // the back stack, does not reopen the detail screen.
            mDeityId = null;
        }
        return view;
    }

    private void setTitle(View view) {
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // Shows the stored count at once; later counts arrive through updateNotificationCount.
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        AnyFontTextView toolbarTitleTextView = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        if (!TextUtils.isEmpty(mCategoryName)) {
            // When the category name is null or empty, the title keeps the text from the layout.
            toolbarTitleTextView.setText(Utils.getCapitalizeStringFake(mCategoryName));
        }
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    private void initUi(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.deities_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single column, so the grid behaves as a vertical list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mDeityOfTheDayBg = (ImageView) view.findViewById(R.id.deity_of_the_day_item_image);
        mDeityOfTheDayName = (AnyFontTextView) view.findViewById(R.id.deitie_of_the_day_tv_name);
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mDeityOfTheDayContainer = (LinearLayout) view.findViewById(R.id.deities_container);

        // Starts empty; rows appear once handleDeitiesListSuccessResponse or initializeUi calls
        // setData.
        mDeitiesAdapter = new DeitiesAdapter(getActivity(), new ArrayList<Deity>());
        mRecyclerView.setAdapter(mDeitiesAdapter);

        mClickDisableView = view.findViewById(R.id.click_disable_view);
        // Setting a listener makes this view clickable, so it takes taps even though onClick has
        // no case for it.
        mClickDisableView.setOnClickListener(this);
        mDeityOfTheDayBg.setOnClickListener(this);

        mDeitiesAdapter.setDeityItemClickListener(this);
    }

    private void validateTokens() {
        // When offline, no request is made: the spinner hides, and the alert and the empty layout
        // show.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            // The list is requested only after this check succeeds; a failed check is treated as a
            // lost session and logs the user out.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getDeitiesList();
                }

                @Override
                public void onFailed() {
                    // Logout user.
                    if (!isAdded()) {
                        return;
                    }
                    logout();
                }
            }, TAG);
        }
    }

    private void getDeitiesList() {
        // Connectivity is checked again because it can change while the token check is pending.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performGetDietiesListRequest(getActivity(), new ResponseCallback<GenericResponse<ArrayList<Deity>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Deity>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleDeitiesListSuccessResponse(response);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    handleDietiesListErrorResponse(error);
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleDietiesListErrorResponse(ErrorResponse response) {
        // Uses the server's error and debug messages when present, and generic strings otherwise.
        // Either way, the spinner hides and the empty layout shows the matching text.
        if (response != null && response.isErrorResponseAvailable()) {
            showMessage(response.meta.errorMessage, response.meta.debugMessage);
            mEmptyView.setText(response.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);

    }

    private void handleDeitiesListSuccessResponse(GenericResponse<ArrayList<Deity>> response) {
        // An empty list is handled as a failure: the alert and the empty layout show, and
        // mDeitiesList keeps its earlier value.
        if (response.getData().size() > 0) {
            mDeitiesList = response.getData();
            mDeitiesAdapter.setData(mDeitiesList);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            showMessage(getString(R.string.error), getString(R.string
                    .failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        // Runs on both branches, so the spinner never stays after a response.
        mProgressBar.setVisibility(View.GONE);
    }

    private void showMessage(String title, String message) {
        // A one-button alert with an OK label and an empty second label; its positive action is a
        // no-op and no second listener is given.
        mFragmentInteractionListener.showAlert(title, message, "OK", "",
                new AlertDialogFragment.AlertPositiveActionListener() {

                    @Override
                    public void onPositiveAction() {

                    }
                },
                null, false);
    }

    private void setDeityOfTheDayData(Deity deityOfTheDay) {
        if (deityOfTheDay != null) {
            mDeityOfTheDayContainer.setVisibility(View.VISIBLE);
            // Null and empty names both show as blank text.
            if (TextUtils.isEmpty(deityOfTheDay.getName())) {
                mDeityOfTheDayName.setText("");
            } else {
                mDeityOfTheDayName.setText(deityOfTheDay.getName());
            }
            // A new transformation, with arguments 10 and 0, is built on each call from the shared
            // pool.
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(mPool, 10, 0);
            // DiskCacheStrategy.ALL caches both the source image and the transformed one, so
            // loading the same banner again can skip both the download and the rounding.
            Glide.with(getActivity())
                    .load(deityOfTheDay.getBanner())
                    .apply(RequestOptions.bitmapTransform(transformation).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object obj, Target<Drawable> target, boolean b) {
                            // Returning false from both callbacks lets Glide carry on with its
                            // default handling of the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(mDeityOfTheDayBg);
        } else {
            mDeityOfTheDayContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case; taps on the other registered views arrive here and do
        // nothing.
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onDeityItemClicked(Deity deity, int position) {
        // Adds the detail screen to the back stack in the child container over this list, so
        // pressing back returns here.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, DeityFragment.create(deity, mDeityTab, null), DeityFragment.TAG, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        mDeityTab = null;
    }

    public void logout() {
        // The host ends the session first, then the login screen starts; this fragment's activity
        // is not finished here.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
