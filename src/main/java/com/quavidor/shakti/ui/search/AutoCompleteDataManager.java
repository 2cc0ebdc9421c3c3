/*
 * Keeps a cached JSON copy of the autocomplete suggestions in local storage and delivers the list
 * for one media type to an AutoCompleteListener. fetchSearchSuggestionsIfRequired checks
 * connectivity, then checkIfSuggestionsModified reads the Last-Modified header and downloads the
 * full suggestions only when no value is saved or the header differs from the saved value.
 * fetchSuggestionsList writes the download to AUTO_COMPLETE_FILE_NAME and posts the list for the
 * type to the listener on the main thread. SearchHint reads that cached file in the background
 * and, when the file is empty, starts the same download using the listener set through
 * setAutoCompleteListener.
 */
package com.quavidor.shakti.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.model.AutoCompleteMediaItem;
import com.quavidor.shakti.model.AutoCompleteSuggestions;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.network.CustomHeadRequest;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.IOUtils;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoCompleteDataManager {

    public static final String AUTO_COMPLETE_FILE_NAME = "autoComplete.json";

    /**
     * Single shared instance; it holds the Context given on the first getInstance call, and later
     * calls with a different Context return the same object.
     */
    private static AutoCompleteDataManager sAutoCompleteDataManager;
    private final Context mContext;
    private AutoCompleteListener mAutoCompleteListener;

    private AutoCompleteDataManager(Context context) {
        mContext = context;
    }

    public static AutoCompleteDataManager getInstance(Context context) {
        if (sAutoCompleteDataManager == null) {
            sAutoCompleteDataManager = new AutoCompleteDataManager(context);
        }
        return sAutoCompleteDataManager;
    }

    /**
     * The response callback here is empty; the work happens in the header listener, which compares
     * the Last-Modified header with the value stored under autocomplete_last_modified.
     */
    protected void checkIfSuggestionsModified(final String type, final AutoCompleteListener autoCompleteListener) {

        ResponseCallback<AutoCompleteSuggestions> responseCallback = new ResponseCallback<AutoCompleteSuggestions>() {

            @Override
            public void success(AutoCompleteSuggestions response) {
                // Not used here
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                // Not used here
            }
        };

        NetworkManager.getInstance(mContext).getAutoCompleteSuggestions(mContext, responseCallback, HomeActivity.TAG, new CustomHeadRequest.HeaderListener() {

            @Override
            public void onSuccess(Map<String, String> headers) {
                if (headers != null) {
                    final String lastModifiedPref = PreferenceUtils.getStringFromSharedPreference(mContext, "autocomplete_last_modified");
                    final String currentlastModified = headers.get("Last-Modified");
                    // An empty stored value, as on first run, or any change in the header triggers
                    // a full download.
                    if (TextUtils.isEmpty(lastModifiedPref) || !lastModifiedPref.equals(currentlastModified)) {
                        fetchSuggestionsList(type, autoCompleteListener);
                    }
                    // The new header value is stored whether or not a download was started, so the
                    // next check compares against it.
                    PreferenceUtils.saveStringIntoSharedPreference(mContext, "autocomplete_last_modified", currentlastModified);
                }
            }
        });
    }

    private void fetchSuggestionsList(final String type, final AutoCompleteListener autoCompleteListener) {

        ResponseCallback<AutoCompleteSuggestions> responseCallback = new ResponseCallback<AutoCompleteSuggestions>() {

            @Override
            public void success(final AutoCompleteSuggestions response) {
                // A null response is ignored and the listener is not called; on success the file
                // is saved before the listener receives the list.
                if (response != null) {
                    saveAutoCompleteSuggestions(response);
                    if (autoCompleteListener != null) {
                        // Posting to the main looper makes the listener run on the main thread,
                        // whatever thread invoked this callback.
                        new Handler(mContext.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                autoCompleteListener.onSuggestionsFetched(getSuggestionsForMediaType(type, response));
                            }
                        });
                    }
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                // Not used here
            }
        };

        NetworkManager.getInstance(mContext).getAutoCompleteSuggestions(mContext, responseCallback, HomeActivity.TAG);
    }

    public void fetchSearchSuggestionsIfRequired(String type, AutoCompleteListener listener) {
        // With no connection nothing is checked or fetched and the listener is not called.
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(mContext);
        if (isNetworkConnected) {
            checkIfSuggestionsModified(type, listener);
        }
    }

    private void saveAutoCompleteSuggestions(AutoCompleteSuggestions autoCompleteSuggestions) {
        String jsonString = new Gson().toJson(autoCompleteSuggestions);
        IOUtils.writeToFile(mContext, jsonString, AUTO_COMPLETE_FILE_NAME);
    }

    /**
     * Returns this so the call can be chained; SearchHint uses the listener set here, while the
     * other fetch methods take their listener as a parameter.
     */
    public AutoCompleteDataManager setAutoCompleteListener(AutoCompleteListener listener) {
        mAutoCompleteListener = listener;
        return this;
    }

    public class SearchHint extends AsyncTask<String, String, List<AutoCompleteMediaItem>> {

        ArrayList<AutoCompleteMediaItem> searchSuggestion = new ArrayList<>();
        Context mContext;

        public SearchHint(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AutoCompleteMediaItem> doInBackground(String... strings) {
            String type = strings[0];
            String content = IOUtils.readFromFile(mContext, AutoCompleteDataManager.AUTO_COMPLETE_FILE_NAME);
            if (TextUtils.isEmpty(content)) {
                fetchSuggestionsList(type, mAutoCompleteListener);
            } else {
                AutoCompleteSuggestions autoCompleteSuggestions = new Gson().fromJson(content, new TypeToken<AutoCompleteSuggestions>() {

                }.getType());
                // Reduces the cached suggestions to the list for the requested type.
                searchSuggestion = getSuggestionsForMediaType(type, autoCompleteSuggestions);
            }
            return searchSuggestion;
        }

        @Override
        protected void onPostExecute(List<AutoCompleteMediaItem> autoCompleteMediaItems) {
            super.onPostExecute(autoCompleteMediaItems);
            // Runs on the main thread after doInBackground; if no listener is set, the result is
            // dropped.
            if (mAutoCompleteListener != null) {
                mAutoCompleteListener.onSuggestionsFetched(autoCompleteMediaItems);
            }
        }
    }

    private ArrayList<AutoCompleteMediaItem> getSuggestionsForMediaType(final String type, AutoCompleteSuggestions response) {
        // Type names are matched ignoring case, so "Mantras" selects getMantras; an unrecognized
        // type returns this new empty list.
        ArrayList<AutoCompleteMediaItem> suggestions = new ArrayList<>();
        if ("all".equalsIgnoreCase(type)) {
            suggestions = response.getAll();
        } else if ("mantras".equalsIgnoreCase(type)) {
            suggestions = response.getMantras();
        } else if ("aartis".equalsIgnoreCase(type)) {
            suggestions = response.getAartis();
        } else if ("chapters".equalsIgnoreCase(type)) {
            suggestions = response.getChapters();
        } else if ("bhajans".equalsIgnoreCase(type)) {
            suggestions = response.getBhajans();
        } else if ("pravachans".equalsIgnoreCase(type)) {
            suggestions = response.getPravachans();
        } else if ("yogas".equalsIgnoreCase(type)) {
            suggestions = response.getYogas();
        } else if ("chantings".equalsIgnoreCase(type)) {
            suggestions = response.getChantings();
        } else if ("instrumentals".equalsIgnoreCase(type)) {
            suggestions = response.getInstrumentals();
        } else if ("stotras".equalsIgnoreCase(type)) {
            suggestions = response.getStotras();
        } else if ("meditations".equalsIgnoreCase(type)) {
            suggestions = response.getMeditations();
        }
        return suggestions;
    }

    public interface AutoCompleteListener {
        public void onSuggestionsFetched(List<AutoCompleteMediaItem> autoCompleteMediaItems);
    }
}
