/*
 * Checks that UrlSchemeAuthorizer answers with an empty list while no allow-list is stored, and
 * that running its job then stores the list fetched from a local server, together with a pull
 * time. The server listens on the port of the app's urlscheme_control_url string, so the job's
 * request reaches it.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.URI;

import org.json.JSONObject;
import org.junit.Test;

import standin.JobRunner;
import standin.NewsServer;
import unnamed.EngineRegistry;

/** The URL-scheme allow-list: asked for while none is stored, it is pulled by its job and kept with its pull time. */
public class UrlSchemeAuthorizerTest extends AppTest {
    @Test
    public void theAllowListIsPulledByItsJobAndStoredWithItsPullTime() throws Exception {
        // The server is stopped in the finally block, so a failed assert does not leave the port
        // bound for later tests.
        NewsServer server = NewsServer.start(URI.create(app.getString(R.string.urlscheme_control_url)).getPort());
        try {
            server.allowList = "{\"whitelistedApps\":[\"com.example.tasks\"]}";
            // nothing pulled yet: the bundled list, and the pull is enqueued
            assertEquals(0, UrlSchemeAuthorizer.getAuthorizationList(app).length());
            // This is read before the job runs, so the stored pull_time can be no earlier than it.
            long before = System.currentTimeMillis();
            JobRunner.run(app, app.getResources().getInteger(R.integer.Zaldera_JOBINTENT_UrlAuth), new Intent(app, UrlSchemeAuthorizer.class));
            // The test polls the registry key until the job has written it, instead of assuming
            // the work is done when run() returns.
            await("the pulled list", () -> EngineRegistry.getString("url_scheme_authlist", null) != null);

            assertTrue(new JSONObject(EngineRegistry.getString("url_scheme_authlist", null)).getLong("pull_time") >= before);
            assertEquals("com.example.tasks", UrlSchemeAuthorizer.getAuthorizationList(app).getString(0));
        } finally {
            server.stop();
        }
    }
}
