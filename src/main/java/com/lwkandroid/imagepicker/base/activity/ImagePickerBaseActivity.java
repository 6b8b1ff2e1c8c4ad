package com.lwkandroid.imagepicker.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * Template of the picker screens. onCreate runs beforSetContentView, inflates
 * getContentViewResId(), then initUI with the inflated root and initData. Views registered with
 * addClick report their clicks to onClick(View, int).
 */
public abstract class ImagePickerBaseActivity extends Activity implements View.OnClickListener
{
    private static final String tag = "ImagePickerBaseActivity";

    protected View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        beforSetContentView(savedInstanceState);
        mRootView = getLayoutInflater().inflate(getContentViewResId(), null);
        setContentView(mRootView);
        initUI(mRootView);
        initData();
    }

    /**
     * Runs before the layout is set; subclasses that override it call super.
     */
    protected void beforSetContentView(Bundle savedInstanceState)
    {
    }

    protected abstract int getContentViewResId();

    protected abstract void initUI(View rootView);

    protected abstract void initData();

    protected abstract void onClick(View v, int resId);

    protected abstract void onTouch(View v, int resId, MotionEvent event);

    /**
     * Sends the clicks of the view with this id to onClick(View, int). A missing view is ignored.
     */
    protected void addClick(int resId)
    {
        View v = mRootView != null ? mRootView.findViewById(resId) : findViewById(resId);
        if (v != null)
        {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        onClick(v, v.getId());
    }
}
