/*
 * Implements two callback interfaces in one class with three untyped fields, whose meaning depends
 * on which callback fires. A Volley response is forwarded to
 * DialpadViewModel.forwardCallViaBizNumber. onSuccess instead treats first as an A_2 and builds a
 * byte array that it hands on.
 */
package com.almenix.mightycall.ui.dialpad;

import Z6.a_2;
import Z6.h_2;
import Z6.n_2;

import com.android.volley.Response;
import com.google.protobuf.v_2;
import com.almenix.mightycall.models.types.Result;

import j7.A_2;

import q5.f_2;

public final class DialpadResponseHandler implements Response.Listener, f_2 {
    public final Object first;
    public final Object second;
    public final Object third;

    public DialpadResponseHandler(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onResponse(Object obj) {
        DialpadViewModel.forwardCallViaBizNumber((DialpadViewModel) this.first, (h.c_2) this.second, (String) this.third, (Result) obj);
    }

    @Override
    public void onSuccess(Object obj) {
        // Each instance suits only one callback path. Calling the other callback casts the fields
        // to the wrong types and throws a ClassCastException.
        String payload = (String) obj;
        A_2 client = (A_2) this.first;
        h_2 record = (h_2) A_2.i.get((n_2.a_2) this.third);
        v_2.a_2 builder = client.a((n7.h_2) this.second, payload);
        builder.t();
        a_2.I((a_2) builder.y, record);
        byte[] bytes = ((a_2) builder.q()).n();
        ((C6.a_2) client.a).c(bytes);
    }
}
