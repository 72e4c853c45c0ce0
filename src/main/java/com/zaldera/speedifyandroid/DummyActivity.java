package com.zaldera.speedifyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

public class DummyActivity extends Activity {

    private ServiceConnection mConnection = new BgServiceConnection(this);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("NannyActivity", "binding to bg service");

        final Intent bgIntent = new Intent(DummyActivity.this, RunZalderaService.class);
        // BIND_AUTO_CREATE creates RunZalderaService if it is not running. The activity then
        // finishes at once without showing a screen.
        bindService(bgIntent, mConnection, Context.BIND_AUTO_CREATE);

        finish();
    }



}
