/*
 * Shows an LED-style time view that runs from onResume to onStop. Its colour moves from an off
 * colour toward an on colour as speed rises and reaches the on colour at THRESHOLD. The weekday
 * text is added after BaseFragment's own setTime handling.
 */
package com.studio.xlauncher.fragment.dashboard;

import android.graphics.Color;
import android.view.View;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.LEDView;

public class DashboardFragment7 extends BaseFragment {
    private LEDView ledView;
    protected static final int SPEED_MAX = 260;//速度的最大值
    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_7);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        ledView = (LEDView) rootView.findViewById(R.id.ledTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        ledView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ledView.stop();
    }

    @Override
    public void setTime(String hour, String minutes, String seconds, String ampm, String week, String date) {
        super.setTime(hour, minutes, seconds, ampm, week, date);
        if (weekV != null) {
            weekV.setText(week);
        }
    }

    /**
     * THRESHOLD is the speed at which the LED reaches the full on colour; higher speeds are held
     * there.
     */
    private static final int THRESHOLD = 120;
    @Override
    protected void progressSpeed(float speed) {
        super.progressSpeed(speed);
        //计算颜色
        int color = calculateColor(speed);

        if (ledView != null) {
            ledView.setColor(color);
        }
    }

    private int calculateColor(float speed) {
        String ledOffColor = "#a6adfe";
        String ledOnColor = "#ff3333";
        int offR = Color.red(Color.parseColor(ledOffColor));
        int offG = Color.green(Color.parseColor(ledOffColor));
        int offB = Color.blue(Color.parseColor(ledOffColor));

        int onR = Color.red(Color.parseColor(ledOnColor));
        int onG = Color.green(Color.parseColor(ledOnColor));
        int onB = Color.blue(Color.parseColor(ledOnColor));

        // Each channel is blended linearly: a speed of 60 gives progress 0.5, so red is 166 + (255
        // - 166) * 0.5 = 210.5, cut to 210.
        float progress = speed / THRESHOLD;

        // Values below 1 pass through, while 1 and above are held at 1, so speeds over THRESHOLD
        // don't push the channels past the on colour.
        if (progress < 1) {
        } else {
            progress = 1.0f;
        }

        return Color.argb(255, (int) (offR + (onR - offR) * progress),
                (int) (offG + (onG - offG) * progress)
                , (int) (offB + (onB - offB) * progress));
    }
}
