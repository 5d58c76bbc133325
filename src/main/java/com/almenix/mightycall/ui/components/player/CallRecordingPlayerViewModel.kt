/*
 * Downloads a call recording or voicemail from the settings link into the cache, wraps it in a
 * PrettyPlayer, and gives the player screen playback, output-device routing, sharing and server
 * actions. setupPlayer has to run first. Until its background job finishes, mediaPlayer stays
 * null, so the playback getters return 0 or false and play, pause and seek do nothing. Download or
 * player-creation failures set the error flow, which setupPlayer and clearError reset. play, pause
 * and stop keep lastStartPlayTime in step so timePlaying measures only the current run.
 * releasePlayer cancels pending work and restores default audio routing.
 */
package com.almenix.mightycall.ui.components.player

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.managers.audio.PrettyPlayer
import com.almenix.mightycall.models.models.CallRecordingPlayerSetting
import com.almenix.mightycall.models.models.VoiceToTextStatus
import com.almenix.mightycall.network.RetrofitHelper
import com.almenix.mightycall.network.repositories.JournalRequestRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.isFinishingActivity
import com.almenix.mightycall.util.ext.isNetworkAvailable
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext

/**
 * This object is passed as the listener to every JournalRequestRepository it creates.
 */
class CallRecordingPlayerViewModel(
    private val context: Context,
    private val settings: CallRecordingPlayerSetting
) : JournalRequestRepository.JournalRequestRepositoryListener {

    /**
     * Written only inside setupPlayer's IO coroutine; it stays null until a download has started
     * writing.
     */
    var file: File? = null
        private set
    /**
     * Content URI for file, set on the main thread; shareVoiceMail does nothing while it is null.
     */
    private var fileUri: Uri? = null
    private var mediaPlayer: PrettyPlayer? = null
    /**
     * Remembered so that play reapplies the chosen output after a pause or device switch;
     * releasePlayer clears it.
     */
    private var lastPreferredDevice: AudioDevice? = null

    /**
     * releasePlayer cancels only this scope's children, not the scope itself, so setupPlayer can
     * launch again afterwards.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val link: String?
        get() = settings.link

    /**
     * visibilityBefore is applied when the animation starts and visibilityAfter when it ends; with
     * a null view the animation is loaded but never runs.
     */
    fun animate(view: View?, visibilityBefore: Int, visibilityAfter: Int, animationId: Int) {
        val animation: Animation = AnimationUtils.loadAnimation(context, animationId)

        view?.startAnimation(animation)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animationP: Animation) {
                view?.visibility = visibilityAfter
            }

            override fun onAnimationRepeat(animationP: Animation) {}
            override fun onAnimationStart(animationP: Animation) {
                view?.visibility = visibilityBefore
            }
        })
    }

    fun checkVolume() {
        if (!BaseAudioManager.get().isThereSound) {
            Toast.makeText(context, context.getString(R.string.sound_is_absent), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only strictly positive samples count as sound, so [0, -3, 0] gives false and [0, 2] gives
     * true; null gives false.
     */
    fun checkWhetherTheRecordContainsSound(samples: IntArray?): Boolean {
        if (samples != null) {
            val nonZeroSamples: MutableList<Int> = mutableListOf()
            for (i in samples) {
                if (i > 0) {
                    nonZeroSamples.add(i)
                }
            }
            return nonZeroSamples.isNotEmpty()
        }
        return false
    }

    /**
     * Becomes true on any setupPlayer failure and stays true until clearError or the next
     * setupPlayer call.
     */
    private val _error = MutableStateFlow(false)
    val error = _error.asStateFlow()

    fun clearError() {
        _error.value = false
    }

    /**
     * Returns silently when the settings have no id; onResult is invoked only with true, so a
     * failed delete never calls it back.
     */
    fun deleteVoiceMail(onResult: ((Boolean) -> Unit)? = null) {
        val id = settings.id
        if (id == null) return
        val journalRequestRepository = JournalRequestRepository(this)
        journalRequestRepository.deleteVoicemail(id) { success -> if (success) onResult?.invoke(true) }
    }

    fun enableVoiceToText(mixpanelScreen: String, activity: AppCompatActivity) {
        val journalRequestRepository = JournalRequestRepository(this)
        // On success the user profile is refreshed through the activity and a success dialog is
        // shown; both outcomes record the analytics event.
        journalRequestRepository.enableVoiceToText {
            if (it) {
                DialogHelper.openSuccessDialog(context)
                ProfileManager.updateUser(activity)
                AnalyticsManager.getInstance().record("VoiceToText_Activate", "UI", mixpanelScreen, "Result", "Success")
            } else {
                AnalyticsManager.getInstance().record("VoiceToText_Activate", "UI", mixpanelScreen, "Result", "Fail")
            }
        }
    }

    fun getClientName() = settings.clientName

    fun getClientNumber() = settings.clientNumber

    fun getClientWidgetName() = settings.clientWidgetName

    /**
     * Returns 0 while the download is still running or after releasePlayer, because mediaPlayer is
     * null then.
     */
    fun getCurrentPosition() = mediaPlayer?.getCurrentPosition() ?: 0

    fun getDate() = settings.dateAndTime

    fun getDuration() = mediaPlayer?.getDuration() ?: 0

    fun getPlayAnimationVisibility(): Int {
        return if (mediaPlayer?.isPlaying() == true) View.VISIBLE else View.INVISIBLE
    }

    fun getPlayButtonImage(): Int {
        return if (mediaPlayer?.isPlaying() == true) R.drawable.pause_icon else R.drawable.play_icon
    }

    /**
     * The player's own preferred device wins when its type is recognised. Otherwise connected
     * headsets decide, with Bluetooth checked before wired, so a phone with both connected reports
     * BLUETOOTH, and with neither it reports SPEAKER.
     */
    val preferredDevice: AudioDeviceType
        get() {
            mediaPlayer?.getPreferredDevice()?.let {
                when (it.type) {
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> return AudioDeviceType.PHONE
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> return AudioDeviceType.SPEAKER
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET -> return AudioDeviceType.WIRED
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> return AudioDeviceType.BLUETOOTH
                    AudioDeviceInfo.TYPE_USB_DEVICE,
                    AudioDeviceInfo.TYPE_USB_HEADSET -> return AudioDeviceType.WIRED
                    else -> Unit
                }
            }

            val manager = BaseAudioManager.get()
            return when {
                manager.isBtHeadsetConnected -> AudioDeviceType.BLUETOOTH
                manager.isWiredHeadsetConnected -> AudioDeviceType.WIRED
                else -> AudioDeviceType.SPEAKER
            }
        }

    fun getReadStatus() = settings.readStatus

    /**
     * time is epoch milliseconds, formatted with the device's default locale and time zone.
     */
    fun getTime(time: Long, pattern: String): String {
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        return simpleDateFormat.format(time)
    }

    private var lastStartPlayTime = 0L

    /**
     * For example, a play at 1000 ms read at 4500 ms gives 3500; it is 0 after pause or stop.
     */
    val timePlaying: Long
        get() = if (lastStartPlayTime > 0) System.currentTimeMillis() - lastStartPlayTime else 0

    fun getVTT() = settings.vtt

    fun isItCompressed() = settings.isItCompressed

    fun isMusicActive() = mediaPlayer?.isMusicActive() ?: false

    fun isNeedToStart() = settings.needToStartPlayer()

    fun isPlaying() = mediaPlayer?.isPlaying() ?: false

    fun isVM() = settings.isItVoiceMail

    /**
     * False when there is no user or no status; the status is converted to Int before the check,
     * as in isVoiceToTextEnabled.
     */
    val isVoiceToTextAvailable: Boolean
        get () {
            val vttStatus =
                MightyCallApplication.getInstance().user?.vttStatus
                    ?: return false
            return VoiceToTextStatus.isVoiceToTextAvailable(vttStatus.toInt())
        }

    val isVoiceToTextEnabled: Boolean
        get () {
            val vttStatus =
                MightyCallApplication.getInstance().user?.vttStatus
                    ?: return false
            return VoiceToTextStatus.isVoiceToTextEnabled(vttStatus.toInt())
        }

    /**
     * The error's content is not inspected: with no network a network-error notice is shown,
     * otherwise a generic unknown-error message.
     */
    override fun onErrorResponse(error: VolleyError) {
        if (!(MightyCallApplication.getInstance().getApplicationContext().isNetworkAvailable())) {
            NotificationInternalHelper.showNetworkError(context, NetworkError())
        } else {
            NotificationInternalHelper.showCroutonFail(
                context,
                MightyCallApplication.getInstance().getString(R.string.unknown_error))
        }
    }

    fun pause() {
        mediaPlayer?.pausePlayer()
        lastStartPlayTime = 0
    }

    fun play() {
        // Reapplies the last chosen device to both the player and the system routing before
        // starting, so a resume keeps the same output.
        lastPreferredDevice?.let {
            val result = mediaPlayer?.setPreferredDevice(it.device) ?: false
            Log.d("CallRecordingPlayerViewModel", "setPreferredDevice to $it result: $result")

            BaseAudioManager.get().overrideOutputToDevice(it)
        }

        mediaPlayer?.startPlayer()
        // Starts the clock that timePlaying reads.
        lastStartPlayTime = System.currentTimeMillis()
    }

    fun releasePlayer() {
        // Cancelling first keeps a download that has not yet reached player creation from
        // assigning a new player after release.
        scope.coroutineContext.cancelChildren()
        mediaPlayer?.releasePlayer()
        mediaPlayer = null
        lastPreferredDevice = null
        // Routing goes back to DEFAULT, which undoes the per-device override set by play or
        // setPreferredDevice.
        BaseAudioManager.get().overrideAudioDevice(AudioDeviceType.DEFAULT)
    }

    /**
     * Seeks only when tracking has stopped, i.e. the user released the seek bar; intermediate drag
     * positions are ignored.
     */
    fun seekTo(progress: Int, stopSeekBarTracking: Boolean) {
        if (stopSeekBarTracking) {
            mediaPlayer?.seekTo(progress)
        }
    }

    fun sendBroadcastAboutPlayStatus(isPlayed: Boolean) {
        val position = settings.position ?: -1
        val intent = Intent()
        intent.setAction("com.almenix.mightycall.intent.action.PLAY_STATUS_CHANGED")
        // playStatus carries the item's position while playing and -1 otherwise; position is -1
        // when the settings have none.
        intent.putExtra("playStatus", if (isPlayed) position else -1)
        intent.putExtra("position", position)
        context.sendBroadcast(intent)
    }

    private fun sendBroadcastAboutCallOrVoiceMailReadStatus(isRead: Boolean) {
        val intent = Intent()
        intent.setAction("com.almenix.mightycall.intent.action.CALL_OR_VOICEMAIL_READ_STATUS_CHANGED")
        // Receivers get the id, the read flag and the list position, which defaults to -1.
        intent.putExtra("callOrVmID", settings.id)
        intent.putExtra("callOrVMReadStatus", isRead)
        intent.putExtra("position", settings.position ?: -1)
        context.sendBroadcast(intent)
    }

    /**
     * Builds a placeholder waveform: size 3 gives [10, 1, 1] and size 0 gives an empty array. Any
     * non-empty result passes checkWhetherTheRecordContainsSound.
     */
    fun setEmptySample(emptySampleSize: Int): IntArray {
        val emptySample = IntArray(emptySampleSize)
        for (i in 0 until emptySampleSize) {
            emptySample[i] = if (i == 0) 10 else 1
        }
        return emptySample
    }

    // Playback is paused while the output device is switched and resumed afterwards.
    suspend fun setPreferredDevice(device: AudioDevice): Boolean {
        // Stored before anything else so that the play call at the end, and any later play,
        // reapplies this device.
        lastPreferredDevice = device

        val wasPlaying = isPlaying()
        if (wasPlaying) {
            pause()
            delay(100L)
        }

        // Returns false when no player exists yet, but the device is still remembered and the
        // system routing is still overridden.
        val result = mediaPlayer?.setPreferredDevice(device.device) ?: false
        Log.d("CallRecordingPlayerViewModel", "setPreferredDevice to $device result: $result")

        // With playback running, the 100 ms pauses add up to about 300 ms before sound resumes.
        delay(100L)
        BaseAudioManager.get().overrideOutputToDevice(device)
        if (wasPlaying) {
            delay(100L)
            play()
        }

        return result
    }

    fun setupPlayer(playerListener: PrettyPlayer.PlayerListener) {
        // No link means no download, and the error flag is left unchanged.
        val link = this.link ?: return
        val url = URL(link)

        _error.value = false
        val app = MightyCallApplication.getInstance()
        val service = RetrofitHelper().buildApiForUrl(url, false)
        scope.launch(Dispatchers.IO) {
            try {
                // url.file is the path and query of the link, requested through a service built
                // for that same URL.
                val response = service.downloadFile(url.file)
                val inputStream = response.body()?.source()?.inputStream()
                if (inputStream == null) {
                    _error.value = true
                    return@launch
                }
                inputStream.use { input ->
                    file = File(app.getCacheDir(), "VoiceMail" + link.hashCode() + ".wav")

                    file?.outputStream()?.use { output ->
                        input.copyTo(output)
                    }

                    val existingFile = file
                    // The file is checked only after copying, so an empty download still counts as
                    // success here.
                    if (existingFile == null || !existingFile.exists()) {
                        _error.value = true
                        return@launch
                    }

                    // The URI and the player are created on the main thread, and mediaPlayer is
                    // assigned there.
                    withContext(Dispatchers.Main) {
                        // getUriForFile throws when no provider with this authority covers the
                        // cache path; the catch below turns that into an error.
                        fileUri = FileProvider.getUriForFile(
                            app,
                            app.getPackageName() + ".fileprovider",
                            existingFile)

                        fileUri?.let {
                            mediaPlayer = PrettyPlayer(
                                playerListener,
                                context,
                                PrettyPlayer.DataSourceType.URI,
                                null,
                                it,
                                null)
                        } ?: let {
                            _error.value = true
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from download, copy, URI or player creation is reported only
                // through the error flow.
                _error.value = true
            }
        }
    }

    /**
     * Uses the caller's context rather than the stored one, and does nothing until the download
     * has produced a URI.
     */
    fun shareVoiceMail(context: Context) {
        fileUri?.let {
            if (!context.isFinishingActivity()) {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, it)
                intent.setType("audio/wav")
                // The read grant lets the receiving app open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_audio_file)))
            }
        }
    }

    fun stop() {
        mediaPlayer?.stopPlayer()
        // Resets the clock just as pause does.
        lastStartPlayTime = 0
    }

    fun updateCallOrVoiceMailReadStatus() {
        val journalRequestRepository = JournalRequestRepository(this)
        // The read-status broadcast goes out only after the server confirms success.
        journalRequestRepository.setReadStatus(settings.id, true) { success ->
            if (success) sendBroadcastAboutCallOrVoiceMailReadStatus(true)
        }
    }
}
