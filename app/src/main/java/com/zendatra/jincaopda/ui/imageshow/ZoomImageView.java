/*
 * Draws its image through one Matrix. onLayout computes a fit-to-view base scale once per image.
 * The scale and gesture detectors then post scale and translate changes onto that matrix, and
 * fixBounds recenters or clamps the image after each change. Every touch goes to the scale
 * detector first, and one-finger gestures reach the gesture detector only when no pinch is in
 * progress.
 */
package com.zendatra.jincaopda.ui.imageshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动
 */
public class ZoomImageView extends ImageView {
    /**
     * Zoom ceiling as a multiple of mBaseScale, not an absolute scale.
     */
    private static final float MAX_SCALE = 4;
    private Matrix mMatrix = new Matrix();
    /**
     * Fit scale for the current image, and also the lowest scale pinch zoom allows.
     */
    private float mBaseScale = 1;
    /**
     * False until onLayout has sized the current image. Until then, touches fall back to
     * ImageView's own handling.
     */
    private boolean mInit;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: base 0.5, current 1.5 and factor 2 give 3, which is clamped to 0.5 × 4
                // = 2.
                float target = Math.max(mBaseScale, Math.min(getScale() * detector.getScaleFactor(), mBaseScale * MAX_SCALE));
                zoom(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles on double tap: a zoomed image goes back to base, otherwise it goes to
                // twice base, centred on the tap.
                zoom(isZoomed() ? mBaseScale : mBaseScale * 2, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are old position minus new, so they are negated to move the image
                // with the finger. fixBounds then cancels any move past an edge, and at base scale
                // it recenters, so dragging has no visible effect there.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Resetting mInit makes the next layout compute a base scale for the new image, and
        // requestLayout makes sure that layout happens.
        mInit = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        // Skips when already set up, when there is no image, when there is no intrinsic size (a
        // plain color drawable reports -1), or when the view is not yet measured.
        if (mInit || d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        // Fit-inside scale. Example: a 2000×1000 image in a 1000×1000 view gives min(0.5, 1.0) =
        // 0.5, so it shows as 1000×500 and fixBounds centres it vertically.
        mBaseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        // setScale replaces the whole matrix, dropping any earlier zoom or pan.
        mMatrix.setScale(mBaseScale, mBaseScale);
        fixBounds();
        mInit = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInit) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event so it can track a second finger going down.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        //放大时不让 ViewPager 翻页
        getParent().requestDisallowInterceptTouchEvent(isZoomed());
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads only the X scale. Every change here is uniform or a translation, so this value
        // stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The 1% margin keeps float error after returning to base from counting as zoomed.
        return getScale() > mBaseScale * 1.01f;
    }

    private void zoom(float target, float x, float y) {
        // postScale multiplies the current scale, so the factor is the ratio of target to current.
        // Example: current 1 and target 2 give 2. Scaling about (x, y) keeps that point fixed on
        // screen.
        float factor = target / getScale();
        mMatrix.postScale(factor, factor, x, y);
        fixBounds();
    }

    /**
     * 图片小于控件时居中，大于控件时不留空白边
     */
    private void fixBounds() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        // Maps the drawable's bounds through the matrix to get its on-screen rectangle, then
        // applies one corrective shift per axis.
        mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // The image fits within size, so it is centred. Example: start 100, end 300 and size
            // 1000 give (1000 - 100 - 300) / 2 = 300, moving it to 400 to 600.
            return (size - start - end) / 2;
        } else if (start > 0) {
            // The image is larger than size and leaves a gap before start, so it shifts back until
            // start lands on 0.
            return -start;
        } else if (end < size) {
            // The image leaves a gap after end, so it shifts forward until end lands on size.
            return size - end;
        }
        return 0;
    }
}
