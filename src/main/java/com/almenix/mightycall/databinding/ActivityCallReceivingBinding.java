/*
 * Inflates or binds the call receiving layout and holds typed references to its thirteen child
 * views plus the root. Both inflate methods end in bind. bind looks up every required id under the
 * root in a fixed order and builds the binding only if all of them are present. Otherwise it
 * throws a NullPointerException naming the first missing id. All references are final and set once
 * in the private constructor, so a binding always reflects the view tree it was created from.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public final class ActivityCallReceivingBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and handed out through getRoot.
   */
  private final ConstraintLayout rootView;

  public final RecyclerView contactsRecyclerView;

  public final ImageButton imageButton;

  public final ImageButton imageButton2;

  public final ProgressBar progressBar;

  public final RadioButton radioButtonSequentially;

  public final RadioButton radioButtonSimultaneously;

  public final RadioGroup radioGroupCallingOrder;

  public final ScrollView scrollView;

  public final TextView textViewCellReceivingTitle;

  public final TextView textViewCellReceivingTitle2;

  public final TextView textViewSequentiallySubtitle;

  public final TextView textViewSimultaneouslySubtitle;

  public final View viewWithoutInternet;

  /**
   * Private so that instances come only from bind, which has already found every argument under
   * the given root.
   */
  private ActivityCallReceivingBinding(ConstraintLayout rootView,
      RecyclerView contactsRecyclerView, ImageButton imageButton, ImageButton imageButton2,
      ProgressBar progressBar, RadioButton radioButtonSequentially,
      RadioButton radioButtonSimultaneously, RadioGroup radioGroupCallingOrder,
      ScrollView scrollView, TextView textViewCellReceivingTitle,
      TextView textViewCellReceivingTitle2, TextView textViewSequentiallySubtitle,
      TextView textViewSimultaneouslySubtitle, View viewWithoutInternet) {
    this.rootView = rootView;
    this.contactsRecyclerView = contactsRecyclerView;
    this.imageButton = imageButton;
    this.imageButton2 = imageButton2;
    this.progressBar = progressBar;
    this.radioButtonSequentially = radioButtonSequentially;
    this.radioButtonSimultaneously = radioButtonSimultaneously;
    this.radioGroupCallingOrder = radioGroupCallingOrder;
    this.scrollView = scrollView;
    this.textViewCellReceivingTitle = textViewCellReceivingTitle;
    this.textViewCellReceivingTitle2 = textViewCellReceivingTitle2;
    this.textViewSequentiallySubtitle = textViewSequentiallySubtitle;
    this.textViewSimultaneouslySubtitle = textViewSimultaneouslySubtitle;
    this.viewWithoutInternet = viewWithoutInternet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallReceivingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root gets no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallReceivingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching. With true, the inflater would return the
    // parent instead of the new layout root, and bind needs the layout root. The parent is still
    // used to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_call_receiving, parent, false);
    // When attachToParent is true, parent must be non-null, because it is added to by hand here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallReceivingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error report below, skipping
    // the constructor call, with id still holding the id that failed.
    missingId: {
      id = R.id.contactsRecyclerView;
      // Lookups run in this order and stop at the first null, so only the first missing view is
      // reported even if several are absent. For example, if imageButton2 is missing, id ends as
      // R.id.imageButton2 and the ten views after it are not searched.
      RecyclerView contactsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactsRecyclerView == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.imageButton2;
      ImageButton imageButton2 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton2 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioButtonSequentially;
      RadioButton radioButtonSequentially = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSequentially == null) {
        break missingId;
      }

      id = R.id.radioButtonSimultaneously;
      RadioButton radioButtonSimultaneously = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSimultaneously == null) {
        break missingId;
      }

      id = R.id.radioGroupCallingOrder;
      RadioGroup radioGroupCallingOrder = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupCallingOrder == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textViewCellReceivingTitle;
      TextView textViewCellReceivingTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCellReceivingTitle == null) {
        break missingId;
      }

      id = R.id.textViewCellReceivingTitle2;
      TextView textViewCellReceivingTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCellReceivingTitle2 == null) {
        break missingId;
      }

      id = R.id.textViewSequentiallySubtitle;
      TextView textViewSequentiallySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSequentiallySubtitle == null) {
        break missingId;
      }

      id = R.id.textViewSimultaneouslySubtitle;
      TextView textViewSimultaneouslySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSimultaneouslySubtitle == null) {
        break missingId;
      }

      id = R.id.viewWithoutInternet;
      // Typed as plain View, so a view of any class carrying this id satisfies the lookup.
      View viewWithoutInternet = ViewBindings.findChildViewById(rootView, id);
      if (viewWithoutInternet == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a ConstraintLayout
      // fails here with ClassCastException rather than with the missing-view error.
      return new ActivityCallReceivingBinding((ConstraintLayout) rootView, contactsRecyclerView,
          imageButton, imageButton2, progressBar, radioButtonSequentially,
          radioButtonSimultaneously, radioGroupCallingOrder, scrollView,
          textViewCellReceivingTitle, textViewCellReceivingTitle2, textViewSequentiallySubtitle,
          textViewSimultaneouslySubtitle, viewWithoutInternet);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, such as com.almenix.mightycall:id/imageButton2, so the message
    // names the view instead of printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
