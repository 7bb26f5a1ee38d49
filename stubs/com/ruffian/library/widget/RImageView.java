// Stand-in for RWidget (com.ruffian.library.widget.RImageView): an ImageView clipped to the corners set through its helper.
package com.ruffian.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ruffian.library.widget.helper.RImageViewHelper;

public class RImageView extends ImageView {
    private final RImageViewHelper helper = new RImageViewHelper(this);
    private final Path path = new Path();

    public RImageView(Context context) {
        this(context, null);
    }

    /**
     * XML corner and border attributes are not read here, unlike RWidget; corners come only from
     * the helper's radii.
     */
    public RImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RImageViewHelper getHelper() {
        return helper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), helper.getRadii(), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
