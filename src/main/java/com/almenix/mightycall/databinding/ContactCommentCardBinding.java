/*
 * Binds the contact_comment_card layout, a ConstraintLayout root with a single TextView,
 * contactCommentText. inflate builds the tree and calls bind. bind returns the holder only when
 * that TextView is found and otherwise throws a NullPointerException naming its ID.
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

import com.almenix.mightycall.R;

public final class ContactCommentCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contactCommentText;

  private ContactCommentCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contactCommentText) {
    this.rootView = rootView;
    this.contactCommentText = contactCommentText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactCommentCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactCommentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. The manual addView below needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.contact_comment_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactCommentCardBinding bind(@NonNull View rootView) {
    // The required child is looked up; if it is missing, the exception below is thrown.
    int id;
    // With one lookup there is a single failure path: id is always R.id.contactCommentText when
    // the throw is reached.
    missingId: {
      id = R.id.contactCommentText;
      TextView contactCommentText = ViewBindings.findChildViewById(rootView, id);
      if (contactCommentText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after the
      // lookup has succeeded.
      return new ContactCommentCardBinding((ConstraintLayout) rootView, contactCommentText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
