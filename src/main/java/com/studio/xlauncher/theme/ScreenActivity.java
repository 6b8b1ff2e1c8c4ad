/*
 * Shows the current display metrics as name=value lines. Pixel width and height come from the
 * default display, width, height and smallest width in dp come from the resource configuration,
 * and density comes in dpi. onCreate sets the layout and initView fills the text once; the back
 * control finishes the activity.
 */
package com.studio.xlauncher.theme;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.studio.xlauncher.R;

public class ScreenActivity extends Activity implements View.OnClickListener {
    private View backV;
    private TextView contentV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screen);
        initView();
    }

    private void initView() {
        backV = findViewById(R.id.back);
        backV.setOnClickListener(this);
        contentV = (TextView) findViewById(R.id.content);

        // Slots in order: 0 width px, 1 height px, 2 width dp, 3 height dp, 4 density dpi, 5
        // smallest width dp. The labels below read the values back by these indexes.
        int[] size = new int[6];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        size[2] = getResources().getConfiguration().screenWidthDp;
        size[3] = getResources().getConfiguration().screenHeightDp;
        size[4] = dm.densityDpi;
        size[5] = getResources().getConfiguration().smallestScreenWidthDp;
        StringBuffer sb = new StringBuffer();
        String widthPx = "widthPx=" + size[0] + "\n";
        String heightPx = "heightPx=" + size[1] + "\n";
        String widthDp = "widthDp=" + size[2] + "\n";
        String heightDp = "heightDp=" + size[3] + "\n";
        String densityDpi = "densityDpi=" + size[4] + "\n";
        // The last line has no trailing newline, so the text ends without an empty line.
        String smallestWidthDp = "smallestScreenWidthDp=" + size[5];
        sb.append(widthPx).append(heightPx).append(widthDp).append(heightDp).append(densityDpi).append(smallestWidthDp);

        contentV.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
