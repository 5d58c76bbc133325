/*
 * Binds the contacts_clients_nocontacts layout: a ConstraintLayout root holding an add_contact
 * button, an image and a text view named textView7. bind checks the three children in order and
 * stops at the first one absent, throwing NullPointerException with that ID's resource name. If
 * all three are present it builds the binding, whose fields are then fixed and non-null.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ContactsClientsNocontactsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addContact;

  @NonNull
  public final ImageView clientsNoContactsImageView;

  @NonNull
  public final TextView textView7;

  private ContactsClientsNocontactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addContact, @NonNull ImageView clientsNoContactsImageView,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.addContact = addContact;
    this.clientsNoContactsImageView = clientsNoContactsImageView;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsClientsNocontactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsClientsNocontactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. Because attaching is done later
    // through addView, a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.contacts_clients_nocontacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsClientsNocontactsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // The order of the lookups decides which ID is reported. If both add_contact and textView7
      // are missing, the break happens at add_contact and only that name appears in the message.
      id = R.id.add_contact;
      Button addContact = ViewBindings.findChildViewById(rootView, id);
      if (addContact == null) {
        break missingId;
      }

      id = R.id.clients_no_contacts_image_view;
      ImageView clientsNoContactsImageView = ViewBindings.findChildViewById(rootView, id);
      if (clientsNoContactsImageView == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ContactsClientsNocontactsBinding((ConstraintLayout) rootView, addContact,
          clientsNoContactsImageView, textView7);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
