/*
 * Binds the bnumber_picker_row layout: a ConstraintLayout root holding a button, a card view, two
 * text views and an image view. It is used either through inflate, which creates the row and calls
 * bind, or through bind alone when the row view already exists. bind returns only after all five
 * children are found.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class BnumberPickerRowBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Button selectNumberCompButton;

    /**
     * Typed as CardView, so the view with this ID must be a CardView or a subclass, or bind fails
     * with ClassCastException.
     */
    public final CardView selectNumberCompCardview;

    public final TextView selectNumberCompLabel;

    public final TextView selectNumberCompNumber;

    public final ImageView selectNumberCompPicker;

    public static BnumberPickerRowBinding inflate(final LayoutInflater inflater) {
        // With a null parent, the inflater creates no layout params for the root, so its layout_
        // attributes have no effect until it is added to a parent.
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static BnumberPickerRowBinding inflate(final LayoutInflater inflater, final ViewGroup root,
                                                  final boolean attachToRoot) {
        // Always inflated unattached so that bind gets the row root; the caller's flag is honored
        // by the addView below.
        final View view = inflater.inflate(R.layout.bnumber_picker_row, root, false);
        if(attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private BnumberPickerRowBinding(final ConstraintLayout rootView, final Button selectNumberCompButton,
                                    final CardView selectNumberCompCardview, final TextView selectNumberCompLabel,
                                    final TextView selectNumberCompNumber, final ImageView selectNumberCompPicker) {
        this.rootView = rootView;
        this.selectNumberCompButton = selectNumberCompButton;
        this.selectNumberCompCardview = selectNumberCompCardview;
        this.selectNumberCompLabel = selectNumberCompLabel;
        this.selectNumberCompNumber = selectNumberCompNumber;
        this.selectNumberCompPicker = selectNumberCompPicker;
    }

    public static BnumberPickerRowBinding bind(final View rootView) {
        // id tracks the lookup in progress. If the card view is missing, id stays
        // R.id.selectNumberCompCardview and the label, number and picker are never searched.
        int id = R.id.selectNumberCompButton;
        Button selectNumberCompButton = (Button)ViewBindings.findChildViewById(rootView, id);
        if(selectNumberCompButton != null) {
            id = R.id.selectNumberCompCardview;
            CardView selectNumberCompCardview = (CardView)ViewBindings.findChildViewById(rootView, id);
            if(selectNumberCompCardview != null) {
                id = R.id.selectNumberCompLabel;
                TextView selectNumberCompLabel = (TextView)ViewBindings.findChildViewById(rootView, id);
                if(selectNumberCompLabel != null) {
                    id = R.id.selectNumberCompNumber;
                    TextView selectNumberCompNumber = (TextView)ViewBindings.findChildViewById(rootView, id);
                    if(selectNumberCompNumber != null) {
                        id = R.id.selectNumberCompPicker;
                        ImageView selectNumberCompPicker = (ImageView)ViewBindings.findChildViewById(rootView, id);
                        if(selectNumberCompPicker != null) {
                            // All five children exist at this point; the root must be a
                            // ConstraintLayout or the cast throws.
                            return new BnumberPickerRowBinding((ConstraintLayout)rootView, selectNumberCompButton,
                                    selectNumberCompCardview, selectNumberCompLabel, selectNumberCompNumber,
                                    selectNumberCompPicker);
                        }
                    }
                }
            }
        }
        // Builds the error text from the resource name of the one ID that failed.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
