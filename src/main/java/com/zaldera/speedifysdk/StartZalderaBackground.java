/*
 * Starts the SDK's long-running service and routes messages to a websocket service, either the
 * background or the foreground variant. On Android O and later the service is started with
 * startForegroundService, and on older versions with startService. sendWebsocketMessage packs an
 * optional payload into an Intent and passes it to startWebsocketService. If that start throws
 * IllegalStateException, the background service is started again and WebSocketStarterJob is
 * enqueued with the same intent. The job sleeps 250 ms, counts the attempt in the intent's
 * "retryCounter" extra and tries again, so a service that keeps failing gets at most 12 retries.
 */
package com.zaldera.speedifysdk;

import com.zaldera.speedifyandroid.R;

import unnamed.ClassLogger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class StartZalderaBackground {
    private static final ClassLogger LOG = new ClassLogger(StartZalderaBackground.class);


    //start the background service
    @TargetApi(Build.VERSION_CODES.O)
    public static void startBackgroundService(@NonNull  Context context) {
        try {
            Intent runZalderaServiceIntent = new Intent(context, RunZalderaService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(runZalderaServiceIntent);
            } else {
                context.startService(runZalderaServiceIntent);
            }
        } catch (Exception e) {
            LOG.error("failed to start zaldera service", e);
        }
    }

    public static void startWebsocket(@NonNull Context context) {
        // Passing all nulls sends an intent with no payload extras, which only starts the chosen
        // websocket service.
        sendWebsocketMessage(context, null, null, null);
    }

    public static class WebSocketStarterJob extends JobIntentService {
        // Job API wrapper to start the websocket service
        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            // The counter travels inside the intent, so each re-enqueue from startWebsocketService
            // sees the previous value. Values 0 through 11 lead to another attempt, and the job
            // runs that sees 12 stops.
            int retryCounter = intent.getIntExtra("retryCounter", 0);
            if(retryCounter >= 12) {
                return;
            } else {
                // short delay before retrying
                SystemClock.sleep(250);
                retryCounter++;
                intent.putExtra("retryCounter", retryCounter);
                startWebsocketService(getApplicationContext(), intent);
            }

        }
    }

    // Send a message to the service that will be emitted
    public static void sendWebsocketMessage(@NonNull Context context, String payloadType, Object payloadObject, Bundle extras) {
        SdkInstance instance = SdkInstance.fromContext(context);
        final Class<?> websocketClass;
        // A missing SdkInstance is treated the same as background mode, so WebsocketBG is the
        // default.
        if(instance!= null ? instance.isBackgroundMode():  true) { // if we're in background mode or unset
            websocketClass = WebsocketBG.class;
        } else {
            websocketClass = WebsocketFG.class;
        }
        Intent intent = new Intent(context, websocketClass);
        // Payload data and extras are attached only when a type is given.
        if (payloadType != null) {
            intent.putExtra(context.getString(R.string.WEBSOCK_MSG_PAYLOAD_TYPE), payloadType);
            if (payloadObject != null) {
                // The object is sent as its toString() form, for example a serialized JSONObject.
                intent.putExtra(context.getString(R.string.WEBSOCK_MSG_PAYLOAD_DATA), payloadObject.toString());
            }
            if(extras != null) {
                intent.putExtras(extras);
            }
        }
        startWebsocketService(context, intent);
    }

    private static void startWebsocketService(@NonNull  Context context, @NonNull Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Starting the service may fail; start the background service again and
            // re-emit the same intent through a job.
            LOG.warn("failed to spawn websocket, trying again");
            startBackgroundService(context);
            // retry
            JobIntentService.enqueueWork(context, WebSocketStarterJob.class, context.getResources().getInteger(R.integer.Zaldera_JOBINTENT_StartWebsocket), intent);
            // ignore other failures
        }
    }
}
