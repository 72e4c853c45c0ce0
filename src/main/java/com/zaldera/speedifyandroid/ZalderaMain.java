/*
 * Launcher activity that decides between installing the bundled certificate and going straight to
 * the main UI. onStart registers a receiver for "websocket-open" and, if CertInstaller reports an
 * install is needed, runs InstallRunnable on a new thread. Otherwise it starts the background
 * services when RunZalderaService is not running, then opens ZalderaUI and finishes. installCert
 * copies the certificate asset into app storage, stores its checksum in preferences and always
 * ends by posting message 1 to the main-looper handler. onStop unregisters the receiver that
 * onStart registered, so the two calls stay paired across every start and stop.
 */
package com.zaldera.speedifyandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.CertInstaller;
import unnamed.EngineRegistry;
import unnamed.NightModeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The Zaldera Main UI. This is either the launcher or we transition to it from the launcher when appropriate.
 *
 */
public class ZalderaMain extends Activity {
    /**
     * Set at construction to this activity and handed to StartupBroadcastReceiver.startZaldera.
     */
    private Context context = this;
    ProgressBar progressBar = null;
    private TextView textView = null;
    private Zaldera zalderaApp;
    static String logTag = ZalderaMain.class.getName();

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isTablet resource picks sensor-driven landscape for tablets and sensor-driven
        // portrait otherwise.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_speedifymain);

        textView = (TextView) this.findViewById(R.id.textView1);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);

        zalderaApp = (Zaldera) getApplication();

        NightModeHelper.scheduleActivityTask(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on every onStart and unregistered on every onStop, so a single registration
        // is live at a time.
        registerReceiver(statusReceiver, new IntentFilter("websocket-open"), RECEIVER_NOT_EXPORTED);

        try {
            // The certificate is checked before any service is started, so a pending install
            // delays startServices and openMainUi until that path is handled elsewhere.
            if (CertInstaller.needsCertInstall(this)) {
                textView.setText(R.string.install_text);
                
                // run the install on a separate thread
                Thread t = new Thread(new InstallRunnable(this));
                // installCert does file and asset I/O, so it runs on this new thread; its result
                // comes back to the UI thread through the handler.
                t.start();
            } else {
                // getRunningServices still reports the calling app's own services, which is all
                // this check needs.
                if (!isServiceRunning(RunZalderaService.class)) {
                    Log.d(logTag, "Zaldera Service Not Running, starting");
                    startServices();
                }
                // Runs right after the start request, without waiting for the services; finish()
                // inside also removes this activity from the back stack.
                openMainUi();
            }
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // statusReceiver is assigned at construction, so the null branch exists only as a
            // guard.
            if (statusReceiver != null) {
                Log.d(logTag, "onPause: Unregistering Broadcast Receiver");
                // Unregistering a receiver that is not registered throws; the catch below keeps
                // onStop from failing.
                unregisterReceiver(statusReceiver);
            } else {
                Log.d(logTag, "onPause: Receiver already null");
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception unregistering receiver");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the Zaldera background services.
     */
    public final void startServices() {
        Log.d(logTag, "About to kick off services");

        textView.setText(R.string.initialize_text);

        // Start-up is delegated to StartupBroadcastReceiver; this method only updates the status
        // text before doing so.
        StartupBroadcastReceiver.startZaldera(context);


    }

    /**
     * Opens the main UI.
     */
    public final void openMainUi() {
        Intent intent = new Intent(this, ZalderaUI.class);
        this.startActivity(intent);

        finish();
    }

 
    
    /**
     * Runs off the UI thread. Whatever fails (the asset is missing, the copy fails or the checksum
     * is unreadable), only logging happens and execution continues to the handler message at the
     * end. The UI thread therefore always hears that the install finished.
     */
    public final void installCert() {
    	try {
    		int bytes_read;
    		
    		String dir = getApplicationContext().getFilesDir().getAbsolutePath();
    		
    		AssetManager am = getAssets();
    		InputStream in = am.open(getString(R.string.cert_path));
    		File out = null;
    		
    		try {
                // The copy keeps the asset's relative path inside the app's files directory,
                // writing in 4096-byte chunks until read() returns -1.
                out = new File(dir + "/" + getString(R.string.cert_path));
                byte[] buf = new byte[4096];
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    while( (bytes_read = in.read(buf)) != -1) {
                        fos.write(buf, 0, bytes_read);
                    }
                } finally {
                    // The asset stream is closed in finally, so it is released even when a write
                    // fails; the try-with-resources closes the output file.
                    in.close();
                }
                
                try {
	                // Get the checksum
	                InputStream checksum_in = am.open(getString(R.string.cert_checksum_path));
			  
	                BufferedReader reader = new BufferedReader(
	                    new InputStreamReader(checksum_in));
	                StringBuilder out_sb = new StringBuilder();
	                String line;
	                while((line = reader.readLine()) != null) {
	                	// Each line is trimmed and joined with no separator, so a file holding "
	                	// ab " and "cd" gives "abcd".
	                	out_sb.append(line.trim());
	                }
	                reader.close();
	        
	                // install success, set a key that we can check later to see if we need to do an install
	                String checksum = out_sb.toString();
	                Log.d(logTag, "installed cert file with md5 of " + checksum);
	                // commit() writes synchronously on this worker thread, so the stored value is
	                // in place before the completion message is sent.
	                EngineRegistry.getPreferences().edit().putString("cert_checksum", checksum).commit();
	                
                } catch (Exception ex) {
                	Log.d(logTag, "setting installed cert md5: " + ex.getMessage());
                }
                
            } catch (Exception ex) {
            	Log.d(logTag, "Cert Exception: " + ex.getMessage());
            }

        } 
        catch (FileNotFoundException e) {
        	Log.d(logTag, "File Not Found: " + e.getMessage());
        } 
        catch (IOException e) {
                e.printStackTrace();
        }

        
        Log.d(logTag, "Install Complete... passing back to main");
        
        // Message code 1 is the only message sent. The handler runs on the main looper, so
        // whatever it does happens on the UI thread.
        Message msg = Message.obtain(handler, 1);
        handler.sendMessage(msg);
      
    }
    
    /**
     * Built with the main looper at construction, so messages sent from the install thread are
     * handled on the UI thread.
     */
    private Handler handler = new InstallHandler(this, Looper.getMainLooper());
    
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full list; the match is on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


        /**
         * Created at construction with this activity, so it is ready when onStart registers it.
         */
        private BroadcastReceiver statusReceiver = new WebsocketOpenReceiver(this);


}
