/*
 * Binds the team_row layout to typed view fields. inflate builds the view tree from the layout
 * resource, can add it to a parent, and passes it to bind. bind fetches each required child by ID
 * in a fixed order and stores them in a new immutable instance. The root itself serves as
 * teamContainer, so that field and getRoot return the same ConstraintLayout. The first child that
 * cannot be found stops binding, and a NullPointerException reports it by its resource name.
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

public final class TeamRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout teamContainer;

  @NonNull
  public final View teamDividerLine;

  @NonNull
  public final ImageView teamImageView;

  @NonNull
  public final ConstraintLayout teamInlineContainer;

  @NonNull
  public final TextView teamTextView;

  private TeamRowBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout teamContainer,
      @NonNull View teamDividerLine, @NonNull ImageView teamImageView,
      @NonNull ConstraintLayout teamInlineContainer, @NonNull TextView teamTextView) {
    this.rootView = rootView;
    this.teamContainer = teamContainer;
    this.teamDividerLine = teamDividerLine;
    this.teamImageView = teamImageView;
    this.teamInlineContainer = teamInlineContainer;
    this.teamTextView = teamTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, which still lets parent supply layout parameters, and attaching
    // happens below. When attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.team_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamRowBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still naming the view that failed, so the lines after
    // the block can report it. Only the return inside the block avoids the throw.
    missingId: {
      // The root is cast rather than looked up, so a root of another type throws
      // ClassCastException before any ID is checked.
      ConstraintLayout teamContainer = (ConstraintLayout) rootView;

      id = R.id.team_divider_line;
      View teamDividerLine = ViewBindings.findChildViewById(rootView, id);
      if (teamDividerLine == null) {
        break missingId;
      }

      id = R.id.team_image_view;
      ImageView teamImageView = ViewBindings.findChildViewById(rootView, id);
      if (teamImageView == null) {
        break missingId;
      }

      id = R.id.team_inline_container;
      ConstraintLayout teamInlineContainer = ViewBindings.findChildViewById(rootView, id);
      if (teamInlineContainer == null) {
        break missingId;
      }

      id = R.id.team_text_view;
      TextView teamTextView = ViewBindings.findChildViewById(rootView, id);
      if (teamTextView == null) {
        break missingId;
      }

      return new TeamRowBinding((ConstraintLayout) rootView, teamContainer, teamDividerLine,
          teamImageView, teamInlineContainer, teamTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
