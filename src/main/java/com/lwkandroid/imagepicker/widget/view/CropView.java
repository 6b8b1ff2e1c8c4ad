/*
 * Crops a picture interactively. setBitmap and onSizeChanged both go through layoutRects, which
 * sets the shared mImageRect, mFrameRect and mMaxFrameWidth. Touch events feed the scale detector,
 * whose pinch goes to scaleFrame, and single-finger moves go to moveFrame. Both routines clamp
 * through keepFrameInImage and then invalidate, so onDraw repaints the picture, the dark mask, the
 * frame and optional thirds guides. getCropRect converts the frame back to bitmap pixels using the
 * same uniform scale the layout used.
 */
package com.lwkandroid.imagepicker.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame of a fixed ratio over it. Dragging moves
 * the frame, pinching resizes it; the frame always stays inside the picture. getCropRect gives the
 * frame in the picture's own pixels.
 */
public class CropView extends View
{
    private static final String tag = "CropView";
    /**
     * The frame never gets smaller than this share of its largest size.
     */
    private static final float MIN_FRAME_SCALE = 0.2f;

    private Bitmap mBitmap;
    /**
     * The frame ratio starts at 1:1 and changes only in setBitmap. Only the quotient mAspectX /
     * mAspectY is ever used.
     */
    private int mAspectX = 1;
    private int mAspectY = 1;
    private boolean mNeedGuideLine;

    /**
     * Where the picture is drawn, and the frame, both in view coordinates.
     */
    private final RectF mImageRect = new RectF();
    private final RectF mFrameRect = new RectF();
    /**
     * This is the width of the largest frame of the ratio that fits the drawn picture. It is set
     * by layoutRects and is both the pinch ceiling and the base of the pinch floor.
     */
    private float mMaxFrameWidth;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ScaleGestureDetector mScaleDetector;
    /**
     * This is the previous pointer position. Drag deltas in onTouchEvent are measured from it.
     */
    private float mLastX;
    private float mLastY;

    public CropView(Context context)
    {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mMaskPaint.setColor(Color.argb(160, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
        mGuidePaint.setColor(Color.argb(180, 255, 255, 255));
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setStrokeWidth(2);
        // Every event is passed to this detector. onScale receives the factor since the last
        // accepted scale event, and returning true makes the next factor relative to this one, so
        // scaleFrame applies small incremental changes.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                scaleFrame(detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * The picture to crop and the frame's ratio (aspectX:aspectY; a ratio of 0 takes the picture's).
     */
    public void setBitmap(Bitmap bitmap, int aspectX, int aspectY)
    {
        mBitmap = bitmap;
        // If either value is not positive, the ratio is taken from the bitmap, e.g. 4000x3000
        // gives 4:3. With a null bitmap, the previous ratio stays.
        if (aspectX > 0 && aspectY > 0)
        {
            mAspectX = aspectX;
            mAspectY = aspectY;
        } else if (bitmap != null)
        {
            mAspectX = bitmap.getWidth();
            mAspectY = bitmap.getHeight();
        }
        // This resets the frame to the largest centred one. Before the first layout, getWidth() is
        // 0, so the rects are emptied here and filled later by onSizeChanged.
        layoutRects(getWidth(), getHeight());
        invalidate();
    }

    public void setNeedGuideLine(boolean needGuideLine)
    {
        mNeedGuideLine = needGuideLine;
        invalidate();
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * The frame in picture pixels, or null while nothing is laid out.
     */
    public Rect getCropRect()
    {
        // The result is null without a bitmap or before layout, and also when clamping leaves no
        // area.
        if (mBitmap == null || mImageRect.width() <= 0 || mFrameRect.width() <= 0)
        {
            return null;
        }
        // Bitmap pixels per view pixel. It is the same on both axes because layoutRects scaled the
        // picture uniformly. Example: a 2000 px wide bitmap drawn 500 px wide gives 4, so a frame
        // edge 10 px right of the image's left edge maps to x = 40.
        float scale = mBitmap.getWidth() / mImageRect.width();
        int left = Math.round((mFrameRect.left - mImageRect.left) * scale);
        int top = Math.round((mFrameRect.top - mImageRect.top) * scale);
        int right = Math.round((mFrameRect.right - mImageRect.left) * scale);
        int bottom = Math.round((mFrameRect.bottom - mImageRect.top) * scale);
        // Rounding can push an edge one pixel past the bitmap, so each side is clamped to the
        // bitmap bounds.
        Rect rect = new Rect(Math.max(0, left), Math.max(0, top),
                Math.min(mBitmap.getWidth(), right), Math.min(mBitmap.getHeight(), bottom));
        return rect.width() > 0 && rect.height() > 0 ? rect : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change discards the user's frame and lays out the largest centred frame again.
        layoutRects(w, h);
    }

    /**
     * Fits the picture into the view, then puts the largest frame of the ratio in its middle.
     */
    private void layoutRects(int viewWidth, int viewHeight)
    {
        if (mBitmap == null || viewWidth <= 0 || viewHeight <= 0)
        {
            mImageRect.setEmpty();
            mFrameRect.setEmpty();
            return;
        }
        // This is a uniform fit into the view. Example: a 1080x1920 view and a 4000x3000 bitmap
        // give scale = min(0.27, 0.64) = 0.27, so the image is 1080x810 at left 0, top 555.
        float scale = Math.min((float) viewWidth / mBitmap.getWidth(), (float) viewHeight / mBitmap.getHeight());
        float imgW = mBitmap.getWidth() * scale;
        float imgH = mBitmap.getHeight() * scale;
        float imgLeft = (viewWidth - imgW) / 2f;
        float imgTop = (viewHeight - imgH) / 2f;
        mImageRect.set(imgLeft, imgTop, imgLeft + imgW, imgTop + imgH);

        // The frame starts at full image width, and if that is too tall it takes full height
        // instead. Example: a 1:1 ratio in a 1080x810 image gives frameH 1080 > 810, so the frame
        // becomes 810x810.
        float ratio = (float) mAspectX / mAspectY;
        float frameW = imgW;
        float frameH = frameW / ratio;
        if (frameH > imgH)
        {
            frameH = imgH;
            frameW = frameH * ratio;
        }
        mMaxFrameWidth = frameW;
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mFrameRect.set(cx - frameW / 2f, cy - frameH / 2f, cx + frameW / 2f, cy + frameH / 2f);
    }

    private void scaleFrame(float factor)
    {
        // Pinches before layout, when the frame is empty, are ignored.
        if (mFrameRect.isEmpty())
        {
            return;
        }
        float ratio = (float) mAspectX / mAspectY;
        float newW = mFrameRect.width() * factor;
        // The clamp is applied to the width, and the height is derived from it. This keeps the
        // ratio, and because mMaxFrameWidth fits inside the image, the height never exceeds it
        // either.
        newW = Math.max(mMaxFrameWidth * MIN_FRAME_SCALE, Math.min(mMaxFrameWidth, newW));
        float newH = newW / ratio;
        float cx = mFrameRect.centerX();
        float cy = mFrameRect.centerY();
        // The resize keeps the frame's centre, which can push an edge past the picture.
        // keepFrameInImage then shifts it back.
        mFrameRect.set(cx - newW / 2f, cy - newH / 2f, cx + newW / 2f, cy + newH / 2f);
        keepFrameInImage();
        invalidate();
    }

    private void moveFrame(float dx, float dy)
    {
        mFrameRect.offset(dx, dy);
        keepFrameInImage();
        invalidate();
    }

    private void keepFrameInImage()
    {
        // This shifts the frame without resizing it. That is enough because the frame is never
        // wider or taller than the image. Example: frame left 5 and image left 20 give dx = 15.
        float dx = 0;
        float dy = 0;
        if (mFrameRect.left < mImageRect.left)
        {
            dx = mImageRect.left - mFrameRect.left;
        } else if (mFrameRect.right > mImageRect.right)
        {
            dx = mImageRect.right - mFrameRect.right;
        }
        if (mFrameRect.top < mImageRect.top)
        {
            dy = mImageRect.top - mFrameRect.top;
        } else if (mFrameRect.bottom > mImageRect.bottom)
        {
            dy = mImageRect.bottom - mFrameRect.bottom;
        }
        mFrameRect.offset(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without a bitmap, touches get the default View handling.
        if (mBitmap == null)
        {
            return super.onTouchEvent(event);
        }
        // The detector must see every event, including down and up, to track pointer spans.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The frame is not dragged during a pinch or with several fingers down. The last
                // position is still updated so the drag does not jump when it resumes.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1)
                {
                    moveFrame(event.getX() - mLastX, event.getY() - mLastY);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen goes on dragging from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            default:
                break;
        }
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn until a bitmap is set and laid out.
        if (mBitmap == null || mImageRect.isEmpty())
        {
            return;
        }
        // A null source rect draws the whole bitmap scaled into mImageRect.
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        // Darkens the picture outside the frame.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrameRect.top, mMaskPaint);
        canvas.drawRect(mImageRect.left, mFrameRect.bottom, mImageRect.right, mImageRect.bottom, mMaskPaint);
        // The top and bottom bands span the full image width, while the side bands cover only the
        // frame's height, so no area is darkened twice.
        canvas.drawRect(mImageRect.left, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mMaskPaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, mImageRect.right, mFrameRect.bottom, mMaskPaint);
        canvas.drawRect(mFrameRect, mFramePaint);
        if (mNeedGuideLine)
        {
            float w3 = mFrameRect.width() / 3f;
            float h3 = mFrameRect.height() / 3f;
            for (int i = 1; i < 3; i++)
            {
                canvas.drawLine(mFrameRect.left + w3 * i, mFrameRect.top, mFrameRect.left + w3 * i, mFrameRect.bottom, mGuidePaint);
                canvas.drawLine(mFrameRect.left, mFrameRect.top + h3 * i, mFrameRect.right, mFrameRect.top + h3 * i, mGuidePaint);
            }
        }
    }
}
