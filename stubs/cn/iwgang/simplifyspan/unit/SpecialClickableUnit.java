// Stand-in for SimplifySpan (cn.iwgang.simplifyspan.unit.SpecialClickableUnit): the TextView and listener of a clickable unit.
package cn.iwgang.simplifyspan.unit;

import android.widget.TextView;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

public class SpecialClickableUnit {
    final TextView textView;
    final OnClickableSpanListener listener;

    public SpecialClickableUnit(TextView textView, OnClickableSpanListener listener) {
        this.textView = textView;
        this.listener = listener;
    }
}
