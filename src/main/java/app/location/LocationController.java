package app.location;

import app.sdk.core.common.Controller;

/**
 * Marker type for the location task; all behaviour comes from Controller.
 */
public interface LocationController extends Controller {

}
