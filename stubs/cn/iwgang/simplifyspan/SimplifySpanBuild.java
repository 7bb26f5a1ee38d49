// Stand-in for SimplifySpan (cn.iwgang.simplifyspan.SimplifySpanBuild): appends text units and builds a
// SpannableStringBuilder carrying their spans.
package cn.iwgang.simplifyspan;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

/**
 * Only SpecialTextUnit can be appended in this stub, while the library's builder also appends
 * plain strings.
 */
public class SimplifySpanBuild {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild append(SpecialTextUnit unit) {
        int start = builder.length();
        builder.append(unit.getText());
        for (Object span : unit.spans()) builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
