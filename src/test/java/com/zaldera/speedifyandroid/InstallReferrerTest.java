/*
 * Sends the store's install-referrer broadcast with four utm_ parameters, drains the main looper,
 * and checks that each value lands under its own install_ key in EngineRegistry. The missing
 * utm_term must leave install_term unset, and a local report-install-source-found broadcast must
 * have been sent. The test then waits for the client and reads the referrer object from the base
 * ULP JSON, to see that campaign and medium were carried into the report.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;

import unnamed.EngineRegistry;

/** The store's install referrer: each utm_ value stored under its own key, and listeners told. */
public class InstallReferrerTest extends AppTest {
    @Test
    public void theReferrerBroadcastStoresEachCampaignValue() throws Exception {
        // The listener is registered before the broadcast is sent, so the local announcement
        // cannot go out before anything hears it.
        List<String> found = localBroadcasts("report-install-source-found");

        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        referrer.putExtra("referrer", "utm_source=news&utm_medium=cpc&utm_campaign=spring&utm_content=banner");
        app.sendBroadcast(referrer);
        // The broadcast is delivered on the main looper. Without idling it, the receiver would not
        // have run before the assertions below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("news", EngineRegistry.getString("install_source", null));
        assertEquals("cpc", EngineRegistry.getString("install_medium", null));
        assertEquals("spring", EngineRegistry.getString("install_campaign", null));
        assertEquals("banner", EngineRegistry.getString("install_content", null));
        assertEquals(null, EngineRegistry.getString("install_term", null));
        assertTrue(found.contains("report-install-source-found"));
        // the install report carries them
        await("the client", () -> unnamed.ZalderaClientBase.instance != null);
        // getBaseULP returns JSON text; the utm_ values reappear under referrer with the prefix
        // dropped, for example utm_campaign as campaign.
        org.json.JSONObject reported = new org.json.JSONObject(com.zaldera.speedifysdk.ULPHelper.getBaseULP()).getJSONObject("referrer");
        assertEquals("spring", reported.getString("campaign"));
        assertEquals("cpc", reported.getString("medium"));
    }
}
