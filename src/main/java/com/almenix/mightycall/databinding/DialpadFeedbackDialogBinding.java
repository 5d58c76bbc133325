/*
 * Wraps the dialpad feedback dialog layout, which holds three checkboxes and one free-text
 * EditText. The inflate overloads create the tree, attach it if asked, then call bind. bind
 * resolves each of the four children in order and constructs the binding only once all are found.
 * When one is missing, it throws NullPointerException naming that child's resource ID, and the
 * remaining lookups are skipped.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.almenix.mightycall.R;

public final class DialpadFeedbackDialogBinding implements ViewBinding {
    public final CheckBox feedbackDialogCheckbox1;
    public final CheckBox feedbackDialogCheckbox2;
    public final CheckBox feedbackDialogCheckbox3;
    public final EditText feedbackDialogEdittext;
    private final FrameLayout rootView;

    public static DialpadFeedbackDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches, because with attachment it would return the parent and bind
     * would search from it. The manual addView lets the parent still receive the view.
     */
    public static DialpadFeedbackDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialpad_feedback_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    private DialpadFeedbackDialogBinding(FrameLayout rootView, CheckBox feedbackDialogCheckbox1, CheckBox feedbackDialogCheckbox2, CheckBox feedbackDialogCheckbox3, EditText feedbackDialogEdittext) {
        this.rootView = rootView;
        this.feedbackDialogCheckbox1 = feedbackDialogCheckbox1;
        this.feedbackDialogCheckbox2 = feedbackDialogCheckbox2;
        this.feedbackDialogCheckbox3 = feedbackDialogCheckbox3;
        this.feedbackDialogEdittext = feedbackDialogEdittext;
    }

    public static DialpadFeedbackDialogBinding bind(View rootView) {
        // id holds the ID reported on failure: it starts at checkbox_1 and is reassigned in each
        // else branch. For a layout lacking only the EditText, the three checkboxes resolve, the
        // innermost check fails, and id becomes R.id.feedback_dialog_edittext.
        int id = R.id.feedback_dialog_checkbox_1;
        CheckBox feedbackDialogCheckbox1 = ViewBindings.findChildViewById(rootView, R.id.feedback_dialog_checkbox_1);
        if (feedbackDialogCheckbox1 != null) {
            CheckBox feedbackDialogCheckbox2 = ViewBindings.findChildViewById(rootView, R.id.feedback_dialog_checkbox_2);
            if (feedbackDialogCheckbox2 != null) {
                CheckBox feedbackDialogCheckbox3 = ViewBindings.findChildViewById(rootView, R.id.feedback_dialog_checkbox_3);
                if (feedbackDialogCheckbox3 != null) {
                    EditText feedbackDialogEdittext = ViewBindings.findChildViewById(rootView, R.id.feedback_dialog_edittext);
                    if (feedbackDialogEdittext != null) {
                        // The FrameLayout cast is unchecked, so any other root type throws
                        // ClassCastException here, after all four lookups have succeeded.
                        return new DialpadFeedbackDialogBinding((FrameLayout) rootView, feedbackDialogCheckbox1, feedbackDialogCheckbox2, feedbackDialogCheckbox3, feedbackDialogEdittext);
                    }
                    id = R.id.feedback_dialog_edittext;
                } else {
                    id = R.id.feedback_dialog_checkbox_3;
                }
            } else {
                id = R.id.feedback_dialog_checkbox_2;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
