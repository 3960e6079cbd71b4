// Stand-in for com.contrarywind.adapter.WheelAdapter of Android-PickerView's wheelview, which no registry serves.
package com.contrarywind.adapter;

/** The items a WheelView shows; each is shown as its toString(). */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
