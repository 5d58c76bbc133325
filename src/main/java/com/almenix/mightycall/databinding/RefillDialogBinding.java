/*
 * Binds the refill_dialog layout: a LinearLayout root with a description text view, an
 * AppCompatEditText and three buttons. inflate creates the hierarchy and passes the root to bind,
 * which requires all five children and throws an exception naming the first one not found. Once
 * the binding is built, every field refers to a non-null view of the stated type.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import com.almenix.mightycall.R;

public final class RefillDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView summaryRefillDesc;

    /**
     * The view found under R.id.summary_refill_editText must be an AppCompatEditText, otherwise
     * the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final AppCompatEditText summaryRefillEditText;

    /**
     * summaryRefillFive, summaryRefillTen and summaryRefillTwenty are bound from the
     * summary_refill_five, summary_refill_ten and summary_refill_twenty IDs.
     */
    @NonNull
    public final Button summaryRefillFive;

    @NonNull
    public final Button summaryRefillTen;

    @NonNull
    public final Button summaryRefillTwenty;

    private RefillDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView summaryRefillDesc,
            @NonNull AppCompatEditText summaryRefillEditText, @NonNull Button summaryRefillFive,
            @NonNull Button summaryRefillTen, @NonNull Button summaryRefillTwenty) {
        this.rootView = rootView;
        this.summaryRefillDesc = summaryRefillDesc;
        this.summaryRefillEditText = summaryRefillEditText;
        this.summaryRefillFive = summaryRefillFive;
        this.summaryRefillTen = summaryRefillTen;
        this.summaryRefillTwenty = summaryRefillTwenty;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RefillDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates detached and attaches only when asked; attachToParent true needs a non-null parent
     * or addView throws NullPointerException.
     */
    @NonNull
    public static RefillDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        final View view = inflater.inflate(R.layout.refill_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Searches in the order desc, editText, five, ten, twenty, setting id before each search. For
     * instance, if desc and editText exist but summary_refill_five does not, the message names
     * summary_refill_five and the last two are never searched.
     */
    @NonNull
    public static RefillDialogBinding bind(@NonNull View rootView) {
        int id = R.id.summary_refill_desc;
        final TextView summaryRefillDesc = ViewBindings.findChildViewById(rootView, R.id.summary_refill_desc);
        if (summaryRefillDesc != null) {
            id = R.id.summary_refill_editText;
            final AppCompatEditText summaryRefillEditText = ViewBindings.findChildViewById(rootView, R.id.summary_refill_editText);
            if (summaryRefillEditText != null) {
                id = R.id.summary_refill_five;
                final Button summaryRefillFive = ViewBindings.findChildViewById(rootView, R.id.summary_refill_five);
                if (summaryRefillFive != null) {
                    id = R.id.summary_refill_ten;
                    final Button summaryRefillTen = ViewBindings.findChildViewById(rootView, R.id.summary_refill_ten);
                    if (summaryRefillTen != null) {
                        id = R.id.summary_refill_twenty;
                        final Button summaryRefillTwenty = ViewBindings.findChildViewById(rootView, R.id.summary_refill_twenty);
                        if (summaryRefillTwenty != null) {
                            // The cast of the root to LinearLayout comes last, after every child
                            // has been found.
                            return new RefillDialogBinding((LinearLayout) rootView, summaryRefillDesc, summaryRefillEditText, summaryRefillFive, summaryRefillTen, summaryRefillTwenty);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
