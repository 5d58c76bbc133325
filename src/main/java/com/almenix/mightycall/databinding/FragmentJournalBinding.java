/*
 * Wraps the inflated journal screen layout, whose root is a CoordinatorLayout, in an object
 * holding typed references to its toolbar, filter chips, list, refresh container and the
 * empty-result and server-error panels. Callers either inflate the layout through one of the two
 * inflate methods or pass an already inflated root to bind. Both paths end in bind, which resolves
 * each child by id once and stores it in a final field. Any absent view aborts the whole binding
 * with a NullPointerException naming the first missing id, so a returned instance has every field
 * set.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.almenix.mightycall.R;

public final class FragmentJournalBinding implements ViewBinding {
    /**
     * Same object as journalMainContainer, since bind passes the root cast to CoordinatorLayout
     * for both constructor arguments.
     */
    @NonNull private final CoordinatorLayout rootView;

    /**
     * Each public view field is assigned once in the constructor and is non-null for any instance
     * built by bind, so callers can use them without null checks.
     */
    public final ProgressBar contactProgressBar;
    public final AppBarLayout journalAppbar;
    public final Chip journalChipCalls;
    public final Chip journalChipFilter;
    public final ChipGroup journalChipGroup;
    public final Chip journalChipTexts;
    public final Chip journalChipVoicemails;
    public final ImageView journalFiltersActiveDot;
    /**
     * Not looked up by id: bind fills it with the root view itself.
     */
    public final CoordinatorLayout journalMainContainer;
    public final RecyclerView journalRecyclerView;
    public final Toolbar journalToolbar;
    public final LinearLayout noCommunicationContainer;
    public final ImageView noCommunicationImg;
    public final TextView noCommunicationTextView;
    public final Button serverErrorButton;
    public final LinearLayout serverErrorContainer;
    public final ImageView serverErrorImageView;
    public final TextView serverErrorTextView;
    public final SwipeRefreshLayout swipeJournalContainer;

    /**
     * Private so that instances come only from bind, which has already checked every looked-up
     * argument for null; the constructor stores each reference as given, matching bind's argument
     * order.
     */
    private FragmentJournalBinding(
            @NonNull CoordinatorLayout rootView,
            ProgressBar contactProgressBar,
            AppBarLayout journalAppbar,
            Chip journalChipCalls,
            Chip journalChipFilter,
            ChipGroup journalChipGroup,
            Chip journalChipTexts,
            Chip journalChipVoicemails,
            ImageView journalFiltersActiveDot,
            CoordinatorLayout journalMainContainer,
            RecyclerView journalRecyclerView,
            Toolbar journalToolbar,
            LinearLayout noCommunicationContainer,
            ImageView noCommunicationImg,
            TextView noCommunicationTextView,
            Button serverErrorButton,
            LinearLayout serverErrorContainer,
            ImageView serverErrorImageView,
            TextView serverErrorTextView,
            SwipeRefreshLayout swipeJournalContainer) {
        this.rootView = rootView;
        this.contactProgressBar = contactProgressBar;
        this.journalAppbar = journalAppbar;
        this.journalChipCalls = journalChipCalls;
        this.journalChipFilter = journalChipFilter;
        this.journalChipGroup = journalChipGroup;
        this.journalChipTexts = journalChipTexts;
        this.journalChipVoicemails = journalChipVoicemails;
        this.journalFiltersActiveDot = journalFiltersActiveDot;
        this.journalMainContainer = journalMainContainer;
        this.journalRecyclerView = journalRecyclerView;
        this.journalToolbar = journalToolbar;
        this.noCommunicationContainer = noCommunicationContainer;
        this.noCommunicationImg = noCommunicationImg;
        this.noCommunicationTextView = noCommunicationTextView;
        this.serverErrorButton = serverErrorButton;
        this.serverErrorContainer = serverErrorContainer;
        this.serverErrorImageView = serverErrorImageView;
        this.serverErrorTextView = serverErrorTextView;
        this.swipeJournalContainer = swipeJournalContainer;
    }

    /**
     * Returns the top-level view of the inflated layout, as the ViewBinding interface requires,
     * already typed as CoordinatorLayout so callers need no cast.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's XML layout parameters have no container to be
     * resolved against and the view is left detached.
     */
    @NonNull
    public static FragmentJournalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to the inflater even when not attaching so the root's layout parameters are
     * generated for that parent type. It always passes false so the inflater never adds the view
     * itself; attachment, if requested, is done by the explicit addView below.
     */
    @NonNull
    public static FragmentJournalBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_journal, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it with
        // no check.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attachment, so bind sees the same view tree whichever branch was
        // taken.
        return bind(root);
    }

    /**
     * Looks up each child by id inside the labeled block, in alphabetical field order; the first
     * failed lookup breaks out with id still holding that view's id, which the exception message
     * then turns into a resource name. rootView must be a CoordinatorLayout or the casts throw
     * ClassCastException.
     */
    @NonNull
    public static FragmentJournalBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so its last assigned value survives the break and
        // reaches the throw statement.
        int id;
        missingId: {
        id = R.id.contactProgressBar;
        // findChildViewById searches the views below rootView, not rootView itself, and returns
        // null when none of them has the id.
        ProgressBar contactProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (contactProgressBar == null) break missingId;

        id = R.id.journalAppbar;
        AppBarLayout journalAppbar = ViewBindings.findChildViewById(rootView, id);
        if (journalAppbar == null) break missingId;

        id = R.id.journalChipCalls;
        Chip journalChipCalls = ViewBindings.findChildViewById(rootView, id);
        if (journalChipCalls == null) break missingId;

        id = R.id.journalChipFilter;
        Chip journalChipFilter = ViewBindings.findChildViewById(rootView, id);
        if (journalChipFilter == null) break missingId;

        id = R.id.journalChipGroup;
        ChipGroup journalChipGroup = ViewBindings.findChildViewById(rootView, id);
        if (journalChipGroup == null) break missingId;

        id = R.id.journalChipTexts;
        Chip journalChipTexts = ViewBindings.findChildViewById(rootView, id);
        if (journalChipTexts == null) break missingId;

        id = R.id.journalChipVoicemails;
        Chip journalChipVoicemails = ViewBindings.findChildViewById(rootView, id);
        if (journalChipVoicemails == null) break missingId;

        id = R.id.journalFiltersActiveDot;
        ImageView journalFiltersActiveDot = ViewBindings.findChildViewById(rootView, id);
        if (journalFiltersActiveDot == null) break missingId;

        // The root serves as its own container view, so no lookup or null check is needed; the
        // cast fails at once if the layout's root type is not CoordinatorLayout.
        CoordinatorLayout journalMainContainer = (CoordinatorLayout) rootView;

        id = R.id.journalRecyclerView;
        RecyclerView journalRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (journalRecyclerView == null) break missingId;

        id = R.id.journalToolbar;
        Toolbar journalToolbar = ViewBindings.findChildViewById(rootView, id);
        if (journalToolbar == null) break missingId;

        id = R.id.noCommunicationContainer;
        LinearLayout noCommunicationContainer = ViewBindings.findChildViewById(rootView, id);
        if (noCommunicationContainer == null) break missingId;

        id = R.id.noCommunicationImg;
        ImageView noCommunicationImg = ViewBindings.findChildViewById(rootView, id);
        if (noCommunicationImg == null) break missingId;

        id = R.id.noCommunicationTextView;
        TextView noCommunicationTextView = ViewBindings.findChildViewById(rootView, id);
        if (noCommunicationTextView == null) break missingId;

        id = R.id.serverErrorButton;
        Button serverErrorButton = ViewBindings.findChildViewById(rootView, id);
        if (serverErrorButton == null) break missingId;

        id = R.id.serverErrorContainer;
        LinearLayout serverErrorContainer = ViewBindings.findChildViewById(rootView, id);
        if (serverErrorContainer == null) break missingId;

        id = R.id.serverErrorImageView;
        ImageView serverErrorImageView = ViewBindings.findChildViewById(rootView, id);
        if (serverErrorImageView == null) break missingId;

        id = R.id.serverErrorTextView;
        TextView serverErrorTextView = ViewBindings.findChildViewById(rootView, id);
        if (serverErrorTextView == null) break missingId;

        id = R.id.swipeJournalContainer;
        SwipeRefreshLayout swipeJournalContainer = ViewBindings.findChildViewById(rootView, id);
        if (swipeJournalContainer == null) break missingId;

        // Reached only when every lookup succeeded; the root is passed twice, once as rootView and
        // once as journalMainContainer.
        return new FragmentJournalBinding(
                (CoordinatorLayout) rootView,
                contactProgressBar,
                journalAppbar,
                journalChipCalls,
                journalChipFilter,
                journalChipGroup,
                journalChipTexts,
                journalChipVoicemails,
                journalFiltersActiveDot,
                journalMainContainer,
                journalRecyclerView,
                journalToolbar,
                noCommunicationContainer,
                noCommunicationImg,
                noCommunicationTextView,
                serverErrorButton,
                serverErrorContainer,
                serverErrorImageView,
                serverErrorTextView,
                swipeJournalContainer);
        }
        // Example: if the layout lacks noCommunicationImg but has all views checked before it, id
        // equals R.id.noCommunicationImg and the message ends with its full resource name in
        // package:id/noCommunicationImg form; views after it are never searched.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
