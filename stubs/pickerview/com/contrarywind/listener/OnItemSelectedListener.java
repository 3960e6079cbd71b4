// Stand-in for com.contrarywind.listener.OnItemSelectedListener of Android-PickerView's wheelview, which no
// registry serves.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
