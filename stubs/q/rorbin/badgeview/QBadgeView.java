// Stand-in for BadgeView (q.rorbin.badgeview.QBadgeView): bindTarget puts a red badge on the target's top-right
// corner (drawn in the target's overlay): the number (99+ above 99), a dot for -1, nothing for 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws as a Drawable in the target's overlay. A weak map keeps one badge per view, so binding
 * again replaces the older badge.
 */
public class QBadgeView extends Drawable implements Badge {
    private static final Map<View, QBadgeView> BOUND = new WeakHashMap<>();
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private float padding;
    private View target;

    public QBadgeView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        padding = 5 * density;
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The library's QBadgeView is a View that wraps the target in a container; this stub leaves
     * the view hierarchy unchanged.
     */
    public Badge bindTarget(View target) {
        QBadgeView old = BOUND.put(target, this);
        if (old != null) target.getOverlay().remove(old);
        this.target = target;
        setBounds(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> setBounds(0, 0, r - l, b - t));
        target.getOverlay().add(this);
        return this;
    }

    public String getBadgeText() {
        return number > 99 ? "99+" : number > 0 ? String.valueOf(number) : "";
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        if (target != null) target.invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? padding * density : padding;
        if (target != null) target.invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (number == 0 || BOUND.get(target) != this) return;
        String text = getBadgeText();
        float h = text.isEmpty() ? padding * 2 : paint.getTextSize() + padding * 2;
        float w = text.isEmpty() ? h : Math.max(h, paint.measureText(text) + padding * 2);
        RectF r = new RectF(getBounds().right - w, 0, getBounds().right, h);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(r, h / 2, h / 2, paint);
        if (!text.isEmpty()) {
            paint.setColor(Color.WHITE);
            canvas.drawText(text, r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
