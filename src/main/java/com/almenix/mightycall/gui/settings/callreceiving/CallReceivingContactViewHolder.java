/*
 * Looks up a contact row's title, subtitle, checkbox, sort handle and checkbox-area views once, so
 * list binding code can set them directly through public fields. It joins item-touch dragging, but
 * both drag callbacks are empty, so a row gets no visual change when picked up or released.
 */
package com.almenix.mightycall.gui.settings.callreceiving;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.settings.callreceiving.ItemTouchHelperViewHolder;

public class CallReceivingContactViewHolder extends RecyclerView.ViewHolder
        implements ItemTouchHelperViewHolder {

    public TextView titleTextView, subTitleTextView;
    public CheckBox checkBox;
    public ImageView sortButton;
    public View viewCheckBox;

    /**
     * Any id absent from the row layout leaves its field null.
     */
    public CallReceivingContactViewHolder(ConstraintLayout view) {
        super(view);
        titleTextView = (TextView) view.findViewById(R.id.textView_title);
        subTitleTextView = (TextView) view.findViewById(R.id.textView_subtitle);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        sortButton = (ImageView) view.findViewById(R.id.imageView_sort);
        viewCheckBox = (View) view.findViewById(R.id.viewCheckBox);
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
