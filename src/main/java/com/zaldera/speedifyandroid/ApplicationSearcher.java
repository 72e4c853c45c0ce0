/*
 * Screen for choosing which installed apps go through the local proxy. onCreate builds the list
 * and its adapter, registers statusListener with the client, and asks for the current local proxy
 * settings. Whatever fills appAdapter from that reply is not in this class. onPause sends the
 * adapter's selected packages back to the client whenever it reports changes. onDestroy removes
 * the same listener, so statusListener is the state those two lifecycle calls share.
 */
package com.zaldera.speedifyandroid;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NightModeHelper;
import unnamed.AppListAdapter;
import unnamed.ClickHandler;
import unnamed.EngineRegistry;
import unnamed.SearchQueryListener;
import unnamed.AppListCallback;
import unnamed.TransitionCompat;
import unnamed.ClassLogger;

/**
 * When no engine client exists, the list is still built but no settings are requested and no
 * listener is registered.
 */
public final class ApplicationSearcher extends Activity {
    public static final ClassLogger log = new ClassLogger(ApplicationSearcher.class);
    /**
     * Non-null only while registered with client.listenersA; onDestroy uses it to find the
     * listener to remove and then clears it.
     */
    public AppListCallback statusListener;
    public AppListAdapter appAdapter;
    /**
     * Chooses the description text: 1 shows the normal text, any other value shows the denylist
     * text.
     */
    public int mode = 1;

    @Override
    public final void finish() {
        // The exit animation is set after super.finish(), because overridePendingTransition only
        // affects a transition requested just before it.
        super.finish();

        // From API 34 the transition goes through TransitionCompat; older versions use
        // overridePendingTransition with the exit_activity animation.
        if (Build.VERSION.SDK_INT >= 34) {
            TransitionCompat.applyExitTransition(this);
        } else {
            overridePendingTransition(0, R.anim.exit_activity);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_searcher);

        if (Build.VERSION.SDK_INT >= 34) {
            TransitionCompat.applyEnterTransition(this);
        } else {
            overridePendingTransition(R.anim.enter_activity, 0);
        }

        NightModeHelper.scheduleActivityTask(this);

        var recyclerApps = (RecyclerView) findViewById(R.id.appsearch_list);
        var layoutManager = new LinearLayoutManager(this);
        recyclerApps.setLayoutManager(layoutManager);
        this.appAdapter = new AppListAdapter();
        recyclerApps.setAdapter(this.appAdapter);
        // Dividers follow the layout manager's orientation, which is vertical by default for
        // LinearLayoutManager.
        recyclerApps.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));

        ((TextView) findViewById(R.id.appsearch_back)).setOnClickListener(new ClickHandler(0, this));
        ((ImageView) findViewById(R.id.appsearch_arrow)).setOnClickListener(new ClickHandler(1, this));

        // The listener is registered before the request is sent, so the reply to
        // request_localproxy_settings cannot arrive before anyone is listening. A failed send is
        // ignored and the screen stays open with whatever the adapter holds.
        var client = EngineRegistry.getClient(null);
        if (client != null) {
            this.statusListener = new AppListCallback(this, 0);
            client.listenersA.addListener(this.statusListener);
            try {
                client.sendMessage(null, "request_localproxy_settings");
            } catch (Exception unused) {
            }
        }

        SearchView searchView = findViewById(R.id.appsearch_search);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        TextView textViewDescription = findViewById(R.id.appsearch_description);
        // With mode at its starting value 1, R.string.appsearch_description is shown.
        if (this.mode == 1) {
            textViewDescription.setText(getString(R.string.appsearch_description));
        } else {
            textViewDescription.setText(getString(R.string.appsearch_description_denylist));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.statusListener != null) {
            var client = EngineRegistry.getClient(null);
            if (client != null) {
                // If the client has gone away by now, nothing is removed, but the field is still
                // cleared.
                client.listenersA.removeListener(this.statusListener);
            }
            this.statusListener = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // hasChanges is not reset here, so every later pause sends the full selection again while
        // it stays true.
        if (this.appAdapter != null && this.appAdapter.hasChanges) {
            var client = EngineRegistry.getClient(null);
            if (client != null) {
                var apps = this.appAdapter.selectedPackages;
                try {
                    var json = new JSONObject();
                    var appsArray = new JSONArray();
                    // The array keeps the iteration order of selectedPackages. An empty selection
                    // sends "applications": [], for example. Any JSON or send failure is ignored.
                    for (String s : apps) {
                        appsArray.put(s);
                    }
                    json.put("applications", appsArray);
                    client.sendMessage(json, "set_localproxy_applications");
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            NightModeHelper.scheduleActivityTask(this);
        } catch (Exception e) {
            log.errorWithException("error setting theme", e);
        }
    }
}
