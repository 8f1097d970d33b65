package app.core.campaign;

import app.core.ActionReceiver;
import app.core.PreferenceHelper;
import app.najva.device.NetworkUtil;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;
import app.location.LocationController;
import app.remoteconfig.RemoteConfigHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import com.android.volley.Request;
import com.najva.sdk.core.works.FormRequestWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * execute() does the work on the caller's thread. run() does the same work when the object is
 * started as a thread.
 */
public class CampaignControllerImpl extends Thread implements CampaignController{

    public final LocationController listener;
    public final Context context;
    public final HashMap<String, String> identifiers;

    public CampaignControllerImpl(Context context, LocationController listener,
                                  RemoteConfigHandler configHandler, HashMap<String, String> identifiers){
        this.context = context;
        this.listener = listener;
        this.identifiers = identifiers;
    }

    @Override
    public void execute() {
        Log.d("CampaignControllerImpl", "addSubscriberToCampaign: starting initialization");

        // Subscribes only when no token is stored or the given token differs from the stored one.
        if(!NetworkUtil.hasSavedToken(context) || NetworkUtil.isFirebaseTokenChanged(context, identifiers.get("token_id"))) {

            // The token is stored before the request is even enqueued, so a later call skips
            // subscribing even if this request fails.
            NetworkUtil.saveFirebaseToken(context, identifiers.get("token_id"));

            FormRequestWorker.Builder builder =
                    new FormRequestWorker.Builder(context);
            builder.url = ApiEndpoint.ADD_SUBSCRIBER_URL.value;
            builder.method = Request.Method.POST;
            builder.setParams(identifiers);
            WorkRequest oneTimeWorkRequest = builder.build();
            WorkManager.getInstance().enqueue(oneTimeWorkRequest);
            LiveData<WorkInfo> liveData =
                    WorkManager.getInstance().getWorkInfoByIdLiveData(oneTimeWorkRequest.getId());
            // LiveData.observeForever must be called on the main thread, hence the post to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new CampaignResultPoster(this, liveData));
        }else {
            Log.d("CampaignControllerImpl", "addSubscriberToCampaign: already subscribed!");
        }
    }

    /**
     * Same steps as execute(), for use through Thread.start().
     */
    @Override
    public void run() {
        Log.d("CampaignControllerImpl", "addSubscriberToCampaign: starting initialization");

        if(!NetworkUtil.hasSavedToken(context) || NetworkUtil.isFirebaseTokenChanged(context, identifiers.get("token_id"))) {

            NetworkUtil.saveFirebaseToken(context, identifiers.get("token_id"));

            FormRequestWorker.Builder builder =
                    new FormRequestWorker.Builder(context);
            builder.url = ApiEndpoint.ADD_SUBSCRIBER_URL.value;
            builder.method = Request.Method.POST;
            builder.setParams(identifiers);
            WorkRequest oneTimeWorkRequest = builder.build();
            WorkManager.getInstance().enqueue(oneTimeWorkRequest);
            LiveData<WorkInfo> liveData =
                    WorkManager.getInstance().getWorkInfoByIdLiveData(oneTimeWorkRequest.getId());
            new Handler(Looper.getMainLooper()).post(new CampaignResultPoster(this, liveData));
        }else {
            Log.d("CampaignControllerImpl", "addSubscriberToCampaign: already subscribed!");
        }
    }

    /**
     * Runs after the subscribe work succeeds. The listener is started first, whether or not the
     * response parses.
     */
    public static void handleSubscribeResponse(CampaignControllerImpl campaign, String result){
        campaign.listener.execute();
        try {
            // A null response throws NullPointerException and a missing "cookie_token" throws
            // JSONException. Both skip only the token steps below.
            String token = new JSONObject(result).getString("cookie_token");
            Log.d("CampaignControllerImpl", "handleSubscribeToCampaignResponse>>>token received");
            Intent dataIntent = new Intent();
            dataIntent.putExtra("najva-token", token);
            Context context = campaign.context;
            // ActionReceiver routes this intent by its "action" extra, so that extra must match
            // the key its handler is registered under.
            Intent broadcast = new Intent(context, ActionReceiver.class);
            broadcast.setAction("com.najva.sdk.NajvaCientReceiver.ACTION");
            broadcast.putExtra("action", "najva-token");
            broadcast.putExtras(dataIntent);
            context.sendBroadcast(broadcast);
            campaign.context.getSharedPreferences("najva_public_prefs", Context.MODE_PRIVATE)
                    .edit().putString("najva_token", token).apply();
            PreferenceHelper.writeFile2(campaign.context, ConfigKey.TOKEN_FILE_NAME.value, token);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }

        // The device-info request is sent even when no token was received.
        Context context = campaign.context;
        //after adding to campaign call update on operator and android version
        FormRequestWorker.Builder builder =
                new FormRequestWorker.Builder(context);
        builder.url = ApiEndpoint.CREATE_DEVICE_INFO.value;

        HashMap<String, String> operator_param = new HashMap<>();
        operator_param.put("sim_operator_name", NetworkUtil.getSimOperator(context));
        operator_param.put("device_model", NetworkUtil.getDeviceName());
        operator_param.put("android_version", NetworkUtil.getOsVersion());
        operator_param.put("android_id", NetworkUtil.getAndroidId(context));

        String phonePackageInfo = NetworkUtil.getInstalledUserApps(context);
        try {
            // If encoding fails, the unencoded list is sent.
            phonePackageInfo = URLEncoder.encode(phonePackageInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        operator_param.put("android_package_info", phonePackageInfo);
        operator_param.put("manufacturer", Build.MANUFACTURER);
        operator_param.put("app_version", NetworkUtil.getAppVersionName(context));
        builder.setParams(operator_param);
        builder.method = Request.Method.POST;
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
        PreferenceHelper.writeFile2(context, ConfigKey.OPERATOR_NAME_FILE_NAME.value, NetworkUtil.getSimOperator(context));
        //end of call update
    }
}
