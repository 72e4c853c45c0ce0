/*
 * Quick Settings tile that connects or disconnects the VPN. A click starts the daemon and either
 * disconnects or connects, depending on the stored vpnState. With no engine client, a click opens
 * the app instead. While the tile is listening, its state is shown as active when a client
 * instance exists and vpnState is 3 or higher, except 5.
 */
package com.zaldera.speedifyandroid;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import unnamed.MessageBuilder;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;
import unnamed.ClassLogger;

public final class LiveTile extends TileService {
    public static final ClassLogger log = new ClassLogger(LiveTile.class);

    @Override
    public final void onClick() {
        try {
            super.onClick();
            var client = EngineRegistry.getClient(getApplicationContext());
            if (client != null) {
                client.startDaemon();
                // Read again on each click instead of cached. Any value below 3 connects, and 3 or
                // higher disconnects, so 2 connects and 4 disconnects.
                var vpnState = EngineRegistry.getInt(-1, "vpnState");
                if (vpnState >= 3) {
                    client.disconnect("java_live_tile");
                } else {
                    client.connectAuto(6);
                }
            } else {
                // On API 34 and later the Intent overload of startActivityAndCollapse is not
                // allowed, so the launch intent is wrapped in an immutable PendingIntent.
                if (Build.VERSION.SDK_INT >= 34) {
                    startActivityAndCollapse(PendingIntent.getActivity(this, 0, MessageBuilder.getLaunchIntent(this), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    startActivityAndCollapse(MessageBuilder.getLaunchIntent(this));
                }
            }
        } catch (Exception e) {
            log.errorWithException("error handling live tile click", e);
        }
    }

    @Override
    public final void onStartListening() {
        try {
            super.onStartListening();
            Tile tile = getQsTile();
            int state = Tile.STATE_INACTIVE;
            boolean hasInstance;
            // The shared instance is read under INSTANCE_LOCK. Only the null check happens inside
            // the lock.
            synchronized (ZalderaClientBase.INSTANCE_LOCK) {
                hasInstance = ZalderaClientBase.instance != null;
            }
            if (hasInstance) {
                var vpnState = EngineRegistry.getInt(-1, "vpnState");
                // For example, 3 and 4 show as active. 5 and anything below 3 show as inactive, as
                // does a missing client instance.
                if (vpnState >= 3 && vpnState != 5) {
                    state = Tile.STATE_ACTIVE;
                }
            }
            tile.setState(state);
            tile.updateTile();
        } catch (Exception e) {
            log.errorWithException("error updating live tile state", e);
        }
    }

    @Override
    public final void onTileAdded() {
        var context = getApplicationContext();
        // Asks the system to bind the tile so onStartListening runs and sets the state once the
        // tile is added.
        TileService.requestListeningState(context, new ComponentName(context.getApplicationContext(), LiveTile.class));
    }
}
