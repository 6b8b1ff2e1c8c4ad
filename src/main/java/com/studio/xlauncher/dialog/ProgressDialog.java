package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.xlauncher.R;

/**
 * 更新包下载进度：进度条与百分比，按钮"取消下载"。进度可在显示前设置。
 */
public class ProgressDialog extends DialogFragment {
    private static final String tag = "ProgressDialog";

    private int progress;
    private View.OnClickListener negtiveListener;

    private ProgressBar progressBar;
    private TextView progressText;

    public void setNegtiveListener(View.OnClickListener negtiveListener) {
        this.negtiveListener = negtiveListener;
    }

    /**
     * @param progress 0~100
     */
    public void setProgress(int progress) {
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setMax(100);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        showProgress();
        view.findViewById(R.id.btn_negtive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negtiveListener != null) {
                    negtiveListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar = null;
        progressText = null;
    }

    /**
     * 未添加过的对话框没有 FragmentManager，此时什么也不做。
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
