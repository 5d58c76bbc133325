package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.ui.components.callwave.MultiWaveHeader;

/**
 * Holds the four children of one inflated call wave layout. bind is the only source of instances,
 * so every field is non-null.
 */
public final class CompCallWaveBinding implements ViewBinding {
   private final ConstraintLayout rootView;

   public final ImageView ivContact;

   public final TextView tvContact;

   public final TextView tvTime;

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
      // Not attached during inflation, so the root itself comes back rather than the parent; the
      // parent still supplies layout params. attachToParent true needs a non-null parent.
      View root = inflater.inflate(2131558460, parent, false);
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
      // Starts at the first lookup's id, so a missing first child is reported by its name.
      int id = 2131362435;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         ImageView ivContact = ViewBindings.findChildViewById(rootView, 2131362435);
         if (ivContact == null) {
            break missingId;
         } else {
            id = 2131362991;
            TextView tvContact = ViewBindings.findChildViewById(rootView, 2131362991);
            if (tvContact == null) {
               break missingId;
            } else {
               id = 2131362998;
               TextView tvTime = ViewBindings.findChildViewById(rootView, 2131362998);
               if (tvTime == null) {
                  break missingId;
               } else {
                  id = 2131363035;
                  MultiWaveHeader waveHeader = ViewBindings.findChildViewById(rootView, 2131363035);
                  if (waveHeader == null) {
                     break missingId;
                  } else {
                     // A root that is not a ConstraintLayout throws ClassCastException here, only
                     // after all four children were found.
                     return new CompCallWaveBinding((ConstraintLayout) rootView, ivContact, tvContact, tvTime, waveHeader);
                  }
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
