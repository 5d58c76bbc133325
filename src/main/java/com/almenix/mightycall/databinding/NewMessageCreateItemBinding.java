/*
 * Binds the new_message_create_item layout to typed fields for two image buttons, a name text view
 * and its ConstraintLayout root. inflate builds the hierarchy and hands its root to bind. bind
 * resolves the three required children in turn and either returns a binding or throws an exception
 * naming the missing ID. The references stay fixed once the binding is constructed.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class NewMessageCreateItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton newMessageAddContact;

    /**
     * Refers to the root itself, so this field and getRoot return the same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout newMessageCreateContainer;

    @NonNull
    public final TextView newMessageName;

    @NonNull
    public final ImageButton newMessageSMS;

    private NewMessageCreateItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton newMessageAddContact, @NonNull ConstraintLayout newMessageCreateContainer,
            @NonNull TextView newMessageName, @NonNull ImageButton newMessageSMS) {
        this.rootView = rootView;
        this.newMessageAddContact = newMessageAddContact;
        this.newMessageCreateContainer = newMessageCreateContainer;
        this.newMessageName = newMessageName;
        this.newMessageSMS = newMessageSMS;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NewMessageCreateItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates detached, then adds the view to parent only on request; passing attachToParent true
     * with a null parent fails in addView.
     */
    @NonNull
    public static NewMessageCreateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        final View view = inflater.inflate(R.layout.new_message_create_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookup order is newMessageAddContact, newMessageName, then newMessageSMS, and id is
     * updated before each search so the error names the first absent view. For example, a layout
     * lacking only newMessageSMS reports that ID.
     */
    @NonNull
    public static NewMessageCreateItemBinding bind(@NonNull View rootView) {
        int id = R.id.newMessageAddContact;
        final ImageButton newMessageAddContact = ViewBindings.findChildViewById(rootView, R.id.newMessageAddContact);
        if (newMessageAddContact != null) {
            final ConstraintLayout newMessageCreateContainer = (ConstraintLayout) rootView;
            id = R.id.newMessageName;
            final TextView newMessageName = ViewBindings.findChildViewById(rootView, R.id.newMessageName);
            if (newMessageName != null) {
                id = R.id.newMessageSMS;
                final ImageButton newMessageSMS = ViewBindings.findChildViewById(rootView, R.id.newMessageSMS);
                if (newMessageSMS != null) {
                    return new NewMessageCreateItemBinding((ConstraintLayout) rootView, newMessageAddContact,
                            newMessageCreateContainer, newMessageName, newMessageSMS);
                }
            }
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
