/*
 * Binds R.layout.activity_hint_call_receiving, a RelativeLayout root, to typed fields. These are a
 * HintView, two ConstraintLayout sections, two AppCompatImageViews, two TextViews and a plain View
 * named divider0. bind runs eight id lookups and also exposes the root a second time as
 * hintLayout, so hintLayout and getRoot return the same object. Any missing child stops bind with
 * NullPointerException naming that id.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.HintView;

public final class ActivityHintCallReceivingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View divider0;

  @NonNull
  public final ConstraintLayout hintCallReceiving1;

  @NonNull
  public final ConstraintLayout hintCallReceiving2;

  /**
   * Never looked up by id: bind fills it with the root itself, so it always refers to the same
   * object as rootView and getRoot.
   */
  @NonNull
  public final RelativeLayout hintLayout;

  @NonNull
  public final HintView hintview;

  @NonNull
  public final AppCompatImageView imageView0;

  @NonNull
  public final AppCompatImageView imageView1;

  @NonNull
  public final TextView titleTextView0;

  @NonNull
  public final TextView titleTextView1;

  private ActivityHintCallReceivingBinding(@NonNull RelativeLayout rootView,
      @NonNull View divider0, @NonNull ConstraintLayout hintCallReceiving1,
      @NonNull ConstraintLayout hintCallReceiving2, @NonNull RelativeLayout hintLayout,
      @NonNull HintView hintview, @NonNull AppCompatImageView imageView0,
      @NonNull AppCompatImageView imageView1, @NonNull TextView titleTextView0,
      @NonNull TextView titleTextView1) {
    this.rootView = rootView;
    this.divider0 = divider0;
    this.hintCallReceiving1 = hintCallReceiving1;
    this.hintCallReceiving2 = hintCallReceiving2;
    this.hintLayout = hintLayout;
    this.hintview = hintview;
    this.imageView0 = imageView0;
    this.imageView1 = imageView1;
    this.titleTextView0 = titleTextView0;
    this.titleTextView1 = titleTextView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHintCallReceivingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHintCallReceivingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not parent, reaches bind. When attachToParent
    // is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_hint_call_receiving, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHintCallReceivingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.divider0;
      // Typed as plain View, so a view of any class under this id is accepted and no cast can fail
      // at this lookup.
      View divider0 = ViewBindings.findChildViewById(rootView, id);
      if (divider0 == null) {
        break missingId;
      }

      // The id is hint_call_receiving_1 while the field is hintCallReceiving1, so an error at this
      // step names hint_call_receiving_1.
      id = R.id.hint_call_receiving_1;
      ConstraintLayout hintCallReceiving1 = ViewBindings.findChildViewById(rootView, id);
      if (hintCallReceiving1 == null) {
        break missingId;
      }

      id = R.id.hint_call_receiving_2;
      ConstraintLayout hintCallReceiving2 = ViewBindings.findChildViewById(rootView, id);
      if (hintCallReceiving2 == null) {
        break missingId;
      }

      // The root view itself serves as the hint layout.
      RelativeLayout hintLayout = (RelativeLayout) rootView;

      // The root was cast to RelativeLayout just above, in the middle of the lookups. A root of
      // another class therefore throws ClassCastException after the first three lookups succeed,
      // before hintview and later children are checked.
      id = R.id.hintview;
      HintView hintview = ViewBindings.findChildViewById(rootView, id);
      if (hintview == null) {
        break missingId;
      }

      id = R.id.imageView0;
      AppCompatImageView imageView0 = ViewBindings.findChildViewById(rootView, id);
      if (imageView0 == null) {
        break missingId;
      }

      id = R.id.imageView1;
      AppCompatImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.titleTextView0;
      TextView titleTextView0 = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView0 == null) {
        break missingId;
      }

      id = R.id.titleTextView1;
      TextView titleTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView1 == null) {
        break missingId;
      }

      // rootView is cast again here and passed alongside hintLayout, which is the same object, so
      // the constructor receives the root twice.
      return new ActivityHintCallReceivingBinding((RelativeLayout) rootView, divider0,
          hintCallReceiving1, hintCallReceiving2, hintLayout, hintview, imageView0, imageView1,
          titleTextView0, titleTextView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only titleTextView1 is absent, seven lookups pass, id holds R.id.titleTextView1,
    // and the thrown message names that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
