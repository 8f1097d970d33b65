/*
 * Marker interface giving push setup the Controller contract, with no members of its own.
 */
package app.notification;

import app.najva.device.Controller;

public interface PushHandler extends Controller {
}
