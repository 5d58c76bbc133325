/*
 * Dispatches a view click to one of four handlers selected by kind, passing two stored values and
 * the clicked view; unlike the single-target listeners, each handler receives both a target and an
 * argument, and their expected types differ per kind.
 */
package com.almenix.mightycall.notifications;

import android.app.Dialog;
import android.view.View;

import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.ui.contacts.rv.ContactsAdapter;
import com.almenix.mightycall.ui.contacts.rv.NativeContactsAdapter;

/**
 * Shared click listener that forwards the click to one of several handlers,
 * chosen by {@code kind}, passing along two captured values.
 */
public final class NotificationActionClickListener implements View.OnClickListener {
   /**
    * Expected types depend on kind: kind 0 needs a Dialog target and a NotificationDialog
    * argument, kind 1 needs two Strings, and a mismatch throws ClassCastException only on click.
    */
   public final Object argument;
   public final Object target;
   public final int kind;

   public NotificationActionClickListener(int kind, Object target, Object argument) {
       this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public void onClick(View view) {
      switch(kind) {
         case 0:
             NotificationDialog.closeDialogAndNotify((Dialog)(this.target), (NotificationDialog)(this.argument), view);
             return;
          case 1:
             NotificationInternalHelper.onBrowserErrorClick((String)(this.target), (String)(this.argument), view);
             return;
          case 2:
             ContactsAdapter.invokeEmailClicked((ContactsAdapter)(this.target), (Contact)(this.argument), view);
             return;
         default:
             NativeContactsAdapter.invokeCardClick((NativeContactsAdapter)(this.target), (NativeContact)(this.argument), view);
            return;
      }
   }
}
