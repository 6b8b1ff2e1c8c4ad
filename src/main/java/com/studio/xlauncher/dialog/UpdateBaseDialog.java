/*
 * Gives the update dialogs one click handler for up to three buttons (positive, negative, skip)
 * that a subclass layout may contain, and a title-less, non-cancelable window. The handler asks
 * getButtonListener for the current listener at click time. Subclasses therefore add buttons by
 * overriding that method, and listeners may be set before or after showing.
 */
package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.R;

/**
 * 升级对话框的共同部分：无标题、不可取消；按钮在点击时才取监听，监听可在显示前后设置。
 * 没有监听时，"确定"什么也不做，其它按钮关闭对话框。
 */
public abstract class UpdateBaseDialog extends DialogFragment {

    private View.OnClickListener positiveListener;
    private View.OnClickListener negtiveListener;

    /**
     * Example: with no listeners set, tapping btn_negtive or btn_skip dismisses, while tapping
     * btn_positive does nothing. A dialog without a positive listener can only close through
     * another button.
     */
    private final View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View.OnClickListener listener = getButtonListener(v.getId());
            if (listener != null) {
                listener.onClick(v);
            } else if (v.getId() != R.id.btn_positive) {
                dismissAllowingStateLoss();
            }
        }
    };

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegtiveListener(View.OnClickListener negtiveListener) {
        this.negtiveListener = negtiveListener;
    }

    protected abstract int getLayoutId();

    protected View.OnClickListener getButtonListener(int buttonId) {
        // Any id other than btn_positive, including btn_skip, maps to the negative listener unless
        // a subclass overrides this.
        return buttonId == R.id.btn_positive ? positiveListener : negtiveListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside touches do not close it; only the buttons do.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Buttons missing from a layout are skipped, so one base serves layouts with one, two or
        // three buttons.
        for (int id : new int[]{R.id.btn_positive, R.id.btn_negtive, R.id.btn_skip}) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(buttonClick);
            }
        }
        return view;
    }

    /**
     * 未添加过的对话框没有 FragmentManager，此时什么也不做。
     */
    @Override
    public void dismissAllowingStateLoss() {
        // getFragmentManager is null before the dialog has been added, so a dismiss on an unshown
        // dialog does nothing.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
