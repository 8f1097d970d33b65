package app.sdk.core.common.data;

/**
 * Tags of the library's scheduled work.
 */
public class RequestTags {
    public static final String LOCATION = "location";
}
