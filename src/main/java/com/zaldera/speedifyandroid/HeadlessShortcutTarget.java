/*
 * Activity with no layout that runs launcher shortcut actions. It reads the "action" extra.
 * "connect" and "disconnect" record the matching shortcut and broadcast the request to
 * NotificationConnectIntentHandler. "genlogs" starts log generation. Every path then opens the
 * home screen and finishes.
 */
package com.zaldera.speedifyandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldera.speedifysdk.NotificationConnectIntentHandler;

import java.util.Arrays;
import java.util.List;

import unnamed.ValueHolder;
import unnamed.EngineRegistry;
import unnamed.MessagingHelper;
import unnamed.LoggenEventListener;
import unnamed.LogHeaderEntry;
import unnamed.PromptItem;
import unnamed.ClassLogger;

public final class HeadlessShortcutTarget extends Activity implements LoggenEventListener {
    public static final ClassLogger log = new ClassLogger(HeadlessShortcutTarget.class);

    /**
     * Log generation also finishes the activity when it completes. Because onCreate already calls
     * finish(), this only matters if the activity is still alive.
     */
    @Override
    public final void onLogsGenerated(ValueHolder _result) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getStringExtra("action");
        // The string is compared with a constant on the left, so a missing extra (null) falls
        // through to the "Unknown action" log instead of throwing.
        if ("connect".equals(action)) {
            EngineRegistry.pushShortcut(this, EngineRegistry.buildConnectShortcut(this));
            var intent = new Intent(this, NotificationConnectIntentHandler.class);
            intent.putExtra("connect", true);
            // The receiver reads the boolean "connect" extra: true here, false in the disconnect
            // branch.
            sendBroadcast(intent);
        } else if ("disconnect".equals(action)) {
            EngineRegistry.pushShortcut(this, EngineRegistry.buildDisconnectShortcut(this));
            var intent = new Intent(this, NotificationConnectIntentHandler.class);
            intent.putExtra("connect", false);
            sendBroadcast(intent);
        } else if ("genlogs".equals(action)) {
            EngineRegistry.reportShortcutUsed(this, "zalderaGenlogs");
            // The log task gets a single-item list holding one LogHeaderEntry.
            List list = Arrays.asList(new PromptItem[]{new LogHeaderEntry()});
            MessagingHelper.startNewsTask(this, list);
        } else {
            log.error("Unknown action: " + action);
        }

        // Opening the launcher with FLAG_ACTIVITY_NEW_TASK sends the user back to the home screen
        // instead of to a blank activity.
        var intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }
}
