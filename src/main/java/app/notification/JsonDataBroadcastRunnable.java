package app.notification;

import android.content.Context;
import android.content.Intent;

import app.core.ActionReceiver;

/**
 * Broadcasts a JSON string to ActionReceiver. The key "json-data" both names the action and
 * carries the payload, so the two must stay in step.
 */
public final class JsonDataBroadcastRunnable implements Runnable {


    public final String json;
    public final Context context;
    public JsonDataBroadcastRunnable(String json, Context context) {
        this.json = json;
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("json-data", this.json);
        Intent intent1 = new Intent(this.context, ActionReceiver.class);
        intent1.setAction("com.najva.sdk.NajvaCientReceiver.ACTION");
        intent1.putExtra("action", "json-data");
        // Copies the holder intent's single extra into the explicit broadcast intent.
        intent1.putExtras(intent);
        this.context.sendBroadcast(intent1);
    }
}
