/*
 * Holds the text view of a contacts list section header, looked up once by id when the holder is
 * built.
 */
package com.almenix.mightycall.gui.contacts.rv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class ContactHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public ContactHeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.contacts_letter);
    }
}
