/*
 * Holds the single progress bar of the loading-item layout together with its LinearLayout root.
 * Inflation ends in bind, which finds the bar among the root's descendants or throws a
 * NullPointerException that names its id.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almenix.mightycall.R;

/** A view binding for the {@code item_loading.xml} layout file. */
public final class ItemLoadingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar recyclerviewProgressBar;

    private ItemLoadingBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar recyclerviewProgressBar) {
        this.rootView = rootView;
        this.recyclerviewProgressBar = recyclerviewProgressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lends layout parameters here, and attaching is done separately so that
        // bind gets the inflated root. If attachToParent is true while the parent is null, addView
        // throws.
        View root = inflater.inflate(R.layout.item_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLoadingBinding bind(@NonNull View rootView) {
        // Looks up the required child view; its id is reported if it is missing.
        int id;
        // With a single lookup, id is always R.id.recyclerview_progress_bar whenever the block is
        // left by break.
        missingId: {
            id = R.id.recyclerview_progress_bar;
            ProgressBar recyclerviewProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewProgressBar == null) {
                break missingId;
            }

            // The root must be a LinearLayout; this cast is checked only after the bar was found,
            // and any other class throws ClassCastException.
            return new ItemLoadingBinding((LinearLayout) rootView, recyclerviewProgressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
