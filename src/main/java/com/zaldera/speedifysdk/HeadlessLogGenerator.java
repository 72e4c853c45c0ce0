/*
 * An activity with no UI that exports logs. It reads the optional fileName, email and message
 * extras from its launch intent, builds a list of entries and runs a LogExportTask on an executor.
 * When the task reports back through onLogsGenerated, the activity finishes itself.
 */
package com.zaldera.speedifysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ConcurrencyUtils;
import unnamed.LinkPromptItem;
import unnamed.LogExportTask;
import unnamed.LogHeaderEntry;
import unnamed.LoggenEventListener;
import unnamed.ValueHolder;

/**
 * A logs generator that doesn't require an UI.
 */
public class HeadlessLogGenerator extends Activity implements LoggenEventListener {
    /**
     * Constructor.
     */
    public HeadlessLogGenerator() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // launch intent parsing
        String fileName = null;
        String emailStr = null;
        String  emailMessage = null;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("fileName")) {
                fileName = intent.getStringExtra("fileName");
            }

            if (intent.hasExtra("email")) {
                emailStr = intent.getStringExtra("email");
            }

            if (intent.hasExtra("message")) {
                emailMessage = intent.getStringExtra("message");
            }
        }
        // The list gets a LinkPromptItem first, only when an email was given, and its message may
        // be null. A LogHeaderEntry is always added last.
        ArrayList list = new ArrayList<>();

        if(emailStr != null) {
            list.add(new LinkPromptItem(emailStr, emailMessage));
        }

        list.add(new LogHeaderEntry());


        // A weak reference, so the background task does not keep the activity alive.
        WeakReference reference = new WeakReference<>(this);
        ConcurrencyUtils.postToExecutor(new LogExportTask(reference, fileName, list, this, 0));
    }

    @Override
    public void onLogsGenerated(ValueHolder result) {
        // The result is not examined; the activity finishes as soon as generation reports back.
        finish(); // all done, bye bye
    }
}
