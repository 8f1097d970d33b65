/*
 * Holds the rule database and starts loading rules in the background. Click listeners write rule
 * state back through the public database field.
 */
package app.rules;

import app.rules.storage.RuleDatabase;
import app.rules.storage.RulesLoadTask;

import android.content.Context;

public class RuleManager {
    public RuleDatabase database;

    public RuleManager(Context context) {
        database = new RuleDatabase(context);
    }

    public void loadRules(RulesLoadTask.RulesLoadCallback callback) {

        new RulesLoadTask(database, callback).execute();

    }
}
