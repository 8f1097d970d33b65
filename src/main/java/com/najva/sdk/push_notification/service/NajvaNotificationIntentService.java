package com.najva.sdk.push_notification.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.WorkManager;

import com.android.volley.Request;
import com.najva.sdk.core.works.FormRequestWorker;

import java.util.ArrayList;
import java.util.HashMap;

import app.najva.network.ApiEndpoint;
import app.notification.NotificationUtils;

/**
 * Handles a click on a notification or one of its buttons: reports it to the server, broadcasts
 * it, and opens the final address, or the app when there is none.
 */
public class NajvaNotificationIntentService extends IntentService {

    public NajvaNotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * identifiers holds the website id, then the API key.
     */
    public static Intent createIntent(Context context,
                                      String onclickAction,
                                      int clickId,
                                      ArrayList<String> identifiers,
                                      String actionRouteAddress,
                                      String extra,
                                      String messageId,
                                      String msgType,
                                      int btnId,
                                      String lastClickNotification) {
        Intent intent = new Intent(context, NajvaNotificationIntentService.class);
        intent.putExtra("onclick_action", onclickAction);
        intent.putExtra("click_id", clickId);
        intent.putStringArrayListExtra("identifiers", identifiers);
        intent.putExtra("final_address", actionRouteAddress);
        intent.putExtra("extra", extra);
        intent.putExtra("message_id", messageId);
        intent.putExtra("type", msgType);
        intent.putExtra("button_id", btnId);
        intent.putExtra("last_click_notification", lastClickNotification);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> identifiers = intent.getStringArrayListExtra("identifiers");
        String messageId = intent.getStringExtra("message_id");
        int btnId = intent.getIntExtra("button_id", 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("website_id", identifiers.get(0));
        params.put("api_key", identifiers.get(1));
        params.put("click_id", String.valueOf(intent.getIntExtra("click_id", 0)));
        params.put("message_id", messageId);
        params.put("type", intent.getStringExtra("type"));
        params.put("button_id", String.valueOf(btnId));
        params.put("extra", intent.getStringExtra("extra"));
        FormRequestWorker.Builder builder = new FormRequestWorker.Builder(this);
        builder.url = ApiEndpoint.NOTIFICATION_CLICK.value;
        builder.method = Request.Method.POST;
        builder.setParams(params);
        WorkManager.getInstance().enqueue(builder.build());

        NotificationUtils.sendClickBroadcast(this, messageId, btnId);

        String finalAddress = intent.getStringExtra("final_address");
        Intent open = finalAddress != null && !finalAddress.isEmpty()
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(finalAddress))
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(open);
        }
    }
}
