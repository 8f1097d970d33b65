package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.TestSupport;
import app.core.Sdk;

@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {

    @Test
    public void aMessageWithJsonDataReachesTheAppsHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        List<String> received = new ArrayList<>();
        // The handler is keyed by json-data and receives that field's text as a string extra of
        // the same name.
        Sdk.initialize(app, 5, "key-5", Map.of("json-data", data -> received.add(data.getStringExtra("json-data"))));

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("api_key", "key-5", "json-data", "{\"coupon\": \"A1\"}")));
        // Polls, since the handler need not run before onMessageReceived returns.
        TestSupport.waitFor(() -> !received.isEmpty());

        assertEquals("{\"coupon\": \"A1\"}", received.get(0));
        // A message carrying json-data goes to the handler and posts no notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
