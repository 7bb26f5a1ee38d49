// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigator lays the adapter's titles out in a row
// (equal widths in adjust mode, else scrolling), clicks go to the titles' own listeners, and the selection and
// the indicator follow the page events.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * Builds its views in init only after onAttachToMagicIndicator. Each layout pass then gives the
 * titles' bounds to the indicator and scrolls the selected title to the centre.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private boolean mAdjustMode, mAttached;
    private CommonNavigatorAdapter mAdapter;
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private final List<PositionData> mPositions = new ArrayList<>();
    private int mSelected, mState;

    public CommonNavigator(Context context) { super(context); }

    public boolean isAdjustMode() { return mAdjustMode; }

    public void setAdjustMode(boolean adjustMode) { mAdjustMode = adjustMode; }

    public CommonNavigatorAdapter getAdapter() { return mAdapter; }

    /**
     * Unlike the library's CommonNavigator, which registers a data set observer on the adapter,
     * this stub only keeps the reference. A later notifyDataSetChanged therefore does not rebuild
     * the titles; they are rebuilt only on attach or by setting an adapter while attached.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        if (mAttached) init();
    }

    private void init() {
        removeAllViews();
        mTitles.clear();
        mScrollView = new HorizontalScrollView(getContext());
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFillViewport(mAdjustMode);
        FrameLayout content = new FrameLayout(getContext());
        mScrollView.addView(content, new LayoutParams(mAdjustMode ? -1 : -2, -1));
        mTitleContainer = new LinearLayout(getContext());
        content.addView(mTitleContainer, new LayoutParams(mAdjustMode ? -1 : -2, -1));
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            mTitles.add(title);
            mTitleContainer.addView((View) title, mAdjustMode ? new LinearLayout.LayoutParams(0, -1, 1f) : new LinearLayout.LayoutParams(-2, -1));
        }
        mIndicator = mAdapter == null ? null : mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) content.addView((View) mIndicator, new LayoutParams(-1, -1));
        addView(mScrollView, new LayoutParams(-1, -1));
        onPageSelected(mSelected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) return;
        mPositions.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData d = new PositionData();
            d.mLeft = v.getLeft(); d.mTop = v.getTop(); d.mRight = v.getRight(); d.mBottom = v.getBottom();
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView m = (IMeasurablePagerTitleView) v;
                d.mContentLeft = m.getContentLeft(); d.mContentTop = m.getContentTop();
                d.mContentRight = m.getContentRight(); d.mContentBottom = m.getContentBottom();
            } else {
                d.mContentLeft = d.mLeft; d.mContentTop = d.mTop; d.mContentRight = d.mRight; d.mContentBottom = d.mBottom;
            }
            mPositions.add(d);
        }
        if (mIndicator != null) mIndicator.onPositionDataProvide(mPositions);
        scrollToSelected();
    }

    private void scrollToSelected() {
        if (mAdjustMode || mSelected >= mPositions.size()) return;
        mScrollView.smoothScrollTo(mPositions.get(mSelected).horizontalCenter() - getWidth() / 2, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int n = mTitles.size();
        for (int i = 0; i < n; i++) {
            if (i == position) mTitles.get(i).onLeave(i, n, positionOffset, true);
            else if (i == position + 1) mTitles.get(i).onEnter(i, n, positionOffset, true);
            else mTitles.get(i).onLeave(i, n, 1f, true);
        }
        if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        int n = mTitles.size();
        for (int i = 0; i < n; i++) {
            IPagerTitleView t = mTitles.get(i);
            if (i == position) t.onSelected(i, n); else t.onDeselected(i, n);
            if (mState == ViewPager.SCROLL_STATE_IDLE && i == position) t.onEnter(i, n, 1f, true);
            else if (mState == ViewPager.SCROLL_STATE_IDLE) t.onLeave(i, n, 1f, true);
        }
        if (mIndicator != null) mIndicator.onPageSelected(position);
        scrollToSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) onPageSelected(mSelected);
        if (mIndicator != null) mIndicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onAttachToMagicIndicator() { mAttached = true; init(); }

    @Override
    public void onDetachFromMagicIndicator() { mAttached = false; }
}
