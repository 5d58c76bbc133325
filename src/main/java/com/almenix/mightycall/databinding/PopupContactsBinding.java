/*
 * Holds the views of the popup_contacts layout: three buttons, a CardView, an image, a Space, and
 * title and body text views under a ConstraintLayout root. inflate builds the hierarchy and passes
 * it to bind. bind requires all eight children and either returns the binding or throws an
 * exception naming the first missing ID. Fields are final and set once, so the binding stays tied
 * to one inflated view tree.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class PopupContactsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from R.id.button_action. The snake_case IDs become camelCase field names, but the
     * error message uses the XML spelling.
     */
    @NonNull
    public final Button buttonAction;

    @NonNull
    public final Button buttonBackground;

    @NonNull
    public final Button buttonClose;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final ImageView imageView;

    /**
     * The Space is bound like any other view, so removing it from the layout makes bind throw even
     * though it draws nothing.
     */
    @NonNull
    public final Space space;

    /**
     * textViewText comes from R.id.textView_text and textViewTitle from R.id.textView_title.
     */
    @NonNull
    public final TextView textViewText;

    @NonNull
    public final TextView textViewTitle;

    private PopupContactsBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAction,
            @NonNull Button buttonBackground, @NonNull Button buttonClose, @NonNull CardView cardView,
            @NonNull ImageView imageView, @NonNull Space space, @NonNull TextView textViewText,
            @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonAction = buttonAction;
        this.buttonBackground = buttonBackground;
        this.buttonClose = buttonClose;
        this.cardView = cardView;
        this.imageView = imageView;
        this.space = space;
        this.textViewText = textViewText;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static PopupContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates with attachToRoot false so the returned view is the popup's own root. Passing
     * attachToParent true then adds it through addView and needs a non-null parent.
     */
    @NonNull
    public static PopupContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        final View view = inflater.inflate(R.layout.popup_contacts, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Lookups run in field order from button_action to textView_title, and id is set before each
     * one so the exception names the first failure. For example, a layout missing only cardView
     * gives a message ending in that ID.
     */
    @NonNull
    public static PopupContactsBinding bind(@NonNull View rootView) {
        int id = R.id.button_action;
        final Button buttonAction = ViewBindings.findChildViewById(rootView, R.id.button_action);
        if (buttonAction != null) {
            id = R.id.button_background;
            final Button buttonBackground = ViewBindings.findChildViewById(rootView, R.id.button_background);
            if (buttonBackground != null) {
                id = R.id.button_close;
                final Button buttonClose = ViewBindings.findChildViewById(rootView, R.id.button_close);
                if (buttonClose != null) {
                    id = R.id.cardView;
                    final CardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
                    if (cardView != null) {
                        id = R.id.imageView;
                        final ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
                        if (imageView != null) {
                            id = R.id.space;
                            final Space space = ViewBindings.findChildViewById(rootView, R.id.space);
                            if (space != null) {
                                id = R.id.textView_text;
                                final TextView textViewText = ViewBindings.findChildViewById(rootView, R.id.textView_text);
                                if (textViewText != null) {
                                    id = R.id.textView_title;
                                    final TextView textViewTitle = ViewBindings.findChildViewById(rootView, R.id.textView_title);
                                    if (textViewTitle != null) {
                                        // The cast to ConstraintLayout happens only after all
                                        // eight children are found, so a root of another type
                                        // shows up as ClassCastException rather than the
                                        // missing-view error.
                                        return new PopupContactsBinding((ConstraintLayout) rootView, buttonAction, buttonBackground, buttonClose, cardView, imageView, space, textViewText, textViewTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
