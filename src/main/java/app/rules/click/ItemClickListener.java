/*
 * Click listener set on views that match a rule. On each click it logs, runs any listener the view
 * had before, then marks the rule satisfied and saves it through the rule database.
 */
package app.rules.click;

import app.rules.RuleManager;
import app.rules.model.ItemRule;
import app.util.MessageBuilder;

import android.util.Log;
import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final ItemRule item;
    public final RuleManager manager;
    public View.OnClickListener delegate;

    public ItemClickListener(ItemRule item, RuleManager manager, View.OnClickListener delegate) {
        this.item = item;
        this.manager = manager;
        this.delegate = delegate;

    }


    @Override
    public void onClick(View v) {
        Log.d("OnClickListener", MessageBuilder.toStringBuilder("on item ").append(item.itemId).append(" clicked.").toString());
        if (delegate != null) {
            delegate.onClick(v);
        }
        // Satisfied is only set to true here, so repeated clicks rewrite the same row with the
        // same value.
        item.setSatisfied(true);
        manager.database.saveRule(item);
    }
}
