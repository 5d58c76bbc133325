/*
 * Binds the contacts_clients_row layout, a ConstraintLayout root with call and mail image actions,
 * two text views and a user icon. One of the inflate methods creates the row and passes its root
 * to bind. bind can also wrap a row view that already exists. Lookups run in field order and the
 * first absent ID aborts with NullPointerException, so a returned binding always has all five
 * children set.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ContactsClientsRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionCall;

  @NonNull
  public final ImageView actionMail;

  @NonNull
  public final TextView contactRowExt;

  @NonNull
  public final TextView contactRowName;

  @NonNull
  public final ImageView userIcon;

  /**
   * Private, so an instance exists only through bind, after every child has been found. The fields
   * are final and never reassigned.
   */
  private ContactsClientsRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionCall, @NonNull ImageView actionMail,
      @NonNull TextView contactRowExt, @NonNull TextView contactRowName,
      @NonNull ImageView userIcon) {
    this.rootView = rootView;
    this.actionCall = actionCall;
    this.actionMail = actionMail;
    this.contactRowExt = contactRowExt;
    this.contactRowName = contactRowName;
    this.userIcon = userIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsClientsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with a null parent and no attaching, so the row's root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsClientsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contacts_clients_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsClientsRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // id tracks the current lookup. If only user_icon is missing, four lookups pass, id ends as
      // R.id.user_icon, and that name is reported.
      id = R.id.action_call;
      ImageView actionCall = ViewBindings.findChildViewById(rootView, id);
      if (actionCall == null) {
        break missingId;
      }

      id = R.id.action_mail;
      ImageView actionMail = ViewBindings.findChildViewById(rootView, id);
      if (actionMail == null) {
        break missingId;
      }

      id = R.id.contact_row_ext;
      TextView contactRowExt = ViewBindings.findChildViewById(rootView, id);
      if (contactRowExt == null) {
        break missingId;
      }

      id = R.id.contact_row_name;
      TextView contactRowName = ViewBindings.findChildViewById(rootView, id);
      if (contactRowName == null) {
        break missingId;
      }

      id = R.id.user_icon;
      ImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      return new ContactsClientsRowBinding((ConstraintLayout) rootView, actionCall, actionMail,
          contactRowExt, contactRowName, userIcon);
    }
    // Reached only after a break; resolves the failed ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
