/*
 * Builds and posts notifications from push data. Buttons become one-shot PendingIntents that start
 * NajvaNotificationIntentService with the website id, API key and click details. showNotification
 * sets the icon, vibration and lights, then posts under a tag with id 0. loadBigPicture queues a
 * Volley image download and posts with a big-picture style only when the bitmap arrives, which is
 * how the large-icon listeners finish. isSdkMessage compares a Firebase message's api_key with the
 * saved key, and sendClickBroadcast announces clicks.
 */
package app.notification;

import app.core.PreferenceHelper;
import app.najva.network.ConfigKey;
import app.najva.network.RequestQueueManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.najva.sdk.R;
import com.najva.sdk.push_notification.service.NajvaNotificationIntentService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {

    public NotificationUtils() {}

    /**
     * Static entry for listeners that hold a NotificationUtils; it only forwards to
     * loadBigPicture, so nothing is shown until that request succeeds.
     */
    public static void showStyledNotification(NotificationUtils utils, Context context, Notification.Builder builder, String image, String title, String body, String tag) {
        utils.loadBigPicture(context, builder, image, title, body, tag);
    }

    public final PendingIntent createPendingIntent(Context context,
                                              String onclickAction,
                                              int clickId, String actionRouteAddress,
                                              String extra,
                                              String messageId,
                                              String msgType,
                                              int btnId,
                                              String lastClickNotification) {
        // The identifier list holds the website id first and the API key second, in that order.
        ArrayList<String> identifiers = new ArrayList<>();
        identifiers.add(String.valueOf(PreferenceHelper.websiteId));
        identifiers.add(PreferenceHelper.getApiKey(context));
        Intent intent = NajvaNotificationIntentService.createIntent(context,
                onclickAction,
                clickId,
                identifiers,
                actionRouteAddress,
                extra,
                messageId,
                msgType,
                btnId,
                lastClickNotification);
        // Distinct request codes stop a new PendingIntent from matching an earlier one and reusing
        // its stale extras, but two calls can still draw the same number below 543254.
        // FLAG_ONE_SHOT lets each intent fire once.
        return PendingIntent.getService(context, new Random().nextInt(543254), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Adds one action built from a JSON object with the keys id, title, icon_number, content,
     * onclick_action and final_address. A missing key throws JSONException, which is logged and
     * leaves the builder without this button.
     */
    public void addButton(Context context, Notification.Builder builder, int clickId, String messageId, JSONObject button) {
        try {
            String buttonId = button.getString("id");
            String buttonLabel = button.getString("title");
            int buttonNumber = Integer.parseInt(button.getString("icon_number"));
            // icon_number 1 to 11 picks a bundled icon; any other number, such as 0 or 12, keeps
            // the default.
            int buttonIcon = R.drawable.notif_btn_icon_default;
            switch (buttonNumber) {
                case 1:
                    buttonIcon = R.drawable.notif_btn_icon_1;
                    break;
                case 2:
                    buttonIcon = R.drawable.notif_btn_icon_2;
                    break;
                case 3:
                    buttonIcon = R.drawable.notif_btn_icon_3;
                    break;
                case 4:
                    buttonIcon = R.drawable.notif_btn_icon_4;
                    break;
                case 5:
                    buttonIcon = R.drawable.notif_btn_icon_5;
                    break;
                case 6:
                    buttonIcon = R.drawable.notif_btn_icon_6;
                    break;
                case 7:
                    buttonIcon = R.drawable.notif_btn_icon_7;
                    break;
                case 8:
                    buttonIcon = R.drawable.notif_btn_icon_8;
                    break;
                case 9:
                    buttonIcon = R.drawable.notif_btn_icon_9;
                    break;
                case 10:
                    buttonIcon = R.drawable.notif_btn_icon_10;
                    break;
                case 11:
                    buttonIcon = R.drawable.notif_btn_icon_11;
                    break;
            }

            String extra = button.getString("content");
            // The button id is parsed as btnId, so it must be numeric. The click type is
            // BUTTON_CLICK_TYPE, and lastClickNotification is null for buttons.
            PendingIntent pIntentSingle = createPendingIntent(context,
                    button.getString("onclick_action"),
                    clickId,
                    button.getString("final_address"),
                    extra,
                    messageId,
                    ConfigKey.BUTTON_CLICK_TYPE.value,
                    Integer.parseInt(buttonId),
                    null);
            Notification.Action actionSingle = new Notification.Action(buttonIcon, buttonLabel, pIntentSingle);
            builder.addAction(actionSingle);
        } catch (JSONException e) {
            Log.d("NotificationUtils", "button signature is wrong");
        }
    }

    /**
     * Posting with the same tag and the fixed id 0 replaces an earlier notification that used that
     * tag.
     */
    public void showNotification(Context context, Notification.Builder builder, String tag) {
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Blue light, 1000 ms on and 300 ms off.
        builder.setLights(Color.BLUE, 1000, 300);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        assert notificationManager != null;
        notificationManager.notify(tag, 0, builder.build());
    }

    /**
     * The image is decoded at no more than 1200 by 1200 pixels, using CENTER_CROP and ARGB_8888.
     * The builder is posted from the success callback after this method has returned.
     */
    public final void loadBigPicture(Context context, Notification.Builder builder, String imageUrl, String title, String body, String tag) {
        ImageRequest imageRequest = new ImageRequest
                (imageUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // With a null bitmap or an SDK below Jelly Bean, nothing is
                                // posted; the error listener below only logs.
                                if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(bitmap)
                                            .setBigContentTitle(title)
                                            .setSummaryText(body);
                                    builder.setStyle(bigPictureStyle);
                                    showNotification(context, builder, tag);

                                }
                            }

                        }, 1200, 1200,
                        ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.wtf("%s", error.getMessage());
                    }
                });

        // Runs on the shared queue from RequestQueueManager; its callbacks come later.
        RequestQueueManager.getInstance(context).addRequest(imageRequest);
    }

    /**
     * Returns true only when the data map exists and its api_key equals the key saved in
     * PreferenceHelper. A missing saved key, a missing api_key or a mismatch each logs an error
     * and returns false.
     */
    public boolean isSdkMessage(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {

            String apiKey = data.get("api_key");
            String savedApiKey = PreferenceHelper.getApiKey(context);

            // The saved key is checked first, so an uninitialized app logs this message even when
            // the message also lacks api_key.
            if (savedApiKey == null) {
                Log.e("NotificationUtils", "You must call Najva.initialize() before using isNajvaMessage method");
                return false;
            }

            if (apiKey == null) {
                Log.e("NotificationUtils", "Provide api_key from message is null, contact support!");
                return false;
            }

            boolean matches = apiKey.equals(savedApiKey);
            if (!matches) {
                Log.e("NotificationUtils", "Provide api_key from message is not equal to localApiKey.");
            }
            return matches;
        }
        return false;

    }
    /**
     * The intent names only an action and no component, so any receiver registered for that action
     * gets the message id and button id.
     */
    public static void sendClickBroadcast(Context context, String messageId, int btnId) {
        Intent intent = new Intent("com.najva.sdk.Najva.ACTION_CLICK_RECEIVED");
        intent.putExtra("message_id", messageId);
        intent.putExtra("button_id", btnId);
        context.sendBroadcast(intent);
    }
}
