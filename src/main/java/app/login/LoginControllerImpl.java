/*
 * Sends a login update request unless a successful one was recorded within the last 24 hours on
 * the same calendar day. execute reads the stored time and checks connectivity. It builds a query
 * URL from the API key, website id and stored token, and enqueues it as a one-time
 * FormRequestWorker job. It then posts a LoginResultObserver to the main thread. That observer
 * calls recordLoginTime only when the job succeeds, so the saved time advances only after a
 * successful request. run lets the same steps execute on a separate thread.
 */
package app.login;

import app.core.PreferenceHelper;
import app.najva.device.NetworkUtil;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;
import app.sdk.core.common.data.TokenProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.najva.sdk.core.works.FormRequestWorker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginControllerImpl extends Thread implements LoginController {
    public static String TAG = "LoginController";
    public final Context context;
    public final String apiKey;
    public final int websiteId;

    public LoginControllerImpl(Context context, String apiKey, int websiteId) {
        this.context = context;
        this.apiKey = apiKey;
        this.websiteId = websiteId;
    }

    /**
     * Lets LoginResultObserver store the time once the request has succeeded.
     */
    public static void recordLoginTime(LoginControllerImpl loginController) {
        loginController.saveLoginTime();
    }

    public final void saveLoginTime() {
        // Writes the current time as text, which execute parses back later.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
        PreferenceHelper.saveString(context, ConfigKey.LAST_UPDATE_LOGIN_TIME.value, dateFormat.format(new Date(System.currentTimeMillis())));
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public void execute() {
        Log.d(TAG, "updateLastLogin: initialized");
        boolean shouldUpdate = true;
        // This pattern must match the one in saveLoginTime, or parsing fails and the request goes
        // out on every call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);

        String lastUpdate = PreferenceHelper.getString(context, ConfigKey.LAST_UPDATE_LOGIN_TIME.value);
        if (lastUpdate != null) {
            try {
                Date lastUpdateDate = dateFormat.parse(lastUpdate);
                // skip when the last update was within 24 hours and on the same day
                if (new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24)).before(lastUpdateDate)
                        && lastUpdateDate.getDay() == (new Date(System.currentTimeMillis())).getDay()
                        && lastUpdateDate.getMonth() == (new Date(System.currentTimeMillis())).getMonth()
                        && lastUpdateDate.getYear() == (new Date(System.currentTimeMillis())).getYear()) {
                    shouldUpdate = false;
                }
            } catch (ParseException parseException) {
            }
        }
        if (shouldUpdate && NetworkUtil.isConnected(context)) {
            StringBuilder builder = new StringBuilder(ApiEndpoint.API_CURRENT_USER.value + "?");
            HashMap<String, String> params = new HashMap<>();

            params.put("update_time", "1");
            params.put("get_token", "1");
            params.put("api_key", this.apiKey);
            params.put("website", String.valueOf(this.websiteId));

            String token = TokenProvider.getInstance(context).getToken();
            // A token shorter than 13 characters makes substring throw, so the parameter is left
            // out. A 20-character token sends its characters 12 through 18.
            if (token != null) {
                try {
                    // drop the first 12 characters and the last one
                    params.put("najva_token", token.substring(12, token.length() - 1));
                } catch (Exception ignore) {
                }
            }

            // HashMap iteration gives no fixed order, so parameter order in the URL may vary. Each
            // pair ends with '&', and the final one is removed below.
            Set<String> keySet = params.keySet();
            Iterator<String> iterator = keySet.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.append(key).append("=").append(params.get(key)).append("&");
            }

            if (params.size() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            FormRequestWorker.Builder builderRequest = new FormRequestWorker.Builder(context);
            builderRequest.url = builder.toString();
            WorkRequest request = builderRequest.build();
            WorkManager.getInstance().enqueue(request);

            LiveData<WorkInfo> status =
                    WorkManager.getInstance().getWorkInfoByIdLiveData(request.getId());
            // observeForever must be called on the main thread, so attaching the observer is
            // posted there.
            new Handler(Looper.getMainLooper()).post(new LoginResultObserver(this, status));
        }
    }
}
