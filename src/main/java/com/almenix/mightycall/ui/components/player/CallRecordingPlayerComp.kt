/*
 * Shows one call recording as a player card inside a ConstraintLayout. The constructor inflates
 * the layout, binds its views, sets a loading state and wires the click listeners. setupPlayer
 * then builds the view model, starts collecting its error flow and registers with EventBus. From
 * there the view model drives the card through the PrettyPlayer.PlayerListener callbacks, which
 * swap the play button image, update the timer and waveform, take or drop audio focus and report
 * each PlayerState to the outer listener. Every action goes through the nullable viewModel, so it
 * does nothing before setupPlayer. releasePlayer undoes what setupPlayer set up, and visible
 * changes end by bumping forceRecomposition for the Compose content.
 */
package com.almenix.mightycall.ui.components.player

import android.content.Context
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.events.EventAudioFocusLost
import com.almenix.mightycall.events.EventPlayerBackward
import com.almenix.mightycall.events.EventPlayerForward
import com.almenix.mightycall.events.EventPlayerPlay
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.audio.AudioDeviceType
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.managers.audio.PrettyPlayer
import com.almenix.mightycall.models.models.CallRecordingPlayerSetting
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.ext.convertDpToPixel
import com.almenix.mightycall.util.ext.copyToClipboard
import com.almenix.mightycall.util.ext.defaultSharedPreferences
import com.almenix.mightycall.util.ext.isFinishingActivity
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class CallRecordingPlayerComp @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PrettyPlayer.PlayerListener {
    // region Enums
    enum class PlayerState {
        /**
         * States sent to CallRecordingPlayerListener.onStateChanged: setupPlayer reports CREATED,
         * and the PlayerListener callbacks report PLAY, PAUSE, STOP, COMPLETED and RELEASE;
         * updatePlayer(PlayerState) acts only on PLAY, PAUSE, STOP and RELEASE.
         */
        CREATED,
        READY_TO_START,
        PLAY,
        PAUSE,
        STOP,
        COMPLETED,
        RELEASE
    }

    /**
     * Only HIDDEN has an effect in updatePlayer(ViewCondition), where it releases the player;
     * EXPANDED falls through to the empty branch.
     */
    enum class ViewCondition {
        HIDDEN,
        EXPANDED
    }

    // endregion

    // region Variables
    val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Stays null until setupPlayer runs, and stays null if that call gets a null setting; every
     * use here is null-safe, so buttons and callbacks then do nothing.
     */
    var viewModel: CallRecordingPlayerViewModel? = null

    /**
     * Holds the collection started by setupLiveData; it is cancelled and replaced on each
     * setupPlayer and cancelled and cleared in releasePlayer.
     */
    private var errorJob: Job? = null

    /**
     * Receives PlayerState changes from setupPlayer and the PlayerListener callbacks; setListener
     * sets it, and a null value just skips the reports.
     */
    internal var listener: CallRecordingPlayerListener? = null

    /**
     * Read lazily because it is only needed when setConstraints converts dp offsets to pixels.
     */
    private val displayMetrics: DisplayMetrics by lazy { context.resources.displayMetrics }

    /**
     * updateUI sets this to "Journal_Card" and then overwrites it with "Journal_List" unless the
     * view model reports a compressed card.
     */
    var mixpanelScreen: String = ""

    /**
     * Evaluates to 2500 and is compared against System.currentTimeMillis, so onSeekBarUpdated logs
     * and recomposes at most once per 2500 ms.
     */
    private val seekbarLoggingInterval = 1000 * 30 / 12

    /**
     * Starts at 0, so the first onSeekBarUpdated call always passes the throttle check.
     */
    private var lastSeekBarUpdateLogged = 0L

    /**
     * The value means nothing beyond the fact that it changes; each increment makes collectors of
     * forceRecomposition run again.
     */
    private val _forceRecomposition = MutableStateFlow(0)
    val forceRecomposition: StateFlow<Int> = _forceRecomposition.asStateFlow()
    // endregion

    // region View
    private var playerParentContainer: ConstraintLayout? = null

    // region Call or VM options
    private var deleteVMBtn: ImageButton? = null
    private var shareVM: ImageButton? = null
    private var unreadDot: ImageView? = null
    // endregion

    // region Client info
    private var outline: CardView? = null
    private var clientContainer: ConstraintLayout? = null
    private var clientName: TextView? = null
    private var clientNumber: TextView? = null
    private var recordingDateTextView: TextView? = null
    private var recordingTimeTextView: TextView? = null
    // endregion

    // region Vtt
    private var vttContainer: ConstraintLayout? = null
    private var vttTextView: TextView? = null
    private var vttTizerContainer: ConstraintLayout? = null
    private var vttTizerFlame: LottieAnimationView? = null
    private var vttTizerImageButton: ImageButton? = null
    // endregion

    // region SeekBar
    var defaultSeekBarView: LinearLayout? = null
    /**
     * setupUI hides it and shows defaultSeekBarView instead; onPrepared loads its samples from the
     * view model's file.
     */
    var waveformSeekBar: WaveformSeekBar? = null
    var currentTimeTextView: TextView? = null
    var allTimeTextView: TextView? = null
    // endregion

    // region Buttons
    var playBtn: ImageButton? = null
    private var playAnimation: LottieAnimationView? = null
    private var nextForwardBtn: ImageButton? = null
    private var backForwardBtn: ImageButton? = null
    /**
     * setupUI shows it in place of playBtn; disablePlayer hides it again and shows the dimmed play
     * button.
     */
    var playBtnProgressBar: CircularProgressIndicator? = null
    // endregion

    // region Audio Output
    private var cvAudioOverride: ComposeView? = null

    // endregion
    // endregion

    // region Listeners
    private val playButtonClickListener = View.OnClickListener { view ->
        if (isPlaying()) {
            viewModel?.pause()
        } else {
            BaseAudioManager.get().setAudioStatus(BaseAudioManager.AudioAction.PLAY)
            viewModel?.play()
        }
        Log.d("CallRecordingPlayerComp", "onClick playButtonClickListener")
    }

    private val nextForwardButtonClickListener = View.OnClickListener { view ->
        viewModel?.let {
            // Jumps 15000 past the current position, for example from 40000 to 55000; the true
            // flag and any clamping at the end are left to seekTo.
            it.seekTo(it.getCurrentPosition() + 15000, true)
        }
        // Posted even when viewModel is null, so EventBus subscribers see the tap either way.
        EventBus.getDefault().post(EventPlayerForward())
        Log.d("CallRecordingPlayerComp", "onClick nextForwardButtonClickListener")
        doForceRecomposition()
    }

    private val backForwardButtonClickListener = View.OnClickListener { view ->
        viewModel?.let {
            // Jumps 15000 back, for example from 10000 to -5000; the value reaches seekTo
            // unchanged, so seekTo decides how a result below zero is handled.
            it.seekTo(it.getCurrentPosition() - 15000, true)
        }
        EventBus.getDefault().post(EventPlayerBackward())
        Log.d("CallRecordingPlayerComp", "onClick backForwardButtonClickListener")
        doForceRecomposition()
    }

    private val deleteVoicemailClickListener = View.OnClickListener { view ->
        viewModel?.pause()
        DialogHelper.openDeleteVMDialog(context, DeleteVoicemailStateHandler(this))
        AnalyticsManager.getInstance().record("Trash_VM", "UI", "Journal_List")
        Log.d("CallRecordingPlayerComp", "onClick deleteVoicemailClickListener")
    }

    private val shareVoicemailClickListener = View.OnClickListener {
        // Pauses only when audio is playing, then hands sharing to the view model with this view's
        // context.
        if (isPlaying()) {
            viewModel?.pause()
        }
        viewModel?.shareVoiceMail(context)
        AnalyticsManager.getInstance().record("Share_VM", "UI", "Journal_List")
        Log.d("CallRecordingPlayerComp", "onClick shareVoicemailClickListener")
    }

    private val vttTizerClickListener = View.OnClickListener {
        // Every tap pauses first; then, when the feature is available but not enabled, the enable
        // dialog opens; when it is available and enabled, nothing more happens; when it is not
        // available, the upgrade dialog opens with the vtt_upgrade_plan message.
        viewModel?.pause()
        if (viewModel?.isVoiceToTextAvailable == true) {
            if (viewModel?.isVoiceToTextEnabled == false) {
                DialogHelper.openEnableVttDialog(context, VoiceToTextEnableListener(this))
            }
        } else {
            val featureMessage: String = getContext().getString(R.string.vtt_upgrade_plan)
            DialogHelper.openUpgradePlanDialog(context, featureMessage, VoiceToTextUpgradeListener(this))
        }
    }

    /**
     * Created once with a reference to this component and attached to waveformSeekBar in
     * setListeners.
     */
    private val waveFormSeekBarProgressChangeListener = WaveFormSeekBarProgressChangeListener(this)
    // endregion

    // region Constructors
    init {
        // Runs during construction, so the views are bound and the listeners attached before any
        // public method can be called.
        init(context)
    }
    // endregion

    // region Public Functions
    fun updatePlayer(state: PlayerState) {
        // Turns an outside request into a view model call; CREATED, READY_TO_START and COMPLETED
        // fall into the empty branch and change nothing.
        when (state) {
            PlayerState.PLAY -> viewModel?.play()
            PlayerState.PAUSE -> viewModel?.pause()
            PlayerState.STOP -> viewModel?.stop()
            PlayerState.RELEASE -> viewModel?.releasePlayer()
            else -> {}
        }
    }

    fun updatePlayer(condition: ViewCondition) {
        when (condition) {
            ViewCondition.HIDDEN -> viewModel?.releasePlayer()
            else -> {}
        }
    }

    /**
     * Draws one audio output row: the icon, the title with weight 1 so it fills the free width,
     * and a blue check at the end when checked is true.
     */
    @Composable
    fun AudioOutputPopupItem(
        title: String,
        @DrawableRes imageId: Int,
        checked: Boolean = false
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title doubles as the icon's content description, so accessibility services read
            // the row's name from the icon.
            Image(
                painter = painterResource(id = imageId),
                contentDescription = title
            )
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = MightyGray06,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                )
            )

            // The check icon has no content description of its own; the state is carried by
            // whether it is drawn at all.
            if (checked) {
                Image(
                    painter = painterResource(id = R.drawable.ic_check_blue),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .semantics { }
                )
            }
        }
    }
    // endregion

    // region Private Functions
    private fun disablePlayer() {
        // Used by noAudioFile and handleError: it puts back the play button image the view model
        // chooses, then dims and disables it along with the skip buttons, and hides the loading
        // spinner.
        playBtn?.isVisible = true
        viewModel?.getPlayButtonImage()?.let { playBtn?.setImageResource(it) }
        // INVISIBLE is the fallback when there is no view model, so the animation keeps its layout
        // space.
        playAnimation?.visibility = viewModel?.getPlayAnimationVisibility() ?: View.INVISIBLE
        playBtn?.isEnabled = false
        playBtn?.alpha = 0.4f
        playBtnProgressBar?.isGone = true

        // Only the alpha changes for the waveform and time labels; they stay enabled.
        waveformSeekBar?.alpha = 0.4f
        currentTimeTextView?.alpha = 0.4f
        allTimeTextView?.alpha = 0.4f

        nextForwardBtn?.isEnabled = false
        nextForwardBtn?.alpha = 0.4f
        backForwardBtn?.isEnabled = false
        backForwardBtn?.alpha = 0.4f

        doForceRecomposition()

        Log.d("CallRecordingPlayerComp", "disablePlayer()")
    }

    /**
     * Enabling shows the container and gives the text a ScrollingMovementMethod so long text
     * scrolls inside the view; disabling uses isGone so the container takes no space, and it
     * leaves the movement method in place.
     */
    private fun enableVttTextField(enable: Boolean) {
        if (enable) {
            vttContainer?.isVisible = true
            vttTextView?.isClickable = true
            vttTextView?.isEnabled = true
            vttTextView?.movementMethod = ScrollingMovementMethod()
        } else {
            vttContainer?.isGone = true
            vttTextView?.isClickable = false
            vttTextView?.isEnabled = false
        }
    }

    private fun init(context: Context) {
        // Inflates into this view, so the findViewById calls below search the inflated layout.
        inflate(context, R.layout.comp_call_recording_player, this)

        // region Views
        playerParentContainer = findViewById(R.id.player_parent_container)

        deleteVMBtn = findViewById(R.id.deleteVMBtn)
        shareVM = findViewById(R.id.shareVMBtn)
        unreadDot = findViewById(R.id.unreadDot)

        outline = findViewById(R.id.journal_item_layout_outline)
        clientContainer = findViewById(R.id.client_container)
        clientName = findViewById(R.id.client_name)
        clientNumber = findViewById(R.id.client_number)
        recordingDateTextView = findViewById(R.id.recording_date)
        recordingTimeTextView = findViewById(R.id.recording_time)

        vttContainer = findViewById(R.id.vtt_container)
        vttTextView = findViewById(R.id.vttTextView)
        vttTizerContainer = findViewById(R.id.vtt_tizer_container)
        vttTizerFlame = findViewById(R.id.vtt_tizer_flame)
        vttTizerImageButton = findViewById(R.id.vtt_tizer_image_button)

        defaultSeekBarView = findViewById(R.id.llTimeLine)
        waveformSeekBar = findViewById(R.id.seek_bar)
        currentTimeTextView = findViewById(R.id.current_time)
        allTimeTextView = findViewById(R.id.all_time)
        playBtn = findViewById(R.id.playBtn)

        playAnimation = findViewById(R.id.play_animation)
        // The wave animation is loaded once here; later changes only touch its visibility.
        playAnimation?.setAnimation(R.raw.call_recording_player_waves_sound_animation)

        nextForwardBtn = findViewById(R.id.playNextBtn)
        backForwardBtn = findViewById(R.id.playBackBtn)
        playBtnProgressBar = findViewById(R.id.playBtnProgressBar)

        cvAudioOverride = findViewById(R.id.cv_audio_override)
        // endregion

        BaseAudioManager.get().overrideAudioDevice(AudioDeviceType.DEFAULT)

        // setupUI must run before setListeners and after all views are bound, because it reads the
        // fields found above.
        setupUI()
        setListeners()
    }

    /**
     * Both the tizer button and the text view share vttTizerClickListener, so tapping the prompt
     * text behaves like tapping the button.
     */
    private fun setListeners() {
        playBtn?.setOnClickListener(playButtonClickListener)
        nextForwardBtn?.setOnClickListener(nextForwardButtonClickListener)
        backForwardBtn?.setOnClickListener(backForwardButtonClickListener)
        waveformSeekBar?.onProgressChanged = waveFormSeekBarProgressChangeListener
        deleteVMBtn?.setOnClickListener(deleteVoicemailClickListener)
        shareVM?.setOnClickListener(shareVoicemailClickListener)
        vttTizerImageButton?.setOnClickListener(vttTizerClickListener)
        vttTextView?.setOnClickListener(vttTizerClickListener)
    }

    private fun setupLiveData() {
        // Cancelling first stops two collectors from running at once when setupPlayer is called
        // again.
        errorJob?.cancel()
        // Collection runs on Main because the collector changes views; with a null viewModel the
        // job ends at once without collecting.
        errorJob = scope.launch(Dispatchers.Main) {
            viewModel?.error?.collect(SetupLiveDataCollector<Boolean>(this@CallRecordingPlayerComp))
        }
    }

    private fun setupUI() {
        // Sets the loading state: the outline, client info and delete/share buttons are hidden,
        // the spinner replaces the play button, and the skip buttons are dimmed until onStart
        // enables them.
        outline?.isGone = true
        deleteVMBtn?.isInvisible = true
        shareVM?.isInvisible = true
        unreadDot?.isVisible = true
        enableVttTextField(false)

        vttTizerContainer?.isVisible = true
        vttTizerFlame?.isVisible = true
        // isInvisible, not isGone, keeps the flame's space, so the tizer layout does not shift
        // when the preference hides it.
        if (Preferences.isVoiceToTextFlameHidden(context.defaultSharedPreferences()))
            vttTizerFlame?.isInvisible = true
        vttTizerImageButton?.isVisible = true

        clientContainer?.isGone = true
        clientNumber?.isGone = true
        setDefaultWaveFormSeekBar()
        waveformSeekBar?.isGone = true
        defaultSeekBarView?.isVisible = true
        // Both labels start at "00:00"; updateTimer later fills currentTimeTextView.
        currentTimeTextView?.text = "00:00"
        allTimeTextView?.text = "00:00"
        playBtn?.isGone = true
        playBtnProgressBar?.isVisible = true
        nextForwardBtn?.isEnabled = false
        nextForwardBtn?.alpha = 0.4f
        backForwardBtn?.isEnabled = false
        backForwardBtn?.alpha = 0.4f

        cvAudioOverride?.let { composeView ->
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            composeView.setContent {
                MainTheme {
                    // PlayerSetupUiContent is given this component, so it can reach the
                    // component's state, including forceRecomposition.
                    PlayerSetupUiContent(this@CallRecordingPlayerComp).Content()
                }
            }
        }
    }

    private fun setDefaultWaveFormSeekBar() {
        waveformSeekBar?.apply {
            // Fixed wave look applied before samples arrive; only the gravity comes from a shared
            // constant.
            waveGap = 4.5f
            waveWidth = 6.7f
            waveGravity = CallRecordingPlayerCompKt.DEFAULT_WAVE_GRAVITY
            waveMinHeight = 8.75f
            waveCornerRadius = 8.0f
        }
    }

    /**
     * Copies the current constraints of playerParentContainer, re-anchors two views to the parent
     * top and applies the result: with the tizer visible deleteVMBtn sits 50dp down and the vtt
     * block 67dp down, otherwise 0dp and 12dp.
     */
    private fun setConstraints(vttTizerContainerVisible: Boolean) {
        val set = ConstraintSet()
        // clone must come before connect, because applyTo replaces all constraints with the
        // contents of the set.
        set.clone(playerParentContainer)
        set.connect(
            R.id.deleteVMBtn,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            if (vttTizerContainerVisible) 50.0f.convertDpToPixel(displayMetrics) else 0.0f.convertDpToPixel(
                displayMetrics
            )
        )
        set.connect(
            R.id.vttContainer,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            if (vttTizerContainerVisible) 67.0f.convertDpToPixel(displayMetrics) else 12.0f.convertDpToPixel(
                displayMetrics
            )
        )
        set.applyTo(playerParentContainer)
    }

    fun doForceRecomposition() {
        // Called after every visible state change in this class so Compose content that depends on
        // forceRecomposition is redrawn.
        _forceRecomposition.value += 1
    }
    // endregion

    // region Play/Pause States
    fun getPlayStatus() {
        // Returns nothing; it broadcasts the current play state through the view model instead.
        viewModel?.sendBroadcastAboutPlayStatus(isPlaying())
    }

    fun getTimePlaying(): Long {
        // Returns 0 when there is no view model.
        return viewModel?.timePlaying ?: 0L
    }

    fun isMusicActive(): Boolean {
        return viewModel?.isMusicActive() ?: false
    }

    fun isPlaying(): Boolean {
        return viewModel?.isPlaying() ?: false
    }
    // endregion

    // region Context Menu
    override fun createContextMenu(menu: ContextMenu?) {
        // Item 0 copies and item 1 shares, so these handlers depend on the item order in
        // R.menu.vtt_clipboard.
        val activity = context as AppCompatActivity
        activity.menuInflater.inflate(R.menu.vtt_clipboard, menu)
        menu?.getItem(0)?.setOnMenuItemClickListener { menuItem -> onCopyVttClick(menuItem) }
        menu?.getItem(1)?.setOnMenuItemClickListener { menuItem -> onShareVttClick(menuItem) }
    }

    private fun onCopyVttClick(menuItem: MenuItem): Boolean {
        // Copies only non-blank text and shows a success notice; the handler returns true in every
        // case, so the menu click counts as handled.
        vttTextView?.text?.toString()?.let {
            if (it.isNotBlank()) {
                it.copyToClipboard()
                NotificationInternalHelper.showCroutonSuccess(
                    context,
                    getContext().getString(R.string.notification_copied_clipboard)
                )
            }
        }
        return true
    }

    private fun onShareVttClick(menuItem: MenuItem): Boolean {
        // Shares only while the hosting activity is not finishing; the subject is always "Voice to
        // text" and the body is the current vttTextView text.
        if (context is AppCompatActivity && !context.isFinishingActivity()) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Voice to text")
                putExtra(Intent.EXTRA_TEXT, vttTextView?.text)
            }
            context.startActivity(
                Intent.createChooser(
                    intent,
                    getContext().getString(R.string.share_via)
                )
            )
        }
        return true
    }
    // endregion

    // region PrettyPlayer.PlayerListener Listener
    override fun noAudioFile() {
        // The network error is shown only when the device is offline; the player is disabled in
        // every case.
        if (!context.isNetworkAvailable()) {
            NotificationInternalHelper.showNetworkError(context, NetworkError())
        }
        disablePlayer()
        Log.d("CallRecordingPlayerComp", "noAudioFile()")
    }

    override fun onCompletion() {
        // Puts back the play image, resets the current time label to "00:00", releases audio focus
        // and reports COMPLETED.
        viewModel?.getPlayButtonImage()?.let { playBtn?.setImageResource(it) }
        playAnimation?.visibility = viewModel?.getPlayAnimationVisibility() ?: View.INVISIBLE
        viewModel?.sendBroadcastAboutPlayStatus(false)
        currentTimeTextView?.text = "00:00"
        BaseAudioManager.get().abandonAudioFocus()

        listener?.onStateChanged(PlayerState.COMPLETED)
        doForceRecomposition()
        Log.d("CallRecordingPlayerComp", "onCompletion()")
    }

    /**
     * EventBus delivers this on the main thread, and only while this view is registered, which is
     * from setupPlayer until releasePlayer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAudioFocusLost) {
        Log.d("CallRecordingPlayerComp", "EventAudioFocusLost $event")
        viewModel?.pause()
    }

    override fun onPause() {
        // Mirrors onStop except for the reported state: image, animation, broadcast and audio
        // focus are updated the same way.
        viewModel?.getPlayButtonImage()?.let { playBtn?.setImageResource(it) }
        playAnimation?.visibility = viewModel?.getPlayAnimationVisibility() ?: View.INVISIBLE
        viewModel?.sendBroadcastAboutPlayStatus(false)
        BaseAudioManager.get().abandonAudioFocus()
        listener?.onStateChanged(PlayerState.PAUSE)
        doForceRecomposition()
        Log.d("CallRecordingPlayerComp", "onPause()")
    }

    /**
     * Captures the start time and the file before switching threads; the file is read on the io
     * scheduler and PreparedResultHandler gets the result, or PreparedErrorLogger the error, on
     * the main thread.
     */
    override fun onPrepared() {
        val startTime = System.currentTimeMillis()
        val mediaLink = viewModel?.file
        Log.d("CallRecordingPlayerComp", "onPrepared() link=$mediaLink")
        // Waveform samples are read off the main thread, the result is handled on the main thread
        Single.fromCallable { onPreparedFile(mediaLink) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreparedResultHandler(startTime, this), PreparedErrorLogger)
    }

    /**
     * Returns false and leaves the waveform untouched when the view model has no file; the boolean
     * goes on to PreparedResultHandler.
     */
    private fun onPreparedFile(file: File?): Boolean {
        return if (file != null) {
            waveformSeekBar?.setSampleFrom(file)
            true
        } else {
            false
        }
    }

    /**
     * Releases audio focus and restores the default audio device, the same device setting that
     * init applies, then reports RELEASE.
     */
    override fun onRelease() {
        viewModel?.sendBroadcastAboutPlayStatus(false)
        BaseAudioManager
            .get()
            .apply {
                abandonAudioFocus()
                overrideAudioDevice(AudioDeviceType.DEFAULT)
            }

        listener?.onStateChanged(PlayerState.RELEASE)

        Log.d("CallRecordingPlayerComp", "onRelease()")
    }

    /**
     * The timer and waveform update on every call; only the log line and the recomposition are
     * throttled. Example: with the last log at 10000 ms, a call at 12000 ms is skipped and one at
     * 12600 ms logs.
     */
    override fun onSeekBarUpdated(progress: Int) {
        updateTimer()
        waveformSeekBar?.progress = progress.toFloat()

        val current = System.currentTimeMillis()
        if (lastSeekBarUpdateLogged + seekbarLoggingInterval < current) {
            lastSeekBarUpdateLogged = current
            val time = viewModel?.getTime(progress.toLong(), "mm:ss")
            Log.d("CallRecordingPlayerComp", "Update Seek Bar. Time: $time, Progress: $progress")
            doForceRecomposition()
        }
    }

    /**
     * Fades the unread dot only while it is visible, marks the item as read, broadcasts playing,
     * and turns the skip buttons back on after setupUI or disablePlayer dimmed them.
     */
    override fun onStart() {
        viewModel?.checkVolume()
        unreadDot?.let {
            if (it.isVisible) {
                viewModel?.animate(it, 0, 4, R.animator.fade_out)
            }
        }
        viewModel?.updateCallOrVoiceMailReadStatus()
        viewModel?.sendBroadcastAboutPlayStatus(true)
        viewModel?.getPlayButtonImage()?.let { playBtn?.setImageResource(it) }
        playAnimation?.visibility = viewModel?.getPlayAnimationVisibility() ?: View.INVISIBLE
        nextForwardBtn?.isEnabled = true
        nextForwardBtn?.alpha = 1.0f
        backForwardBtn?.isEnabled = true
        backForwardBtn?.alpha = 1.0f

        // A refused focus request is only logged; playback is still reported as PLAY and
        // EventPlayerPlay is still posted.
        if (!BaseAudioManager.get().requestAudioFocus(1, 1)) {
            Log.d("CallRecordingPlayerComp", "AUDIOFOCUS_REQUEST_FAILED")
        }
        listener?.onStateChanged(PlayerState.PLAY)

        EventBus.getDefault().post(EventPlayerPlay())

        doForceRecomposition()
        Log.d("CallRecordingPlayerComp", "onStart()")
    }

    override fun onStop() {
        // Restores the play image, broadcasts not playing, releases audio focus and reports STOP.
        viewModel?.getPlayButtonImage()?.let { playBtn?.setImageResource(it) }
        playAnimation?.visibility = viewModel?.getPlayAnimationVisibility() ?: View.INVISIBLE
        viewModel?.sendBroadcastAboutPlayStatus(false)
        BaseAudioManager.get().abandonAudioFocus()

        listener?.onStateChanged(PlayerState.STOP)

        doForceRecomposition()
        Log.d("CallRecordingPlayerComp", "onStop()")
    }
    // endregion

    // region CallRecordingPlayerListener
    fun releasePlayer() {
        // The viewModel reference is kept after release; only the error collection and the
        // EventBus registration are torn down here.
        viewModel?.releasePlayer()
        errorJob?.cancel()
        errorJob = null
        val eventBus = EventBus.getDefault()
        // The isRegistered check lets this run before setupPlayer, or twice, without unregistering
        // a subscriber that is not registered.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    fun setListener(listener: CallRecordingPlayerListener) {
        this.listener = listener
    }

    fun setVttTizerFlameHidden() {
        // isInvisible keeps the flame's space, the same way setupUI hides it from the preference.
        vttTizerFlame?.isInvisible = true
    }

    fun setVttTizerVisibility(visible: Boolean) {
        // Showing or hiding the tizer also moves deleteVMBtn and the vtt block through
        // setConstraints.
        vttTizerContainer?.isVisible = visible
        setConstraints(visible)
    }
    // endregion

    // region Public functions
    fun setupPlayer(audioPlayerSetting: CallRecordingPlayerSetting?) {
        // A null setting leaves viewModel null, so the steps that follow do nothing except the
        // EventBus registration and the CREATED report.
        viewModel =
            audioPlayerSetting?.let { CallRecordingPlayerViewModel(context, it) }
        // Must follow the viewModel assignment, because setupLiveData reads viewModel.error.
        setupLiveData()
        viewModel?.setupPlayer(this)
        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(this)) {
            // Registration is guarded so that repeated setupPlayer calls do not register this view
            // twice.
            eventBus.register(this)
        }
        updateUI()
        listener?.onStateChanged(PlayerState.CREATED)
    }
    // endregion

    // region Update
    private fun updateTimer() {
        // The time label is built by the view model from the current position in "mm:ss".
        viewModel?.let {
            currentTimeTextView?.text = it.getTime(it.getCurrentPosition().toLong(), "mm:ss")
        }
    }

    private fun updateUI() {
        viewModel?.also {
            // Compared with true because the read status can be null; null or false keeps the
            // unread dot visible.
            if (it.getReadStatus() == true) {
                unreadDot?.isGone = true
            }

            // The tizer shows only while voice to text is not enabled.
            setVttTizerVisibility(!it.isVoiceToTextEnabled)

            mixpanelScreen = "Journal_Card"
            if (it.isVM()) {
                deleteVMBtn?.isVisible = true
                shareVM?.isVisible = true
            }
            // A compressed card stops here, keeping the setupUI state for the outline, client
            // info, dates and vtt field.
            if (it.isItCompressed()) {
                return
            }

            mixpanelScreen = "Journal_List"
            outline?.isVisible = true
            clientContainer?.isVisible = true

            // The name field shows the client name, or the number when there is no name; the
            // number line appears only when both exist, and a non-null widget name below replaces
            // the name field's text in every case.
            if (!it.getClientName().isNullOrEmpty()) {
                clientName?.text = it.getClientName()
                if (!it.getClientNumber().isNullOrEmpty()) {
                    clientNumber?.isVisible = true
                    clientNumber?.text = it.getClientNumber()
                }
            } else if (!it.getClientNumber().isNullOrEmpty()) {
                clientName?.text = it.getClientNumber()
            }
            it.getClientWidgetName()?.let {
                clientName?.text = it
            }

            val user = MightyCallApplication.getInstance().user
            // The stored date has seven fractional digits and a literal Z; it is converted from
            // TimeHelper.DEFAULT_TIME_ZONE to the user's zone, for example to "5 Mar, 2024" here
            // and a time like "3:07 PM" below.
            recordingDateTextView?.text = TimeHelper.changeDateAndTimeFormat(
                it.getDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                "d MMM, yyy",
                TimeHelper.DEFAULT_TIME_ZONE,
                User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            )

            recordingTimeTextView?.text = TimeHelper.changeDateAndTimeFormat(
                it.getDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                "h:mm a",
                TimeHelper.DEFAULT_TIME_ZONE,
                User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            )

            // Shows the enable prompt when the feature is available but not enabled; a non-empty
            // transcript below replaces that text.
            if (it.isVoiceToTextAvailable && !it.isVoiceToTextEnabled) {
                enableVttTextField(true)
                vttTextView?.text = MightyCallApplication.getInstance().getString(R.string.enable_vtt)
            }

            it.getVTT()?.let { vttString ->
                if (vttString.isNotEmpty()) {
                    enableVttTextField(true)
                    vttTextView?.text = vttString
                }
            }
        }
    }
    // endregion

    // region Handle Error
    private fun handleError(ex: Throwable?) {
        // Shows a network notice only when the error is a VolleyError; the player is disabled for
        // every error, including null.
        handleShowNetworkError(ex)
        disablePlayer()
    }

    private fun handleShowNetworkError(ex: Throwable?) {
        (ex as? VolleyError)?.let {
            NotificationInternalHelper.showNetworkError(context, it)
        }
    }
    // endregion

    //region Interfaces
    interface CallRecordingPlayerListener {
        /**
         * The single callback through which the host learns every PlayerState change this
         * component reports.
         */
        fun onStateChanged(playerState: PlayerState)
    }
    //endregion

    // region Companion Object
    companion object {
        //region Constants
        const val CALL_OR_VOICEMAIL_ID_KEY: String = "callOrVmID"
        /**
         * Keys and defaults shared with other code; none of these constants is read inside this
         * class.
         */
        const val CALL_OR_VOICEMAIL_READ_STATUS_KEY: String = "callOrVMReadStatus"
        const val CALL_OR_VOICEMAIL_READ_STATUS_DEFAULT: Boolean = false
        const val PLAY_POSITION_KEY: String = "position"
        const val PLAY_POSITION_DEFAULT: Int = -1
        const val PLAY_STATUS_KEY: String = "playStatus"
        const val PLAY_STATUS_DEFAULT: Int = -1
        const val PAUSE_THRESHOLD: Long = 1000 // 1 sec
        //endregion
    }
    // endregion
}
