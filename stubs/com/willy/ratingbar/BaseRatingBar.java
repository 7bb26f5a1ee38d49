// Stand-in for SimpleRatingBar (com.willy.ratingbar): a row of five stars drawn as paths, filled up to the rating
// (half-star steps); touching sets the rating and calls the listener.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private static final int STARS = 5;
    private float mRating;
    private OnRatingChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();

    public BaseRatingBar(Context context) { this(context, null); }

    /**
     * XML attributes such as star count, rating, step size and star drawables are ignored, unlike
     * the library; there are always five path-drawn stars in half-star steps.
     */
    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "clickable") == null) setClickable(true);
    }

    public float getRating() { return mRating; }

    public void setRating(float rating) {
        float r = Math.max(0f, Math.min(STARS, Math.round(rating * 2) / 2f));
        if (r == mRating) return;
        mRating = r;
        invalidate();
        if (mListener != null) mListener.onRatingChange(this, r);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) { mListener = listener; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (16 * getResources().getDisplayMetrics().density);
        int h = resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int w = resolveSize((h - getPaddingTop() - getPaddingBottom()) * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float starSize() {
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        if (size <= 0) return;
        mStar.reset();
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * i / 5 - Math.PI / 2;
            float r = (i % 2 == 0 ? 0.5f : 0.2f) * size;
            float x = size / 2 + (float) (r * Math.cos(a)), y = size / 2 + (float) (r * Math.sin(a)) + size * 0.05f;
            if (i == 0) mStar.moveTo(x, y); else mStar.lineTo(x, y);
        }
        mStar.close();
        for (int i = 0; i < STARS; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * size, getPaddingTop());
            mPaint.setColor(0xFFDDDDDD);
            canvas.drawPath(mStar, mPaint);
            float fill = Math.max(0f, Math.min(1f, mRating - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, size * fill, size);
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStar, mPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) return false;
        float size = starSize();
        if (size > 0 && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {
            setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / size * 2) / 2f);
            if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        }
        return true;
    }
}
