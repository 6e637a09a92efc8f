/*
 * Derives a stable device id from the Android id, falling back to a random one.
 */
package com.belvilio.android.framework.NAuth;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes the device id sent as X-DEVICE-ID: a UUID derived from the Android id, or a random one
 * when the device has none.
 */
public class DeviceEnum {

    public String generateUUID(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            return UUID.randomUUID().toString();
        }
        // nameUUIDFromBytes gives the same name-based UUID for the same Android id on every call,
        // while the random fallback changes each time.
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
