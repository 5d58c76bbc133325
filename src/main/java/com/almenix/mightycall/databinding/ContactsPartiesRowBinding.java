/*
 * Binds the contacts_parties_row layout, a RelativeLayout root with two TextViews, commentsRowTime
 * and contactRowName. bind looks them up in that order and throws NullPointerException naming the
 * first one missing; otherwise every field is non-null. The contact_row_name ID is also bound by
 * other row layouts. Each lookup searches only under the given root, so the same ID in other
 * layouts does not interfere.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almenix.mightycall.R;

public final class ContactsPartiesRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView commentsRowTime;

  @NonNull
  public final TextView contactRowName;

  private ContactsPartiesRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView commentsRowTime, @NonNull TextView contactRowName) {
    this.rootView = rootView;
    this.commentsRowTime = commentsRowTime;
    this.contactRowName = contactRowName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsPartiesRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsPartiesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the row root. When attaching is requested, addView
    // follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.contacts_parties_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsPartiesRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.comments_row_time;
      TextView commentsRowTime = ViewBindings.findChildViewById(rootView, id);
      if (commentsRowTime == null) {
        break missingId;
      }

      id = R.id.contact_row_name;
      TextView contactRowName = ViewBindings.findChildViewById(rootView, id);
      if (contactRowName == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root; any other root type throws ClassCastException.
      return new ContactsPartiesRowBinding((RelativeLayout) rootView, commentsRowTime,
          contactRowName);
    }
    // Example: if comments_row_time is missing, the first lookup breaks and the message names
    // comments_row_time even if contact_row_name is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
