/*
 * Binds the tour layout, whose root is a ConstraintLayout, to six child views: a button, an image
 * view, a linear layout, two text views and a plain View. inflate builds the layout without
 * attaching it, adds it to the parent only if asked, and then hands the root to bind. bind checks
 * each required child in turn.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class ActivityTourBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Button buttonAction;

    public final ImageView imageView;

    public final LinearLayout linearLayout3;

    public final TextView textViewText;

    public final TextView textViewTitle;

    /**
     * Typed only as View, so bind applies no cast and accepts a view of any class with this ID.
     */
    public final View view;

    public static ActivityTourBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static ActivityTourBinding inflate(final LayoutInflater inflater, final ViewGroup root,
                                              final boolean attachToRoot) {
        // Passing root with false lets the parent provide layout params without becoming the
        // returned view.
        final View view = inflater.inflate(R.layout.activity_tour, root, false);
        if(attachToRoot) {
            // Needs a non-null root when attachToRoot is true; a null root here throws
            // NullPointerException.
            root.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ActivityTourBinding(final ConstraintLayout rootView, final Button buttonAction,
                                final ImageView imageView, final LinearLayout linearLayout3,
                                final TextView textViewText, final TextView textViewTitle, final View view) {
        this.rootView = rootView;
        this.buttonAction = buttonAction;
        this.imageView = imageView;
        this.linearLayout3 = linearLayout3;
        this.textViewText = textViewText;
        this.textViewTitle = textViewTitle;
        this.view = view;
    }

    public static ActivityTourBinding bind(final View rootView) {
        // Resource names differ from field names (button_action becomes buttonAction). A failure
        // message shows the resource name, not the field name.
        int id = R.id.button_action;
        Button buttonAction = (Button)ViewBindings.findChildViewById(rootView, id);
        if(buttonAction != null) {
            id = R.id.imageView;
            ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if(imageView != null) {
                id = R.id.linearLayout3;
                LinearLayout linearLayout3 = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                if(linearLayout3 != null) {
                    id = R.id.textView_text;
                    TextView textViewText = (TextView)ViewBindings.findChildViewById(rootView, id);
                    if(textViewText != null) {
                        id = R.id.textView_title;
                        TextView textViewTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
                        if(textViewTitle != null) {
                            id = R.id.view;
                            // This is the last lookup. It has no cast, so it can only fail by
                            // returning null.
                            final View view = ViewBindings.findChildViewById(rootView, id);
                            if(view != null) {
                                // Only reached after six non-null results; the root cast demands a
                                // ConstraintLayout.
                                return new ActivityTourBinding((ConstraintLayout)rootView, buttonAction, imageView,
                                        linearLayout3, textViewText, textViewTitle, view);
                            }
                        }
                    }
                }
            }
        }
        // id holds the first ID whose lookup returned null, because later assignments are skipped
        // once a check fails.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
