/*
 * Holds the views of one contact row, found once by id in the constructor. resetToDefaults
 * restores a recycled row before binding: both name views are emptied and shown, the call icon is
 * restored with no click listener, and the mail button is hidden.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class ContactItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView actionCall;
    public final ImageView actionMail;
    public final ImageView avatarView;
    public final TextView lastName;
    public final TextView name;

    public ContactItemViewHolder(View view) {
        super(view);
        this.avatarView = (ImageView) view.findViewById(R.id.imageAvatar);
        this.name = (TextView) view.findViewById(R.id.name);
        this.lastName = (TextView) view.findViewById(R.id.lastName);
        this.actionCall = (ImageView) view.findViewById(R.id.actionCall);
        this.actionMail = (ImageView) view.findViewById(R.id.actionMail);
    }

    public void resetToDefaults() {
        this.name.setText("");
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. Binding hides the name view for
        // single-name rows, so a reused holder must show it again.
        this.name.setVisibility(0);
        this.lastName.setText("");
        this.lastName.setVisibility(0);
        this.actionCall.setImageResource(R.drawable.ic_call_24dp);
        this.actionCall.setVisibility(0);
        this.actionCall.setOnClickListener(null);
        this.actionMail.setVisibility(8);
    }
}
