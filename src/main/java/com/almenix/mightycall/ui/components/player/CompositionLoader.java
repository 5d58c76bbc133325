package com.almenix.mightycall.ui.components.player;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import w3.n_2;

/**
 * Background task of the player: kind 0 reads a recording file, any other kind loads
 * a Lottie composition from assets, cached under an "asset_" key when the view caches.
 */
public final class CompositionLoader implements Callable {

    public final int kind;

    public final Object subject;

    public final Object argument;

    public CompositionLoader(int kind, Object subject, Object argument) {
        this.kind = kind;
        this.subject = subject;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        // Kind 0 needs a File subject and the player as argument; other kinds need a
        // LottieAnimationView and a String.
        if (kind == 0) {
            return CallRecordingPlayerComp.readRecordingFile((File) subject, (CallRecordingPlayerComp) argument);
        }
        LottieAnimationView lottieAnimationView = (LottieAnimationView) subject;
        String resName = (String) argument;
        // When J is set, the key is "asset_" plus the name, so "wave.json" gives
        // "asset_wave.json"; otherwise the key is null.
        if (lottieAnimationView.J) {
            Context context = lottieAnimationView.getContext();
            HashMap taskCache = n_2.a;
            return n_2.b(context, resName, "asset_" + resName);
        }
        return n_2.b(lottieAnimationView.getContext(), resName, null);
    }
}
