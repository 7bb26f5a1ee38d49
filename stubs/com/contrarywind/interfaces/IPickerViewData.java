// Stand-in for Android-PickerView's wheel data interface (com.contrarywind.interfaces.IPickerViewData):
// the text a picker shows for an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
