package com.najva.sdk.core.works;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;

import java.util.HashMap;

import app.location.LocationApiWrapper;
import app.najva.network.ApiEndpoint;
import app.sdk.core.common.data.TokenProvider;

/**
 * Sends the newest fix that LocationApiWrapper holds, with the server token; with no fix it sends
 * nothing.
 */
public class LocationRequestWorker extends Worker {

    public LocationRequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Location location = LocationApiWrapper.getInstance(context).getLastLocation(context);
        if (location == null) {
            return Result.success();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", TokenProvider.getInstance(context).getToken());
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        return FormRequestWorker.send(context, Request.Method.POST, ApiEndpoint.LOCATION.value, params);
    }
}
