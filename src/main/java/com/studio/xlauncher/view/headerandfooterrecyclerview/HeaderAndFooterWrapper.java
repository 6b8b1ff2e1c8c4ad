/*
 * Shows an inner adapter's items followed by footer views. Positions below the inner item count go
 * straight to the inner adapter; each later position picks a footer by its offset past those
 * items. Every footer has its own view type, the key it was stored under, so onCreateViewHolder
 * finds a footer by looking the type up and passes any other type to the inner adapter. Footer
 * holders are never bound and are not passed to the inner adapter's attach callback.
 */
package com.studio.xlauncher.view.headerandfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and shows footer views after its items. Footers span the whole
 * row in a staggered grid. Refreshes must go through the wrapper, since the RecyclerView holds it.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String tag = "HeaderAndFooterWrapper";
    /**
     * View types of footers start here, far above any type the inner adapter uses.
     */
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private final SparseArray<View> footViews = new SparseArray<>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    public void addFootView(View view) {
        // The key is the current count plus the base, so the first footer gets 200000 and the
        // second 200001; keys rise in insertion order, so keyAt(i) is the i-th footer added.
        footViews.put(footViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    private boolean isFooterViewPos(int position) {
        return position >= getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterViewPos(position)) {
            // Example: 5 inner items and 2 footers; position 6 gives keyAt(1), the view type
            // 200001 of the second footer.
            return footViews.keyAt(position - getRealItemCount());
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View footer = footViews.get(viewType);
        if (footer != null) {
            return new FooterHolder(footer);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A footer holds a ready-made view, so there is nothing to bind.
        if (isFooterViewPos(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() + footViews.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The inner adapter only gets attach callbacks for its own holders.
        if (holder instanceof FooterHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
