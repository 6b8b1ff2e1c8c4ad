/*
 * Runs the top bar shown while apps are being moved: a strip with move and delete buttons, plus a
 * horizontal list of apps waiting to be placed. Child views and the list adapter are looked up in
 * onFinishInflate, so every other method needs the view to come from XML first. addItem puts apps
 * at the front of containerData. A tap on an item asks the OnClickAppListener to place it, removes
 * it on success, and calls onMoveOver once the list is empty. displayTopButton and hideTopButton
 * slide the button strip in and out. onAnimEnd posts an "openSliding" EventBus event unless an app
 * move is in progress.
 */
package com.studio.xlauncher.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.xlauncher.R;
import com.studio.xlauncher.adapter.MyMoveAppAdapter;
import com.studio.xlauncher.entity.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopOperationLayout extends RelativeLayout implements MyMoveAppAdapter.OnItemClickedListener {

    public TopOperationLayout(Context context) {
        super(context);
    }

    public TopOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopOperationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initMoveAppContainer();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * While this is null, list taps do nothing beyond the debounce check.
     */
    private OnClickAppListener listener;

    public void setListener(OnClickAppListener listener) {
        this.listener = listener;
    }

    private LinearLayout drawable_textView_container;
    private View tv_move_app_main;
    private View tv_delete_app_main;

    private LinearLayout linear_all_container;

    public RecyclerView move_app_container_main;

    public LinearLayoutManager mLinearLayoutManager;

    public MyMoveAppAdapter myMoveAppAdapter;

    /**
     * Handed to the adapter at construction; addItem goes through the adapter, but onItemClick and
     * onBackKeyDown change this list directly and then notify the adapter.
     */
    private List<ApplicationInfo> containerData;

    /** 默认动画时间 */
    private final int ANIM_DURATION = 500;

    /** app拖动状态 */
    private boolean isMovingApp = false;

    private ImageView deleteImg;
    private TextView deleteText;

    public boolean isMovingApp() {
        return isMovingApp;
    }

    public void setMovingApp(boolean movingApp) {
        isMovingApp = movingApp;
    }

    private void initView() {
        drawable_textView_container = (LinearLayout) findViewById(R.id.drawable_textView_container);
        tv_move_app_main = findViewById(R.id.tv_move_app_main);
        tv_delete_app_main = findViewById(R.id.tv_delete_app_main);
        // The delete icon and label sit inside the delete button view, so they are found there and
        // not from this layout's root.
        deleteImg = (ImageView) tv_delete_app_main.findViewById(R.id.delete_img);
        deleteText = (TextView) tv_delete_app_main.findViewById(R.id.delete_text);
    }

    private void initMoveAppContainer() {

        linear_all_container = (LinearLayout) findViewById(R.id.linear_all_container);
        move_app_container_main = (RecyclerView) findViewById(R.id.move_app_container_main);
        containerData = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myMoveAppAdapter = new MyMoveAppAdapter(containerData);
        myMoveAppAdapter.setOnItemClickedListener(this);
        move_app_container_main.setAdapter(myMoveAppAdapter);
        move_app_container_main.setLayoutManager(mLinearLayoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setChangeDuration(200);
        move_app_container_main.setItemAnimator(defaultItemAnimator);
    }

    public void addItem(ApplicationInfo appInfo) {
        // Inserting at index 0 puts the most recently added app first in the horizontal list.
        myMoveAppAdapter.addItem(appInfo, 0);
    }

    public int getMoveAppCount() {
        return containerData.size();
    }

    private final long CLICK_INTERVAL_TIME = 500;
    /**
     * Starting at 0 lets the first tap through, because the current time is far past 500 ms.
     */
    private long last_click_time = 0;

    @Override
    public void onItemClick(ApplicationInfo info) {
        //  防快速点击
        if (System.currentTimeMillis() - last_click_time > CLICK_INTERVAL_TIME) {
            // Updated only when a tap is accepted and the check is strict; after a tap at 1000 ms,
            // taps at 1300 and 1500 are ignored and one at 1501 passes.
            last_click_time = System.currentTimeMillis();
            synchronized (this) {
                if (listener != null) {
                    // true means the app was placed; false leaves the list as it is and shows the
                    // "page is full" toast.
                    if (listener.onClickApp(info)) {
                        // Removes the first element equal to info, then redraws every row because
                        // no position is known.
                        containerData.remove(info);
                        myMoveAppAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.page_is_full), Toast.LENGTH_LONG).show();
                    }
                    // Checked after either outcome; after a false result the list has not changed,
                    // so this fires only if it was already empty.
                    if (containerData.size() == 0) {
                        listener.onMoveOver();
                    }
                }
            }
        }
    }

    /**
     * 点击返回键
     */
    public void onBackKeyDown() {
        // Drops every pending app without calling onMoveOver and ends moving mode.
        containerData.clear();
        myMoveAppAdapter.notifyDataSetChanged();
        isMovingApp = false;
    }

    /**
     * linearlayout出来后调用此方法
     */
    public void onAnimEnd() {

        // Opening the sliding layout is skipped while an app is being moved.
        if (!isMovingApp)
            openOrCloseSlidLayout(true);
    }

    public void onAnimStart() {
    }

    /**
     * 打开或关闭slidingLayout时发送对应事件
     */
    private void openOrCloseSlidLayout(boolean isOpenSlidingLayout) {
        if (isOpenSlidingLayout) {
            // The payload is a plain String posted on the default EventBus instance.
            EventBus.getDefault().post("openSliding");
        } else {
            EventBus.getDefault().post("closeSliding");
        }
    }

    /**
     * 手机上方栏显示移动app和删除app按钮
     */
    public void displayTopButton(boolean isDeletable) {
        // Switches the delete button between its enabled and disabled icon, label and text colour;
        // the move button is left as it is.
        if (isDeletable) {
            deleteImg.setImageResource(R.drawable.thrapp_topbar_icon_deleteapp);
            deleteText.setText(R.string.DrawableCenterTextView_deleteApp_text);
            deleteText.setTextColor(Color.parseColor("#ffffffff"));
        } else {
            deleteImg.setImageResource(R.drawable.thrapp_topbar_icon_deleteapp_disable);
            deleteText.setText(R.string.DrawableCenterTextView_disable_deleteApp_text);
            deleteText.setTextColor(Color.parseColor("#4dffffff"));

        }
        // Slides the strip down from one container height above its place; this uses the current
        // height, which is 0 before the first layout, and then the slide has no distance.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -drawable_textView_container.getHeight(), 0);
        translateAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        translateAnimation.setDuration(ANIM_DURATION);
        drawable_textView_container.startAnimation(translateAnimation);
        drawable_textView_container.setVisibility(View.VISIBLE);
    }

    /**
     * 将手机上方栏的移动app和删除app按钮隐藏
     */
    public void hideTopButton() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -drawable_textView_container.getHeight());
        translateAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        translateAnimation.setDuration(ANIM_DURATION);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-out ends, the handle view is shown again unless an app move has
                // started in the meantime.
                if (!isMovingApp)
                    findViewById(R.id.handle_bottom).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        drawable_textView_container.startAnimation(translateAnimation);
        drawable_textView_container.setVisibility(View.GONE);
    }

    /**
     * Implemented by the owner of the move: onClickApp reports whether the tapped app could be
     * placed, and onMoveOver signals that the pending list has been emptied by taps.
     */
    public interface OnClickAppListener {
        boolean onClickApp(ApplicationInfo info);

        void onMoveOver();
    }

}
