package com.quavidor.shakti.model;

/**
 * Reply to the app-update check: a message and, when a trial was granted, its dates.
 */
public class RegisterVersion {
    private String message;
    /**
     * Both dates stay null when no trial was granted.
     */
    private String trialStartDate;
    private String trialExpiry;

    public String getMessage() {
        return message;
    }

    public String getTrialStartDate() {
        return trialStartDate;
    }

    public String getTrialExpiry() {
        return trialExpiry;
    }
}
