/*
 * Handles a broadcast carrying an install referrer: it parses the "referrer" extra as a URL query
 * string and stores each of the five UTM parameters it finds in EngineRegistry under a matching
 * install_ name. If at least one value was stored, one "report-install-source-found" intent is
 * sent through BroadcastUtil. Any Exception raised along the way is logged instead of propagating
 * out of the receive call.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import com.zaldera.speedifysdk.SafeBroadcastReceiver;
import unnamed.EngineRegistry;

public class InstallReferrer extends SafeBroadcastReceiver {
    private static final ClassLogger logger = new ClassLogger(InstallReferrer.class);

    @Override
    public void onHandleReceive(Context context, Intent intent) {
        try {
            String referrerString = intent.getStringExtra("referrer");
            // A missing referrer extra means nothing is stored and no intent is sent.
            if (referrerString != null) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                // UrlQuerySanitizer drops unregistered parameters by default, so without this flag
                // none of the utm_ keys below would be readable.
                sanitizer.setAllowUnregisteredParamaters(true);
                sanitizer.parseQuery(referrerString);
                String source = null;
                String medium = null;
                String term = null;
                String content = null;
                String campaign = null;

                // Each key is read only if present, so an absent parameter leaves its variable
                // null and it is skipped below; for "utm_source=a&utm_medium=b", a and b are
                // stored as install_source and install_medium while term, content and campaign
                // stay null.
                if (sanitizer.hasParameter("utm_source")) {
                    source = sanitizer.getValue("utm_source");
                }
                if (sanitizer.hasParameter("utm_medium")) {
                    medium = sanitizer.getValue("utm_medium");
                }
                if (sanitizer.hasParameter("utm_term")) {
                    term = sanitizer.getValue("utm_term");
                }
                if (sanitizer.hasParameter("utm_content")) {
                    content = sanitizer.getValue("utm_content");
                }
                if (sanitizer.hasParameter("utm_campaign")) {
                    campaign = sanitizer.getValue("utm_campaign");
                }
                // Set by any stored value, so the report below is sent once no matter how many
                // parameters matched.
                boolean found = false;
                if (source != null) {
                    logger.debug("have source of " + source);
                    EngineRegistry.putValue(source, "install_source");
                    found = true;
                }
                if (medium != null) {
                    logger.debug("have medium of " + medium);
                    EngineRegistry.putValue(medium, "install_medium");
                    found = true;
                }
                if (term != null) {
                    logger.debug("have term of " + term);
                    EngineRegistry.putValue(term, "install_term");
                    found = true;

                }
                if (content != null) {
                    logger.debug("have content of " + content);
                    EngineRegistry.putValue(content, "install_content");
                    found = true;

                }
                if (campaign != null) {
                    logger.debug("have campaign of " + campaign);
                    EngineRegistry.putValue(campaign, "install_campaign");
                    found = true;
                }
                if (found) {
                    Intent sourceFoundIntent = new Intent("report-install-source-found");
                    BroadcastUtil.send(context.getApplicationContext(), sourceFoundIntent);
                }
            }
        } catch (Exception ex) {
            // Catching here keeps a malformed referrer from surfacing as an error from the
            // receiver.
            logger.error("failed to get install referrer", ex);
        }
    }
}
