/*
 * Binds the contact history layout, whose root ConstraintLayout doubles as the history container,
 * to typed references for its floating action button, progress bar and RecyclerView. Both inflate
 * methods produce the tree and pass it to bind, which resolves the three children by id and throws
 * a NullPointerException naming the first one missing.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.almenix.mightycall.R;

public final class HistoryCompBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    /**
     * Same object as rootView, since bind passes the cast root for both constructor arguments.
     */
    public final ConstraintLayout contactHistoryContainer;
    public final FloatingActionButton contactHistoryFab;
    public final ProgressBar contactProgressBar;
    public final RecyclerView historyRView;

    private HistoryCompBinding(
            @NonNull ConstraintLayout rootView,
            ConstraintLayout contactHistoryContainer,
            FloatingActionButton contactHistoryFab,
            ProgressBar contactProgressBar,
            RecyclerView historyRView) {
        this.rootView = rootView;
        this.contactHistoryContainer = contactHistoryContainer;
        this.contactHistoryFab = contactHistoryFab;
        this.contactProgressBar = contactProgressBar;
        this.historyRView = historyRView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HistoryCompBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HistoryCompBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view; when attachToParent is true, parent must be
        // non-null and receives the root through addView.
        View root = inflater.inflate(R.layout.history_comp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HistoryCompBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
        // Taken from the root rather than looked up, so it needs no null check; the cast throws if
        // the layout root is not a ConstraintLayout.
        ConstraintLayout contactHistoryContainer = (ConstraintLayout) rootView;
        id = R.id.contactHistoryFab;
        FloatingActionButton contactHistoryFab = ViewBindings.findChildViewById(rootView, id);
        if (contactHistoryFab == null) break missingId;

        id = R.id.contactProgressBar;
        ProgressBar contactProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (contactProgressBar == null) break missingId;

        id = R.id.historyRView;
        RecyclerView historyRView = ViewBindings.findChildViewById(rootView, id);
        if (historyRView == null) break missingId;

        return new HistoryCompBinding(
                contactHistoryContainer, contactHistoryContainer, contactHistoryFab, contactProgressBar, historyRView);
        }
        // Reached only by a break, with id set to the child whose lookup returned null.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
