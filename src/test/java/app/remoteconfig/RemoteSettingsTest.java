package app.remoteconfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.core.PreferenceHelper;
import app.location.LocationControllerImpl;
import app.najva.device.NetworkUtil;
import app.najva.network.ApiEndpoint;
import app.najva.network.ConfigKey;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    @Test
    public void settingsAreFetchedStoredAndSetTheLocationInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);
        NetworkUtil.saveFirebaseToken(app, "push-token");

        new RemoteConfigChecker(app).execute();
        // 30 is the interval in the settings served from ServiceBackend.SETTINGS_FILE.
        TestSupport.waitFor(() -> "30".equals(PreferenceHelper.getString(app, ConfigKey.LOCATION_INTERVAL.value)));
        // The day's date, in dd/MM/yyyy, is what the once-a-day check compares.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()),
                PreferenceHelper.getString(app, ConfigKey.LAST_CONFIG_TIME.value));

        // checked again the same day: nothing is requested
        new RemoteConfigChecker(app).execute();
        TestSupport.idle(2000);
        // The settings are requested from the base URL itself, kept under the path "".
        assertEquals(1, backend.received(ApiEndpoint.BASE_URL).size());

        new LocationControllerImpl(app).execute();
        WorkInfo scheduled = WorkManager.getInstance().getWorkInfosForUniqueWork("locationWorker").get().get(0);
        // the schedule's interval, read off the main thread as WorkManager's database requires
        long interval = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(scheduled.getId().toString()).intervalDuration).get();
        // The interval of 30 is read as minutes: 30 × 60,000 = 1,800,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(30), interval);

        // started as a thread, with no saved config time: fetched and stored again
        PreferenceHelper.saveString(app, ConfigKey.LAST_CONFIG_TIME.value, null);
        PreferenceHelper.saveString(app, ConfigKey.LOCATION_INTERVAL.value, null);
        new RemoteConfigChecker(app).start();
        TestSupport.waitFor(() -> "30".equals(PreferenceHelper.getString(app, ConfigKey.LOCATION_INTERVAL.value)));
    }
}
