/*
 * Dispatches a view click to one of ten handlers chosen by the fixed kind, passing the stored
 * target and the clicked view. Kind and target are set once in the constructor and onClick only
 * reads them, so each instance is bound to a single route.
 */
package com.almenix.mightycall.notifications;

import android.content.Context;
import android.view.View;

import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.PopupActivity;
import com.almenix.mightycall.ui.components.BottomSheetComp;
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment;
import com.almenix.mightycall.ui.components.journal.JournalRequestInfoComp;
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp;
import com.almenix.mightycall.ui.contacts.rv.NativeContactsAdapter;
import com.almenix.mightycall.ui.dev.DeveloperActivity;
import com.almenix.mightycall.ui.dev.LogActivity;

/**
 * Shared click listener that forwards the click to one of several handlers,
 * chosen by {@code kind}, passing along the captured target.
 */
public final class NavigationClickListener implements View.OnClickListener {
   /**
    * Typed as Object so one class can serve every route; the cast in onClick decides the expected
    * type, for example a Context for kind 0 and a MainActivity for kind 1.
    */
   public final Object target;
   public final int kind;

   public NavigationClickListener(int kind, Object target) {
       this.kind = kind;
      this.target = target;
   }

   @Override
   public void onClick(View view) {
      // Kinds 0 through 8 each map to one handler, and every other value, such as 9 or 42, reaches
      // onHistoryClick, so that route must receive a JournalRequestInfoComp or the cast fails when
      // the view is clicked.
      switch(kind) {
          case 0:
              NotificationDialog.Companion.openAppSettings((Context)(this.target), view);
              return;
          case 1:
              MainActivity.onFloatingPhoneClicked((MainActivity) this.target, view);
              return;
          case 2:
              PopupActivity.onPushCancelClicked((PopupActivity) this.target, view);
              return;
          case 3:
              BottomSheetComp.onItemClick((BottomSheetComp) this.target, view);
              return;
          case 4:
              RateBottomSheetDialogFragment.onRateButtonClick((RateBottomSheetDialogFragment) this.target, view);
              return;
          case 5:
              CallRecordingPlayerComp.handleNextForwardClick((CallRecordingPlayerComp) this.target, view);
              return;
          case 6:
              NativeContactsAdapter.invokeSyncButtonClick((NativeContactsAdapter) this.target, view);
              return;
          case 7:
              DeveloperActivity.onShowDateAndTimeClicked((DeveloperActivity) this.target, view);
              return;
          case 8:
              LogActivity.onShareLogClick((LogActivity) this.target, view);
              return;
          default:
              JournalRequestInfoComp.onHistoryClick((JournalRequestInfoComp) this.target, view);
              return;
      }
   }
}
