/*
 * Wraps one MediaPlayer that the constructor configures and starts preparing asynchronously. The
 * prepared flag, set in the prepared callback, gates the playback controls, so calls made before
 * preparation or after a setup failure do nothing. While playing, a main-thread runnable that
 * reposts itself reports the position every 100 ms. Pause, stop, completion and release cancel it.
 * releasePlayer nulls the player, after which the playback controls return early or report zero.
 */
package com.almenix.mightycall.managers.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.almenix.mightycall.util.Log

/**
 * A MediaPlayer for one recording: it prepares the source at once and tells the listener about
 * each step, and about the position while it plays.
 */
class PrettyPlayer(
    private val listener: PlayerListener,
    private val context: Context,
    dataSourceType: DataSourceType,
    path: String?,
    uri: Uri?,
    rawResId: Int?
) {
    enum class DataSourceType { PATH, URI, RAW }

    interface PlayerListener {
        fun onPrepared()
        fun onStart()
        fun onPause()
        fun onStop()
        fun onCompletion()
        fun onRelease()
        fun onSeekBarUpdated(progress: Int)
        fun noAudioFile()
    }

    private var mediaPlayer: MediaPlayer? = MediaPlayer()
    private var prepared = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * It stops rescheduling itself once the player is paused, finished or released.
     */
    private val seekBarUpdate = object : Runnable {
        override fun run() {
            val player = mediaPlayer ?: return
            if (prepared && player.isPlaying) {
                listener.onSeekBarUpdated(player.currentPosition)
                handler.postDelayed(this, SEEKBAR_UPDATE_PERIOD)
            }
        }
    }

    init {
        // mediaPlayer was just given a new MediaPlayer in its initializer, so it is not null here.
        val player = mediaPlayer!!
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            when (dataSourceType) {
                DataSourceType.PATH -> player.setDataSource(path)
                DataSourceType.URI -> player.setDataSource(context, uri!!)
                // use closes the resource descriptor once the data source has taken it.
                DataSourceType.RAW -> context.resources.openRawResourceFd(rawResId!!).use {
                    player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                }
            }
            // Until this callback runs, start, pause, stop, seek, duration and position calls
            // return early or report zero.
            player.setOnPreparedListener {
                prepared = true
                listener.onPrepared()
            }
            player.setOnCompletionListener {
                handler.removeCallbacks(seekBarUpdate)
                listener.onCompletion()
            }
            // This returns at once, and onPrepared arrives later through the prepared callback.
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "data source error: ${e.message}")
            listener.noAudioFile()
        }
    }

    fun isPlaying(): Boolean = prepared && mediaPlayer?.isPlaying == true

    fun isMusicActive(): Boolean =
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isMusicActive

    fun getDuration(): Int = if (prepared) mediaPlayer?.duration ?: 0 else 0

    fun getCurrentPosition(): Int = if (prepared) mediaPlayer?.currentPosition ?: 0 else 0

    fun getPreferredDevice(): AudioDeviceInfo? = mediaPlayer?.preferredDevice

    fun setPreferredDevice(device: AudioDeviceInfo?): Boolean = mediaPlayer?.setPreferredDevice(device) ?: false

    fun startPlayer() {
        val player = mediaPlayer ?: return
        if (!prepared) return
        player.start()
        listener.onStart()
        // Removing the runnable first keeps a second start from running two update loops.
        handler.removeCallbacks(seekBarUpdate)
        handler.post(seekBarUpdate)
    }

    fun pausePlayer() {
        val player = mediaPlayer ?: return
        if (!prepared || !player.isPlaying) return
        player.pause()
        handler.removeCallbacks(seekBarUpdate)
        listener.onPause()
    }

    /**
     * Stops and goes back to the start, ready to play again.
     */
    fun stopPlayer() {
        val player = mediaPlayer ?: return
        if (!prepared) return
        // Pausing and seeking to 0 replaces MediaPlayer.stop, which would need a new prepare
        // before the player could play again.
        if (player.isPlaying) player.pause()
        player.seekTo(0)
        handler.removeCallbacks(seekBarUpdate)
        listener.onStop()
    }

    fun seekTo(position: Int) {
        if (!prepared) return
        mediaPlayer?.seekTo(position)
        // The listener gets the requested position at once, before the seek completes.
        listener.onSeekBarUpdated(position)
    }

    fun releasePlayer() {
        handler.removeCallbacks(seekBarUpdate)
        mediaPlayer?.release()
        // With the player null, the later controls return early.
        mediaPlayer = null
        prepared = false
        listener.onRelease()
    }

    companion object {
        private const val TAG = "PrettyPlayer"
        /**
         * Milliseconds between position updates while playing.
         */
        private const val SEEKBAR_UPDATE_PERIOD = 100L
    }
}
