/*
 * Extends the manual-check update dialog with a skip button. It uses its own layout, routes
 * btn_skip clicks to skipListener, and leaves positive and negative clicks to the parent.
 */
package com.studio.xlauncher.dialog;

import android.view.View;

import com.studio.xlauncher.R;

/**
 * 发现新版本（自动检查）：手动检查的对话框再加一个按钮"跳过此版本"。
 */
public class UpdateDialog extends UpdateHandleDialog {
    private static final String tag = "UpdateDialog";

    private View.OnClickListener skipListener;

    public void setSkipListener(View.OnClickListener skipListener) {
        this.skipListener = skipListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected View.OnClickListener getButtonListener(int buttonId) {
        // Without a skip listener the base handler receives null and dismisses on skip.
        return buttonId == R.id.btn_skip ? skipListener : super.getButtonListener(buttonId);
    }
}
