// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): wheels for the fields chosen by
// setType (year, month, day, hours, minutes, seconds), starting at now; confirm passes the picked Date and the
// view given to show(v) to the listener, each change goes to the change listener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final OnTimeSelectChangeListener changeListener;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();

    public TimePickerView(Context context, boolean isDialog, boolean[] type, OnTimeSelectListener listener,
                          OnTimeSelectChangeListener changeListener, View.OnClickListener cancelListener) {
        super(context, isDialog, 0, null, "", cancelListener);
        this.listener = listener;
        this.changeListener = changeListener;
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            if (type != null && i < type.length && !type[i]) continue;
            NumberPicker np = addWheel(View.generateViewId());
            final int f = i;
            np.setMinValue(f == 0 ? 1900 : f == 2 ? 1 : 0);
            np.setMaxValue(f == 0 ? 2100 : f == 1 ? 11 : f == 2 ? 31 : f == 3 ? 23 : 59);
            np.setFormatter(v -> f == 1 ? String.valueOf(v + 1) : f > 2 ? String.format("%02d", v) : String.valueOf(v));
            np.setOnValueChangedListener((p, o, n) -> {
                if (f == 2) calendar.set(Calendar.DAY_OF_MONTH, n);
                else {
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(FIELDS[f], n);
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                sync();
                if (this.changeListener != null) this.changeListener.onTimeSelectChanged(calendar.getTime());
            });
            pickers[i] = np;
        }
        sync();
    }

    private void sync() {
        if (pickers[2] != null) pickers[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 6; i++) if (pickers[i] != null) pickers[i].setValue(calendar.get(FIELDS[i]));
    }

    @Override
    protected void returnData() {
        if (listener != null) listener.onTimeSelect(calendar.getTime(), clickView);
    }
}
