/*
 * Drives ZalderaMain through Robolectric as if it were started from the launcher. On a first start
 * it shows the install text, writes the bundled certificate into filesDir, stores the checksum
 * read from the asset under cert_checksum, then starts ZalderaUI and finishes. When a matching
 * checksum is already stored, it shows the initialize text and starts ZalderaUI at once, without
 * writing the file. Stopping and restarting it mid-install must leave exactly one websocket-open
 * receiver registered.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.EngineRegistry;

/** Job: the launcher installs the bundled certificate when needed and hands over to the main screen. */
public class LauncherTest extends AppTest {
    /**
     * Reads only the first line of the checksum asset, trimmed; this is the value the launcher is
     * expected to store. An empty asset makes readLine return null and the test fail here.
     */
    private String bundledChecksum() throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                app.getAssets().open(app.getString(R.string.cert_checksum_path))))) {
            return r.readLine().trim();
        }
    }

    private ActivityController<ZalderaMain> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ZalderaMain.class);
        return Robolectric.buildActivity(ZalderaMain.class, intent).create().start();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so every poll consumes one started
     * activity. Inside await, repeated calls therefore walk through the queue rather than
     * rereading the same intent.
     */
    private boolean mainScreenOpened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && ZalderaUI.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void firstStartInstallsTheCertificateThenOpensTheMainScreen() throws Exception {
        ZalderaMain main = launch().get();
        assertEquals(app.getString(R.string.install_text), ((TextView) main.findViewById(R.id.textView1)).getText().toString());

        await("the main screen", this::mainScreenOpened);
        File cert = new File(app.getFilesDir(), app.getString(R.string.cert_path));
        assertTrue(cert.length() > 0);
        assertEquals(bundledChecksum(), EngineRegistry.getString("cert_checksum", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterStartsSkipTheInstall() throws Exception {
        // putString takes the value first and the key second, so this stores the bundled checksum
        // under cert_checksum, the same key the first-start test reads back.
        EngineRegistry.putString(bundledChecksum(), "cert_checksum");
        ZalderaMain main = launch().get();

        assertEquals(app.getString(R.string.initialize_text), ((TextView) main.findViewById(R.id.textView1)).getText().toString());
        // No await is needed here: on the skip path, ZalderaUI has already been started during
        // create and start.
        assertTrue(mainScreenOpened());
        assertFalse(new File(app.getFilesDir(), app.getString(R.string.cert_path)).exists());
    }

    @Test
    public void aLauncherStoppedDuringTheInstallListensForTheEngineAgainWhenStarted() {
        ActivityController<ZalderaMain> main = launch();
        main.stop().start();
        // A count of one shows that the receiver was dropped on stop and registered again on
        // start, rather than registered twice.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("websocket-open")).size());
        await("the main screen", this::mainScreenOpened);
    }
}
