/*
 * Wraps a layout whose RelativeLayout root contains a MotionLayout, three image views and a text
 * view. bind looks up five children by id and takes historyItemContainer from the root itself,
 * then passes everything to the private constructor. A missing child ends bind with a
 * NullPointerException that names the first absent id.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.almenix.mightycall.R;

/** A view binding for the {@code motion_layout.xml} layout file. */
public final class MotionLayoutBinding implements ViewBinding {
    /**
     * The root is private behind getRoot and is also published as historyItemContainer.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView archive;

    @NonNull
    public final ImageView delete;

    @NonNull
    public final ImageView forward;

    /**
     * Same object as rootView; bind sets it by casting the root, since findChildViewById only
     * searches below the root.
     */
    @NonNull
    public final RelativeLayout historyItemContainer;

    @NonNull
    public final MotionLayout motionLayout;

    @NonNull
    public final TextView myText;

    /**
     * Private; only bind constructs, after all five lookups and the root cast succeed.
     */
    private MotionLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView archive,
            @NonNull ImageView delete, @NonNull ImageView forward,
            @NonNull RelativeLayout historyItemContainer, @NonNull MotionLayout motionLayout,
            @NonNull TextView myText) {
        this.rootView = rootView;
        this.archive = archive;
        this.delete = delete;
        this.forward = forward;
        this.historyItemContainer = historyItemContainer;
        this.motionLayout = motionLayout;
        this.myText = myText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MotionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MotionLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lends layout parameters, and attaching is done below so that bind
        // receives the layout root; a true attachToParent with a null parent throws at addView.
        View root = inflater.inflate(R.layout.motion_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MotionLayoutBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the id of the first missing one is reported.
        int id;
        // id is set before each lookup. If archive, delete and forward are found but motionLayout
        // is absent, the break leaves id as R.id.motionLayout, and myText is never searched.
        missingId: {
            id = R.id.archive;
            ImageView archive = ViewBindings.findChildViewById(rootView, id);
            if (archive == null) {
                break missingId;
            }

            id = R.id.delete;
            ImageView delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.forward;
            ImageView forward = ViewBindings.findChildViewById(rootView, id);
            if (forward == null) {
                break missingId;
            }

            // This cast runs between lookups, so a root that is not a RelativeLayout throws
            // ClassCastException here after archive, delete and forward were already found.
            RelativeLayout historyItemContainer = (RelativeLayout) rootView;

            id = R.id.motionLayout;
            MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
            if (motionLayout == null) {
                break missingId;
            }

            id = R.id.myText;
            TextView myText = ViewBindings.findChildViewById(rootView, id);
            if (myText == null) {
                break missingId;
            }

            // The second cast of rootView gives the same object already stored in
            // historyItemContainer.
            return new MotionLayoutBinding((RelativeLayout) rootView, archive, delete, forward,
                    historyItemContainer, motionLayout, myText);
        }
        // Reached only by a break; getResourceName converts the int id to its package:id/name form
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
