/*
 * Abstract data source for a grouped list of ApplicationInfo items that supplies a count and
 * holders, binds a holder by group and child position, and is called when an animation ends.
 */
package com.studio.xlauncher.view.customrecyclerview.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.studio.xlauncher.entity.ApplicationInfo;

import java.util.List;

public abstract class BaseAutoAdapter {

    public abstract int getCounts();

    public abstract RecyclerView.ViewHolder getCustomHolder(ViewGroup parent);

    public abstract void fillDataAfterReGroup(RecyclerView.ViewHolder holder , int groupPosition, int childPosition, ApplicationInfo info);

    public abstract List<ApplicationInfo> getData();

    public abstract void isAnimEnd();
}
