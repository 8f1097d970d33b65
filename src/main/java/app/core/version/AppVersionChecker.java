package app.core.version;

import app.core.PreferenceHelper;
import app.najva.device.NetworkUtil;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;

import android.content.Context;
import android.util.Log;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import com.android.volley.Request;
import com.najva.sdk.core.works.FormRequestWorker;

/**
 * execute() runs the check on the caller's thread. run() repeats it when the object is started as
 * a thread.
 */
public class AppVersionChecker extends Thread implements AppVersionCheck{

    public final Context context;

    public AppVersionChecker(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        Log.d("AppVersionController", "checkAppVersion: initialized");
        //check if version has been changed so update the server
        String savedAppVersion = PreferenceHelper.readFile(context, ConfigKey.APP_VERSION_FILE_NAME.value);
        String currentAppVersion = NetworkUtil.getAppVersionName(context);
        // The first run only records the current version and sends nothing. "" covers a file that
        // readFile found empty.
        if (savedAppVersion == null || savedAppVersion.isEmpty()){
            PreferenceHelper.writeFile2(context, ConfigKey.APP_VERSION_FILE_NAME.value, NetworkUtil.getAppVersionName(context));
        }else {
            // Compared without case, so "1.0A" and "1.0a" count as the same version.
            if (!savedAppVersion.equalsIgnoreCase(currentAppVersion)) {
                Log.d("AppVersionController", "Work for update app version");

                FormRequestWorker.Builder builder =
                        new FormRequestWorker.Builder(context);
                builder.url = ApiEndpoint.UPDATE_OPERATOR.value;
                builder.method = Request.Method.POST;
                // The new version goes into the builder's preferences, not into request params.
                // This branch leaves the stored version file unchanged.
                builder.preferences.edit().putString("app_version", currentAppVersion).apply();
                OneTimeWorkRequest request = builder.build();
                WorkManager.getInstance().enqueue(request);
            }
        }

    }

    @Override
    public void run() {
        Log.d("AppVersionController", "checkAppVersion: initialized");
        //check if version has been changed so update the server
        String savedAppVersion = PreferenceHelper.readFile(context, ConfigKey.APP_VERSION_FILE_NAME.value);
        String currentAppVersion = NetworkUtil.getAppVersionName(context);
        // Same first-run rule as in execute().
        if (savedAppVersion == null || savedAppVersion.isEmpty()){
            PreferenceHelper.writeFile2(context, ConfigKey.APP_VERSION_FILE_NAME.value, NetworkUtil.getAppVersionName(context));
        }else {
            if (!savedAppVersion.equalsIgnoreCase(currentAppVersion)) {
                Log.d("AppVersionController", "Work for update app version");

                FormRequestWorker.Builder builder =
                        new FormRequestWorker.Builder(context);
                builder.url = ApiEndpoint.UPDATE_OPERATOR.value;
                builder.method = Request.Method.POST;
                // Same as execute(): the version goes into the builder's preferences, and the
                // stored file is left unchanged.
                builder.preferences.edit().putString("app_version", currentAppVersion).apply();
                OneTimeWorkRequest request = builder.build();
                WorkManager.getInstance().enqueue(request);
            }
        }

    }
}
