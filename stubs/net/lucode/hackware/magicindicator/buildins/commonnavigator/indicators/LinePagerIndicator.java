// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a line under the selected title
// (title width, text width or a fixed width), sliding and changing colour with the page scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode;
    private float mYOffset, mLineHeight, mLineWidth;
    private final List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private int mPosition, mState, mSelected;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 16);
    }

    public int getMode() { return mMode; }

    public void setMode(int mode) { mMode = mode; update(); }

    public float getYOffset() { return mYOffset; }

    public void setYOffset(float yOffset) { mYOffset = yOffset; update(); }

    public float getLineHeight() { return mLineHeight; }

    public void setLineHeight(float lineHeight) { mLineHeight = lineHeight; update(); }

    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors) mColors.add(c);
        update();
    }

    private float edge(PositionData d, boolean left) {
        if (mMode == MODE_WRAP_CONTENT) return left ? d.mContentLeft : d.mContentRight;
        if (mMode == MODE_EXACTLY) return d.horizontalCenter() + (left ? -mLineWidth : mLineWidth) / 2;
        return left ? d.mLeft : d.mRight;
    }

    private void update() {
        if (!mColors.isEmpty()) {
            int n = mColors.size();
            mPaint.setColor((Integer) mEvaluator.evaluate(mOffset, mColors.get(mPosition % n), mColors.get((mPosition + 1) % n)));
        }
        if (!mPositions.isEmpty()) {
            PositionData a = mPositions.get(Math.min(mPosition, mPositions.size() - 1));
            PositionData b = mPositions.get(Math.min(mPosition + 1, mPositions.size() - 1));
            mRect.left = edge(a, true) + (edge(b, true) - edge(a, true)) * mOffset;
            mRect.right = edge(a, false) + (edge(b, false) - edge(a, false)) * mOffset;
            mRect.bottom = getHeight() - mYOffset;
            mRect.top = mRect.bottom - mLineHeight;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { update(); }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mPositions.isEmpty()) canvas.drawRoundRect(mRect, mLineHeight / 2, mLineHeight / 2, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = Math.max(position, 0);
        mOffset = positionOffset;
        update();
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        if (mState == ViewPager.SCROLL_STATE_IDLE) { mPosition = position; mOffset = 0f; update(); }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) onPageSelected(mSelected);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) { mPositions = dataList; update(); }
}
