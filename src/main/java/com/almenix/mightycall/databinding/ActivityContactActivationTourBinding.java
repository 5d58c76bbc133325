/*
 * Binds the contact activation tour layout, whose children are a progress bar, an image, a text
 * and three buttons for activate, setup and skip. The inflate methods create the view tree and
 * pass it to bind. bind resolves the six ids in turn and fails on the first one missing. Otherwise
 * it returns a binding whose final fields point into that tree.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivityContactActivationTourBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final Button tourActivateButton;

  public final ImageView tourImg;

  public final Button tourSetupButton;

  public final Button tourSkipButton;

  public final TextView tourText;

  /**
   * Reached only from bind, once all six views have been found.
   */
  private ActivityContactActivationTourBinding(ConstraintLayout rootView, ProgressBar progressBar,
      Button tourActivateButton, ImageView tourImg, Button tourSetupButton, Button tourSkipButton,
      TextView tourText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tourActivateButton = tourActivateButton;
    this.tourImg = tourImg;
    this.tourSetupButton = tourSetupButton;
    this.tourSkipButton = tourSkipButton;
    this.tourText = tourText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactActivationTourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactActivationTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater returns the new layout root rather than the parent,
    // which is what bind needs. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_contact_activation_tour, parent, false);
    if (attachToParent) {
      // An attachToParent of true needs a non-null parent for this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactActivationTourBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // progressBar is searched first, so if it and later views are absent, only its id appears in
      // the error.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tourActivateButton;
      Button tourActivateButton = ViewBindings.findChildViewById(rootView, id);
      if (tourActivateButton == null) {
        break missingId;
      }

      id = R.id.tourImg;
      ImageView tourImg = ViewBindings.findChildViewById(rootView, id);
      if (tourImg == null) {
        break missingId;
      }

      id = R.id.tourSetupButton;
      Button tourSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (tourSetupButton == null) {
        break missingId;
      }

      id = R.id.tourSkipButton;
      Button tourSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (tourSkipButton == null) {
        break missingId;
      }

      id = R.id.tourText;
      TextView tourText = ViewBindings.findChildViewById(rootView, id);
      if (tourText == null) {
        break missingId;
      }

      // Casting last means a wrong root type surfaces as ClassCastException, not as a missing-view
      // message.
      return new ActivityContactActivationTourBinding((ConstraintLayout) rootView, progressBar,
          tourActivateButton, tourImg, tourSetupButton, tourSkipButton, tourText);
    }
    // getResourceName maps the failing id to a readable name such as
    // com.almenix.mightycall:id/tourSkipButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
