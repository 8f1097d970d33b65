/*
 * Works with RemoteConfigChecker by reading the owner's context and dateFormat, so a successful
 * fetch resets the stored date that the checker tests on its next run.
 */
package app.remoteconfig;

import app.core.PreferenceHelper;
import app.najva.network.ConfigKey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits for the remote config work to finish. On success it copies its "remote_config" object
 * into the "name" preferences file. Either way it then stops observing.
 */
public class RemoteConfigObserver implements Observer<WorkInfo> {

    /**
     * Used only for its context and dateFormat.
     */
    public final RemoteConfigChecker owner;
    public final LiveData<WorkInfo> liveData;

    public RemoteConfigObserver(RemoteConfigChecker remoteConfigChecker, LiveData<WorkInfo> workInfoLiveData) {
        this.owner = remoteConfigChecker;
        this.liveData = workInfoLiveData;
    }

    @Override
    public void onChanged(WorkInfo workInfo) {
        // Unfinished states are ignored; a failed or cancelled request only removes the observer.
        if (workInfo != null && workInfo.getState().equals(WorkInfo.State.SUCCEEDED)) {
            String result = workInfo.getOutputData().getString("response");
            // The date is saved before parsing, so a response that fails to parse still resets the
            // 14-day check.
            PreferenceHelper.saveString(owner.context,
                    ConfigKey.LAST_CONFIG_TIME.value
                    , owner.dateFormat.format(new Date(System.currentTimeMillis())));
            Log.d("RemoteConfig", "saveRemoteConfig: " + result);
            JSONObject response;
            try {
                response = new JSONObject(result);
                Log.d("RemoteConfig", "saveRemoteConfig: " + response);
                // getJSONObject throws when remote_config is missing or is not an object; then no
                // keys are written, but the new date is already stored.
                JSONObject config = response.getJSONObject("remote_config");
                Log.d("RemoteConfig", "saveRemoteConfig: " + config);
                SharedPreferences.Editor editor = owner.context.getSharedPreferences("name", Context.MODE_PRIVATE).edit();
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns each value into text, so the number 5 is stored as "5" and
                    // true as "true". Keys already in the file that are absent from the config are
                    // kept.
                    editor.putString(key, config.getString(key));
                }
                // apply writes all the collected keys in one batch, in the background.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // observeForever keeps a strong reference to the observer, and through it the checker,
            // until it is removed here.
            liveData.removeObserver(this);
        } else if (workInfo != null && workInfo.getState().isFinished()) {
            liveData.removeObserver(this);
        }
    }
}
