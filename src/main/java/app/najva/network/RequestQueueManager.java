package app.najva.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the process. When the system property BASE_URL_PROPERTY holds a base URL
 * (ending in '/'), requests addressed to ApiEndpoint.BASE_URL go to that base instead, for example
 * to the back-end stand-in on this machine.
 */
public class RequestQueueManager {
    public static final String BASE_URL_PROPERTY = "pushservice.baseUrl";
    private static RequestQueueManager instance;

    public final RequestQueue queue;

    private RequestQueueManager(Context context) {
        queue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String base = System.getProperty(BASE_URL_PROPERTY);
                if (base == null || !url.startsWith(ApiEndpoint.BASE_URL)) {
                    return url;
                }
                return base + url.substring(ApiEndpoint.BASE_URL.length());
            }
        }));
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addRequest(Request<?> request) {
        queue.add(request);
    }
}
