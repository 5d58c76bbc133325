/*
 * Wraps the toast dialog layout, exposing a title, body text, an action button, a close ImageView,
 * a do-not-show-anymore TextView and a LinearLayout. Both inflate overloads build the tree and
 * call bind. bind checks six required children in a fixed order and throws, naming the first one
 * missing. The root doubles as toastRoot, so two fields reference the same ConstraintLayout, and
 * that view needs no lookup.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class DialogToastBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final LinearLayout linearLayoutToast;
    public final Button toastAction;
    public final ImageView toastClose;
    public final TextView toastDoNotShowAnymore;
    /**
     * This is the same object that getRoot returns, because bind assigns the root to both.
     */
    public final ConstraintLayout toastRoot;
    public final TextView toastText;
    public final TextView toastTitle;

    public static DialogToastBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogToastBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_toast, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private DialogToastBinding(ConstraintLayout rootView, LinearLayout linearLayoutToast, Button toastAction, ImageView toastClose, TextView toastDoNotShowAnymore, ConstraintLayout toastRoot, TextView toastText, TextView toastTitle) {
        this.rootView = rootView;
        this.linearLayoutToast = linearLayoutToast;
        this.toastAction = toastAction;
        this.toastClose = toastClose;
        this.toastDoNotShowAnymore = toastDoNotShowAnymore;
        this.toastRoot = toastRoot;
        this.toastText = toastText;
        this.toastTitle = toastTitle;
    }

    public static DialogToastBinding bind(View rootView) {
        // id starts at the first lookup, and each else branch replaces it, so on failure it holds
        // the first missing ID. For example, if toastAction is found but toastClose is not, id
        // becomes R.id.toastClose and the later lookups are skipped.
        int id = R.id.linearLayoutToast;
        LinearLayout linearLayoutToast = ViewBindings.findChildViewById(rootView, R.id.linearLayoutToast);
        if (linearLayoutToast != null) {
            Button toastAction = ViewBindings.findChildViewById(rootView, R.id.toastAction);
            if (toastAction != null) {
                ImageView toastClose = ViewBindings.findChildViewById(rootView, R.id.toastClose);
                if (toastClose != null) {
                    TextView toastDoNotShowAnymore = ViewBindings.findChildViewById(rootView, R.id.toastDoNotShowAnymore);
                    if (toastDoNotShowAnymore != null) {
                        // This unchecked cast runs before toastText and toastTitle are looked up.
                        // A root that is not a ConstraintLayout therefore throws
                        // ClassCastException even when those views are also absent.
                        ConstraintLayout toastRoot = (ConstraintLayout) rootView;
                        TextView toastText = ViewBindings.findChildViewById(rootView, R.id.toast_text);
                        if (toastText != null) {
                            TextView toastTitle = ViewBindings.findChildViewById(rootView, R.id.toastTitle);
                            if (toastTitle != null) {
                                return new DialogToastBinding((ConstraintLayout) rootView, linearLayoutToast, toastAction, toastClose, toastDoNotShowAnymore, toastRoot, toastText, toastTitle);
                            }
                            id = R.id.toastTitle;
                        } else {
                            id = R.id.toast_text;
                        }
                    } else {
                        id = R.id.toastDoNotShowAnymore;
                    }
                } else {
                    id = R.id.toastClose;
                }
            } else {
                id = R.id.toastAction;
            }
        }
        // getResourceName yields a name of the form package:id/toastClose, which is appended to
        // the fixed message prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
