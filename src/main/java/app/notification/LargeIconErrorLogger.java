/*
 * Volley error listener that only writes the error's message through VolleyLog.wtf; nothing is
 * retried or shown.
 */
package app.notification;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class LargeIconErrorLogger implements Response.ErrorListener {


    public LargeIconErrorLogger(NotificationUtils utils) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.wtf("%s", error.getMessage());
    }
}
