/*
 * Holds the title TextView of a contacts section header row. The view is found once by id, so
 * binding only has to set its text.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public class ContactHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    public ContactHeaderViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.title);
    }
}
