/*
 * Binds the activity_request_journal layout. The inflate overloads create its view tree and pass
 * it to bind, which resolves twenty-two required child views by id and stores them, with the root,
 * in final fields. Lookups run in a fixed order and stop at the first view that is absent,
 * throwing with that view's resource name. Because only bind calls the private constructor, every
 * field of a built instance is non-null, and callers use the fields instead of searching the tree
 * again.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.journal.IconButtonComp;
import com.almenix.mightycall.ui.components.journal.JournalRequestInfoComp;
import com.almenix.mightycall.ui.components.journal.NoteCellComp;
import com.almenix.mightycall.ui.components.journal.messageThread.MessageThreadComp;
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp;

public final class ActivityRequestJournalBinding implements ViewBinding {
    public final AppBarLayout appbar;
    public final IconButtonComp buttonCreateNote;
    public final ScrollView callContainer;
    public final CallRecordingPlayerComp callRecordingPlayer;
    public final CoordinatorLayout coordinatorLayout;
    /**
     * Holds Compose content inside this view-based layout. bind only checks that the view exists;
     * it sets no content.
     */
    public final ComposeView messageSendCompose;
    public final MessageThreadComp messageThreadComp;
    /**
     * noteCellComp and noteEditCellComp share the NoteCellComp class but come from different ids,
     * so the casts in bind cannot tell them apart; only the ids keep the two cells distinct.
     */
    public final NoteCellComp noteCellComp;
    public final NoteCellComp noteEditCellComp;
    public final ConstraintLayout noteEditContainer;
    public final JournalRequestInfoComp requestInfoComp;
    /**
     * Typed as plain View, so bind stores whatever view class sits at this id without any cast.
     */
    public final View requestJournalCardEmptyView;
    public final LinearLayout requestJournalCardRemoteVoicemailContainer;
    public final ImageView requestJournalCardRemoteVoicemailImageView;
    public final TextView requestJournalCardRemoteVoicemailMessageTextView;
    public final ConstraintLayout smsContainer;
    public final TextView textViewDate;
    public final TextView textViewTime;
    public final Toolbar toolbarJournalRequest;
    public final LinearLayout vttContainer;
    public final TextView vttMessageTextView;
    public final TextView vttTitleTextView;
    /**
     * The root of the inflated layout, exposed only through getRoot. bind casts the view it is
     * given to ConstraintLayout to fill this field.
     */
    private final ConstraintLayout rootView;

    /**
     * Inflates with no parent and no attachment, so the returned root belongs to no hierarchy
     * until the caller adds it.
     */
    public static ActivityRequestJournalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent to the inflater lets it build layout params for the root, while the false
     * flag keeps it from attaching. Attachment happens only through the explicit addView below, so
     * the root is added at most once. With attachToParent true, parent must be non-null.
     */
    public static ActivityRequestJournalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_request_journal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        // bind runs after any attachment, so if a lookup fails the exception is thrown after the
        // root has already been added to parent.
        return bind(root);
    }

    /**
     * Checks children one at a time in a fixed order and stops at the first null. id is updated
     * before every lookup, so when the nested ifs fall through it holds the id that failed. Every
     * lookup starts from rootView, so a view only has to be somewhere under the root, not under
     * its visual container.
     */
    public static ActivityRequestJournalBinding bind(View rootView) {
        int id = R.id.appbar;
        // The explicit casts mean that a view found under an id but of another class raises
        // ClassCastException rather than the missing-view exception.
        AppBarLayout appbar = (AppBarLayout)ViewBindings.findChildViewById(rootView, R.id.appbar);
        if (appbar != null) {
            id = R.id.button_create_note;
            IconButtonComp buttonCreateNote = (IconButtonComp)ViewBindings.findChildViewById(rootView, R.id.button_create_note);
            if (buttonCreateNote != null) {
                id = R.id.call_container;
                ScrollView callContainer = (ScrollView)ViewBindings.findChildViewById(rootView, R.id.call_container);
                if (callContainer != null) {
                    // From here the lookups include custom component classes. The layout must
                    // declare exactly that class, or a subclass, at each id for the cast to pass.
                    id = R.id.call_recording_player;
                    CallRecordingPlayerComp callRecordingPlayer = (CallRecordingPlayerComp)ViewBindings.findChildViewById(rootView, R.id.call_recording_player);
                    if (callRecordingPlayer != null) {
                        id = R.id.coordinator_layout;
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)ViewBindings.findChildViewById(rootView, R.id.coordinator_layout);
                        if (coordinatorLayout != null) {
                            id = R.id.message_send_compose;
                            ComposeView messageSendCompose = (ComposeView)ViewBindings.findChildViewById(rootView, R.id.message_send_compose);
                            if (messageSendCompose != null) {
                                id = R.id.message_thread_comp;
                                MessageThreadComp messageThreadComp = (MessageThreadComp)ViewBindings.findChildViewById(rootView, R.id.message_thread_comp);
                                if (messageThreadComp != null) {
                                    id = R.id.note_cell_comp;
                                    NoteCellComp noteCellComp = (NoteCellComp)ViewBindings.findChildViewById(rootView, R.id.note_cell_comp);
                                    if (noteCellComp != null) {
                                        id = R.id.note_edit_cell_comp;
                                        // Same class as the previous lookup, found under a
                                        // different id.
                                        NoteCellComp noteEditCellComp = (NoteCellComp)ViewBindings.findChildViewById(rootView, R.id.note_edit_cell_comp);
                                        if (noteEditCellComp != null) {
                                            id = R.id.note_edit_container;
                                            ConstraintLayout noteEditContainer = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.note_edit_container);
                                            if (noteEditContainer != null) {
                                                id = R.id.request_info_comp;
                                                JournalRequestInfoComp requestInfoComp = (JournalRequestInfoComp)ViewBindings.findChildViewById(rootView, R.id.request_info_comp);
                                                if (requestInfoComp != null) {
                                                    id = R.id.request_journal_card_empty_view;
                                                    // No cast here, because the field is typed View.
                                                    View requestJournalCardEmptyView = ViewBindings.findChildViewById(rootView, R.id.request_journal_card_empty_view);
                                                    if (requestJournalCardEmptyView != null) {
                                                        id = R.id.request_journal_card_remote_voicemail_container;
                                                        // The container, image and message views are each
                                                        // looked up from rootView, not from the container.
                                                        // Finding the container therefore does not guarantee
                                                        // its children are inside it, only that they are
                                                        // under the root.
                                                        LinearLayout requestJournalCardRemoteVoicemailContainer = (LinearLayout)ViewBindings.findChildViewById(rootView, R.id.request_journal_card_remote_voicemail_container);
                                                        if (requestJournalCardRemoteVoicemailContainer != null) {
                                                            id = R.id.request_journal_card_remote_voicemail_image_view;
                                                            ImageView requestJournalCardRemoteVoicemailImageView = (ImageView)ViewBindings.findChildViewById(rootView, R.id.request_journal_card_remote_voicemail_image_view);
                                                            if (requestJournalCardRemoteVoicemailImageView != null) {
                                                                id = R.id.request_journal_card_remote_voicemail_message_text_view;
                                                                TextView requestJournalCardRemoteVoicemailMessageTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.request_journal_card_remote_voicemail_message_text_view);
                                                                if (requestJournalCardRemoteVoicemailMessageTextView != null) {
                                                                    id = R.id.sms_container;
                                                                    ConstraintLayout smsContainer = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.sms_container);
                                                                    if (smsContainer != null) {
                                                                        id = R.id.text_view_date;
                                                                        TextView textViewDate = (TextView)ViewBindings.findChildViewById(rootView, R.id.text_view_date);
                                                                        if (textViewDate != null) {
                                                                            id = R.id.text_view_time;
                                                                            TextView textViewTime = (TextView)ViewBindings.findChildViewById(rootView, R.id.text_view_time);
                                                                            if (textViewTime != null) {
                                                                                id = R.id.toolbar_journal_request;
                                                                                // The Toolbar imported here is the
                                                                                // androidx.appcompat one. A platform
                                                                                // android.widget.Toolbar at this id would fail the
                                                                                // cast, because the two classes are unrelated.
                                                                                Toolbar toolbarJournalRequest = (Toolbar)ViewBindings.findChildViewById(rootView, R.id.toolbar_journal_request);
                                                                                if (toolbarJournalRequest != null) {
                                                                                    id = R.id.vtt_container;
                                                                                    LinearLayout vttContainer = (LinearLayout)ViewBindings.findChildViewById(rootView, R.id.vtt_container);
                                                                                    if (vttContainer != null) {
                                                                                        id = R.id.vtt_message_text_view;
                                                                                        TextView vttMessageTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.vtt_message_text_view);
                                                                                        if (vttMessageTextView != null) {
                                                                                            id = R.id.vtt_title_text_view;
                                                                                            TextView vttTitleTextView = (TextView)ViewBindings.findChildViewById(rootView, R.id.vtt_title_text_view);
                                                                                            // The last of the twenty-two checks. Only when it
                                                                                            // passes does construction happen; any earlier null
                                                                                            // skips straight to the throw.
                                                                                            if (vttTitleTextView != null) {
                                                                                                // Every argument is non-null at this point. The cast
                                                                                                // of rootView assumes the layout's root element is a
                                                                                                // ConstraintLayout.
                                                                                                return new ActivityRequestJournalBinding((ConstraintLayout)rootView, appbar, buttonCreateNote, callContainer, callRecordingPlayer, coordinatorLayout, messageSendCompose, messageThreadComp, noteCellComp, noteEditCellComp, noteEditContainer, requestInfoComp, requestJournalCardEmptyView, requestJournalCardRemoteVoicemailContainer, requestJournalCardRemoteVoicemailImageView, requestJournalCardRemoteVoicemailMessageTextView, smsContainer, textViewDate, textViewTime, toolbarJournalRequest, vttContainer, vttMessageTextView, vttTitleTextView);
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

        // For example, if every view up to sms_container is found but text_view_date is missing,
        // id was last set to R.id.text_view_date, so the message ends with that view's resource
        // name. If text_view_time is also missing, it is not reported, because lookup stopped
        // earlier.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Private, so bind is the only creator, and its null checks guarantee that every argument is
     * non-null.
     */
    private ActivityRequestJournalBinding(ConstraintLayout rootView, AppBarLayout appbar, IconButtonComp buttonCreateNote, ScrollView callContainer, CallRecordingPlayerComp callRecordingPlayer, CoordinatorLayout coordinatorLayout, ComposeView messageSendCompose, MessageThreadComp messageThreadComp, NoteCellComp noteCellComp, NoteCellComp noteEditCellComp, ConstraintLayout noteEditContainer, JournalRequestInfoComp requestInfoComp, View requestJournalCardEmptyView, LinearLayout requestJournalCardRemoteVoicemailContainer, ImageView requestJournalCardRemoteVoicemailImageView, TextView requestJournalCardRemoteVoicemailMessageTextView, ConstraintLayout smsContainer, TextView textViewDate, TextView textViewTime, Toolbar toolbarJournalRequest, LinearLayout vttContainer, TextView vttMessageTextView, TextView vttTitleTextView) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.buttonCreateNote = buttonCreateNote;
        this.callContainer = callContainer;
        this.callRecordingPlayer = callRecordingPlayer;
        this.coordinatorLayout = coordinatorLayout;
        this.messageSendCompose = messageSendCompose;
        this.messageThreadComp = messageThreadComp;
        this.noteCellComp = noteCellComp;
        this.noteEditCellComp = noteEditCellComp;
        this.noteEditContainer = noteEditContainer;
        this.requestInfoComp = requestInfoComp;
        this.requestJournalCardEmptyView = requestJournalCardEmptyView;
        this.requestJournalCardRemoteVoicemailContainer = requestJournalCardRemoteVoicemailContainer;
        this.requestJournalCardRemoteVoicemailImageView = requestJournalCardRemoteVoicemailImageView;
        this.requestJournalCardRemoteVoicemailMessageTextView = requestJournalCardRemoteVoicemailMessageTextView;
        this.smsContainer = smsContainer;
        this.textViewDate = textViewDate;
        this.textViewTime = textViewTime;
        this.toolbarJournalRequest = toolbarJournalRequest;
        this.vttContainer = vttContainer;
        this.vttMessageTextView = vttMessageTextView;
        this.vttTitleTextView = vttTitleTextView;
    }

    /**
     * Narrowing the return type from View to ConstraintLayout lets callers use layout-specific
     * methods on the root without a cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
