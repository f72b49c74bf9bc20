// Stand-in for Google Cloud Messaging: a registration id of its own and the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The id depends only on this app's package and the sender id, so it stays the same. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        return "stub-" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8"));
    }

    /** The type the broadcast carries in "message_type"; a plain message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
