/*
 * Binds the call receiving cell layout: a check box, a sort image, a title, a subtitle and a view
 * named viewCheckBox, all under a ConstraintLayout root. Either inflate variant creates the tree
 * and hands it to bind. bind resolves the five ids in field order and fails fast with a
 * NullPointerException naming the first one it could not find.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivityCallReceivingCellBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imageViewSort;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final View viewCheckBox;

  /**
   * Only bind calls this, after each of the five lookups has returned non-null.
   */
  private ActivityCallReceivingCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkBox, @NonNull ImageView imageViewSort,
      @NonNull TextView textViewSubtitle, @NonNull TextView textViewTitle,
      @NonNull View viewCheckBox) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imageViewSort = imageViewSort;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.viewCheckBox = viewCheckBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallReceivingCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallReceivingCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent, so bind receives the cell's own
    // root. Attaching, if asked for, is done by hand on the next lines and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_call_receiving_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallReceivingCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing, and checkBox is
      // checked first.
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The resource id contains an underscore that the field name drops, so renaming either side
      // must keep the two paired.
      id = R.id.imageView_sort;
      ImageView imageViewSort = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSort == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.viewCheckBox;
      View viewCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (viewCheckBox == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root of the wrong type throws ClassCastException
      // rather than the missing-view error.
      return new ActivityCallReceivingCellBinding((ConstraintLayout) rootView, checkBox,
          imageViewSort, textViewSubtitle, textViewTitle, viewCheckBox);
    }
    // id here is the last one assigned before the break, which is the id of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
