// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a title drawn in the text colour, with the part
// the selection has covered drawn again in the clip colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.view.View;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class ClipPagerTitleView extends View implements IMeasurablePagerTitleView {
    private String mText = "";
    private int mTextColor, mClipColor;
    private boolean mLeftToRight;
    private float mClipPercent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipPagerTitleView(Context context) {
        super(context);
        mPaint.setTextSize(UIUtil.dip2px(context, 16));
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
    }

    public String getText() { return mText; }

    public void setText(String text) { mText = text == null ? "" : text; requestLayout(); invalidate(); }

    public void setTextColor(int textColor) { mTextColor = textColor; invalidate(); }

    public void setClipColor(int clipColor) { mClipColor = clipColor; invalidate(); }

    private int textWidth() { return (int) mPaint.measureText(mText); }

    private int textHeight() { Paint.FontMetrics fm = mPaint.getFontMetrics(); return (int) (fm.bottom - fm.top); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(textWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(textHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        if (canvas == null) return;
        float x = (getWidth() - textWidth()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float y = (getHeight() - fm.ascent - fm.descent) / 2f;
        mPaint.setColor(mTextColor);
        canvas.drawText(mText, x, y, mPaint);
        canvas.save();
        float w = getWidth() * mClipPercent;
        if (mLeftToRight) canvas.clipRect(0, 0, w, getHeight());
        else canvas.clipRect(getWidth() - w, 0, getWidth(), getHeight());
        mPaint.setColor(mClipColor);
        canvas.drawText(mText, x, y, mPaint);
        canvas.restore();
    }

    @Override public void onSelected(int index, int totalCount) {}

    @Override public void onDeselected(int index, int totalCount) {}

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        mLeftToRight = !leftToRight;
        mClipPercent = 1f - leavePercent;
        invalidate();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        mLeftToRight = leftToRight;
        mClipPercent = enterPercent;
        invalidate();
    }

    @Override public int getContentLeft() { return getLeft() + getWidth() / 2 - textWidth() / 2; }

    @Override public int getContentTop() { return getHeight() / 2 - textHeight() / 2; }

    @Override public int getContentRight() { return getLeft() + getWidth() / 2 + textWidth() / 2; }

    @Override public int getContentBottom() { return getHeight() / 2 + textHeight() / 2; }
}
