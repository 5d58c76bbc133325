/*
 * Wraps the country picker row layout, giving typed access to its divider, flag TextView and title
 * TextView. Both inflate overloads build the view tree and pass it to bind. bind can also be
 * called directly on an existing row view. It checks each required child and throws if one is
 * absent. The constructor is private, so instances come only from these factories.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.almenix.mightycall.R;

public final class CountryPickerRowBinding implements ViewBinding {
    public final View dividerConsult;
    private final LinearLayout rootView;
    public final TextView rowFlag;
    public final TextView rowTitle;

    public static CountryPickerRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CountryPickerRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so the returned view is the row itself rather than
        // the parent, and bind searches from the right root. The addView below does the attaching,
        // which fails if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.country_picker_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private CountryPickerRowBinding(LinearLayout rootView, View dividerConsult, TextView rowFlag, TextView rowTitle) {
        this.rootView = rootView;
        this.dividerConsult = dividerConsult;
        this.rowFlag = rowFlag;
        this.rowTitle = rowTitle;
    }

    public static CountryPickerRowBinding bind(View rootView) {
        // id tracks which lookup failed, and each else branch overwrites it. The message therefore
        // names the first missing view in the order dividerConsult, rowFlag, rowTitle.
        int id = R.id.dividerConsult;
        View dividerConsult = ViewBindings.findChildViewById(rootView, R.id.dividerConsult);
        if (dividerConsult != null) {
            TextView rowFlag = ViewBindings.findChildViewById(rootView, R.id.rowFlag);
            if (rowFlag != null) {
                TextView rowTitle = ViewBindings.findChildViewById(rootView, R.id.rowTitle);
                if (rowTitle != null) {
                    return new CountryPickerRowBinding((LinearLayout) rootView, dividerConsult, rowFlag, rowTitle);
                }
                id = R.id.rowTitle;
            } else {
                id = R.id.rowFlag;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
