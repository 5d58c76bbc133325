/*
 * Binds the contacts_team_fragment layout. Its FrameLayout root also serves as contactsFrame, and
 * bind finds a ListView, a RelativeLayout, a plain divider View and a TextView below it. bind
 * resolves the four children in order and throws NullPointerException naming the first one absent,
 * so a returned binding has every field non-null. rootView and contactsFrame are the same object,
 * so a change made through one is seen through the other.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almenix.mightycall.R;

public final class ContactsTeamFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contactsFrame;

  @NonNull
  public final ListView contactsList;

  @NonNull
  public final RelativeLayout contactsRootLayout;

  /**
   * Typed only as View, so bind accepts any view carrying this ID and callers get no
   * widget-specific methods through this field.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final TextView keypadTextView;

  private ContactsTeamFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contactsFrame, @NonNull ListView contactsList,
      @NonNull RelativeLayout contactsRootLayout, @NonNull View divider1,
      @NonNull TextView keypadTextView) {
    this.rootView = rootView;
    this.contactsFrame = contactsFrame;
    this.contactsList = contactsList;
    this.contactsRootLayout = contactsRootLayout;
    this.divider1 = divider1;
    this.keypadTextView = keypadTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsTeamFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsTeamFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the FrameLayout root for bind; addView attaches it
    // afterward when requested.
    View root = inflater.inflate(R.layout.contacts_team_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsTeamFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // contactsFrame is the root itself, so it is taken by a cast and not by a child lookup. A
      // root that is not a FrameLayout throws ClassCastException here.
      FrameLayout contactsFrame = (FrameLayout) rootView;
      id = R.id.contacts_list;
      ListView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.contacts_root_layout;
      RelativeLayout contactsRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactsRootLayout == null) {
        break missingId;
      }

      // Example: if contacts_list and contacts_root_layout exist but divider1 does not, id is
      // R.id.divider1 at the break and the message names it.
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.keypad_text_view;
      TextView keypadTextView = ViewBindings.findChildViewById(rootView, id);
      if (keypadTextView == null) {
        break missingId;
      }

      return new ContactsTeamFragmentBinding((FrameLayout) rootView, contactsFrame, contactsList,
          contactsRootLayout, divider1, keypadTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
