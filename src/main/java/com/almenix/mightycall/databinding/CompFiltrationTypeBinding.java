/*
 * Binds the comp_filtration_type layout: an arrow image, a RecyclerView and two text views inside
 * a ConstraintLayout root. inflate produces the root and defers to bind. bind finds each child by
 * id, treats the root itself as filterContainer, and throws with the first missing id's name when
 * a lookup returns null.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.almenix.mightycall.R;

/**
 * Instances exist only through bind, so every field is set and non-null.
 */
public final class CompFiltrationTypeBinding implements ViewBinding {
   private final ConstraintLayout rootView;

   public final ImageView filterArrowImageView;

   /**
    * This is the same object as the root returned by getRoot; bind assigns the root here instead
    * of searching for an id.
    */
   public final ConstraintLayout filterContainer;

   /**
    * Typed as the androidx RecyclerView; a view of another class under this id makes bind throw
    * ClassCastException.
    */
   public final RecyclerView filterRecyclerView;

   public final TextView filterSubTitleTextView;

   public final TextView filterTitleTextView;

   private CompFiltrationTypeBinding(ConstraintLayout rootView, ImageView filterArrowImageView,
         ConstraintLayout filterContainer, RecyclerView filterRecyclerView, TextView filterSubTitleTextView,
         TextView filterTitleTextView) {
      this.rootView = rootView;
      this.filterArrowImageView = filterArrowImageView;
      this.filterContainer = filterContainer;
      this.filterRecyclerView = filterRecyclerView;
      this.filterSubTitleTextView = filterSubTitleTextView;
      this.filterTitleTextView = filterTitleTextView;
   }

   public static CompFiltrationTypeBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static CompFiltrationTypeBinding inflate(LayoutInflater inflater, ViewGroup parent,
         boolean attachToParent) {
      // Inflated with attachToRoot false so the layout root is returned; parent, when given, only
      // shapes layout params until the addView below, which needs a non-null parent.
      View root = inflater.inflate(R.layout.comp_filtration_type, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   public static CompFiltrationTypeBinding bind(View rootView) {
      int id = R.id.filterArrowImageView;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         ImageView filterArrowImageView = ViewBindings.findChildViewById(rootView, R.id.filterArrowImageView);
         if (filterArrowImageView == null) {
            break missingId;
         } else {
            // The container is the root, so it needs no lookup and id is not changed; a root that
            // is not a ConstraintLayout throws ClassCastException here.
            ConstraintLayout filterContainer = (ConstraintLayout) rootView;
            id = R.id.filterRecyclerView;
            RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, R.id.filterRecyclerView);
            if (filterRecyclerView == null) {
               break missingId;
            } else {
               id = R.id.filterSubTitleTextView;
               TextView filterSubTitleTextView = ViewBindings.findChildViewById(rootView, R.id.filterSubTitleTextView);
               if (filterSubTitleTextView == null) {
                  break missingId;
               } else {
                  id = R.id.filterTitleTextView;
                  TextView filterTitleTextView = ViewBindings.findChildViewById(rootView, R.id.filterTitleTextView);
                  if (filterTitleTextView == null) {
                     break missingId;
                  } else {
                     // filterContainer is passed twice, once as the root and once as the container
                     // field, so both refer to the same view.
                     return new CompFiltrationTypeBinding(filterContainer, filterArrowImageView, filterContainer, filterRecyclerView, filterSubTitleTextView, filterTitleTextView);
                  }
               }
            }
         }
      }

      // Reached only through a break. For example, with filterRecyclerView missing, id was set to
      // it just before the failed lookup, so its name appears in the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
