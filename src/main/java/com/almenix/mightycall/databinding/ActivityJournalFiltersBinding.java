/*
 * Gives typed access to the views of the activity_journal_filters layout. inflate builds the view
 * tree from the layout resource and hands its root to bind. bind looks up thirteen child views by
 * id in a fixed order and passes them, with the root, to the private constructor, which stores
 * them in final fields. bind is the only place an instance is created. It either returns an object
 * whose every field is a non-null view or throws a NullPointerException naming the first id it
 * could not find.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.journal.filters.FiltrationTypeComp;

/**
 * Seven fields share the FiltrationTypeComp type and three are plain View, so the compiler cannot
 * catch two of them being swapped. Only the pairing of each field with its id in bind keeps them
 * apart.
 */
public final class ActivityJournalFiltersBinding implements ViewBinding {
    /**
     * Holds the layout's top view, typed as CoordinatorLayout because bind casts the view it
     * receives to that class. It is private and reached through getRoot.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FiltrationTypeComp journalFiltersBusinessNumbersListComp;

    @NonNull
    public final FiltrationTypeComp journalFiltersDateListComp;

    /**
     * journalFiltersDividerLine, journalFiltersEmptyView and journalFiltersUnderDividerEmptyView
     * are typed only as View, so no subclass methods are available on them without a cast.
     */
    @NonNull
    public final View journalFiltersDividerLine;

    @NonNull
    public final View journalFiltersEmptyView;

    @NonNull
    public final FiltrationTypeComp journalFiltersInboundTypeCallsListComp;

    @NonNull
    public final FiltrationTypeComp journalFiltersOutboundTypeCallsListComp;

    @NonNull
    public final NestedScrollView journalFiltersScrollView;

    @NonNull
    public final Button journalFiltersShowResultsButton;

    @NonNull
    public final FiltrationTypeComp journalFiltersStatusOfRequestListComp;

    @NonNull
    public final FiltrationTypeComp journalFiltersTeamListComp;

    @NonNull
    public final Toolbar journalFiltersToolbar;

    @NonNull
    public final View journalFiltersUnderDividerEmptyView;

    @NonNull
    public final FiltrationTypeComp journalFiltersVoicemailStatusListComp;

    /**
     * Reached only from bind after every lookup has succeeded, so each argument is non-null.
     * Parameter order must match the argument list at the end of bind. Because neighbouring
     * parameters often share a type, a reordering there would still compile while storing views in
     * the wrong fields.
     */
    private ActivityJournalFiltersBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FiltrationTypeComp journalFiltersBusinessNumbersListComp,
            @NonNull FiltrationTypeComp journalFiltersDateListComp,
            @NonNull View journalFiltersDividerLine, @NonNull View journalFiltersEmptyView,
            @NonNull FiltrationTypeComp journalFiltersInboundTypeCallsListComp,
            @NonNull FiltrationTypeComp journalFiltersOutboundTypeCallsListComp,
            @NonNull NestedScrollView journalFiltersScrollView,
            @NonNull Button journalFiltersShowResultsButton,
            @NonNull FiltrationTypeComp journalFiltersStatusOfRequestListComp,
            @NonNull FiltrationTypeComp journalFiltersTeamListComp,
            @NonNull Toolbar journalFiltersToolbar,
            @NonNull View journalFiltersUnderDividerEmptyView,
            @NonNull FiltrationTypeComp journalFiltersVoicemailStatusListComp) {
        this.rootView = rootView;
        this.journalFiltersBusinessNumbersListComp = journalFiltersBusinessNumbersListComp;
        this.journalFiltersDateListComp = journalFiltersDateListComp;
        this.journalFiltersDividerLine = journalFiltersDividerLine;
        this.journalFiltersEmptyView = journalFiltersEmptyView;
        this.journalFiltersInboundTypeCallsListComp = journalFiltersInboundTypeCallsListComp;
        this.journalFiltersOutboundTypeCallsListComp = journalFiltersOutboundTypeCallsListComp;
        this.journalFiltersScrollView = journalFiltersScrollView;
        this.journalFiltersShowResultsButton = journalFiltersShowResultsButton;
        this.journalFiltersStatusOfRequestListComp = journalFiltersStatusOfRequestListComp;
        this.journalFiltersTeamListComp = journalFiltersTeamListComp;
        this.journalFiltersToolbar = journalFiltersToolbar;
        this.journalFiltersUnderDividerEmptyView = journalFiltersUnderDividerEmptyView;
        this.journalFiltersVoicemailStatusListComp = journalFiltersVoicemailStatusListComp;
    }

    /**
     * Returns the object that was passed to bind rather than doing a lookup, so repeated calls
     * give the same view.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for the three-argument form with no parent and attachToParent false, so the result
     * is a detached tree whose root's layout params are not resolved against any parent.
     */
    @NonNull
    public static ActivityJournalFiltersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the method adds the new root
     * to it with addView.
     */
    @NonNull
    public static ActivityJournalFiltersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so LayoutInflater can build layout params from the root's layout
        // attributes. Passing false keeps the inflater from attaching; with true it would return
        // the parent instead of the layout root, and bind would be handed the wrong view.
        View root = inflater.inflate(R.layout.activity_journal_filters, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view throws only after the root has already
        // been added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityJournalFiltersBinding bind(@NonNull View rootView) {
        // Any missing child view leaves the block and is reported by its resource name.
        int id;
        // Each step writes id before its lookup, so on break the variable names exactly the view
        // that failed. Views are checked in field order, so when several are missing only the
        // first is reported, e.g. journal_filters_businessNumbers_list_comp before any other.
        missingId: {
            id = R.id.journal_filters_businessNumbers_list_comp;
            // The found view is assigned to a variable of a specific class, so a view with this id
            // but of another class fails here with a ClassCastException rather than with the
            // missing-view message.
            FiltrationTypeComp journalFiltersBusinessNumbersListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersBusinessNumbersListComp == null) {
                break missingId;
            }

            id = R.id.journal_filters_date_list_comp;
            FiltrationTypeComp journalFiltersDateListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersDateListComp == null) {
                break missingId;
            }

            id = R.id.journal_filters_divider_line;
            View journalFiltersDividerLine = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersDividerLine == null) {
                break missingId;
            }

            id = R.id.journal_filters_empty_view;
            View journalFiltersEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersEmptyView == null) {
                break missingId;
            }

            id = R.id.journal_filters_inbound_type_calls_list_comp;
            FiltrationTypeComp journalFiltersInboundTypeCallsListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersInboundTypeCallsListComp == null) {
                break missingId;
            }

            id = R.id.journal_filters_outbound_type_calls_list_comp;
            FiltrationTypeComp journalFiltersOutboundTypeCallsListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersOutboundTypeCallsListComp == null) {
                break missingId;
            }

            id = R.id.journal_filters_scroll_view;
            NestedScrollView journalFiltersScrollView = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersScrollView == null) {
                break missingId;
            }

            id = R.id.journal_filters_show_results_button;
            Button journalFiltersShowResultsButton = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersShowResultsButton == null) {
                break missingId;
            }

            id = R.id.journal_filters_status_of_request_list_comp;
            FiltrationTypeComp journalFiltersStatusOfRequestListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersStatusOfRequestListComp == null) {
                break missingId;
            }

            id = R.id.journal_filters_team_list_comp;
            FiltrationTypeComp journalFiltersTeamListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersTeamListComp == null) {
                break missingId;
            }

            id = R.id.journal_filters_toolbar;
            Toolbar journalFiltersToolbar = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersToolbar == null) {
                break missingId;
            }

            id = R.id.journal_filters_under_divider_empty_view;
            View journalFiltersUnderDividerEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersUnderDividerEmptyView == null) {
                break missingId;
            }

            id = R.id.journal_filters_voicemail_status_list_comp;
            FiltrationTypeComp journalFiltersVoicemailStatusListComp = ViewBindings.findChildViewById(rootView, id);
            if (journalFiltersVoicemailStatusListComp == null) {
                break missingId;
            }

            // The cast to CoordinatorLayout comes only after all thirteen lookups succeed, so a
            // root of another class fails here with a ClassCastException, not with the
            // missing-view message.
            return new ActivityJournalFiltersBinding((CoordinatorLayout) rootView,
                    journalFiltersBusinessNumbersListComp, journalFiltersDateListComp,
                    journalFiltersDividerLine, journalFiltersEmptyView,
                    journalFiltersInboundTypeCallsListComp, journalFiltersOutboundTypeCallsListComp,
                    journalFiltersScrollView, journalFiltersShowResultsButton,
                    journalFiltersStatusOfRequestListComp, journalFiltersTeamListComp,
                    journalFiltersToolbar, journalFiltersUnderDividerEmptyView,
                    journalFiltersVoicemailStatusListComp);
        }
        // id still holds the last id tried, which is the one that came back null. getResourceName
        // gives the full "package:type/entry" form, e.g.
        // "com.almenix.mightycall:id/journal_filters_toolbar".
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked and the method declares nothing, so a missing view surfaces
        // at whichever call inflated or bound the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
