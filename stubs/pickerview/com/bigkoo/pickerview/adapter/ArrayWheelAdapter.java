// Stand-in for com.bigkoo.pickerview.adapter.ArrayWheelAdapter of Android-PickerView, which no registry serves.
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // An index outside the list throws here, where the library's adapter gives an empty
        // string.
        return items.get(index);
    }
}
