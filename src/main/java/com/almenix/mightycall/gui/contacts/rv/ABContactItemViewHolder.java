/*
 * Holds the four views of one address-book contact row (icon, name, extension text and action
 * icon), looked up once by id in the constructor so an adapter can fill a reused row without
 * calling findViewById again.
 */
package com.almenix.mightycall.gui.contacts.rv;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class ABContactItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView userIcon;
    public TextView contactName;
    public TextView contactExt;
    public ImageView actionIcon;

    public ABContactItemViewHolder(ConstraintLayout itemView) {
        super(itemView);
        this.userIcon = itemView.findViewById(R.id.user_icon);
        this.contactName = itemView.findViewById(R.id.contact_row_name);
        this.contactExt = itemView.findViewById(R.id.contact_row_ext);
        this.actionIcon = itemView.findViewById(R.id.action_icon);
    }
}
