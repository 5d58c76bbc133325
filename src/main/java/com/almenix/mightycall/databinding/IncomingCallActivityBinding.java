/*
 * Wraps an inflated incoming-call screen layout and holds typed references to its buttons, text
 * views, images and containers, so callers do not repeat view lookups. Both inflate overloads end
 * in bind. bind searches the root for each required child by id and hands them all to the private
 * constructor, so every instance has all 19 child references set. If a child is missing, bind
 * stops at the first one and throws a NullPointerException that names it. After construction the
 * object holds only these final references and does no further work.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

/** A view binding for the {@code incoming_call_activity.xml} layout file. */
public final class IncomingCallActivityBinding implements ViewBinding {
    /**
     * The layout root is private and reachable only through getRoot, which returns it as a
     * LinearLayout instead of the plain View that the ViewBinding interface declares.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public view field is assigned once by the constructor from a lookup in bind that
     * succeeded, so code holding a binding can use any field without a null check.
     */
    @NonNull
    public final ImageButton buttonAccept;

    @NonNull
    public final ImageButton buttonDecline;

    @NonNull
    public final ImageButton buttonHangup;

    @NonNull
    public final Button buttonToApp;

    @NonNull
    public final TextView callDuration;

    @NonNull
    public final TextView callerTextView;

    @NonNull
    public final TextView calltoHint;

    @NonNull
    public final ImageView imageHubspot;

    @NonNull
    public final ImageView imageLogo;

    @NonNull
    public final ImageView imageSalesforce;

    @NonNull
    public final ImageView imageStirshaken;

    @NonNull
    public final ImageView imageViewMainCallerStatus;

    @NonNull
    public final ImageView imageZoho;

    @NonNull
    public final LinearLayout incomingButtonsLayout;

    @NonNull
    public final ImageView ivHangupMini;

    @NonNull
    public final LinearLayout llCallerName;

    @NonNull
    public final ConstraintLayout toBnumberLayout;

    @NonNull
    public final TextView toNumberLabel;

    @NonNull
    public final TextView toNumberValue;

    /**
     * Private, so bind is the only way to get an instance, and bind calls it only after every
     * lookup has succeeded; the constructor stores the references as given and checks nothing
     * itself.
     */
    private IncomingCallActivityBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton buttonAccept, @NonNull ImageButton buttonDecline,
            @NonNull ImageButton buttonHangup, @NonNull Button buttonToApp,
            @NonNull TextView callDuration, @NonNull TextView callerTextView,
            @NonNull TextView calltoHint, @NonNull ImageView imageHubspot,
            @NonNull ImageView imageLogo, @NonNull ImageView imageSalesforce,
            @NonNull ImageView imageStirshaken, @NonNull ImageView imageViewMainCallerStatus,
            @NonNull ImageView imageZoho, @NonNull LinearLayout incomingButtonsLayout,
            @NonNull ImageView ivHangupMini, @NonNull LinearLayout llCallerName,
            @NonNull ConstraintLayout toBnumberLayout, @NonNull TextView toNumberLabel,
            @NonNull TextView toNumberValue) {
        this.rootView = rootView;
        this.buttonAccept = buttonAccept;
        this.buttonDecline = buttonDecline;
        this.buttonHangup = buttonHangup;
        this.buttonToApp = buttonToApp;
        this.callDuration = callDuration;
        this.callerTextView = callerTextView;
        this.calltoHint = calltoHint;
        this.imageHubspot = imageHubspot;
        this.imageLogo = imageLogo;
        this.imageSalesforce = imageSalesforce;
        this.imageStirshaken = imageStirshaken;
        this.imageViewMainCallerStatus = imageViewMainCallerStatus;
        this.imageZoho = imageZoho;
        this.incomingButtonsLayout = incomingButtonsLayout;
        this.ivHangupMini = ivHangupMini;
        this.llCallerName = llCallerName;
        this.toBnumberLayout = toBnumberLayout;
        this.toNumberLabel = toNumberLabel;
        this.toNumberValue = toNumberValue;
    }

    /**
     * Returns the same root object that was passed to bind, so repeated calls yield one instance.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attaching to the three-argument form, so the inflater has no parent
     * to build the root's layout parameters from, and the caller must place the root in a
     * hierarchy.
     */
    @NonNull
    public static IncomingCallActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncomingCallActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false for attaching, even when attachToParent is true. The parent here
        // only supplies layout parameters, and attaching is done below, so bind receives the
        // layout root and not the parent that LayoutInflater returns when it attaches.
        View root = inflater.inflate(R.layout.incoming_call_activity, parent, false);
        // When attachToParent is true the parent must be non-null; with a null parent the addView
        // call throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if it throws for a missing child, the root added above
        // stays in the parent.
        return bind(root);
    }

    /**
     * Works on any view whose subtree carries the expected ids, including a view inflated
     * elsewhere. It is the only code path that reaches the constructor.
     */
    @NonNull
    public static IncomingCallActivityBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the id of the first missing one is reported.
        int id;
        // Each failed lookup leaves the labelled block with break while id still holds the id just
        // searched, so the code after the block knows which view was missing. The return inside
        // the block is reached only when all 19 lookups succeed.
        missingId: {
            // ViewBindings.findChildViewById searches only the views below rootView and never
            // matches rootView itself, so each id looked up here must belong to a descendant.
            id = R.id.buttonAccept;
            ImageButton buttonAccept = ViewBindings.findChildViewById(rootView, id);
            if (buttonAccept == null) {
                break missingId;
            }

            id = R.id.buttonDecline;
            ImageButton buttonDecline = ViewBindings.findChildViewById(rootView, id);
            if (buttonDecline == null) {
                break missingId;
            }

            id = R.id.buttonHangup;
            ImageButton buttonHangup = ViewBindings.findChildViewById(rootView, id);
            if (buttonHangup == null) {
                break missingId;
            }

            id = R.id.buttonToApp;
            Button buttonToApp = ViewBindings.findChildViewById(rootView, id);
            if (buttonToApp == null) {
                break missingId;
            }

            // Field names are camel-case forms of the layout ids, so the id call_duration fills
            // the field callDuration.
            id = R.id.call_duration;
            TextView callDuration = ViewBindings.findChildViewById(rootView, id);
            if (callDuration == null) {
                break missingId;
            }

            id = R.id.caller_textView;
            TextView callerTextView = ViewBindings.findChildViewById(rootView, id);
            if (callerTextView == null) {
                break missingId;
            }

            id = R.id.callto_hint;
            TextView calltoHint = ViewBindings.findChildViewById(rootView, id);
            if (calltoHint == null) {
                break missingId;
            }

            id = R.id.imageHubspot;
            ImageView imageHubspot = ViewBindings.findChildViewById(rootView, id);
            if (imageHubspot == null) {
                break missingId;
            }

            id = R.id.imageLogo;
            ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
            if (imageLogo == null) {
                break missingId;
            }

            id = R.id.imageSalesforce;
            ImageView imageSalesforce = ViewBindings.findChildViewById(rootView, id);
            if (imageSalesforce == null) {
                break missingId;
            }

            id = R.id.imageStirshaken;
            ImageView imageStirshaken = ViewBindings.findChildViewById(rootView, id);
            if (imageStirshaken == null) {
                break missingId;
            }

            id = R.id.imageViewMainCallerStatus;
            ImageView imageViewMainCallerStatus = ViewBindings.findChildViewById(rootView, id);
            if (imageViewMainCallerStatus == null) {
                break missingId;
            }

            id = R.id.imageZoho;
            ImageView imageZoho = ViewBindings.findChildViewById(rootView, id);
            if (imageZoho == null) {
                break missingId;
            }

            id = R.id.incoming_buttons_layout;
            LinearLayout incomingButtonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (incomingButtonsLayout == null) {
                break missingId;
            }

            id = R.id.ivHangupMini;
            ImageView ivHangupMini = ViewBindings.findChildViewById(rootView, id);
            if (ivHangupMini == null) {
                break missingId;
            }

            id = R.id.llCallerName;
            LinearLayout llCallerName = ViewBindings.findChildViewById(rootView, id);
            if (llCallerName == null) {
                break missingId;
            }

            id = R.id.toBnumber_layout;
            ConstraintLayout toBnumberLayout = ViewBindings.findChildViewById(rootView, id);
            if (toBnumberLayout == null) {
                break missingId;
            }

            id = R.id.toNumberLabel;
            TextView toNumberLabel = ViewBindings.findChildViewById(rootView, id);
            if (toNumberLabel == null) {
                break missingId;
            }

            id = R.id.toNumberValue;
            TextView toNumberValue = ViewBindings.findChildViewById(rootView, id);
            if (toNumberValue == null) {
                break missingId;
            }

            // The cast of rootView to LinearLayout runs only after every child was found; a root
            // of another class throws ClassCastException here instead of the missing-view error.
            return new IncomingCallActivityBinding((LinearLayout) rootView, buttonAccept,
                    buttonDecline, buttonHangup, buttonToApp, callDuration, callerTextView,
                    calltoHint, imageHubspot, imageLogo, imageSalesforce, imageStirshaken,
                    imageViewMainCallerStatus, imageZoho, incomingButtonsLayout, ivHangupMini,
                    llCallerName, toBnumberLayout, toNumberLabel, toNumberValue);
        }
        // Reached only through a break. getResourceName turns the int id into its full
        // package:type/entry name. For example, if buttonAccept and buttonDecline are found but
        // buttonHangup is absent, id holds R.id.buttonHangup and the message ends in
        // :id/buttonHangup.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is a fixed prefix joined to the resource name with concat; nothing is
        // returned on this path.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
