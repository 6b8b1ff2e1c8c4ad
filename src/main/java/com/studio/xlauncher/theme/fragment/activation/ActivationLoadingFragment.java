/*
 * Hands out one lazily created loading fragment, so every caller of getInstance shows and
 * dismisses the same object.
 */
package com.studio.xlauncher.theme.fragment.activation;

import com.studio.xlauncher.theme.fragment.theme.LoadingFragment;

/**
 * 激活请求进行中的加载框：即 LoadingFragment 的旋转图标，全应用共用一个实例，
 * 以便发请求的界面与回调中用 isAdded() / dismissAllowingStateLoss() 操作同一个对话框。
 */
public class ActivationLoadingFragment extends LoadingFragment {
    private static final String tag = "ActivationLoading";

    private static ActivationLoadingFragment instance;

    public ActivationLoadingFragment() {
    }

    /**
     * Synchronized so two first calls at once cannot create two instances.
     */
    public static synchronized ActivationLoadingFragment getInstance() {
        if (instance == null) {
            instance = new ActivationLoadingFragment();
        }
        return instance;
    }
}
