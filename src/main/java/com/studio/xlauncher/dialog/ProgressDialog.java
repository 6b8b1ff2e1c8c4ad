/*
 * Shows a download percentage as a progress bar and a text label, over the shared update dialog
 * buttons. setProgress stores a clamped value and pushes it to the views when they exist.
 * onCreateView pushes the stored value again, so progress set before the dialog is shown is not
 * lost.
 */
package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.xlauncher.R;

/**
 * 更新包下载进度：进度条与百分比，按钮"取消下载"。进度可在显示前设置。
 */
public class ProgressDialog extends UpdateBaseDialog {
    private static final String tag = "ProgressDialog";

    /**
     * Kept within 0..100 by setProgress.
     */
    private int progress;

    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * @param progress 0~100
     */
    public void setProgress(int progress) {
        // Clamps to the bar's range; for example, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        showProgress();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // A max of 100 lets the stored value be shown directly as a percentage.
        progressBar.setMax(100);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        showProgress();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the references are cleared, later setProgress calls only store the value instead of
        // writing to detached views.
        progressBar = null;
        progressText = null;
    }
}
