/*
 * Returns the UUID the device connects with: the value stored under device_uuid is reused, and
 * when none is stored a random UUID is made and handed to EngineRegistry.putString before it is
 * returned.
 */
package com.zaldera.speedifyandroid;

import java.util.UUID;

import unnamed.EngineRegistry;

/**
 * The device's UUID, kept in the settings store so the daemon connects with the same one each time.
 */
public class DeviceUuid {
    static final String KEY = "device_uuid";

    public static String get() {
        String uuid = EngineRegistry.getString(KEY, null);
        // An empty string counts as unset, the same as no stored value.
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            EngineRegistry.putString(uuid, KEY);
        }
        return uuid;
    }
}
