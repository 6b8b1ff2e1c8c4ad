/*
 * Inflates the activation timeout layout and returns it; the fragment holds no state and handles
 * no input.
 */
package com.studio.xlauncher.theme.fragment.activation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.R;

public class ActivationTimeOutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager adds the view.
        View view = inflater.inflate(R.layout.fragment_activation_timeout, container, false);
        return view;
    }
}
