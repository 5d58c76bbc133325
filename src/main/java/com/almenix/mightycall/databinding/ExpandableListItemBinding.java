/*
 * Wraps an expandable list row layout, exposing two buttons, a toggle button, a text view, an item
 * RelativeLayout and an expandable LinearLayout. Each inflate overload builds the tree and passes
 * it to bind. bind resolves six required children in order and builds the binding only when all
 * exist. On the first missing child, it throws NullPointerException naming that view's resource
 * ID.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.almenix.mightycall.R;

public final class ExpandableListItemBinding implements ViewBinding {
    public final Button buttonA;
    public final Button buttonB;
    public final LinearLayout expandable;
    public final Button expandableToggleButton;
    public final RelativeLayout item;
    private final LinearLayout rootView;
    public final TextView text;

    public static ExpandableListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExpandableListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the row itself. With true, the inflater would
        // return the parent, and bind would search from the wrong root.
        View root = inflater.inflate(R.layout.expandable_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private ExpandableListItemBinding(LinearLayout rootView, Button buttonA, Button buttonB, LinearLayout expandable, Button expandableToggleButton, RelativeLayout item, TextView text) {
        this.rootView = rootView;
        this.buttonA = buttonA;
        this.buttonB = buttonB;
        this.expandable = expandable;
        this.expandableToggleButton = expandableToggleButton;
        this.item = item;
        this.text = text;
    }

    public static ExpandableListItemBinding bind(View rootView) {
        // id records which lookup failed. For example, if buttonA, buttonB and expandable resolve
        // but expandableToggleButton does not, id becomes R.id.expandableToggleButton, and item
        // and text are never looked up.
        int id = R.id.buttonA;
        Button buttonA = ViewBindings.findChildViewById(rootView, R.id.buttonA);
        if (buttonA != null) {
            Button buttonB = ViewBindings.findChildViewById(rootView, R.id.buttonB);
            if (buttonB != null) {
                LinearLayout expandable = ViewBindings.findChildViewById(rootView, R.id.expandable);
                if (expandable != null) {
                    Button expandableToggleButton = ViewBindings.findChildViewById(rootView, R.id.expandableToggleButton);
                    if (expandableToggleButton != null) {
                        RelativeLayout item = ViewBindings.findChildViewById(rootView, R.id.item);
                        if (item != null) {
                            TextView text = ViewBindings.findChildViewById(rootView, R.id.text);
                            if (text != null) {
                                // The LinearLayout cast is unchecked, so a different root type
                                // throws ClassCastException here instead of the missing-view
                                // error.
                                return new ExpandableListItemBinding((LinearLayout) rootView, buttonA, buttonB, expandable, expandableToggleButton, item, text);
                            }
                            id = R.id.text;
                        } else {
                            id = R.id.item;
                        }
                    } else {
                        id = R.id.expandableToggleButton;
                    }
                } else {
                    id = R.id.expandable;
                }
            } else {
                id = R.id.buttonB;
            }
        }
        // Produces a message such as Missing required view with ID:
        // package:id/expandableToggleButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
