/*
 * Local binder for RunZalderaService: getService returns the service object itself, which works
 * only for clients in the same process.
 */
package com.zaldera.speedifyandroid;

import android.os.Binder;

/**
 * Binder handed to clients that bind RunZalderaService (DummyActivity); it gives them the service.
 */
public class RunServiceBinder extends Binder {
    private final RunZalderaService service;

    public RunServiceBinder(RunZalderaService service) {
        this.service = service;
    }

    public RunZalderaService getService() {
        return service;
    }
}
