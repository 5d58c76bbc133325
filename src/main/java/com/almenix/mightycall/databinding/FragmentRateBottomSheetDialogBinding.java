/*
 * Binds the rating bottom-sheet layout, rooted in a NestedScrollView, to typed references for its
 * back and dismiss buttons, happy, neutral and sad image buttons, a radio group with five radio
 * options, a comment field and a submit button, plus the containers that hold them. The two
 * inflate methods create the view tree and hand it to bind, which is also the entry point for an
 * existing tree. bind finds each listed child by id and only then builds the object. A missing
 * child stops the process with a NullPointerException naming the first absent id, so a built
 * instance never carries a null view field.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.almenix.mightycall.R;

public final class FragmentRateBottomSheetDialogBinding implements ViewBinding {
    /**
     * No public field refers to the root; it is reachable only through getRoot.
     */
    @NonNull private final NestedScrollView rootView;
    /**
     * Each public field below is resolved by id in bind and assigned once; for an instance
     * returned from bind none of them is null.
     */
    public final ImageButton bottomSheetBackButton;
    public final EditText bottomSheetCommentEditText;
    public final ImageButton bottomSheetDismissButton;
    public final ConstraintLayout bottomSheetFirstContainer;
    /**
     * The five RadioButton fields are looked up one by one, separately from
     * bottomSheetRadioButtonsGroup; the binding itself does not check that they sit inside that
     * group.
     */
    public final RadioButton bottomSheetFirstRadioButton;
    public final RadioButton bottomSheetFourthRadioButton;
    public final ImageButton bottomSheetHappyButton;
    public final ConstraintLayout bottomSheetMainContainer;
    public final TextView bottomSheetMainTitleTextView;
    public final ImageButton bottomSheetNeutralButton;
    public final RadioButton bottomSheetOtherRadioButton;
    public final ConstraintLayout bottomSheetRadioButtonContainer;
    public final RadioGroup bottomSheetRadioButtonsGroup;
    public final TextView bottomSheetRadioButtonsTitleTextView;
    public final ImageButton bottomSheetSadButton;
    public final RadioButton bottomSheetSecondRadioButton;
    public final ConstraintLayout bottomSheetSmilesContainer;
    public final Button bottomSheetSubmitButton;
    public final TextView bottomSheetTextTextView;
    public final RadioButton bottomSheetThirdRadioButton;
    /**
     * Typed by fully qualified name; bind casts its lookup result explicitly, while the other
     * fields rely on the generic return type of findChildViewById.
     */
    public final androidx.cardview.widget.CardView bottomSheetView;

    /**
     * Only bind calls this, after each looked-up argument has passed its null check, so the
     * constructor does no validation and just copies each reference into its field.
     */
    private FragmentRateBottomSheetDialogBinding(
            @NonNull NestedScrollView rootView,
            ImageButton bottomSheetBackButton,
            EditText bottomSheetCommentEditText,
            ImageButton bottomSheetDismissButton,
            ConstraintLayout bottomSheetFirstContainer,
            RadioButton bottomSheetFirstRadioButton,
            RadioButton bottomSheetFourthRadioButton,
            ImageButton bottomSheetHappyButton,
            ConstraintLayout bottomSheetMainContainer,
            TextView bottomSheetMainTitleTextView,
            ImageButton bottomSheetNeutralButton,
            RadioButton bottomSheetOtherRadioButton,
            ConstraintLayout bottomSheetRadioButtonContainer,
            RadioGroup bottomSheetRadioButtonsGroup,
            TextView bottomSheetRadioButtonsTitleTextView,
            ImageButton bottomSheetSadButton,
            RadioButton bottomSheetSecondRadioButton,
            ConstraintLayout bottomSheetSmilesContainer,
            Button bottomSheetSubmitButton,
            TextView bottomSheetTextTextView,
            RadioButton bottomSheetThirdRadioButton,
            androidx.cardview.widget.CardView bottomSheetView) {
        this.rootView = rootView;
        this.bottomSheetBackButton = bottomSheetBackButton;
        this.bottomSheetCommentEditText = bottomSheetCommentEditText;
        this.bottomSheetDismissButton = bottomSheetDismissButton;
        this.bottomSheetFirstContainer = bottomSheetFirstContainer;
        this.bottomSheetFirstRadioButton = bottomSheetFirstRadioButton;
        this.bottomSheetFourthRadioButton = bottomSheetFourthRadioButton;
        this.bottomSheetHappyButton = bottomSheetHappyButton;
        this.bottomSheetMainContainer = bottomSheetMainContainer;
        this.bottomSheetMainTitleTextView = bottomSheetMainTitleTextView;
        this.bottomSheetNeutralButton = bottomSheetNeutralButton;
        this.bottomSheetOtherRadioButton = bottomSheetOtherRadioButton;
        this.bottomSheetRadioButtonContainer = bottomSheetRadioButtonContainer;
        this.bottomSheetRadioButtonsGroup = bottomSheetRadioButtonsGroup;
        this.bottomSheetRadioButtonsTitleTextView = bottomSheetRadioButtonsTitleTextView;
        this.bottomSheetSadButton = bottomSheetSadButton;
        this.bottomSheetSecondRadioButton = bottomSheetSecondRadioButton;
        this.bottomSheetSmilesContainer = bottomSheetSmilesContainer;
        this.bottomSheetSubmitButton = bottomSheetSubmitButton;
        this.bottomSheetTextTextView = bottomSheetTextTextView;
        this.bottomSheetThirdRadioButton = bottomSheetThirdRadioButton;
        this.bottomSheetView = bottomSheetView;
    }

    /**
     * Returns the NestedScrollView root; the return type is narrowed from View so callers need no
     * cast.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attachment, so the root's XML layout parameters have no
     * container to be resolved against.
     */
    @NonNull
    public static FragmentRateBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach; parent only supplies layout parameters for the
     * root, and attachment is a separate step below.
     */
    @NonNull
    public static FragmentRateBottomSheetDialogBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_rate_bottom_sheet_dialog, parent, false);
        // Requires a non-null parent whenever attachToParent is true, because addView is invoked
        // on it with no check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks twenty-one children in alphabetical order. Each step first stores the id in id and
     * then looks it up, so a break from the labeled block leaves id naming exactly the view that
     * was not found. The root is not searched for these ids and must be a NestedScrollView for the
     * final cast to succeed.
     */
    @NonNull
    public static FragmentRateBottomSheetDialogBinding bind(@NonNull View rootView) {
        // Declared before the labeled block so the value set by the last attempted lookup is still
        // in scope for the exception after the break.
        int id;
        missingId: {
        id = R.id.bottomSheetBackButton;
        // Returns null when no view under rootView carries the id, and the null check turns that
        // into a jump to the throw.
        ImageButton bottomSheetBackButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetBackButton == null) break missingId;

        id = R.id.bottomSheetCommentEditText;
        EditText bottomSheetCommentEditText = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetCommentEditText == null) break missingId;

        id = R.id.bottomSheetDismissButton;
        ImageButton bottomSheetDismissButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetDismissButton == null) break missingId;

        id = R.id.bottomSheetFirstContainer;
        ConstraintLayout bottomSheetFirstContainer = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetFirstContainer == null) break missingId;

        id = R.id.bottomSheetFirstRadioButton;
        RadioButton bottomSheetFirstRadioButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetFirstRadioButton == null) break missingId;

        id = R.id.bottomSheetFourthRadioButton;
        RadioButton bottomSheetFourthRadioButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetFourthRadioButton == null) break missingId;

        id = R.id.bottomSheetHappyButton;
        ImageButton bottomSheetHappyButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetHappyButton == null) break missingId;

        id = R.id.bottomSheetMainContainer;
        ConstraintLayout bottomSheetMainContainer = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetMainContainer == null) break missingId;

        id = R.id.bottomSheetMainTitleTextView;
        TextView bottomSheetMainTitleTextView = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetMainTitleTextView == null) break missingId;

        id = R.id.bottomSheetNeutralButton;
        ImageButton bottomSheetNeutralButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetNeutralButton == null) break missingId;

        id = R.id.bottomSheetOtherRadioButton;
        RadioButton bottomSheetOtherRadioButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetOtherRadioButton == null) break missingId;

        id = R.id.bottomSheetRadioButtonContainer;
        ConstraintLayout bottomSheetRadioButtonContainer = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetRadioButtonContainer == null) break missingId;

        id = R.id.bottomSheetRadioButtonsGroup;
        RadioGroup bottomSheetRadioButtonsGroup = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetRadioButtonsGroup == null) break missingId;

        id = R.id.bottomSheetRadioButtonsTitleTextView;
        TextView bottomSheetRadioButtonsTitleTextView = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetRadioButtonsTitleTextView == null) break missingId;

        id = R.id.bottomSheetSadButton;
        ImageButton bottomSheetSadButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetSadButton == null) break missingId;

        id = R.id.bottomSheetSecondRadioButton;
        RadioButton bottomSheetSecondRadioButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetSecondRadioButton == null) break missingId;

        id = R.id.bottomSheetSmilesContainer;
        ConstraintLayout bottomSheetSmilesContainer = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetSmilesContainer == null) break missingId;

        id = R.id.bottomSheetSubmitButton;
        Button bottomSheetSubmitButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetSubmitButton == null) break missingId;

        id = R.id.bottomSheetTextTextView;
        TextView bottomSheetTextTextView = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetTextTextView == null) break missingId;

        id = R.id.bottomSheetThirdRadioButton;
        RadioButton bottomSheetThirdRadioButton = ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetThirdRadioButton == null) break missingId;

        id = R.id.bottomSheetView;
        // The explicit cast narrows the lookup result; as with the other fields, a view with this
        // id but of another class throws ClassCastException rather than yielding null.
        androidx.cardview.widget.CardView bottomSheetView = (androidx.cardview.widget.CardView) ViewBindings.findChildViewById(rootView, id);
        if (bottomSheetView == null) break missingId;

        // Only reached once all twenty-one lookups returned non-null views; the root is cast here
        // and passed first.
        return new FragmentRateBottomSheetDialogBinding(
                (NestedScrollView) rootView,
                bottomSheetBackButton,
                bottomSheetCommentEditText,
                bottomSheetDismissButton,
                bottomSheetFirstContainer,
                bottomSheetFirstRadioButton,
                bottomSheetFourthRadioButton,
                bottomSheetHappyButton,
                bottomSheetMainContainer,
                bottomSheetMainTitleTextView,
                bottomSheetNeutralButton,
                bottomSheetOtherRadioButton,
                bottomSheetRadioButtonContainer,
                bottomSheetRadioButtonsGroup,
                bottomSheetRadioButtonsTitleTextView,
                bottomSheetSadButton,
                bottomSheetSecondRadioButton,
                bottomSheetSmilesContainer,
                bottomSheetSubmitButton,
                bottomSheetTextTextView,
                bottomSheetThirdRadioButton,
                bottomSheetView);
        }
        // Example: if bottomSheetOtherRadioButton is the first id not found, the ten lookups
        // before it have already run, the message names bottomSheetOtherRadioButton by its full
        // resource name, and later views are never searched.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
