package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.najva.device.NetworkUtil;
import app.najva.network.ApiEndpoint;
import app.sdk.core.common.data.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void startSubscribesAndHandsTheServerTokenToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);
        List<String> tokens = new ArrayList<>();
        Map<String, ActionHandler> handlers = Map.of("najva-token", data -> tokens.add(data.getStringExtra("najva-token")));

        Sdk.initialize(app, 42, "key-1", handlers);
        TestSupport.waitFor(() -> !tokens.isEmpty() && backend.received(ApiEndpoint.CREATE_DEVICE_INFO.value).size() == 1);

        Map<String, String> subscribe = backend.received(ApiEndpoint.ADD_SUBSCRIBER_URL.value).get(0);
        assertEquals("42", subscribe.get("website_id"));
        assertEquals("key-1", subscribe.get("api_key"));
        assertEquals(NetworkUtil.getSavedToken(app), subscribe.get("token_id"));
        assertEquals(tokens.get(0), TokenProvider.getInstance(app).getToken());

        // the same saved push token: no new subscription
        Sdk.initialize(app, 42, "key-1", handlers);
        TestSupport.idle(3000);
        assertEquals(1, backend.received(ApiEndpoint.ADD_SUBSCRIBER_URL.value).size());

        // a saved token that differs from the push token: subscribed again
        NetworkUtil.saveFirebaseToken(app, "older-token");
        Sdk.initialize(app, 42, "key-1", handlers);
        TestSupport.waitFor(() -> backend.received(ApiEndpoint.ADD_SUBSCRIBER_URL.value).size() == 2);
    }
}
