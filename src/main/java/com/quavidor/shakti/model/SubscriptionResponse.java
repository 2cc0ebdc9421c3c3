/*
 * SubscriptionResponse carries a payment reply made of success and failure URLs, a URL and an HTML
 * string, all read-only in this class.
 */
package com.quavidor.shakti.model;

public class SubscriptionResponse {

    public String getFailure_url() {
        return failure_url;
    }

    public String getSuccess_url() {
        return success_url;
    }

    public String getURL() {
        return URL;
    }

    private String success_url;

    private String failure_url;

    private String URL;

    private String HTML;

    public String getHTML() {
        return HTML;
    }
}
