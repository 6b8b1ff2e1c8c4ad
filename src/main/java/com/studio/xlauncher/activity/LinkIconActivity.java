/*
 * Picker for the drawable icon of a launcher entry. Every name in R.array.icon_list is resolved to
 * a drawable id, and the ids are shown in a horizontally scrolling grid with three rows. The entry
 * whose id equals that of the incoming "iconName" extra is preselected. On confirm it returns the
 * icon's name, not its id, under "iconName" with result code requestLinkIconCode. Leaving without
 * a selection returns no data.
 */
package com.studio.xlauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.studio.xlauncher.R;
import com.studio.xlauncher.adapter.LinkIconAdapter;
import com.studio.xlauncher.base.BaseActivity;

public class LinkIconActivity extends BaseActivity implements LinkIconAdapter.OnItemClickListener {

    private static final String tag = "LinkIconActivity";

    private RecyclerView recyclerView;
    private LinkIconAdapter adapter;
    private int initPosition = -1;
    /**
     * Parallel to iconNames: index i holds the resolved id of iconNames[i].
     */
    private int[] iconIds;
    private String[] iconNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkicon);

        initData();

        initView();

    }

    private void initData() {

        String iconName = getIntent().getStringExtra("iconName");

        // Compares by resolved id and not by string, so the preselection follows whichever
        // drawable the name resolves to.
        int iconId = getResources().getIdentifier(iconName, "drawable", getPackageName());

        iconNames = getResources().getStringArray(R.array.icon_list);

        int length = iconNames.length;
        iconIds = new int[length];
        for (int i = 0; i < length; i++) {
            iconIds[i] = getResources().getIdentifier(iconNames[i], "drawable", getPackageName());

            // There is no break, so when several names resolve to the same id, the last of them is
            // preselected.
            if (iconId == iconIds[i]) {
                initPosition = i;
            }
        }
    }

    private void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LinkIconAdapter(getApplicationContext(), iconIds);
        // The adapter is told a position only when a match was found, so otherwise it keeps its
        // own default.
        if (initPosition != -1) {
            adapter.setCurPosition(initPosition);
        }
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    public void onReturn(View view) {
        finish();
    }

    public void onConfirm(View view) {

        int position = adapter.getCurPostiion();
        if (position != -1) {

            // Returns the name, because AppSettingActivity stores names in AppInfo and resolves
            // them to ids itself.
            String iconName = iconNames[position];

            Intent intent = new Intent();
            intent.putExtra("iconName", iconName);
            // Result code equals the request constant, because the caller switches on resultCode.
            setResult(AppSettingActivity.requestLinkIconCode, intent);
        }

        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i(tag, "onItemClick-position=" + position);
    }
}
