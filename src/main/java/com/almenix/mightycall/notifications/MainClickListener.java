package com.almenix.mightycall.notifications;

import android.view.View;

import com.almenix.mightycall.ui.MainActivity;

/**
 * Shared click listener that forwards the click to one of two handlers,
 * chosen by {@code kind}.
 */
public final class MainClickListener implements View.OnClickListener {
   public final int kind;

   public MainClickListener(int kind) {
       this.kind = kind;
   }

   @Override
   public void onClick(View view) {
      // Only kind 0 calls onCroutonClick. Every other value, negative included, goes to
      // ignoreClick.
      switch(kind) {
          case 0:
              NotificationInternalHelper.onCroutonClick(view);
              return;
          default:
              MainActivity.ignoreClick(view);
              return;
      }
   }
}
