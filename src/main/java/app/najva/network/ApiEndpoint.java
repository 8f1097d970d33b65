package app.najva.network;

/**
 * The service's endpoints, each a path on BASE_URL.
 */
public enum ApiEndpoint {
    ADD_SUBSCRIBER_URL(ApiEndpoint.BASE_URL + "subscriber/add/"),
    CREATE_DEVICE_INFO(ApiEndpoint.BASE_URL + "subscriber/device-info/"),
    UPDATE_OPERATOR(ApiEndpoint.BASE_URL + "subscriber/update/"),
    API_CURRENT_USER(ApiEndpoint.BASE_URL + "subscriber/current/"),
    LOCATION(ApiEndpoint.BASE_URL + "subscriber/location/"),
    NOTIFICATION_CLICK(ApiEndpoint.BASE_URL + "notification/click/");

    public static final String BASE_URL = "https://app.pushservice.example/";

    public final String value;

    ApiEndpoint(String value) {
        this.value = value;
    }
}
