/*
 * Forwards callbacks from several listener interfaces to static handlers elsewhere in the app,
 * passing along two untyped objects supplied by the creator. For Volley success and error
 * callbacks, the variant set in the constructor decides which handler runs and what first and
 * second are cast to. The country-picker, onSuccess and test callbacks ignore the variant. If the
 * variant and the objects passed in don't match, the failure shows up only as a ClassCastException
 * when the callback fires.
 */
package com.almenix.mightycall.managers;

import T9.l_2;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.protobuf.v_2;
import com.almenix.mightycall.models.models.CRMResponse;
import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.models.types.Result;
import com.almenix.mightycall.network.repositories.JournalMessageThreadRepository;
import com.almenix.mightycall.network.repositories.JournalRequestRepository;
import com.almenix.mightycall.network.response_listeners.BlackListListeners;
import com.almenix.mightycall.ui.countrypicker.CountryPicker;
import com.almenix.mightycall.ui.countrypicker.CountryPickerListener;
import com.almenix.mightycall.ui.dialpad.DialpadHelper;
import com.almenix.mightycall.ui.dialpad.DialpadViewModel;
import com.almenix.mightycall.util.ActivationHelper;

import j7.A_2;
import j7.I_2;
import j7.K_2;

import java.util.HashMap;

import n7.m_2;

import q5.f_2;

public final class DispatchingListener implements Response.Listener, Response.ErrorListener, CountryPickerListener, f_2, e9.d_2 {
    // Selects which callback this instance forwards to.
    public final int variant;
    public final Object first;
    public final Object second;

    /**
     * first and second must match the types the chosen branch casts to; for example, variant 2 in
     * onResponse needs a JournalRequestRepository and an l_2.
     */
    public DispatchingListener(int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        switch (this.variant) {
            case 1:
                JournalMessageThreadRepository.onSendMmsError((HashMap) this.first, (l_2) this.second, volleyError);
                return;
            // Any variant other than 1, including 0 and 2, takes this branch.
            default:
                ActivationHelper.onActivationCheckFailed((Activity) this.first, (ActivationHelper.ActivationListener) this.second, volleyError);
                return;
        }
    }

    @Override
    public void onResponse(Object response) {
        Object obj = this.first;
        switch (this.variant) {
            case 0:
                ContactsManager.handleUpdateContactResponse((ContactsManager) obj, (Response.Listener) this.second, (CRMResponse) response);
                return;
            case 2:
                JournalRequestRepository.onSetReadStatusResponse((JournalRequestRepository) obj, (l_2) this.second, (JournalItem) response);
                return;
            // Any variant other than 0 and 2, including 1, reaches the block-list handler.
            default:
                BlackListListeners.onUnBlockListResult((Context) obj, (BlackListListeners) this.second, (Result) response);
                return;
        }
    }

    @Override
    public void onSelectCountry(String countryCode, String dialCode) {
        DialpadHelper.onCountrySelectedFromPicker((CountryPicker) this.first, (DialpadViewModel) this.second, countryCode, dialCode);
    }

    /**
     * Casts the value to a String and builds a record through first's a method, using second and
     * that string. It sets the record's event type to IMPRESSION_EVENT_TYPE, serializes the built
     * record to bytes and hands them to c on first's a field.
     */
    @Override
    public void onSuccess(Object ads_id) {
        String str = (String) ads_id;
        Z6.i impressionEventType = Z6.i.IMPRESSION_EVENT_TYPE;
        A_2 client = (A_2) this.first;
        v_2.a_2 builder = client.a((n7.h_2) this.second, str);
        builder.t();
        Z6.a_2.H((Z6.a_2) builder.y, impressionEventType);
        byte[] trackingByteArray = ((Z6.a_2) builder.q()).n();
        ((C6.a_2) client.a).c(trackingByteArray);
    }

    @Override
    public boolean test(Object message) {
        I_2 entry = (I_2) message;
        long currentTimeMillis = ((K_2) this.first).b.a() - entry.K();
        m_2 limits = (m_2) this.second;
        // True when the difference between first's b.a() and the entry's K() exceeds second's c(),
        // or when the entry's L() is below second's a(); either condition alone is enough.
        return currentTimeMillis > limits.c() || entry.L() < limits.a();
    }
}
