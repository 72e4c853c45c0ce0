package com.zaldera.speedifysdk;

import android.content.Context;

import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/**
 * Access to the application context of the running client.
 */
public final class ContextHelpers {

    public static final ContextHelpers INSTANCE = new ContextHelpers();

    private ContextHelpers() {
    }

    /**
     * Returns null while no client is registered, so callers must check the result.
     */
    public static Context getApplicationContext() {
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client == null)
            return null;
        return client.getContext();
    }
}
