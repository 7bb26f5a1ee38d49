// Stand-in for UIWidget (com.aries.ui.widget): the dialog base class with chained window settings.
package com.aries.ui.widget;

import android.app.Dialog;
import android.content.Context;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BasisDialog<T extends BasisDialog> extends Dialog {
    public BasisDialog(Context context) { super(context); }

    public T setDimAmount(float dimAmount) {
        if (getWindow() != null) getWindow().setDimAmount(dimAmount);
        return (T) this;
    }
}
