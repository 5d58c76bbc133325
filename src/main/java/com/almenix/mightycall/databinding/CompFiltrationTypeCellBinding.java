/*
 * Binds the comp_filtration_type_cell layout, a RelativeLayout root holding a button and a label.
 * inflate builds the view and passes it to bind, which finds both children by id in order and
 * throws, naming the first missing one, when either is absent.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.almenix.mightycall.R;

public final class CompFiltrationTypeCellBinding implements ViewBinding {
   /**
    * The root is a RelativeLayout, and getRoot returns that type, so callers get it without a
    * cast.
    */
   private final RelativeLayout rootView;

   public final Button filtersRowButton;

   public final TextView filtersRowLabelTextView;

   private CompFiltrationTypeCellBinding(RelativeLayout rootView, Button filtersRowButton,
         TextView filtersRowLabelTextView) {
      this.rootView = rootView;
      this.filtersRowButton = filtersRowButton;
      this.filtersRowLabelTextView = filtersRowLabelTextView;
   }

   public static CompFiltrationTypeCellBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static CompFiltrationTypeCellBinding inflate(LayoutInflater inflater, ViewGroup parent,
         boolean attachToParent) {
      // attachToRoot is false so the root is returned; attaching happens manually and requires a
      // non-null parent when attachToParent is true.
      View root = inflater.inflate(R.layout.comp_filtration_type_cell, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }

   public static CompFiltrationTypeCellBinding bind(View rootView) {
      // id tracks the lookup in progress: it starts at the button and moves to the label only
      // after the button is found.
      int id = R.id.filtersRowButton;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         Button filtersRowButton = ViewBindings.findChildViewById(rootView, R.id.filtersRowButton);
         if (filtersRowButton == null) {
            break missingId;
         } else {
            id = R.id.filtersRowLabelTextView;
            TextView filtersRowLabelTextView = ViewBindings.findChildViewById(rootView, R.id.filtersRowLabelTextView);
            if (filtersRowLabelTextView == null) {
               break missingId;
            } else {
               // The root is cast only after both children are found; a root of another class
               // throws ClassCastException.
               return new CompFiltrationTypeCellBinding((RelativeLayout) rootView, filtersRowButton, filtersRowLabelTextView);
            }
         }
      }

      // For example, with only filtersRowLabelTextView missing, id was moved to it before the
      // lookup, so the message names the label.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
