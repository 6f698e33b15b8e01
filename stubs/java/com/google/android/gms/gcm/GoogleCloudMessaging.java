/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm), which no
 * package registry serves; only the members this app calls. No network: registration ids are made
 * on the device.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Registers the device for pushes and tells what kind of push an intent carries.
 */
public class GoogleCloudMessaging {

    /** A push carrying data for the app. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** Pushes were dropped on the way and the app should sync. */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    /** An upstream message could not be sent. */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Returns a new registration id for the given senders. Every call makes a new id; the caller
     * keeps the one it stores.
     */
    public String register(String... senderIds) {
        // Never blocks or throws IOException, unlike the real register, which asks the GCM
        // servers.
        return UUID.randomUUID().toString();
    }

    /**
     * The "message_type" extra of a push intent; a plain message carries none and is
     * MESSAGE_TYPE_MESSAGE.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
