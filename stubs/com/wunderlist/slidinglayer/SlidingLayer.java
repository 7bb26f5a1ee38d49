// Stand-in for SlidingLayer (com.wunderlist.slidinglayer.SlidingLayer): a panel stuck to one side of its parent,
// closed (slid out of view) until openLayer() slides it in.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
    public static final int STICK_TO_RIGHT = -1, STICK_TO_LEFT = -2, STICK_TO_TOP = -4, STICK_TO_BOTTOM = -5;
    private int stickTo = STICK_TO_RIGHT;
    private boolean opened;
    private int shadowSize;
    private Drawable shadowDrawable;

    /**
     * XML attributes such as the stick-to side are not read here, unlike the library.
     */
    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
        if (!opened) requestLayout();
    }

    public void setShadowSizeRes(int resId) {
        setShadowSize(getResources().getDimensionPixelSize(resId));
    }

    /**
     * Shadow size and drawable are stored but never drawn in this stub; the library paints the
     * shadow along the layer's edge.
     */
    public void setShadowSize(int size) {
        shadowSize = size;
        invalidate();
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!opened) place();
    }

    private void place() {
        setTranslationX(stickTo == STICK_TO_RIGHT ? getWidth() : stickTo == STICK_TO_LEFT ? -getWidth() : 0);
        setTranslationY(stickTo == STICK_TO_BOTTOM ? getHeight() : stickTo == STICK_TO_TOP ? -getHeight() : 0);
    }

    public void openLayer(boolean smoothAnimation) {
        opened = true;
        setVisibility(VISIBLE);
        if (smoothAnimation) animate().translationX(0).translationY(0).setDuration(250).start();
        else {
            setTranslationX(0);
            setTranslationY(0);
        }
    }
}
