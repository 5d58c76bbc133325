/*
 * Wraps the team_category_row layout, a ConstraintLayout root with one title TextView. bind casts
 * the root, looks up categoryTitleTextView and builds the binding, so root and categoryContainer
 * refer to the same view.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class TeamCategoryRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as the root, exposed under the layout's ID name.
     */
    @NonNull
    public final ConstraintLayout categoryContainer;

    @NonNull
    public final TextView categoryTitleTextView;

    private TeamCategoryRowBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout categoryContainer,
            @NonNull TextView categoryTitleTextView) {
        this.rootView = rootView;
        this.categoryContainer = categoryContainer;
        this.categoryTitleTextView = categoryTitleTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static TeamCategoryRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static TeamCategoryRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        final View view = inflater.inflate(R.layout.team_category_row, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Unlike the other bindings here, the root is cast before any lookup, so a root that is not a
     * ConstraintLayout fails with ClassCastException before the missing-title check.
     */
    @NonNull
    public static TeamCategoryRowBinding bind(@NonNull View rootView) {
        final ConstraintLayout categoryContainer = (ConstraintLayout) rootView;
        // Holds the title's resource ID for the error message; despite its name it is an int, not
        // the view.
        final int categoryTitleTextView = R.id.categoryTitleTextView;
        final TextView titleTextView = ViewBindings.findChildViewById(rootView, R.id.categoryTitleTextView);
        if (titleTextView != null) {
            // categoryContainer is passed twice, once as the root and once as the container field.
            return new TeamCategoryRowBinding(categoryContainer, categoryContainer, titleTextView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(categoryTitleTextView)));
    }
}
