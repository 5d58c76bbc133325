/*
 * Forwards a view click to one of nine handlers chosen by the kind fixed at construction, passing
 * the stored target and the clicked view.
 */
package com.almenix.mightycall.notifications;

import android.view.View;

import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment;
import com.almenix.mightycall.ui.components.journal.JournalRequestInfoComp;
import com.almenix.mightycall.ui.contacts.MCContactsFragment;
import com.almenix.mightycall.ui.contacts.TeamContactsFragment;
import com.almenix.mightycall.ui.contacts.new_.ContactViewActivity;
import com.almenix.mightycall.ui.dialpad.DialpadHelper;
import com.almenix.mightycall.ui.journal.JournalRequestActivity;
import com.almenix.mightycall.ui.message.rv.NewMessageAdapter;

/**
 * Shared click listener that forwards the click to one of several handlers,
 * chosen by {@code kind}, passing along the captured target.
 */
public final class ScreenClickListener implements View.OnClickListener {
   /**
    * Must match the cast for its kind, for example a DialpadHelper when kind is 5; because the
    * cast happens on click, a wrong type throws only then.
    */
   public final Object target;
   public final int kind;

   /**
    * Arguments are in kind-then-target order, the same as the other two-field listeners in this
    * package.
    */
   public ScreenClickListener(int kind, Object target) {
       this.kind = kind;
      this.target = target;
   }

   @Override
   public void onClick(View view) {
      // Values 0 to 7 select explicit cases, and any other kind, including 8 or a negative number,
      // goes to onNoNumberSendClick with a NewMessageAdapter target.
      switch(kind) {
          case 0:
              // The handler here is a static method on the nested builder type, reached through
              // its outer class NotificationDialog.
              NotificationDialog.PaymentNotificationBuilder.onGotItClicked((NotificationDialog.PaymentNotificationBuilder) this.target, view);
              return;
          case 1:
              RateBottomSheetDialogFragment.onCloseButtonClick((RateBottomSheetDialogFragment) this.target, view);
              return;
          case 2:
              MCContactsFragment.onNoContactsButtonClicked((MCContactsFragment) this.target, view);
              return;
          case 3:
              TeamContactsFragment.onNoExternalPhoneClicked((TeamContactsFragment) this.target, view);
              return;
          case 4:
              ContactViewActivity.onSaveClicked((ContactViewActivity) this.target, view);
              return;
          case 5:
              DialpadHelper.onBusyLineCloseClicked((DialpadHelper) this.target, view);
              return;
          case 6:
              JournalRequestActivity.onVttMessageClicked((JournalRequestActivity) this.target, view);
              return;
          case 7:
              JournalRequestInfoComp.onBusinessNumberClick((JournalRequestInfoComp) this.target, view);
              return;
          default:
              NewMessageAdapter.onNoNumberSendClick((NewMessageAdapter) this.target, view);
              return;
      }
   }
}
