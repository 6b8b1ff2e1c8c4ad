/*
 * Picker for the app that a launcher entry links to. It loads the list from
 * AppUtils.getAllTopAppList and shows it in a horizontally scrolling grid with two rows. It
 * preselects the first entry whose class name matches the "className" extra. On confirm it returns
 * the selected AppInfo, parcelled in a "bundle" extra, with result code requestLinkAppCode. The
 * adapter holds the selection, and item clicks are only logged.
 */
package com.studio.xlauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.studio.xlauncher.R;
import com.studio.xlauncher.adapter.LinkAppAdapter;
import com.studio.xlauncher.base.BaseActivity;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.utils.AppUtils;

import java.util.List;

public class LinkAppActivity extends BaseActivity implements LinkAppAdapter.OnItemClickListener {

    private static final String tag = "LinkAppActivity";

    private RecyclerView recyclerView;
    private List<AppInfo> list;
    private LinkAppAdapter adapter;
    /**
     * Stays -1 when no entry matches, and is handed to the adapter as it is.
     */
    private int initPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkapp);

        initData();

        iniView();

    }

    private void initData() {

        String className = getIntent().getStringExtra("className");
        Log.i(tag, "className=" + className);

        list = AppUtils.getAllTopAppList(getApplicationContext());

        // Stops at the first match, so when two entries share a class name the earlier one is
        // preselected.
        for (int i = 0; i < list.size(); i++) {
            if (className.equals(list.get(i).getClassName())) {
                initPosition = i;
                break;
            }
        }
    }

    private void iniView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // With HORIZONTAL orientation, the span count of 2 means two rows that scroll sideways.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LinkAppAdapter(getApplicationContext(), list);
        adapter.setCurPosition(initPosition);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    public void onReturn(View view) {
        finish();
    }

    public void onConfirm(View view) {

        // The adapter owns the selection. -1 means nothing is selected.
        int position = adapter.getCurPostiion();
        if (position != -1) {

            AppInfo selectedAppInfo = list.get(position);

            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("appinfo", selectedAppInfo);
            intent.putExtra("bundle", mBundle);
            // Uses the request constant as the result code, because AppSettingActivity branches on
            // resultCode.
            setResult(AppSettingActivity.requestLinkAppCode, intent);
        }

        // With no selection, finishing without setResult gives the caller RESULT_CANCELED and null
        // data, which it ignores.
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only logs. Tracking the selection is left to the adapter.
        Log.i(tag, "onItemClick-position=" + position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }
}
