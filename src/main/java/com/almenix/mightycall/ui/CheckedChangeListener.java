/*
 * Forwards a switch or checkbox toggle to MainActivity's update handler, together with the list
 * and preferences stored at construction.
 */
package com.almenix.mightycall.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.util.ArrayList;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ArrayList items;
    public final SharedPreferences prefs;

    public CheckedChangeListener(ArrayList arrayList, SharedPreferences sharedPreferences) {
        this.items = arrayList;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The same list and preferences instances go out on every toggle, along with a fixed
        // string literal and the new checked state.
        SharedPreferences sharedPreferences = this.prefs;
        MainActivity.onUpdateCheckChanged(this.items, "5.86.0", sharedPreferences, compoundButton, z);
    }
}
