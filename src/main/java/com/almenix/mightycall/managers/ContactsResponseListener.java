/*
 * Forwards a Volley success response to one of two ContactsManager handlers. The variant fixed at
 * construction picks the handler, and the response is cast to CRMResponse before it is passed on.
 */
package com.almenix.mightycall.managers;

import com.android.volley.Response;
import com.almenix.mightycall.models.models.CRMResponse;

public final class ContactsResponseListener implements Response.Listener {
   // Selects which ContactsManager handler receives the response.
   public final int variant;
   public final ContactsManager manager;

   public ContactsResponseListener(ContactsManager manager, int variant) {
      this.variant = variant;
      this.manager = manager;
   }

   @Override
   public final void onResponse(Object response) {
      switch (this.variant) {
         case 0:
            this.manager.handleCreatePhoneChannelResponse((CRMResponse) response);
            break;
         // Any variant other than 0 goes to the email-channel handler.
         default:
            this.manager.handleCreateEmailChannelSuccess((CRMResponse) response);
      }
   }
}
