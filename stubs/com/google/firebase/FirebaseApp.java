/*
 * Stand-in for the push-delivery (Firebase) app registry, which no registry here serves: only the
 * members this library calls.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    public final Context context;
    public final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The default app; throws IllegalStateException while none has been initialized.
     */
    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("No push app named " + name + " has been initialized");
        }
        return app;
    }

    /**
     * Registers and returns the default app.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options);
        // An existing default app is replaced here, where Firebase throws IllegalStateException.
        apps.put(DEFAULT_APP_NAME, app);
        return app;
    }
}
