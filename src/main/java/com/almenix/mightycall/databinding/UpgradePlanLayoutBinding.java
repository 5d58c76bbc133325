/*
 * Binds the upgrade_plan_layout tree to typed fields: a FrameLayout placeholder and a VideoView
 * inside a ConstraintLayout root. inflate creates the tree from the layout resource, can add it to
 * a parent, and hands it to bind. bind fetches the placeholder first and the video view second.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class UpgradePlanLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout vttUpgradePlaceholder;

  @NonNull
  public final VideoView vttUpgradeVideoView;

  private UpgradePlanLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout vttUpgradePlaceholder, @NonNull VideoView vttUpgradeVideoView) {
    this.rootView = rootView;
    this.vttUpgradePlaceholder = vttUpgradePlaceholder;
    this.vttUpgradeVideoView = vttUpgradeVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpgradePlanLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpgradePlanLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout parameters. When attachToParent
    // is true, addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.upgrade_plan_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpgradePlanLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If a lookup returns null, break exits with id naming that view. The code after the block
    // then throws a NullPointerException containing its resource name.
    missingId: {
      id = R.id.vtt_upgrade_placeholder;
      FrameLayout vttUpgradePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (vttUpgradePlaceholder == null) {
        break missingId;
      }

      id = R.id.vtt_upgrade_video_view;
      VideoView vttUpgradeVideoView = ViewBindings.findChildViewById(rootView, id);
      if (vttUpgradeVideoView == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root is cast here, so a root that is not a
      // ConstraintLayout fails with ClassCastException.
      return new UpgradePlanLayoutBinding((ConstraintLayout) rootView, vttUpgradePlaceholder,
          vttUpgradeVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
