package app.core;

import android.content.Intent;

/**
 * Callback registered under one action key in ActionReceiver; it gets the whole broadcast intent,
 * extras included.
 */
public interface ActionHandler {

    void onAction(Intent data);
}
