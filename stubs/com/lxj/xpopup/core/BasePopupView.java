// Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView): a dimmed overlay added to the activity's content;
// the implementation layout (getImplLayoutId) is inflated and initPopupContent() runs on first show.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private final int mGravity;
    private boolean mCreated;
    protected final FrameLayout mContainer;

    public BasePopupView(Context context, int gravity) {
        super(context);
        mGravity = gravity;
        setBackgroundColor(0x7f000000);
        setClickable(true);
        setOnClickListener(v -> dismiss());
        mContainer = new FrameLayout(context);
        mContainer.setClickable(true);
        addView(mContainer, new LayoutParams(gravity == android.view.Gravity.CENTER ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void initPopupContent() {
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /**
     * The popup is attached and removed at once, with no show or dismiss animation, unlike XPopup,
     * which animates both.
     */
    public void doShow() {
        if (getParent() != null) return;
        if (!mCreated) {
            mCreated = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), mContainer, true);
            initPopupContent();
        }
        ViewGroup root = activityOf(getContext()).findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
