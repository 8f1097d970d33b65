package app.najva.network;

/**
 * Names of the files and preferences the library keeps, message values it sends, and the push
 * project's settings.
 */
public enum ConfigKey {
    TOKEN_FILE_NAME("token"),
    FIREBASE_TOKEN_FILE_NAME("firebase_token"),
    OPERATOR_NAME_FILE_NAME("operator_name"),
    APP_VERSION_FILE_NAME("app_version"),
    LAST_UPDATE_LOGIN_TIME("last_update_login_time"),
    LAST_CONFIG_TIME("last_config_time"),
    // the remote settings' key for the location report interval, in minutes
    LOCATION_INTERVAL("location_interval"),
    NOTIFICATION_CLICK_TYPE("notification_click"),
    BUTTON_CLICK_TYPE("button_click"),
    // placeholders for the push stand-in; the push project's real settings are not part of this code
    FIREBASE_APPLICATION_ID("1:000000000000:android:0000000000000000"),
    FIREBASE_API_KEY("placeholder-api-key"),
    FIREBASE_DATABASE_URL("https://placeholder.invalid");

    public final String value;

    ConfigKey(String value) {
        this.value = value;
    }
}
