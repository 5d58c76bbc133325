/*
 * Gives typed access to eight views of the activity_new_message layout under a ConstraintLayout
 * root. inflate turns the layout into a view tree and passes its root to bind. bind finds each
 * view by id in a fixed order and hands them all to the private constructor, which is reached only
 * when every lookup succeeded. A missing id ends bind with a NullPointerException naming that id,
 * so no half-filled binding is returned.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.journal.textInputComp.TextInputComp;

public final class ActivityNewMessageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    /**
     * coordinatorLayout and newMessageLoader are child views that are themselves layouts; they are
     * separate from rootView, which is what getRoot returns.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final TextView newMessageErrorTextView;

    @NonNull
    public final ConstraintLayout newMessageLoader;

    @NonNull
    public final ProgressBar newMessageProgressBar;

    @NonNull
    public final RecyclerView newMessageRecyclerView;

    @NonNull
    public final TextInputComp newMessageTextInputComp;

    @NonNull
    public final Toolbar newMessageToolbar;

    /**
     * Parameters arrive in the order bind lists them. Only rootView is not looked up, since it is
     * the view bind was given.
     */
    private ActivityNewMessageBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbar, @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull TextView newMessageErrorTextView, @NonNull ConstraintLayout newMessageLoader,
            @NonNull ProgressBar newMessageProgressBar,
            @NonNull RecyclerView newMessageRecyclerView,
            @NonNull TextInputComp newMessageTextInputComp, @NonNull Toolbar newMessageToolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.coordinatorLayout = coordinatorLayout;
        this.newMessageErrorTextView = newMessageErrorTextView;
        this.newMessageLoader = newMessageLoader;
        this.newMessageProgressBar = newMessageProgressBar;
        this.newMessageRecyclerView = newMessageRecyclerView;
        this.newMessageTextInputComp = newMessageTextInputComp;
        this.newMessageToolbar = newMessageToolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and false, so the tree is left detached and the root's layout params
        // are not resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps LayoutInflater from attaching, which also makes it return the layout
        // root rather than parent. Attaching is done just below, so bind always sees the root.
        View root = inflater.inflate(R.layout.activity_new_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewMessageBinding bind(@NonNull View rootView) {
        // Any missing child view leaves the block and is reported by its resource name.
        int id;
        // Each lookup searches the subtrees of rootView's children, so views nested inside
        // coordinatorLayout or newMessageLoader are found by the same call as direct children.
        missingId: {
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.coordinatorLayout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.newMessageErrorTextView;
            TextView newMessageErrorTextView = ViewBindings.findChildViewById(rootView, id);
            if (newMessageErrorTextView == null) {
                break missingId;
            }

            id = R.id.newMessageLoader;
            ConstraintLayout newMessageLoader = ViewBindings.findChildViewById(rootView, id);
            if (newMessageLoader == null) {
                break missingId;
            }

            id = R.id.newMessageProgressBar;
            ProgressBar newMessageProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (newMessageProgressBar == null) {
                break missingId;
            }

            id = R.id.newMessageRecyclerView;
            RecyclerView newMessageRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (newMessageRecyclerView == null) {
                break missingId;
            }

            id = R.id.newMessageTextInputComp;
            TextInputComp newMessageTextInputComp = ViewBindings.findChildViewById(rootView, id);
            if (newMessageTextInputComp == null) {
                break missingId;
            }

            id = R.id.newMessageToolbar;
            Toolbar newMessageToolbar = ViewBindings.findChildViewById(rootView, id);
            if (newMessageToolbar == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed. The cast requires the bound tree's top
            // view to be a ConstraintLayout; otherwise a ClassCastException is thrown here.
            return new ActivityNewMessageBinding((ConstraintLayout) rootView, appbar,
                    coordinatorLayout, newMessageErrorTextView, newMessageLoader,
                    newMessageProgressBar, newMessageRecyclerView, newMessageTextInputComp,
                    newMessageToolbar);
        }
        // At this point id is the first one whose lookup returned null. For example, if only
        // newMessageToolbar is absent, the message ends with
        // com.almenix.mightycall:id/newMessageToolbar.
        String missingId = rootView.getResources().getResourceName(id);
        // A view present under an id but of another class does not reach this line; it throws a
        // ClassCastException at its own lookup instead.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
