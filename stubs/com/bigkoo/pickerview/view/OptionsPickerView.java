// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): one to three linked wheels
// of options; confirm passes the selected positions and the view given to show(v) to the listener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import com.prilaria.disco.R;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private NumberPicker w1, w2, w3;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener, String title,
                             int textColor, int textSize, OnOptionsSelectListener listener) {
        super(context, false, layoutRes, customListener, title, null);
        this.listener = listener;
        setWheelStyle(textColor, textSize);
    }

    private static String[] texts(List<?> list) {
        if (list == null) return new String[0];
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            Object o = list.get(i);
            out[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        return out;
    }

    private void wheels() {
        if (w1 == null) {
            w1 = addWheel(R.id.options1);
            w2 = addWheel(R.id.options2);
            w3 = addWheel(R.id.options3);
            w1.setOnValueChangedListener((p, o, n) -> linkSecond(0));
            w2.setOnValueChangedListener((p, o, n) -> linkThird(0));
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        wheels();
        items2 = options2Items;
        items3 = options3Items;
        fill(w1, texts(options1Items), 0);
        linkSecond(0);
    }

    private void linkSecond(int selected) {
        int i1 = w1.getValue();
        fill(w2, texts(items2 != null && i1 < items2.size() ? items2.get(i1) : Collections.emptyList()), selected);
        linkThird(0);
    }

    private void linkThird(int selected) {
        int i1 = w1.getValue(), i2 = w2.getValue();
        List<List<T>> l = items3 != null && i1 < items3.size() ? items3.get(i1) : null;
        fill(w3, texts(l != null && i2 < l.size() ? l.get(i2) : Collections.emptyList()), selected);
    }

    @Override
    protected void returnData() {
        if (listener == null || w1 == null) return;
        listener.onOptionsSelect(w1.getValue(), w2.getVisibility() == View.VISIBLE ? w2.getValue() : 0,
                w3.getVisibility() == View.VISIBLE ? w3.getValue() : 0, clickView);
    }
}
