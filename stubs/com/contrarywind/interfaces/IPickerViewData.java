// Stand-in for the Android-PickerView library (not served in a support-era form): an option that
// gives the picker its display text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
