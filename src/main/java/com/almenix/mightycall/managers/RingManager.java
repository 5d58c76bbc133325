/*
 * Singleton that plays the incoming-call ringtone and repeated vibration. startRing switches the
 * audio mode to ringtone, routes to a Bluetooth headset through SCO if one is connected, plays the
 * tone, starts vibrating after 500 ms and, below API 28, re-plays the tone by polling. The ringing
 * flag is the shared stop signal: loop and startVibrate re-post themselves through Handlers only
 * while it is true. stopRing releases the ringtone and restores the audio mode, while silent only
 * stops sound and vibration. new Handler() binds to the calling thread's Looper, so startRing must
 * run on a thread that has one.
 */
package com.almenix.mightycall.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.almenix.mightycall.MightyCallApplication;

/**
 * Ring manager for play ringing on calls
 */

public class RingManager {

    private static RingManager singleton;
    private Context mContext;
    private AudioManager mAudioManager;

    private boolean ringing = false;
    private long[] vibratePattern = new long[]{0, 1000, 2000};
    private Vibrator mVibrator;
    /**
     * stopRing restores this fixed mode, not the mode that was active before ringing began.
     */
    private int defaultAudioMode = AudioManager.MODE_IN_COMMUNICATION;
    private Ringtone mRingtone;

    private RingManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The context from the first call is kept for good; later contexts are ignored, and creation
     * is not synchronized.
     */
    public static RingManager getInstance(Context context) {
        if(singleton == null) {
            singleton = new RingManager(context);
        }

        return singleton;
    }

    public boolean isRinging() {
        return ringing;
    }

    public void startRing(Uri ringtoneUri) {
        // A second call while ringing is ignored, so the current tone keeps playing.
        if(isRinging()) return;

        mRingtone = RingtoneManager.getRingtone(mContext, ringtoneUri);
        if (mRingtone == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mRingtone.setLooping(true);
        }

        // Switch to ringtone mode and route to bluetooth headset if connected
        mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        if (MightyCallApplication.getInstance().isBluetoothHeadsetConnected())
            mAudioManager.startBluetoothSco();

        if(mRingtone != null) { mRingtone.play(); }

        ringing = true;

        // No vibration in silent ringer mode; otherwise vibration begins after 500 ms if still
        // ringing by then.
        if(mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
            new Handler().postDelayed(() -> startVibrate(), 500);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // for api < 28 use custom loop
            loop();
        }
    }

    /**
     * Stop ringing and release ringtone file
     */
    public void stopRing() {
        // After silent(), mRingtone is still set, so a later stopRing still restores the audio
        // mode and SCO.
        if(mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;

            // Restore audio manager mode
            if(mAudioManager.isBluetoothScoOn())
                mAudioManager.stopBluetoothSco();
            mAudioManager.setMode(defaultAudioMode);
        }
        ringing = false;
        stopVibrate();
    }

    /**
     * Stops ringing but ringtone will remain and can be restarted
     */
    public void silent() {
        if(mRingtone != null) {
            mRingtone.stop();
        }

        ringing = false;
        stopVibrate();
    }

    // Restart ringtone after some period
    private void loop() {
        if(ringing) {
            // The tone is checked every 1500 ms and restarted once finished, so up to 1.5 s of
            // silence can fall between plays.
            if (!mRingtone.isPlaying()) {
                mRingtone.play();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, 1500);
        }
    }

    /**
     * Make device vibrate
     */
    private void startVibrate() {
        if(mVibrator == null)
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        if (ringing) {
            // 600 ms of vibration repeated every 2000 ms gives 600 ms on and 1400 ms off while
            // ringing stays true.
            mVibrator.vibrate(600);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startVibrate();
                }
            }, 2000);
        }
    }

    private void stopVibrate() {
        if (mVibrator != null) {
            mVibrator.cancel();
            // Clearing the reference makes startVibrate fetch the service again next time.
            mVibrator = null;
        }
    }
}
