// Stand-in for SimplifySpan (cn.iwgang.simplifyspan.customspan.CustomClickableSpan): a ClickableSpan that keeps the
// unit's text color and reports clicks to the unit's listener.
package cn.iwgang.simplifyspan.customspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

public class CustomClickableSpan extends ClickableSpan {
    private final TextView textView;
    private final OnClickableSpanListener listener;

    public CustomClickableSpan(TextView textView, OnClickableSpanListener listener) {
        this.textView = textView;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onClick(textView, this);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
