/*
 * Supplies only a layout; its buttons use the base dialog's positive and negative listeners.
 */
package com.studio.xlauncher.dialog;

import com.studio.xlauncher.R;

/**
 * 更新包下载失败：提示检查网络，按钮"重试"、"取消"。
 */
public class UpdateErrorDialog extends UpdateBaseDialog {
    private static final String tag = "UpdateErrorDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_error;
    }
}
