// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration.Y_Divider): the side lines of one item.
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {
    final Line[] lines = new Line[4];

    static final class Line {
        final int color;
        final float widthDp, startPaddingDp, endPaddingDp;

        Line(int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
