/*
 * Keeps a cached copy of a remotely hosted authorization list and hands out its whitelistedApps
 * array. getAuthorizationList reads the cache from EngineRegistry. When the cache is missing,
 * empty, undated or at least 12 hours old, it queues this JobIntentService. onHandleWork then
 * downloads the list on the service's worker thread and stores it with a pull_time stamp. The
 * caller gets the cached array at once, and only later calls see the refreshed copy.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlSchemeAuthorizer extends JobIntentService {

    private static ClassLogger log = new ClassLogger(UrlSchemeAuthorizer.class);

    // Downloads the authorization list and stores it together with its pull time.
    private void fetchAuthorizationList() {
        try {
            JSONObject resultObj = new JSONObject();

            URL url = new URL( getApplicationContext().getString( R.string.urlscheme_control_url ) );
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

            StringBuilder sbuilder = new StringBuilder();


            // A read error stops the loop but is only logged, so any lines that arrived are still
            // parsed below. Truncated text normally fails to parse, and then nothing is stored.
            try {
                String line = "";
                while (line != null) {
                    line = reader.readLine();
                    if( line != null) {
                        sbuilder.append( line );
                        sbuilder.append( '\n');
                    }
                }
            }
            catch( Exception e) {
                log.info("error validating authorization", e);
            }
            reader.close();

            String resultStr = sbuilder.toString();


            // Any download or parse failure jumps to the outer catch before putValue, so the
            // previous cache stays in place.
            resultObj = new JSONObject(resultStr);
            // The stamp is added to the downloaded object itself, so the stored JSON is the
            // server's object plus pull_time.
            resultObj.put("pull_time", System.currentTimeMillis());
            EngineRegistry.putValue(resultObj.toString(), "url_scheme_authlist");
        }
        catch (Exception e) {
            log.info("error validating authorization", e);
        }
    }

    @Override
    protected void onHandleWork(Intent work) {
        log.info("ZalderaSDK URL Scheme Authorizer service");
        fetchAuthorizationList();
    }

    // Returns the stored whitelisted apps and queues a refresh of the list when it is stale or empty.
    public static JSONArray getAuthorizationList(Context ctx) {
        JSONArray whitelistJSON = new JSONArray();

        boolean refreshList = true;

        try {
            // When nothing is cached, the apictl resource string is parsed in its place.
            String allow = EngineRegistry.getString("url_scheme_authlist", ctx.getString(R.string.apictl));
            JSONObject jsonObj = new JSONObject(allow);

            if( jsonObj.has("whitelistedApps" )) {
                JSONArray apps = jsonObj.getJSONArray("whitelistedApps");
                if ( apps.length() > 0) {
                    whitelistJSON = apps;

                    //refresh every 12 hours
                    long duration = 12l * 60l * 60l * 1000l;
                    long now = System.currentTimeMillis();

                    if (jsonObj.has("pull_time")) {
                        long time = jsonObj.getLong("pull_time");

                        // Only a pull_time strictly in the past and under 12 hours old skips the
                        // refresh. Pulled 3 hours ago, the cache is kept. Pulled 13 hours ago, the
                        // cached apps are still returned but a pull is queued. A future pull_time,
                        // after the clock moves back, also queues one.
                        if ( time < now) {
                            if ((now - time) < duration)
                                refreshList = false;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.info("error to get authorization list", e);
        }

        if (refreshList) {
            try {
                Intent work = new Intent(ctx, UrlSchemeAuthorizer.class);
                // JobIntentService expects one job id per service class across all enqueues, so
                // every caller must use this same resource value.
                JobIntentService.enqueueWork(ctx, UrlSchemeAuthorizer.class, ctx.getResources().getInteger(R.integer.Zaldera_JOBINTENT_UrlAuth), work);
            } catch (Exception e) {
                log.info("error to begin authorization list pull", e);
            }
        }

        return whitelistJSON;
    }
}
