/*
 * Binds the activity_settings_activities layout: three check boxes together with the scroll view,
 * containers and title text around them. The inflate overloads produce the view tree and pass it
 * to bind. bind resolves seven required child views by id, throws naming the first one missing,
 * and otherwise calls the private constructor, so every field of a built instance is non-null.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivitySettingsActivitiesBinding implements ViewBinding {
    public final ConstraintLayout callAndTextLayout;
    public final TextView callAndTextsTitleTextView;
    public final ConstraintLayout containerLayout;
    /**
     * missedCallsCheckbox, textMessagesCheckbox and voicemailsCheckbox come from three distinct
     * ids. bind checks only that each exists, not its checked state, which the layout or the
     * caller sets.
     */
    public final CheckBox missedCallsCheckbox;
    public final ScrollView notificationsActivitiesSettingsScrollView;
    public final CheckBox textMessagesCheckbox;
    public final CheckBox voicemailsCheckbox;
    /**
     * Root of the inflated layout, returned by getRoot; bind casts the passed view to
     * ConstraintLayout to store it.
     */
    private final ConstraintLayout rootView;

    public static ActivitySettingsActivitiesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches; the root is added to parent only through addView when
     * attachToParent is true, and then parent must be non-null.
     */
    public static ActivitySettingsActivitiesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings_activities, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Lookup order is call_and_text_layout, call_and_texts_title_text_view, container_layout, then
     * the scroll view and check boxes. If several views are missing, only the first in this order
     * is reported. For example, with both missed_calls_checkbox and voicemails_checkbox absent,
     * the exception names missed_calls_checkbox.
     */
    public static ActivitySettingsActivitiesBinding bind(View rootView) {
        int id = R.id.call_and_text_layout;
        ConstraintLayout callAndTextLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.call_and_text_layout);
        if (callAndTextLayout != null) {
            id = R.id.call_and_texts_title_text_view;
            TextView callAndTextsTitleTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.call_and_texts_title_text_view);
            if (callAndTextsTitleTextView != null) {
                id = R.id.container_layout;
                ConstraintLayout containerLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.container_layout);
                if (containerLayout != null) {
                    id = R.id.missed_calls_checkbox;
                    // A view at this id that is not a CheckBox raises ClassCastException here,
                    // before any null check.
                    CheckBox missedCallsCheckbox = (CheckBox)ViewBindings.findChildViewById(rootView, R.id.missed_calls_checkbox);
                    if (missedCallsCheckbox != null) {
                        id = R.id.notifications_activities_settings_scroll_view;
                        ScrollView notificationsActivitiesSettingsScrollView = (ScrollView)ViewBindings.findChildViewById(rootView, R.id.notifications_activities_settings_scroll_view);
                        if (notificationsActivitiesSettingsScrollView != null) {
                            id = R.id.text_messages_checkbox;
                            CheckBox textMessagesCheckbox = (CheckBox)ViewBindings.findChildViewById(rootView, R.id.text_messages_checkbox);
                            if (textMessagesCheckbox != null) {
                                id = R.id.voicemails_checkbox;
                                CheckBox voicemailsCheckbox = (CheckBox)ViewBindings.findChildViewById(rootView, R.id.voicemails_checkbox);
                                if (voicemailsCheckbox != null) {
                                    // All seven lookups succeeded; the root cast requires the
                                    // layout's top element to be a ConstraintLayout.
                                    return new ActivitySettingsActivitiesBinding((ConstraintLayout)rootView, callAndTextLayout, callAndTextsTitleTextView, containerLayout, missedCallsCheckbox, notificationsActivitiesSettingsScrollView, textMessagesCheckbox, voicemailsCheckbox);
                                }
                            }
                        }
                    }
                }
            }
        }

        // id still holds the id of the lookup that returned null, so getResourceName turns it into
        // the name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Private, so instances come only from bind, after every argument has been checked for null.
     */
    private ActivitySettingsActivitiesBinding(ConstraintLayout rootView, ConstraintLayout callAndTextLayout, TextView callAndTextsTitleTextView, ConstraintLayout containerLayout, CheckBox missedCallsCheckbox, ScrollView notificationsActivitiesSettingsScrollView, CheckBox textMessagesCheckbox, CheckBox voicemailsCheckbox) {
        this.rootView = rootView;
        this.callAndTextLayout = callAndTextLayout;
        this.callAndTextsTitleTextView = callAndTextsTitleTextView;
        this.containerLayout = containerLayout;
        this.missedCallsCheckbox = missedCallsCheckbox;
        this.notificationsActivitiesSettingsScrollView = notificationsActivitiesSettingsScrollView;
        this.textMessagesCheckbox = textMessagesCheckbox;
        this.voicemailsCheckbox = voicemailsCheckbox;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
