/*
 * Wraps the checkbox dialog layout and exposes its one CheckBox. The inflate overloads create the
 * tree and hand it to bind, and bind alone is used when the view already exists. It throws if
 * checkbox_dialog cannot be found.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import com.almenix.mightycall.R;

public final class DialogCheckboxBinding implements ViewBinding {
    public final CheckBox checkboxDialog;
    private final FrameLayout rootView;

    public static DialogCheckboxBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Binding happens after the optional addView, so the returned fields are valid whether or not
     * the root is attached.
     */
    public static DialogCheckboxBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * The constructor is private, so every instance has passed the lookup in bind and holds a
     * non-null checkbox.
     */
    private DialogCheckboxBinding(FrameLayout rootView, CheckBox checkboxDialog) {
        this.rootView = rootView;
        this.checkboxDialog = checkboxDialog;
    }

    public static DialogCheckboxBinding bind(View rootView) {
        CheckBox checkboxDialog = ViewBindings.findChildViewById(rootView, R.id.checkbox_dialog);
        if (checkboxDialog != null) {
            // The FrameLayout cast is unchecked, so any other root type ends in
            // ClassCastException.
            return new DialogCheckboxBinding((FrameLayout) rootView, checkboxDialog);
        }
        String missingId = rootView.getResources().getResourceName(R.id.checkbox_dialog);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
