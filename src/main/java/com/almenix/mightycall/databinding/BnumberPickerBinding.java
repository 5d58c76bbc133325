/*
 * Holds the views of a number picker layout: two buttons, two text views, a RecyclerView and an
 * inner ConstraintLayout. bind checks six child IDs in order and throws on the first that is
 * absent. The root layout fills two roles, as the value of getRoot and as the container field, so
 * both point to one object.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.almenix.mightycall.R;

public final class BnumberPickerBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Button bNumberButtonCancel;

    public final Button bNumberButtonContinue;

    public final TextView bnumberText;

    public final TextView bnumberTitle;

    public final RecyclerView bnumbersRView;

    /**
     * This is the same object as rootView. It is never found by ID, so it cannot cause the
     * missing-view error.
     */
    public final ConstraintLayout container;

    public final ConstraintLayout container2;

    public static BnumberPickerBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static BnumberPickerBinding inflate(final LayoutInflater inflater, final ViewGroup root,
                                               final boolean attachToRoot) {
        // The parent, if any, only provides layout params here; adding to it happens below, after
        // inflation.
        final View view = inflater.inflate(R.layout.bnumber_picker, root, false);
        if(attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private BnumberPickerBinding(final ConstraintLayout rootView, final Button bNumberButtonCancel,
                                 final Button bNumberButtonContinue, final TextView bnumberText,
                                 final TextView bnumberTitle, final RecyclerView bnumbersRView,
                                 final ConstraintLayout container, final ConstraintLayout container2) {
        this.rootView = rootView;
        this.bNumberButtonCancel = bNumberButtonCancel;
        this.bNumberButtonContinue = bNumberButtonContinue;
        this.bnumberText = bnumberText;
        this.bnumberTitle = bnumberTitle;
        this.bnumbersRView = bnumbersRView;
        this.container = container;
        this.container2 = container2;
    }

    public static BnumberPickerBinding bind(final View rootView) {
        // Six lookups run in sequence. The first null stops the chain with id still set to that
        // view's ID, so, for instance, a missing bnumberTitle is reported even if bnumbers_RView
        // is also absent.
        int id = R.id.bNumberButtonCancel;
        Button bNumberButtonCancel = (Button)ViewBindings.findChildViewById(rootView, id);
        if(bNumberButtonCancel != null) {
            id = R.id.bNumberButtonContinue;
            Button bNumberButtonContinue = (Button)ViewBindings.findChildViewById(rootView, id);
            if(bNumberButtonContinue != null) {
                id = R.id.bnumberText;
                TextView bnumberText = (TextView)ViewBindings.findChildViewById(rootView, id);
                if(bnumberText != null) {
                    id = R.id.bnumberTitle;
                    TextView bnumberTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
                    if(bnumberTitle != null) {
                        // The resource ID contains an underscore that the field name drops, so
                        // error text will show bnumbers_RView.
                        id = R.id.bnumbers_RView;
                        RecyclerView bnumbersRView = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                        // Once bnumbers_RView is found, the root is cast to ConstraintLayout
                        // before container2 is checked. A root of another type therefore throws
                        // ClassCastException even if container2 is also missing.
                        if(bnumbersRView != null) {
                            // The root view itself is the "container" layout.
                            final ConstraintLayout container = (ConstraintLayout)rootView;
                            id = R.id.container2;
                            ConstraintLayout container2 =
                                    (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
                            if(container2 != null) {
                                // container is passed twice, once as the root and once for the
                                // container field.
                                return new BnumberPickerBinding(container, bNumberButtonCancel,
                                        bNumberButtonContinue, bnumberText, bnumberTitle, bnumbersRView, container,
                                        container2);
                            }
                        }
                    }
                }
            }
        }
        // Converts the failing numeric ID to its resource name for the exception text.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
