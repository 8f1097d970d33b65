/*
 * Binds fragment-level rules to fragment views as those views are created.
 * ViewManager.bindActivityRules stores each activity's FragmentRules in fragmentRules and replays
 * already attached fragments through handleFragmentView. onFragmentViewCreated covers fragments
 * whose views appear later. A fragment is matched to its rules by simple class name, and its list
 * and item rules are then bound to its root view through ViewManager.
 */
package app.rules.tracking;

import app.rules.model.FragmentRules;
import app.rules.model.ItemRule;
import app.rules.model.ListRule;
import app.util.MessageBuilder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance shared by all activities. fragmentRules is keyed by activity; fragments lists those
 * attached and not yet detached.
 */
public class FragmentLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks {
    /**
     * Entries are added by ViewManager.bindActivityRules and removed when the activity's callbacks
     * are unregistered.
     */
    public Map<FragmentActivity, List<FragmentRules>> fragmentRules = new HashMap<>();
    public ViewManager viewManager;

    /**
     * Kept so that fragments whose views were created before their activity's rules were stored
     * can still be bound later.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public FragmentLifecycleTracker(ViewManager viewManager) {
        this.viewManager = viewManager;
    }


    public final void handleFragmentView(Fragment fragment) {
        View v = fragment.getView();
        Log.d("FragmentViewManager", "onFragmentCreated: called");
        if (v != null) {
            List<FragmentRules> fragmentRule;

            FragmentActivity activity = fragment.getActivity();

            // A fragment whose view appears before bindActivityRules has stored rules for its
            // activity finds no entry here and is skipped; the later replay covers it.
            fragmentRule = fragmentRules.get(activity);
            if (fragmentRule == null) {
                Log.d("FragmentViewManager", "fragmentRule is null");
                return;
            }
            FragmentRules rule = null;
            for (FragmentRules frule : fragmentRule) {
                Log.d("FragmentEventManager", fragment.getClass().getSimpleName());
                // The first FragmentRules with a matching simple class name wins. fragmentName is
                // never null here, because RulesLoadTask only groups non-empty names.
                if (frule.fragmentName.equals(fragment.getClass().getSimpleName().replace(".", ""))) {
                    rule = frule;
                    break;
                }
            }

            if (rule == null) {
                Log.d("FragmentViewManager", MessageBuilder.toStringBuilder("no rule found for fragment ").append(fragment.getClass().getSimpleName()).toString());
                // no rule found for this fragment
                return;
            }

            // bind lists
            for (ListRule listRule : rule.lists) {
                Log.d("FragmentViewManager", "list rule");

                // Lists are bound before direct items; both are searched from the fragment's root
                // view.
                viewManager.bindList(listRule, v);
            }

            // bind items
            for (ItemRule item : rule.items) {
                Log.d("FragmentViewManager", "item rule");
                viewManager.bindItem(item, v);
            }
        } else {
            Log.d("FragmentViewManager", "fragment view is null");
        }
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        handleFragmentView(f);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        fragments.add(f);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        fragments.remove(f);
    }

    public void registerCallbacks(FragmentActivity activity) {
        Log.d("FragmentViewManager", "registering callback for fragment lifecycle");
        // Passing true also delivers callbacks for child fragments nested inside this activity's
        // fragments.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);

    }

    public void unregisterCallbacks(FragmentActivity activity) {
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
        // Drops the activity's rules so the map stops holding a destroyed activity.
        fragmentRules.remove(activity);
    }
}
