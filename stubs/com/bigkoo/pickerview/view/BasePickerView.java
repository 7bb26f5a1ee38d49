// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.BasePickerView): the picker panel (title bar with
// cancel/confirm, or a custom layout) shown in a Dialog (isDialog) or over the activity's content.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.prilaria.disco.R;

public abstract class BasePickerView {
    protected final Context context;
    private final FrameLayout rootView;
    private final LinearLayout dialogContainerLayout;
    private final Dialog dialog;
    protected final ViewGroup wheels;
    protected View clickView;
    private int textColor = Color.BLACK;
    private float textSize;

    protected BasePickerView(Context context, boolean isDialog, int layoutRes, CustomListener customListener, String title, View.OnClickListener cancelListener) {
        this.context = context;
        rootView = new FrameLayout(context);
        dialogContainerLayout = new LinearLayout(context);
        dialogContainerLayout.setOrientation(LinearLayout.VERTICAL);
        dialogContainerLayout.setBackgroundColor(Color.WHITE);
        dialogContainerLayout.setClickable(true);
        rootView.addView(dialogContainerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, dialogContainerLayout, false);
            dialogContainerLayout.addView(custom);
            if (customListener != null) customListener.customLayout(custom);
            wheels = custom.findViewById(R.id.optionspicker);
        } else {
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            TextView cancel = new TextView(context), titleView = new TextView(context), confirm = new TextView(context);
            cancel.setText("取消");
            confirm.setText("确定");
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            cancel.setPadding(pad, pad, pad, pad);
            confirm.setPadding(pad, pad, pad, pad);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onClick(v);
                dismiss();
            });
            confirm.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            bar.addView(cancel);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(confirm);
            dialogContainerLayout.addView(bar);
            LinearLayout w = new LinearLayout(context);
            w.setId(R.id.optionspicker);
            dialogContainerLayout.addView(w);
            wheels = w;
        }
        if (isDialog) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(rootView);
        } else {
            dialog = null;
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(v -> dismiss());
        }
    }

    void setWheelStyle(int textColor, float textSize) {
        this.textColor = textColor;
        this.textSize = textSize;
    }

    protected NumberPicker addWheel(int id) {
        NumberPicker np = new NumberPicker(context);
        np.setId(id);
        np.setWrapSelectorWheel(false);
        np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Wheel text colour and size take effect only on API 29 and up, because NumberPicker has
        // no text setters before that, whereas Android-PickerView styles its own wheels on every
        // Android version.
        if (Build.VERSION.SDK_INT >= 29) {
            np.setTextColor(textColor);
            if (textSize > 0) np.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        if (wheels != null) wheels.addView(np, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return np;
    }

    protected static void fill(NumberPicker np, String[] values, int selected) {
        np.setDisplayedValues(null);
        np.setMinValue(0);
        np.setMaxValue(Math.max(values.length - 1, 0));
        if (values.length > 0) np.setDisplayedValues(values);
        np.setValue(Math.min(Math.max(selected, 0), np.getMaxValue()));
        np.setVisibility(values.length > 0 ? View.VISIBLE : View.GONE);
    }

    protected abstract void returnData();

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return dialogContainerLayout;
    }

    public void show(View v) {
        clickView = v;
        show();
    }

    /**
     * The panel appears and disappears at once in this stub, with no slide-in or slide-out
     * animation as Android-PickerView plays.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (rootView.getParent() != null) return;
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        ViewGroup content = ((Activity) c).findViewById(android.R.id.content);
        content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        else if (rootView.getParent() instanceof ViewGroup) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
