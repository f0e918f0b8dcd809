package com.melbeno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring round a disc filled with the current color. A touch on the ring makes the hue under
 * the finger the current color; a tap on the disc reports that color to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    // Hues round the ring, clockwise from the right, back to the first
    private static final int[] COLORS = new int[] {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
    };

    private final OnColorChangedListener mListener;
    private final Paint mPaint;
    private final Paint mCenterPaint;
    // Sizes in pixels: half the view's side and the disc's radius
    private final float mCenter;
    private final float mCenterRadius;
    private boolean mTrackingCenter;

    public ColorPickerView(Context context, OnColorChangedListener listener, int color) {
        super(context);
        mListener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        mCenter = 100 * density;
        mCenterRadius = 32 * density;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(new SweepGradient(0, 0, COLORS, null));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(32 * density);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(color);
    }

    public void setCenterPaintColor(int color) {
        mCenterPaint.setColor(color);
        invalidate();
    }

    public int getCenterPaintColor() {
        return mCenterPaint.getColor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (mCenter * 2), (int) (mCenter * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = mCenter - mPaint.getStrokeWidth() / 2;
        canvas.translate(mCenter, mCenter);
        canvas.drawCircle(0, 0, r, mPaint);
        canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - mCenter;
        float y = event.getY() - mCenter;
        boolean inCenter = Math.hypot(x, y) <= mCenterRadius;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTrackingCenter = inCenter;
                // falls through: a touch on the ring picks at once
            case MotionEvent.ACTION_MOVE:
                if (!mTrackingCenter) {
                    // atan2 runs clockwise on screen, as the ring does; a turn maps to 0..1
                    float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
                    setCenterPaintColor(interpColor(unit < 0 ? unit + 1 : unit));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTrackingCenter && inCenter) {
                    mListener.colorChanged(getCenterPaintColor());
                }
                mTrackingCenter = false;
                break;
        }
        return true;
    }

    private static int interpColor(float unit) {
        float p = unit * (COLORS.length - 1);
        int i = Math.min((int) p, COLORS.length - 2);
        p -= i;
        int c0 = COLORS[i];
        int c1 = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * p),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * p),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * p));
    }
}
