/*
 * Wraps the success_layout layout, a ConstraintLayout root holding one Lottie animation view
 * exposed as confetti. inflate builds it, and bind looks up that single child and throws if it is
 * absent.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.almenix.mightycall.R;

public final class SuccessLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Must be a LottieAnimationView, so the layout needs the Lottie library's view class under
     * R.id.confetti.
     */
    @NonNull
    public final LottieAnimationView confetti;

    private SuccessLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull LottieAnimationView confetti) {
        this.rootView = rootView;
        this.confetti = confetti;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SuccessLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static SuccessLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        final View view = inflater.inflate(R.layout.success_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * With only one child, id never changes from R.id.confetti, so any failure message names that
     * ID. The ConstraintLayout cast happens only after the child is found.
     */
    @NonNull
    public static SuccessLayoutBinding bind(@NonNull View rootView) {
        int id = R.id.confetti;
        final LottieAnimationView confetti = ViewBindings.findChildViewById(rootView, R.id.confetti);
        if (confetti != null) {
            return new SuccessLayoutBinding((ConstraintLayout) rootView, confetti);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
