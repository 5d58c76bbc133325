/*
 * Routes a view click to one of eleven static handlers elsewhere in the app, picking the handler
 * from the integer kind given at construction and handing it the stored target together with the
 * clicked view. Both fields are final and onClick only reads them, so an instance keeps one route
 * for its whole life. Callers choose the kind and must pass a target whose runtime type matches
 * that kind's cast.
 */
package com.almenix.mightycall.notifications;

import android.content.Context;
import android.view.View;

import com.almenix.mightycall.ui.components.BottomSheetComp;
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment;
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp;
import com.almenix.mightycall.ui.components.selectnumbercomp.SelectNumberComp;
import com.almenix.mightycall.ui.contacts.ABContactsFragment;
import com.almenix.mightycall.ui.contacts.rv.ContactsAdapter;
import com.almenix.mightycall.ui.contacts.rv.NativeContactsAdapter;
import com.almenix.mightycall.ui.dev.LogActivity;
import com.almenix.mightycall.ui.message.rv.NewMessageAdapter;
import com.almenix.mightycall.ui.settings.SyncContactsActivity;

/**
 * Shared click listener that forwards the click to one of several handlers,
 * chosen by {@code kind}, passing along the captured target.
 */
public final class MixedClickListener implements View.OnClickListener {
   /**
    * The target is cast only inside onClick, so a mismatched type is not detected until the first
    * click, where it throws ClassCastException; a null target passes the cast and reaches the
    * handler as null.
    */
   public final Object target;
   public final int kind;

   public MixedClickListener(int kind, Object target) {
       this.kind = kind;
      this.target = target;
   }

   @Override
   public void onClick(View view) {
      // Kinds 0 to 9 each have their own case, and any other value, including negatives, falls to
      // the default branch; for example kind 10 and kind -1 both call onCreateContactClick and
      // need a NewMessageAdapter target.
      switch(kind) {
         case 0:
             NotificationInternalHelper.onDoNotShowAgainClick((Context)(this.target), view);
             return;
          case 1:
             BottomSheetComp.onSetupClick((BottomSheetComp)(this.target), view);
             return;
          case 2:
             RateBottomSheetDialogFragment.onLaterButtonClick((RateBottomSheetDialogFragment)(this.target), view);
             return;
          case 3:
             CallRecordingPlayerComp.handleDeleteVoicemailClick((CallRecordingPlayerComp)(this.target), view);
             return;
          case 4:
             ABContactsFragment.requestContactsPermission((ABContactsFragment)(this.target), view);
             return;
          case 5:
             ContactsAdapter.invokeSyncClicked((ContactsAdapter)(this.target), view);
             return;
          case 6:
             NativeContactsAdapter.invokeSkipButtonClick((NativeContactsAdapter)(this.target), view);
             return;
          case 7:
             LogActivity.onClearLogClick((LogActivity)(this.target), view);
             return;
          case 8:
             SyncContactsActivity.invokeAllowAccessClick((SyncContactsActivity)(this.target), view);
             return;
          case 9:
             SelectNumberComp.onContinueClick((SelectNumberComp)(this.target), view);
             return;
         default:
             NewMessageAdapter.onCreateContactClick((NewMessageAdapter)(this.target), view);
            return;
      }
   }
}
