package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Map;

import app.TestSupport;
import app.backend.ServiceBackend;
import app.core.Sdk;
import app.najva.network.ApiEndpoint;
import app.sdk.core.common.data.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @Test
    public void afterTheSubscriptionTheNewestFixIsSentWithTheServerToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceBackend backend = TestSupport.startHost(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // a device's network is validated once it reaches the internet; WorkManager waits for that
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        Sdk.initialize(app, 3, "key-3", Map.of());
        TestSupport.waitFor(() -> !backend.received(ApiEndpoint.LOCATION.value).isEmpty());

        Map<String, String> report = backend.received(ApiEndpoint.LOCATION.value).get(0);
        assertEquals("35.7", report.get("latitude"));
        assertEquals("51.4", report.get("longitude"));
        assertEquals(TokenProvider.getInstance(app).getToken(), report.get("token"));
    }
}
