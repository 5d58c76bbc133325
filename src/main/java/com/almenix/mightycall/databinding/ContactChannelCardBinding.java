/*
 * Binds the contact_channel_card layout, whose root is a RelativeLayout. It gives typed fields for
 * three action ImageViews, the title and subtitle TextViews, an inner ConstraintLayout and a
 * LinearLayout. inflate creates the tree and calls bind, which looks the children up by ID in
 * order and builds the holder only when all are present. The container field is not looked up at
 * all: it is the root itself, so getRoot and contactChannelCardContainer return the same object.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ContactChannelCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionCall;

  @NonNull
  public final ImageView actionMail;

  @NonNull
  public final ImageView actionSms;

  /**
   * Same object as rootView; it is exposed as a public field so callers can use it by name as well
   * as through getRoot.
   */
  @NonNull
  public final RelativeLayout contactChannelCardContainer;

  @NonNull
  public final ConstraintLayout contactChannelCardContainerInside;

  @NonNull
  public final TextView contactChannelSubtitle;

  @NonNull
  public final TextView contactChannelTitle;

  @NonNull
  public final LinearLayout linearLayout;

  private ContactChannelCardBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView actionCall, @NonNull ImageView actionMail, @NonNull ImageView actionSms,
      @NonNull RelativeLayout contactChannelCardContainer,
      @NonNull ConstraintLayout contactChannelCardContainerInside,
      @NonNull TextView contactChannelSubtitle, @NonNull TextView contactChannelTitle,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.actionCall = actionCall;
    this.actionMail = actionMail;
    this.actionSms = actionSms;
    this.contactChannelCardContainer = contactChannelCardContainer;
    this.contactChannelCardContainerInside = contactChannelCardContainerInside;
    this.contactChannelSubtitle = contactChannelSubtitle;
    this.contactChannelTitle = contactChannelTitle;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactChannelCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactChannelCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. parent only shapes the layout parameters, and a true
    // attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.contact_channel_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, because it is cast twice: once for the container field and
   * once for the constructor.
   */
  @NonNull
  public static ContactChannelCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    missingId: {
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

      id = R.id.action_sms;
      ImageView actionSms = ViewBindings.findChildViewById(rootView, id);
      if (actionSms == null) {
        break missingId;
      }

      // Taken from the root rather than searched for among its children, so this view can never be
      // the missing one. If the root is not a RelativeLayout, this cast throws ClassCastException
      // before the remaining four lookups run.
      RelativeLayout contactChannelCardContainer = (RelativeLayout) rootView;

      // id still holds R.id.action_sms from before the container step. It is reassigned here
      // before the next null check, so a failure still names the view that was actually missing.
      id = R.id.contactChannelCardContainerInside;
      ConstraintLayout contactChannelCardContainerInside = ViewBindings.findChildViewById(rootView, id);
      if (contactChannelCardContainerInside == null) {
        break missingId;
      }

      id = R.id.contactChannelSubtitle;
      TextView contactChannelSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (contactChannelSubtitle == null) {
        break missingId;
      }

      id = R.id.contactChannelTitle;
      TextView contactChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (contactChannelTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The root reaches the holder twice: as the private root and, through
      // contactChannelCardContainer, as a public field.
      return new ContactChannelCardBinding((RelativeLayout) rootView, actionCall, actionMail,
          actionSms, contactChannelCardContainer, contactChannelCardContainerInside,
          contactChannelSubtitle, contactChannelTitle, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
