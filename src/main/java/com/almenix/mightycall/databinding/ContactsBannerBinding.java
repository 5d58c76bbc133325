/*
 * Holds typed references to the views of the contacts_banner layout: a LinearLayout root with two
 * buttons, a title and a body text, a card and an image. Callers get an instance from one of the
 * inflate methods, which inflate the layout and pass the new root to bind. They can also call bind
 * directly on a view inflated elsewhere. bind resolves every child by ID once and throws if any is
 * absent, so after construction every public field is non-null and stays fixed for the life of the
 * object.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.almenix.mightycall.R;

public final class ContactsBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bannerSyncLaterBtn;

  @NonNull
  public final Button bannerSyncNowBtn;

  @NonNull
  public final TextView bannerSyncText;

  @NonNull
  public final TextView bannerSyncTitle;

  @NonNull
  public final CardView syncBannerCardView;

  @NonNull
  public final ImageView syncBannerImageView;

  private ContactsBannerBinding(@NonNull LinearLayout rootView, @NonNull Button bannerSyncLaterBtn,
      @NonNull Button bannerSyncNowBtn, @NonNull TextView bannerSyncText,
      @NonNull TextView bannerSyncTitle, @NonNull CardView syncBannerCardView,
      @NonNull ImageView syncBannerImageView) {
    this.rootView = rootView;
    this.bannerSyncLaterBtn = bannerSyncLaterBtn;
    this.bannerSyncNowBtn = bannerSyncNowBtn;
    this.bannerSyncText = bannerSyncText;
    this.bannerSyncTitle = bannerSyncTitle;
    this.syncBannerCardView = syncBannerCardView;
    this.syncBannerImageView = syncBannerImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true, so this call returns
    // the layout root and not the parent, and bind needs that root. When a parent is given, its
    // layout params still shape the root.
    View root = inflater.inflate(R.layout.contacts_banner, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsBannerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it holds the ID that was not found.
      // For example, if banner_sync_now_btn is absent, the first lookup passes, id becomes
      // R.id.banner_sync_now_btn, and the exception names that ID.
      id = R.id.banner_sync_later_btn;
      Button bannerSyncLaterBtn = ViewBindings.findChildViewById(rootView, id);
      if (bannerSyncLaterBtn == null) {
        break missingId;
      }

      id = R.id.banner_sync_now_btn;
      Button bannerSyncNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (bannerSyncNowBtn == null) {
        break missingId;
      }

      id = R.id.banner_sync_text;
      TextView bannerSyncText = ViewBindings.findChildViewById(rootView, id);
      if (bannerSyncText == null) {
        break missingId;
      }

      id = R.id.banner_sync_title;
      TextView bannerSyncTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerSyncTitle == null) {
        break missingId;
      }

      id = R.id.sync_banner_card_view;
      CardView syncBannerCardView = ViewBindings.findChildViewById(rootView, id);
      if (syncBannerCardView == null) {
        break missingId;
      }

      id = R.id.sync_banner_image_view;
      ImageView syncBannerImageView = ViewBindings.findChildViewById(rootView, id);
      if (syncBannerImageView == null) {
        break missingId;
      }

      // All six children were found. The cast assumes the layout root is a LinearLayout and throws
      // ClassCastException otherwise.
      return new ContactsBannerBinding((LinearLayout) rootView, bannerSyncLaterBtn,
          bannerSyncNowBtn, bannerSyncText, bannerSyncTitle, syncBannerCardView,
          syncBannerImageView);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
