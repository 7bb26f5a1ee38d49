// Stand-in for com.maning.mndialoglibrary.MProgressDialog (MNProgressHUD, not served): a plain progress dialog
// with an optional message.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MProgressDialog {
    private final Dialog mDialog;
    private final TextView mMessage;

    private MProgressDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        layout.addView(mMessage);
        mDialog.setContentView(layout);
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        mMessage.setText(msg);
        mMessage.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        if (!mDialog.isShowing()) mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) mDialog.dismiss();
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public MProgressDialog build() {
            return new MProgressDialog(mContext);
        }
    }
}
