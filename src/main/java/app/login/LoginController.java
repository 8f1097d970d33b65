/*
 * Adds nothing to Controller; it types the controller that sends the login update.
 */
package app.login;

import app.najva.device.Controller;

public interface LoginController extends Controller {
}
