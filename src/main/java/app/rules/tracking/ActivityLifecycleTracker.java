/*
 * Activity lifecycle listener that applies loaded rules to activities. Its constructor starts rule
 * loading and finds the app's generated R.id class by reflection. On resume, an activity is bound
 * at most once per activity name, or is held until RulesLoadTask finishes and binds it. Fragment
 * callbacks are registered through ViewManager when an activity is created and removed when it is
 * destroyed.
 */
package app.rules.tracking;

import app.rules.RuleManager;
import app.rules.model.ActivityRules;
import app.rules.model.ItemRule;
import app.rules.storage.RulesLoadTask;
import app.util.MessageBuilder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, RulesLoadTask.RulesLoadCallback {
    /**
     * Null until RulesLoadTask.onPostExecute assigns it; handleActivity binds nothing while it is
     * null.
     */
    public List<ItemRule> items;
    public boolean rulesLoaded = false;

    public Map<String, ActivityRules> rulesByActivity = new HashMap<>();
    /**
     * Activity names already bound. Entries stay for the tracker's lifetime, so a later instance
     * of the same activity class is not bound again.
     */
    public Map<String, Boolean> handledActivities = new HashMap<>();
    public final ViewManager viewManager;
    /**
     * Static so RuleListAdapter and ViewManager can turn rule ids into view ids; it stays null
     * when the R class cannot be loaded.
     */
    public static Class idClass;
    public Activity currentActivity = null;

    public ActivityLifecycleTracker(Context context, RuleManager ruleManager) {
        ruleManager.loadRules(this);
        this.viewManager = new ViewManager(ruleManager);

        // get R class
        Class[] classes;
        String rPackage = context.getPackageName();
        try {
            rPackage += ".R";

            // For package com.example this loads com.example.R and keeps its nested class whose
            // simple name is id.
            Class rClass = Class.forName(rPackage);
            classes = rClass.getDeclaredClasses();
            for (Class innerClass : classes) {
                if (innerClass.getSimpleName().equals("id")) {
                    idClass = innerClass;
                    // got idclass
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.d("EventManager", "cannot find R class");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("EventManager", "activity created.");
        viewManager.registerFragmentCallbacks(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    public final void handleActivity(Activity activity) {
        // getShortClassName drops the package prefix, and removing the dots turns
        // ".ui.MainActivity" into "uiMainActivity". That result must equal the activityName stored
        // in the rules.
        String activityName = activity.getComponentName().getShortClassName().replace(".", "");
        Log.d("EventManager", "handling " + activityName);
        ActivityRules activityRule = rulesByActivity.get(activityName);
        Boolean handled = handledActivities.get(activityName);
        boolean alreadyHandled;
        if (handled == null) {
            alreadyHandled = false;
        } else {
            alreadyHandled = handled;
        }

        if (items != null && !alreadyHandled) {
            Log.d("EventManager", MessageBuilder.toStringBuilder("activity rules size: ").append(items.size()).toString());

            if (activityRule != null) {
                viewManager.bindActivityRules(activityRule, activity);
            }

            // Marked as handled even when no rules exist for this activity, so the lookup is not
            // repeated.
            handledActivities.put(activityName, true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("EventManager", activity.getComponentName().getClassName());
        if (!rulesLoaded) {
            // Held until RulesLoadTask.onPostExecute binds it; only the latest resumed activity is
            // kept.
            currentActivity = activity;
        } else {
            handleActivity(activity);
        }


    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        viewManager.unregisterFragmentCallbacks(activity);
    }
}
