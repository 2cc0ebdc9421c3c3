/*
 * Shows the home categories as a two-column staggered grid and routes a tap on any tile to the
 * matching child screen. Loading starts in onViewCreated. When online it first validates the
 * token: success calls fetchCategoryList, and failure logs out and opens the login screen. A good
 * response is cached, shown, and mined for two wallpaper pictures that are saved to shared
 * preferences. A failed response falls back to the cached list, or else shows an alert and the
 * retry panel, whose button runs the token check again. The RELOAD_HOME_SCREEN notification calls
 * fetchCategoryList directly, without the token step.
 */
package com.quavidor.shakti.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.SpacesItemDecoration;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.aol.ui.AolListFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.interfaces.OnHomeItemSelectedListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MyDownloadsFragment;
import com.quavidor.shakti.ui.myfavourites.MyFavouritesFragment;
import com.quavidor.shakti.ui.panchang.ui.AstrologyListingFragment;
import com.quavidor.shakti.ui.pooja.PoojaListFragment;
import com.quavidor.shakti.ui.powerfulmantras.MantraFragment;
import com.quavidor.shakti.ui.recommendation.RecommendationListFragment;
import com.quavidor.shakti.ui.recommendation.SpecialCategoryFragment;
import com.quavidor.shakti.ui.scriptures.ScripturesCategoryListingFragment;
import com.quavidor.shakti.ui.stotra.StotraFragment;
import com.quavidor.shakti.ui.thought_of_day.ThoughtOfDayFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class HomeScreenFragment extends BaseFragment implements OnHomeItemSelectedListener,View.OnClickListener {

  /**
   * Passed as the request tag of the category request; LOG_TAG is what the token validation call
   * receives instead.
   */
  private static final HomeActivity.Fragments TAG =  HomeActivity.Fragments.HOME;
  private static final String LOG_TAG = HomeScreenFragment.class.getSimpleName();
  private RecyclerView mHomeRecyclerView;
  private ProgressBar mProgressBar;
  private AnyFontTextView mEmptyView;
  private LinearLayout mEmptyLayout;
  /**
   * Created once in initUi. Its item count acts as the "nothing on screen yet" test that decides
   * whether the spinner, alerts and empty panel appear, so a refresh that fails while tiles are
   * showing changes nothing visible.
   */
  private HomeScreenAdapter mHomeScreenAdapter;
  private MenuItem mediaRouteMenuItem;
  private CastSession mCastSession;
  private SessionManagerListener<CastSession> mSessionManagerListener;

  public static HomeScreenFragment create() {
    return new HomeScreenFragment();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Views are found and wired here, before onViewCreated starts loading, so the network
    // callbacks always have non-null view fields.
    View rootView = inflater.inflate(R.layout.home_screen_fragment, container, false);
    initUi(rootView);
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    // Subscribes this fragment to reload requests, which arrive in update() and trigger a fresh
    // category fetch.
    NotificationManager.getInstance().addObserver(Notification.RELOAD_HOME_SCREEN, this);
  }

  @Override
  protected void initializeUi() {

  }

  @Override
  protected void updateDownloadInfo() {

  }

  private void initUi(View rootView) {
    mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    mHomeRecyclerView = (RecyclerView) rootView.findViewById(R.id.home_screen_recycler_view);
    mEmptyView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
    mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
    // The grid is two columns, stacked vertically.
    mHomeRecyclerView.setHasFixedSize(true);
    StaggeredGridLayoutManager mLayoutManager =
        new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    mHomeRecyclerView.setLayoutManager(mLayoutManager);
    mHomeScreenAdapter = new HomeScreenAdapter(getActivity());
    // Starts with an empty list so getItemCount() is 0, which makes the first load show the
    // spinner.
    mHomeScreenAdapter.setCategoriesList(new ArrayList<CategoryListResponse>());
    mHomeScreenAdapter.setHomeItemSelectedListener(this);
    mHomeRecyclerView.setAdapter(mHomeScreenAdapter);
    SpacesItemDecoration decoration = new SpacesItemDecoration(
        getResources().getDimensionPixelSize(R.dimen.home_list_item_padding));
    mHomeRecyclerView.addItemDecoration(decoration);
    // The retry button is the only view sending clicks to onClick, which reruns
    // performTokenValidation.
    rootView.findViewById(R.id.retry_btn).setOnClickListener(this);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Loading starts here rather than in onCreateView; by now initUi has set every view field that
    // the callbacks touch.
    performTokenValidation();
  }

  @Override protected int getInitialDelay() {
    return 0;
  }

  @Override protected void onDeviceDeeLinked(Bundle bundle) {

  }

  @Override protected void updateNotificationCount(int unreadNotificationCount) {
    // Hands this fragment's root view to the base-class helper along with the new count.
    setNotificationCount(getView(), unreadNotificationCount);
  }

  @Override protected void onDownloadStatusChanged(Notification notification) {

  }

  /**
   * When online, shows the spinner only if the grid is empty, then asks the token manager to
   * validate. When offline, hides the spinner, alerts, and reveals the retry panel. Both callbacks
   * return early once the fragment is detached, because they use getActivity() and the views.
   */
  private void performTokenValidation() {

    if (NetworkUtils.isNetworkConnected(getActivity())) {
      if (mHomeScreenAdapter.getItemCount() == 0) {
        showProgressDialog();
      }
      RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager
          .IRenewTokenListener() {
        @Override public void onSuccess() {
          if (!isAdded()) return;

          fetchCategoryList();
        }

        @Override public void onFailed() {
          if (!isAdded()) return;
          dismissDialog();
          // A failed token check hides the spinner before leaving for login, so the spinner is not
          // still showing if the user comes back.
          launchLoginScreen();
        }
      }, LOG_TAG);
    } else {
      mProgressBar.setVisibility(View.GONE);
      showMessage(getString(R.string.network_error),
          getString(R.string.check_internet_connection_try_again));
      mEmptyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Also reached from update() on a reload request. When offline it stays quiet if tiles are
   * already shown: with 8 tiles on screen it only hides the spinner and keeps the tiles; with 0
   * tiles it alerts and shows the empty panel.
   */
  private void fetchCategoryList() {
    if (NetworkUtils.isNetworkConnected(getActivity())) {
      NetworkManager.getInstance(getActivity()).performGetCategroyListRequest(getActivity(),
          new ResponseCallback<GenericResponse<ArrayList<CategoryListResponse>>>() {
            @Override public void success(
                GenericResponse<ArrayList<CategoryListResponse>> genericResponse) {
              if (!isAdded()) return;
              handleLandingScreenSuccessResponse(genericResponse);
            }

            @Override public void failure(ErrorResponse errorResponse) {
              if (!isAdded()) return;
              // The spinner is hidden here for errors; on success,
              // handleLandingScreenSuccessResponse hides it as its last step.
              dismissDialog();
              handleLandingScreenErrorResponse(errorResponse);
            }
          }, TAG);
    } else {
      mProgressBar.setVisibility(View.GONE);
      if (mHomeRecyclerView.getAdapter().getItemCount() == 0) {
        showMessage(getString(R.string.network_error),
            getString(R.string.check_internet_connection_try_again));
        mEmptyView.setText(getString(R.string.no_data_to_display));
        mEmptyLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Acts only when the grid is empty. It tries the cached list first and stops if that filled the
   * grid. Otherwise it shows the server's messages when the error carries them, or else a generic
   * failure text. Existing tiles are never cleared by an error.
   */
  private void handleLandingScreenErrorResponse(ErrorResponse errorResponse) {

    if (mHomeRecyclerView.getAdapter().getItemCount() == 0) {
      boolean isHomeDataSet = setHomeCategoryDataFromCacheIfAvailable();
      if (isHomeDataSet) {
        return;
      }
      if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
        // The server's errorMessage becomes the alert title, and debugMessage becomes both the
        // alert body and the empty-panel text.
        showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
        mEmptyView.setText(errorResponse.meta.debugMessage);
        mEmptyLayout.setVisibility(View.VISIBLE);
      } else {
        mEmptyLayout.setVisibility(View.VISIBLE);
        showMessage(getString(R.string.shakti), getString(R.string.failed_to_get_data));
        mEmptyView.setText(getString(R.string.no_data_to_display));
      }
    }
  }

  /**
   * Returns true only when the cache holds at least one category, and those go straight into the
   * adapter. A null or empty cache returns false so the caller shows an error instead.
   */
  private boolean setHomeCategoryDataFromCacheIfAvailable() {
    ArrayList<CategoryListResponse> categoryListResponse =
        Utils.getCategoryResponse(getActivity());
    if (categoryListResponse == null || categoryListResponse.size() == 0) {
      return false;
    } else {
      ((HomeScreenAdapter) mHomeRecyclerView.getAdapter()).setCategoriesList(
          categoryListResponse);
      return true;
    }
  }

  private void handleLandingScreenSuccessResponse(
      GenericResponse<ArrayList<CategoryListResponse>> genericResponse) {
    // An invalid or null response takes the else branch, which only reports a failure when nothing
    // is displayed.
    if (genericResponse != null && genericResponse.isValidResponse()) {
      ArrayList<CategoryListResponse> categoryListResponse = genericResponse.getData();
      // Cached before display so that a later failed fetch can fall back to this list through
      // setHomeCategoryDataFromCacheIfAvailable.
      Utils.storeCategoryResponse(getActivity(), categoryListResponse);
      // Hiding the panel here also clears any earlier error or retry state once real data arrives.
      mEmptyLayout.setVisibility(View.GONE);
      ((HomeScreenAdapter) mHomeRecyclerView.getAdapter()).setCategoriesList(
          categoryListResponse);
      mHomeRecyclerView.scrollToPosition(0);
      // Both values start empty, so if no category has identifier "3" or "11", an empty string is
      // saved and overwrites the old preference. If several match, the last one in the list wins.
      // Example: identifiers "1", "3", "11" save the pictures of the second and third entries.
      String thoughtOfDayBgWallpaper = "";
      String mantraBgWallpaper = "";
      for (CategoryListResponse category : categoryListResponse) {
        String identifier = category.getIdentifier();
        if ("3".equals(identifier)) {
          mantraBgWallpaper = category.getPicture();
          // Skips the "11" test for this entry, since one identifier cannot equal both values.
          continue;
        }
        if ("11".equals(identifier)) {
          thoughtOfDayBgWallpaper = category.getPicture();
        }
      }
      // Saved through the application context under fixed keys that other screens read by the same
      // strings.
      PreferenceUtils.saveStringIntoSharedPreference(
          getActivity().getApplicationContext(),
          "thought_of_day_bg_wallpaper", thoughtOfDayBgWallpaper);
      PreferenceUtils.saveStringIntoSharedPreference(
          getActivity().getApplicationContext(), "Mantra_Player_Bg",
          mantraBgWallpaper);
    } else {
      /**
       * if data is alredy present in adapter, there will be no update
       */
      if (mHomeRecyclerView.getAdapter().getItemCount() == 0) {
        showMessage(getString(R.string.shakti), getString(R.string.failed_to_get_data));
        mEmptyView.setText(getString(R.string.no_data_to_display));
        mEmptyLayout.setVisibility(View.VISIBLE);
      }
    }
    // Runs after either branch, so the spinner is always hidden after a response has been handled.
    dismissDialog();
  }

  private void showMessage(String title, String message) {

    // Shows an alert with only an OK button, since the negative label is empty. The positive
    // listener does nothing, so tapping OK just closes the alert.
    mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "",
        new AlertDialogFragment.AlertPositiveActionListener() {
          @Override public void onPositiveAction() {

          }
        }, null, false);
  }


  /**
   * Dispatches on the category identifier string. A null or empty identifier, or one not listed
   * below, does nothing. Some identifiers split further: "3" on whether the type is "stotra", "5"
   * on the tag (case-insensitive) together with the special flag, and "9" and "10" on the
   * subscription state.
   */
  @Override public void onHomeListItemSelected(CategoryListResponse response) {
    String identifier = response.getIdentifier();
    if (!TextUtils.isEmpty(identifier)) {
      switch (identifier) {
        case "1":
          loadDeitiesFragment(response.getIdentifier(), response.getName());
          break;
        case "2":
          loadScripturesFragment(response.getIdentifier(), response.getName());
          break;
        case "3":
          if ("stotra".equals(response.getType())) {
            loadStotraFragment(response.getIdentifier(), response.getName(), response.getType());
          } else {
            loadMantrasFragment(response.getIdentifier(), response.getName(), response.getType());
          }
          break;
        case "4":
          loadAartiFragment(response.getIdentifier(), response.getName(), response.getName());
          break;
        case "5":
          if (response.tag != null && response.tag.equalsIgnoreCase(
              getActivity().getString(R.string.aol_text)) && response.getIsSpecial()) {
            loadAolFragment(response);
          } else {
            loadPravachanFragment(response);
          }
          break;
        case "9":
          if (!Utils.getIsUserSubscribed(getActivity())) {
            // An unsubscribed user is logged out and sent to login instead of opening the
            // downloads screen; "10" does the same for favourites.
            launchLoginScreen();
          } else {
            loadOfflineFragment();
          }
          //load offline downloads fragment
          break;
        case "10":
          if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
          } else {
            loadFavouritesFragment();
          }
          //load favourite fragment
          break;
        case "6":
          // "6" and "7" open the same screen, told apart by FragmentType, and are keyed by
          // categoryId rather than by the identifier.
          loadSpecialCategoryFragment(response.getCategoryId(), FragmentType.WHATSNEW,
              response.getName());
          break;
        case "7":
          loadSpecialCategoryFragment(response.getCategoryId(), FragmentType.RECOMMENDATIONS,
              response.getName());
          break;
        case "8":
          loadRecommendationListFragment(response.getName());
          break;
        case "11":
          // "11", "12" and "13" pass the category's story id rather than its identifier.
          loadThoughtOfDayFragment(response.getStoryId());
          break;
        case "13":
          launchAstrologyFragment(response.getName(),response.getStoryId());
          break;
        case "12":
          loadPoojaFragment(response.getName(),response.getStoryId());
          break;
        default:
          break;
      }
    }
  }

  private void loadPoojaFragment(String name, String storyId) {
    // Every loader below places its screen in child_layout_container with the same push animations
    // and a back-stack entry.
    mFragmentInteractionListener.loadFragment(
            R.id.child_layout_container,
            PoojaListFragment.create(name, storyId),
            null,
            R.anim.push_left_in,
            R.anim.push_right_out,
            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void launchAstrologyFragment(String name,String bannerUrl) {
    // The tapped category's story id arrives here as bannerUrl and becomes the factory's first
    // argument.
    mFragmentInteractionListener.loadFragment(
            R.id.child_layout_container,
            AstrologyListingFragment.newInstance(bannerUrl,Integer.MIN_VALUE,""),
            null,
            R.anim.push_left_in,
            R.anim.push_right_out,
            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadThoughtOfDayFragment(String storyId) {
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        ThoughtOfDayFragment.create(storyId),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  /**
   * Returns without navigating when the category has no id. This is the only loader that adds
   * instead of replacing and tags the transaction with the fragment's class name, so the home grid
   * stays underneath.
   */
  private void loadSpecialCategoryFragment(String categoryId, FragmentType type, String title) {
    if (categoryId == null) {
      return;
    }
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        SpecialCategoryFragment.create(categoryId, type, title),
        SpecialCategoryFragment.class.getSimpleName(),
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
  }

  private void loadRecommendationListFragment(String title) {
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        RecommendationListFragment.newInstance(title),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadOfflineFragment() {
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        MyDownloadsFragment.newInstance(true),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadFavouritesFragment() {
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        MyFavouritesFragment.newInstance(true),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadAartiFragment(String categoryId, String navigationBarTitle, String title) {

    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        AratisFragment.create(categoryId, navigationBarTitle, title),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadScripturesFragment(String categoryId, String title) {

    mFragmentInteractionListener.loadFragment(
            R.id.child_layout_container,
            ScripturesCategoryListingFragment.create(categoryId, title),
            null,
            R.anim.push_left_in,
            R.anim.push_right_out,
            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadMantrasFragment(String categoryId, String navigationBarTitle, String type) {

    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        MantraFragment.create(categoryId, navigationBarTitle, type),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadStotraFragment(String categoryId, String navigationBarTitle, String type) {

    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        StotraFragment.create(categoryId, navigationBarTitle, type),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadDeitiesFragment(String categoryId, String title) {

    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        DeitiesFragment.create(categoryId, title),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadAolFragment(CategoryListResponse response) {
    // Builds a Deity from the category, with the story id as its id and the category name as its
    // name, to feed the list screen.
    Deity deity = new Deity();
    deity.set_id(response.getStoryId());
    deity.setName(response.getName());
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        AolListFragment.create(deity,"","","",false),
        null,
        R.anim.push_left_in,
        R.anim.push_right_out,
        BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void loadPravachanFragment(CategoryListResponse response) {

    //load deity list fragment with audios tab
    Deity deity = new Deity();
    deity.set_id(response.getStoryId());
    deity.setName(response.getName());
    // Opens the deity screen titled with the audios string and gives it the category identifier.
    // It uses DeityFragment.TAG as the transaction tag.
    mFragmentInteractionListener.loadFragment(
        R.id.child_layout_container,
        DeityFragment.create(deity, getString(R.string.audios), response.getIdentifier()),
        DeityFragment.TAG,
        R.anim.push_left_in,
        R.anim.push_right_out,
        FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
  }

  private void launchLoginScreen() {
    // Does nothing unless hosted by HomeActivity. Otherwise it logs out first, then starts the
    // login activity on top.
    if (getActivity() != null && getActivity() instanceof HomeActivity) {
      ((HomeActivity) getActivity()).logout();
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      startActivity(intent);
    }
  }

  private void showProgressDialog() {
    if (!getActivity().isFinishing() && getActivity() != null) {
      mProgressBar.setVisibility(View.VISIBLE);
      // Hides the retry panel while loading so the two never show at the same time.
      mEmptyLayout.setVisibility(View.GONE);
    }
  }

  private void dismissDialog() {
    // Skips the view change when the activity is gone or closing.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    mProgressBar.setVisibility(View.GONE);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.retry_btn) {
      performTokenValidation();
    }
  }

  @Override public void update(Notification notifyType, Bundle bundle) {
    // The base handling runs first. Only reload requests trigger a new fetch, which skips token
    // validation.
    super.update(notifyType, bundle);
    if (notifyType.equals(Notification.RELOAD_HOME_SCREEN)) {
      fetchCategoryList();
      Log.v("Reload","Update");
    }

  }

}
