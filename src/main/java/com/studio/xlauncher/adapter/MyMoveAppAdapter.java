/*
 * Displays ApplicationInfo entries as square icon cells and forwards taps to an
 * OnItemClickedListener with the entry behind the tapped icon. The context used for icon lookup is
 * taken from the parent in onCreateViewHolder, so binding relies on RecyclerView creating a holder
 * before it binds one. addItem inserts a new entry only when no existing entry has the same id,
 * and notifies just the inserted slot.
 */
package com.studio.xlauncher.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.utils.AppUtils;
import com.studio.xlauncher.utils.ImageUtils;
import com.studio.xlauncher.view.SquareRelativeLayout;

import java.util.List;

public class MyMoveAppAdapter extends RecyclerView.Adapter {
    private List<ApplicationInfo> myData;
    private Context context;
    private OnItemClickedListener mListener;
    public void setOnItemClickedListener(OnItemClickedListener listener){
        this.mListener = listener;
    }

    public MyMoveAppAdapter(List<ApplicationInfo> myData) {
        this.myData = myData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_app_container_item, parent, false);
        ViewHolder holder = new ViewHolder(item);
        context = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ApplicationInfo info = myData.get(position);
        viewHolder.app_container.setVisibility(View.VISIBLE);
        // The entry is stored on the icon's tag so the click handler reads whichever entry the
        // recycled view is bound to now, not one captured earlier.
        viewHolder.app_icon.setTag(info);

        ResolveInfo resoleInfo = AppUtils.getResoleInfo(context, info.getAppPackageName(), info.getClassName());
        Drawable drawable = AppUtils.getIconDrawable(context, resoleInfo);
        if (drawable != null) {
            viewHolder.app_icon.setImageDrawable(drawable);
        }

        viewHolder.app_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemClick((ApplicationInfo) v.getTag());
                }
            }
        });
        ImageUtils.changeLight(viewHolder.app_icon, 0);
    }


    @Override
    public int getItemCount() {
        // A null list reports zero items, so no row is ever bound from it.
        int count = 0;
        if (myData != null) {
            count = myData.size();
        }
        return count;

    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SquareRelativeLayout app_container;
        private ImageView app_icon;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            app_container = (SquareRelativeLayout) itemView.findViewById(R.id.square_app_container);
            app_icon = (ImageView) itemView.findViewById(R.id.app_icon);
        }
    }

    public interface OnItemClickedListener{
        void onItemClick(ApplicationInfo info);
    }

    public boolean addItem(ApplicationInfo info, int position) {
        boolean existed = false;
        // Duplicates are found by a linear scan comparing getId values. For example, adding an
        // entry with id 7 when one with id 7 is already present returns false and leaves the list
        // unchanged.
        for (int i = 0; i < myData.size(); i++) {
            if (myData.get(i).getId() == info.getId()) {
                existed = true;
                break;
            }
        }
        if (!existed) {
            // The position must be from 0 to the current size inclusive, or List.add throws.
            // Entries at and after that position shift one place later.
            myData.add(position, info);
            notifyItemInserted(position);
            return true;
        }
        return false;
    }
}
