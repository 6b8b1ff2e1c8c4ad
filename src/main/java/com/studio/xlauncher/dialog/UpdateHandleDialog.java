/*
 * Shows an update title and description over the base dialog's buttons. Each setter stores its
 * text and also writes it to the view when the view exists. onCreateView copies the stored values
 * into freshly found views, so text set before showing appears, and later calls update the screen
 * directly.
 */
package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.studio.xlauncher.R;

/**
 * 发现新版本（手动检查）：标题、更新说明，按钮"立即更新"、"以后再说"。
 * 标题、内容与监听可在显示前设置，显示后再设置也会刷新到界面。
 */
public class UpdateHandleDialog extends UpdateBaseDialog {
    private static final String tag = "UpdateHandleDialog";

    private String title;
    private String content;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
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

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_handle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleV = (TextView) view.findViewById(R.id.update_title);
        contentV = (TextView) view.findViewById(R.id.update_content);
        // A null title or content shows as empty text.
        titleV.setText(title);
        contentV.setText(content);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once these are cleared, later setters only store the value, and the next view creation
        // picks it up.
        titleV = null;
        contentV = null;
    }
}
