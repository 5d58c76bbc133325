/*
 * Binds the contacts_header layout: a LinearLayout root with a single TextView, contactsLetter.
 * bind finds that TextView below the root and throws NullPointerException with its resource name
 * when it is absent.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almenix.mightycall.R;

public final class ContactsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactsLetter;

  private ContactsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactsLetter) {
    this.rootView = rootView;
    this.contactsLetter = contactsLetter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that bind receives the header root. If attaching is asked for,
    // addView does it, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.contacts_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.contacts_letter;
      TextView contactsLetter = ViewBindings.findChildViewById(rootView, id);
      if (contactsLetter == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException.
      return new ContactsHeaderBinding((LinearLayout) rootView, contactsLetter);
    }
    // id can only be R.id.contacts_letter here, since that is the single lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
