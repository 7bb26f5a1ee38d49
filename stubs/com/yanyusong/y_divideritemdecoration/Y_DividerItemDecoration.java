// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration): per-item
// side lines from getDivider(position): offsets the item and paints each line in its color.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private int px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    private int width(Y_Divider.Line line) {
        return line == null ? 0 : px(line.widthDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider d = getDivider(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
        if (d == null) d = new Y_Divider();
        outRect.set(width(d.lines[0]), width(d.lines[1]), width(d.lines[2]), width(d.lines[3]));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            Y_Divider d = getDivider(((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition());
            if (d == null) continue;
            for (int s = 0; s < 4; s++) {
                Y_Divider.Line l = d.lines[s];
                if (l == null || l.color == 0) continue;
                paint.setColor(l.color);
                int w = px(l.widthDp), a = px(l.startPaddingDp), b = px(l.endPaddingDp);
                int left = v.getLeft(), top = v.getTop(), right = v.getRight(), bottom = v.getBottom();
                if (s == 0) c.drawRect(left - w, top + a, left, bottom - b, paint);
                else if (s == 1) c.drawRect(left + a, top - w, right - b, top, paint);
                else if (s == 2) c.drawRect(right, top + a, right + w, bottom - b, paint);
                else c.drawRect(left + a, bottom, right - b, bottom + w, paint);
            }
        }
    }
}
