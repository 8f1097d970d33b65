package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.najva.network.ConfigKey;
import app.najva.network.RequestQueueManager;

/**
 * Receives the push host's messages. A message of this service carrying "json-data" is handed to
 * the app; any other becomes a notification. Other messages are left alone.
 */
public class PushMessagingService extends FirebaseMessagingService {
    public static final String CHANNEL_ID = "push_notifications";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Context context = getApplicationContext();
        NotificationUtils utils = new NotificationUtils();
        if (!utils.isSdkMessage(context, message)) {
            return;
        }
        Map<String, String> data = message.getData();
        if (data.get("json-data") != null) {
            new Handler(Looper.getMainLooper()).post(new JsonDataBroadcastRunnable(data.get("json-data"), context));
            return;
        }

        String title = data.get("title");
        String body = data.get("body");
        String messageId = data.get("message_id");
        int clickId = Integer.parseInt(data.get("click_id"));
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(utils.createPendingIntent(context, data.get("onclick_action"), clickId,
                        data.get("final_address"), data.get("content"), messageId,
                        ConfigKey.NOTIFICATION_CLICK_TYPE.value, 0, null));
        if (data.get("buttons") != null) {
            try {
                JSONArray buttons = new JSONArray(data.get("buttons"));
                for (int i = 0; i < buttons.length(); i++) {
                    utils.addButton(context, builder, clickId, messageId, buttons.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String icon = data.get("icon");
        String image = data.get("image");
        if (icon != null && image != null) {
            RequestQueueManager.getInstance(context).addRequest(new ImageRequest(icon,
                    new LargeIconListener(utils, builder, context, data, messageId), 0, 0,
                    ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new ImageErrorLogger(utils)));
        } else if (icon != null) {
            RequestQueueManager.getInstance(context).addRequest(new ImageRequest(icon,
                    new LargeIconResponseListener(utils, builder, context, messageId), 0, 0,
                    ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new LargeIconErrorLogger(utils)));
        } else if (image != null) {
            utils.loadBigPicture(context, builder, image, title, body, messageId);
        } else {
            utils.showNotification(context, builder, messageId);
        }
    }
}
