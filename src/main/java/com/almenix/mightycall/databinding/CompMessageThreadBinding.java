/*
 * Binds the comp_message_thread layout, whose root ConstraintLayout holds a TextView, a
 * ComposeView and a ProgressBar. Both inflate overloads end in bind, which finds these three
 * children by id and reuses the root as constraintLayoutContainer before building the binding.
 * Fields are set once in the private constructor and are non-null. The first id that is not found
 * ends in a NullPointerException that names it.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class CompMessageThreadBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final TextView center;

   @NonNull
   public final ComposeView compMessageThread;

   /**
    * The same object as getRoot(). bind fills it by casting the root, not by an id lookup.
    */
   @NonNull
   public final ConstraintLayout constraintLayoutContainer;

   @NonNull
   public final ProgressBar messageThreadProgressBar;

   private CompMessageThreadBinding(@NonNull ConstraintLayout rootView, @NonNull TextView center,
       @NonNull ComposeView compMessageThread,
       @NonNull ConstraintLayout constraintLayoutContainer,
       @NonNull ProgressBar messageThreadProgressBar) {
    this.rootView = rootView;
    this.center = center;
    this.compMessageThread = compMessageThread;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.messageThreadProgressBar = messageThreadProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompMessageThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompMessageThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes LayoutInflater return the layout's root instead of
    // parent. parent is attached only afterwards, and only when attachToParent is true, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.comp_message_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompMessageThreadBinding bind(@NonNull View rootView) {
    // Every view below is required; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.center;
      TextView center = ViewBindings.findChildViewById(rootView, R.id.center);
      if (center == null) {
        break missingId;
      }

      id = R.id.compMessageThread;
      ComposeView compMessageThread = ViewBindings.findChildViewById(rootView, R.id.compMessageThread);
      if (compMessageThread == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps R.id.compMessageThread. That is harmless because this
      // step cannot break the block.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

      id = R.id.messageThreadProgressBar;
      ProgressBar messageThreadProgressBar = ViewBindings.findChildViewById(rootView, R.id.messageThreadProgressBar);
      if (messageThreadProgressBar == null) {
        break missingId;
      }

      // Every lookup succeeded to reach here. The root is cast again for the private rootView
      // field, so getRoot and constraintLayoutContainer return the same object.
      return new CompMessageThreadBinding((ConstraintLayout) rootView, center, compMessageThread,
          constraintLayoutContainer, messageThreadProgressBar);
    }
    // Runs only after a break. The readable resource name is used in the message instead of the
    // raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
