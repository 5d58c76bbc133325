/*
 * Wraps the activity_push_notifications_cell layout: the inflate overloads build its view tree and
 * hand it to bind, which finds the card, the category label and the check box once and keeps them
 * in final fields. bind either returns a binding holding all three views or throws, so a built
 * instance never holds a null view.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivityPushNotificationsCellBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout businessNumberCard;
    public final TextView businessNumberCategoryTextView;
    public final CheckBox businessNumberCheckBox;

    public static ActivityPushNotificationsCellBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, and the view is added to parent below only when
     * attachToParent is true. In that case parent must be non-null or addView fails.
     */
    public static ActivityPushNotificationsCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.activity_push_notifications_cell, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    private ActivityPushNotificationsCellBinding(ConstraintLayout rootView, ConstraintLayout businessNumberCard, TextView businessNumberCategoryTextView, CheckBox businessNumberCheckBox) {
        this.rootView = rootView;
        this.businessNumberCard = businessNumberCard;
        this.businessNumberCategoryTextView = businessNumberCategoryTextView;
        this.businessNumberCheckBox = businessNumberCheckBox;
    }

    /**
     * Each lookup first stores its id in id, so the exception names the view that was missing. For
     * example, if the card is found but the category text view is not, the message names
     * business_number_category_text_view. The root itself must be a ConstraintLayout for the cast
     * at construction to succeed.
     */
    public static ActivityPushNotificationsCellBinding bind(View rootView) {
        int id = R.id.business_number_card;
        ConstraintLayout businessNumberCard = ViewBindings.findChildViewById(rootView, R.id.business_number_card);
        if (businessNumberCard != null) {
            id = R.id.business_number_category_text_view;
            TextView businessNumberCategoryTextView = ViewBindings.findChildViewById(rootView, R.id.business_number_category_text_view);
            if (businessNumberCategoryTextView != null) {
                id = R.id.business_number_check_box;
                CheckBox businessNumberCheckBox = ViewBindings.findChildViewById(rootView, R.id.business_number_check_box);
                if (businessNumberCheckBox != null) {
                    return new ActivityPushNotificationsCellBinding((ConstraintLayout) rootView, businessNumberCard, businessNumberCategoryTextView, businessNumberCheckBox);
                }
            }
        }
        // Reached only when a lookup returns null. The nested checks stop at the first missing
        // view, so later views are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
