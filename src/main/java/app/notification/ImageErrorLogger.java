/*
 * Volley error listener that reports a failed request only by passing the error's message to
 * VolleyLog.wtf.
 */
package app.notification;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class ImageErrorLogger implements Response.ErrorListener {
    public ImageErrorLogger(NotificationUtils utils) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.wtf("%s", error.getMessage());

    }
}
