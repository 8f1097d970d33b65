package app.remoteconfig;

import app.najva.device.Controller;

/**
 * Marker type for the remote config check. It adds nothing to Controller.
 */
public interface RemoteConfigHandler extends Controller {
}
