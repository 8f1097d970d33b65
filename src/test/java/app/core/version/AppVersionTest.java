package app.core.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.core.PreferenceHelper;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    @Test
    public void theFirstRunSavesTheVersionAndAChangedVersionIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);

        new AppVersionChecker(app).execute();
        TestSupport.idle(1000);
        assertEquals("1.0", PreferenceHelper.readFile(app, ConfigKey.APP_VERSION_FILE_NAME.value));
        assertTrue(backend.received(ApiEndpoint.UPDATE_OPERATOR.value).isEmpty());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        new AppVersionChecker(app).execute();
        TestSupport.waitFor(() -> !backend.received(ApiEndpoint.UPDATE_OPERATOR.value).isEmpty());
        assertEquals("2.0", backend.received(ApiEndpoint.UPDATE_OPERATOR.value).get(0).get("app_version"));
    }
}
