/*
 * Binds the call receiving edit layout, which holds a phone field and an interval field. Each
 * field has a title, an error text and a surrounding LinearLayout, and the interval field has an
 * extra text. inflate builds the tree under a ConstraintLayout root and delegates to bind. bind
 * looks up all nine children in field order and either constructs the binding or throws a
 * NullPointerException naming the first id it could not find. Only the presence of each view is
 * checked; no text, visibility or listener is read or set here.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivityCallReceivingEditBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editTextInterval;

  @NonNull
  public final EditText editTextPhone;

  @NonNull
  public final LinearLayout linearLayoutInterval;

  @NonNull
  public final LinearLayout linearLayoutPhone;

  @NonNull
  public final TextView textViewIntervalError;

  @NonNull
  public final TextView textViewIntervalText;

  @NonNull
  public final TextView textViewIntervalTitle;

  @NonNull
  public final TextView textViewPhoneError;

  @NonNull
  public final TextView textViewPhoneTitle;

  /**
   * Private, and bind is the only caller, so every reference passed here has already been found
   * non-null.
   */
  private ActivityCallReceivingEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editTextInterval, @NonNull EditText editTextPhone,
      @NonNull LinearLayout linearLayoutInterval, @NonNull LinearLayout linearLayoutPhone,
      @NonNull TextView textViewIntervalError, @NonNull TextView textViewIntervalText,
      @NonNull TextView textViewIntervalTitle, @NonNull TextView textViewPhoneError,
      @NonNull TextView textViewPhoneTitle) {
    this.rootView = rootView;
    this.editTextInterval = editTextInterval;
    this.editTextPhone = editTextPhone;
    this.linearLayoutInterval = linearLayoutInterval;
    this.linearLayoutPhone = linearLayoutPhone;
    this.textViewIntervalError = textViewIntervalError;
    this.textViewIntervalText = textViewIntervalText;
    this.textViewIntervalTitle = textViewIntervalTitle;
    this.textViewPhoneError = textViewPhoneError;
    this.textViewPhoneTitle = textViewPhoneTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallReceivingEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallReceivingEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout root. The optional
    // addView after it requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_call_receiving_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallReceivingEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break leaves the block with id still set to the lookup that failed.
    missingId: {
      id = R.id.editTextInterval;
      // editTextInterval is searched first, so if both edit texts are absent only the interval one
      // is named.
      EditText editTextInterval = ViewBindings.findChildViewById(rootView, id);
      if (editTextInterval == null) {
        break missingId;
      }

      id = R.id.editTextPhone;
      EditText editTextPhone = ViewBindings.findChildViewById(rootView, id);
      if (editTextPhone == null) {
        break missingId;
      }

      id = R.id.linearLayoutInterval;
      LinearLayout linearLayoutInterval = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutInterval == null) {
        break missingId;
      }

      id = R.id.linearLayoutPhone;
      LinearLayout linearLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPhone == null) {
        break missingId;
      }

      id = R.id.textViewIntervalError;
      TextView textViewIntervalError = ViewBindings.findChildViewById(rootView, id);
      if (textViewIntervalError == null) {
        break missingId;
      }

      id = R.id.textViewIntervalText;
      TextView textViewIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (textViewIntervalText == null) {
        break missingId;
      }

      id = R.id.textViewIntervalTitle;
      TextView textViewIntervalTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewIntervalTitle == null) {
        break missingId;
      }

      id = R.id.textViewPhoneError;
      TextView textViewPhoneError = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhoneError == null) {
        break missingId;
      }

      id = R.id.textViewPhoneTitle;
      TextView textViewPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhoneTitle == null) {
        break missingId;
      }

      // The cast follows the lookups, so a root of another type passes them all but then throws
      // ClassCastException here.
      return new ActivityCallReceivingEditBinding((ConstraintLayout) rootView, editTextInterval,
          editTextPhone, linearLayoutInterval, linearLayoutPhone, textViewIntervalError,
          textViewIntervalText, textViewIntervalTitle, textViewPhoneError, textViewPhoneTitle);
    }
    // For a missing textViewPhoneError, the message reads "Missing required view with ID:
    // com.almenix.mightycall:id/textViewPhoneError".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
