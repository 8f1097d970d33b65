package app.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.najva.sdk.push_notification.service.NajvaNotificationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.core.Sdk;
import app.najva.network.ApiEndpoint;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {

    @Test
    public void aButtonClickIsReportedBroadcastAndOpensItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);
        Sdk.initialize(app, 5, "key-5", Map.of());
        List<Intent> clicks = new ArrayList<>();
        // Registered before the message arrives so the click broadcast is caught.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clicks.add(intent);
            }
        }, new IntentFilter("com.najva.sdk.Najva.ACTION_CLICK_RECEIVED"));

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // One button, id 2, whose content offer is reported as extra and whose open-link action
        // opens its final_address.
        service.onMessageReceived(new RemoteMessage(Map.of("api_key", "key-5", "message_id", "m-7", "click_id", "4",
                "title", "Sale", "body", "Half price", "buttons", "[{\"id\": \"2\", \"title\": \"Open\", \"icon_number\": \"1\","
                        + " \"content\": \"offer\", \"onclick_action\": \"open-link\", \"final_address\": \"https://example.org/offer\"}]")));
        // Notifications are posted under the message_id as tag, with id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("m-7", 0);
        // Sending the action only records a service start under Robolectric, so the service is
        // then built and started by hand with that intent.
        shown.actions[0].actionIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NajvaNotificationIntentService.class, started).create().startCommand(0, 1);

        TestSupport.waitFor(() -> !clicks.isEmpty() && !backend.received(ApiEndpoint.NOTIFICATION_CLICK.value).isEmpty());
        // The button is reported with its id, type button_click and its content as extra.
        assertEquals(Map.of("website_id", "5", "api_key", "key-5", "click_id", "4", "message_id", "m-7",
                "type", "button_click", "button_id", "2", "extra", "offer"), backend.received(ApiEndpoint.NOTIFICATION_CLICK.value).get(0));
        assertEquals("m-7", clicks.get(0).getStringExtra("message_id"));
        // The button id arrives as an int, though the message sends it as the string 2.
        assertEquals(2, clicks.get(0).getIntExtra("button_id", 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/offer", opened.getDataString());
    }
}
