/*
 * Volley bitmap listener that puts a downloaded large icon on the shared Notification.Builder. It
 * then passes the builder to NotificationUtils.showStyledNotification with the image URL, title
 * and body read from the data map under "image", "title" and "body".
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;

import java.util.Map;

public class LargeIconListener implements Response.Listener<Bitmap> {
    public final NotificationUtils utils;
    public final Notification.Builder builder;
    public final Context context;
    public final Map<String, String> data;
    public final String tag;

    public LargeIconListener(NotificationUtils utils, Notification.Builder builder, Context context, Map<String, String> data, String tag) {
        this.utils = utils;
        this.builder = builder;
        this.context = context;
        this.data = data;
        this.tag = tag;

    }

    @Override
    public void onResponse(Bitmap response) {
        // A null bitmap posts nothing.
        if (response != null) {
            this.builder.setLargeIcon(response);
            // showStyledNotification only starts a big-picture download. The notification is
            // posted from that download's callback, and never if the picture fails or the device
            // is older than Jelly Bean.
            NotificationUtils.showStyledNotification(this.utils, this.context, builder, data.get("image"),
                    data.get("title"), data.get("body"), tag);

        }
    }
}
