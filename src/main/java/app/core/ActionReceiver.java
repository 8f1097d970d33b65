package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Dispatches a broadcast to the handler registered under its "action" string extra.
 */
public class ActionReceiver extends BroadcastReceiver {

    public Map<String, ActionHandler> handlers;

    public ActionReceiver(Map<String, ActionHandler> handlers){
        this.handlers = handlers;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents whose action extra is missing or has no registered handler are ignored.
        String action = intent.getStringExtra("action");
        if(handlers.containsKey(action))
            handlers.get(action).onAction(intent);
    }

}
