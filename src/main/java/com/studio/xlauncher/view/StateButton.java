package com.studio.xlauncher.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download state button of the theme preview dialog. Same view as StateButton2 (setStatus with
 * FileDownloader status codes, setProgress in percent), under the name the preview screens use.
 */
public class StateButton extends StateButton2 {

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
