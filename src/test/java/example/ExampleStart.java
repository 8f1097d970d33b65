package example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.core.Sdk;
import app.najva.network.ApiEndpoint;

/**
 * The example start: plays an app that starts the library against the back-end stand-in, and
 * prints the server token its handler received and the requests the stand-in kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    /**
     * Volatile because the handler sets it while waitFor reads it.
     */
    private volatile String token;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);

        Sdk.initialize(app, 1, "example-api-key", Map.of("najva-token", data -> token = data.getStringExtra("najva-token")));
        // Waits for both the handler's token and the create-device request.
        TestSupport.waitFor(() -> token != null && !backend.received(ApiEndpoint.CREATE_DEVICE_INFO.value).isEmpty());

        System.out.println("server token received by the app's handler: " + token);
        // ServiceBackend adds requests under its own lock to a plain HashMap, so it is read under
        // that lock.
        synchronized (backend) {
            backend.requests.forEach((path, fields) -> System.out.println("stand-in kept /" + path + ": " + fields));
        }
        backend.stop();
    }
}
