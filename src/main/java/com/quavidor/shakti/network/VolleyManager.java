package com.quavidor.shakti.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The class controls and provides methods used for network operations
 */
public class VolleyManager {
    /**
     * Process-wide singleton; only getInstance is synchronized, and the public constructor can
     * still create separate instances.
     */
    private static VolleyManager mVolleyManager;

    private RequestQueue mRequestQueue;

    public VolleyManager(Context context) {
        mRequestQueue = this.getRequestQueue(context);
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (null == mVolleyManager) {
            mVolleyManager = new VolleyManager(context);
        }

        // Recreates the queue if it was ever cleared, so the returned instance always has one.
        initializeValues(context);

        return mVolleyManager;
    }

    private static void initializeValues(Context context) {
        if (null == mVolleyManager.mRequestQueue) {
            mVolleyManager.mRequestQueue = mVolleyManager.getRequestQueue(context);
        }
    }

    private RequestQueue getRequestQueue(Context context) {
        // Built on every call even when an existing queue is returned.
        HttpStack httpStack = new HurlStack();

        if (mRequestQueue == null) {
            // Application context keeps the queue from holding onto an Activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), httpStack);
        }

        return mRequestQueue;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Executes the given request
     *
     * @param tag Adds a tag to given request, that is later used to cancel all requests with same tag;
     *            a tagged request is not cached, a null tag leaves the request untagged
     */
    public void executeRequest(GsonRequest request, Object tag) {
        if (tag != null) {
            // Tagged requests skip the cache so they can be cancelled together and always fetch
            // fresh data.
            request.setTag(tag).setShouldCache(false);
        }
        mRequestQueue.add(request);
    }
    public void executeRequest(StringRequest request, Object tag) {
        if (tag != null) {
            request.setTag(tag).setShouldCache(false);
        }
        mRequestQueue.add(request);
    }

    /**
     * Cancels all given request with same tag
     *
     * @param tag Tag of the requests to cancel
     */
    public void cancelPendingRequests(Object tag) {
        // Cancelled requests deliver neither success nor error callbacks.
        mRequestQueue.cancelAll(tag);
    }
}
