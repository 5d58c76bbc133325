/*
 * Holds typed references to the four child views of the comp_call_wave layout and its
 * ConstraintLayout root. inflate creates the layout and passes its root to bind, which looks the
 * children up by id in order and either returns a complete instance or throws, naming the first id
 * it could not find.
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

import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.callwave.MultiWaveHeader;

/**
 * Created only by bind, so each child field of an instance is non-null.
 */
public final class CompCallWaveBinding implements ViewBinding {
   private final ConstraintLayout rootView;

   public final ImageView ivContact;

   public final TextView tvContact;

   public final TextView tvTime;

   /**
    * MultiWaveHeader is an app view class; the view under waveHeader must be that class or a
    * subclass, or the assignment in bind throws ClassCastException.
    */
   public final MultiWaveHeader waveHeader;

   private CompCallWaveBinding(ConstraintLayout rootView, ImageView ivContact, TextView tvContact, TextView tvTime,
         MultiWaveHeader waveHeader) {
      this.rootView = rootView;
      this.ivContact = ivContact;
      this.tvContact = tvContact;
      this.tvTime = tvTime;
      this.waveHeader = waveHeader;
   }

   public static CompCallWaveBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static CompCallWaveBinding inflate(LayoutInflater inflater, ViewGroup parent,
         boolean attachToParent) {
      // attachToRoot stays false, so the inflated root is returned and parent only supplies layout
      // params. Adding happens below, and attachToParent true needs a non-null parent.
      View root = inflater.inflate(R.layout.comp_call_wave, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   public static CompCallWaveBinding bind(View rootView) {
      // Starts at the first lookup's id and advances before each later lookup, so a break reports
      // the view that was not found; for example, with tvTime absent, the message names tvTime.
      int id = R.id.ivContact;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         ImageView ivContact = ViewBindings.findChildViewById(rootView, R.id.ivContact);
         if (ivContact == null) {
            break missingId;
         } else {
            id = R.id.tvContact;
            TextView tvContact = ViewBindings.findChildViewById(rootView, R.id.tvContact);
            if (tvContact == null) {
               break missingId;
            } else {
               id = R.id.tvTime;
               TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tvTime);
               if (tvTime == null) {
                  break missingId;
               } else {
                  id = R.id.waveHeader;
                  MultiWaveHeader waveHeader = ViewBindings.findChildViewById(rootView, R.id.waveHeader);
                  if (waveHeader == null) {
                     break missingId;
                  } else {
                     // The root is cast only after all children are found; a root that is not a
                     // ConstraintLayout throws ClassCastException here.
                     return new CompCallWaveBinding((ConstraintLayout) rootView, ivContact, tvContact, tvTime, waveHeader);
                  }
               }
            }
         }
      }

      // Builds the message from the id's resource name and throws NullPointerException instead of
      // returning null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
