/*
 * Gives typed access to fourteen views of the activity_notification_test layout under a ScrollView
 * root: two Buttons, four CheckBoxes, three RadioButtons, three TextInputEditText fields and two
 * TextViews. inflate builds the tree and passes its root to bind. bind looks each view up by id in
 * field order and calls the private constructor only when all fourteen are found. The first
 * missing id ends bind with a NullPointerException that names it.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.almenix.mightycall.R;

public final class ActivityNotificationTestBinding implements ViewBinding {
    /**
     * A ScrollView accepts a single direct child, so every looked-up view sits somewhere inside
     * that one child rather than directly under rootView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnGo;

    @NonNull
    public final Button btnSimple;

    @NonNull
    public final CheckBox cbCanceled;

    @NonNull
    public final CheckBox cbClose;

    @NonNull
    public final CheckBox cbDimmed;

    @NonNull
    public final CheckBox cbDoNotShowAgain;

    @NonNull
    public final RadioButton radioERROR;

    @NonNull
    public final RadioButton radioINFO;

    @NonNull
    public final RadioButton radioSUCCESS;

    /**
     * tvAction, tvText and tvTitle are typed TextInputEditText, while tvComplex and tvSimple are
     * plain TextView, so the tv prefix alone does not give a field's type.
     */
    @NonNull
    public final TextInputEditText tvAction;

    @NonNull
    public final TextView tvComplex;

    @NonNull
    public final TextView tvSimple;

    @NonNull
    public final TextInputEditText tvText;

    @NonNull
    public final TextInputEditText tvTitle;

    /**
     * Called only from bind, with the fourteen found views in field order. Adjacent parameters of
     * the same type, such as the four CheckBoxes, would still compile if swapped, so this order
     * must be kept in step with bind.
     */
    private ActivityNotificationTestBinding(@NonNull ScrollView rootView, @NonNull Button btnGo,
            @NonNull Button btnSimple, @NonNull CheckBox cbCanceled, @NonNull CheckBox cbClose,
            @NonNull CheckBox cbDimmed, @NonNull CheckBox cbDoNotShowAgain,
            @NonNull RadioButton radioERROR, @NonNull RadioButton radioINFO,
            @NonNull RadioButton radioSUCCESS, @NonNull TextInputEditText tvAction,
            @NonNull TextView tvComplex, @NonNull TextView tvSimple,
            @NonNull TextInputEditText tvText, @NonNull TextInputEditText tvTitle) {
        this.rootView = rootView;
        this.btnGo = btnGo;
        this.btnSimple = btnSimple;
        this.cbCanceled = cbCanceled;
        this.cbClose = cbClose;
        this.cbDimmed = cbDimmed;
        this.cbDoNotShowAgain = cbDoNotShowAgain;
        this.radioERROR = radioERROR;
        this.radioINFO = radioINFO;
        this.radioSUCCESS = radioSUCCESS;
        this.tvAction = tvAction;
        this.tvComplex = tvComplex;
        this.tvSimple = tvSimple;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false): a detached tree whose root has no parent to
     * resolve its layout params against.
     */
    @NonNull
    public static ActivityNotificationTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNotificationTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent for layout params but does not attach, so it returns the
        // ScrollView itself. Attaching inside the inflater would make it return parent instead.
        View root = inflater.inflate(R.layout.activity_notification_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNotificationTestBinding bind(@NonNull View rootView) {
        // Any missing child view leaves the block and is reported by its resource name.
        int id;
        // The checks run from btnGo first to tvTitle last. If both btnGo and tvTitle are missing,
        // id still equals R.id.btnGo when the block is left, so only btnGo is named.
        missingId: {
            id = R.id.btnGo;
            Button btnGo = ViewBindings.findChildViewById(rootView, id);
            if (btnGo == null) {
                break missingId;
            }

            id = R.id.btnSimple;
            Button btnSimple = ViewBindings.findChildViewById(rootView, id);
            if (btnSimple == null) {
                break missingId;
            }

            id = R.id.cbCanceled;
            CheckBox cbCanceled = ViewBindings.findChildViewById(rootView, id);
            if (cbCanceled == null) {
                break missingId;
            }

            id = R.id.cbClose;
            CheckBox cbClose = ViewBindings.findChildViewById(rootView, id);
            if (cbClose == null) {
                break missingId;
            }

            id = R.id.cbDimmed;
            CheckBox cbDimmed = ViewBindings.findChildViewById(rootView, id);
            if (cbDimmed == null) {
                break missingId;
            }

            id = R.id.cbDoNotShowAgain;
            CheckBox cbDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
            if (cbDoNotShowAgain == null) {
                break missingId;
            }

            id = R.id.radioERROR;
            RadioButton radioERROR = ViewBindings.findChildViewById(rootView, id);
            if (radioERROR == null) {
                break missingId;
            }

            id = R.id.radioINFO;
            RadioButton radioINFO = ViewBindings.findChildViewById(rootView, id);
            if (radioINFO == null) {
                break missingId;
            }

            id = R.id.radioSUCCESS;
            RadioButton radioSUCCESS = ViewBindings.findChildViewById(rootView, id);
            if (radioSUCCESS == null) {
                break missingId;
            }

            id = R.id.tvAction;
            // A view found under this id that is not a TextInputEditText fails with a
            // ClassCastException at this assignment, not with the missing-view message.
            TextInputEditText tvAction = ViewBindings.findChildViewById(rootView, id);
            if (tvAction == null) {
                break missingId;
            }

            id = R.id.tvComplex;
            TextView tvComplex = ViewBindings.findChildViewById(rootView, id);
            if (tvComplex == null) {
                break missingId;
            }

            id = R.id.tvSimple;
            TextView tvSimple = ViewBindings.findChildViewById(rootView, id);
            if (tvSimple == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextInputEditText tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextInputEditText tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root cast to ScrollView comes after all fourteen lookups, so a root of another
            // class is detected only once every child has been found.
            return new ActivityNotificationTestBinding((ScrollView) rootView, btnGo, btnSimple,
                    cbCanceled, cbClose, cbDimmed, cbDoNotShowAgain, radioERROR, radioINFO,
                    radioSUCCESS, tvAction, tvComplex, tvSimple, tvText, tvTitle);
        }
        // Example: with cbDimmed absent, the message reads "Missing required view with ID:
        // com.almenix.mightycall:id/cbDimmed".
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException is unchecked and bind declares no exceptions, so nothing forces
        // a caller to handle a layout that lacks one of these ids.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
