/*
 * Defines a shared font value built from four resource entries, and a main typography value whose
 * eight styles all take that font through getRoboto.
 */
package com.almenix.mightycall.ui.compose.styles;

import A0.c_2;

import O.L2_2;

import P8.w_2;

import R0.F_2;

import W0.i;
import W0.j_2;
import W0.n_2;
import W0.v_2;

import e6.d_2;

public final class TypographyKt {

    /**
     * The first entry passes null and 14, where the other three pass a v_2 value and 12.
     */
    private static final j_2 roboto = new n_2(w_2.g(new i[]{d_2.c(2131296266, null, 14), d_2.c(2131296263, v_2.F, 12), d_2.c(2131296264, v_2.C, 12), d_2.c(2131296265, v_2.E, 12)}));

    /**
     * This relies on roboto being declared above it: static fields initialize in textual order, so
     * moving this line first would give every style a null font. Sizes run 22, 18, 16, 18, 16, 16,
     * 14, 12.
     */
    private static final L2_2 TypographyMain = new L2_2(null, new F_2(0L, c_2.v(22), v_2.E, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(18), v_2.D, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(16), v_2.E, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(18), v_2.D, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(16), v_2.D, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(16), v_2.E, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(14), v_2.D, getRoboto(), 0L, 0, 0L, 16777177), new F_2(0L, c_2.v(12), v_2.D, getRoboto(), 0L, 0, 0L, 16777177), 63);


    public static final j_2 getRoboto() {
        return roboto;
    }

    public static final L2_2 getTypographyMain() {
        return TypographyMain;
    }
}
