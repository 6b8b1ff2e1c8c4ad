/*
 * Shows apps from AppInfo entries, each with an icon resolved through AppUtils and a display name,
 * and marks a single selected row. Tapping an icon records its position as the selection and
 * rebinds every row so only that row shows the selection marker. It then tells the
 * OnItemClickListener which position was tapped.
 */
package com.studio.xlauncher.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.utils.AppUtils;

import java.util.List;

public class LinkAppAdapter extends RecyclerView.Adapter<LinkAppAdapter.AppHolder> {

    private Context mContext;
    private List<AppInfo> list;
    private PackageManager pm;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 means no row is selected. Because the field is static, every instance of this adapter
     * shares one value, so setCurPosition on one adapter changes what all the others highlight,
     * and the value outlives any single adapter.
     */
    private static int curPostiion = -1;

    public LinkAppAdapter(Context context, List<AppInfo> list) {
        this.mContext = context;
        this.list = list;
        pm = mContext.getPackageManager();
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
        AppInfo appInfo = list.get(position);
        if (position == curPostiion) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        // When no icon can be resolved, the ImageView is left as it was, which for a recycled
        // holder means it still shows the previous app's icon.
        ResolveInfo resoleInfo = AppUtils.getResoleInfo(mContext, appInfo.getPackageName(), appInfo.getClassName());
        Drawable drawable = AppUtils.getIconDrawable(mContext, resoleInfo);
        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
        }

        String appName = appInfo.getDisplayName();
        holder.name.setText(appName);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured from the bind, so it
                // reflects the holder's current place. For example, with row 2 selected, tapping
                // row 5 sets the selection to 5, and the full rebind hides row 2's marker and
                // shows row 5's.
                int position = holder.getLayoutPosition();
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
        return list.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {

        ImageView selectView;
        ImageView icon;
        TextView name;

        public AppHolder(View itemView) {
            super(itemView);
            selectView = (ImageView) itemView.findViewById(R.id.selected);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
