/*
 * Holds the GCM sender id used when requesting registration tokens.
 */
package com.quavidor.shakti.gcm;

/**
 * Shakti gcm constants.
 */
public class DevoteGcmConstants {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
