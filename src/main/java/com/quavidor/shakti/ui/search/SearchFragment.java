/*
 * Drives a search screen where a spinner picks a media type, an auto-complete box takes the query,
 * and results show either in a ViewPager of up to three tabs (title ids 11, 12 and 13) or in one
 * SearchResultsFragment added to a container while the pager is hidden. Each trigger (editor
 * action, suggestion pick, emptied text, spinner change) reads the current text and spinner item,
 * maps the item's id through getMediaType, and passes both to setQueryAndMediaType, which picks
 * the tabs or list to show. Result pages report counts back through onSearchResult, and once each
 * expected category has reported, setPagerPosition moves the pager to a tab that has results.
 * Suggestions come from AutoCompleteDataManager and arrive in onSuggestionsFetched.
 */
package com.quavidor.shakti.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomHorizontalScrollView;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.model.AutoCompleteMediaItem;
import com.quavidor.shakti.model.SearchMediaType;
import com.quavidor.shakti.ui.aol.ui.AlbumSearchListingFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the back button's click listener, as the listener the pager's result pages report to,
 * and as the receiver of fetched suggestions.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, OnSearchResultsListener,
		AutoCompleteDataManager.AutoCompleteListener {

	public static final String TAG = SearchFragment.class.getCanonicalName();

	private AutoCompleteTextView mEditTextSearch;
	private Spinner mTypeDropDown;
	private CustomHorizontalScrollView mPagerStripView;
	private ViewPager mResultsPager;
	/**
	 * Standalone list used while the pager is hidden; null when none is attached, and
	 * addAudioResultFragment removes an old one before adding, so at most one is held.
	 */
	private SearchResultsFragment mAudioResultsFragment;
	/**
	 * Full set of tab title ids; the remove...AndUpdateViewPager methods build filtered copies and
	 * never change this list, so it keeps all three.
	 */
	private ArrayList<Integer> mTitleList;
	private SearchResultsPagerAdapter mResultsPagerAdapter;
	private MediaRouteButton mMediaRouteButton;
	/**
	 * Counts per category ("audios", "videos", "album") reported since the last complete set;
	 * onSearchResult fills it and clears it once setPagerPosition has used it.
	 */
	private Map<String, Integer> mCategoryResultCount = new HashMap<String, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_fragment, container, false);
		initView(view);
		// Runs after initView because mMediaRouteButton is only assigned inside initToolbar.
		setMediaRouteButton(mMediaRouteButton);

		return view;
	}

	private void initView(View view) {

		// Order matters: initSearchEditText reads the spinner's selected item, so the spinner must
		// be built first, and initResultsPager reads the text box's current query.
		initToolbar(view);
		createDropDownList(view);
		initSearchEditText(view);
		initResultsPager(view);
	}

	private void initSearchEditText(View view) {

		mEditTextSearch = (AutoCompleteTextView) view
				.findViewById(R.id.edittext_search);
		setEditorActionListener();
		addWatcherToSearchField();
		mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Index 2 of getCompoundDrawables is the right-hand drawable, which the text
					// watcher sets to the close icon only while the box holds text.
					Drawable drawableRight = mEditTextSearch
							.getCompoundDrawables()[2];

					// A tap on the right-hand close icon clears the query
					if (!TextUtils.isEmpty(mEditTextSearch.getText())
							&& drawableRight != null
							&& event.getRawX() >= (mEditTextSearch.getRight() - drawableRight
							.getBounds().width())) {

						// Clearing the text fires the watcher's onTextChanged, which resets
						// results to an empty query and removes the close icon.
						mEditTextSearch.setText("");
						// Returning true consumes the tap so the text box's own touch handling
						// does not also run.
						return true;
					}
				}
			
				return false;
			}
		});
		
		
		mEditTextSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// AutoCompleteTextView puts the picked suggestion's text into the box before
				// calling this listener, so the text read below is the chosen suggestion.
				mEditTextSearch.dismissDropDown();
				hideSoftKeyBord();
				String query = mEditTextSearch.getText().toString();
				int mediaTypePosition = ((SearchMediaType)mTypeDropDown.getSelectedItem()).getId();
				setQueryAndMediaType(query, getMediaType(mediaTypePosition));
			}
		});
		
		// Fetches hints for the initial type; registering this fragment as listener here also
		// covers later refetches from the spinner, which do not register again.
		int mediaTypePosition = ((SearchMediaType)mTypeDropDown.getSelectedItem()).getId();
		AutoCompleteDataManager.getInstance(getActivity())
				.setAutoCompleteListener(this)
				.new SearchHint(getActivity()).execute(getMediaType(mediaTypePosition));
	}

	private void setEditorActionListener() {

		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the done and search actions submit; returning false at the end still lets
				// the editor run its default handling of the action.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {

					Log.e(TAG, mEditTextSearch.getText().toString());
					hideSoftKeyBord();
					// An empty query only hides the keyboard here; resetting results for empty
					// text is left to the text watcher.
					if (!TextUtils.isEmpty(mEditTextSearch.getText().toString())) {
						
						mEditTextSearch.dismissDropDown();
						String query = mEditTextSearch.getText().toString();
						int mediaTypePosition = ((SearchMediaType)mTypeDropDown.getSelectedItem()).getId();
						setQueryAndMediaType(query, getMediaType(mediaTypePosition));
						
					}
				}

				return false;
			}
		});
	}

	private void addWatcherToSearchField() {

		mEditTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Emptying the box, by typing or through the close icon, reruns the current type's
				// search with an empty query.
				if (TextUtils.isEmpty(s)) {
					
					mEditTextSearch.dismissDropDown();
					int mediaTypePosition = ((SearchMediaType)mTypeDropDown.getSelectedItem()).getId();
					setQueryAndMediaType("", getMediaType(mediaTypePosition));
				}

				// The icon drawables are loaded from the activity on every change, so a change
				// arriving while detached skips the icon swap.
				if(getActivity() != null){
					
					Drawable closeButton = ContextCompat.getDrawable(getActivity(), R.drawable.close);
					// setCompoundDrawables draws using each drawable's bounds, so bounds are set
					// to the intrinsic size first.
					closeButton.setBounds(0, 0,
							closeButton.getIntrinsicWidth(),
							closeButton.getIntrinsicHeight());
					
					Drawable searchButton = ContextCompat.getDrawable(getActivity(), R.drawable.search);
					searchButton.setBounds(0, 0,
							searchButton.getIntrinsicWidth(),
							searchButton.getIntrinsicHeight());
	
					// The search icon stays on the left in both cases; the close icon sits on the
					// right only while there is text, which the touch listener checks for.
					if (TextUtils.isEmpty(s)) {
						mEditTextSearch.setCompoundDrawables(searchButton, null, null,
								null);
					} else {
						mEditTextSearch.setCompoundDrawables(searchButton, null,
								closeButton, null);
					}
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});

	}

	private void initResultsPager(View view) {

		mPagerStripView = (CustomHorizontalScrollView)view.findViewById(R.id.search_results_pager_strip);
		mResultsPager = (ViewPager) view.findViewById(R.id.search_results_pager);
		// Title ids for the three tabs; removeAudioAndUpdateViewPager drops 11,
		// removeVideoAndUpdateViewPager drops 12 and removeAlbumAndUpdateViewPager drops 13.
		mTitleList = new ArrayList<Integer>();
		mTitleList.add(11);
		mTitleList.add(12);
		mTitleList.add(13);
		String query = mEditTextSearch.getText().toString();
		mResultsPagerAdapter = new SearchResultsPagerAdapter(
				getActivity(), getChildFragmentManager(), query, this);
		mResultsPagerAdapter.setTitleList(mTitleList);
		mResultsPager.setAdapter(mResultsPagerAdapter);
		mPagerStripView.setViewPager(mResultsPager);
		// With at most three tabs, an offscreen limit of 3 keeps every page created, so
		// updateFragments can find each page by its tag.
		mResultsPager.setOffscreenPageLimit(3);
	}
	
	/**
	 * Init toolbar. It contains title as well as back button.
	 * 
	 * @param view_toolbar
	 */
	private void initToolbar(View view_toolbar) {

		((AnyFontTextView) view_toolbar.findViewById(R.id.tool_bar_title))
				.setText(getString(R.string.search));
		view_toolbar.findViewById(R.id.back_button).setOnClickListener(this);
		mMediaRouteButton = (MediaRouteButton) view_toolbar.findViewById(R.id.media_route_button);
	}
	
	/**
	 * hide the soft key board
	 */
	private void hideSoftKeyBord() {

		// getActivity() is null once detached, and both the focus lookup and the system service
		// need it.
		if (getActivity() == null) {

			return;
		}

		// The focused view supplies the window token; when nothing has focus the keyboard is left
		// as it is.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	private void createDropDownList(View view) {
		
		mTypeDropDown = (Spinner)view.findViewById(R.id.spinner1);
		// getMediaType maps each item's id, not its list position, so the ids listed here (0, 1,
		// 2, 3, 4, 5, 7 and 10) decide the search type.
		ArrayList<SearchMediaType>searchMediaTypes = new ArrayList<SearchMediaType>();
		
		searchMediaTypes.add(new SearchMediaType(0, getString(R.string.all)));
		searchMediaTypes.add(new SearchMediaType(1, getString(R.string.bhajans)));
		searchMediaTypes.add(new SearchMediaType(2, getString(R.string.granth)));
		searchMediaTypes.add(new SearchMediaType(3, getString(R.string.mantras)));
		searchMediaTypes.add(new SearchMediaType(4, getString(R.string.aartis)));
		searchMediaTypes.add(new SearchMediaType(5, getString(R.string.pravachans)));
		searchMediaTypes.add(new SearchMediaType(7, getString(R.string.chants)));
		searchMediaTypes.add(new SearchMediaType(10, getString(R.string.stotram)));
		
		SearchMediaTypeSpinnerAdapter adapter = new SearchMediaTypeSpinnerAdapter(searchMediaTypes);
		mTypeDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// Guards against a selection arriving before the text box has been set up.
				if(mEditTextSearch != null){
					
					String query = mEditTextSearch.getText().toString();
					int mediaTypePosition = ((SearchMediaType)mTypeDropDown.getSelectedItem()).getId();
					setQueryAndMediaType(query, getMediaType(mediaTypePosition));
					// Refetches hints for the new type; the result reaches onSuggestionsFetched
					// through the listener registered in initSearchEditText.
					AutoCompleteDataManager.getInstance(getActivity())
							.new SearchHint(getActivity()).execute(getMediaType(mediaTypePosition));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		mTypeDropDown.setAdapter(adapter);
		adapter.notifyDataSetChanged();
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
	protected int getInitialDelay() {

		return 0;
	}

	@Override
	protected void onDeviceDeeLinked(Bundle bundle) {

	}

	@Override
	protected void updateNotificationCount(int count) {

		setNotificationCount(getView(), count);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.back_button:
				
				// The keyboard is hidden before going back, while the focused view and its window
				// token are still available.
				hideSoftKeyBord();
				getActivity().onBackPressed();
				break;

			default:
				break;
		}

	}
	
	
	/**
	 * Routes a query by type string, ignoring case: "all" shows all three tabs with isPravachan
	 * false; bhajans, pravachans, meditations and knowledge show all three with isPravachan true;
	 * "chapters" hides the pager and shows the standalone list; the other audio types get two tabs
	 * without 12; "spirituals" gets two tabs without 11. A null or unknown type matches no branch
	 * and changes nothing.
	 */
	public void setQueryAndMediaType(String query, String mediaType) {
		
		if("all".equalsIgnoreCase(mediaType)){
			
			searchAudiosVideosAndAlbums(query, "all", false, true);
			
		}else if("mantras".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "mantras", true);
			
		}else if("aartis".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "aartis", true);
			
		} else if("chapters".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "chapters", false);
			
		} else if("bhajans".equalsIgnoreCase(mediaType)){
			
			searchAudiosVideosAndAlbums(query, "bhajans", true, true);
			
		}else if("pravachans".equalsIgnoreCase(mediaType)){
			
			searchAudiosVideosAndAlbums(query, "pravachans", true, true);
			
		}else if("yogas".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "yogas", true);
			
		}else if("chantings".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "chantings", true);
			
		}else if("instrumentals".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "instrumentals", true);
			
		} else if("meditations".equalsIgnoreCase(mediaType)){
			
			searchAudiosVideosAndAlbums(query, "meditations", true, true);
			
		} else if("stotras".equalsIgnoreCase(mediaType)){
			
			searchAudiosAndAlbums(query, "stotras", true);
			
		}else if("knowledge".equalsIgnoreCase(mediaType)){
			
			searchAudiosVideosAndAlbums(query, "knowledge", true, true);
			
		} else if("spirituals".equalsIgnoreCase(mediaType)) {
			
			searchVideosAndAlbums(query, "spirituals", true);
		}
	}
	
	/**
	 * Shows the pager with the full title list when isAllAlbum is true, or without 13 otherwise;
	 * the query reaches pages only through the adapter's setters, as this path does not call
	 * updateFragments.
	 */
	private void searchAudiosVideosAndAlbums(String query, String mediaType, boolean isPravachan, boolean isAllAlbum) {
		
		
		// Going back to the pager removes any standalone list left by an earlier single-list
		// search.
		if(mAudioResultsFragment != null){
			
			removeAudiosResultFragment();
		}
		
		mResultsPager.setVisibility(View.VISIBLE);
		mPagerStripView.setVisibility(View.VISIBLE);
		if(!isAllAlbum){
			
			removeAlbumAndUpdateViewPager(query, mediaType, isPravachan);
		}else {
			
			updateViewPagerAndStripView(mTitleList, query, mediaType, isPravachan);
		}
	}
	
	/**
	 * Pushes the query and type into each live page, found by the "android:switcher:<pager
	 * id>:<index>" tag form that FragmentPagerAdapter gives its pages; missing pages and other
	 * classes are skipped, and only VideoListFragment takes the isPravachan flag.
	 */
	private void updateFragments(String query, String mediaType, boolean isPravachan) {
		
		for (int i = 0; i < mResultsPagerAdapter.getCount(); i++) {

			Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_results_pager + ":" + i);
			if(fragment != null && fragment instanceof SearchResultsFragment){
				
				((SearchResultsFragment)fragment).setQueryAndMediaType(query, mediaType);
			}else if(fragment != null && fragment instanceof VideoListFragment){
	
				((VideoListFragment)fragment).setQueryAndMediaType(query, mediaType, isPravachan);
			}else if(fragment != null && fragment instanceof AlbumSearchListingFragment) {
				
				((AlbumSearchListingFragment)fragment).setQueryAndMediaType(query, mediaType);
			}
		}
	}
	
	/**
	 * Every caller checks mAudioResultsFragment for null first; commit() schedules the removal,
	 * while the field is cleared at once.
	 */
	private void removeAudiosResultFragment() {
		
		getChildFragmentManager().beginTransaction().remove(mAudioResultsFragment).commit();
		mAudioResultsFragment = null;
	}
	
	private void searchAudiosAndAlbums(String query, String mediaType, boolean isPravachan) {
	
		// Here isPravachan picks the layout: true shows the pager without title 12, false hides
		// the pager and uses the standalone list.
		mResultsPager.setVisibility(isPravachan ? View.VISIBLE : View.GONE);
		mPagerStripView.setVisibility(isPravachan ? View.VISIBLE : View.GONE);
		if(isPravachan){
			
			if(mAudioResultsFragment != null){
				
				removeAudiosResultFragment();
			}
			removeVideoAndUpdateViewPager(query, mediaType, false);
			// On this path both the adapter and the pages receive isPravachan as false, whatever
			// value was passed in.
			updateFragments(query, mediaType, false);
		}else {
			
			addAudioResultFragment(query, mediaType);
		}
	}
	
	/**
	 * Mirrors searchAudiosAndAlbums, but its two-tab layout leaves out title 11 instead of 12.
	 */
	private void searchVideosAndAlbums(String query, String mediaType, boolean isPravachan) {
		
		mResultsPager.setVisibility(isPravachan ? View.VISIBLE : View.GONE);
		mPagerStripView.setVisibility(isPravachan ? View.VISIBLE : View.GONE);
		if(isPravachan){
		
			if(mAudioResultsFragment != null){
				
				removeAudiosResultFragment();
			}
			removeAudioAndUpdateViewPager(query, mediaType, false);
			updateFragments(query, mediaType, false);
		}else {
			
			addAudioResultFragment(query, mediaType);
		}		
	}
	
	/**
	 * Builds a filtered copy rather than editing mTitleList; for example, [11, 12, 13] becomes
	 * [11, 13].
	 */
	private void removeVideoAndUpdateViewPager(String query, String mediaType, boolean isPravachan) {
	
		ArrayList<Integer>titles = new ArrayList<Integer>();
		for (Integer integer : mTitleList) {
			
			if(integer != 12){
				
				titles.add(integer);
			}
		}
		
		updateViewPagerAndStripView(titles, query, mediaType, isPravachan);
	}
	
	/**
	 * [11, 12, 13] becomes [12, 13].
	 */
	private void removeAudioAndUpdateViewPager(String query, String mediaType, boolean isPravachan) {
		
		ArrayList<Integer>titles = new ArrayList<Integer>();
		for (Integer integer : mTitleList) {
			
			if(integer != 11){
				
				titles.add(integer);
			}
		}
		
		updateViewPagerAndStripView(titles, query, mediaType, isPravachan);
	}
	
	/**
	 * [11, 12, 13] becomes [11, 12].
	 */
	private void removeAlbumAndUpdateViewPager(String query, String mediaType, boolean isPravachan) {
		
		ArrayList<Integer>titles = new ArrayList<Integer>();
		for (Integer integer : mTitleList) {
			
			if(integer != 13){
				
				titles.add(integer);
			}
		}
		
		
		updateViewPagerAndStripView(titles, query, mediaType, isPravachan);
	}
	
	/**
	 * Replaces the adapter's titles, flag, query and type before refreshing it, then binds the
	 * strip to the pager again so its labels match the new tab set.
	 */
	private void updateViewPagerAndStripView(ArrayList<Integer> title, String query, String mediaType, boolean isPravachan) {
		
		mResultsPagerAdapter.setTitleList(title);
		mResultsPagerAdapter.setIsPravachan(isPravachan);
		mResultsPagerAdapter.setQuery(query);
		mResultsPagerAdapter.setSearchType(mediaType);
		mResultsPagerAdapter.notifyDataSetChanged();
		mPagerStripView.setViewPager(mResultsPager);
	}	
	
	
	/**
	 * Adds a fresh SearchResultsFragment with title id 11 to the list container, tagged with
	 * VideoListFragment.TAG, after removing any previous one.
	 */
	private void addAudioResultFragment(String query, String mediaType) {
		
		if(mAudioResultsFragment != null){
			
			removeAudiosResultFragment();
		}
		
		mAudioResultsFragment = SearchResultsFragment.newInstance(
				query, 11, mediaType);
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.video_results_list_container,
						mAudioResultsFragment, VideoListFragment.TAG)
				.commit();
	}

	/**
	 * Result pages call this with a category name and its count; an unknown name stores nothing
	 * but still runs the completeness check below.
	 */
	@Override
	public void onSearchResult(String results, int count) {

		switch (results) {
		
        case "album":
			
			mCategoryResultCount.put("album", count);
			break;
		
		case "audios":
			
			mCategoryResultCount.put("audios", count);
			break;
			
		case "videos":
		
			mCategoryResultCount.put("videos", count);
			break;


		default:
			break;
		}
		
		// With three tabs it waits for all three categories. With fewer, it waits for "album" plus
		// either "audios" or "videos" and fills the missing one with 0, so setPagerPosition can
		// read all three keys. For example, with two tabs, audios=0 then album=5 stores videos=0,
		// and from tab 0 the pager moves to position 1.
		if(mResultsPagerAdapter.getCount() == 3) {
			
			if(mCategoryResultCount.containsKey("audios") && mCategoryResultCount.containsKey("videos") && mCategoryResultCount.containsKey("album")){
				
				setPagerPosition();
				// Clearing after use makes the next search's reports start a new set.
				mCategoryResultCount.clear();
			}
			
		}else {
			
			if(mCategoryResultCount.containsKey("audios") && mCategoryResultCount.containsKey("album")){
				
				mCategoryResultCount.put("videos", 0);
				setPagerPosition();
				mCategoryResultCount.clear();
			}else if(mCategoryResultCount.containsKey("videos") && mCategoryResultCount.containsKey("album")){
				
				mCategoryResultCount.put("audios", 0);
				setPagerPosition();
				mCategoryResultCount.clear();
			}	
		}
	}
	
	/**
	 * All three keys must be present, since each get is unboxed to int. From position 0 it tries
	 * audio, then video, then album; from 1, video, audio, album; from 2, album, audio, video.
	 * Nothing moves when all counts are 0. Audio is position 0, video is 1 with three tabs or 0
	 * with two, and album is the last tab. For example, three tabs on tab 1 with videos=0,
	 * audios=0, album=4 moves to position 2.
	 */
	private void setPagerPosition() {
		
		int audioCount = mCategoryResultCount.get("audios");
		int videoCount = mCategoryResultCount.get("videos");
		int albumCount = mCategoryResultCount.get("album");
		int pagerPosition = mResultsPager.getCurrentItem();
		int pagerCount = mResultsPagerAdapter.getCount();
		
		if(pagerPosition == 0){
			
			if(audioCount > 0){
				
				mResultsPager.setCurrentItem(0);
				// The strip gets the same position as the pager so its label coloring follows the
				// tab chosen here.
				mPagerStripView.updateTextColor(0);
				
			}else if(videoCount > 0){
				
				int position = (pagerCount == 2) ? 0 : 1;
				mResultsPager.setCurrentItem(position);
				mPagerStripView.updateTextColor(position);
				
			}else if(albumCount > 0){
				
				int position = (pagerCount == 2) ? 1 : (pagerCount - 1);
				mResultsPager.setCurrentItem(position);
				mPagerStripView.updateTextColor(position);
			}
			
		}else if(pagerPosition == 1) {
			
			if(videoCount > 0){
				
				int position = (pagerCount == 2) ? 0 : 1;
				mResultsPager.setCurrentItem(position);
				mPagerStripView.updateTextColor(position);
				
			}else if(audioCount > 0){
				
				mResultsPager.setCurrentItem(0);
				mPagerStripView.updateTextColor(0);
				
			}else if(albumCount > 0){
				
				int position = (pagerCount == 2) ? 1 : (pagerCount - 1);
				mResultsPager.setCurrentItem(position);
				mPagerStripView.updateTextColor(position);
			}
			
		}else if(pagerPosition == 2) {
			
			if(albumCount > 0){
				
				int position = (pagerCount == 2) ? 1 : (pagerCount - 1);
				mResultsPager.setCurrentItem(position);
				mPagerStripView.updateTextColor(position);
				
			}else if(audioCount > 0){
				
				mResultsPager.setCurrentItem(0);
				mPagerStripView.updateTextColor(0);
				
			}else if(videoCount > 0){
				
				int position = (pagerCount == 2) ? 0 : 1;
				mResultsPager.setCurrentItem(position);
				mPagerStripView.updateTextColor(position);
				
			}
		}
	}

	@Override
	public void onSuggestionsFetched(List<AutoCompleteMediaItem> suggestions) {

		// Suggestions can arrive after the fragment has detached, and building the adapter needs
		// the activity.
		if(getActivity() == null){
			
			return;
		}
		
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), R.layout.search_sugesstion_dropdwon, R.id.drop_down_text, suggestions);
		// With a threshold of 2, the drop-down opens only once at least two characters are typed;
		// each fetch replaces the old adapter with a new one.
		mEditTextSearch.setThreshold(2);
		mEditTextSearch.setAdapter(adapter);
	}
	
	/**
	 * Maps a SearchMediaType id to the string setQueryAndMediaType understands, and returns null
	 * for an id with no branch. For example, the spinner item with id 7 gives "chantings", which
	 * leads to the two-tab audio and album layout.
	 */
	private String getMediaType(int position) {
		
		String type = null;
		if(0 == position) {
			
			type = "all";
		}else if(1 == position) {
			
			type = "bhajans";
		}else if(2 == position) {
			
			type = "chapters";
		}else if(3 == position) {
			
			type = "mantras";
		}else if(4 == position) {
			
			type = "aartis";
		}else if(5 == position) {
			
			type = "pravachans";
		}else if(6 == position) {
			
			type = "yogas";
		}else if(7 == position) {
			
			type = "chantings";
		}else if(8 == position) {
			
			type = "instrumentals";
		}else if(9 == position) {
			
			type = "meditations";
		}else if(10 == position) {
			
			type = "stotras";
		}else if(13 == position) {
			
			type = "knowledge";
		}else if(14 == position) {
			
			type = "spirituals";
		}
		
		return type;
		
	}

}
