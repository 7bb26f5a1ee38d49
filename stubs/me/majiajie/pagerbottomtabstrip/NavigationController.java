// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): switches the checked tab item on click or
// setSelect, tells the listeners (onSelected, or onRepeat for the checked one) and sets message badges per item.
package me.majiajie.pagerbottomtabstrip;

import java.util.ArrayList;
import java.util.List;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class NavigationController {
    private final List<BaseTabItem> mItems;
    private final List<OnTabItemSelectedListener> mListeners = new ArrayList<>();
    private int mSelected = -1;

    NavigationController(List<BaseTabItem> items) {
        mItems = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setOnClickListener(v -> setSelect(index));
        }
        if (!items.isEmpty()) setSelect(0);
    }

    public void setSelect(int index) {
        if (index < 0 || index >= mItems.size()) return;
        int old = mSelected;
        if (old == index) {
            for (OnTabItemSelectedListener l : new ArrayList<>(mListeners)) l.onRepeat(index);
            return;
        }
        mSelected = index;
        if (old >= 0) mItems.get(old).setChecked(false);
        mItems.get(index).setChecked(true);
        for (OnTabItemSelectedListener l : new ArrayList<>(mListeners)) l.onSelected(index, old);
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) { mListeners.add(listener); }

    public void setMessageNumber(int index, int number) { mItems.get(index).setMessageNumber(number); }

    public void setHasMessage(int index, boolean hasMessage) { mItems.get(index).setHasMessage(hasMessage); }
}
