package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.najva.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.core.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own utils.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationUtils utils = new NotificationUtils();

    @Test
    public void onlyMessagesCarryingTheSavedApiKeyAreTheLibrarys() {
        RemoteMessage message = new RemoteMessage(Map.of("api_key", "key-1"));
        // The message carries key-1, but with no saved key it is still not the library's.
        assertFalse("no key saved yet", utils.isSdkMessage(app, message));
        PreferenceHelper.saveApiKey(app, "key-1");
        assertTrue(utils.isSdkMessage(app, message));
        assertFalse("no key in the message", utils.isSdkMessage(app, new RemoteMessage(Map.of("title", "t"))));
    }

    @Test
    public void buttonsTakeTheirNumberedIconOrTheDefaultAndMalformedOnesAreSkipped() throws Exception {
        Notification.Builder builder = new Notification.Builder(app, "channel");
        utils.addButton(app, builder, 1, "m", button("11"));
        // Icon 11 has its own drawable; 12 takes the default one.
        utils.addButton(app, builder, 1, "m", button("12"));
        JSONObject untitled = button("3");
        // A button without a title is skipped, leaving two actions.
        untitled.remove("title");
        utils.addButton(app, builder, 1, "m", untitled);

        Notification.Action[] actions = builder.build().actions;
        assertEquals(2, actions.length);
        assertEquals(R.drawable.notif_btn_icon_11, actions[0].getIcon().getResId());
        assertEquals(R.drawable.notif_btn_icon_default, actions[1].getIcon().getResId());
    }

    /**
     * Every field is a string, icon_number included, as in the messages.
     */
    static JSONObject button(String iconNumber) throws Exception {
        return new JSONObject().put("id", "1").put("title", "Go").put("icon_number", iconNumber)
                .put("content", "c").put("onclick_action", "open").put("final_address", "");
    }
}
