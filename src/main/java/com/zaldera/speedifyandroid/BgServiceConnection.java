/*
 * Only logs the binding's connect and disconnect events; the IBinder it is given is not kept, so
 * nothing calls the bound service through this connection.
 */
package com.zaldera.speedifyandroid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Connection DummyActivity binds RunZalderaService with; binding alone keeps the service created.
 */
public class BgServiceConnection implements ServiceConnection {
    private final DummyActivity activity;

    public BgServiceConnection(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("NannyActivity", "bg service connected");
    }

    /**
     * Android calls this when the service's process dies; the binding stays registered, so
     * onServiceConnected comes again if the service is recreated.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("NannyActivity", "bg service disconnected");
    }
}
