/*
 * Gives typed access to the two buttons of the activity_log layout. inflate builds the tree and
 * calls bind, bind finds closeButton and then saveLogButton by id under a ConstraintLayout root,
 * and the private constructor keeps the three references. A returned object always holds both
 * buttons; if either is absent, bind throws instead.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivityLogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button saveLogButton;

    private ActivityLogBinding(@NonNull ConstraintLayout rootView, @NonNull Button closeButton,
            @NonNull Button saveLogButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.saveLogButton = saveLogButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching yields the layout's own root and lets
        // the parent supply layout params. A true attachToParent then needs a non-null parent for
        // addView.
        View root = inflater.inflate(R.layout.activity_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLogBinding bind(@NonNull View rootView) {
        // Any missing child view leaves the block and is reported by its resource name.
        int id;
        // closeButton is checked first, so if both buttons are missing the message names only
        // closeButton.
        missingId: {
            id = R.id.closeButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.saveLogButton;
            Button saveLogButton = ViewBindings.findChildViewById(rootView, id);
            if (saveLogButton == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so binding a tree whose top view is another
            // class fails here with a ClassCastException.
            return new ActivityLogBinding((ConstraintLayout) rootView, closeButton, saveLogButton);
        }
        // e.g. "Missing required view with ID: com.almenix.mightycall:id/saveLogButton".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
