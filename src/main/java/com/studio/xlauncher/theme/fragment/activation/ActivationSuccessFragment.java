/*
 * Shows the activation success screen; 1.5 seconds later it broadcasts a success action and closes
 * the hosting activity.
 */
package com.studio.xlauncher.theme.fragment.activation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.studio.xlauncher.R;

public class ActivationSuccessFragment extends Fragment {
    private ImageView img_success;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_success, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler is created on the thread running onActivityCreated, the main thread, so the
        // runnable runs there 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is detached before the delay ends, getActivity returns null; the
                // resulting exception is caught and printed instead of ending the app.
                try {
                    getActivity().sendBroadcast(new Intent("com.xui.launcher.ACTION_ACTIVE_SUCCESS"));
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }
}
