/*
 * Process-wide singleton that answers a location request with the network provider's last cached
 * location. getInstance builds the one instance from the Zaldera it is first given and returns
 * that same object on every later call, whatever argument is passed. requestLocation starts no
 * location updates; it returns null when neither coarse nor fine location permission is granted,
 * when no LocationManager is available, or when the network provider has nothing cached.
 */
package com.zaldera.speedifyandroid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Answers the daemon's request for the platform location with the last known location, when the
 * app holds a location permission.
 */
public class LocationProvider {
    private static LocationProvider instance;
    private final Context context;

    private LocationProvider(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two first calls racing each other cannot create two instances.
     */
    public static synchronized LocationProvider getInstance(Zaldera zaldera) {
        if (instance == null) {
            instance = new LocationProvider(zaldera);
        }
        return instance;
    }

    public Location requestLocation() {
        // Either permission is enough: the request is refused only when both checks fail.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LocationProvider", "No location permission");
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Log.d("LocationProvider", "Platform location: " + location);
        return location;
    }
}
