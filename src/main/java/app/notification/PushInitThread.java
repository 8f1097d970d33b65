/*
 * Sets up Firebase with fixed options from ConfigKey and fetches the instance-ID token. When the
 * token has changed, it saves the API key, token and website id, then starts the campaign
 * controller. run and execute contain the same steps, so the work runs on this thread after
 * start() or inline through the Controller call. savedToken is the caller's previous token; only a
 * different fresh token leads to saving and the campaign start.
 */
package app.notification;

import app.core.PreferenceHelper;
import app.core.campaign.CampaignControllerImpl;
import app.location.LocationControllerImpl;
import app.najva.network.ConfigKey;
import app.najva.network.Flags;
import app.remoteconfig.RemoteConfigChecker;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

public class PushInitThread extends Thread implements PushHandler {

    public final Context context;
    public final String appKey;
    public final int websiteId;
    public String savedToken;

    public PushInitThread(Context context, String appKey, int websiteId, String savedRegistrationToken) {
        this.context = context;
        this.appKey = appKey;
        this.websiteId = websiteId;
        this.savedToken = savedRegistrationToken;
    }

    @Override
    public void execute() {
        Log.d("PushNotification", "load: initialized");
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApplicationId(ConfigKey.FIREBASE_APPLICATION_ID.value);
        builder.setApiKey(ConfigKey.FIREBASE_API_KEY.value);
        builder.setDatabaseUrl(ConfigKey.FIREBASE_DATABASE_URL.value);
        FirebaseOptions options = builder.build();
        // getInstance throws when no default app exists, and that exception is what triggers
        // creating one with the options above. The printed stack trace is expected on a first run.
        try {
            FirebaseApp.getInstance();
        } catch (Exception e) {

            e.printStackTrace();
            FirebaseApp.initializeApp(context, options);
            // Set only when this code created the default app, not when one already existed.
            Flags.enabled = true;
        }
        // getToken can return null while the token is still being generated; then valid is false
        // and nothing is saved.
        String newToken = FirebaseInstanceId.getInstance(getFirebaseApp()).getToken();
        boolean valid = newToken != null;
        // register when the new token differs from the saved one, or when no token was saved before and the new one is not empty
        valid = valid && (!newToken.equals(savedToken) || savedToken == null && !newToken.isEmpty());

        // Example: saved "abc" and new "abc" gives false; saved null and new "xyz" gives true at
        // the first clause, because equals(null) is false.
        if (valid) {
            PreferenceHelper.saveApiKey(context, appKey);
            PreferenceHelper.setTokenId(newToken);
            PreferenceHelper.setWebsiteId(websiteId);
            // getIdentifiers is called after the three setters, so any of those values it reads
            // are the new ones.
            new CampaignControllerImpl(context, new LocationControllerImpl(context), new RemoteConfigChecker(context), PreferenceHelper.getIdentifiers())
                    .start();
        }
    }

    /**
     * Prefers the default app. If none exists, it looks up an app named by appKey, and that lookup
     * throws when no such app exists either.
     */
    public final FirebaseApp getFirebaseApp() {
        try {
            return FirebaseApp.getInstance();
        } catch (Exception e) {
            return FirebaseApp.getInstance(appKey);
        }
    }


    /**
     * Same steps as execute, taken when the object is started as a thread, so Firebase setup and
     * the token fetch run off the caller's thread.
     */
    @Override
    public void run() {
        Log.d("PushNotification", "load: initialized");
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApplicationId(ConfigKey.FIREBASE_APPLICATION_ID.value);
        builder.setApiKey(ConfigKey.FIREBASE_API_KEY.value);
        builder.setDatabaseUrl(ConfigKey.FIREBASE_DATABASE_URL.value);
        FirebaseOptions options = builder.build();
        try {
            FirebaseApp.getInstance();
        } catch (Exception e) {

            e.printStackTrace();
            FirebaseApp.initializeApp(context, options);
            Flags.enabled = true;
        }
        String newToken = FirebaseInstanceId.getInstance(getFirebaseApp()).getToken();
        boolean valid = newToken != null;
        // register when the new token differs from the saved one, or when no token was saved before and the new one is not empty
        valid = valid && (!newToken.equals(savedToken) || savedToken == null && !newToken.isEmpty());

        if (valid) {
            PreferenceHelper.saveApiKey(context, appKey);
            PreferenceHelper.setTokenId(newToken);
            PreferenceHelper.setWebsiteId(websiteId);
            new CampaignControllerImpl(context, new LocationControllerImpl(context), new RemoteConfigChecker(context), PreferenceHelper.getIdentifiers())
                    .start();
        }
    }
}
