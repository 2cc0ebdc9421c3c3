/*
 * Shows a server-loaded list of aartis with a deity filter spinner, a letter side index, and
 * per-row play, favourite, download, share and playlist actions. Loading starts in initializeUi
 * with validateToken, which renews the token and then dispatches through
 * handleRenewSuccessResponse on mRequestType to fetchDeityList and/or fetchSongList. Their success
 * handlers fill the spinner and the SongsAdapter and rebuild the side index from mAartisNameList.
 * Touches on the index, or scroll gestures on the root view, write the shared static
 * sideIndexX/sideIndexY, which displayListItem maps to a locator entry before scrolling the list.
 * Network and token callbacks return early once the fragment is no longer added.
 */
package com.quavidor.shakti.ui.aartis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The fragment is its own click, play/pause, spinner-selection and row-menu listener; initUI and
 * handleToolbar register it on the views and the adapter.
 */
public class AratisFragment extends BasePlayerFragment implements View.OnClickListener,
        OnPlayPauseButtonClickListener, AdapterView.OnItemSelectedListener, OnMenuItemClickListener {

    /**
     * TAG also tags every network and token request made here, so onItemSelected can cancel all of
     * them at once with cancelAllRequestsWithTag.
     */
    private static final String TAG = AratisFragment.class.getSimpleName();
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryName";
    /**
     * Query fragment passed as songType. A deity filter appends "&deity=<id>" to it, and
     * pagination always requests it unfiltered.
     */
    private static final String ALL_AARTIS = "type=aarti";
    /**
     * Id of the synthetic first spinner entry built by addPromptItemToList. Choosing that entry
     * reloads the unfiltered, paginated list.
     */
    private static final String PROMPT_ITEM_ID = "prompt";
    private static final String ARATIS_PROMPT_NAME = "aratis_prompt_name";
    private Spinner mFilterByDeity;
    private LinearLayout mFilterByDeityContainer;
    private LinearLayout mEmptyLayout;
    private ProgressBar mProgressBar;
    private RecyclerView mAaratisRecyclerView;
    private AnyFontTextView mEmptyView;
    private ArrayList<MediaModel> mModelList;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * When true, each page is appended to mModelList before it reaches the adapter. When false,
     * the adapter shows only the latest response.
     */
    private Boolean mIsAllSongs=false;
    /**
     * Position 0 holds the prompt entry and the server deities follow it, so spinner positions
     * index this list directly in onItemSelected.
     */
    private ArrayList<Deity> mDeityList; //  Contains API Response Data.
    private String mCategoryId;
    private String mCategoryName;
    private FilterByDeityAdapter mFilterByDeityAdapter;
    private SongsAdapter mSongsAdapter;
    /**
     * Picks which fetches run after a token renewal. initUI sets ALL and onItemSelected sets
     * AARTI_SONG.
     */
    private RequestType mRequestType;
    private String mAratisPromptName;
    private LoadMoreItemRecyclerViewScrollListener mLoadMoreListener;
    private RelativeLayout mSongsContainer;
    private LinearLayout mSideIndexLayout;
    private TextView mIndicatorText;
    private int mTextIndicatorIndex;
    /**
     * Width and height come from the popup_image bitmap in getBitmapSize and stay 0 until the
     * first aarti response. indexListSize is the number of side-index entries.
     */
    private int textIndicatorWidth, textIndicatorHeight, indexListSize;
    private GestureDetector mGestureDetector;
    private List<String> ragaas;
    /**
     * Each entry is {uppercase letter String, first position Integer, last position Integer},
     * built by constructAartisIndexList. An entry's index matches its child index in
     * mSideIndexLayout.
     */
    private List<Object[]> mAartiLocatorList = new ArrayList<Object[]>();
    /**
     * Names of every aarti loaded so far across pages. It is the input that
     * constructAartisIndexList sorts and groups.
     */
    private ArrayList<String> mAartisNameList;
    private ArrayList<String> artistRagaas;
    private RelativeLayout mSideIndexLayoutContainer;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Static, so the last side-index coordinates are shared by every instance of this fragment and
     * outlive any single view.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * Stays -1 until a row menu is opened, and updateDownloadInfo does nothing while it is
     * negative.
     */
    private int mOpenedMenuPosition = -1;

    /**
     * Stores the three values as arguments. itemId goes under ARATIS_PROMPT_NAME and is read back
     * into mAratisPromptName in onAttach.
     */
    public static AratisFragment create(final String categoryId, final String categoryName,
                                        final String itemId) {
        final AratisFragment fragment = new AratisFragment();
        final Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME, categoryName);
        args.putString(ARATIS_PROMPT_NAME, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read in onAttach, before onCreateView, so mCategoryName is set when
        // handleToolbar builds the title. Without arguments, no analytics are logged.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(CATEGORY_ID);
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            mAratisPromptName= getArguments().getString(ARATIS_PROMPT_NAME);

            logScreenVisitAnalyticsEvent();
        }
    }

    /**
     * Logs two events for the same visit: a DevoteTracker screen visit keyed "Aartis" with the
     * category id and name, and an AnalyticsManager browse event of type "aarti" named after the
     * category.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Category_ID", mCategoryId);
        params.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("Aartis", params, true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "aarti");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {
        // initUI has set mRequestType to ALL, so the token renewal that starts here fetches both
        // the deity list and the first page (offset 0) of aartis.
        if (!isAdded()) {
            return;
        }
        // Fetch songs media
        validateToken(ALL_AARTIS, 0);

    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initUI must run before handleToolbar, and handleToolbar assigns mMediaRouteButton, which
        // setMediaRouteButton then receives.
        final View rootView = inflater.inflate(R.layout.fragment_aratis, container, false);
        initUI(rootView);
        // Set Toolbar
        handleToolbar(rootView);
        setMediaRouteButton(mMediaRouteButton);
        return rootView;
    }

    private void initUI(View view) {
        mDeityList = new ArrayList<>();
        // The spinner adapter starts empty. handleDeityListSuccessResponse fills it through
        // setData.
        mFilterByDeityAdapter = new FilterByDeityAdapter(getActivity(),
                R.layout.artis_filter_by_deity_list_item, new ArrayList<Deity>());
        mFilterByDeityContainer = (LinearLayout) view.findViewById(R.id.filter_container);
        mFilterByDeity = (Spinner) view.findViewById(R.id.filter_by_deity);
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mSongsContainer = (RelativeLayout) view.findViewById(R.id.songs_container);
        mAaratisRecyclerView = (RecyclerView) view.findViewById(R.id.artis_recyclerview);
        mSideIndexLayoutContainer=(RelativeLayout)view.findViewById(R.id.layout_side_index_container);
        //  Disable change animations of the item animator.
        final RecyclerView.ItemAnimator animator = mAaratisRecyclerView.getItemAnimator();
        // updateDownloadInfo calls notifyItemChanged repeatedly for download progress, and with
        // change animations off those rows redraw in place instead of cross-fading.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAaratisRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAaratisRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration
                        .Builder(getActivity())
                        .colorResId(R.color.very_soft_orange_20)
                        .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                        .sizeResId(R.dimen.dimen_1_dp)
                        .build()
        );
        // The adapter starts empty and receives the media controller provider, so rows can reflect
        // the current playback state. Play/pause and menu events come back to this fragment.
        mSongsAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mAaratisRecyclerView.setAdapter(mSongsAdapter);
        mFilterByDeity.setAdapter(mFilterByDeityAdapter);
        mFilterByDeity.setOnItemSelectedListener(this);
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
        // onClick acts only on back_button, so a click on this container returns without doing
        // anything.
        view.findViewById(R.id.aarti_container).setOnClickListener(this);

        // ALL makes the first renewal in initializeUi run both the deity and the song request.
        mRequestType = RequestType.ALL;
        mSideIndexLayout = (LinearLayout) view.findViewById(R.id.layout_sideIndex);
        mSideIndexLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mIndicatorText = (TextView) view.findViewById(R.id.text_textIndicator);
        setIndicatorTextBackGround();
        ragaas = new ArrayList<String>();
        // The touch listener reads mGestureDetector only when an event arrives, and the detector
        // is created just after, so the listener never sees it unset once touches start.
        setOnTouchEvent(view);
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        setPagination();
        setIndicatorTextBackGround();

    }
    private void setPagination() {
        if (mLinearLayoutManager == null) {
            return;
        }
        // The page index passed to onLoadMore is scaled by 20 into an item offset, so page 2
        // requests items starting at 40. Only the unfiltered query is ever paginated.
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                validateToken(ALL_AARTIS, offset * 20);
            }
        };

        if (mAaratisRecyclerView != null) {
            mAaratisRecyclerView.addOnScrollListener(mLoadMoreListener);
        }

    }

    /**
     * Detaching the listener keeps scrolling a deity-filtered list from appending unfiltered pages
     * to it.
     */
    private void removePagination() {
        if (mAaratisRecyclerView != null && mLoadMoreListener != null) {
            mAaratisRecyclerView.removeOnScrollListener(mLoadMoreListener);
        }
    }
    /**
     * Places the popup left of the index container, centred on the touch: y = index top +
     * sideIndexY - height/2, using integer halving (height 61 gives 30). With index top 100, touch
     * 250 and height 60, y is 320. On API 11 and later, a y at or below the last index item's top
     * is ignored. Older APIs position the popup through layout margins instead of setX/setY.
     */
    private void moveTextIndicator() {
        float listHeight = getLastItemHeight();
        float indicatorX = mSideIndexLayoutContainer.getLeft() - textIndicatorWidth;
        float indicatorY = mSideIndexLayout.getY() + sideIndexY - textIndicatorHeight / 2 ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (indicatorY >= mSideIndexLayout.getY() + listHeight)
                return;
            mIndicatorText.setX(indicatorX);
            mIndicatorText.setY(indicatorY);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) indicatorX;
            params.topMargin = (int) indicatorY;
            mIndicatorText.setLayoutParams(params);
        }
        mIndicatorText.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this returns the top Y of the last index child relative to the layout. The
     * loop only leaves that child in place. It returns 0 when the layout has no children.
     */
    private float getLastItemHeight() {
        View child = null;
        int childCount = mSideIndexLayout.getChildCount();
        if (childCount <= 0) {
            return 0;
        } else {
            for (int i = 0; i < childCount; i++) {
                child = mSideIndexLayout.getChildAt(i);
            }
            return child == null ? 0 : child.getY();
        }
    }

    private void displayListItem() {
        // Splits the index height into indexListSize equal bands and takes the band under the
        // touch. For example, height 500 with 10 entries gives bands of 50, so y 260 selects entry
        // 5.
        int itemIndex = (int) (sideIndexY / ((double) mSideIndexLayout.getHeight() / (double) indexListSize));
        if (itemIndex < mAartiLocatorList.size()) {
            Object[] arrayArtiInfo = mAartiLocatorList.get(itemIndex);
            int pos = (Integer) arrayArtiInfo[1];
            mIndicatorText.setText((CharSequence) arrayArtiInfo[0]);
            // Scrolls to the group's first position (element 1) and shows its letter (element 0)
            // in the popup. getSelectedView then highlights the matching index child.
            mAaratisRecyclerView.scrollToPosition(pos);
            Log.d(TAG, "scroll position =" + itemIndex);
            mTextIndicatorIndex = itemIndex;
            getSelectedView(itemIndex);
        }
    }

    /**
     * Touches on the whole root view go first to the gesture detector, which drives the side index
     * through SideIndexGestureListener. Returning true for ACTION_DOWN keeps the later MOVE and UP
     * events coming, and UP hides the popup.
     */
    private void setOnTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIndicatorText.setVisibility(View.GONE);
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
    }
    private void setIndicatorTextBackGround() {
        mIndicatorText.setBackground(getResources().getDrawable(R.drawable.popup_image));
    }
    /**
     * In onScroll, distanceX and distanceY are the previous position minus the new one, so
     * subtracting them moves the stored coordinates with the finger. The index updates only while
     * both coordinates are non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
                moveTextIndicator();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    /**
     * The smaller screen side in dp picks the text size: 720 or more gives 22, 600 or more gives
     * 20, anything else gives 15. A 1080x1920 screen at density 3 has a smaller side of 360 dp and
     * gets 15. setTextSize treats the value as sp.
     */
    private int getTextSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float dens = dm.density;
        float screenLargestSide = Math.min((screenWidth / dens), (screenHeight / dens));
        if (screenLargestSide >= 720) {
            return 22;
        } else if (screenLargestSide >= 600) {
            return 20;
        } else
            return 15;
    }
    /**
     * Rebuilds the index from mAartiLocatorList, one centred TextView per entry, each wrapped in
     * its own LinearLayout so getSelectedView can reach the text with getChildAt(0). With no
     * entries, the layout is left empty and no touch listener is set.
     */
    public void populateSideIndexLayout() {
        mSideIndexLayout.removeAllViews();
        indexListSize = mAartiLocatorList.size();
        if (indexListSize < 1)
            return;
        int textSize = getTextSize();
        for (double i = 1; i <= indexListSize; i++) {
            String indexName = mAartiLocatorList.get((int) (i - 1))[0].toString();
            TextView textView = new TextView(getActivity());
            textView.setText(indexName);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(textSize);
            textView.setTextColor(getResources().getColor(R.color.very_soft_orange));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
            textView.setLayoutParams(params);

            LinearLayout indexItemContainer = new LinearLayout(getActivity());
            indexItemContainer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams paramsIndexItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
            indexItemContainer.setLayoutParams(paramsIndexItem);
            indexItemContainer.addView(textView);
            mSideIndexLayout.addView(indexItemContainer);
        }
        // Every touch event stores the raw coordinates and scrolls the list. DOWN also places the
        // popup and UP hides it. Returning false lets the event continue to the view's own
        // handling.
        mSideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIndicatorText.setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveTextIndicator();
                }
                return false;
            }
        });

    }
    /**
     * Decodes popup_image only to read its pixel size for moveTextIndicator, then recycles the
     * bitmap at once.
     */
    private void getBitmapSize(int resource) {
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), resource);
        textIndicatorWidth = myBitmap.getWidth();
        textIndicatorHeight = myBitmap.getHeight();
        myBitmap.recycle();
    }
    /**
     * Gives the index child at pos the popup_image2 background and clears every other child's
     * background, so only one letter is highlighted. Each child is cast to the LinearLayout
     * wrapper built by populateSideIndexLayout.
     */
    private void getSelectedView(int pos) {
        int count = mSideIndexLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            Log.d(TAG, "I= " + i + " Item Index=" + pos);
            LinearLayout child = (LinearLayout) mSideIndexLayout.getChildAt(i);
            View textView = child.getChildAt(0);
            if (i == pos) {
                textView.setBackgroundResource(R.drawable.popup_image2);
            } else {
                textView.setBackgroundResource(android.R.color.transparent);
            }
        }
    }
    private void handleToolbar(final View view) {
        final AnyFontTextView toolbarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        // An empty or null category name falls back to the powerful_mantras title. Otherwise the
        // name is capitalised through Utils before display.
        if (!TextUtils.isEmpty(mCategoryName)) {
            toolbarTitle.setText(Utils.getCapitalizeStringFake(mCategoryName));
        } else {
            toolbarTitle.setText(R.string.powerful_mantras);
        }
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);

        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    /**
     * Clears mDeityList and inserts a synthetic Deity whose id is PROMPT_ITEM_ID and whose name is
     * the filter_by_deity string formatted with text, so the prompt is always position 0.
     */
    private void addPromptItemToList(final String text) {
        final Deity item = new Deity();
        item.set_id(PROMPT_ITEM_ID);
        item.setName(getString(R.string.filter_by_deity, text));
        mDeityList.clear();
        mDeityList.add(item);
    }
    /**
     * Sorts the given list in place, ignoring case, then groups runs of names that share a first
     * character (case-insensitive), with any single digit mapped to "#". Each run becomes {letter,
     * start, end}. Example: ["Om","3 Devi","Ganesh","gauri"] sorts to "3
     * Devi","Ganesh","gauri","Om" and yields {"#",0,0}, {"G",1,2}, {"O",3,3}. An empty list leaves
     * the locator list empty.
     */
    private void constructAartisIndexList(List aartilist){
        // The sort reorders mAartisNameList itself, because that list is what
        // handleAartisSuccessResponse passes in.
        Collections.sort(aartilist, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        mAartiLocatorList.clear();
        String prevLetter = null;
        Pattern numberPattern = Pattern.compile("[0-9]");
        int prevIndex=0;
        int nextIndex;
        for (int i=0;i<aartilist.size();i++){
            String artiName=(String)aartilist.get(i);
            String newLetter = artiName.substring(0, 1);
           if(numberPattern.matcher(newLetter).matches()){
               newLetter="#";
           }
            // A new first character closes the previous run at i - 1, and the next run starts at
            // i.
            if(prevLetter != null && !newLetter.equalsIgnoreCase(prevLetter)){
                nextIndex = i - 1;
                Object[] calculatedData = {prevLetter.toUpperCase(Locale.UK), prevIndex, nextIndex};
                mAartiLocatorList.add(calculatedData);
                prevIndex = nextIndex + 1;
            }
            prevLetter = newLetter;
        }
        // The loop only records a run when the letter changes, so the last run is added here.
        // prevLetter is null only for an empty list.
        if (prevLetter != null) {
            Object[] calculatedData = {prevLetter.toUpperCase(Locale.UK), prevIndex,aartilist.size() - 1};
            mAartiLocatorList.add(calculatedData);
        }
    }

    @Override
    public void onClick(final View view) {
        if (!isAdded()) {
            return;
        }

        // The back button delegates to the activity's back handling. Clicks from any other
        // registered view are ignored.
        if (view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows progress, then renews the token when online. A successful renewal dispatches through
     * handleRenewSuccessResponse, and a failed one logs out and opens login. Offline, a later page
     * (offset > 0) just hides progress and keeps the list, while a first load shows the network
     * alert and the empty layout.
     */
    private void validateToken(final String songType, final int offset) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }

                            handleRenewSuccessResponse(songType, offset);
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }

                            launchLoginScreen();
                        }
                    }, TAG);
        } else {
            if (offset > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            if (!songType.equals(RequestType.DEITY)) {
                mSongsContainer.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Under ALL, both requests start together and each success or failure handler sets progress
     * and empty-view visibility on its own, so whichever finishes last decides the final state.
     */
    private void handleRenewSuccessResponse(final String songType, final int offset) {
        switch (mRequestType) {
            case DEITY:
                fetchDeityList();
                break;
            case AARTI_SONG:
                 fetchSongList(songType, offset);
                break;
            case ALL:
                fetchDeityList();
                fetchSongList(songType, offset);
                break;
            default:
                // do nothing
        }

    }

    /**
     * This method will fetch the list of Deity's from server.
     */
    private void fetchDeityList() {
        // The online check is repeated here because this request starts only after an asynchronous
        // token renewal. Offline, it shows the same alert and empty layout as validateToken.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getAaratiDeities(getActivity(), new ResponseCallback<GenericResponse<ArrayList<Deity>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Deity>> response) {
                    if (!isAdded()) {
                        return;
                    }

                    handleDeityListSuccessResponse(response);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    handleDeityListFailureResponse(error);
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleDeityListFailureResponse(ErrorResponse error) {
        // Shows the server's debugMessage in the empty view when the error carries one. In every
        // case it hides the filter and shows the empty layout.
        if (error != null && error.isErrorResponseAvailable()) {
            mEmptyView.setText(error.meta.debugMessage);
        } else {
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        mProgressBar.setVisibility(View.GONE);
        mFilterByDeityContainer.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void handleDeityListSuccessResponse(GenericResponse<ArrayList<Deity>> response) {
        // The prompt text comes from the first deity's getDeityText. The spinner list is the
        // prompt followed by all server deities, and the empty layout is hidden. An empty or
        // invalid response hides only the filter.
        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
            addPromptItemToList(response.getData().get(0).getDeityText());
            mDeityList.addAll(response.getData());
            mFilterByDeityAdapter.setData(mDeityList);
            mFilterByDeityContainer.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mFilterByDeityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This method will fetch the list of Songs ( Meditations/Mantra/Japas/Aarti ) from server based
     * on
     * given songType.
     */
    private void fetchSongList(final String songType, final int offset) {

        // The same offset rule as validateToken applies: a failure or offline state on a later
        // page only hides progress and keeps the loaded aartis on screen.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity())
                    .performFetchSongsListRequest(getActivity(), songType, offset,
                            new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                                @Override
                                public void success(final GenericResponse<ArrayList<SongModel>> response) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    handleAartisSuccessResponse(response, offset);
                                }

                                @Override
                                public void failure(final ErrorResponse error) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    mProgressBar.setVisibility(View.GONE);
                                    if (offset > 0) {
                                        return;
                                    }
                                    handleFailureResponse(error);
                                }
                            }, TAG);
        } else {
            if (offset > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mSongsContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Offset 0 replaces the name list and empties mModelList. A later offset appends to the names.
     * The side index is then rebuilt from all names loaded so far, so a first page of 20 plus 15
     * more gives an index over 35 names.
     */
    private void handleAartisSuccessResponse(GenericResponse<ArrayList<SongModel>> response, int offset) {
        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
            mSongsContainer.setVisibility(View.VISIBLE);
            ArrayList<String> names=getSectionIndexerStringList(response);
            if (offset == 0) {
                mAartisNameList = names;
                if (mModelList == null) {
                    mModelList = new ArrayList<>();
                } else {
                    mModelList.clear();
                }
            }
            else if (offset > 0) {
                mAartisNameList.addAll(names);
            }
            constructAartisIndexList(mAartisNameList);
            populateSideIndexLayout();

            // The popup size is measured here, after the index exists, so moveTextIndicator has
            // real dimensions by the time the index can be touched.
            getBitmapSize(R.drawable.popup_image);

            // In the unfiltered mode, pages accumulate in mModelList. Either way, the adapter
            // receives the list after MediaDownloadManager adds download ids to its items.
            if (mIsAllSongs) {
                mModelList.addAll(response.getData());
                mSongsAdapter.setData(MediaDownloadManager.getInstance()
                        .addDownloadIdSong(getActivity(), mModelList));
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                mSideIndexLayout.setVisibility(View.VISIBLE);
            } else {
                mSongsAdapter.setData(MediaDownloadManager.getInstance()
                        .addDownloadIdSong(getActivity(), response.getData()));
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            // An empty later page is the end of the list: the aartis already shown stay.
            if (offset > 0) {
                return;
            }
            mSongsContainer.setVisibility(View.GONE);
            mSideIndexLayout.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Collects the item names in response order. These are the strings that the side index is
     * built from.
     */
    private ArrayList<String> getSectionIndexerStringList(GenericResponse<ArrayList<SongModel>> response) {
        ArrayList<String> sectionIndexerStringList = new ArrayList<>();
        ArrayList<SongModel> songList = response.getData();
        for (SongModel model : songList) {
            sectionIndexerStringList.add(model.getName());
        }
        return sectionIndexerStringList;
    }

    /**
     * Hides the list for a failed first load. A server error supplies both the alert header
     * (errorMessage) and body (debugMessage); otherwise generic strings are shown.
     */
    private void handleFailureResponse(final ErrorResponse error) {
        mSongsContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        if (error != null && error.isErrorResponseAvailable()) {
            showMessage(error.meta.errorMessage, error.meta.debugMessage);
            mEmptyView.setText(error.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }

        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void showMessage(String header, String message) {
        // Shows an alert with only an OK button, since the negative text is empty. Its positive
        // action does nothing, so the alert is purely informational.
        mFragmentInteractionListener.showAlert(header, message, getString(R.string.ok),
                "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // do nothing
                    }
                }, null, false);
    }

    /**
     * Logs out through the hosting listener before starting LoginActivity. This fragment's
     * activity stays on the back stack.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        // Every row is redrawn so each one's play indicator matches the new track. Null metadata
        // is ignored.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean isBookMarked) {
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorite);
    }


    @Override
    public void onPlayPauseButtonClick(String songId) {
        // While playing or buffering, tapping the current song pauses it and tapping another
        // starts that one from the adapter's list. In the idle states, and in state 777 which is
        // handled the same way, the tapped song starts. Without a playback state, or with an empty
        // id, nothing happens.
        final PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING: // fall through
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(songId)) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(songId)) {
                        // playing some other song, need to stop that and play new one
                        playFromMediaId(mSongsAdapter.getSongsList(), songId, false);
                    }
                }
                break;
            case PlaybackStateCompat.STATE_NONE: // fall through
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if (!TextUtils.isEmpty(songId)) {
                    playFromMediaId(mSongsAdapter.getSongsList(), songId, false);
                }
                break;
            default:
                // do nothing
        }
    }

    /**
     * Compares the controller's current metadata media id with mediaId. It returns false when the
     * controller, the metadata or the id is missing.
     */
    @Override
    public boolean isCurrentPlaying(final String mediaId) {
        final MediaControllerCompat controller = getMediaController();

        if (controller == null) {
            return false;
        }

        final MediaMetadataCompat metadata = controller.getMetadata();

        if (metadata == null) {
            return false;
        }

        final String id = metadata.getDescription().getMediaId();

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return id.equals(mediaId);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Styles the spinner's closed view for the choice: orange title, radio icon hidden and
        // down arrow shown.
        final TextView title = (AnyFontTextView) view.findViewById(R.id.mini_player_title);
        final ImageView selected = (ImageView) view.findViewById(R.id.item_select_rb);
        final ImageView arrow = (ImageView) view.findViewById(R.id.arrow_indicator);

        title.setTextColor(getResources().getColor(R.color.very_soft_orange));
        selected.setVisibility(View.GONE);
        arrow.setImageResource(R.drawable.w_arrow_down);
        arrow.setVisibility(View.VISIBLE);

        // The selection is tracked by the isSelected flags in mDeityList, with at most one set.
        clearLastSelectedItem();
        mDeityList.get(position).setIsSelected(true);
        // A list still loading for the previous choice would replace this one when it comes back.
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
        // AARTI_SONG means later renewals fetch only songs, and the deity list already loaded is
        // kept.
        mRequestType = RequestType.AARTI_SONG;
        // A real deity gets a single filtered request with pagination detached. The prompt entry
        // reloads the unfiltered list and re-adds pagination, removing it first so only one
        // load-more listener is ever attached.
        if (!mDeityList.get(position).getDeityId().equals(PROMPT_ITEM_ID)) {
            validateToken(ALL_AARTIS + "&deity=" + mDeityList.get(
                    position).getDeityId(), 0);
            removePagination();
            mIsAllSongs = false;
        } else {
            mIsAllSongs = true;
            validateToken(ALL_AARTIS, 0);
            removePagination();
            setPagination();
            mSideIndexLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    /**
     * Clears the first selected flag it finds and stops there, which is enough because at most one
     * entry is flagged.
     */
    private void clearLastSelectedItem() {
        int index = 0;

        for (Deity deity : mDeityList) {
            if (deity.isSelected()) {
                mDeityList.get(index).setIsSelected(false);
                return;
            }
            index++;
        }
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {
        // do nothing
    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        // Unsubscribed users are sent to login. Only SongModel items are sent to the favourite
        // request, and other media types are ignored.
        if (Utils.getIsUserSubscribed(getActivity())) {
            if (mediaModel == null || getActivity() == null
                    || !(mediaModel instanceof SongModel)) {
                return;
            }

            validateTokenForFavOrUnFav(position, (SongModel) mediaModel);
        } else {
            launchLoginScreen();
        }
    }

    /**
     * Offline, the model's favourite flag is negated at once through the failure handler, with no
     * request sent.
     */
    private void validateTokenForFavOrUnFav(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }

                            performFavOrUnFavSong(position, songModel);
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }

                            launchLoginScreen();
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    private void performFavOrUnFavSong(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Sends the model's current isFavorited value as the requested state, together with
            // its id and media type.
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), songModel.getId(),
                    songModel.isFavorited(), songModel.getMediaType(),
                    new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(final GenericResponse<Favourite> response) {
                            if (!isAdded()) {
                                return;
                            }

                            handleFavOrUnFavSuccessResponse(response, songModel, position);
                        }

                        @Override
                        public void failure(final ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }

                            // The favourite and unfavourite error codes return without touching
                            // the model. Any other failure negates its flag.
                            if (error != null && error.isErrorResponseAvailable()
                                    && (error.meta.code == Constants.FAVOURITE_ERROR_CODE
                                    || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(songModel, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * A valid response broadcasts the new status through notifyFavoriteStatus. An invalid one is
     * treated like a failure.
     */
    private void handleFavOrUnFavSuccessResponse(final GenericResponse<Favourite>
                                                         favoriteResponse, SongModel songModel,
                                                 int position) {
        if (favoriteResponse != null && favoriteResponse.isValidResponse()) {
            notifyFavoriteStatus(songModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int position) {
        // Negates the flag and redraws only that row, so the row shows the opposite of the state
        // the request sent.
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() != null) {
            // Posted to the UI thread because the adapter is changed here. The adapter data is
            // copied first, so download ids are added to a separate list before updateData
            // replaces the rows.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsAdapter != null) {
                        ArrayList<MediaModel> songs = new ArrayList<>(mSongsAdapter.getAdapterData());
                        if (getActivity() == null) {
                            return;
                        }
                        mSongsAdapter.updateData(MediaDownloadManager.getInstance()
                                .addDownloadIdSong(getActivity(), songs));
                    }
                }
            });
        }
    }

    @Override
    protected void onBookmarkedChanges(String songId, boolean isBookmarked) {
        // do nothing
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        // do nothing
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat stateCompat) {
        // do nothing
    }

    @Override
    protected void onVideoCastPlayStateChanged(int remotePlayerState, int idleReason) {
        // do nothing
    }

    @Override
    public void onDownloadIconClick(MediaModel mMediaModel) {

        // The checks run in order: subscription, then current download status, then connectivity,
        // then the Wi-Fi-only setting. If startDownload returns false, a failure alert is shown.
        if (Utils.getIsUserSubscribed(getActivity())) {
            // Nothing to do when the media is already downloaded
            if (DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mMediaModel.getId(),
                    PreferenceUtils.getUserId(getActivity())) != 1) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                        if (NetworkUtils.isConnectedWifi(getActivity())) {
                            if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mMediaModel)) {
                                showMessage(getResources().getString(R.string.download_failed_title),
                                        getResources().getString(R.string.download_failed));
                            }
                        } else {
                            showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                                    getString(R.string.you_enabled_songs_download_over_wifi_only));
                        }
                    } else if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mMediaModel)) {
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed));
                    }
                } else {
                    showMessage(getString(R.string.network_error),
                            getString(R.string.check_internet_connection_try_again));
                }

                // The rows are refreshed with download ids after any attempt, including a failed
                // or blocked one, so each row's icon reflects the stored state.
                if (mSongsAdapter != null) {
                    ArrayList<MediaModel> songs = new ArrayList<>(mSongsAdapter.getAdapterData());
                    if (getActivity() == null) {
                        return;
                    }
                    mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                }
            }
        } else {
            launchLoginScreen();
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mMediaModel, int position) {
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist updatedPlaylist, boolean isFavorited) {
        // do nothing
    }

    @Override
    protected void updateDownloadInfo() {
        // Runs only after a row menu has been opened. It reads each model's download status from
        // the database for the current user.
        if (mOpenedMenuPosition < 0 || getActivity() == null || mSongsAdapter == null) {
            return;
        }

        final ArrayList<MediaModel> list = mSongsAdapter.getAdapterData();

        if (list.isEmpty()) {
            return;
        }

        int index = 0;
        for (MediaModel model : list) {
            int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.getId(),
                    PreferenceUtils.getUserId(getActivity()));
            model.setDownloadStatus(downloadStatus);
            // Refresh the progress of downloads still in progress
            if (downloadStatus == 3) {
                final float progress = MediaDownloadManager.getInstance().getProgress(
                        getActivity(), model.getId(), model.getMediaDownloadId());
                model.setDownloadProgress(progress);
                // Progress is stored on every in-progress model, but only the row whose menu is
                // open is redrawn.
                if (mOpenedMenuPosition == index) {
                    mSongsAdapter.notifyItemChanged(index);
                }
            }
            index++;
        }
    }

    @Override
    public void onMenuIconClick(MediaModel mMediaModel, int position) {
        // The position is recorded for updateDownloadInfo. If the row is the last visible one, the
        // list smooth-scrolls so that row is brought into view.
        mOpenedMenuPosition = position;

        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mAaratisRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        // The dialog receives the item under the "song" key built by getMediaModel. Unsubscribed
        // users go to login instead.
        if (Utils.getIsUserSubscribed(getActivity())) {
            AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
            addToPlayListDialog.setArguments(getMediaModel(mediaModel, new Bundle()));
            addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            launchLoginScreen();
        }
    }

    /**
     * SongModel, Chapter and Video are stored under the same "song" key. Any other type leaves the
     * bundle without that entry.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        if (mediaModel instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }
        return bundle;
    }

    /**
     * Selects the fetches in handleRenewSuccessResponse: DEITY fetches only deities, AARTI_SONG
     * only songs, and ALL both.
     */
    private enum RequestType {
        DEITY,
        AARTI_SONG,
        ALL
    }

}
