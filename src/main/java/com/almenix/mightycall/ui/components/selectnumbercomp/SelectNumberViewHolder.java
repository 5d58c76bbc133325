/*
 * Recycler view holder for one phone-number row; it finds the number, label, label card, picker
 * image and call button once, so binding code reuses them.
 */
package com.almenix.mightycall.ui.components.selectnumbercomp;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class SelectNumberViewHolder extends RecyclerView.ViewHolder {
    public final TextView numberTextView;

    public final TextView labelTextView;

    public final CardView labelContainer;

    public final ImageView pickerView;

    public final Button button;

    /**
     * Each lookup returns null if the row layout lacks that id, and the final field then stays
     * null for the holder's lifetime.
     */
    public SelectNumberViewHolder(View rootView) {
        super(rootView);
        this.numberTextView = rootView.findViewById(R.id.tvPhoneNumber);
        this.labelTextView = rootView.findViewById(R.id.tvLabel);
        this.labelContainer = rootView.findViewById(R.id.layoutLabelContainer);
        this.pickerView = rootView.findViewById(R.id.picker);
        // Only this lookup is cast explicitly; the others rely on generic type inference.
        this.button = (Button)rootView.findViewById(R.id.btnCall);
    }
}
