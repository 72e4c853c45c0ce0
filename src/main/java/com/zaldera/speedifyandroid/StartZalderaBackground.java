/*
 * IntentService worker that, on its own background thread, asks the system to start
 * RunZalderaService and then the Websocket service using the application context, and then marks
 * the application as started. Each start request is asynchronous, so setStarted(true) records only
 * that both requests were made, not that either service is running.
 */
package com.zaldera.speedifyandroid;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This starts the Zaldera Background Service. This will run in the background
 */
public class StartZalderaBackground extends IntentService {
	private Context appContext;
	private Intent serviceIntent = null;
	private Zaldera zalderaApp;
	
	private Intent websocketIntent = null;
	
	public StartZalderaBackground() {
		super("StartZalderaBackground");
	}
	 
	@Override
	public void onCreate() {
		super.onCreate();
		// The cast requires the application class to be Zaldera; any other application class would
		// throw ClassCastException here.
		zalderaApp = (Zaldera)this.getApplicationContext();
		Log.d("StartZalderaBackground", "oncreate");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		appContext = this.getApplicationContext();
		
		Log.d("StartZalderaBackground", "About to kick off services");
		
		serviceIntent = new Intent(appContext, RunZalderaService.class);
		
		Log.d("StartZalderaBackground", "Spawning Service Intent!");
		appContext.startService(serviceIntent);

		websocketIntent = new Intent(appContext, Websocket.class);
		
		Log.d("StartZalderaBackground", "Spawning Websocket Intent!");
		appContext.startService(websocketIntent);

		
		// Set after both start requests have been queued, whether or not the services ever come
		// up.
		zalderaApp.setStarted(true);	
	}
	
}
