/*
 * Shows a tools menu with a back entry and three entries that open the screen, memory and OS
 * detail activities. Every click goes to a single onClick, which tells the entries apart by view
 * id.
 */
package com.studio.xlauncher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;

public class ToolsActivity extends BaseThemeActivity implements View.OnClickListener {

    private static final String tag = "Tools";

    private View backV;
    private View screenV;
    private View memoryV;
    private View osV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        initView();
    }

    /**
     * Each view only needs this activity as its click listener; the fields just keep the
     * references.
     */
    private void initView() {
        backV = findViewById(R.id.back);
        backV.setOnClickListener(this);

        screenV = findViewById(R.id.screen_property);
        screenV.setOnClickListener(this);
        memoryV = findViewById(R.id.memory_property);
        memoryV.setOnClickListener(this);

        osV = findViewById(R.id.os_property);
        osV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen without setting any result.
        if (v.getId() == R.id.back) {
            finish();
        } else {
            Intent intent = null;
            // Each of the three entry ids maps to one detail activity, which is started on top of
            // this menu, so this menu stays open.
            if (v.getId() == R.id.screen_property) {
                intent = new Intent(this, ScreenActivity.class);
            } else if (v.getId() == R.id.memory_property) {
                intent = new Intent(this, MemoryActivity.class);
            } else if (v.getId() == R.id.os_property) {
                intent = new Intent(this, OsActivity.class);
            }
            startActivity(intent);
        }
    }
}
