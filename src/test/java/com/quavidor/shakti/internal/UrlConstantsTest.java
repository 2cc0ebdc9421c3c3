/*
 * Checks that UrlConstants builds each URL from BuildConfig.API_HOST at the time of the call,
 * which the setup points at the replacement server. It also checks that the paged list URLs put
 * their limit, skip and filter values in the expected query slots.
 */
package com.quavidor.shakti.internal;

import static org.junit.Assert.assertEquals;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.BuildConfig;

import org.junit.Test;

/** The API host is a setting every root follows; page size and paging slots of the list URLs. */
public class UrlConstantsTest extends AppTest {

    @Test
    public void everyRootFollowsTheApiHostSetting() {
        String host = server.baseUrl();
        assertEquals(host, BuildConfig.API_HOST);
        assertEquals(host + "/api/v1/auth/guest/login", UrlConstants.getGuestLoginURL());
        assertEquals(host + "/api/v2/deities", UrlConstants.getDeitiesListUrl());
        assertEquals(host + "/api/v3/stories/p1?tag=pooja", UrlConstants.getPoojaUrl("p1"));
        assertEquals(host + "/public/autocomplete_v2.json", UrlConstants.getAutoCompleteUrl());

        // API_HOST is writable, and the next URL follows the new value, so roots are not fixed
        // when the class loads.
        BuildConfig.API_HOST = "http://127.0.0.1:1";
        assertEquals("http://127.0.0.1:1/api/v1/scriptures", UrlConstants.getScripturesCategoryListUrl());
    }

    @Test
    public void pagedUrlsFillTheirSlots() {
        String v1 = server.baseUrl() + "/api/v1";
        // Filter All becomes an empty type; false as the last argument sends the id as deity, and
        // true sends it as story.
        assertEquals(v1 + "/songs?limit=20&skip=40&type=&deity=ganesha",
                UrlConstants.getOnDemondSongsUrl(40, "ganesha", "All", false));
        assertEquals(v1 + "/songs?limit=20&skip=0&type=aarti&story=st-1",
                UrlConstants.getOnDemondSongsUrl(0, "st-1", "aarti", true));
        assertEquals(v1 + "/recommendations/r1?skip=20&limit=20&type=video",
                UrlConstants.getVideoRecommendationListUrl("r1", 20));
        // With false, skip 15 and limit 15 are included; with true they are left out and only
        // device, device id and count remain.
        assertEquals(v1 + "/notifications/u1?skip=15&limit=15&device=android&deviceId=dev&countValue=true",
                UrlConstants.getNotificationsUrl("u1", "dev", 15, false));
        assertEquals(v1 + "/notifications/u1?device=android&deviceId=dev&countValue=true",
                UrlConstants.getNotificationsUrl("u1", "dev", 15, true));
        // The space is encoded as %20; with 13 as the second argument the URL carries album for
        // both mediaType and filter, and offset 40 becomes from=40 with size 20.
        assertEquals(server.baseUrl() + "/api/v2/search?query=om%20namah&mediaType=album&filter=album&from=40&size=20",
                UrlConstants.getSearchUrl("om namah", 13, null, 40));
    }
}
