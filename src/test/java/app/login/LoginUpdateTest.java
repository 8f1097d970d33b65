package app.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.core.PreferenceHelper;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;

@RunWith(RobolectricTestRunner.class)
public class LoginUpdateTest {

    @Test
    public void theCurrentUserIsUpdatedOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);
        // The najva_token sent is server-token, the text between this file's first 12 characters
        // and its last one.
        PreferenceHelper.writeFile2(app, ConfigKey.TOKEN_FILE_NAME.value, "0123456789abserver-tokenZ");

        new LoginControllerImpl(app, "key-7", 7).start();
        // The saved update time marks a finished update, so the request is read only after it
        // appears.
        TestSupport.waitFor(() -> PreferenceHelper.getString(app, ConfigKey.LAST_UPDATE_LOGIN_TIME.value) != null);

        Map<String, String> update = backend.received(ApiEndpoint.API_CURRENT_USER.value).get(0);
        assertEquals(Map.of("update_time", "1", "get_token", "1", "api_key", "key-7", "website", "7",
                "najva_token", "server-token"), update);

        // the same day: nothing more is sent
        new LoginControllerImpl(app, "key-7", 7).start();
        // A fixed wait, since no saved value changes when nothing is sent.
        TestSupport.idle(2000);
        assertEquals(1, backend.received(ApiEndpoint.API_CURRENT_USER.value).size());
    }
}
