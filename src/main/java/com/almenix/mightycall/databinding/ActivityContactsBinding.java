/*
 * Binds R.layout.activity_contacts, whose root is a CoordinatorLayout, to two typed fields:
 * contactsContainer and fabKeypad. Both inflate methods delegate to bind, which looks up the two
 * children in that order. bind either builds the binding or throws NullPointerException naming the
 * first child that is absent.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.almenix.mightycall.R;

public final class ActivityContactsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contactsContainer;

  @NonNull
  public final FloatingActionButton fabKeypad;

  private ActivityContactsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contactsContainer, @NonNull FloatingActionButton fabKeypad) {
    this.rootView = rootView;
    this.contactsContainer = contactsContainer;
    this.fabKeypad = fabKeypad;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. Inflating with attachToRoot false keeps
   * the returned view as the layout root, which is then added to parent by hand.
   */
  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.contactsContainer;
      FrameLayout contactsContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactsContainer == null) {
        break missingId;
      }

      // Reached only if contactsContainer was found. If fabKeypad alone is missing, id still
      // equals R.id.fabKeypad at the break, so the message names fabKeypad.
      id = R.id.fabKeypad;
      FloatingActionButton fabKeypad = ViewBindings.findChildViewById(rootView, id);
      if (fabKeypad == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs after both lookups, so a root of another class raises
      // ClassCastException only when both children exist.
      return new ActivityContactsBinding((CoordinatorLayout) rootView, contactsContainer,
          fabKeypad);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
