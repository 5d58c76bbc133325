/*
 * Binds the comp_note_cell layout, which has a card, an editable note field, two image views and
 * two text views inside a ConstraintLayout root. Callers inflate it with one of the two inflate
 * methods, which end in bind, or call bind on a tree they already hold. bind looks up each child
 * by id in a fixed order and builds the binding only if all are present. Fields are then final and
 * non-null; otherwise a NullPointerException names the first id not found.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class CompNoteCellBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final CardView cardView;

   @NonNull
   public final EditText editTextNote;

   @NonNull
   public final ImageView imageViewDone;

   @NonNull
   public final ImageView imageViewEdit;

   @NonNull
   public final TextView textViewDelete;

   @NonNull
   public final TextView textViewTitle;

   /**
    * Private, so bind is the only way to build an instance. imageViewDone and imageViewEdit share
    * a type, as do textViewDelete and textViewTitle, so swapping either pair in the call from bind
    * would still compile.
    */
   private CompNoteCellBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
       @NonNull EditText editTextNote, @NonNull ImageView imageViewDone,
       @NonNull ImageView imageViewEdit, @NonNull TextView textViewDelete,
       @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.editTextNote = editTextNote;
    this.imageViewDone = imageViewDone;
    this.imageViewEdit = imageViewEdit;
    this.textViewDelete = textViewDelete;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompNoteCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with attachToParent false: the root is neither attached nor
    // given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompNoteCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the note cell's own root rather than parent. If attachToParent
    // is true, parent must be non-null, since addView is called on it below.
    View root = inflater.inflate(R.layout.comp_note_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a view is missing, this throws after the root may already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static CompNoteCellBinding bind(@NonNull View rootView) {
    // Every view below is required; the first missing one is reported by its id.
    int id;
    missingId: {
      // Lookups run in field order. If both cardView and editTextNote are absent, only cardView is
      // reported, because the block exits at the first null.
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
      if (cardView == null) {
        break missingId;
      }

      // The view with this id must be an EditText or a subclass. A different class throws
      // ClassCastException at this assignment, not the missing-view error.
      id = R.id.editTextNote;
      EditText editTextNote = ViewBindings.findChildViewById(rootView, R.id.editTextNote);
      if (editTextNote == null) {
        break missingId;
      }

      id = R.id.imageViewDone;
      ImageView imageViewDone = ViewBindings.findChildViewById(rootView, R.id.imageViewDone);
      if (imageViewDone == null) {
        break missingId;
      }

      id = R.id.imageViewEdit;
      ImageView imageViewEdit = ViewBindings.findChildViewById(rootView, R.id.imageViewEdit);
      if (imageViewEdit == null) {
        break missingId;
      }

      id = R.id.textViewDelete;
      TextView textViewDelete = ViewBindings.findChildViewById(rootView, R.id.textViewDelete);
      if (textViewDelete == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, R.id.textViewTitle);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires a ConstraintLayout root and
      // throws ClassCastException for any other class.
      return new CompNoteCellBinding((ConstraintLayout) rootView, cardView, editTextNote,
          imageViewDone, imageViewEdit, textViewDelete, textViewTitle);
    }
    // Runs only after a break, with id still holding the failed lookup's resource id. For example,
    // a missing textViewTitle gives a message ending in a name of the form
    // package:id/textViewTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
