package app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.najva.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.TestSupport;
import app.core.PreferenceHelper;
import app.core.Sdk;
import app.rules.click.ItemClickListener;
import app.rules.storage.RuleDatabase;
import app.rules.tracking.ActivityLifecycleTracker;

@RunWith(RobolectricTestRunner.class)
public class ClickRulesTest {
    /**
     * Static, as the buttons are made inside activities and fragments that the framework creates;
     * never cleared, so it keeps every click of this class.
     */
    static final List<String> clicked = new ArrayList<>();

    @Test
    public void boundViewsRunTheirOwnListenerAndMarkTheirRuleSatisfied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        SQLiteDatabase db = new RuleDatabase(app).getWritableDatabase();
        // A rule's activity_name is the activity's class name with its dots removed.
        String shop = "apprulesClickRulesTest$ShopActivity";
        // Rules: 1 a view in the activity, 2 one in OfferFragment, 3 one in each row of list
        // actions, 4 info under another activity, 5 the fragment's view in SecondShopActivity.
        insertRule(db, 1, shop, "title", null, null);
        insertRule(db, 2, shop, "text", "OfferFragment", null);
        insertRule(db, 3, shop, "icon", null, "actions");
        insertRule(db, 4, "OtherActivity", "info", null, null);
        insertRule(db, 5, "apprulesClickRulesTest$SecondShopActivity", "text", "OfferFragment", null);

        // The rules are in the database before the library starts and the activity is built.
        Sdk.initialize(app, 1, "key-1", Map.of());
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Kept to show later that a view named only by another activity's rule keeps its listener.
        View.OnClickListener infoListener = PreferenceHelper.getOnClickListener(activity.findViewById(R.id.info));
        // Binding is not done by the time setup returns, so this waits for the title and the first
        // row's icon to be wrapped.
        TestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.actions);
            return PreferenceHelper.getOnClickListener(activity.findViewById(R.id.title)) instanceof ItemClickListener
                    && list.getChildCount() > 0
                    && PreferenceHelper.getOnClickListener(list.getChildAt(0).findViewById(R.id.icon)) instanceof ItemClickListener;
        });

        activity.findViewById(R.id.title).performClick();
        // The wrapper still runs the view's own listener, which records title.
        assertEquals(List.of("title"), clicked);
        // Only the clicked view's rule is marked, with satisfied set to 1.
        assertEquals(List.of(1), satisfiedRules(db));

        activity.findViewById(R.id.text).performClick();
        ((RecyclerView) activity.findViewById(R.id.actions)).getChildAt(0).findViewById(R.id.icon).performClick();
        assertEquals(List.of("title", "text", "row"), clicked);
        assertEquals(List.of(1, 2, 3), satisfiedRules(db));

        // named only by another activity's rule: left as it was
        assertSame(infoListener, PreferenceHelper.getOnClickListener(activity.findViewById(R.id.info)));

        // a second activity with fragment rules: the first one's fragments are not bound again
        ActivityController<SecondShopActivity> second = Robolectric.buildActivity(SecondShopActivity.class).setup();
        assertTrue(PreferenceHelper.getOnClickListener(second.get().findViewById(R.id.text)) instanceof ItemClickListener);
        // The first activity's text keeps a single wrapper around its own listener.
        assertFalse(((ItemClickListener) PreferenceHelper.getOnClickListener(activity.findViewById(R.id.text))).delegate instanceof ItemClickListener);

        // a destroyed activity's fragment rules are let go
        second.pause().stop().destroy();
        // Application's own list of registered lifecycle callbacks, read to reach the library's
        // tracker.
        List<Object> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        for (Object tracker : callbacks) {
            if (tracker instanceof ActivityLifecycleTracker) {
                assertFalse(((ActivityLifecycleTracker) tracker).viewManager.fragmentTracker.fragmentRules.containsKey(second.get()));
            }
        }
    }

    /**
     * fragment_name and list_id may be null; every rule starts with satisfied 0.
     */
    static void insertRule(SQLiteDatabase db, int id, String activity, String item, String fragment, String list) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", "click");
        values.put("action", "click");
        values.put("activity_name", activity);
        values.put("item_id", item);
        values.put("fragment_name", fragment);
        values.put("list_id", list);
        values.put("satisfied", 0);
        db.insert("rules", null, values);
    }

    /**
     * Ids in ascending order, so lists compare by value.
     */
    static List<Integer> satisfiedRules(SQLiteDatabase db) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("select id from rules where satisfied = 1 order by id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    /**
     * Each button records its name, so a click shows its own listener ran.
     */
    static Button button(android.content.Context context, int id, String name) {
        Button button = new Button(context);
        button.setId(id);
        button.setOnClickListener(v -> clicked.add(name));
        return button;
    }

    public static class ShopActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The rules name views by the entry names of these ids: title, info, text, icon,
            // actions.
            layout.addView(button(this, R.id.title, "title"));
            layout.addView(button(this, R.id.info, "info"));
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.line1);
            layout.addView(container);
            RecyclerView list = new RecyclerView(this);
            list.setId(R.id.actions);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new RowAdapter());
            // A fixed height of 400 px gives the list room to lay out rows, so getChildAt(0) has a
            // row.
            layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            setContentView(layout);
            // commitNow puts the fragment's view in place before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.line1, new OfferFragment()).commitNow();
        }
    }

    /**
     * The same layout under another class name, so only rule 5 names it.
     */
    public static class SecondShopActivity extends ShopActivity {
    }

    public static class OfferFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return button(inflater.getContext(), R.id.text, "text");
        }
    }

    static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.addView(button(parent.getContext(), R.id.icon, "row"));
            // An empty subclass, as ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Three rows, each with a button of id icon; only the first is clicked.
            return 3;
        }
    }
}
