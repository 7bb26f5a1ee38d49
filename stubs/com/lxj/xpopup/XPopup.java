// Stand-in for XPopup 1.x (com.lxj.xpopup.XPopup): XPopup.get(ctx) builder with asConfirm/asCustom, show and
// dismiss (dismiss on a fresh get() closes the popup shown last).
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {
    private static BasePopupView sCurrent;
    private final Context mContext;
    private BasePopupView mPopup;

    private XPopup(Context context) {
        mContext = context;
    }

    public static XPopup get(Context context) {
        return new XPopup(context);
    }

    public XPopup asCustom(BasePopupView popup) {
        mPopup = popup;
        return this;
    }

    public XPopup asConfirm(String title, String content, OnConfirmListener listener) {
        mPopup = new ConfirmPopupView(mContext, title, content, listener);
        return this;
    }

    public void show() {
        if (mPopup == null) return;
        sCurrent = mPopup;
        mPopup.doShow();
    }

    public void dismiss() {
        BasePopupView p = mPopup != null ? mPopup : sCurrent;
        if (p != null) p.dismiss();
        if (p == sCurrent) sCurrent = null;
    }

    static class ConfirmPopupView extends BasePopupView {
        ConfirmPopupView(Context context, String title, String content, OnConfirmListener listener) {
            super(context, Gravity.CENTER);
            float d = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * d);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            box.setPadding(pad, pad, pad, pad);
            box.setMinimumWidth((int) (280 * d));
            if (!TextUtils.isEmpty(title)) box.addView(text(title, 18));
            box.addView(text(content, 15));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            TextView cancel = text("取消", 15), confirm = text("确定", 15);
            cancel.setPadding(pad, pad, pad, 0);
            confirm.setPadding(pad, pad, 0, 0);
            cancel.setOnClickListener(v -> dismiss());
            confirm.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onConfirm();
            });
            buttons.addView(cancel);
            buttons.addView(confirm);
            box.addView(buttons);
            mContainer.addView(box);
        }

        private TextView text(String s, int sp) {
            TextView tv = new TextView(getContext());
            tv.setText(s);
            tv.setTextSize(sp);
            tv.setTextColor(Color.BLACK);
            return tv;
        }
    }
}
