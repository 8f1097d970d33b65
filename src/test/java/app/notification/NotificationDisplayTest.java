package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.TestSupport;
import app.core.Sdk;

@RunWith(RobolectricTestRunner.class)
public class NotificationDisplayTest {

    @Test
    public void aMessageIsShownWithItsIconPictureAndButtonsAndOthersAreLeftAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        // Served bytes must decode as an image for the icon and picture to be non-null, so a real
        // PNG is used.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/notif_icon.png"));
        // Port 0 takes any free port; imageBase reads the one chosen.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger missing = new AtomicInteger();
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // The longer path wins over / for this file; the counter shows each failed load was
        // attempted.
        images.createContext("/missing.png", exchange -> {
            missing.incrementAndGet();
            exchange.sendResponseHeaders(404, 7);
            exchange.getResponseBody().write("missing".getBytes());
            exchange.close();
        });
        images.start();
        String imageBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + images.getAddress().getPort();
        Sdk.initialize(app, 5, "key-5", Map.of());

        Map<String, String> data = new HashMap<>();
        data.put("api_key", "key-5");
        data.put("message_id", "m-1");
        data.put("click_id", "9");
        data.put("title", "Sale");
        data.put("body", "Half price today");
        data.put("icon", imageBase + "/icon.png");
        data.put("image", imageBase + "/image.png");
        data.put("buttons", "[{\"id\": \"1\", \"title\": \"Open\", \"icon_number\": \"3\", \"content\": \"c1\", \"onclick_action\": \"open-link\", \"final_address\": \"https://example.org/a\"},"
                + " {\"id\": \"2\", \"title\": \"Later\", \"icon_number\": \"20\", \"content\": \"c2\", \"onclick_action\": \"open-app\", \"final_address\": \"\"}]");
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits for exactly one notification: the message is shown off this thread.
        TestSupport.waitFor(() -> notifications.size() == 1);
        Notification shown = notifications.getNotification("m-1", 0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getLargeIcon());
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(2, shown.actions.length);
        assertEquals("Open", shown.actions[0].title);
        assertEquals("Later", shown.actions[1].title);

        // a message sent with another API key is not the library's
        data.put("api_key", "another-key");
        // A new message_id, so a wrongly shown message would add a second entry rather than
        // replace m-1.
        data.put("message_id", "m-2");
        service.onMessageReceived(new RemoteMessage(data));
        TestSupport.idle(2000);
        assertEquals(1, notifications.size());

        // images that fail to load with an error that has no message: logged, and nothing is shown
        data.put("api_key", "key-5");
        // Three failing cases follow: a missing icon with a good picture, a missing icon alone, a
        // missing picture alone.
        data.put("icon", imageBase + "/missing.png");
        // Each message gets its own map, as data is changed again before the earlier message may
        // have been handled.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(data)));
        data.remove("image");
        service.onMessageReceived(new RemoteMessage(new HashMap<>(data)));
        data.remove("icon");
        data.put("image", imageBase + "/missing.png");
        service.onMessageReceived(new RemoteMessage(new HashMap<>(data)));
        // After all three loads are requested, a short wait lets any notification appear before
        // the count is checked.
        TestSupport.waitFor(() -> missing.get() == 3);
        TestSupport.idle(1000);
        assertEquals(1, notifications.size());
        images.stop(0);
    }
}
