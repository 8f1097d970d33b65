package app.core;

import android.app.Application;
import android.content.IntentFilter;

import java.util.Map;

import app.core.version.AppVersionChecker;
import app.location.LocationApiWrapper;
import app.login.LoginControllerImpl;
import app.najva.device.NetworkUtil;
import app.notification.PushInitThread;
import app.remoteconfig.RemoteConfigChecker;
import app.rules.RuleManager;
import app.rules.tracking.ActivityLifecycleTracker;

/**
 * The library's start: an app calls initialize once, from its Application.onCreate, on the main
 * thread. WorkManager must be initialized already (an app's merged manifest does that).
 */
public class Sdk {

    /**
     * handlers maps an action ("najva-token" for the server token, "json-data" for a message's
     * JSON data) to the app's handler for it.
     */
    public static void initialize(Application application, int websiteId, String apiKey, Map<String, ActionHandler> handlers) {
        PreferenceHelper.saveApiKey(application, apiKey);
        PreferenceHelper.setWebsiteId(websiteId);
        application.registerReceiver(new ActionReceiver(handlers), new IntentFilter("com.najva.sdk.NajvaCientReceiver.ACTION"));
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(application, new RuleManager(application)));
        // its location listener runs on this thread's looper
        LocationApiWrapper.getInstance(application);
        new RemoteConfigChecker(application).execute();
        new PushInitThread(application, apiKey, websiteId, NetworkUtil.getSavedToken(application)).start();
        new LoginControllerImpl(application, apiKey, websiteId).start();
        new AppVersionChecker(application).start();
    }
}
