/*
 * Holds the views of one list row: a phone text, its label, an image and a button. They are looked
 * up once by id in the constructor, so an adapter can rebind them without searching again.
 */
package com.almenix.mightycall.gui.components.bnumberscomp;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class BNumbersDialogViewHolder extends RecyclerView.ViewHolder {
    public TextView phoneTextView;
    public TextView phoneLabelTextView;
    public ImageView phoneImageView;
    public Button bNumberBtn;

    /**
     * The row must contain these ids, because a missing id leaves its field null.
     */
    public BNumbersDialogViewHolder(RelativeLayout v) {
        super(v);
        phoneTextView = v.findViewById(R.id.bNumber_value_biznumber);
        phoneLabelTextView = v.findViewById(R.id.bNumber_label_biznumber);
        phoneImageView = v.findViewById(R.id.picker_imgView_biznumber_0);
        bNumberBtn = v.findViewById(R.id.btn_biznumber_0);
    }
}
