/*
 * Loading indicator, usable as a dialog, that spins one icon continuously while its view exists.
 * The animator runs from 0 to 360 degrees in 1000 ms with a linear interpolator and infinite
 * repeat, so the icon turns one full revolution per second at constant speed.
 */
package com.studio.xlauncher.theme.fragment.theme;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.studio.xlauncher.R;

public class LoadingFragment extends DialogFragment {

    /**
     * One animator per instance. Each onCreateView adds an update listener for its view and starts
     * it; onDestroyView removes the listener and stops it.
     */
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 360f);

    public LoadingFragment() {
    }

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        final View icon_activated = view.findViewById(R.id.icon_activated);

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is applied directly as the rotation angle in degrees.
                float v = (float) animation.getAnimatedValue();
                icon_activated.setRotation(v);
            }
        });
        valueAnimator.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before cancel so the callback no longer touches the destroyed
        // view. Without the removal, a recreated view would add a second listener while the old
        // one kept rotating the previous icon.
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.cancel();
    }

}
