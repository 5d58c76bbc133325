/*
 * Binds the activity_sync_contacts layout, the largest view set here. The inflate overloads create
 * the tree, and bind resolves twenty-four required child views by id before building the binding
 * through the private constructor. The views include an info block, a limits block, a
 * no-access-permissions block and a show-contacts block, each with its own labels, along with a
 * progress bar and a scroll view. Every lookup starts from the root rather than from a block
 * container. Lookup stops at the first absent view and throws naming it, so no partly filled
 * binding is returned.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivitySyncContactsBinding implements ViewBinding {
    public final ConstraintLayout bottomSheetRadioButtonContainer;
    /**
     * dividingLine2 and dividingLine3 are typed ImageButton, so the views at those ids must be
     * ImageButton or a subclass, or the casts in bind throw ClassCastException.
     */
    public final ImageButton dividingLine2;
    public final ImageButton dividingLine3;
    public final Button infoBlockButton;
    public final ImageView infoBlockImageView;
    public final TextView infoBlockText1TextView;
    public final TextView infoBlockText2TextView;
    public final TextView infoBlockTitleTextView;
    public final ScrollView infoScrollView;
    /**
     * The lookup checks limits_info_block_message_2_text_view before
     * limits_info_block_message_text_view. If both are missing, the message names the one with the
     * 2.
     */
    public final TextView limitsInfoBlockMessage2TextView;
    public final TextView limitsInfoBlockMessageTextView;
    public final TextView limitsInfoBlockTitleTextView;
    public final ConstraintLayout noAccessPermissionsBlock;
    public final ImageView noAccessPermissionsBlockImageView;
    public final TextView noAccessPermissionsBlockTextView;
    /**
     * noAccessPermissionsBtn is a plain Button; bind attaches no click handling, so the caller
     * must wire any behavior.
     */
    public final Button noAccessPermissionsBtn;
    public final ProgressBar progressBar;
    public final ConstraintLayout showContactsBlock;
    /**
     * android.widget.Switch from the platform, so the cast in bind accepts only that class or a
     * subclass at this id.
     */
    public final Switch showContactsSwitch;
    public final TextView syncDescriptionTextView;
    /**
     * Matches the id sync_description_text_view_2. It is looked up right after
     * syncDescriptionTextView, so if the first is missing this one is never searched.
     */
    public final TextView syncDescriptionTextView2;
    public final ConstraintLayout syncInfoBlock;
    public final ConstraintLayout syncLimitsBlock;
    public final TextView syncTitleTextView;
    /**
     * Root of the inflated layout, set by casting the view given to bind and returned by getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Inflates with no parent and no attachment; the caller must place the returned root into a
     * hierarchy.
     */
    public static ActivitySyncContactsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is passed parent but told not to attach; the root joins parent only through the
     * addView below when attachToParent is true, which then needs a non-null parent.
     */
    public static ActivitySyncContactsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_sync_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        // bind runs after any attachment, so a missing view throws after the root may already be
        // in parent.
        return bind(root);
    }

    /**
     * Checks all twenty-four ids in a fixed order, nesting each next lookup inside the previous
     * null check. id is reassigned just before each lookup, so when a check fails and control
     * falls out of the nesting, id names the view that was absent.
     */
    public static ActivitySyncContactsBinding bind(View rootView) {
        int id = R.id.bottom_sheet_radio_button_container;
        ConstraintLayout bottomSheetRadioButtonContainer = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.bottom_sheet_radio_button_container);
        if (bottomSheetRadioButtonContainer != null) {
            // Both dividing lines are cast to ImageButton, so another view class at either id ends
            // bind with ClassCastException instead of the missing-view message.
            id = R.id.dividing_line_2;
            ImageButton dividingLine2 = (ImageButton)ViewBindings.findChildViewById(rootView, R.id.dividing_line_2);
            if (dividingLine2 != null) {
                id = R.id.dividing_line_3;
                ImageButton dividingLine3 = (ImageButton)ViewBindings.findChildViewById(rootView, R.id.dividing_line_3);
                if (dividingLine3 != null) {
                    id = R.id.info_block_button;
                    Button infoBlockButton = (Button)ViewBindings.findChildViewById(rootView, R.id.info_block_button);
                    if (infoBlockButton != null) {
                        id = R.id.info_block_image_view;
                        ImageView infoBlockImageView = (ImageView)ViewBindings.findChildViewById(rootView, R.id.info_block_image_view);
                        if (infoBlockImageView != null) {
                            id = R.id.info_block_text_1_text_view;
                            TextView infoBlockText1TextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.info_block_text_1_text_view);
                            if (infoBlockText1TextView != null) {
                                id = R.id.info_block_text_2_text_view;
                                TextView infoBlockText2TextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.info_block_text_2_text_view);
                                if (infoBlockText2TextView != null) {
                                    id = R.id.info_block_title_text_view;
                                    TextView infoBlockTitleTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.info_block_title_text_view);
                                    if (infoBlockTitleTextView != null) {
                                        // infoScrollView is searched from rootView like the rest,
                                        // not from the info block views found just before it.
                                        id = R.id.info_scroll_view;
                                        ScrollView infoScrollView = (ScrollView)ViewBindings.findChildViewById(rootView, R.id.info_scroll_view);
                                        if (infoScrollView != null) {
                                            id = R.id.limits_info_block_message_2_text_view;
                                            TextView limitsInfoBlockMessage2TextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.limits_info_block_message_2_text_view);
                                            if (limitsInfoBlockMessage2TextView != null) {
                                                id = R.id.limits_info_block_message_text_view;
                                                TextView limitsInfoBlockMessageTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.limits_info_block_message_text_view);
                                                if (limitsInfoBlockMessageTextView != null) {
                                                    id = R.id.limits_info_block_title_text_view;
                                                    TextView limitsInfoBlockTitleTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.limits_info_block_title_text_view);
                                                    if (limitsInfoBlockTitleTextView != null) {
                                                        // The no-access-permissions block and its image,
                                                        // text and button are each looked up independently.
                                                        // Finding the block does not prove its children sit
                                                        // inside it, only that all four are under the root.
                                                        id = R.id.no_access_permissions_block;
                                                        ConstraintLayout noAccessPermissionsBlock = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.no_access_permissions_block);
                                                        if (noAccessPermissionsBlock != null) {
                                                            id = R.id.no_access_permissions_block_image_view;
                                                            ImageView noAccessPermissionsBlockImageView = (ImageView)ViewBindings.findChildViewById(rootView, R.id.no_access_permissions_block_image_view);
                                                            if (noAccessPermissionsBlockImageView != null) {
                                                                id = R.id.no_access_permissions_block_text_view;
                                                                TextView noAccessPermissionsBlockTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.no_access_permissions_block_text_view);
                                                                if (noAccessPermissionsBlockTextView != null) {
                                                                    id = R.id.no_access_permissions_btn;
                                                                    Button noAccessPermissionsBtn = (Button)ViewBindings.findChildViewById(rootView, R.id.no_access_permissions_btn);
                                                                    if (noAccessPermissionsBtn != null) {
                                                                        // A ProgressBar subclass at this id passes the cast;
                                                                        // any other class does not.
                                                                        id = R.id.progress_bar;
                                                                        ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(rootView, R.id.progress_bar);
                                                                        if (progressBar != null) {
                                                                            id = R.id.show_contacts_block;
                                                                            ConstraintLayout showContactsBlock = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.show_contacts_block);
                                                                            if (showContactsBlock != null) {
                                                                                id = R.id.show_contacts_switch;
                                                                                // The Switch cast is the only platform-widget cast
                                                                                // of that class in this binding.
                                                                                Switch showContactsSwitch = (Switch)ViewBindings.findChildViewById(rootView, R.id.show_contacts_switch);
                                                                                if (showContactsSwitch != null) {
                                                                                    id = R.id.sync_description_text_view;
                                                                                    TextView syncDescriptionTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.sync_description_text_view);
                                                                                    if (syncDescriptionTextView != null) {
                                                                                        id = R.id.sync_description_text_view_2;
                                                                                        TextView syncDescriptionTextView2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.sync_description_text_view_2);
                                                                                        if (syncDescriptionTextView2 != null) {
                                                                                            id = R.id.sync_info_block;
                                                                                            ConstraintLayout syncInfoBlock = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.sync_info_block);
                                                                                            if (syncInfoBlock != null) {
                                                                                                id = R.id.sync_limits_block;
                                                                                                ConstraintLayout syncLimitsBlock = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.sync_limits_block);
                                                                                                // The limits block container is looked up after its
                                                                                                // three text views, because the order follows the
                                                                                                // ids, not the view nesting.
                                                                                                if (syncLimitsBlock != null) {
                                                                                                    id = R.id.sync_title_text_view;
                                                                                                    TextView syncTitleTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.sync_title_text_view);
                                                                                                    if (syncTitleTextView != null) {
                                                                                                        // Reached only when all twenty-four lookups returned
                                                                                                        // non-null. The root cast requires the layout's top
                                                                                                        // element to be a ConstraintLayout.
                                                                                                        return new ActivitySyncContactsBinding((ConstraintLayout)rootView, bottomSheetRadioButtonContainer, dividingLine2, dividingLine3, infoBlockButton, infoBlockImageView, infoBlockText1TextView, infoBlockText2TextView, infoBlockTitleTextView, infoScrollView, limitsInfoBlockMessage2TextView, limitsInfoBlockMessageTextView, limitsInfoBlockTitleTextView, noAccessPermissionsBlock, noAccessPermissionsBlockImageView, noAccessPermissionsBlockTextView, noAccessPermissionsBtn, progressBar, showContactsBlock, showContactsSwitch, syncDescriptionTextView, syncDescriptionTextView2, syncInfoBlock, syncLimitsBlock, syncTitleTextView);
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
                    }
                }
            }
        }

        // For example, with only show_contacts_switch absent: the progress bar and
        // show_contacts_block are found, id is set to R.id.show_contacts_switch, the lookup
        // returns null, and the nesting falls through to here, so the message names
        // show_contacts_switch. Later views such as sync_title_text_view are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Private, so bind is the only caller, and every argument has passed its null check before
     * reaching here.
     */
    private ActivitySyncContactsBinding(ConstraintLayout rootView, ConstraintLayout bottomSheetRadioButtonContainer, ImageButton dividingLine2, ImageButton dividingLine3, Button infoBlockButton, ImageView infoBlockImageView, TextView infoBlockText1TextView, TextView infoBlockText2TextView, TextView infoBlockTitleTextView, ScrollView infoScrollView, TextView limitsInfoBlockMessage2TextView, TextView limitsInfoBlockMessageTextView, TextView limitsInfoBlockTitleTextView, ConstraintLayout noAccessPermissionsBlock, ImageView noAccessPermissionsBlockImageView, TextView noAccessPermissionsBlockTextView, Button noAccessPermissionsBtn, ProgressBar progressBar, ConstraintLayout showContactsBlock, Switch showContactsSwitch, TextView syncDescriptionTextView, TextView syncDescriptionTextView2, ConstraintLayout syncInfoBlock, ConstraintLayout syncLimitsBlock, TextView syncTitleTextView) {
        this.rootView = rootView;
        this.bottomSheetRadioButtonContainer = bottomSheetRadioButtonContainer;
        this.dividingLine2 = dividingLine2;
        this.dividingLine3 = dividingLine3;
        this.infoBlockButton = infoBlockButton;
        this.infoBlockImageView = infoBlockImageView;
        this.infoBlockText1TextView = infoBlockText1TextView;
        this.infoBlockText2TextView = infoBlockText2TextView;
        this.infoBlockTitleTextView = infoBlockTitleTextView;
        this.infoScrollView = infoScrollView;
        this.limitsInfoBlockMessage2TextView = limitsInfoBlockMessage2TextView;
        this.limitsInfoBlockMessageTextView = limitsInfoBlockMessageTextView;
        this.limitsInfoBlockTitleTextView = limitsInfoBlockTitleTextView;
        this.noAccessPermissionsBlock = noAccessPermissionsBlock;
        this.noAccessPermissionsBlockImageView = noAccessPermissionsBlockImageView;
        this.noAccessPermissionsBlockTextView = noAccessPermissionsBlockTextView;
        this.noAccessPermissionsBtn = noAccessPermissionsBtn;
        this.progressBar = progressBar;
        this.showContactsBlock = showContactsBlock;
        this.showContactsSwitch = showContactsSwitch;
        this.syncDescriptionTextView = syncDescriptionTextView;
        this.syncDescriptionTextView2 = syncDescriptionTextView2;
        this.syncInfoBlock = syncInfoBlock;
        this.syncLimitsBlock = syncLimitsBlock;
        this.syncTitleTextView = syncTitleTextView;
    }

    /**
     * Returns the root as a ConstraintLayout, so callers need no cast to use layout-specific
     * methods.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
