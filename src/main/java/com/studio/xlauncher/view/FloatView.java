/*
 * A floating assistive-touch button kept in a system overlay window and shared as one instance
 * from getInstance. display adds it, half transparent, at the left edge of the screen, with its
 * square size and top offset taken from dimension resources; dismiss removes it. onTouchEvent
 * drags the window with the finger and tells a tap from a long press by time and distance. It
 * calls the listeners stored by the overridden setOnClickListener and setOnLongClickListener, and
 * long presses reach theirs through LongPressRunnable posted to handler.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.LogUtils;

public class FloatView extends AppCompatImageView {
    private static final String tag = "FloatView";
    /**
     * Measured in raw screen pixels on each axis separately, not as a straight-line distance.
     */
    private static final int MOVE_LENGH = 50;                       // 可认为是点击无移动范围距离
    /**
     * A long press needs 500 ms and a tap needs less than 150 ms, so one gesture never fires both.
     */
    private static final long LONG_PRESS_TIME = 500;                // 长按事件触发时间

    private static FloatView instance;

    private float mTouchX;                                          // 手指在View上的X坐标
    private float mTouchY;                                          // 手指在View上的Y坐标
    private float mStartX;                                          // 按下时手指在屏幕上的X坐标
    private float mStartY;                                          // 按下时手指在屏幕上的Y坐标
    private float x;                                                // 悬浮窗左上角的X坐标
    private float y;                                                // 悬浮窗左上角的Y坐标

    private long downTime = 0;                                      // 手指按下的时间戳
    private long upTime = 0;                                        // 手指放开的时间戳

    private WindowManager windowManager;                            // 悬浮窗管理
    private WindowManager.LayoutParams windowManagerParams;         // 悬浮窗布局参数
    /**
     * Uses the Looper of the thread that builds the singleton.
     */
    private Handler handler = new Handler();                        // 处理长按事件的Handler
    private LongPressRunnable mLongPressRunnable;
    private boolean isVisible = false;

    private int viewWidth;                                          // View测量的宽
    private int viewHeight;                                         // View测量的高

    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;

    private FloatView(Context context) {
        super(context);
        init();
    }

    private FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static FloatView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatView(context);
        }
        return instance;
    }

    private void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = new WindowManager.LayoutParams();
        mLongPressRunnable = new LongPressRunnable();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void display() {
        if (!isVisible) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            windowManagerParams.format = PixelFormat.RGBA_8888;
            // FLAG_LAYOUT_IN_SCREEN makes x and y relative to the whole screen, matching the raw
            // touch coordinates used while dragging; FLAG_NOT_TOUCH_MODAL lets touches outside the
            // button reach other windows.
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // Width and height both take dp_70, which makes the button square; y takes dp_85.
            int viewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp_70);
            int statusHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_85);
            windowManagerParams.x = 0;
            windowManagerParams.y = statusHeight;
            windowManagerParams.width = viewWidth;
            windowManagerParams.height = viewWidth;
            windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
            setImageResource(R.drawable.btn_assistive_touch);
            setAlpha(0.5f);
            windowManager.addView(this, windowManagerParams);
            isVisible = true;
        }
    }

    public void dismiss() {
        LogUtils.i("FloatView", "dismiss");
        if (isVisible) {
            windowManager.removeViewImmediate(this);
            isVisible = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    // 处理触摸事件，实现悬浮窗拖动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // 初始化X,Y坐标
                mTouchX = event.getX();
                mTouchY = event.getY();
                // 初始化起始X,Y坐标
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                // The long-press runnable is cancelled by a move beyond MOVE_LENGH, by up or by cancel.
                handler.postDelayed(mLongPressRunnable, LONG_PRESS_TIME);// 使用Handle发送一个延时500毫秒的消息，也就是长按500毫秒后执行
                setAlpha(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算拖动距离
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Keeps the touched point under the finger: touched at (30, 40) in the view with
                // the finger at screen (500, 900), the window moves to (470, 860).
                x = rawX - mTouchX;
                y = rawY - mTouchY;
                windowManagerParams.x = (int) x;
                windowManagerParams.y = (int) y;
                windowManager.updateViewLayout(this, windowManagerParams);
                // Below this distance the window still follows the finger; past it only the long
                // press is cancelled.
                if (Math.abs(rawX - mStartX) > MOVE_LENGH || Math.abs(rawY - mStartY) > MOVE_LENGH) {
                    handler.removeCallbacks(mLongPressRunnable); // 长按移动距离超出范围之后，取消长按事件
                }
                break;

            case MotionEvent.ACTION_UP:
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                upTime = System.currentTimeMillis();
                // Released after 120 ms and 10 pixels away, it counts as a click; released after
                // 200 ms, it does not, whatever the distance.
                if (upTime - downTime < 150) { // 如果时间已经小于150毫秒
                    if (Math.abs(upRawX - mStartX) < MOVE_LENGH && Math.abs(upRawY - mStartY) < MOVE_LENGH
                            && mClickListener != null) {
                        // 如果移动的范围小于50，认为是点击事件
                        mClickListener.onClick(this);
                    }
                }
                mStartY = 0;
                mStartX = 0;

                // After release no long press can still fire, whether or not it already ran.
                handler.removeCallbacks(mLongPressRunnable);
                setAlpha(0.5f);
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(mLongPressRunnable);
                setAlpha(0.5f);
                break;
        }
        // Always consumes the event and never calls super, so View's own click and long-click
        // handling does not run; the stored listeners are the only ones called.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored instead of passed to View, so the listener fires only through the tap test in
        // onTouchEvent.
        mClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Called only from LongPressRunnable, after LONG_PRESS_TIME of holding without moving past
        // MOVE_LENGH.
        mLongClickListener = listener;
    }

    /**
     * Posted to handler. It runs on the thread whose looper created that handler.
     */
    public class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(FloatView.this);
            }
        }
    }
}
