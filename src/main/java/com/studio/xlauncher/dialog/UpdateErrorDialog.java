package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.R;

/**
 * 更新包下载失败：提示检查网络，按钮"重试"、"取消"。
 */
public class UpdateErrorDialog extends DialogFragment {
    private static final String tag = "UpdateErrorDialog";

    private View.OnClickListener positiveListener;
    private View.OnClickListener negtiveListener;

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegtiveListener(View.OnClickListener negtiveListener) {
        this.negtiveListener = negtiveListener;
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
        View view = inflater.inflate(R.layout.dialog_update_error, container, false);
        view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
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
