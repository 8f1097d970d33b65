/*
 * Holds a JSON string and a Context, and when run sends one broadcast to ActionReceiver whose
 * extras carry the action "json-data" and the JSON under the key "json-data".
 */
package app.notification;

import android.content.Context;
import android.content.Intent;

import app.core.ActionReceiver;

public final class JsonDataBroadcastRunnable implements Runnable {


    public final String json;
    public final Context context;
    public JsonDataBroadcastRunnable(String json, Context context) {
        this.json = json;
        this.context = context;
    }

    @Override
    public void run() {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("json-data", this.json);
        Intent broadcast = new Intent(this.context, ActionReceiver.class);
        broadcast.setAction("com.najva.sdk.NajvaCientReceiver.ACTION");
        broadcast.putExtra("action", "json-data");
        // putExtras copies dataIntent's extras, so the JSON sits beside the action extra in the
        // same broadcast.
        broadcast.putExtras(dataIntent);
        this.context.sendBroadcast(broadcast);
    }
}
