/*
 * Reads every rule row on a worker thread, then regroups the rules on the main thread into one
 * ActivityRules tree per activity name for ActivityLifecycleTracker. doInBackground turns cursor
 * rows into ItemRule objects. onPostExecute stores the flat list on the tracker and sets its
 * loaded flag. It then builds the per-activity trees and binds the activity that resumed while
 * loading was still running.
 */
package app.rules.storage;

import app.rules.model.ActivityRules;
import app.rules.model.FragmentRules;
import app.rules.model.ItemRule;
import app.rules.model.ListRule;
import app.rules.tracking.ActivityLifecycleTracker;
import app.util.MessageBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulesLoadTask extends AsyncTask<Void, Void, List<ItemRule>> {
    public RulesLoadCallback callback;
    public RuleDatabase database;

    @Override
    public List<ItemRule> doInBackground(Void... voids) {
        SQLiteDatabase db = database.getReadableDatabase();
        String query = "select * from rules;";
        Cursor c = db.rawQuery(query, null);

        List<ItemRule> items = new ArrayList<>();
        // An empty table gives an empty list. That list still reaches onPostExecute and marks
        // rules as loaded.
        if (c.getCount() != 0) {
            // reading all rows
            if (c.moveToFirst()) {
                do {
                    ItemRule item = new ItemRule(
                            c.getInt(c.getColumnIndex("id")));
                    item.itemId = c.getString(c.getColumnIndex("item_id"));
                    item.activityName = c.getString(c.getColumnIndex("activity_name"));
                    item.action = c.getString(c.getColumnIndex("action"));
                    item.type = c.getString(c.getColumnIndex("type"));
                    item.fragmentName = c.getString(c.getColumnIndex("fragment_name"));
                    item.listId = c.getString(c.getColumnIndex("list_id"));
                    // Any stored value other than 1 reads back as not satisfied.
                    item.setSatisfied(c.getInt(c.getColumnIndex("satisfied")) == 1);

                    items.add(item);
                } while (c.moveToNext());
            }
        }

        c.close();

        return items;
    }


    public RulesLoadTask(RuleDatabase database, RulesLoadCallback callback) {
        this.database = database;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(List<ItemRule> items) {

        if (callback != null) {
            // The callback must be the tracker instance; a callback of any other RulesLoadCallback
            // type throws ClassCastException at this cast.
            ActivityLifecycleTracker tracker = (ActivityLifecycleTracker) callback;
            // Set before grouping, so from here on onActivityResumed binds directly instead of
            // parking the activity in currentActivity.
            tracker.rulesLoaded = true;
            tracker.items = items;

            // First pass groups the rules by activityName. A null name is a valid HashMap key, so
            // rules with no activity name form their own group.
            Map<String, List<ItemRule>> rulesByActivity = new HashMap<>();


            for (ItemRule item : tracker.items) {
                Log.d("EventManager", item.toString());
                List<ItemRule> itemList = rulesByActivity.get(item.activityName);
                if (itemList != null) {
                    itemList.add(item);
                } else {
                    // A group starts as the list MessageBuilder.toList returns for the first rule,
                    // and later rules for that activity are appended to it.
                    rulesByActivity.put(item.activityName,
                            MessageBuilder.toList(item));
                }
            }

            for (String activity : rulesByActivity.keySet()) {
                List<ItemRule> activityRules = rulesByActivity.get(activity);
                if (activityRules != null) {
                    ActivityRules activityRule = new ActivityRules();

                    Map<String, List<ItemRule>> rulesByFragment = new HashMap<String, List<ItemRule>>();
                    Map<String, List<ItemRule>> rulesByList = new HashMap<String, List<ItemRule>>();

                    // Second pass places each rule by a fixed priority: a non-empty fragmentName
                    // wins, then a non-empty listId, otherwise the rule is a direct item. Example:
                    // rules for MainActivity with (fragment F, list L), (no fragment, list L) and
                    // (none, none) give three results. Fragment F holds list L with one rule, the
                    // activity holds a list L with one rule, and the third rule becomes a direct
                    // item.
                    for (ItemRule item : activityRules) {
                        if (item.fragmentName != null && !item.fragmentName.isEmpty()) {
                            // has fragment name
                            List<ItemRule> fragmentRuleList = rulesByFragment.get(item.fragmentName);
                            if (fragmentRuleList == null) {
                                fragmentRuleList = MessageBuilder.toList(item);

                                rulesByFragment.put(item.fragmentName, fragmentRuleList);
                            } else {
                                fragmentRuleList.add(item);
                            }

                        } else if (item.listId != null && !item.listId.isEmpty()) {
                            // add to lists
                            List<ItemRule> listRuleList = rulesByList.get(item.listId);
                            if (listRuleList == null) {
                                listRuleList = MessageBuilder.toList(item);

                                rulesByList.put(item.listId, listRuleList);
                            } else {
                                listRuleList.add(item);
                            }


                        } else {
                            // add to items
                            activityRule.items.add(item);
                        }
                    }

                    for (String fragment : rulesByFragment.keySet()) {
                        List<ItemRule> fragmentRuleList = rulesByFragment.get(fragment);
                        FragmentRules fragmentRule = new FragmentRules();
                        fragmentRule.fragmentName = fragment;

                        // Inside a fragment, rules are split again by listId; rules without one
                        // become direct fragment items.
                        Map<String, List<ItemRule>> listRuleMap = new HashMap<String, List<ItemRule>>();
                        for (ItemRule item : fragmentRuleList) {
                            if (item.listId != null && !item.listId.isEmpty()) {
                                // add to lists
                                List<ItemRule> listRuleList = listRuleMap.get(item.listId);
                                if (listRuleList == null) {

                                    listRuleList = MessageBuilder.toList(item);
                                    listRuleMap.put(item.listId, listRuleList);
                                } else {
                                    listRuleList.add(item);
                                }


                            } else {
                                // add to items
                                fragmentRule.items.add(item);
                            }
                        }

                        for (String key : listRuleMap.keySet()) {
                            List<ItemRule> listRuleList = listRuleMap.get(key);

                            ListRule listRule = new ListRule();
                            // viewId holds the raw listId string; ViewManager.bindList later cuts
                            // it at the first dot to find the RecyclerView.
                            listRule.viewId = key;
                            listRule.items = listRuleList;
                            fragmentRule.lists.add(listRule);
                        }

                        activityRule.fragments.add(fragmentRule);
                    }

                    for (String listId : rulesByList.keySet()) {
                        List<ItemRule> listRuleList = rulesByList.get(listId);

                        ListRule listRule = new ListRule();
                        listRule.viewId = listId;
                        listRule.items = listRuleList;
                        activityRule.lists.add(listRule);
                    }

                    // Replaces any tree already stored under this activity name.
                    tracker.rulesByActivity.put(activity, activityRule);
                }
            }

            // handle current load;
            if (tracker.currentActivity != null) {
                // Binds the activity that resumed before loading finished. onActivityPaused clears
                // currentActivity, so an activity that has already paused is not bound here.
                tracker.handleActivity(tracker.currentActivity);
            }
        }
    }

    public interface RulesLoadCallback {

    }
}
