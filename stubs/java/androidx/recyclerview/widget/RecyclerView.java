// Stands in for AndroidX RecyclerView (androidx.recyclerview:recyclerview), which no registry here serves.
// Only what the project's code calls: a vertical list that shows the adapter's rows as child views.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout and adds every row as a child at once, with no recycling, unlike AndroidX,
 * which extends ViewGroup and creates only the rows its layout manager places.
 */
public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator;
    /** The holders of the adapter's rows, in adapter order (rows sliding out are no longer here). */
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.list = null;
        this.adapter = adapter;
        if (adapter != null) adapter.list = this;
        rebindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Only stored and never used here; in AndroidX the layout manager does all the layout, and
     * with none the list shows no rows.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setItemAnimator(ItemAnimator animator) {
        if (itemAnimator != null) itemAnimator.list = null;
        itemAnimator = animator;
        if (animator != null) animator.list = this;
    }

    @SuppressWarnings("unchecked")
    private ViewHolder createAndBind(int position) {
        ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) holders.get(i).position = i;
    }

    void rebindAll() {
        removeAllViews();
        holders.clear();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = createAndBind(i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    /**
     * Binds the new row and starts its add animation at once, where AndroidX defers both to the
     * next layout pass.
     */
    void itemInserted(int position) {
        ViewHolder holder = createAndBind(position);
        int index = position < holders.size() ? indexOfChild(holders.get(position).itemView) : getChildCount();
        holders.add(position, holder);
        renumber();
        addView(holder.itemView, index);
        // The row is measured at the list's width before it animates, as a layout pass would.
        if (getMeasuredWidth() > 0) {
            holder.itemView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (itemAnimator != null && itemAnimator.animateAdd(holder)) {
            itemAnimator.runPendingAnimations();
        }
    }

    void itemRemoved(int position) {
        ViewHolder holder = holders.remove(position);
        holder.position = -1;
        renumber();
        if (itemAnimator != null && itemAnimator.animateRemove(holder)) {
            itemAnimator.runPendingAnimations();
        } else {
            removeView(holder.itemView);
        }
    }

    /** Called by the item animator when a row's remove animation has finished. */
    void removeFinished(ViewHolder holder) {
        removeView(holder.itemView);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView list;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (list != null) list.rebindAll();
        }

        public final void notifyItemInserted(int position) {
            if (list != null) list.itemInserted(position);
        }

        public final void notifyItemRemoved(int position) {
            if (list != null) list.itemRemoved(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The row's position in the adapter, or -1 once it was removed. */
        public final int getPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
        RecyclerView list;
        private long addDuration = 120;
        private long removeDuration = 120;

        public long getAddDuration() {
            return addDuration;
        }

        public void setAddDuration(long addDuration) {
            this.addDuration = addDuration;
        }

        public long getRemoveDuration() {
            return removeDuration;
        }

        public void setRemoveDuration(long removeDuration) {
            this.removeDuration = removeDuration;
        }

        /** Queues an add animation; true when runPendingAnimations should be called. */
        public abstract boolean animateAdd(ViewHolder holder);

        /** Queues a remove animation; true when runPendingAnimations should be called. */
        public abstract boolean animateRemove(ViewHolder holder);

        public abstract void runPendingAnimations();

        void dispatchRemoved(ViewHolder holder) {
            if (list != null) list.removeFinished(holder);
        }
    }
}
