/*
 * Binds the contact_edit_phone_row layout, a LinearLayout root with two ImageViews and a Material
 * TextInputLayout. inflate builds the row and calls bind. bind finds clear, imageView7 and
 * textInputLayoutPhone in that order and builds the holder only if all three exist, throwing a
 * NullPointerException with the first missing ID otherwise.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.almenix.mightycall.R;

public final class ContactEditPhoneRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clear;

  @NonNull
  public final ImageView imageView7;

  /**
   * This is the TextInputLayout wrapper, not the text field inside it. The binding has no field
   * for the edit text, so callers reach it through this layout, for example with getEditText.
   */
  @NonNull
  public final TextInputLayout textInputLayoutPhone;

  private ContactEditPhoneRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView clear,
      @NonNull ImageView imageView7, @NonNull TextInputLayout textInputLayoutPhone) {
    this.rootView = rootView;
    this.clear = clear;
    this.imageView7 = imageView7;
    this.textInputLayoutPhone = textInputLayoutPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEditPhoneRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditPhoneRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here. A true attachToParent then adds the row by hand, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.contact_edit_phone_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditPhoneRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // A missing clear stops at the first check, so the message names clear even when the other two
    // views are absent as well.
    missingId: {
      id = R.id.clear;
      ImageView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPhone;
      TextInputLayout textInputLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPhone == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here, after all
      // three lookups have passed.
      return new ContactEditPhoneRowBinding((LinearLayout) rootView, clear, imageView7,
          textInputLayoutPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
