/*
 * Decides whether to fetch remote configuration. If so, it enqueues a WorkManager form request to
 * the base API URL and watches the result. The decision rests on a dd/MM/yyyy date under
 * LAST_CONFIG_TIME: a first run stores today and fetches, a stored date fetches only when it
 * passes the age and month test, and an unparsable date skips the fetch. RemoteConfigObserver gets
 * this checker as owner and uses its context and dateFormat to save a new date and the config
 * after success. run and execute contain the same steps.
 */
package app.remoteconfig;

import app.core.PreferenceHelper;
import app.najva.device.NetworkUtil;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.najva.sdk.core.works.FormRequestWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RemoteConfigChecker extends Thread implements RemoteConfigHandler {
    public Context context;
    /**
     * Shared with RemoteConfigObserver, so the date is written and read with the same pattern.
     */
    public SimpleDateFormat dateFormat;

    public RemoteConfigChecker(Context context) {
        this.context = context;
        // Locale.US keeps the digits and pattern independent of the device's locale.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }


    @Override
    public void execute() {
        // Without a saved token, nothing is fetched and LAST_CONFIG_TIME is not touched.
        if (!NetworkUtil.hasSavedToken(context)) {
            return;
        }
        // With no saved config time, this stays true and the request goes ahead.
        boolean shouldFetch = true;

        String timeStr = PreferenceHelper.getString(context, ConfigKey.LAST_CONFIG_TIME.value);
        if (timeStr != null && !timeStr.isEmpty()) {
            try {
                // Example: a date stored on the 1st and checked on the 20th of the same month is
                // 19 days old, so it fetches. Checked on the 10th it is 9 days old, and checked in
                // the next month it fails the month test; neither of those fetches.
                Date d = dateFormat.parse(timeStr);
                // request only when the saved time is older than 14 days but still in the current month and year
                if (d.before(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)))
                        && d.getMonth() == new Date(System.currentTimeMillis()).getMonth()
                        && d.getYear() == new Date(System.currentTimeMillis()).getYear()) {
                    shouldFetch = true;
                } else {
                    shouldFetch = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A string that dateFormat cannot parse throws here and turns the fetch off for
                // this run.
                shouldFetch = false;
            }
        } else {
            // On a first run, today's date is stored and shouldFetch stays true; the observer
            // writes the date again on success.
            PreferenceHelper.saveString(context,
                    ConfigKey.LAST_CONFIG_TIME.value
                    , dateFormat.format(new Date(System.currentTimeMillis())));
            Log.d("RemoteConfig", "checkLastLoginTime: " + "loginTimeToString isEmpty");
        }


        if (shouldFetch) {
            FormRequestWorker.Builder builder = new FormRequestWorker.Builder(context);
            builder.url = ApiEndpoint.BASE_URL;
            WorkRequest remoteConfigRequest = builder.build();
            // getInstance() with no argument needs WorkManager to be initialized already, or it
            // throws.
            WorkManager.getInstance().enqueue(remoteConfigRequest);
            // The LiveData is looked up by this request's id, so it reports only this request's
            // state.
            LiveData<WorkInfo> workInfoLiveData = WorkManager.getInstance().getWorkInfoByIdLiveData(remoteConfigRequest.getId());
            // observeForever must be called on the main thread, so it is posted there. The observer
            // removes itself once the work has finished.
            new Handler(Looper.getMainLooper()).post(() -> workInfoLiveData.observeForever(new RemoteConfigObserver(this,workInfoLiveData)));
        }
    }

    /**
     * Same check as execute, taken when the checker is started as its own thread.
     */
    @Override
    public void run() {
        if (!NetworkUtil.hasSavedToken(context)) {
            return;
        }
        boolean shouldFetch = true;

        String timeStr = PreferenceHelper.getString(context, ConfigKey.LAST_CONFIG_TIME.value);
        if (timeStr != null && !timeStr.isEmpty()) {
            try {
                Date d = dateFormat.parse(timeStr);
                // request only when the saved time is older than 14 days but still in the current month and year
                if (d.before(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)))
                        && d.getMonth() == new Date(System.currentTimeMillis()).getMonth()
                        && d.getYear() == new Date(System.currentTimeMillis()).getYear()) {
                    shouldFetch = true;
                } else {
                    shouldFetch = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                shouldFetch = false;
            }
        } else {
            PreferenceHelper.saveString(context,
                    ConfigKey.LAST_CONFIG_TIME.value
                    , dateFormat.format(new Date(System.currentTimeMillis())));
            Log.d("RemoteConfig", "checkLastLoginTime: " + "loginTimeToString isEmpty");
        }


        if (shouldFetch) {
            FormRequestWorker.Builder builder = new FormRequestWorker.Builder(context);
            builder.url = ApiEndpoint.BASE_URL;
            WorkRequest remoteConfigRequest = builder.build();
            WorkManager.getInstance().enqueue(remoteConfigRequest);
            LiveData<WorkInfo> workInfoLiveData = WorkManager.getInstance().getWorkInfoByIdLiveData(remoteConfigRequest.getId());
            new Handler(Looper.getMainLooper()).post(() -> workInfoLiveData.observeForever(new RemoteConfigObserver(this,workInfoLiveData)));
        }
    }
}
