// Stand-in for Google Cloud Messaging (Play services gcm): registration yields a token made from the app and sender ids; messages arrive as platform intents.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleCloudMessaging(app != null ? app : context);
        }
        return instance;
    }

    /**
     * The same app and sender ids always give the same token: hex SHA-256 of
     * "packageName:senderId[,senderId...]".
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder source = new StringBuilder(context.getPackageName()).append(':');
        for (int i = 0; i < senderIds.length; i++) {
            if (i > 0) {
                source.append(',');
            }
            source.append(senderIds[i]);
        }
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        StringBuilder token = new StringBuilder();
        for (byte b : digest) {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    /**
     * The type of a received GCM intent ("gcm" for an ordinary message), or null for any other
     * intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
