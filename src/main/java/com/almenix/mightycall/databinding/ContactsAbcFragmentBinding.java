/*
 * Wraps a view inflated from contacts_abc_fragment, whose root is a FrameLayout, and exposes
 * eleven public view fields, one of them the root itself. inflate inflates the layout and passes
 * it to bind, which looks up ten child ids in order and throws NullPointerException naming the
 * first one absent. When all ten are found, the private constructor stores them in final fields.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public final class ContactsAbcFragmentBinding implements ViewBinding {
    public final Button allowAccessBtn;
    /**
     * Same FrameLayout as rootView, obtained by casting the bound view rather than by an id
     * lookup.
     */
    public final FrameLayout contactsFrame;
    public final RecyclerView contactsRecycleView;
    public final ConstraintLayout noAccessLayout;
    public final ScrollView noAccessScroll;
    public final TextView noAccessText;
    public final TextView noAccessTitle;
    /**
     * This is a ConstraintLayout despite its name; the ProgressBar widget itself is progressBar4.
     */
    public final ConstraintLayout progressBar;
    public final ProgressBar progressBar4;
    private final FrameLayout rootView;
    public final TextView tvPrivacyPolicy;
    public final TextView tvRationale;

    private ContactsAbcFragmentBinding(FrameLayout rootView, Button allowAccessBtn, FrameLayout contactsFrame, RecyclerView contactsRecycleView, ConstraintLayout noAccessLayout, ScrollView noAccessScroll, TextView noAccessText, TextView noAccessTitle, ConstraintLayout progressBar, ProgressBar progressBar4, TextView tvPrivacyPolicy, TextView tvRationale) {
        this.rootView = rootView;
        this.allowAccessBtn = allowAccessBtn;
        this.contactsFrame = contactsFrame;
        this.contactsRecycleView = contactsRecycleView;
        this.noAccessLayout = noAccessLayout;
        this.noAccessScroll = noAccessScroll;
        this.noAccessText = noAccessText;
        this.noAccessTitle = noAccessTitle;
        this.progressBar = progressBar;
        this.progressBar4 = progressBar4;
        this.tvPrivacyPolicy = tvPrivacyPolicy;
        this.tvRationale = tvRationale;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ContactsAbcFragmentBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ContactsAbcFragmentBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.contacts_abc_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ContactsAbcFragmentBinding bind(@NonNull View view) {
        // Holds the id currently looked up, so a missing view can be reported by name
        int i = R.id.allow_access_btn;
        Button allowAccessBtn = ViewBindings.findChildViewById(view, R.id.allow_access_btn);
        if (allowAccessBtn != null) {
            // The cast runs only after allow_access_btn is found. A root that is not a FrameLayout
            // throws ClassCastException here rather than the id-named exception.
            FrameLayout contactsFrame = (FrameLayout) view;
            i = R.id.contacts_recycle_view;
            RecyclerView contactsRecycleView = ViewBindings.findChildViewById(view, R.id.contacts_recycle_view);
            if (contactsRecycleView != null) {
                i = R.id.no_access_layout;
                ConstraintLayout noAccessLayout = ViewBindings.findChildViewById(view, R.id.no_access_layout);
                if (noAccessLayout != null) {
                    i = R.id.no_access_scroll;
                    ScrollView noAccessScroll = ViewBindings.findChildViewById(view, R.id.no_access_scroll);
                    if (noAccessScroll != null) {
                        i = R.id.no_access_text;
                        TextView noAccessText = ViewBindings.findChildViewById(view, R.id.no_access_text);
                        if (noAccessText != null) {
                            i = R.id.no_access_title;
                            TextView noAccessTitle = ViewBindings.findChildViewById(view, R.id.no_access_title);
                            if (noAccessTitle != null) {
                                i = R.id.progress_bar;
                                ConstraintLayout progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar);
                                if (progressBar != null) {
                                    i = R.id.progress_bar4;
                                    ProgressBar progressBar4 = ViewBindings.findChildViewById(view, R.id.progress_bar4);
                                    if (progressBar4 != null) {
                                        i = R.id.tvPrivacyPolicy;
                                        TextView tvPrivacyPolicy = ViewBindings.findChildViewById(view, R.id.tvPrivacyPolicy);
                                        if (tvPrivacyPolicy != null) {
                                            i = R.id.tvRationale;
                                            TextView tvRationale = ViewBindings.findChildViewById(view, R.id.tvRationale);
                                            if (tvRationale != null) {
                                                // contactsFrame fills both rootView and the
                                                // contactsFrame field.
                                                return new ContactsAbcFragmentBinding(contactsFrame, allowAccessBtn, contactsFrame, contactsRecycleView, noAccessLayout, noAccessScroll, noAccessText, noAccessTitle, progressBar, progressBar4, tvPrivacyPolicy, tvRationale);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Worked case: a layout lacking only tvRationale reaches this line with i set to
        // R.id.tvRationale, so the message ends in id/tvRationale.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
