/*
 * Keeps two local JSON logs and uploads them: one of offline media playback sessions and one of
 * screen browsing events. Each logging call reads its whole file, parses it with Gson into a list,
 * appends or updates entries, and writes the full list back. An upload first validates the token
 * through RenewTokenManager and then posts the file through NetworkManager; only a successful post
 * clears the file, so failed or skipped uploads keep the events for a later try. The browsing log
 * also raises a POST_BROWSING_ANALYTICS_FILE notification once it grows past its size limit, and
 * logBackPressEvent turns back navigation into browse events.
 */
package com.quavidor.shakti.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.model.BrowsingEvent;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.FileUploadResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.OfflineMediaEvent;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.home.HomeScreenFragment;
import com.quavidor.shakti.ui.recommendation.RecommendationListFragment;
import com.quavidor.shakti.ui.recommendation.SpecialCategoryFragment;
import com.quavidor.shakti.ui.scriptures.ScriptureChapterFragment;
import com.quavidor.shakti.ui.scriptures.ScripturesCategoryListingFragment;
import com.quavidor.shakti.util.IOUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A single instance exists, and it holds the Context from the first getInstance call for all file,
 * preference and network access.
 */
public class AnalyticsManager {

  /**
   * Screen-type values for browse events; in this class only logBackPressEvent uses any of them,
   * namely HOME, DEITY_LISTING, GRANTH_LISTING, GRANTH and RECOMMENDATION_LISTING.
   */
  public static final String SHLOK_OF_DAY = "shlokaOfDay";
  public static final String DEITY_LISTING = "deityListing";
  public static final String DEITY_DETAIL = "deityDetail";
  public static final String RECOMMENDATION_LISTING = "recommendationListing";
  public static final String RECOMMENDATION_DETAIL = "recommendationDetail";
  public static final String FAVOURITE = "favorite";
  public static final String PLAYLIST = "playlist";
  public static final String PLAYLIST_DETAIL = "playlistDetail";
  public static final String BOOKMARK = "bookmark";
  public static final String WHATSNEW = "whatsnew";
  public static final String NOTIFICATIONS = "notifications";
  public static final String SEARCH = "search";
  public static final String HOME = "home";
  public static final String GRANTH = "granth";
  public static final String GRANTH_LISTING = "granthListing";
  public static final String STOTRA = "stotra";
  public static final String MANTRA = "mantra";
  public static final String AARTI = "aarti";
  public static final String POOJA = "PoojaListing";
  public static final String POOJA_DETAIL = "PoojaDetail";
  public static final String POOJA_LISTING = "PoojaSubTypeListing";
  public static final String POOJA_TEXT = "poojaText";
  public static final String POOJA_TEXT_DETAIL = "PoojaTextDetail";
  public static final String LINKED_DEVICE = "linkedDevice";
  public static final String OFFLINE = "offline";
  public static final String PAYMENT = "payment";
  public static final String ACCOUNT = "account";
  public static final String SETTING = "setting";
  public static final String FAQ = "faq";
  public static final String CONTACT_US = "contact";
  /**
   * The eventType values that logOfflineEvent accepts, compared ignoring case.
   */
  public static final String START = "start";
  public static final String STOP = "stop";
  /**
   * Compared against the file length divided by 1024 in whole numbers, so the file must reach 11
   * KB to trigger: 11263 bytes gives 10, which does not pass, while 11264 bytes gives 11, which
   * does.
   */
  private static final int MAX_FILE_SIZE = 10; // in kb
  /**
   * Written into the analyticType of every offline event.
   */
  private static final String ANALYTIC_TYPE_OFFLINE = "offline";

  private static final String TAG = AnalyticsManager.class.getSimpleName();
  private static AnalyticsManager INSTANCE = null;
  public static final String SCREEN_HOROSCOPE_LISTING = "HoroscopeListing";
  public static final String SCREEN_HOROSCOPE_DETAIL = "HoroscopeDetail";
  public static final String SCREEN_MAHURAT_LISTING = "MahuratListing";
  public static final String SCREEN_MAHURAT_DETAIL = "MahuratDetail";
  public static final String SCREEN_MAHURAT_AUDIO_LISTING = "MahuratAudioListing";
  public static final String SCREEN_MAHURAT_CATEGORY_LISTING = "MahuratCategoryListing";
  public static final String SCREEN_PANCHANG_DETAIL = "PanchangDetail";
  public static final String SCREEN_PRAVACHAN_LISTING = "PravachanListing";
  public static final String SCREEN_PRAVACHAN_ARTIST_DETAIL = "PravachanArtistDetail";
  public static final String SCREEN_PRAVACHAN_ARTIST_LISTING = "PravachanArtistListing";
  public static final String SCREEN_PRAVACHAN_ALBUM_DETAIL = "PravachanAlbumDetail";
  public static final String SCREEN_PRAVACHAN_ALBUM_LISTING = "PravachanAlbumListing";
  public static final String SCREEN_PRAVACHAN_SUB_SECTION = "Pravachan_Sub_Section";
  public static final String SCREEN_ASTROLOGY_LISTING = "AstrologyListing";

  /**
   * Both file names are read and written through IOUtils, and checkFileSize also finds the
   * browsing file with getFileStreamPath.
   */
  private static final String OFFLINE_MEDIA_ANALYTICS_FILE_NAME = "offline_media_analytics.json";

  private static final String BROWSING_ANALYTICS_FILE_NAME = "browsing_analytics.json";

  private Context mContext;

  private AnalyticsManager(Context context) {
    mContext = context;
  }

  /**
   * Synchronized so that concurrent first calls cannot create two instances; the context passed on
   * any later call is ignored.
   */
  public static synchronized AnalyticsManager getInstance(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new AnalyticsManager(context);
    }
    return INSTANCE;
  }

  /**
   * START appends a new entry keyed by id, and STOP fills the stop fields of the entries already
   * logged under that id. For any other eventType the list is written back unchanged. Positions
   * are stored as strings.
   */
  public void logOfflineEvent(long id, String eventType, String sourceFileId, String sourceFileType,
      int position, MediaModel mediaModel) {
    ArrayList<OfflineMediaEvent> offlineMediaEvents = readOfflineMediaEvents();
    // One timestamp serves as either the start time or the stop time, depending on the event type.
    String time = getIsoTime();
    if (eventType.equalsIgnoreCase(START)) {
      OfflineMediaEvent offlineMediaEvent = new OfflineMediaEvent();
      offlineMediaEvent.setId(id);
      offlineMediaEvent.setSongId(sourceFileId);
      offlineMediaEvent.setType(sourceFileType);
      offlineMediaEvent.setStartPosition(Integer.toString(position));
      offlineMediaEvent.setUser(PreferenceUtils.getUserId(mContext));
      offlineMediaEvent.setStartTime(time);
      offlineMediaEvent.setAnalyticType(ANALYTIC_TYPE_OFFLINE);
      // Dereferences mediaModel, so a START call needs a non-null model.
      offlineMediaEvent.setOfflinedLocation(mediaModel.getStorageType());

      // The media type depends on the subtype. A SongModel is always "audio". A Video takes the
      // model's own media type, but only when it has a deity. A Chapter is "audio" only when it
      // has a scripture. Any other model leaves the media type unset.
      if (mediaModel instanceof SongModel) {
        SongModel songModel = (SongModel) mediaModel;
        offlineMediaEvent.setMediaType("audio");
        if (songModel.getDeity() != null) {
          offlineMediaEvent.setDeityId(songModel.getDeity().getDeityId());
        }
        if (songModel.getSongStory() != null) {
          offlineMediaEvent.setStoryId(songModel.getSongStory().get_id());
        }
      }

      if (mediaModel instanceof Video) {
        Video video = (Video) mediaModel;
        if (video.getDeity() != null) {
          offlineMediaEvent.setDeityId(video.getDeity().getDeityId());
          offlineMediaEvent.setMediaType(mediaModel.getMediaType());
        }
      }

      if (mediaModel instanceof Chapter) {
        Chapter chapter = (Chapter) mediaModel;
        if (chapter.getScripture() != null) {
          offlineMediaEvent.setScriptureId(chapter.getScripture().get_id());
          offlineMediaEvent.setMediaType("audio");
        }
      }
      offlineMediaEvents.add(offlineMediaEvent);
    } else if (eventType.equalsIgnoreCase(STOP)) {
      // Returns before any write, so an id of 0 or an empty log leaves the file untouched.
      if (id == 0 || offlineMediaEvents.size() == 0) {
        return;
      }
      // There is no break, so every entry with this id gets the stop values. An entry that was
      // already stopped has its earlier stop values replaced.
      for (OfflineMediaEvent offlineMediaEvent : offlineMediaEvents) {
        if (offlineMediaEvent.getId() == id) {
          offlineMediaEvent.setStopPosition(Integer.toString(position));
          offlineMediaEvent.setStopTime(time);
        }
      }
    }
    // The entire list replaces the file's contents rather than being appended to them.
    String json = new Gson().toJson(offlineMediaEvents);
    Log.d("Offline Event", json);
    IOUtils.writeToFile(mContext, json, OFFLINE_MEDIA_ANALYTICS_FILE_NAME);
  }

  /**
   * Builds a fresh formatter on each call, so no SimpleDateFormat instance is shared between
   * threads. The GMT zone makes the literal 'Z' suffix match the time, which has millisecond
   * precision.
   */
  private static String getIsoTime() {
    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    return isoFormat.format(Calendar.getInstance().getTime());
  }

  /**
   * Missing or empty content gives an empty list. A parse error also gives an empty list, so the
   * next write replaces unreadable content with only the new events.
   */
  private ArrayList<OfflineMediaEvent> readOfflineMediaEvents() {
    String offlineMediaEvents = IOUtils.readFromFile(mContext, OFFLINE_MEDIA_ANALYTICS_FILE_NAME);
    Type type = new TypeToken<ArrayList<OfflineMediaEvent>>() {
    }.getType();
    if (TextUtils.isEmpty(offlineMediaEvents)) {
      return new ArrayList<>();
    }
    try {
      return new Gson().fromJson(offlineMediaEvents, type);
    } catch (IllegalStateException | JsonParseException e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
  }

  /**
   * Does nothing when the log is empty or the device is offline. If token validation fails,
   * nothing is posted and the file stays for a later call.
   */
  public void validateTokenAndPostOfflineEvents() {
    String offlineMediaEvent =
        IOUtils.readFromFile(mContext, OFFLINE_MEDIA_ANALYTICS_FILE_NAME);
    if (TextUtils.isEmpty(offlineMediaEvent)) {
      return;
    }
    if (NetworkUtils.isNetworkConnected(mContext)) {
      RenewTokenManager.getInstance()
          .validateToken(mContext, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
              if (mContext == null) {
                return;
              }
              // Runs only after the token has been validated, so the upload goes out with a valid
              // token.
              postOfflineFile();
            }

            @Override
            public void onFailed() {
            }
          }, TAG);
    }
  }

  /**
   * Checks connectivity again because this runs from the token callback, possibly some time after
   * the first check.
   */
  private void postOfflineFile() {
    if (NetworkUtils.isNetworkConnected(mContext)) {
      NetworkManager networkManager = NetworkManager.getInstance(mContext);
      networkManager.postOfflineAnalyticFile(mContext,
          IOUtils.getFile(mContext, OFFLINE_MEDIA_ANALYTICS_FILE_NAME),
          new ResponseCallback<GenericResponse<FileUploadResponse>>() {
            @Override
            public void success(GenericResponse<FileUploadResponse> response) {
              if (mContext == null) {
                return;
              }
              // Writing an empty string makes readOfflineMediaEvents start from a new list next
              // time. On failure the file is kept as it is.
              IOUtils.writeToFile(mContext, "", OFFLINE_MEDIA_ANALYTICS_FILE_NAME);
            }

            @Override
            public void failure(ErrorResponse response) {
              if (mContext == null) {
                return;
              }
              Log.d(TAG, "Offline analytic post failure");
            }
          }, TAG);
    }
  }

  /**
   * Each Bundle key that is missing leaves its field null. The device is always recorded as
   * "android" together with the device ID. A null bundle records nothing.
   */
  public void logAppBrowseEvent(Bundle bundle) {
    if (bundle == null) {
      return;
    }
    ArrayList<BrowsingEvent> browsingEvents = readBrowsingEvents();
    BrowsingEvent browsingEvent = new BrowsingEvent();
    browsingEvent.setTime(getIsoTime());
    browsingEvent.setUser(PreferenceUtils.getUserId(mContext));
    browsingEvent.setRefId(bundle.getString("ref_id"));
    browsingEvent.setScreenName(bundle.getString("screen_name"));
    browsingEvent.setType(bundle.getString("screen_type"));
    browsingEvent.setSearchString(bundle.getString("search_string"));
    browsingEvent.setTabName(bundle.getString("tab_name"));
    browsingEvent.setDevice("android");
    browsingEvent.setDeviceId(Utils.getDeviceID(mContext));
    browsingEvents.add(browsingEvent);
    Log.d("Browsing event", new Gson().toJson(browsingEvent));
    String json = new Gson().toJson(browsingEvents);
    IOUtils.writeToFile(mContext, json, BROWSING_ANALYTICS_FILE_NAME);
    // Runs after the write so that the new event counts toward the size.
    checkFileSize();
  }

  /**
   * Does not upload anything itself; it only notifies observers. It notifies after every browse
   * event for as long as the file stays above the limit.
   */
  private void checkFileSize() {
    File file = mContext.getFileStreamPath(BROWSING_ANALYTICS_FILE_NAME);
    if (file == null || !file.exists()) {
      return;
    }
    long length = file.length() / 1024;
    if (length > MAX_FILE_SIZE) {
      Log.d("Browsing event", "Post");
      NotificationManager.getInstance()
          .notifyObservers(Notification.POST_BROWSING_ANALYTICS_FILE, null);
    }
  }

  /**
   * Same fallback as readOfflineMediaEvents: empty content or a parse failure gives an empty list.
   */
  private ArrayList<BrowsingEvent> readBrowsingEvents() {
    String browsingEvents = IOUtils.readFromFile(mContext, BROWSING_ANALYTICS_FILE_NAME);
    Type type = new TypeToken<ArrayList<BrowsingEvent>>() {
    }.getType();
    if (TextUtils.isEmpty(browsingEvents)) {
      return new ArrayList<>();
    }
    try {
      return new Gson().fromJson(browsingEvents, type);
    } catch (IllegalStateException | JsonParseException e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
  }

  /**
   * Follows the same path as validateTokenAndPostOfflineEvents, but for the browsing log: it needs
   * a non-empty file and a connection, then validates the token and posts the file.
   */
  public void postBrowsingMapFile() {
    String offlineMediaEvent = IOUtils.readFromFile(mContext, BROWSING_ANALYTICS_FILE_NAME);
    if (TextUtils.isEmpty(offlineMediaEvent)) {
      return;
    }
    if (NetworkUtils.isNetworkConnected(mContext)) {
      RenewTokenManager.getInstance()
          .validateToken(mContext, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
              if (mContext == null) {
                return;
              }
              postBrowsingFile();
            }

            @Override
            public void onFailed() {
            }
          }, TAG);
    }
  }

  /**
   * Posts the browsing file. Success clears it with an empty string, and failure only logs, so the
   * events remain.
   */
  private void postBrowsingFile() {
    if (NetworkUtils.isNetworkConnected(mContext)) {
      NetworkManager networkManager = NetworkManager.getInstance(mContext);
      networkManager.postBrowsingAnalyticFile(mContext,
          IOUtils.getFile(mContext, BROWSING_ANALYTICS_FILE_NAME),
          new ResponseCallback<GenericResponse<FileUploadResponse>>() {
            @Override
            public void success(GenericResponse<FileUploadResponse> response) {
              if (mContext == null) {
                return;
              }
              IOUtils.writeToFile(mContext, "", BROWSING_ANALYTICS_FILE_NAME);
            }

            @Override
            public void failure(ErrorResponse response) {
              if (mContext == null) {
                return;
              }
              Log.d(TAG, "Offline analytic post failure");
            }
          }, TAG);
    }
  }

  // Logs a browse event for the screen the user returns to (second to last fragment).
  public void logBackPressEvent(java.util.List<Fragment> fragmentArrayList) {
    // With fewer than two fragments there is no earlier screen to record.
    if (fragmentArrayList == null || fragmentArrayList.size() < 2) {
      return;
    }
    Fragment fragment = fragmentArrayList.get(fragmentArrayList.size() - 2);
    Bundle bundle = new Bundle();
    if (fragment == null) {
      return;
    }
    String screenType = null;
    // Returning to home also broadcasts RELOAD_HOME_SCREEN before the event is logged.
    if (fragment instanceof HomeScreenFragment) {
      NotificationManager.getInstance().notifyObservers(Notification.RELOAD_HOME_SCREEN, null);
      screenType = HOME;
    } else if (fragment instanceof DeitiesFragment || fragment instanceof DeityFragment) {
      screenType = DEITY_LISTING;
    } else if (fragment instanceof ScripturesCategoryListingFragment) {
      screenType = GRANTH_LISTING;
    } else if (fragment instanceof ScriptureChapterFragment) {
      screenType = GRANTH;
    } else if (fragment instanceof RecommendationListFragment ||
        fragment instanceof SpecialCategoryFragment) {
      screenType = RECOMMENDATION_LISTING;
    }

    // Only screen_type is set, so ref_id, screen_name and the other fields stay null. A fragment
    // of any type not matched above logs nothing.
    if (screenType != null) {
      bundle.putString("screen_type", screenType);
      logAppBrowseEvent(bundle);
    }
  }
}
