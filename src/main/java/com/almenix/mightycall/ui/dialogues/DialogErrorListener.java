/*
 * Passes MediaPlayer errors to a DialogHelper handler.
 */
package com.almenix.mightycall.ui.dialogues;

import android.media.MediaPlayer;

public final class DialogErrorListener implements MediaPlayer.OnErrorListener {
    public DialogErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Under the MediaPlayer contract, returning false makes the player also call its
        // completion listener, while true marks the error as handled.
        return DialogHelper.onUpgradePlanVideoInfo(mediaPlayer, what, extra);
    }
}
