/*
 * Wraps the phone number dialog layout and exposes its single AutoCompleteTextView input. Either
 * inflate overload creates the tree and defers to bind. bind can also wrap a view that has already
 * been inflated.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import com.almenix.mightycall.R;

public final class DialogChangePnoneNumberBinding implements ViewBinding {
    public final AutoCompleteTextView inputPhoneNumber;
    private final FrameLayout rootView;

    public static DialogChangePnoneNumberBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogChangePnoneNumberBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_change_pnone_number, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    private DialogChangePnoneNumberBinding(FrameLayout rootView, AutoCompleteTextView inputPhoneNumber) {
        this.rootView = rootView;
        this.inputPhoneNumber = inputPhoneNumber;
    }

    /**
     * Looks up input_phone_number beneath the root. If it is absent, getResourceName turns the
     * numeric ID into a readable name of the form package:id/input_phone_number, which ends the
     * exception message.
     */
    public static DialogChangePnoneNumberBinding bind(View rootView) {
        AutoCompleteTextView inputPhoneNumber = ViewBindings.findChildViewById(rootView, R.id.input_phone_number);
        if (inputPhoneNumber != null) {
            return new DialogChangePnoneNumberBinding((FrameLayout) rootView, inputPhoneNumber);
        }
        String missingId = rootView.getResources().getResourceName(R.id.input_phone_number);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
