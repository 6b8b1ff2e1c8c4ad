package com.studio.xlauncher.screensave;

import com.studio.xlauncher.entity.DreamBean;

/**
 * Preview of one screen saver from the selection list: the screen saver screen, full screen, but
 * showing the dashboard of the "dreamId" extra (a DreamBean id) instead of the applied one. Like
 * the screen saver, any touch or key closes it.
 */
public class PreviewActivity extends ScreenSaveActivity {

    private static final String tag = "PreviewActivity";

    @Override
    protected int getDreamId() {
        return getIntent().getIntExtra("dreamId", DreamBean.ID_COLOR_CLOCK);
    }
}
