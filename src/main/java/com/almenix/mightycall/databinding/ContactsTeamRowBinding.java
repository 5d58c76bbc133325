/*
 * Binds the contacts_team_row layout, a ConstraintLayout root with nine required children: four
 * images, four text views and a card. inflate creates a row and hands its root to bind, while bind
 * alone can wrap a row view built elsewhere. bind checks the children in a fixed order and throws
 * NullPointerException naming the first absent ID, so no partly filled binding is ever returned.
 * Once built, every field is final and non-null.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class ContactsTeamRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final ImageView contactRoleAttention;

  @NonNull
  public final CardView contactRoleCard;

  @NonNull
  public final TextView contactRoleText;

  @NonNull
  public final TextView contactRowExt;

  @NonNull
  public final TextView contactRowName;

  @NonNull
  public final ImageView userIcon;

  @NonNull
  public final TextView userSpaceman;

  @NonNull
  public final ImageView userStatusIcon;

  /**
   * Private, so every instance comes from bind, which passes in only views that were found and are
   * non-null.
   */
  private ContactsTeamRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionIcon, @NonNull ImageView contactRoleAttention,
      @NonNull CardView contactRoleCard, @NonNull TextView contactRoleText,
      @NonNull TextView contactRowExt, @NonNull TextView contactRowName,
      @NonNull ImageView userIcon, @NonNull TextView userSpaceman,
      @NonNull ImageView userStatusIcon) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.contactRoleAttention = contactRoleAttention;
    this.contactRoleCard = contactRoleCard;
    this.contactRoleText = contactRoleText;
    this.contactRowExt = contactRowExt;
    this.contactRowName = contactRowName;
    this.userIcon = userIcon;
    this.userSpaceman = userSpaceman;
    this.userStatusIcon = userStatusIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsTeamRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and attachToParent false, so the row is created detached
    // and has no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsTeamRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the returned view is the row root. addView
    // then attaches it when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.contacts_team_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsTeamRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // Lookup order matches the field order, and when several children are missing only the first
      // in this order is reported. For example, if contact_role_card and user_status_icon are both
      // absent, the break happens at contact_role_card after two successful lookups.
      id = R.id.action_icon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.contact_role_attention;
      ImageView contactRoleAttention = ViewBindings.findChildViewById(rootView, id);
      if (contactRoleAttention == null) {
        break missingId;
      }

      id = R.id.contact_role_card;
      CardView contactRoleCard = ViewBindings.findChildViewById(rootView, id);
      if (contactRoleCard == null) {
        break missingId;
      }

      id = R.id.contact_role_text;
      TextView contactRoleText = ViewBindings.findChildViewById(rootView, id);
      if (contactRoleText == null) {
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

      id = R.id.user_spaceman;
      TextView userSpaceman = ViewBindings.findChildViewById(rootView, id);
      if (userSpaceman == null) {
        break missingId;
      }

      id = R.id.user_status_icon;
      ImageView userStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (userStatusIcon == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The cast assumes a ConstraintLayout root and
      // throws ClassCastException otherwise.
      return new ContactsTeamRowBinding((ConstraintLayout) rootView, actionIcon,
          contactRoleAttention, contactRoleCard, contactRoleText, contactRowExt, contactRowName,
          userIcon, userSpaceman, userStatusIcon);
    }
    // id holds the ID of the lookup that broke out, and getResourceName converts it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
