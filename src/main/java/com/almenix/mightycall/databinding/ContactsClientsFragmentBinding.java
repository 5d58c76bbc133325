/*
 * Binds the contacts_clients_fragment layout, whose FrameLayout root doubles as contactsFrame and
 * whose one required child is a RecyclerView. inflate builds the layout and passes its root to
 * bind, which looks up the RecyclerView and throws NullPointerException naming the ID if it is
 * absent.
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
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public final class ContactsClientsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contactsFrame;

  @NonNull
  public final RecyclerView contactsRecyclerView;

  private ContactsClientsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contactsFrame, @NonNull RecyclerView contactsRecyclerView) {
    this.rootView = rootView;
    this.contactsFrame = contactsFrame;
    this.contactsRecyclerView = contactsRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsClientsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsClientsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the layout root, not the parent, reaches bind; attaching happens
    // on the next lines.
    View root = inflater.inflate(R.layout.contacts_clients_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsClientsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // contactsFrame is the root view itself, so it is taken by a cast and not searched for among
      // the children. A root that is not a FrameLayout throws ClassCastException here.
      FrameLayout contactsFrame = (FrameLayout) rootView;
      id = R.id.contacts_recycler_view;
      RecyclerView contactsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactsRecyclerView == null) {
        break missingId;
      }

      return new ContactsClientsFragmentBinding((FrameLayout) rootView, contactsFrame,
          contactsRecyclerView);
    }
    // id still holds R.id.contacts_recycler_view, the only lookup that can break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
