package com.najva.sdk.core.works;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.core.PreferenceHelper;
import app.najva.network.RequestQueueManager;

/**
 * Sends one form request and waits for its answer. The form fields sit in a preferences file of
 * their own, since they can outgrow WorkManager's Data limit; on success the output "response"
 * holds the body.
 */
public class FormRequestWorker extends Worker {

    public FormRequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences(input.getString("preferences"), Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, ?> field : preferences.getAll().entrySet()) {
            params.put(field.getKey(), String.valueOf(field.getValue()));
        }
        return send(getApplicationContext(), input.getInt("method", Request.Method.GET), input.getString("url"), params);
    }

    /**
     * Sends the request through RequestQueueManager and blocks until it is answered.
     */
    public static Result send(Context context, int method, String url, final Map<String, String> params) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(method, url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        future.setRequest(request);
        RequestQueueManager.getInstance(context).addRequest(request);
        try {
            String response = future.get(60, TimeUnit.SECONDS);
            return Result.success(new Data.Builder().putString("response", response).build());
        } catch (Exception e) {
            return PreferenceHelper.toWorkerResult(e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : null);
        }
    }

    public static class Builder {
        public final String preferencesName = "form_request_" + UUID.randomUUID();
        /**
         * This request's form fields.
         */
        public final SharedPreferences preferences;
        public String url;
        public int method = Request.Method.GET;

        public Builder(Context context) {
            this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }

        /**
         * Adds the map's fields to the form; a field with a null value is left out.
         */
        public void setParams(Map<String, String> params) {
            SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, String> field : params.entrySet()) {
                editor.putString(field.getKey(), field.getValue());
            }
            editor.apply();
        }

        public OneTimeWorkRequest build() {
            Data input = new Data.Builder()
                    .putString("url", url)
                    .putInt("method", method)
                    .putString("preferences", preferencesName)
                    .build();
            return new OneTimeWorkRequest.Builder(FormRequestWorker.class).setInputData(input).build();
        }
    }
}
