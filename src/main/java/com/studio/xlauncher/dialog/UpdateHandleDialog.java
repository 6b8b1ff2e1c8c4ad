package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.studio.xlauncher.R;

/**
 * 发现新版本（手动检查）：标题、更新说明，按钮"立即更新"、"以后再说"。
 * 标题、内容与监听可在显示前设置，显示后再设置也会刷新到界面。
 */
public class UpdateHandleDialog extends DialogFragment {
    private static final String tag = "UpdateHandleDialog";

    private String title;
    private String content;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negtiveListener;

    private TextView titleV;
    private TextView contentV;

    public void setTitle(String title) {
        this.title = title;
        if (titleV != null) {
            titleV.setText(title);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentV != null) {
            contentV.setText(content);
        }
    }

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
        View view = inflater.inflate(R.layout.dialog_update_handle, container, false);
        titleV = (TextView) view.findViewById(R.id.update_title);
        contentV = (TextView) view.findViewById(R.id.update_content);
        titleV.setText(title);
        contentV.setText(content);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleV = null;
        contentV = null;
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
