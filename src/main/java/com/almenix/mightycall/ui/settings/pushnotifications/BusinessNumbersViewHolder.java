/*
 * Row holder for one business number: a checkbox showing the formatted number and a text view
 * showing its label.
 */
package com.almenix.mightycall.ui.settings.pushnotifications;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class BusinessNumbersViewHolder extends RecyclerView.ViewHolder{
    public final CheckBox businessNumberCheckBox;
    public final TextView businessnumberCategory;

    public BusinessNumbersViewHolder(View itemView) {
        super(itemView);
        // Both views are looked up once here, so the adapter's bind only sets their text, checked
        // state, enabled state and listener.
        businessNumberCheckBox = (CheckBox) itemView.findViewById(R.id.businessNumberCheckBox);
        businessnumberCategory = (TextView) itemView.findViewById(R.id.businessNumberCategoryName);
    }
}
