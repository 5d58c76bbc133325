/*
 * Binds the comp_verification layout, a ConstraintLayout root that holds a MaterialCardView, a
 * Lottie animation view and a TextView. inflate builds the tree and hands it to bind. bind checks
 * the three children in order and constructs the holder only if all of them exist; otherwise it
 * throws a NullPointerException naming the missing ID.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.almenix.mightycall.R;

public final class CompVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView card;

  /**
   * Typed with the Lottie library's view class, so that library must be present for this class to
   * load and for the layout to inflate.
   */
  @NonNull
  public final LottieAnimationView lottieVerification;

  @NonNull
  public final TextView tvVerification;

  private CompVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView card, @NonNull LottieAnimationView lottieVerification,
      @NonNull TextView tvVerification) {
    this.rootView = rootView;
    this.card = card;
    this.lottieVerification = lottieVerification;
    this.tvVerification = tvVerification;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters; attaching is done by hand below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.comp_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompVerificationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // If lottie_verification is missing, id ends as R.id.lottie_verification, and the card found
    // one step earlier is dropped along with the rest of the block.
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.lottie_verification;
      LottieAnimationView lottieVerification = ViewBindings.findChildViewById(rootView, id);
      if (lottieVerification == null) {
        break missingId;
      }

      id = R.id.tv_verification;
      TextView tvVerification = ViewBindings.findChildViewById(rootView, id);
      if (tvVerification == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here,
      // after all three lookups have passed.
      return new CompVerificationBinding((ConstraintLayout) rootView, card, lottieVerification,
          tvVerification);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
