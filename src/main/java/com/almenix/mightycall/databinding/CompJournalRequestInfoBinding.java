/*
 * Gives typed access to the views of the comp_journal_request_info layout, so callers do not
 * repeat id lookups. Both inflate overloads inflate the layout and pass the tree to bind, and a
 * caller can also call bind directly on a tree it already holds. bind looks up each child by id in
 * a fixed order and reuses the root itself as constraintLayoutContainer. It then passes everything
 * to the private constructor, so each field is set once and is non-null. If a lookup fails, no
 * binding is made and a NullPointerException names the id that was not found.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class CompJournalRequestInfoBinding implements ViewBinding {
   /**
    * The inflated root, returned by getRoot. constraintLayoutContainer refers to this same object.
    */
   @NonNull
   private final ConstraintLayout rootView;

   /**
    * The public fields are final and assigned only in the constructor, so a binding always points
    * at the same views. Binding a different tree needs a new call to bind.
    */
   @NonNull
   public final ImageButton buttonOpen;

   @NonNull
   public final CardView cardViewBNumberLabel;

   @NonNull
   public final ConstraintLayout constraintLayoutClient;

   /**
    * Not found by id: bind assigns the root view itself here, so this field is identical to
    * getRoot() and can never cause the missing-view error.
    */
   @NonNull
   public final ConstraintLayout constraintLayoutContainer;

   @NonNull
   public final ConstraintLayout constraintLayoutIcons;

   @NonNull
   public final ConstraintLayout containerBNumber;

   @NonNull
   public final ImageView imageView10;

   @NonNull
   public final ImageView imageView14;

   @NonNull
   public final ImageView imageViewBlockMain;

   @NonNull
   public final ImageView imageViewBlockNumber;

   @NonNull
   public final ImageView imageViewHistory;

   @NonNull
   public final ImageView imageViewHubspot;

   @NonNull
   public final ImageView imageViewIcon;

   @NonNull
   public final ImageView imageViewRead;

   @NonNull
   public final ImageView imageViewRecord;

   @NonNull
   public final ImageView imageViewSalesforce;

   @NonNull
   public final ImageView imageViewZoho;

   @NonNull
   public final LinearLayout llName;

   @NonNull
   public final TextView textViewAgent;

   @NonNull
   public final TextView textViewBNContainerTitle;

   @NonNull
   public final TextView textViewBNumber;

   @NonNull
   public final TextView textViewBNumberLabel;

   @NonNull
   public final TextView textViewClientContainerTitle;

   @NonNull
   public final TextView textViewClientName;

   @NonNull
   public final TextView textViewClientNumber;

   @NonNull
   public final TextView textViewDuration;

   /**
    * Private, so bind is the only way to build an instance. Many parameters share a type, so two
    * swapped arguments in the call at the end of bind would still compile but bind the wrong
    * views.
    */
   private CompJournalRequestInfoBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonOpen,
      @NonNull CardView cardViewBNumberLabel,
      @NonNull ConstraintLayout constraintLayoutClient,
      @NonNull ConstraintLayout constraintLayoutContainer,
      @NonNull ConstraintLayout constraintLayoutIcons,
      @NonNull ConstraintLayout containerBNumber,
      @NonNull ImageView imageView10,
      @NonNull ImageView imageView14,
      @NonNull ImageView imageViewBlockMain,
      @NonNull ImageView imageViewBlockNumber,
      @NonNull ImageView imageViewHistory,
      @NonNull ImageView imageViewHubspot,
      @NonNull ImageView imageViewIcon,
      @NonNull ImageView imageViewRead,
      @NonNull ImageView imageViewRecord,
      @NonNull ImageView imageViewSalesforce,
      @NonNull ImageView imageViewZoho,
      @NonNull LinearLayout llName,
      @NonNull TextView textViewAgent,
      @NonNull TextView textViewBNContainerTitle,
      @NonNull TextView textViewBNumber,
      @NonNull TextView textViewBNumberLabel,
      @NonNull TextView textViewClientContainerTitle,
      @NonNull TextView textViewClientName,
      @NonNull TextView textViewClientNumber,
      @NonNull TextView textViewDuration
  ) {
    this.rootView = rootView;
    this.buttonOpen = buttonOpen;
    this.cardViewBNumberLabel = cardViewBNumberLabel;
    this.constraintLayoutClient = constraintLayoutClient;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.constraintLayoutIcons = constraintLayoutIcons;
    this.containerBNumber = containerBNumber;
    this.imageView10 = imageView10;
    this.imageView14 = imageView14;
    this.imageViewBlockMain = imageViewBlockMain;
    this.imageViewBlockNumber = imageViewBlockNumber;
    this.imageViewHistory = imageViewHistory;
    this.imageViewHubspot = imageViewHubspot;
    this.imageViewIcon = imageViewIcon;
    this.imageViewRead = imageViewRead;
    this.imageViewRecord = imageViewRecord;
    this.imageViewSalesforce = imageViewSalesforce;
    this.imageViewZoho = imageViewZoho;
    this.llName = llName;
    this.textViewAgent = textViewAgent;
    this.textViewBNContainerTitle = textViewBNContainerTitle;
    this.textViewBNumber = textViewBNumber;
    this.textViewBNumberLabel = textViewBNumberLabel;
    this.textViewClientContainerTitle = textViewClientContainerTitle;
    this.textViewClientName = textViewClientName;
    this.textViewClientNumber = textViewClientNumber;
    this.textViewDuration = textViewDuration;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout. This holds because bind
   * casts the root to ConstraintLayout before it constructs the binding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static CompJournalRequestInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies the context for the root's layout params, and attaching is done
   * separately. If attachToParent is true, parent must be non-null, because parent.addView is then
   * called on it.
   */
  @NonNull
  public static CompJournalRequestInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater returns the layout's own root rather than parent,
    // and bind needs that root.
    View root = inflater.inflate(R.layout.comp_journal_request_info, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, keeping the layout params made during
      // inflation.
      parent.addView(root);
    }
    // If a view is missing, bind throws here after inflation. When attachToParent was true, the
    // root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Works on a tree the caller already inflated. rootView must be a ConstraintLayout that contains
   * every id looked up below. Otherwise it fails with ClassCastException for a wrong root class,
   * or NullPointerException for a missing id.
   */
  @NonNull
  public static CompJournalRequestInfoBinding bind(@NonNull View rootView) {
    // Every view below is required; the first missing one is reported by its id.
    int id;
    // id is set before each lookup, so when a break leaves the block it still holds the id that
    // failed. For example, if buttonOpen is found but cardViewBNumberLabel is not, id equals
    // R.id.cardViewBNumberLabel at the break. The message then ends with a name of the form
    // package:id/cardViewBNumberLabel.
    missingId: {
      id = R.id.buttonOpen;
      // findChildViewById is generic in its return type. A view that has this id but a different
      // class therefore fails with ClassCastException at this assignment, not with the
      // missing-view error.
      ImageButton buttonOpen = ViewBindings.findChildViewById(rootView, R.id.buttonOpen);
      if (buttonOpen == null) {
        break missingId;
      }

      id = R.id.cardViewBNumberLabel;
      CardView cardViewBNumberLabel = ViewBindings.findChildViewById(rootView, R.id.cardViewBNumberLabel);
      if (cardViewBNumberLabel == null) {
        break missingId;
      }

      id = R.id.constraintLayoutClient;
      ConstraintLayout constraintLayoutClient = ViewBindings.findChildViewById(rootView, R.id.constraintLayoutClient);
      if (constraintLayoutClient == null) {
        break missingId;
      }

      // No id is set and no null check is made here because nothing is looked up. If the root is
      // not a ConstraintLayout, this cast throws ClassCastException.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

      // id still holds R.id.constraintLayoutClient until this assignment. Nothing between the two
      // can break the block, so the reported id stays correct.
      id = R.id.constraintLayoutIcons;
      ConstraintLayout constraintLayoutIcons = ViewBindings.findChildViewById(rootView, R.id.constraintLayoutIcons);
      if (constraintLayoutIcons == null) {
        break missingId;
      }

      id = R.id.containerBNumber;
      ConstraintLayout containerBNumber = ViewBindings.findChildViewById(rootView, R.id.containerBNumber);
      if (containerBNumber == null) {
        break missingId;
      }

      // Lookups continue in declaration order. The order only decides which id is reported when
      // several views are absent, because the block exits at the first null.
      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, R.id.imageView10);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, R.id.imageView14);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.imageViewBlockMain;
      ImageView imageViewBlockMain = ViewBindings.findChildViewById(rootView, R.id.imageViewBlockMain);
      if (imageViewBlockMain == null) {
        break missingId;
      }

      id = R.id.imageViewBlockNumber;
      ImageView imageViewBlockNumber = ViewBindings.findChildViewById(rootView, R.id.imageViewBlockNumber);
      if (imageViewBlockNumber == null) {
        break missingId;
      }

      id = R.id.imageViewHistory;
      ImageView imageViewHistory = ViewBindings.findChildViewById(rootView, R.id.imageViewHistory);
      if (imageViewHistory == null) {
        break missingId;
      }

      id = R.id.imageViewHubspot;
      ImageView imageViewHubspot = ViewBindings.findChildViewById(rootView, R.id.imageViewHubspot);
      if (imageViewHubspot == null) {
        break missingId;
      }

      id = R.id.imageViewIcon;
      ImageView imageViewIcon = ViewBindings.findChildViewById(rootView, R.id.imageViewIcon);
      if (imageViewIcon == null) {
        break missingId;
      }

      id = R.id.imageViewRead;
      ImageView imageViewRead = ViewBindings.findChildViewById(rootView, R.id.imageViewRead);
      if (imageViewRead == null) {
        break missingId;
      }

      id = R.id.imageViewRecord;
      ImageView imageViewRecord = ViewBindings.findChildViewById(rootView, R.id.imageViewRecord);
      if (imageViewRecord == null) {
        break missingId;
      }

      id = R.id.imageViewSalesforce;
      ImageView imageViewSalesforce = ViewBindings.findChildViewById(rootView, R.id.imageViewSalesforce);
      if (imageViewSalesforce == null) {
        break missingId;
      }

      id = R.id.imageViewZoho;
      ImageView imageViewZoho = ViewBindings.findChildViewById(rootView, R.id.imageViewZoho);
      if (imageViewZoho == null) {
        break missingId;
      }

      // llName is typed LinearLayout, so the view with this id must be a LinearLayout or a
      // subclass, or the assignment throws ClassCastException.
      id = R.id.llName;
      LinearLayout llName = ViewBindings.findChildViewById(rootView, R.id.llName);
      if (llName == null) {
        break missingId;
      }

      id = R.id.textViewAgent;
      TextView textViewAgent = ViewBindings.findChildViewById(rootView, R.id.textViewAgent);
      if (textViewAgent == null) {
        break missingId;
      }

      id = R.id.textViewBNContainerTitle;
      TextView textViewBNContainerTitle = ViewBindings.findChildViewById(rootView, R.id.textViewBNContainerTitle);
      if (textViewBNContainerTitle == null) {
        break missingId;
      }

      id = R.id.textViewBNumber;
      TextView textViewBNumber = ViewBindings.findChildViewById(rootView, R.id.textViewBNumber);
      if (textViewBNumber == null) {
        break missingId;
      }

      id = R.id.textViewBNumberLabel;
      TextView textViewBNumberLabel = ViewBindings.findChildViewById(rootView, R.id.textViewBNumberLabel);
      if (textViewBNumberLabel == null) {
        break missingId;
      }

      id = R.id.textViewClientContainerTitle;
      TextView textViewClientContainerTitle = ViewBindings.findChildViewById(rootView, R.id.textViewClientContainerTitle);
      if (textViewClientContainerTitle == null) {
        break missingId;
      }

      id = R.id.textViewClientName;
      TextView textViewClientName = ViewBindings.findChildViewById(rootView, R.id.textViewClientName);
      if (textViewClientName == null) {
        break missingId;
      }

      id = R.id.textViewClientNumber;
      TextView textViewClientNumber = ViewBindings.findChildViewById(rootView, R.id.textViewClientNumber);
      if (textViewClientNumber == null) {
        break missingId;
      }

      id = R.id.textViewDuration;
      TextView textViewDuration = ViewBindings.findChildViewById(rootView, R.id.textViewDuration);
      if (textViewDuration == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so the constructor never receives null. The
      // arguments must stay in the constructor's parameter order.
      return new CompJournalRequestInfoBinding((ConstraintLayout) rootView, buttonOpen,
          cardViewBNumberLabel, constraintLayoutClient, constraintLayoutContainer,
          constraintLayoutIcons, containerBNumber, imageView10, imageView14, imageViewBlockMain,
          imageViewBlockNumber, imageViewHistory, imageViewHubspot, imageViewIcon, imageViewRead,
          imageViewRecord, imageViewSalesforce, imageViewZoho, llName, textViewAgent,
          textViewBNContainerTitle, textViewBNumber, textViewBNumberLabel,
          textViewClientContainerTitle, textViewClientName, textViewClientNumber, textViewDuration);
    }
    // Reached only through a break. getResourceName turns the numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind, so callers never
    // need to null-check the binding or its fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
