/*
 * Lists a fixed array of drawable resource ids as icons, reusing the item_app layout without its
 * name field, and tracks one selected position. A tap on an icon stores its position, rebinds all
 * rows so only the tapped one shows the selection marker, and then notifies the
 * OnItemClickListener with that position. setCurPosition changes the marker only at the next
 * rebind, because it does not notify the adapter.
 */
package com.studio.xlauncher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.studio.xlauncher.R;

public class LinkIconAdapter extends RecyclerView.Adapter<LinkIconAdapter.AppHolder> {

    private Context mContext;
    private int[] iconIds;
    private OnItemClickListener onItemClickListener;
    /**
     * Separate from LinkAppAdapter's field and kept per adapter, so each visit starts afresh; -1
     * means nothing is selected.
     */
    private int curPostiion = -1;

    public LinkIconAdapter(Context context, int[] iconIds) {
        this.mContext = context;
        this.iconIds = iconIds;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int curPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCurPostiion() {
        return curPostiion;
    }

    public void setCurPosition(int curPostiion) {
        this.curPostiion = curPostiion;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, final int position) {
        // The position indexes iconIds directly, so every entry must be a valid drawable id, or
        // getDrawable fails when that row binds.
        int iconId = iconIds[position];
        if (position == curPostiion) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        Drawable drawable = mContext.getResources().getDrawable(iconId);
        holder.icon.setImageDrawable(drawable);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getLayoutPosition();
                // Reading getLayoutPosition here, rather than the bound position, keeps the value
                // right if the row has moved since it was bound. notifyDataSetChanged then clears
                // the marker on the previously selected row.
                curPostiion = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconIds.length;
    }

    class AppHolder extends RecyclerView.ViewHolder {

        ImageView selectView;
        ImageView icon;

        public AppHolder(View itemView) {
            super(itemView);
            selectView = (ImageView) itemView.findViewById(R.id.selected);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
