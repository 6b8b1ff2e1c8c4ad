/*
 * Shows why an activation failed. The host passes a result code through setCode, and each time the
 * fragment resumes, refresh turns the code into a message that ends with the code itself. Four
 * known negative codes get their own text; any other value, including the default 0 when setCode
 * was never called, falls to the storage message.
 */
package com.studio.xlauncher.theme.fragment.activation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.studio.xlauncher.R;

public class ActivationErrorFragment extends Fragment {

    /**
     * Result codes recognized by refresh; any value not listed here shows the default text.
     */
    private static final int ERROR_OVER_FACTORY_MAX_ACTIVE_COUNT = -115;
    private static final int ERROR_OVER_DEVICE_MAX_ACTIVE_COUNT = -118;
    private static final int ERROR_UNAUTHORIZE = -119;
    private static final int ERROR_AUTHORIZE_USED = -121;

    /**
     * Read on each resume, so setCode must run before the fragment resumes for its text to show.
     */
    private int code = 0;

    private TextView error;

    public void setCode(int code) {
        this.code = code;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_err, container, false);
        error = (TextView) view.findViewById(R.id.text_error);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh uses the TextView found in onCreateView, which has already run by the time
        // onResume is called.
        refresh();
    }

    private void refresh() {
        switch (code) {
            case ERROR_OVER_FACTORY_MAX_ACTIVE_COUNT:
                error.setText("激活数已用完，请在[XUI百变主题]公众账号中购买:" + code);
                break;

            case ERROR_OVER_DEVICE_MAX_ACTIVE_COUNT:
                error.setText("该设备重复激活次数已到达上限:" + code);
                break;

            case ERROR_AUTHORIZE_USED:
                error.setText("该设备授权资格已被占用，无法激活:" + code);
                break;

            case ERROR_UNAUTHORIZE:
                error.setText("该设备未通过微信扫码授权，无法激活:" + code);
                break;

            default:
                error.setText("您的内部存储已满，请尝试删除一些内容后再次激活:" + code);
                break;
        }

    }
}
