/*
 * Binds the comp_message_edit_text layout. inflate creates the tree and hands it to bind, which
 * finds two image buttons, a TextInputLayout and view2 under the root. These views and the root go
 * into a binding whose fields are set once and are non-null. If a lookup finds no view, a
 * NullPointerException names the id.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.almenix.mightycall.R;

public final class CompMessageEditTextBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final ImageButton imageButtonClear;

   @NonNull
   public final ImageButton imageButtonSend;

   @NonNull
   public final TextInputLayout textInputLayout;

   /**
    * Typed as plain View, so a view of any class with this id satisfies the lookup without a
    * ClassCastException.
    */
   @NonNull
   public final View view2;

   private CompMessageEditTextBinding(@NonNull ConstraintLayout rootView,
       @NonNull ImageButton imageButtonClear, @NonNull ImageButton imageButtonSend,
       @NonNull TextInputLayout textInputLayout, @NonNull View view2) {
    this.rootView = rootView;
    this.imageButtonClear = imageButtonClear;
    this.imageButtonSend = imageButtonSend;
    this.textInputLayout = textInputLayout;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompMessageEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompMessageEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own root, which bind needs. If attachToParent is
    // true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.comp_message_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompMessageEditTextBinding bind(@NonNull View rootView) {
    // Every view below is required; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.imageButtonClear;
      ImageButton imageButtonClear = ViewBindings.findChildViewById(rootView, R.id.imageButtonClear);
      if (imageButtonClear == null) {
        break missingId;
      }

      id = R.id.imageButtonSend;
      ImageButton imageButtonSend = ViewBindings.findChildViewById(rootView, R.id.imageButtonSend);
      if (imageButtonSend == null) {
        break missingId;
      }

      // The resource id is text_input_layout while the field is textInputLayout. A missing view is
      // reported under the resource name.
      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, R.id.text_input_layout);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, R.id.view2);
      if (view2 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here. Any other root class fails with
      // ClassCastException after all the lookups succeeded, not with the missing-view error.
      return new CompMessageEditTextBinding((ConstraintLayout) rootView, imageButtonClear,
          imageButtonSend, textInputLayout, view2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
