/*
 * Gives typed, direct access to the views of the team screen layout. Both inflate overloads build
 * the layout and pass its root to bind. bind looks up five required children by ID and returns an
 * instance only if every one is found; otherwise it throws, so a partly filled object is never
 * returned. bind can also wrap a view inflated elsewhere, but that view must be a
 * CoordinatorLayout.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.almenix.mightycall.R;

public final class ActivityTeamBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final ConstraintLayout teamActivityInlineContainer;

    public final View teamEmptyView;

    public final RecyclerView teamRecyclerView;

    public final Button teamSubmitButton;

    public final Toolbar teamToolbar;

    public static ActivityTeamBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static ActivityTeamBinding inflate(final LayoutInflater inflater, final ViewGroup root,
                                              final boolean attachToRoot) {
        // false is passed even when attaching, because inflate with true would return the parent
        // rather than the layout root, and bind would then search the wrong view. root still
        // supplies layout params. A true attachToRoot with a null root throws NullPointerException
        // at addView.
        final View view = inflater.inflate(R.layout.activity_team, root, false);
        if(attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    private ActivityTeamBinding(final CoordinatorLayout rootView,
                                final ConstraintLayout teamActivityInlineContainer, final View teamEmptyView,
                                final RecyclerView teamRecyclerView, final Button teamSubmitButton,
                                final Toolbar teamToolbar) {
        this.rootView = rootView;
        this.teamActivityInlineContainer = teamActivityInlineContainer;
        this.teamEmptyView = teamEmptyView;
        this.teamRecyclerView = teamRecyclerView;
        this.teamSubmitButton = teamSubmitButton;
        this.teamToolbar = teamToolbar;
    }

    public static ActivityTeamBinding bind(final View rootView) {
        // id is reassigned before each lookup, so after any failed null check it still holds the
        // missing view's ID. For example, if teamEmptyView is absent, the chain stops there and
        // the message names that ID.
        int id = R.id.teamActivityInlineContainer;
        ConstraintLayout teamActivityInlineContainer =
                (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
        if(teamActivityInlineContainer != null) {
            id = R.id.teamEmptyView;
            final View teamEmptyView = ViewBindings.findChildViewById(rootView, id);
            if(teamEmptyView != null) {
                id = R.id.teamRecyclerView;
                RecyclerView teamRecyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                if(teamRecyclerView != null) {
                    id = R.id.teamSubmitButton;
                    Button teamSubmitButton = (Button)ViewBindings.findChildViewById(rootView, id);
                    if(teamSubmitButton != null) {
                        id = R.id.teamToolbar;
                        Toolbar teamToolbar = (Toolbar)ViewBindings.findChildViewById(rootView, id);
                        if(teamToolbar != null) {
                            // The cast throws ClassCastException when the layout root is not a
                            // CoordinatorLayout.
                            return new ActivityTeamBinding((CoordinatorLayout)rootView,
                                    teamActivityInlineContainer, teamEmptyView, teamRecyclerView, teamSubmitButton,
                                    teamToolbar);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
