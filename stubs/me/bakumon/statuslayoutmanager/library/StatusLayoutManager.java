// Stand-in for StatusLayoutManager (me.bakumon.statuslayoutmanager.library.StatusLayoutManager): swaps the content
// view in its parent for a loading or error layout (minimal default layouts built in code) and back; the error
// layout's retry button calls the listener.
package me.bakumon.statuslayoutmanager.library;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StatusLayoutManager {
    private final Builder builder;
    private View current, loadingLayout, errorLayout;

    private StatusLayoutManager(Builder builder) {
        this.builder = builder;
        current = builder.contentLayout;
    }

    private LinearLayout column() {
        LinearLayout l = new LinearLayout(builder.contentLayout.getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.setBackgroundColor(builder.backgroundColor);
        return l;
    }

    private void replace(View target) {
        if (current == target) return;
        ViewGroup parent = (ViewGroup) current.getParent();
        if (parent == null) return;
        int index = parent.indexOfChild(current);
        ViewGroup.LayoutParams lp = current.getLayoutParams();
        parent.removeViewAt(index);
        if (target.getParent() != null) ((ViewGroup) target.getParent()).removeView(target);
        parent.addView(target, index, lp);
        current = target;
    }

    public void showSuccessLayout() {
        replace(builder.contentLayout);
    }

    public void showLoadingLayout() {
        if (loadingLayout == null) {
            LinearLayout l = column();
            l.addView(new ProgressBar(l.getContext()));
            TextView tv = new TextView(l.getContext());
            tv.setText(builder.loadingText);
            l.addView(tv);
            loadingLayout = l;
        }
        replace(loadingLayout);
    }

    public void showErrorLayout() {
        if (errorLayout == null) {
            LinearLayout l = column();
            if (builder.errorImg != 0) {
                ImageView iv = new ImageView(l.getContext());
                iv.setImageResource(builder.errorImg);
                l.addView(iv);
            }
            TextView tv = new TextView(l.getContext());
            tv.setText("出错了");
            l.addView(tv);
            Button retry = new Button(l.getContext());
            retry.setText("重试");
            retry.setOnClickListener(v -> {
                if (builder.listener != null) builder.listener.onErrorChildClick(v);
            });
            l.addView(retry);
            errorLayout = l;
        }
        replace(errorLayout);
    }

    public static final class Builder {
        private final View contentLayout;
        private int backgroundColor = Color.WHITE, errorImg;
        private String loadingText = "加载中...";
        private OnStatusChildClickListener listener;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        public Builder setDefaultLayoutsBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setDefaultLoadingText(String text) {
            loadingText = text;
            return this;
        }

        public Builder setDefaultErrorImg(int resId) {
            errorImg = resId;
            return this;
        }

        public Builder setOnStatusChildClickListener(OnStatusChildClickListener listener) {
            this.listener = listener;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
