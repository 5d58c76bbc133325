/*
 * Holds the views of one call-receiving contact row: the number and device labels, the checkbox
 * with the view around it, and the sort handle. They are looked up once per row so the adapter can
 * bind them without searching the layout again.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class CallReceivingContactViewHolder extends RecyclerView.ViewHolder implements
        ItemTouchHelperViewHolder {

    public final TextView titleTextView;
    public final TextView subTitleTextView;
    public final CheckBox checkBox;
    public final ImageView sortButton;
    public final View viewCheckBox;

    public CallReceivingContactViewHolder(ConstraintLayout itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.contact_list_number);
        subTitleTextView = itemView.findViewById(R.id.contact_list_device);
        checkBox = itemView.findViewById(R.id.checkbox);
        sortButton = itemView.findViewById(R.id.button_sort);
        viewCheckBox = itemView.findViewById(R.id.view_checkbox);
    }

    /**
     * Empty, so a row keeps its look while ItemTouchHelperCallback drags it and after it is
     * dropped.
     */
    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
