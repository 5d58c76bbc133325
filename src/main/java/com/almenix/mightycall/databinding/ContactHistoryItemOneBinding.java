/*
 * Wraps one row inflated from contact_history_item_one and exposes its views as public final
 * fields, so callers reach each child without their own findViewById calls. Control enters through
 * either inflate overload, which inflates the layout and hands the result to bind, or through bind
 * directly with a view already inflated elsewhere. bind looks up 25 child ids in a fixed order and
 * stops at the first one that is absent by throwing NullPointerException naming that id. Only when
 * every lookup succeeds does it call the private constructor, which stores each reference once.
 * The root RelativeLayout is stored twice, as rootView and as historyItemContainer.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

/**
 * Instances are immutable: every field is final and assigned only in the private constructor, and
 * bind is the only caller of that constructor. Every binding that exists therefore holds a
 * non-null reference in each field.
 */
public final class ContactHistoryItemOneBinding implements ViewBinding {
    /**
     * Same object as historyItemContainer; getRoot returns it.
     */
    private final RelativeLayout rootView;
    public final LinearLayout bnumberContainer;
    /**
     * Typed as plain View rather than a widget class, so callers get only View methods on it; bind
     * declares its local early because it is assigned inside an if condition.
     */
    public final View gradient;
    public final ImageView historyItemBnumberBlockedImageView;
    public final LinearLayout historyItemBnumberContainer;
    public final TextView historyItemBnumberLabelTextView;
    public final TextView historyItemBnumberTextView;
    /**
     * Declared as View despite the ImageView-style name, so a caller that needs ImageView methods
     * has to cast it; bind fills it with the same in-condition assignment used for gradient.
     */
    public final View historyItemCallIndicatorImageView;
    public final ImageView historyItemCallRecordImageView;
    public final ImageView historyItemCommentImageView;
    /**
     * Never looked up by id: bind casts the view it was given to RelativeLayout and stores that
     * same object here and in rootView.
     */
    public final RelativeLayout historyItemContainer;
    public final ImageView historyItemHubspot;
    public final ConstraintLayout historyItemImageContainer;
    public final RelativeLayout historyItemInsideContainer;
    public final ConstraintLayout historyItemMainContainer;
    public final ImageView historyItemMenuMoreImageView;
    public final LinearLayout historyItemMessageContainer;
    public final ImageView historyItemMessageImageView;
    public final TextView historyItemMessageTextView;
    public final ImageView historyItemRecallImageView;
    public final ImageView historyItemSalesforce;
    public final LinearLayoutCompat historyItemTimeContainer;
    public final TextView historyItemTimeTextView;
    public final ImageView historyItemTypeCallImageView;
    public final ImageView historyItemUnreadImageView;
    public final TextView historyItemVttTextView;
    public final ImageView historyItemZoho;

    /**
     * Takes the root first and then every field in declaration order. bind passes the root in both
     * the first and the eleventh position. The constructor is private, so the only way in is
     * through bind's null checks.
     */
    private ContactHistoryItemOneBinding(RelativeLayout rootView, LinearLayout bnumberContainer, View gradient, ImageView historyItemBnumberBlockedImageView, LinearLayout historyItemBnumberContainer, TextView historyItemBnumberLabelTextView, TextView historyItemBnumberTextView, View historyItemCallIndicatorImageView, ImageView historyItemCallRecordImageView, ImageView historyItemCommentImageView, RelativeLayout historyItemContainer, ImageView historyItemHubspot, ConstraintLayout historyItemImageContainer, RelativeLayout historyItemInsideContainer, ConstraintLayout historyItemMainContainer, ImageView historyItemMenuMoreImageView, LinearLayout historyItemMessageContainer, ImageView historyItemMessageImageView, TextView historyItemMessageTextView, ImageView historyItemRecallImageView, ImageView historyItemSalesforce, LinearLayoutCompat historyItemTimeContainer, TextView historyItemTimeTextView, ImageView historyItemTypeCallImageView, ImageView historyItemUnreadImageView, TextView historyItemVttTextView, ImageView historyItemZoho) {
        this.rootView = rootView;
        this.bnumberContainer = bnumberContainer;
        this.gradient = gradient;
        this.historyItemBnumberBlockedImageView = historyItemBnumberBlockedImageView;
        this.historyItemBnumberContainer = historyItemBnumberContainer;
        this.historyItemBnumberLabelTextView = historyItemBnumberLabelTextView;
        this.historyItemBnumberTextView = historyItemBnumberTextView;
        this.historyItemCallIndicatorImageView = historyItemCallIndicatorImageView;
        this.historyItemCallRecordImageView = historyItemCallRecordImageView;
        this.historyItemCommentImageView = historyItemCommentImageView;
        this.historyItemContainer = historyItemContainer;
        this.historyItemHubspot = historyItemHubspot;
        this.historyItemImageContainer = historyItemImageContainer;
        this.historyItemInsideContainer = historyItemInsideContainer;
        this.historyItemMainContainer = historyItemMainContainer;
        this.historyItemMenuMoreImageView = historyItemMenuMoreImageView;
        this.historyItemMessageContainer = historyItemMessageContainer;
        this.historyItemMessageImageView = historyItemMessageImageView;
        this.historyItemMessageTextView = historyItemMessageTextView;
        this.historyItemRecallImageView = historyItemRecallImageView;
        this.historyItemSalesforce = historyItemSalesforce;
        this.historyItemTimeContainer = historyItemTimeContainer;
        this.historyItemTimeTextView = historyItemTimeTextView;
        this.historyItemTypeCallImageView = historyItemTypeCallImageView;
        this.historyItemUnreadImageView = historyItemUnreadImageView;
        this.historyItemVttTextView = historyItemVttTextView;
        this.historyItemZoho = historyItemZoho;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ContactHistoryItemOneBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ContactHistoryItemOneBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.contact_history_item_one, viewGroup, false);
        if (attachToParent) {
            // With attachToParent true and a null viewGroup, this call throws NullPointerException
            // before any binding takes place.
            viewGroup.addView(inflate);
        }
        // bind runs after any addView, so a layout missing an id still throws here even though the
        // row has already been added to the parent.
        return bind(inflate);
    }

    @NonNull
    public static ContactHistoryItemOneBinding bind(@NonNull View view) {
        // Both locals are declared before the chain because they are assigned inside if
        // conditions, where a declaration is not allowed.
        View gradient;
        View historyItemCallIndicatorImageView;
        // Holds the id currently looked up, so a missing view can be reported by name
        int i = R.id.bnumber_container;
        // The lookup is generic and its result type is inferred from the variable. If a view of
        // another class carries this id, the assignment fails with ClassCastException instead of
        // the NullPointerException at the end.
        LinearLayout bnumberContainer = ViewBindings.findChildViewById(view, R.id.bnumber_container);
        // Because && short-circuits, gradient is looked up, and i moved to its id, only after
        // bnumber_container was found. That keeps i on the first id that actually failed.
        if (bnumberContainer != null && (gradient = ViewBindings.findChildViewById(view, (i = R.id.gradient))) != null) {
            i = R.id.history_item_bnumber_blocked_image_view;
            ImageView historyItemBnumberBlockedImageView = ViewBindings.findChildViewById(view, R.id.history_item_bnumber_blocked_image_view);
            if (historyItemBnumberBlockedImageView != null) {
                i = R.id.history_item_bnumber_container;
                LinearLayout historyItemBnumberContainer = ViewBindings.findChildViewById(view, R.id.history_item_bnumber_container);
                if (historyItemBnumberContainer != null) {
                    i = R.id.history_item_bnumber_label_text_view;
                    TextView historyItemBnumberLabelTextView = ViewBindings.findChildViewById(view, R.id.history_item_bnumber_label_text_view);
                    if (historyItemBnumberLabelTextView != null) {
                        i = R.id.history_item_bnumber_text_view;
                        TextView historyItemBnumberTextView = ViewBindings.findChildViewById(view, R.id.history_item_bnumber_text_view);
                        // Same pattern as gradient: the call indicator is looked up only if the
                        // bnumber text view exists, and i changes inside the condition just before
                        // that lookup.
                        if (historyItemBnumberTextView != null && (historyItemCallIndicatorImageView = ViewBindings.findChildViewById(view, (i = R.id.history_item_call_indicator_image_view))) != null) {
                            i = R.id.history_item_call_record_image_view;
                            ImageView historyItemCallRecordImageView = ViewBindings.findChildViewById(view, R.id.history_item_call_record_image_view);
                            if (historyItemCallRecordImageView != null) {
                                i = R.id.history_item_comment_image_view;
                                ImageView historyItemCommentImageView = ViewBindings.findChildViewById(view, R.id.history_item_comment_image_view);
                                if (historyItemCommentImageView != null) {
                                    // The cast happens only after the comment icon is found. If
                                    // the bound view is not a RelativeLayout it throws
                                    // ClassCastException here, and the message built from i is
                                    // never produced.
                                    RelativeLayout historyItemContainer = (RelativeLayout) view;
                                    i = R.id.history_item_hubspot;
                                    ImageView historyItemHubspot = ViewBindings.findChildViewById(view, R.id.history_item_hubspot);
                                    // Worked case: if a layout lacked both history_item_hubspot
                                    // and history_item_zoho, the chain would stop here with i
                                    // still set to history_item_hubspot. The exception would name
                                    // only that id, and the zoho gap would surface only once
                                    // hubspot was present.
                                    if (historyItemHubspot != null) {
                                        i = R.id.history_item_image_container;
                                        ConstraintLayout historyItemImageContainer = ViewBindings.findChildViewById(view, R.id.history_item_image_container);
                                        if (historyItemImageContainer != null) {
                                            i = R.id.history_item_inside_container;
                                            RelativeLayout historyItemInsideContainer = ViewBindings.findChildViewById(view, R.id.history_item_inside_container);
                                            if (historyItemInsideContainer != null) {
                                                i = R.id.history_item_main_container;
                                                ConstraintLayout historyItemMainContainer = ViewBindings.findChildViewById(view, R.id.history_item_main_container);
                                                if (historyItemMainContainer != null) {
                                                    // The lookups follow the fields' alphabetical order,
                                                    // not the layout's tree order, so that order decides
                                                    // which missing id gets reported first.
                                                    i = R.id.history_item_menu_more_image_view;
                                                    ImageView historyItemMenuMoreImageView = ViewBindings.findChildViewById(view, R.id.history_item_menu_more_image_view);
                                                    if (historyItemMenuMoreImageView != null) {
                                                        i = R.id.history_item_message_container;
                                                        LinearLayout historyItemMessageContainer = ViewBindings.findChildViewById(view, R.id.history_item_message_container);
                                                        if (historyItemMessageContainer != null) {
                                                            i = R.id.history_item_message_image_view;
                                                            ImageView historyItemMessageImageView = ViewBindings.findChildViewById(view, R.id.history_item_message_image_view);
                                                            if (historyItemMessageImageView != null) {
                                                                i = R.id.history_item_message_text_view;
                                                                TextView historyItemMessageTextView = ViewBindings.findChildViewById(view, R.id.history_item_message_text_view);
                                                                if (historyItemMessageTextView != null) {
                                                                    i = R.id.history_item_recall_image_view;
                                                                    ImageView historyItemRecallImageView = ViewBindings.findChildViewById(view, R.id.history_item_recall_image_view);
                                                                    if (historyItemRecallImageView != null) {
                                                                        i = R.id.history_item_salesforce;
                                                                        ImageView historyItemSalesforce = ViewBindings.findChildViewById(view, R.id.history_item_salesforce);
                                                                        if (historyItemSalesforce != null) {
                                                                            i = R.id.history_item_time_container;
                                                                            // The variable is a LinearLayoutCompat; a plain
                                                                            // LinearLayout under this id would fail the inferred
                                                                            // cast rather than the null check.
                                                                            LinearLayoutCompat historyItemTimeContainer = ViewBindings.findChildViewById(view, R.id.history_item_time_container);
                                                                            if (historyItemTimeContainer != null) {
                                                                                i = R.id.history_item_time_text_view;
                                                                                TextView historyItemTimeTextView = ViewBindings.findChildViewById(view, R.id.history_item_time_text_view);
                                                                                if (historyItemTimeTextView != null) {
                                                                                    i = R.id.history_item_type_call_image_view;
                                                                                    ImageView historyItemTypeCallImageView = ViewBindings.findChildViewById(view, R.id.history_item_type_call_image_view);
                                                                                    if (historyItemTypeCallImageView != null) {
                                                                                        i = R.id.history_item_unread_image_view;
                                                                                        ImageView historyItemUnreadImageView = ViewBindings.findChildViewById(view, R.id.history_item_unread_image_view);
                                                                                        if (historyItemUnreadImageView != null) {
                                                                                            i = R.id.history_item_vtt_text_view;
                                                                                            TextView historyItemVttTextView = ViewBindings.findChildViewById(view, R.id.history_item_vtt_text_view);
                                                                                            if (historyItemVttTextView != null) {
                                                                                                i = R.id.history_item_zoho;
                                                                                                ImageView historyItemZoho = ViewBindings.findChildViewById(view, R.id.history_item_zoho);
                                                                                                // This is the 25th and last lookup. Reaching the
                                                                                                // return proves that all 25 children exist and that
                                                                                                // the root is a RelativeLayout.
                                                                                                if (historyItemZoho != null) {
                                                                                                    // historyItemContainer appears twice, once as
                                                                                                    // rootView and once for the container field, because
                                                                                                    // the root is the container itself.
                                                                                                    return new ContactHistoryItemOneBinding(historyItemContainer, bnumberContainer, gradient, historyItemBnumberBlockedImageView, historyItemBnumberContainer, historyItemBnumberLabelTextView, historyItemBnumberTextView, historyItemCallIndicatorImageView, historyItemCallRecordImageView, historyItemCommentImageView, historyItemContainer, historyItemHubspot, historyItemImageContainer, historyItemInsideContainer, historyItemMainContainer, historyItemMenuMoreImageView, historyItemMessageContainer, historyItemMessageImageView, historyItemMessageTextView, historyItemRecallImageView, historyItemSalesforce, historyItemTimeContainer, historyItemTimeTextView, historyItemTypeCallImageView, historyItemUnreadImageView, historyItemVttTextView, historyItemZoho);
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
        // Every failed null check in the chain falls through to this line. getResourceName turns i
        // into the package:type/name form, so a missing gradient gives a message ending in
        // id/gradient. The method throws rather than returning null, so callers never receive a
        // partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
