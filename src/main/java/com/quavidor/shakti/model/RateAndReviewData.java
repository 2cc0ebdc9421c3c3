package com.quavidor.shakti.model;

/**
 * Rate-and-review prompt state: reviewAlert is "active", "inactive" or "stop".
 */
public class RateAndReviewData {
    /**
     * Compared as text; null when the key is absent.
     */
    public String reviewAlert;
    public String reviewRestartDate;
}
