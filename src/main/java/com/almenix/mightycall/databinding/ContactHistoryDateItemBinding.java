/*
 * Binds the contact_history_date_item layout, a RelativeLayout root that holds a LinearLayout
 * container and a TextView. inflate creates the view and calls bind. bind requires both children
 * by ID and otherwise throws a NullPointerException naming the first one missing.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almenix.mightycall.R;

public final class ContactHistoryDateItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Unlike the container in the channel card binding, this one is searched for by ID below the
   * root, so it is a separate view from the one getRoot returns.
   */
  @NonNull
  public final LinearLayout contactHistoryDateItemContainer;

  @NonNull
  public final TextView contactHistoryDateItemTextView;

  private ContactHistoryDateItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contactHistoryDateItemContainer,
      @NonNull TextView contactHistoryDateItemTextView) {
    this.rootView = rootView;
    this.contactHistoryDateItemContainer = contactHistoryDateItemContainer;
    this.contactHistoryDateItemTextView = contactHistoryDateItemTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactHistoryDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactHistoryDateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout parameters. Attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.contact_history_date_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactHistoryDateItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // If the container is missing, binding stops with its ID and the TextView is never looked up.
    missingId: {
      id = R.id.contactHistoryDateItemContainer;
      LinearLayout contactHistoryDateItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactHistoryDateItemContainer == null) {
        break missingId;
      }

      id = R.id.contactHistoryDateItemTextView;
      TextView contactHistoryDateItemTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactHistoryDateItemTextView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after both
      // lookups have succeeded.
      return new ContactHistoryDateItemBinding((RelativeLayout) rootView,
          contactHistoryDateItemContainer, contactHistoryDateItemTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
