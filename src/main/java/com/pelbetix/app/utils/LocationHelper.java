/*
 * Gets one network location and reports it through LocationCallback with a status code.
 * getLocation answers at once from the last known network fix, or with -1 when permission is
 * missing. Otherwise it registers a LocationListener and, through scheduleTimeout, posts a
 * main-thread runnable that reports code 1. timedOut, timeoutHandler and timeoutRunnable are
 * shared by the listener and that runnable, so whichever runs first decides the result and cancels
 * or silences the other.
 */
package com.pelbetix.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Set when the timeout runnable runs; once it is true, a late location update is ignored.
     * scheduleTimeout resets it at the start of each request.
     */
    private final AtomicBoolean timedOut = new AtomicBoolean(false);
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    public interface LocationCallback {
        // code: 0 located, 1 timed out, -1 no location permission
        void onLocation(int code, double latitude, double longitude);
    }

    /**
     * timeOut is in milliseconds and limited to 1000 to 8000 by the annotation. A null callback is
     * allowed, and every report is then skipped.
     */
    public void getLocation(Activity activity, LocationCallback callback, @IntRange(from = 1000, to = 8000) int timeOut) {
        LocationManager locationManager;
        if (hasLocationPermission(activity)) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is used, both for the cached fix and for updates. A cached
            // fix is returned with code 0 without scheduling any timeout.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        // The update is ignored after a timeout, so a caller that already got code
                        // 1 does not also get code 0.
                        if (!timedOut.get()) {
                            if (timeoutHandler != null) {
                                if (timeoutRunnable != null) {
                                    // Removing the pending runnable keeps code 1 from arriving
                                    // after this success.
                                    timeoutHandler.removeCallbacks(timeoutRunnable);
                                    timeoutRunnable = null;
                                }
                                timeoutHandler = null;
                            }
                            if (callback != null) {
                                callback.onLocation(0, location.getLatitude(), location.getLongitude());
                            }
                            locationManager.removeUpdates(this);
                            Logger.info(TAG, "onLocationChanged");
                        }
                    }

                    @Override
                    public void onProviderDisabled(@NonNull String provider) {
                        // Any provider change also unregisters the listener. If no location came
                        // first, the timeout then reports code 1.
                        locationManager.removeUpdates(this);
                        Logger.info(TAG, "onProviderDisabled");
                    }

                    @Override
                    public void onProviderEnabled(@NonNull String provider) {
                        locationManager.removeUpdates(this);
                        Logger.info(TAG, "onProviderEnabled");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        locationManager.removeUpdates(this);
                        Logger.info(TAG, "onStatusChanged");
                    }
                };
                // The timeout is scheduled before updates are requested, so the handler and
                // runnable already exist when the first update tries to cancel them.
                scheduleTimeout(locationManager, listener, callback, timeOut);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 8000, 0.0f, listener);
            } else if (callback != null) {
                callback.onLocation(0, location.getLatitude(), location.getLongitude());
            }
        } else if (callback != null) {
            callback.onLocation(-1, 0.0d, 0.0d);
        }
    }

    private void scheduleTimeout(final LocationManager locationManager, final LocationListener listener, final LocationCallback callback, int timeOut) {
        // A new request starts untimed, also after an earlier one timed out.
        this.timedOut.set(false);
        // The handler is reused across requests. A successful update sets it to null, so the next
        // request creates a new one on the main looper.
        if (this.timeoutHandler == null) {
            this.timeoutHandler = new Handler(Looper.getMainLooper());
        }
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "getLocation timeOut");
                timedOut.set(true);
                if (callback != null) {
                    callback.onLocation(1, 0.0d, 0.0d);
                }
                if (locationManager != null && listener != null) {
                    locationManager.removeUpdates(listener);
                }
            }
        };
        // E.g. timeOut 3000 means code 1 is reported 3 s after scheduling, unless a location
        // update removes the runnable first.
        this.timeoutHandler.postDelayed(this.timeoutRunnable, timeOut);
    }

    private static boolean hasLocationPermission(@NonNull Activity activity) {
        // Below API 23 permissions are granted at install time, so ACCESS_FINE_LOCATION is checked
        // at runtime only on newer versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
