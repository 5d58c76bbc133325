/*
 * Wraps the forgot layout, exposing a TextView, email and phone edit fields, a submit button, an
 * input LinearLayout and a logo ImageView. Each inflate overload builds the tree and defers to
 * bind, which can also wrap an existing view. bind looks up six required children in order, stops
 * at the first missing one, and throws NullPointerException with its resource name. The
 * constructor is private, so every instance holds all six children non-null.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import com.almenix.mightycall.R;

public final class ForgotBinding implements ViewBinding {
    public final TextView firstLineText;
    public final AppCompatEditText forgotEmailEdit;
    public final AppCompatEditText forgotPhoneEdit;
    public final Button forgotSubmitButton;
    public final LinearLayout inputLayout;
    public final ImageView loginLogo;
    private final RelativeLayout rootView;

    public static ForgotBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true calls addView on parent directly, so it requires a non-null parent. The
     * single-argument overload always passes null and false.
     */
    public static ForgotBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.forgot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private ForgotBinding(RelativeLayout rootView, TextView firstLineText, AppCompatEditText forgotEmailEdit, AppCompatEditText forgotPhoneEdit, Button forgotSubmitButton, LinearLayout inputLayout, ImageView loginLogo) {
        this.rootView = rootView;
        this.firstLineText = firstLineText;
        this.forgotEmailEdit = forgotEmailEdit;
        this.forgotPhoneEdit = forgotPhoneEdit;
        this.forgotSubmitButton = forgotSubmitButton;
        this.inputLayout = inputLayout;
        this.loginLogo = loginLogo;
    }

    public static ForgotBinding bind(View rootView) {
        // id starts at first_line_text, and each else branch overwrites it. If the first three
        // views resolve but forgotSubmitButton does not, id becomes R.id.forgotSubmitButton,
        // inputLayout and loginLogo are skipped, and that ID is reported.
        int id = R.id.first_line_text;
        TextView firstLineText = ViewBindings.findChildViewById(rootView, R.id.first_line_text);
        if (firstLineText != null) {
            AppCompatEditText forgotEmailEdit = ViewBindings.findChildViewById(rootView, R.id.forgotEmailEdit);
            if (forgotEmailEdit != null) {
                AppCompatEditText forgotPhoneEdit = ViewBindings.findChildViewById(rootView, R.id.forgotPhoneEdit);
                if (forgotPhoneEdit != null) {
                    Button forgotSubmitButton = ViewBindings.findChildViewById(rootView, R.id.forgotSubmitButton);
                    if (forgotSubmitButton != null) {
                        LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, R.id.inputLayout);
                        if (inputLayout != null) {
                            ImageView loginLogo = ViewBindings.findChildViewById(rootView, R.id.loginLogo);
                            if (loginLogo != null) {
                                // The RelativeLayout cast is unchecked, so another root type
                                // throws ClassCastException after all lookups succeed.
                                return new ForgotBinding((RelativeLayout) rootView, firstLineText, forgotEmailEdit, forgotPhoneEdit, forgotSubmitButton, inputLayout, loginLogo);
                            }
                            id = R.id.loginLogo;
                        } else {
                            id = R.id.inputLayout;
                        }
                    } else {
                        id = R.id.forgotSubmitButton;
                    }
                } else {
                    id = R.id.forgotPhoneEdit;
                }
            } else {
                id = R.id.forgotEmailEdit;
            }
        }
        // getResourceName converts the numeric ID to package:id/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
