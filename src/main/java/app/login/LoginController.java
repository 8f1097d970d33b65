package app.login;

import app.sdk.core.common.Controller;

/**
 * Marker type for the login task; all behaviour comes from Controller.
 */
public interface LoginController extends Controller {
}
