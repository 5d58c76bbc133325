/*
 * Caches the avatar, two text views and the call and mail icons of a contact row, and can return a
 * reused row to its default look before it is bound again.
 */
package com.almenix.mightycall.gui.contacts.rv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class ContactItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public TextView name;
    public TextView lastName;
    public ImageView actionCall;
    public ImageView actionMail;

    public ContactItemViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.user_icon);
        name = itemView.findViewById(R.id.contact_row_name);
        lastName = itemView.findViewById(R.id.contact_row_ext);
        actionCall = itemView.findViewById(R.id.action_call);
        actionMail = itemView.findViewById(R.id.action_mail);
    }

    /**
     * RecyclerView reuses holders, so without this a row would keep the previous contact's text,
     * hidden views, call click handler and mail icon.
     */
    public void resetToDefaults() {
        name.setText("");
        name.setVisibility(View.VISIBLE);

        lastName.setText("");
        lastName.setVisibility(View.VISIBLE);

        actionCall.setImageResource(R.drawable.ic_i_24_dp_action_call);
        actionCall.setVisibility(View.VISIBLE);
        actionCall.setOnClickListener(null);
        actionMail.setVisibility(View.GONE);
    }
}
