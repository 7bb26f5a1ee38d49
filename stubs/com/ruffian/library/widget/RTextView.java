// Stand-in for RWidget (com.ruffian.library.widget.RTextView): used by the app as a plain TextView.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RTextView extends TextView {
    public RTextView(Context context, AttributeSet attrs) {
        // RWidget's custom attributes in attrs are ignored here, unlike the library.
        super(context, attrs);
    }
}
