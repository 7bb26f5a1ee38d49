// Stand-in for RWidget (com.ruffian.library.widget.helper.RImageViewHelper): holds the corner radii (px) of an RImageView.
package com.ruffian.library.widget.helper;

import android.view.View;

/**
 * Holds eight radii, an x,y pair per corner, clockwise from top-left.
 */
public class RImageViewHelper {
    private final View view;
    private final float[] radii = new float[8];

    public RImageViewHelper(View view) {
        this.view = view;
    }

    public void setCorner(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        view.invalidate();
    }

    public float[] getRadii() {
        return radii;
    }
}
