// Stand-in for com.gyf.barlibrary.ImmersionBar (ImmersionBar 2.x, not served): plain status-bar styling, it sets
// the light/dark status bar font and pads the title bar by the status bar height; colour transforms are kept only.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

public class ImmersionBar {
    private final Activity mActivity;
    private final Fragment mFragment;
    private boolean mDarkFont;
    private int mTitleBarId;

    private ImmersionBar(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity(), fragment);
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        mDarkFont = darkFont;
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        mTitleBarId = viewId;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return this;
    }

    public ImmersionBar addTag(String tag) {
        return this;
    }

    public ImmersionBar statusBarAlpha(float alpha) {
        return this;
    }

    public ImmersionBar barAlpha(float alpha) {
        return this;
    }

    public ImmersionBar statusBarColorTransform(int colorRes) {
        return this;
    }

    public ImmersionBar navigationBarColorTransform(int colorRes) {
        return this;
    }

    public ImmersionBar addViewSupportTransformColor(View view) {
        return this;
    }

    /**
     * Only the light status-bar flag on API 23 and up and the title bar's top padding are applied
     * here; the status bar is not made transparent, and alpha, colour-transform and keyboard
     * settings are dropped, whereas ImmersionBar applies them in init.
     */
    public void init() {
        if (mActivity == null || mActivity.getWindow() == null) return;
        View decor = mActivity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = decor.getSystemUiVisibility();
            flags = mDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        if (mTitleBarId != 0) {
            View root = mFragment != null ? mFragment.getView() : decor;
            View bar = root == null ? null : root.findViewById(mTitleBarId);
            if (bar != null && bar.getTag(mTitleBarId) == null) {
                int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int height = id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
                bar.setTag(mTitleBarId, Boolean.TRUE);
                bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop() + height, bar.getPaddingRight(), bar.getPaddingBottom());
            }
        }
    }

    public void destroy() {
    }
}
