// Stand-in for SimplifySpan (cn.iwgang.simplifyspan.unit.SpecialTextUnit): a piece of text with its size, color and
// click; spans() gives the spans SimplifySpanBuild sets over it.
package cn.iwgang.simplifyspan.unit;

import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;

/**
 * This unit keeps only size, color and click, whereas the library's unit also offers styles such
 * as background color, bold and underline.
 */
public class SpecialTextUnit {
    private final String text;
    private float textSize;
    private Integer textColor;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public SpecialTextUnit setTextSize(float sp) {
        textSize = sp;
        return this;
    }

    public SpecialTextUnit setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SpecialTextUnit setClickableUnit(SpecialClickableUnit unit) {
        clickableUnit = unit;
        return this;
    }

    public String getText() {
        return text;
    }

    public List<Object> spans() {
        List<Object> spans = new ArrayList<>();
        if (clickableUnit != null) {
            spans.add(new CustomClickableSpan(clickableUnit.textView, clickableUnit.listener));
            if (clickableUnit.textView != null) clickableUnit.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (textColor != null) spans.add(new ForegroundColorSpan(textColor));
        if (textSize > 0) spans.add(new AbsoluteSizeSpan(Math.round(textSize), true));
        return spans;
    }
}
