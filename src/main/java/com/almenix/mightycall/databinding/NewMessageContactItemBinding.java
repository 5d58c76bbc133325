/*
 * Wraps an inflated new_message_contact_item layout and holds typed references to its avatar
 * image, two name text views and number text view, along with its ConstraintLayout root. Callers
 * get an instance only through inflate or bind. inflate creates the view hierarchy and hands it to
 * bind, which looks up each required child by ID and builds the object, or throws if any child is
 * absent. All fields are final and set once in the private constructor, so a binding always points
 * at the same views.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class NewMessageContactItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView newMessageContactAvatar;

    /**
     * Same object as the root view, exposed under the layout's own ID name; bind gets it by
     * casting the root rather than by searching.
     */
    @NonNull
    public final ConstraintLayout newMessageContactContainer;

    @NonNull
    public final TextView newMessageContactName;

    @NonNull
    public final TextView newMessageContactNameOneLine;

    @NonNull
    public final TextView newMessageContactNumber;

    private NewMessageContactItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView newMessageContactAvatar,
            @NonNull ConstraintLayout newMessageContactContainer, @NonNull TextView newMessageContactName,
            @NonNull TextView newMessageContactNameOneLine, @NonNull TextView newMessageContactNumber) {
        this.rootView = rootView;
        this.newMessageContactAvatar = newMessageContactAvatar;
        this.newMessageContactContainer = newMessageContactContainer;
        this.newMessageContactName = newMessageContactName;
        this.newMessageContactNameOneLine = newMessageContactNameOneLine;
        this.newMessageContactNumber = newMessageContactNumber;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container until the
     * caller adds it somewhere.
     */
    @NonNull
    public static NewMessageContactItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Always inflates with attachToRoot false so that bind receives the layout's own root rather
     * than the parent, while passing the parent still lets the inflater build matching layout
     * params. When attachToParent is true the view is added by hand, which needs a non-null parent
     * or addView throws NullPointerException.
     */
    @NonNull
    public static NewMessageContactItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        final View view = inflater.inflate(R.layout.new_message_contact_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Checks the children in a fixed order and stores each ID in id before searching, so the
     * exception names the first view that is missing. For example, if the avatar is found but
     * newMessageContactName is not, the message ends with that ID's resource name.
     */
    @NonNull
    public static NewMessageContactItemBinding bind(@NonNull View rootView) {
        int id = R.id.newMessageContactAvatar;
        final ImageView newMessageContactAvatar = ViewBindings.findChildViewById(rootView, R.id.newMessageContactAvatar);
        if (newMessageContactAvatar != null) {
            // Throws ClassCastException if the root is not a ConstraintLayout, and is reached only
            // after the avatar lookup succeeds.
            final ConstraintLayout newMessageContactContainer = (ConstraintLayout) rootView;
            id = R.id.newMessageContactName;
            final TextView newMessageContactName = ViewBindings.findChildViewById(rootView, R.id.newMessageContactName);
            if (newMessageContactName != null) {
                id = R.id.newMessageContactNameOneLine;
                final TextView newMessageContactNameOneLine = ViewBindings.findChildViewById(rootView, R.id.newMessageContactNameOneLine);
                if (newMessageContactNameOneLine != null) {
                    id = R.id.newMessageContactNumber;
                    final TextView newMessageContactNumber = ViewBindings.findChildViewById(rootView, R.id.newMessageContactNumber);
                    if (newMessageContactNumber != null) {
                        return new NewMessageContactItemBinding((ConstraintLayout) rootView, newMessageContactAvatar,
                                newMessageContactContainer, newMessageContactName, newMessageContactNameOneLine,
                                newMessageContactNumber);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
