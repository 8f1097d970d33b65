package app.core.campaign;

import app.najva.device.Controller;

/**
 * Adds no members beyond Controller.
 */
public interface CampaignController extends Controller {
}
