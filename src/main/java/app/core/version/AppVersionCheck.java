package app.core.version;

import app.najva.device.Controller;

/**
 * Adds no members beyond Controller.
 */
public interface AppVersionCheck extends Controller {
}
