/*
 * Shows one journal entry (a call, a voicemail or a text conversation), received as a JSON
 * `JournalItem` inside the launch intent's bundle, and hands the possibly edited item back as the
 * activity result when the user leaves. `loadDataFromExtras` wraps the item in a
 * `JournalItemViewModel`, and `showData` copies its state into the views; the view model, the
 * info, note, message-thread and player components all call back into this activity through the
 * listener interfaces it implements. Text entries get a Compose message input backed by
 * `JournalRequestViewModel`, while recordings play in `CallRecordingPlayerComp`. While a recording
 * plays, the proximity sensor switches between speaker and earpiece and holds a screen-off wake
 * lock. EventBus subscriptions live between `onStart` and `onStop`, and the user-updated broadcast
 * receiver lives from `onCreate` to `onDestroy`.
 */
package com.almenix.mightycall.ui.journal

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.android.volley.NetworkError
import com.google.gson.Gson
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.databinding.ActivityRequestJournalBinding
import com.almenix.mightycall.events.EventNetworkState
import com.almenix.mightycall.events.EventPlayerBackward
import com.almenix.mightycall.events.EventPlayerForward
import com.almenix.mightycall.events.EventPlayerPlay
import com.almenix.mightycall.events.EventPlayerRewind
import com.almenix.mightycall.events.EventRefreshMmsThread
import com.almenix.mightycall.events.EventShowProgress
import com.almenix.mightycall.events.EventVoiceMailDeleted
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.managers.audio.AudioDeviceType
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.models.models.CallRecordingPlayerSetting
import com.almenix.mightycall.models.models.journal.JournalBusinessNumberInfo
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.NetworkManager
import com.almenix.mightycall.notifications.NotificationDialog
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.StorageManager
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.NetworkBannerState
import com.almenix.mightycall.ui.RefreshState
import com.almenix.mightycall.ui.components.filepicker.FilePickerHelper
import com.almenix.mightycall.ui.components.journal.JournalRequestInfoComp
import com.almenix.mightycall.ui.components.journal.NoteCellComp
import com.almenix.mightycall.ui.components.journal.messageThread.MessageThreadComp
import com.almenix.mightycall.ui.components.journal.messageThread.MessageThreadHelper
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp
import com.almenix.mightycall.ui.components.selectnumbercomp.SelectNumberComp
import com.almenix.mightycall.ui.compose.components.inputs.InputMessage
import com.almenix.mightycall.ui.contracts.GetFilteredContents
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.ui.message.NewMessageViewModel
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.util.AppHelper
import com.almenix.mightycall.util.HelpScoutHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.UIHelper
import com.almenix.mightycall.util.ext.copyToClipboard
import com.almenix.mightycall.util.ext.defaultSharedPreferences
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.isPointInsideViewBounds
import com.almenix.mightycall.util.ext.registerReceiverCompat
import com.almenix.mightycall.util.ext.stripPhoneNumber
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for every component it hosts, so their callbacks (note buttons, number
 * picker, player state, view model refreshes, sensor readings) all arrive as overrides below.
 */
class JournalRequestActivity : AppCompatActivity(),
    JournalRequestInfoComp.RequestInfoCompInterface,
    NoteCellComp.NoteCellCompInterface,
    JournalItemViewModel.JournalItemViewModelListener,
    MessageThreadComp.MessageThreadCompInterface,
    SelectNumberComp.SelectNumberCompListener,
    CallRecordingPlayerComp.CallRecordingPlayerListener,
    SensorEventListener,
    MixPanelInt {

    private val TAG = TG
    /**
     * Lazily resolved, so the default preferences are not opened until something first reads this
     * property.
     */
    internal val preferences: SharedPreferences by lazy { defaultSharedPreferences() }
    /**
     * Assigned in `onCreate` before any setup runs. Every handler and callback reads it, so none
     * of them may run before `onCreate` has inflated the layout.
     */
    lateinit var bind: ActivityRequestJournalBinding
    /**
     * Stays null until `loadDataFromExtras` builds it from the intent, and `editRequestNote` can
     * replace it. The code reaches it mostly through safe calls, so an activity that is finishing
     * for lack of data does nothing more than skip work.
     */
    var viewModel: JournalItemViewModel? = null
    /**
     * The two analytics constants come from `MixPanelInt`, and `SCREEN` also serves as the log tag
     * in the EventBus handlers.
     */
    override val CATEGORY = "UI"
    override val SCREEN = "Journal_Card"
    /**
     * Built on the first `showProgressDialog` call and reused after that, so its message is fixed
     * when it is first created.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Makes `showData` set the call-type icon only once. Deleting a voicemail resets it so that
     * the refreshed item can set the icon again.
     */
    private var iconSetOnce: Boolean = false
    /**
     * Holds the previous action seen by `dispatchTouchEvent` for text entries. It starts as
     * CANCEL, so an UP with no preceding DOWN never counts as a tap.
     */
    private var lastMotionEventAction = MotionEvent.ACTION_CANCEL
    /**
     * Last proximity reading, where true means far. It starts true so that a completed playback
     * releases the wake lock before any reading has arrived.
     */
    private var isFaceFar = true
    /**
     * `onSensorChanged` clears this flag around its own pause, so the PAUSE callback in
     * `onStateChanged` keeps the screen-off wake lock while the audio moves to the earpiece.
     */
    private var needDeactivateProximityScreenOffWakeLockWhenPlayerOnPauseOrStop = true
    /**
     * Read from the "ActivityResultMinimalKey" extra. When true, it hides contact history and the
     * call, text, number-change and contact menu items.
     */
    private var useMinimalUI = false

    /**
     * Activity-scoped and created through `viewModels()`. It holds the Compose input state (text,
     * sender number, attachment counts, focus and progress) that `InputMessageUI` collects.
     */
    internal val mmsModel: JournalRequestViewModel by viewModels()

    /**
     * True while a player still has to be set up. It is cleared when the player reports CREATED or
     * when the item has no recording, and set again on RELEASE. `showData` and `onResume` both
     * call `setupPlayer` only while it is true.
     */
    private var needToCreateThePlayer = true
    // Sensors
    private var powerManager: PowerManager? = null
    /**
     * The sensor manager and the proximity sensor are looked up in `onCreate`. The listener is
     * registered in `onResume` and unregistered in `onPause` and `onStop`.
     */
    private var proximitySensorManager: SensorManager? = null
    private var proximity: Sensor? = null
    /**
     * Held only while a recording plays through the earpiece path. Each deactivate call returns
     * the value that replaces this field.
     */
    private var proximityScreenOffWakeLock: PowerManager.WakeLock? = null

    /**
     * Every back press pauses the player first. An open note editor is then closed, and the
     * activity stays. Otherwise the current item goes back under the same bundle and key names
     * that `onCreate` reads, so the caller receives read-status or note changes made here.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            bind.callRecordingPlayer.updatePlayer(CallRecordingPlayerComp.PlayerState.PAUSE)
            if (isNoteEditViewShown()) {
                closeNoteEditView()
            } else {
                val intent = Intent()
                intent.extras
                // Serializes the item as it is now, including any edits made on this screen,
                // rather than the JSON originally received.
                intent.putExtra("ActivityResultContractKey", Bundle().apply { putString("JournalItem", Gson().toJson(viewModel?.getJournalItem())) })
                setResult(RESULT_OK, intent)
                finish()
                // The exit animation is applied right after `finish`, so the card slides out to
                // the right.
                overridePendingTransition(R.anim.left_to_right, R.anim.to_right)
                val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
                mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
                mixpanelRecord("Back", mapped)
            }
        }
    }

    // Unified image / file picker
    private var pickImages: ActivityResultLauncher<PickVisualMediaRequest>? = null
    /**
     * Both launchers are registered in `onCreate` and stay null before that, which is why
     * `selectImages` and `selectFiles` launch them through safe calls.
     */
    private var pickFiles: ActivityResultLauncher<Array<String>>? = null

    /**
     * Tapping the dimmed overlay only closes the editor. The typed note is not saved, because
     * saving happens only in `onNoteDoneButtonClicked`.
     */
    private val onOverlayClicked = View.OnClickListener {
        closeNoteEditView()
    }

    private val newNoteClickListener = View.OnClickListener { v: View? ->
        openNoteEditView()
        val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
        mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
        mixpanelRecord("Add_note", mapped)
    }

    /**
     * Transcription is available but off: offers the enable dialog. It is available and already
     * on: does nothing. It is unavailable: offers a plan upgrade. The player is paused in every
     * case, so that audio stops behind the dialog.
     */
    private val vttMessageClickListener = View.OnClickListener {
        if (viewModel?.isVoiceToTextAvailable() == true) {
            if (viewModel?.isVoiceToTextEnabled() == false) {
                DialogHelper.openEnableVttDialog(this, VttEnableDialogListener(this))
            }
        } else {
            DialogHelper.openUpgradePlanDialog(
                this,
                getString(R.string.JournalRequest_Vtt_UpgradePlan),
                VttUpgradeDialogListener(this)
            )
        }
        bind.callRecordingPlayer.updatePlayer(CallRecordingPlayerComp.PlayerState.PAUSE)
    }

    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }
    internal val storageManager: StorageManager by lazy { app.storageManager }
    /**
     * This helper answers the MMS availability and over-limit checks in `onAddAttachment`,
     * separately from the view model's own message-usage state.
     */
    private val messageHelper: MessageThreadHelper by lazy {
        MessageThreadHelper()
    }

    /**
     * `selectFiles` uses this helper to build the MIME type list passed to the file picker.
     */
    internal val filePickerHelper: FilePickerHelper by lazy {
        FilePickerHelper()
    }

    /**
     * Every subscriber runs on the main thread (`ThreadMode.MAIN`), so it can touch views
     * directly. Events are delivered only between `onStart` and `onStop`, while this activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRefreshMmsThread) {
        Log.d(TAG, "EventRefreshMmsThread $event");
        bind.messageThreadComp.refreshThread()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerForward) {
        // These player events only feed analytics. The player itself is driven by
        // `CallRecordingPlayerComp`.
        Log.d(SCREEN, "EventPlayerForward $event")
        mixpanelRecord("Forward_Record")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerBackward) {
        Log.d(SCREEN, "EventPlayerBackward $event")
        mixpanelRecord("Backward_Record")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerRewind) {
        Log.d(SCREEN, "EventPlayerRewind $event")
        mixpanelRecord("Wind_Record")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerPlay) {
        Log.d(SCREEN, "EventPlayerPlay $event")
        val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
        mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
        mixpanelRecord("Play", mapped)
    }

    /**
     * Shows or hides the shared progress dialog. The dialog is not cancelable, so only a later
     * event with `show` false removes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventShowProgress) {
        Log.d(SCREEN, "EventShowProgress $event")
        if (event.show) {
            showProgressDialog(getString(R.string.VoiceTypeJournalCardView_Loading))
        } else {
            dismissProgressDialog()
        }
    }

    /**
     * A successful delete releases the player, which leads `onStateChanged(RELEASE)` to mark it
     * for recreation. It also clears the icon guard and reloads the item. The delete is recorded
     * in analytics whether or not it succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventVoiceMailDeleted) {
        Log.d(SCREEN, "EventVoiceMailDeleted $event")
        if (event.result) {
            bind.callRecordingPlayer.updatePlayer(
                CallRecordingPlayerComp.PlayerState.RELEASE
            )
            iconSetOnce = false
            viewModel?.pullRequest()
        }
        val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
        mapped["Type"] = "Voicemail"
        mixpanelRecord("Delete_VM", mapped)
    }

    /**
     * When the connection comes back, message usage is refreshed so that the SMS and MMS limit
     * checks use current data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNetworkState) {
        Log.d(SCREEN, "EventNetworkState $event")
        if (event.isConnected) {
            viewModel?.updateMessageUsage()
        }
    }

    /**
     * Recomposes whenever one of the collected flows emits. Sending and attaching are enabled only
     * while no refresh is running (`RefreshState.NO`), and the send handler also gets whether the
     * network banner shows a connection.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun InputMessageUI() {

        val context = LocalContext.current
        val refreshState by mmsModel.progress.collectAsState()
        val networkState = NetworkManager.networkBanner.collectAsState().value
        // Only the DISCONNECTED banner state blocks sending. Any other banner state counts as
        // online.
        val isEnabled = networkState != NetworkBannerState.DISCONNECTED

        val imagesCount by mmsModel.imagesCount.collectAsState()
        val filesCount by mmsModel.filesCount.collectAsState()

        val messageText by mmsModel.messageText.collectAsState()
        val textFrom by mmsModel.textFrom.collectAsState()
        val isFocusOnMessage by mmsModel.focusOnText.collectAsState()

        // A new requester is created on each composition and handed to both the focus side effect
        // and the input, so the two always refer to the same instance.
        val focusRequester = FocusRequester()

        // Focus is requested only after any refresh has finished, while the input is enabled. A
        // requested focus during loading waits for the next composition.
        if (isFocusOnMessage && refreshState == RefreshState.NO) {
            SideEffect(InputMessageFocusRequest(focusRequester, this))
        }

        InputMessage(
            messageText,
            textFrom,
            imagesCount,
            filesCount,
            refreshState == RefreshState.NO,
            focusRequester,
            Modifier
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .fillMaxWidth()
                .semantics(mergeDescendants = false) {
                    // Exposes the Compose test tags as view resource IDs, so tools that look up
                    // views by ID can find the input's elements.
                    testTagsAsResourceId = true
                },
            { onAddAttachment(true) },
            { onAddAttachment(false) },
            InputMessageClearAttachments(context, rememberUpdatedState(imagesCount), rememberUpdatedState(filesCount), this),
            { mmsModel.setMessageText(it) },
            InputMessageSend(isEnabled, this)
        )
    }


    /**
     * Hides the editor and brings back the create button when there is no comment, or the note
     * cell when there is one. A null view model counts as no comment.
     */
    private fun closeNoteEditView() {
        UIHelper.hideKeyboard(this)
        if (viewModel?.getComment()?.isEmpty() ?: true) {
            bind.buttonCreateNote.visibility = View.VISIBLE
        } else {
            bind.noteCellComp.visibility = View.VISIBLE
        }
        bind.noteEditContainer.visibility = View.GONE
    }

    /**
     * Dismissing can throw `IllegalArgumentException` when the dialog's window is no longer
     * attached, for example while the activity is being torn down. That exception is ignored.
     */
    private fun dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog!!.dismiss()
            }
        } catch (_: IllegalArgumentException) {
        }
    }

    /**
     * Both helpers are thin suspend wrappers that pass the picked URIs and a fresh list to
     * `addImageFiles` or `addFileFiles`. The pickers in `onCreate` launch them on the main
     * dispatcher.
     */
    private suspend fun copyImagesToAttachments(uris: List<Uri>, activity: JournalRequestActivity, temp: ArrayList<AppFile>) =
        addImageFiles(activity, uris, temp)

    private suspend fun copyFilesToAttachments(uris: List<Uri>, activity: JournalRequestActivity, temp: ArrayList<AppFile>) =
        addFileFiles(activity, uris, temp)

    /**
     * Returns a new list each time, with all images before all files, and leaves the view model's
     * lists untouched.
     */
    fun getAttachments(): List<AppFile> {
        val attachments: ArrayList<AppFile> = ArrayList()
        attachments.addAll(mmsModel.imageList)
        attachments.addAll(mmsModel.fileList)
        return attachments
    }

    private fun isNoteEditViewShown(): Boolean {
        return bind.noteEditContainer.visibility == View.VISIBLE
    }

    /**
     * An absent or empty "JournalItem" string leaves `viewModel` null and finishes the activity.
     * The listener is set before `showData`, so view model callbacks reach this activity from the
     * first refresh. `finish` only schedules the close, and the rest of `onCreate` still runs.
     */
    private fun loadDataFromExtras(extras: Bundle) {
        val serializedItem = extras.getString("JournalItem")
        val item = if (serializedItem.isNullOrEmpty()) {
            null
        }else{
            Gson().fromJson(serializedItem, JournalItem::class.java)
        }
        viewModel = item?.let { JournalItemViewModel(it) }
        viewModel?.setListener(this)
        useMinimalUI = extras.getBoolean("ActivityResultMinimalKey")
        if (viewModel == null) {
            finish()
        } else {
            showData(false)
        }
    }

    /**
     * `isMMSSendAvailable` acts as three states. Null means usage is unknown yet. True allows
     * picking unless the MMS limit is reached. False offers a plan upgrade instead. The attachment
     * analytics event is recorded before any of these checks, so it fires even when nothing opens.
     */
    private fun onAddAttachment(isImage: Boolean) {
        AnalyticsManager.getInstance().record("Attachment", "UI", "Journal_Card", "Type", "Message")
        if (messageHelper.isMMSSendAvailable() == null) {
            // Usage is not known yet: request it and tell the user why nothing happens
            messageHelper.updateMessageUsage()
            if (!NetworkManager.isConnected) {
                NotificationInternalHelper.showNetworkError(this, NetworkError())
            } else {
                val message = MightyCallApplication.getInstance().getString(R.string.Mms_Error_UsageUnavailable)
                NotificationInternalHelper.showCroutonFail(this, message)
            }
            return
        }
        if (messageHelper.isMMSSendAvailable() == true) {
            // Over the MMS limit, a failure banner is shown whose button opens the help chat, but
            // only if the configuration says support chat is available.
            if (messageHelper.isMMSOverLimit()) {
                val helpArticle = getString(R.string.NewMessageView_Header_MmsOverlimit_HelpArticle)
                val message = getString(R.string.NewMessageView_Header_MmsOverlimit)
                val buttonTitle = getString(R.string.Button_ContactSupport)
                NotificationInternalHelper.showCroutonFail(
                    this,
                    message,
                    View.OnClickListener {
                        if (ConfigurationManager.supportIsSupportChatAvailable) {
                            HelpScoutHelper().open()
                        }
                    },
                    null,
                    buttonTitle,
                    helpArticle,
                    false
                )
                return
            }
            if (isImage) {
                selectImages()
            } else {
                selectFiles()
            }
        } else {
            // Without MMS in the plan, only a positive answer opens `TimeToUpgradeActivity`. Any
            // other answer just closes the dialog.
            DialogHelper.openUpgradePlanDialog(
                this,
                getString(R.string.JournalRequest_Mms_UpgradePlan)
            ) { state ->
                when (state) {
                    DialogHelper.DialogState.POSITIVE -> {
                        val intent = Intent(this, TimeToUpgradeActivity::class.java)
                        startActivity(intent)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Hides both the note cell and the create button, and fills the editor with the current
     * comment before the keyboard appears.
     */
    private fun openNoteEditView() {
        bind.noteCellComp.visibility = View.GONE
        bind.buttonCreateNote.visibility = View.GONE
        bind.noteEditContainer.visibility = View.VISIBLE
        bind.noteEditCellComp.requestFocus()
        bind.noteEditCellComp.note = viewModel?.getComment()
        UIHelper.showKeyboard(this)
    }

    /**
     * The receiver registered here is unregistered in `onDestroy`, so the two calls must stay
     * paired across these lifecycle methods.
     */
    private fun registerReceivers() {
        val filter = IntentFilter("com.almenix.mightycall.intent.action.USER_UPDATED")
        registerReceiverCompat(mUserUpdatedReceiver, filter)

    }

    /**
     * A throwaway `NewMessageViewModel` supplies the numbers that can send texts, and the current
     * business number is stripped so the picker can preselect it. The local `viewModel` shadows
     * the field, hence `this.viewModel`. A null number list opens no picker.
     */
    private fun selectBusinessNumber() {
        val picker = SelectNumberComp(this, this)
        val viewModel = NewMessageViewModel(null)
        val smsNumbers = viewModel.getSMSNumbers()
        val strippedBNumber = this.viewModel?.getBNumber()?.stripPhoneNumber()
        if (smsNumbers != null) {
            picker.show(smsNumbers, strippedBNumber)
        }
    }

    /**
     * The allowed MIME types depend on whether the business number is toll-free. An unknown answer
     * (null) is treated as toll-free.
     */
    private fun selectFiles() {
        viewModel?.isTollFree {
            val allowedFormat = filePickerHelper.getAllowedMimeTypes(it ?: true)
            pickFiles?.launch(allowedFormat) // select files

        }


    }

    /**
     * Only images are offered. The launcher registered in `onCreate` allows several to be picked
     * at once.
     */
    private fun selectImages() {
        // Launch the photo picker and let the user choose only images.
        pickImages?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))

    }

    /**
     * No attachments and blank text sends nothing. For example, "  " with an empty list skips both
     * branches. Usage is refreshed after every call, including that empty case.
     */
    fun sendMessage(text: String, filesFull: List<AppFile>) {
        if (filesFull.isEmpty()) {
            if (!text.isBlank()) {
                sendSms(text)
            }
        } else {
            sendMms(text, filesFull)
        }
        viewModel?.updateMessageUsage()
    }



    /**
     * MMS is sent without an over-limit check here, because `onAddAttachment` has already blocked
     * picking attachments when the MMS limit was reached.
     */
    private fun sendMms(text: String, filesFull: List<AppFile>) {
        UIHelper.hideKeyboard(this)
        bind.messageThreadComp.sendMMS(text, filesFull)
        Router.showBottomSheetDialog("Text", this)
        mixpanelRecord("Text_Send")
    }

    /**
     * When the SMS limit is reached, a failure banner replaces the send. The "Text_Send" analytics
     * event is recorded in both branches.
     */
    private fun sendSms(text: String) {
        UIHelper.hideKeyboard(this)
        if (viewModel?.isSMSOverLimit() ?: false) {
            val message = getString(R.string.NewMessageView_Header_Overlimit)
            NotificationInternalHelper.showCroutonFail(
                this,
                message,
                null,
                null,
                getString(R.string.Calls_Button_Call),
                getString(R.string.NewMessageView_Header_Overlimit_HelpArticle),
                false
            )
        } else {
            bind.messageThreadComp.sendSMS(text)
            Router.showBottomSheetDialog("Text", this)
        }
        mixpanelRecord("Text_Send")
    }

    /**
     * Wires component callbacks to this activity, and the overlay and transcript views to the
     * click listeners defined above. `onCreate` calls it once, before the data is loaded.
     */
    private fun setupEvents() {
        bind.requestInfoComp.setComponentListener(this)
        bind.noteCellComp.setListener(this)
        bind.noteEditCellComp.setListener(this)
        bind.messageThreadComp.listener = this
        bind.buttonCreateNote.setOnClickListener(newNoteClickListener)
        bind.noteEditContainer.setOnClickListener(onOverlayClicked)
        bind.vttMessageTextView.setOnClickListener(vttMessageClickListener)
    }

    /**
     * With no view model, the player gets default settings. Otherwise it is set up from the item,
     * paused and compressed. Player state changes arrive in `onStateChanged`.
     */
    private fun setupPlayer() {
        val playerSettings = CallRecordingPlayerSetting()
        viewModel?.let {
            playerSettings.setJournalItemValues(it)
            playerSettings.setStartPlayerStatus(false) // Never start the player. The call recording player should be in pause mode
            playerSettings.setCompressedState(true)
        }
        bind.callRecordingPlayer.setListener(this)
        bind.callRecordingPlayer.setupPlayer(playerSettings)
    }

    private fun setupToolbar() {
        setSupportActionBar(bind.toolbarJournalRequest)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The editor and the remote-voicemail notice start hidden, and `showData` decides later
     * whether they appear. The Compose input is attached once here.
     */
    private fun setupUI() {
        bind.noteEditContainer.visibility = View.GONE
        bind.requestJournalCardRemoteVoicemailContainer.visibility = View.GONE

        bind.buttonCreateNote.setTitle(getString(R.string.RequestJournalCardView_CreateNote))
        bind.messageSendCompose.setContent {
            MainTheme {
                InputMessageUI()
            }
        }
    }

    /**
     * `hideEditNote` true leaves the note editor's text alone, so a refresh from the user-updated
     * broadcast does not overwrite a note being typed. The context menu is removed first and added
     * back only when a transcript is shown, so a long press offers copy and share only when there
     * is text.
     */
    private fun showData(hideEditNote: Boolean) {
        bind.vttContainer.let { unregisterForContextMenu(it) }
        // Controll states for sms view
        if (viewModel?.getJournalType() != JournalItemViewModel.JournalType.SMS) {
            bind.callContainer.visibility = View.VISIBLE
            bind.smsContainer.visibility = View.GONE
        } else {
            bind.requestInfoComp.setAgentVisibility(false)
            bind.callContainer.visibility = View.GONE
            bind.smsContainer.visibility = View.VISIBLE
            // Duration is not shown for text messages
            bind.requestInfoComp.textViewDuration?.visibility = View.GONE
            bind.messageThreadComp.setCredentials(viewModel?.getClientAddress(), viewModel?.getBNumber())
            mmsModel.setTextFrom(viewModel?.getBNumber()?: "")
        }

        if (viewModel != null) {
            supportActionBar?.setTitle(getString(viewModel!!.getJournalCardActionBarTitle()))
        }
        bind.requestInfoComp.setBNumber(viewModel?.getBNumber(), viewModel?.getBNumberLabel())
        bind.requestInfoComp.setClient(viewModel?.getClientName(), viewModel?.getClientAddress())
        viewModel?.getAgent()?.let {
            bind.requestInfoComp.setAgent(it)
        }
        viewModel?.getDuration()?.let {
            bind.requestInfoComp.setDuration(it)
        }
        viewModel?.getReadStatus()?.let {
            bind.requestInfoComp.setReadStatus(it)
        }
        // An entry without a recording is always shown as read, overriding the status set just
        // above.
        if (viewModel?.getRecordingLink() == null) {
            bind.requestInfoComp.setReadStatus(true)
        }
        if (viewModel != null) {
            bind.requestInfoComp.setHistoryAvailable(viewModel!!.isMightyCallContact())
        }
        bind.requestInfoComp.setExternalContacts(viewModel?.getExternalContacts())
        if (viewModel != null) {
            bind.requestInfoComp.setBlockStatus(viewModel!!.isBlocked())
        }
        if (viewModel != null) {
            bind.requestInfoComp.setRecordState(viewModel!!.isRecorded())
        }

        val user: User? = MightyCallApplication.getInstance().user
        if (viewModel != null) {
            // Time and date are both formatted in the user's zone, which `User.getUserTimeZone`
            // derives from the zone id and zone fields (either may be null).
            val timeZone: TimeZone = User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            val time: String? = viewModel!!.getTime(timeZone)
            if (time != null) {
                bind.textViewTime.text = time
            }
        }

        if (viewModel != null) {
            val tz: TimeZone = User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            val date: String? = viewModel!!.getDate(tz)
            if (date != null) {
                bind.textViewDate.text = date
            }
        }

        // The flag is set even when `viewModel` is null, so a later `showData` with a view model
        // does not set the icon unless the flag is reset.
        if (!this.iconSetOnce) {
            viewModel?.let {
                bind.requestInfoComp.setIcon(it.getCallTypeImage())
            }
            this.iconSetOnce = true
        }
        if (viewModel?.getComment().isNullOrEmpty()) {
            bind.buttonCreateNote.visibility = View.VISIBLE
            bind.noteCellComp.visibility = View.GONE
        } else {
            bind.buttonCreateNote.visibility = View.GONE
            bind.noteCellComp.visibility = View.VISIBLE
            bind.noteCellComp.note = viewModel?.getComment()
            bind.noteCellComp.setEditable(false)
        }
        // Without a request id, the whole info component is hidden.
        if (viewModel?.getRequestId() == null) {
            bind.requestInfoComp.show(false)
        }
        if (useMinimalUI) {
            bind.requestInfoComp.setHistoryAvailable(false)
        }
        if (!hideEditNote) {
            bind.noteEditCellComp.note = viewModel?.getComment()
            bind.noteEditCellComp.setEditable(true)
        }

        // The transcript section is reset to hidden and inert on every call. Available but
        // disabled shows a clickable "Enable" prompt. A non-empty transcript then replaces the
        // text. For example, when transcription is on and the text is empty, the container stays
        // hidden.
        bind.vttContainer.visibility = View.GONE
        bind.vttMessageTextView.isClickable = false
        bind.vttMessageTextView.isEnabled = false
        bind.vttTitleTextView.text = getString(R.string.JournalRequest_Transcript)
        if (viewModel != null && viewModel!!.isVoiceToTextAvailable() && !viewModel!!.isVoiceToTextEnabled()) {
            bind.vttContainer.visibility = View.VISIBLE
            bind.vttMessageTextView.isClickable = true
            bind.vttMessageTextView.isEnabled = true
            bind.vttMessageTextView.text = getString(R.string.JournalFilter_Status_Enable)
        }
        val vtt: CharSequence? = viewModel?.getVTT()
        if (!vtt.isNullOrEmpty()) {
            bind.vttContainer.visibility = View.VISIBLE
            bind.vttMessageTextView.text = vtt
            registerForContextMenu(bind.vttContainer)
        }
        // Without a recording link, a voicemail shows the remote-voicemail notice. The player is
        // released and hidden for every type. Clearing the flag stops the `setupPlayer` call just
        // below from running for this item.
        if (viewModel?.getRecordingLink() == null) {
            if (viewModel?.getJournalType() == JournalItemViewModel.JournalType.VOICEMAIL) {
                bind.requestJournalCardRemoteVoicemailContainer.visibility = View.VISIBLE
                bind.requestJournalCardRemoteVoicemailMessageTextView.text =
                    getString(R.string.JournalRequest_RemoteVoicemail)
            }
            bind.callRecordingPlayer.updatePlayer(
                CallRecordingPlayerComp.PlayerState.RELEASE
            )
            bind.callRecordingPlayer.visibility = View.GONE
            bind.requestJournalCardEmptyView.visibility = View.GONE
            this.needToCreateThePlayer = false
        }

        if (this.needToCreateThePlayer) {
            setupPlayer()
        }
    }

    /**
     * The message only applies when the dialog is first created, so later calls with a different
     * message still show the first one.
     */
    private fun showProgressDialog(message: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(message)
            mProgressDialog!!.isIndeterminate = true
            mProgressDialog!!.setCancelable(false)
        }

        mProgressDialog!!.show()
    }

    /**
     * Only for text entries: an UP that directly follows a DOWN counts as a tap, and a tap outside
     * the Compose input hides the keyboard. A MOVE in between breaks the pair, so scrolling keeps
     * the keyboard open. The event is always passed on to `super`.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && viewModel?.getJournalType() == JournalItemViewModel.JournalType.SMS) {
            // Click has been performed if DOWN and UP events have been recognized.
            if (ev.action == MotionEvent.ACTION_UP && lastMotionEventAction == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are screen-based and rounded to whole pixels before the bounds
                // check.
                val touchPoint = Point(ev.rawX.roundToInt(), ev.rawY.roundToInt())
                // Hide keyboard in case if user is pressing outside of the EditText
                if (!bind.messageSendCompose.isPointInsideViewBounds(touchPoint)) {
                    UIHelper.hideKeyboard(this)
                }
            }
            lastMotionEventAction = ev.action
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The view model reports that the entry was read. The local state is marked read and the whole
     * card is redrawn.
     */
    override fun onRequestReaded() {
        viewModel?.setReadStatus(true)
        showData(false)
    }

    /**
     * Rebuilding the menu makes `onPrepareOptionsMenu` reapply its rules to the refreshed item.
     */
    override fun onRequestUpdated() {
        showData(false)
        invalidateOptionsMenu()
    }

    /**
     * Swaps in the given view model but carries over the conversation status of the item being
     * replaced, then opens the editor for it.
     */
    override fun editRequestNote(viewModel: JournalItemViewModel) {
        // Keep the conversation status of the currently shown item
        this.viewModel?.getJournalItem()?.getConversationStatus()?.let { status ->
            viewModel.getJournalItem()?.setConversationStatus(status)
        }
        this.viewModel = viewModel
        viewModel.setListener(this)
        onNoteEditButtonClicked()
    }

    /**
     * An empty note deletes the comment and any other text updates it. The editor is cleared
     * afterwards so the next open starts from the current comment.
     */
    override fun onNoteDoneButtonClicked() {
        closeNoteEditView()
        if (bind.noteEditCellComp.note.isNullOrEmpty()) {
            viewModel?.deleteComment()
        } else {
            viewModel?.updateComment(bind.noteEditCellComp.note)
        }
        bind.noteEditCellComp.note = ""
    }

    override fun onNoteEditButtonClicked() {
        openNoteEditView()
        val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
        mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
        mixpanelRecord("Edit_note", mapped)
    }

    /**
     * The note is deleted only on a positive answer. Any other answer leaves both the note and the
     * editor untouched.
     */
    override fun onNoteDeleteButtonClicked() {
        DialogHelper.openDeleteNoteDialog(this
        ) { state ->
            when (state) {
                DialogHelper.DialogState.POSITIVE -> {
                    closeNoteEditView()
                    bind.noteCellComp.note = ""
                    viewModel?.deleteComment()
                    val mapped: HashMap<String, String> = mixPanelDefaultProps()
                    mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
                    mixpanelRecord("Delete_note", mapped)
                }

                else -> {}
            }
        }
    }

    /**
     * Clears the compose input only once the thread component reports a successful send, so a
     * failed send keeps the typed text.
     */
    override fun onSendMessageSuccess() {
        mmsModel.clearMessage()
    }

    override fun onInvalidTextNumber() {
        NotificationDialog.showInvalidTextNumberError(this)
    }

    override fun onCancel(comp: SelectNumberComp) {}

    /**
     * When `openContact` returns false, a toast reports the error. The analytics event is recorded
     * either way, even with no view model.
     */
    override fun onHistoryButtonClicked() {
        if (viewModel != null && !viewModel!!.openContact(this)) {
            Toast.makeText(
                this,
                getString(R.string.CarrierConferenceActivity_Error_ContactAddNewError_Title),
                Toast.LENGTH_SHORT
            ).show()
        }

        val mapped: HashMap<String, String> = mixPanelDefaultProps()
        mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
        mixpanelRecord("Contact_History", mapped)
    }

    /**
     * The label comes from the current user's own label for that number. The new business number
     * info is put on the item, the card is redrawn and the input's sender is updated to match.
     */
    override fun onNumberSelected(comp: SelectNumberComp, number: String) {
        val user = ProfileManager.currentUser
        val label = user?.getLabelForPhone(number)

        val info = JournalBusinessNumberInfo().apply {
            this.setNumber(number)
            this.label = label
        }

        viewModel?.getJournalItem()?.setBNumberInfo(info)
        showData(false)
        mmsModel.setTextFrom(number)
    }

    /**
     * Both toasts are posted 200 ms later on the main looper instead of being shown at once.
     */
    override fun showToastError(text: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            NotificationInternalHelper.showCroutonFail(this@JournalRequestActivity, text)
        }, 200)
    }

    override fun showToastSuccess(text: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            NotificationInternalHelper.showCroutonSuccess(
                this@JournalRequestActivity,
                text
            )
        }, 200)
    }

    override fun onSendMessageFailure(messageText: String) {
    }

    /**
     * Stores the new id on the item and rebuilds the menu, so the id-dependent menu rules run
     * again.
     */
    override fun lastRequestIdUpdated(id: String) {
        viewModel?.getJournalItem()?.id = id
        invalidateOptionsMenu()
    }

    /**
     * Blank URLs are ignored. If starting the view intent throws (for example when no app can open
     * the URL), a browser error banner is shown instead.
     */
    override fun onExternalContactButtonClicked(url: String) {
        if (url.isNotBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                startActivity(intent)
            } catch (e: Exception) {
                NotificationInternalHelper.showBrowserError(this, TAG, e.message)
            }
        }
    }

    override fun onBNStateChanged(value: Boolean) {
        val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
        mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
        if (value) {
            mapped["State"] = "On"
        } else {
            mapped["State"] = "Off"
        }
        mixpanelRecord("Show_BN", mapped)
    }

    /**
     * Changing the number only applies to text entries. Taps on other entry types do nothing.
     */
    override fun onBusinessNumberClicked() {
        if (viewModel?.getJournalType() == JournalItemViewModel.JournalType.SMS) {
            selectBusinessNumber()
            val mapped: java.util.HashMap<String, String> = mixPanelDefaultProps()
            mapped["Type"] = viewModel?.getTypeForMixPanel() ?: ""
            mapped["Action"] = "Change_Number"
            mixpanelRecord("BusinessNumber", mapped)
        }
    }

    /**
     * Order matters. The binding must exist before the back callback, setup helpers and receiver
     * use it, and the data is loaded after the views are ready. The result launchers are
     * registered here, before the activity starts, as the activity result API requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = ActivityRequestJournalBinding.inflate(
            layoutInflater
        )
        setContentView(bind.root)


        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        proximitySensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        proximity = proximitySensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        setupToolbar()
        setupUI()
        setupEvents()
        registerReceivers()
        val data = intent.getBundleExtra("ActivityResultContractKey")
        if (data != null) {
            loadDataFromExtras(data)
        } else {
            finish()
        }

        // Both calls are null-safe, so an activity closing for lack of data makes no requests.
        viewModel?.pullRequest()
        viewModel?.updateMessageUsage()

        val scope = CoroutineScope(Dispatchers.Main)

        // The list is empty when the user cancels. A fresh attachment list is created for each
        // pick, and copying runs in a coroutine on the main dispatcher.
        pickImages = this.registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { list ->

            Log.d(TG, "Number of images selected: ${list.size}")

            val attachments = arrayListOf<AppFile>()

            scope.launch {
                copyImagesToAttachments(list, this@JournalRequestActivity, attachments)
            }
        }


        // `GetFilteredContents` is launched with the MIME type array that `selectFiles` builds.
        pickFiles =
            this.registerForActivityResult(GetFilteredContents()) { list ->

                Log.d(TG, "Number of files selected: ${list.size}")

                val attachments = arrayListOf<AppFile>()

                scope.launch {
                    copyFilesToAttachments(list, this@JournalRequestActivity, attachments)
                }
            }

        mixpanelRecord("Page_View_Journal_Card")
    }

    /**
     * Only `vttContainer` is ever registered for a context menu, so this always inflates the
     * transcript copy and share menu.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu,
        view: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        menuInflater.inflate(R.menu.menu_vtt, menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_request, menu)
        return true
    }

    /**
     * Unregisters the receiver from `onCreate` and frees the player's resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mUserUpdatedReceiver)
        bind.callRecordingPlayer.releasePlayer()
    }

    /**
     * Volume keys adjust the music stream, the one recordings play on, and show the system volume
     * UI. The key is still passed to `super` afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> BaseAudioManager.get().adjustStreamVolume(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI
            )

            KeyEvent.KEYCODE_VOLUME_DOWN -> BaseAudioManager.get().adjustStreamVolume(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI
            )
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Copy ignores a blank transcript. Share sends the transcript as plain text through the system
     * chooser.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.vtt_menu_copy -> {
                val vttText = bind.vttMessageTextView.text.toString()
                if (vttText.isNotBlank()) {
                    vttText.copyToClipboard()
                    val msg = getString(R.string.VoiceTypeJournalCardView_Clipboard)
                    NotificationInternalHelper.showCroutonSuccess(this, msg)
                }
            }

            R.id.vtt_menu_share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Voice to text")
                    putExtra(Intent.EXTRA_TEXT, bind.vttMessageTextView.text)
                }
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.shareAction))
                startActivity(shareIntent)
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Each action updates the view model or routes elsewhere, then records a "More", "Call" or
     * "Text" analytics event tagged with the item type. Home goes through the back dispatcher, so
     * it takes the same pause, save and result path as the back button. The method always returns
     * true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        val info: HashMap<String, String> = mixPanelDefaultProps()
        info["Type"] = viewModel?.getTypeForMixPanel() ?: ""
        when (item.itemId) {
            // Read and unread change the local state and also tell the router to update the card,
            // but only when the item has a request id.
            R.id.action_read -> {
                viewModel?.setReadStatus(true)
                info["Action"] = "Read"
                viewModel?.getRequestId()?.let {
                    Router.updateJournalRequestCard(it, true)
                }
                mixpanelRecord("More", info)
            }

            R.id.action_unread -> {
                viewModel?.setReadStatus(false)
                info["Action"] = "Unread"
                viewModel?.getRequestId()?.let {
                    Router.updateJournalRequestCard(it, false)
                }
                mixpanelRecord("More", info)
            }

            R.id.action_resolve -> {
                viewModel?.setWFlowStatus(false)
                info["Action"] = "Resolve"
                mixpanelRecord("More", info)
            }

            R.id.action_open -> {
                viewModel?.setWFlowStatus(true)
                info["Action"] = "Open"
                mixpanelRecord("More", info)
            }

            R.id.action_block -> {
                viewModel?.setBlocked(true)
                info["Action"] = "Block"
                mixpanelRecord("More", info)
            }

            R.id.action_unblock -> {
                viewModel?.setBlocked(false)
                info["Action"] = "Unblock"
                mixpanelRecord("More", info)
            }

            R.id.action_create_contact -> {
                viewModel?.newContact(this)
                info["Action"] = "Add_contact"
                mixpanelRecord("More", info)
            }

            R.id.action_edit_contact -> {
                viewModel?.getClientAddress()?.let {
                    ContactsHelper.openContactByNumber(this, it)
                }
                info["Action"] = "Edit_contact"
                mixpanelRecord("More", info)
            }

            R.id.action_support -> {
                val id: String? = viewModel?.getJournalItem()?.id
                val cardDate: String? = viewModel?.getJournalItem()?.created
                Router.openFeedback(id, cardDate)
                info["Action"] = "Report_aProblem"
                mixpanelRecord("More", info)
            }

            R.id.action_call -> {
                Router.makeCall(viewModel?.getClientAddress())
                mixpanelRecord("Call", info)
            }

            R.id.action_text -> {
                val number = viewModel?.getClientAddress()
                val bNumber = viewModel?.getBNumber()
                val user = ProfileManager.currentUser
                // The SMS screen is forced open only for a logged-in user whose texting is not
                // locked.
                val forceCreate = user != null && !user.isSMSLocked

                Router.createSMS(number, bNumber, forceCreate)
                mixpanelRecord("Text", info)
            }

            R.id.action_change_number -> {
                selectBusinessNumber()
                info["Action"] = "Change_Number"
                mixpanelRecord("More", info)
            }

            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }

        return true
    }

    /**
     * Releases the wake lock and stops sensor updates while the activity is not in the foreground.
     * `onResume` registers the sensor again.
     */
    override fun onPause() {
        super.onPause()
        proximityScreenOffWakeLock = AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
        proximitySensorManager?.unregisterListener(this)
    }

    /**
     * Items are removed rule by rule from the full menu. For example, an inbound read text with a
     * request id, open workflow, not a contact, not blocked and one SMS number ends without open,
     * edit contact, unblock, read, text and change number.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (viewModel?.isWFStateOpen() == true) {
            menu?.removeItem(R.id.action_open)
        } else {
            menu?.removeItem(R.id.action_resolve)
        }
        if (viewModel?.getRequestId() == null) {
            menu?.removeItem(R.id.action_resolve)
            menu?.removeItem(R.id.action_open)
        }
        // Widget, unknown or id-less entries lose every contact, block, read, text and call
        // action. Otherwise contacts get edit and lose block, and other numbers get create plus
        // whichever of block or unblock matches.
        if (viewModel?.isWidget() == true || viewModel?.isUnknown() == true || viewModel?.getRequestId() == null) {
            menu?.removeItem(R.id.action_create_contact)
            menu?.removeItem(R.id.action_edit_contact)
            menu?.removeItem(R.id.action_block)
            menu?.removeItem(R.id.action_unblock)
            menu?.removeItem(R.id.action_read)
            menu?.removeItem(R.id.action_unread)
            menu?.removeItem(R.id.action_text)
            menu?.removeItem(R.id.action_call)
        } else {
            if (!(viewModel != null && viewModel!!.isContact())) {
                menu?.removeItem(R.id.action_edit_contact)
            } else {
                menu?.removeItem(R.id.action_create_contact)
            }
            if (viewModel != null && viewModel!!.isContact()) {
                menu?.removeItem(R.id.action_block)
                menu?.removeItem(R.id.action_unblock)
            } else {
                if (viewModel != null && viewModel!!.isBlocked()) {
                    menu?.removeItem(R.id.action_block)
                } else {
                    menu?.removeItem(R.id.action_unblock)
                }
            }
        }
        // Voicemails without a recording lose both read actions, and otherwise keep the one that
        // flips the current status.
        if (viewModel?.getJournalType() == JournalItemViewModel.JournalType.VOICEMAIL) {
            if (viewModel?.getRecordingLink() == null) {
                menu?.removeItem(R.id.action_read)
                menu?.removeItem(R.id.action_unread)
            } else {
                if (viewModel?.getReadStatus() ?: false) {
                    menu?.removeItem(R.id.action_read)
                } else {
                    menu?.removeItem(R.id.action_unread)
                }
            }
        } else if (viewModel?.getJournalType() == JournalItemViewModel.JournalType.SMS) {
            // Only inbound texts can be marked read or unread, and outbound ones lose both
            // actions.
            val inbound = "inbound" == viewModel?.getJournalItem()?.origin

            if (inbound) {
                if (viewModel?.getReadStatus() ?: false) {
                    menu?.removeItem(R.id.action_read)
                } else {
                    menu?.removeItem(R.id.action_unread)
                }
            } else {
                menu?.removeItem(R.id.action_read)
                menu?.removeItem(R.id.action_unread)
            }

            menu?.removeItem(R.id.action_text) // Never visible on text event

            // Before the first request id exists, change number sits in the toolbar. After that it
            // moves to the overflow, and it is removed entirely with fewer than two SMS numbers.
            val action = menu?.findItem(R.id.action_change_number)
            if (viewModel?.getRequestId() != null) {
                action?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            } else {
                action?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            val numbers = NewMessageViewModel(null).getSMSNumbers()
            if (numbers == null || numbers.size < 2) {
                menu?.removeItem(R.id.action_change_number)
            }

        } else {
            menu?.removeItem(R.id.action_unread)
            menu?.removeItem(R.id.action_read)
        }
        if (viewModel?.getJournalType() != JournalItemViewModel.JournalType.SMS) {
            menu?.removeItem(R.id.action_change_number)
        }
        if (useMinimalUI) {
            menu?.removeItem(R.id.action_call)
            menu?.removeItem(R.id.action_text)
            menu?.removeItem(R.id.action_change_number)
            menu?.removeItem(R.id.action_create_contact)
            menu?.removeItem(R.id.action_edit_contact)
        }
        if (!ConfigurationManager.isFeedbackAvailable) {
            menu?.removeItem(R.id.action_support)
        }
        // Texting is removed for every entry type when the role check says no business number may
        // send texts.
        if (!RolesManager().checkBusinessNumberAvailabilityForTexts()) {
            menu?.removeItem(R.id.action_text)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Registers the proximity listener again and recreates the player if a release or an earlier
     * setup left it pending.
     */
    override fun onResume() {
        super.onResume()
        // Register a listener for the sensor.
        proximitySensorManager?.registerListener(
            this,
            proximity,
            SensorManager.SENSOR_DELAY_NORMAL
        )
        if (needToCreateThePlayer) {
            setupPlayer()
        }
    }

    /**
     * The routing check runs before the null and type checks: a non-default audio device or a
     * headset releases the wake lock and ignores the reading. A reading of 0 counts as near and
     * any other value as far.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null && event.sensor != null) {
            if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
                Log.d(
                    TAG,
                    "onSensorChanged TYPE_PROXIMITY value=" + event.values[0]
                )
            }
        }
        // Captured before this reading updates `isFaceFar`, so the far branch can tell a
        // near-to-far change from a repeated far reading.
        val previousIsFaceFar = isFaceFar
        val audioManager = BaseAudioManager.get()
        if (audioManager.audioDevice.value != AudioDeviceType.DEFAULT || audioManager.isHeadsetConnected) {
            proximityScreenOffWakeLock =
                AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
            return
        }
        if (event == null) {
            return
        }
        if (event.sensor.type != Sensor.TYPE_PROXIMITY) {
            return
        }
        val callRecordingPlayer: CallRecordingPlayerComp = bind.callRecordingPlayer
        // Near while playing: the player pauses without releasing the wake lock, the speaker turns
        // off and communication mode turns on, and playback resumes after 1000 ms on the earpiece
        // route.
        if (event.values[0] == 0f) { // near
            this.isFaceFar = false
            if (callRecordingPlayer.isPlaying() || callRecordingPlayer.isMusicActive()) {
                Log.d(TAG, "onSensorChanged switch off the speaker")
                needDeactivateProximityScreenOffWakeLockWhenPlayerOnPauseOrStop = false
                callRecordingPlayer.updatePlayer(
                    CallRecordingPlayerComp.PlayerState.PAUSE
                )
                needDeactivateProximityScreenOffWakeLockWhenPlayerOnPauseOrStop = true
                audioManager.speakerState = false
                audioManager.setCommunication(true)


                Handler(Looper.getMainLooper()).postDelayed({
                    callRecordingPlayer.updatePlayer(
                        CallRecordingPlayerComp.PlayerState.PLAY
                    )
                }, 1000)
            }
        } else { // far
            this.isFaceFar = true
            if (!callRecordingPlayer.isPlaying() && !callRecordingPlayer.isMusicActive()) {
                proximityScreenOffWakeLock =
                    AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
            } else {
                Log.d(
                    TAG,
                    "onSensorChanged switch to speaker + pause (if previous speaker state was different)"
                )

                audioManager.speakerState = true
                audioManager.setCommunication(false)
                Log.d(
                    "MightyCallAudioManager",
                    "Request A setSpeakerStatus() true"
                )
                Log.d(
                    TAG,
                    "onSensorChanged playing for " + callRecordingPlayer.getTimePlaying()
                )


                if (previousIsFaceFar != isFaceFar && callRecordingPlayer.getTimePlaying() >= 1000L) {
                    callRecordingPlayer.updatePlayer(
                        CallRecordingPlayerComp.PlayerState.PAUSE
                    )
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Keeps the player flag and the wake lock in step with the player's state.
     */
    override fun onStateChanged(state: CallRecordingPlayerComp.PlayerState) {
        when (state) {
            CallRecordingPlayerComp.PlayerState.CREATED -> {
                this.needToCreateThePlayer = false
                Log.d(TAG, "onStateChanged CREATED")
            }

            CallRecordingPlayerComp.PlayerState.PLAY -> {
                if (BaseAudioManager.get().isHeadsetConnected) {
                    proximityScreenOffWakeLock =
                        AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
                } else {
                    // A lock is taken only while playing without a headset, and only if none is
                    // held, so repeated PLAY callbacks hold at most one lock.
                    if (bind.callRecordingPlayer.isPlaying() && proximityScreenOffWakeLock == null) {
                        proximityScreenOffWakeLock = AppHelper.activateProximityScreenOffWakeLock(powerManager)
                    }
                }

                Log.d(TAG, "onStateChanged PLAY")
            }

            // A pause started by `onSensorChanged` clears the flag first, so that pause keeps the
            // screen off. Every other pause or stop releases the lock.
            CallRecordingPlayerComp.PlayerState.PAUSE, CallRecordingPlayerComp.PlayerState.STOP -> {
                if (needDeactivateProximityScreenOffWakeLockWhenPlayerOnPauseOrStop) {
                    proximityScreenOffWakeLock =
                        AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)

                    Log.d(TAG, "onStateChanged STOP")
                }
            }

            // When playback finishes with the phone at the ear, the lock is kept until a far
            // reading or a later state releases it.
            CallRecordingPlayerComp.PlayerState.COMPLETED -> {
                if (isFaceFar) {
                    proximityScreenOffWakeLock =
                        AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
                }
                Log.d(TAG, "onStateChanged COMPLETED isFaceFar=$isFaceFar")
            }

            // A released player must be set up again, and volume keys go back to the default
            // stream.
            CallRecordingPlayerComp.PlayerState.RELEASE -> {
                this.needToCreateThePlayer = true
                volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
                proximityScreenOffWakeLock =
                    AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
                Log.d(TAG, "onStateChanged RELEASE")
            }

            else -> Log.d(TAG, "onStateChanged ELSE")
        }
    }

    /**
     * Repeats the `onPause` cleanup and ends EventBus delivery.
     */
    override fun onStop() {
        super.onStop()
        proximityScreenOffWakeLock = AppHelper.deactivateProximityScreenOffWakeLock(proximityScreenOffWakeLock)
        proximitySensorManager?.unregisterListener(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * On a user update, the card is redrawn without touching the note editor, and the player's
     * transcription teaser is shown only when transcription is unavailable.
     */
    private val mUserUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showData(true)
            bind.callRecordingPlayer.setVttTizerVisibility(
                viewModel?.isVoiceToTextAvailable()==false
            )
        }
    }
}
