/*
 * Applies rules to live views by replacing click listeners and RecyclerView adapters.
 * bindActivityRules handles one activity's tree: it searches for direct items and lists under the
 * content view. It hands fragment rules to the shared FragmentLifecycleTracker, which calls
 * bindItem and bindList back for each fragment view. Rule ids become view ids through the static
 * ActivityLifecycleTracker.idClass.
 */
package app.rules.tracking;

import app.core.PreferenceHelper;
import app.rules.RuleManager;
import app.rules.adapter.RuleListAdapter;
import app.rules.click.ItemClickListener;
import app.rules.model.ActivityRules;
import app.rules.model.FragmentRules;
import app.rules.model.ItemRule;
import app.rules.model.ListRule;
import app.util.MessageBuilder;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ViewManager {
    public RuleManager ruleManager;
    public FragmentLifecycleTracker fragmentTracker;

    public ViewManager(RuleManager ruleManager) {
        this.ruleManager = ruleManager;
        // One fragment tracker serves the whole app and is registered on each FragmentActivity as
        // it is created.
        fragmentTracker = new FragmentLifecycleTracker(this);
    }

    public void bindItem(ItemRule item, View view) {
        int field = PreferenceHelper.getFieldValue(ActivityLifecycleTracker.idClass, item.itemId);

        // A non-positive id, or a view not found under this root, leaves the rule unbound.
        if (field > 0) {
            Log.d("EventManager", item.toString());
            Log.d("EventManager", "view with id " + item.itemId + " found with int id: " + field);

            View itemView = view.findViewById(field);
            if (itemView == null) {
                return;
            }
            View.OnClickListener listener = null;
            if (itemView.hasOnClickListeners()) {
                Log.d("EventManager", "view already has click listener");
                // The previous listener is kept as a delegate, so the app's own click behaviour
                // still runs first.
                listener = PreferenceHelper.getOnClickListener(itemView);
            }

            itemView.setOnClickListener(new ItemClickListener(item, ruleManager, listener));
        }
    }

    public void registerFragmentCallbacks(Activity activity) {
        if (activity instanceof FragmentActivity) {
            fragmentTracker.registerCallbacks((FragmentActivity) activity);
        }
    }

    public void bindList(ListRule lst, View view) {
        // find list view id from class
        String splitId = lst.viewId.split("\\.")[0];


        Log.i("EventManager", lst.viewId);
        int listId = PreferenceHelper.getFieldValue(ActivityLifecycleTracker.idClass, splitId);
        Log.d("EventManager", MessageBuilder.toStringBuilder("handling ").append(lst.toString()).toString());

        // Nothing is bound when no view with that id exists under this root.
        RecyclerView listView = view.findViewById(listId);

        if (listView == null) {
            return;
        }

        RecyclerView.Adapter adapter = listView.getAdapter();

        // A RecyclerView that has no adapter yet is left unchanged.
        if (adapter != null) {
            // set click listener on list items
            Log.d("EventManager", MessageBuilder.toStringBuilder("setting adapter for ").append(lst.viewId).toString());
            // The wrapper replaces the original adapter on the view, passes data work to it, and
            // adds listeners to each new view holder.
            RuleListAdapter adp = new RuleListAdapter(adapter, ruleManager);

            for (ItemRule item : lst.items) {
                adp.items.add(item);
            }

            listView.setAdapter(adp);
            adp.notifyDataSetChanged();

        }


    }

    public void bindActivityRules(ActivityRules rule, Activity activity) {
        // handle direct view item rules
        for (ItemRule ruleItem : rule.items) {
            Log.d("ViewManager", MessageBuilder.toStringBuilder("handling direct items in activity: ").append(ruleItem.toString()).toString());
            // Direct items and lists are searched under android.R.id.content, the activity's
            // content root.
            bindItem(ruleItem, activity.findViewById(android.R.id.content));
        }

        // handle direct view list rules
        for (ListRule lst : rule.lists) {
            Log.d("ViewManager", MessageBuilder.toStringBuilder("handling list in activity: ").append(lst.toString()).toString());
            bindList(lst, activity.findViewById(android.R.id.content));
        }

        // handle fragment view rules
        if (!rule.fragments.isEmpty()) {
            Log.d("ViewManager", "handling fragment in activity: ");

            List<FragmentRules> frules = rule.fragments;
            // start tracking fragments inside the activity
            if (activity instanceof FragmentActivity) {
                // Stored before the replay below, because handleFragmentView returns early when
                // this activity has no entry.
                fragmentTracker.fragmentRules.put((FragmentActivity) activity, frules);

                // fragments spans every activity; only this activity's are replayed, so those of
                // an earlier activity are not bound twice.
                for (Fragment fragment : fragmentTracker.fragments) {
                    if (fragment.getActivity() == activity) {
                        fragmentTracker.handleFragmentView(fragment);
                    }
                }
            }
        }
    }

    public void unregisterFragmentCallbacks(Activity activity) {
        if (activity instanceof FragmentActivity) {
            fragmentTracker.unregisterCallbacks((FragmentActivity) activity);
        }
    }
}
