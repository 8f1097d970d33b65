/*
 * Volley bitmap listener that sets a downloaded large icon on the builder and posts the
 * notification at once under the given tag. A null bitmap leaves it unposted.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;

public class LargeIconResponseListener implements Response.Listener<Bitmap>{
    public final NotificationUtils utils;
    public final Notification.Builder builder;
    public final Context context;
    public final String tag;

    public LargeIconResponseListener(NotificationUtils utils, Notification.Builder builder, Context context, String tag) {
        this.utils = utils;
        this.builder = builder;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void onResponse(Bitmap response) {
        if (response != null) {
            this.builder.setLargeIcon(response);
            // No big-picture request is made here, unlike LargeIconListener, so the notification
            // appears as soon as the icon arrives.
            this.utils.showNotification(context, builder, tag);
        }
    }
}
