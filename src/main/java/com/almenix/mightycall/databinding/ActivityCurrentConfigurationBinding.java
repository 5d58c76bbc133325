/*
 * Binds R.layout.activity_current_configuration, a ConstraintLayout root holding one TextView and
 * one Toolbar, to two typed fields. Callers either inflate the layout or bind an existing tree.
 * bind looks up currentConfigurationTextView and then currentConfigurationToolbar, and either
 * builds the binding or throws NullPointerException naming the first missing id. A returned
 * binding therefore never carries a null field.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ActivityCurrentConfigurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currentConfigurationTextView;

  @NonNull
  public final Toolbar currentConfigurationToolbar;

  private ActivityCurrentConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView currentConfigurationTextView,
      @NonNull Toolbar currentConfigurationToolbar) {
    this.rootView = rootView;
    this.currentConfigurationTextView = currentConfigurationTextView;
    this.currentConfigurationToolbar = currentConfigurationToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is neither attached to anything nor given
   * container-derived layout params.
   */
  @NonNull
  public static ActivityCurrentConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCurrentConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout root itself, which bind
    // must receive. Attaching, when asked for, happens separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_current_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCurrentConfigurationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.currentConfigurationTextView;
      TextView currentConfigurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentConfigurationTextView == null) {
        break missingId;
      }

      id = R.id.currentConfigurationToolbar;
      Toolbar currentConfigurationToolbar = ViewBindings.findChildViewById(rootView, id);
      if (currentConfigurationToolbar == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The root is cast to ConstraintLayout here, so a
      // root of a different class fails with ClassCastException at this point.
      return new ActivityCurrentConfigurationBinding((ConstraintLayout) rootView,
          currentConfigurationTextView, currentConfigurationToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
