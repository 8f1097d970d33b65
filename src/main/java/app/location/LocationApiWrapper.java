/*
 * Keeps one process-wide cached device location. The constructor seeds it from the newer of the
 * GPS and network last-known fixes, then registers this object as a LocationListener so later
 * fixes overwrite it. getInstance builds that object lazily, and getLastLocation hands out the
 * cache only while a location permission is held. The permission check in
 * LocationProvider.isPermitted decides which providers are read and which one gets update
 * requests.
 */
package app.location;

import app.core.PreferenceHelper;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

import java.math.BigDecimal;

public class LocationApiWrapper implements LocationListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * threads that skip the lock.
     */
    public static volatile LocationApiWrapper instance;
    public Location lastLocation;

    public LocationApiWrapper(Context appContext) {

        LocationPrecision precision = LocationPrecision.NORMAL;
        Location lastLocation = null;

        Preconditions.checkNotNull(appContext);
        Preconditions.checkNotNull(precision);

        if (precision != LocationPrecision.DISABLED) {
            Location gps = fetchLocation(appContext, LocationProvider.GPS);
            Location network = fetchLocation(appContext, LocationProvider.NETWORK);

            if (gps != null || network != null) {
                // The fix with the later timestamp wins, and network wins a tie or a missing GPS
                // fix: GPS at 5000 and network at 5000 selects network, while GPS at 6000 and
                // network at 5000 selects GPS.
                if (gps == null || (network != null && gps.getTime() <= network.getTime())) {
                    lastLocation = network;
                } else {
                    lastLocation = gps;
                }

                if (precision == LocationPrecision.TRUNCATED && lastLocation != null) {
                    // Rounds to whole degrees, with ties going toward zero: 35.5 becomes 35, 35.51
                    // becomes 36 and -35.5 becomes -35. The selected Location object itself is
                    // changed.
                    lastLocation.setLatitude(BigDecimal.valueOf(lastLocation.getLatitude()).setScale(0, BigDecimal.ROUND_HALF_DOWN).doubleValue());
                    lastLocation.setLongitude(BigDecimal.valueOf(lastLocation.getLongitude()).setScale(0, BigDecimal.ROUND_HALF_DOWN).doubleValue());
                }
            }
        }
        this.lastLocation = lastLocation;
        // Only one provider is registered: GPS when fine permission is held, otherwise network
        // when only coarse is held. The minimum interval is 1000 ms and the minimum distance 100
        // m. This overload needs the calling thread to have a Looper.
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (LocationProvider.isPermitted(LocationProvider.GPS, appContext)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 /* 1 sec */, 100 /* 100 meters */, this);
        } else if (LocationProvider.isPermitted(LocationProvider.NETWORK, appContext)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 /* 1 sec */, 100 /* 100 meters */, this);
        } else {
            // With neither permission, both fetches above returned null and no listener is
            // registered, so nothing here ever fills lastLocation.
            Log.d("LocationApiWrapper", "GPS or Network permission does not granted");
        }

    }

    /**
     * The context from the first call is the one used; later arguments are ignored.
     */
    public static LocationApiWrapper getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (LocationApiWrapper.class) {
                if (instance == null) {
                    instance = new LocationApiWrapper(applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null while neither permission is granted, even if a fix was cached earlier;
     * otherwise returns the cache, which may be null.
     */
    @Nullable
    public Location getLastLocation(Context context) {
        if (!LocationProvider.isPermitted(LocationProvider.GPS, context) && !LocationProvider.isPermitted(LocationProvider.NETWORK, context)) {
            Log.d("LocationApiWrapper", "GPS or Network permission does not granted");
            return null;
        }
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("LocationApiWrapper", "Location status changed, " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("LocationApiWrapper", "Location provider enabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("LocationApiWrapper", "Location provide disabled");
    }

    /**
     * Returns null when the permission is missing, the provider has no fix or the lookup throws;
     * failures are logged, not rethrown.
     */
    @Nullable
    public static Location fetchLocation(
            @NonNull Context context,
            @NonNull LocationProvider locationProvider) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(locationProvider);
        if (LocationProvider.isPermitted(locationProvider, context)) {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // The enum strings match the framework provider names "gps" and "network".
                return locationManager.getLastKnownLocation(locationProvider.name);
            } catch (SecurityException securityException) {
                Log.d("LocationApiWrapper", "Failed to retrieve location from "
                        + locationProvider.name
                        + " provider: access appears to be disabled.");
            } catch (IllegalArgumentException | NullPointerException illegalArgumentException) {
                Log.d("LocationApiWrapper", "Failed to retrieve location: device has no "
                        + locationProvider.name
                        + " location provider.");
            } catch (Exception exception) {
                Log.d("LocationApiWrapper", "Unknown error occurred when getLocationFromProvider, "
                        + (exception.getMessage() == null ? "" : exception.getMessage()));
            }
        } else {
            Log.d("LocationApiWrapper", "GPS or Network permission does not granted");
        }
        return null;
    }

    public enum LocationProvider {
        NETWORK("network"),
        GPS("gps");

        public final String name;

        LocationProvider(String name) {
            this.name = name;
        }

        /**
         * Granting only coarse permission permits NETWORK but not GPS.
         */
        public static boolean isPermitted(
                @NonNull LocationProvider locationProvider,
                @NonNull Context context) {

            switch (locationProvider) {
                case NETWORK:
                    return
                            PreferenceHelper.hasPermission(
                                    context, Manifest.permission.ACCESS_FINE_LOCATION)
                                    ||
                                    PreferenceHelper.hasPermission(
                                            context, Manifest.permission.ACCESS_COARSE_LOCATION);
                case GPS:
                    return PreferenceHelper.hasPermission(
                            context, Manifest.permission.ACCESS_FINE_LOCATION);
                default:
                    return false;
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
