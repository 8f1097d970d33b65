/*
 * Schedules a periodic background job that runs LocationRequestWorker while the device is
 * connected to a network, at an interval read from stored preferences. execute does this on the
 * calling thread, and starting the object as a Thread runs the same steps through run and
 * setRequest. The job is enqueued as unique work under a fixed name with KEEP, so once it exists,
 * later calls leave the existing schedule and its interval unchanged.
 */
package app.location;

import app.core.PreferenceHelper;
import app.najva.network.ConfigKey;
import app.sdk.core.common.data.RequestTags;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.najva.sdk.core.works.LocationRequestWorker;

import java.util.concurrent.TimeUnit;

public class LocationControllerImpl extends Thread implements LocationController {
    public final Context context;

    public LocationControllerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        Log.d("LocationControllerImpl", "setLocationRequest: location initialized");

        // The stored value is a number of minutes.
        String locationInterval = PreferenceHelper.getString(context, ConfigKey.LOCATION_INTERVAL.value);
        // Defaults to 720 minutes when the stored value is missing or not a whole number. A null
        // string makes parseLong throw, and the empty catch absorbs it.
        long locationIntervalMinutes = 1440 / 2;
        try {
            locationIntervalMinutes = Long.parseLong(locationInterval);
        } catch (Exception ignore) {
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // WorkManager raises any period below its 15-minute minimum, so a stored 5 still yields a
        // 15-minute period.
        PeriodicWorkRequest onlyRequest = new PeriodicWorkRequest.Builder(LocationRequestWorker.class, locationIntervalMinutes, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag(RequestTags.LOCATION)
                .addTag("LocationRequestWorker")
                .build();
        WorkManager.getInstance().enqueueUniquePeriodicWork("locationWorker", ExistingPeriodicWorkPolicy.KEEP, onlyRequest);
    }

    @Override
    public void run() {
        setRequest();
    }

    private void setRequest() {
        Log.d("LocationControllerImpl", "setLocationRequest: location initialized");

        String locationInterval = PreferenceHelper.getString(context, ConfigKey.LOCATION_INTERVAL.value);
        long locationIntervalMinutes = 1440 / 2;
        try {
            locationIntervalMinutes = Long.parseLong(locationInterval);
        } catch (Exception ignore) {
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest onlyRequest = new PeriodicWorkRequest.Builder(LocationRequestWorker.class, locationIntervalMinutes, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag(RequestTags.LOCATION)
                .addTag("LocationRequestWorker")
                .build();
        WorkManager.getInstance().enqueueUniquePeriodicWork("locationWorker", ExistingPeriodicWorkPolicy.KEEP, onlyRequest);
    }
}
