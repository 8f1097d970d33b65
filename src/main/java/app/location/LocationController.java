/*
 * Adds nothing to Controller; it types the controller that schedules location work.
 */
package app.location;

import app.najva.device.Controller;

public interface LocationController extends Controller {

}
