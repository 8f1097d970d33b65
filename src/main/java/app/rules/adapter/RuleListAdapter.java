/*
 * Wraps a RecyclerView adapter so its rows can report rule clicks. View types, ids, counts,
 * binding, attach and recycling callbacks are passed to the wrapped adapter. onCreateViewHolder
 * also looks up the views named by the rules in items and wraps their click listeners with
 * ItemClickListener. ViewManager.bindList builds the wrapper, fills items, then sets it as the
 * RecyclerView's adapter in place of the original.
 */
package app.rules.adapter;

import app.core.PreferenceHelper;
import app.rules.RuleManager;
import app.rules.click.ItemClickListener;
import app.rules.model.ItemRule;
import app.rules.tracking.ActivityLifecycleTracker;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// Wraps an existing adapter and attaches rule click listeners to the views it creates.
public class RuleListAdapter extends RecyclerView.Adapter {
    /**
     * Filled by ViewManager.bindList before the wrapper is installed. Only holders created after a
     * change here pick it up; existing holders are not revisited.
     */
    public List<ItemRule> items = new ArrayList<>();
    public RecyclerView.Adapter wrapped;
    public RuleManager manager;
    /**
     * Registered on the wrapped adapter in the constructor, so a full data change there is
     * announced again to this adapter's own observers.
     */
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public RuleListAdapter(RecyclerView.Adapter wrapped, RuleManager manager) {
        this.wrapped = wrapped;
        this.manager = manager;
        wrapped.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        wrapped.onAttachedToRecyclerView(recyclerView);
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached when a holder is created, not in onBindViewHolder, so each holder
        // is wired once and keeps its listeners when rebound to other positions.
        RecyclerView.ViewHolder holder = wrapped.onCreateViewHolder(parent, viewType);

        for (ItemRule item : items) {
            // A rule is skipped for this holder when PreferenceHelper.getFieldValue gives no
            // positive id for its itemId.
            int field = PreferenceHelper.getFieldValue(ActivityLifecycleTracker.idClass, item.itemId);

            if (field > 0) {
                try {
                    // If this layout lacks the id, findViewById returns null and the next call
                    // throws. The catch logs it, and the holder is returned without that listener.
                    View view = holder.itemView.findViewById(field);
                    View.OnClickListener listener = null;
                    if (view.hasOnClickListeners()) {
                        // The view's existing listener becomes the delegate, so the app's own
                        // click handling still runs before the rule is marked satisfied.
                        listener = PreferenceHelper.getOnClickListener(view);
                    }

                    view.setOnClickListener(new ItemClickListener(item, manager, listener));


                } catch (Exception e) {
                    Log.d("EventManager", "list click listener exception");
                }

            }
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers, including the RecyclerView's own, are registered on both adapters, so the
        // wrapped adapter's notifications reach them directly as well as through dataObserver.
        wrapped.registerAdapterDataObserver(observer);
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView){
        wrapped.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrapped.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }
}
