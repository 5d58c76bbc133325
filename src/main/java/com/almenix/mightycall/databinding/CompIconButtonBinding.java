/*
 * Binds the comp_icon_button layout, exposing a card, an image and a text view under a
 * ConstraintLayout root. inflate creates the layout and defers to bind, which looks up each child
 * by id and throws with the first missing id's name rather than returning a partial binding.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.almenix.mightycall.R;

public final class CompIconButtonBinding implements ViewBinding {
   private final ConstraintLayout rootView;

   /**
    * Typed as CardView, so CardView subclasses under this id also pass bind, while other classes
    * throw ClassCastException.
    */
   public final CardView cardView;

   public final ImageView imageView;

   public final TextView textView;

   private CompIconButtonBinding(ConstraintLayout rootView, CardView cardView, ImageView imageView, TextView textView) {
      this.rootView = rootView;
      this.cardView = cardView;
      this.imageView = imageView;
      this.textView = textView;
   }

   public static CompIconButtonBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static CompIconButtonBinding inflate(LayoutInflater inflater, ViewGroup parent,
         boolean attachToParent) {
      // attachToRoot is false, then a manual addView follows, which needs a non-null parent
      // whenever attachToParent is true.
      View root = inflater.inflate(R.layout.comp_icon_button, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   public static CompIconButtonBinding bind(View rootView) {
      // Lookups run cardView, imageView, textView, and id tracks the current one; if cardView and
      // textView are both missing, only cardView is reported.
      int id = R.id.cardView;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         CardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
         if (cardView == null) {
            break missingId;
         } else {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
            if (imageView == null) {
               break missingId;
            } else {
               id = R.id.textView;
               TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
               if (textView == null) {
                  break missingId;
               } else {
                  // Reached only after all three lookups succeed; the root must be a
                  // ConstraintLayout for this cast.
                  return new CompIconButtonBinding((ConstraintLayout) rootView, cardView, imageView, textView);
               }
            }
         }
      }

      // Converts the tracked id to its resource name for the NullPointerException message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
