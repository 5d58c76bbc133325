/*
 * Binds the contacts_fragment layout, a ConstraintLayout root holding a ViewPager, a Toolbar and a
 * material TabLayout. bind finds these three children by ID in that order and throws
 * NullPointerException naming the first absent one. Otherwise it returns a binding whose getRoot
 * gives the ConstraintLayout. This class only holds references to the pager and tabs; it does not
 * link them.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.almenix.mightycall.R;

public final class ContactsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager contactsActivityPager;

  @NonNull
  public final Toolbar contactsFragmentToolbar;

  @NonNull
  public final TabLayout contactsTabs;

  private ContactsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager contactsActivityPager, @NonNull Toolbar contactsFragmentToolbar,
      @NonNull TabLayout contactsTabs) {
    this.rootView = rootView;
    this.contactsActivityPager = contactsActivityPager;
    this.contactsFragmentToolbar = contactsFragmentToolbar;
    this.contactsTabs = contactsTabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so that inflate returns the layout root itself; a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.contacts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // Lookups run in the order pager, toolbar, tabs. The first null stops the block and leaves
      // its ID in id for the message.
      id = R.id.contacts_activity_pager;
      ViewPager contactsActivityPager = ViewBindings.findChildViewById(rootView, id);
      if (contactsActivityPager == null) {
        break missingId;
      }

      id = R.id.contacts_fragment_toolbar;
      Toolbar contactsFragmentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (contactsFragmentToolbar == null) {
        break missingId;
      }

      id = R.id.contacts_tabs;
      TabLayout contactsTabs = ViewBindings.findChildViewById(rootView, id);
      if (contactsTabs == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException.
      return new ContactsFragmentBinding((ConstraintLayout) rootView, contactsActivityPager,
          contactsFragmentToolbar, contactsTabs);
    }
    // The message is "Missing required view with ID: " followed by the resource name. For example,
    // if only the tabs are absent, the name ends in id/contacts_tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
