/*
 * Hosts a Compose-rendered SMS/MMS conversation inside a ConstraintLayout and relays events
 * between an activity-scoped JournalMessageThreadViewModel and the owning screen. Construction
 * inflates the layout, binds the view model, sets the Compose content once and asks the view model
 * to load the thread. setCredentials reloads the thread when the client/business number pair
 * changes. ThreadContent observes the view model's journal items, its scroll-to-end flag and the
 * date-grouped items, draws them as a LazyColumn with sticky date headers, and scrolls to the
 * first unread message. Each row marks unread messages read locally and on the server, and a
 * long-press opens a delete/copy/note menu.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.repositories.JournalRequestRepository
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.contracts.GalleryActivityContract
import com.almenix.mightycall.ui.gallery.GalleryItem
import com.almenix.mightycall.ui.journal.JournalItemViewModel
import com.almenix.mightycall.ui.journal.JournalMessageThreadViewModel
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray02
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.copyToClipboard
import com.almenix.mightycall.util.ext.isFinishingActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * Must be constructed with an AppCompatActivity context, because the cast in init runs outside the
 * try and throws otherwise. ViewModelProvider(activity) returns one instance per activity, so
 * every MessageThreadComp in the same activity shares the view model. The most recently
 * constructed one replaces the others as its listener.
 */
class MessageThreadComp : ConstraintLayout, MixPanelInt,
    JournalMessageThreadViewModel.JournalMessageItemsViewModelListener {

    private val helper by lazy { MessageThreadHelper() }

    override val CATEGORY = "UI"
    override val SCREEN = "Journal_Card"

    /**
     * Callbacks to the hosting screen. The three send outcomes are passed straight through from
     * the view model, editRequestNote opens the note editor for a message, and onRequestReaded
     * fires when the unread count reaches zero.
     */
    interface MessageThreadCompInterface {
        fun onSendMessageSuccess()
        fun onSendMessageFailure(messageText: String)
        fun onInvalidTextNumber()
        fun editRequestNote(model: JournalItemViewModel)
        fun onRequestReaded()
        fun lastRequestIdUpdated(requestLastId: String)
    }

    private val TAG = "MessageThreadComp"

    /**
     * Every call goes through a safe call, so events are silently dropped while no listener is
     * set.
     */
    var listener: MessageThreadCompInterface? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Property initializers have already run by the time this body executes, so init can
        // assign threadView and the other views without them being reset to null afterwards.
        init(context)
    }

    private var threadView: ComposeView? = null
    private var viewModel: JournalMessageThreadViewModel? = null

    private var progressBar: ProgressBar? = null
    private var centerView: TextView? = null

    private var clientNumber: String? = null
    private var businessNumber: String? = null

    /**
     * Returns early when both numbers match the current ones, so repeated calls with the same pair
     * do not reload the thread. Because the fields start as null, a first call with (null, null)
     * is also a no-op.
     */
    fun setCredentials(clientNumber: String?, businessNumber: String?) {

        if ((this.clientNumber == clientNumber) && (this.businessNumber == businessNumber)) {
            return
        }

        this.clientNumber = clientNumber
        this.businessNumber = businessNumber

        viewModel?.setup(clientNumber, businessNumber)
    }

    private fun init(context: Context) {

        // Attaches the layout to this view, which is why the findViewById calls below can find its
        // children.
        inflate(context, R.layout.message_thread_comp, this)

        threadView = findViewById(R.id.thread_view)
        progressBar = findViewById(R.id.progress_bar)
        centerView = findViewById(R.id.centerView)

        val activity = (context as AppCompatActivity)

        viewModel = ViewModelProvider(activity)[JournalMessageThreadViewModel::class.java]
        viewModel?.listener = this

        viewModel?.let {

            try {
                // The composition is tied to the activity's lifecycle, so
                // DisposeOnViewTreeLifecycleDestroyed disposes it when that owner is
                // destroyed.
                showThread(activity, activity, it)
            } catch (ex: Exception) {
                // Setup failures are only logged, leaving the Compose view without content while
                // the load below still runs.
                Log.e(TAG, "MMS thread setup error: " + ex.message)
            }
        }

        // Both numbers are still null at construction, so loading real data depends on a later
        // setCredentials call with a different pair.
        viewModel?.setup(clientNumber, businessNumber)
    }

    private fun showThread(
        c: AppCompatActivity,
        owner: LifecycleOwner,
        model: JournalMessageThreadViewModel
    ) {

        // A finishing activity gets no content, so the Compose view stays blank.
        if (c.isFinishingActivity()) {
            Log.d(TAG, "MMS thread activity is finishing")
            return
        }

        // Created outside the composition, so its plain var survives recompositions without
        // remember. The initial scroll it guards therefore happens once per showThread call.
        val scroll = ScrollFlag()

        threadView?.apply {

            setViewTreeLifecycleOwner(owner)
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {

                MainTheme {

                    Surface(color = MightyGray01) {
                        ThreadContent(model, scroll)
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun ThreadContent(model: JournalMessageThreadViewModel, scroll: ScrollFlag) {

        val coroutineScope = rememberCoroutineScope()
        val listState = rememberLazyListState()

        // groupedItems drives what is drawn; journalItems only gates whether anything is drawn,
        // and scrollToEnd requests a jump.
        val journalItems by model.getJournalItems().observeAsState()
        val scrollToEnd by model.getScrollToEnd().observeAsState()

        val groupedItems by model.groupedItems.collectAsState()

        journalItems?.let {

            // Flat LazyColumn index of the first unread message, recomputed on every
            // recomposition.
            val position = getFistUnreadPosition(groupedItems)

            var displayButton by remember { mutableStateOf(false) }

            // Periodically show the "first unread" button while the first unread message is far below
            LaunchedEffect("fab") {
                // Keyed on a constant, so the loop starts once and is cancelled only when this
                // branch leaves the composition. Example: with the first unread at index 25 and
                // first visible index 12, 22 < 25 and the button shows; at index 15, 25 < 25 is
                // false and it hides.
                while (true) {
                    delay(1.seconds)
                    val display = (listState.firstVisibleItemIndex + 10) < getFistUnreadPosition(groupedItems)
                    // Writing only on change avoids a recomposition every second.
                    if (displayButton != display) {
                        displayButton = display
                    }
                }
            }

            Box(modifier = Modifier.fillMaxSize()) {

                LazyColumn(
                    modifier = Modifier
                        .padding(0.dp, 8.dp, 0.dp, 8.dp)
                        .fillMaxSize(),
                    state = listState
                ) {
                    // The loop variable shadows the outer groupedItems. Each group emits one
                    // header and then its messages, the same order that getFistUnreadPosition and
                    // getTotalSize count in, so their indices match LazyColumn positions.
                    for ((dateKey, groupedItems) in groupedItems) {

                        stickyHeader {
                            DateHeader(helper.getDateHeader(dateKey))
                        }

                        itemsIndexed(groupedItems) { _, item ->
                            MessageRow(item)
                        }
                    }
                }

                if (displayButton) {
                    Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                        FirstUnreadFAB {
                            coroutineScope.launch {
                                // Recomputed at click time so it reflects messages read since the
                                // button appeared.
                                listState.scrollToItem(getFistUnreadPosition(groupedItems))
                                displayButton = false
                            }
                        }
                    }
                }
            }

            // position is 0 only for an empty map or a single header without messages, so the jump
            // is skipped then. The flag limits this to the first recomposition that has data.
            if (!scroll.scrolled && (position > 0)) {

                // coroutineScope is remembered, so this key is stable and the effect starts once
                // while the branch stays composed.
                LaunchedEffect(coroutineScope) {
                    scroll.scrolled = true
                    listState.scrollToItem(position)
                }
            }

            // The flag is cleared before scrolling, so the next recomposition drops this branch
            // and a later true value composes a fresh effect. The target is position: the first
            // unread message or, when none is unread, the last index.
            if (scrollToEnd == true) {

                LaunchedEffect(coroutineScope) {
                    model.setScrollToEnd(false)
                    listState.scrollToItem(position)
                }
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun MessageRow(item: JournalItem) {

        // Compared case-insensitively; any other origin is drawn as inbound. RoundedCornerShape
        // takes topStart, topEnd, bottomEnd, bottomStart, so inbound bubbles get the 2dp corner at
        // bottom-start and outbound ones at bottom-end. The 80dp padding keeps each bubble off the
        // opposite side.
        val outbound = item.origin.equals("outbound", ignoreCase = true)
        val bubbleColor = if (!outbound) MightyGray02 else MightyBluePrimary
        val bubbleShape = if (!outbound) {
            RoundedCornerShape(16.dp, 16.dp, 16.dp, 2.dp)
        } else {
            RoundedCornerShape(16.dp, 16.dp, 2.dp, 16.dp)
        }
        val arrangement = if (!outbound) Arrangement.Start else Arrangement.End
        val startPadding = if (!outbound) 16 else 80
        val endPadding = if (outbound) 16 else 80
        val textColor = if (!outbound) MightyGray06 else MightyGray01

        // Only an explicit false counts as unread. The local flag, the journal card and the unread
        // count are updated during composition before the server call, so the next recomposition
        // no longer enters this branch.
        if (item.readStatus == false) {

            item.setReadStatus(true)

            Router.updateJournalRequestCard(item.id, true)

            onUnreadCountUpdated()

            LaunchedEffect(item.id) {
                JournalRequestRepository().setReadStatus(item.id, true) { success ->
                    // Revert the local read state if the server update failed
                    if (!success) {
                        item.setReadStatus(false)
                        onUnreadCountUpdated()
                        Router.updateJournalRequestCard(item.id, false)
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = { showMenuForJournalItem(item) },
                    onClick = {}
                )
                .padding(start = startPadding.dp, end = endPadding.dp),
            horizontalArrangement = arrangement
        ) {

            val text = item.text ?: ""

            val result = remember { mutableStateOf<Array<GalleryItem>?>(null) }
            val launcher = rememberLauncherForActivityResult(GalleryActivityContract()) {
                result.value = it
            }

            val comment = item.comment ?: ""

            // For inbound rows the same button is added after the bubble instead. Given the
            // Start/End arrangement, the note button therefore always sits on the side of the
            // bubble facing the screen centre.
            if (comment.isNotBlank() && outbound) {
                NoteButton {
                    listener?.editRequestNote(JournalItemViewModel(item))
                }
            }

            val galleryItems = helper.getGalleryItems(item)

            // Bubbles with attachments get a fixed 340dp width, while text-only bubbles grow from
            // a 120dp minimum.
            val bubbleModifier = when (galleryItems.isNullOrEmpty()) {
                true -> Modifier
                    .background(bubbleColor, bubbleShape)
                    .padding(8.dp)
                    .widthIn(min = 120.dp)
                false -> Modifier
                    .background(bubbleColor, bubbleShape)
                    .padding(8.dp)
                    .width(340.dp)
            }

            Column(modifier = bubbleModifier) {

                if (!galleryItems.isNullOrEmpty()) {

                    val imageAttachments = item.getImageAttachments()
                    val notImageAttachments = item.getNonImageAttachments()

                    // Non-image attachments are listed above images. Both receive the shared
                    // gallery launcher and items, plus a long-press handler that opens the same
                    // menu as the row.
                    if (notImageAttachments.isNotEmpty()) {
                        NotImageAttachments(notImageAttachments, !outbound, launcher, galleryItems) {
                            showMenuForJournalItem(item)
                        }
                    }

                    if (imageAttachments.isNotEmpty()) {
                        ImageAttachments(imageAttachments, launcher, galleryItems) {
                            showMenuForJournalItem(item)
                        }
                    }
                }

                if (text.isNotBlank()) {
                    Text(
                        text = text,
                        modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                        color = textColor,
                        fontSize = 14.sp
                    )
                }

                // The footer's time zone comes from the user held by the application and is
                // resolved on each composition of the row; a missing user passes nulls to
                // getUserTimeZone.
                val user = MightyCallApplication.getInstance().user
                val timeZone = User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
                Text(
                    text = helper.getMessageInfoString(item, timeZone),
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                    color = textColor,
                    fontSize = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            if (comment.isNotBlank() && !outbound) {
                NoteButton {
                    listener?.editRequestNote(JournalItemViewModel(item))
                }
            }
        }

        // Sits outside the Row, so the gap follows each message and is not part of the long-press
        // area.
        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * Walks the groups in map order, counting one slot per header and per message, and returns the
     * slot of the first message whose readStatus is false. Example: {d1: [read, read], d2:
     * [unread]} gives header 0, messages 1 and 2, header 3, so it returns 4. With no unread
     * message it returns the last slot (totalSize - 1), or 0 for an empty map. A null group counts
     * only its header.
     */
    internal fun getFistUnreadPosition(groupedItems: Map<String, List<JournalItem>?>): Int {

        var position = 0

        for (key in groupedItems.keys) {

            position += 1

            for (item in groupedItems[key] ?: listOf()) {

                if (item.readStatus == false) {
                    return position
                }

                position += 1
            }
        }

        val totalSize = getTotalSize(groupedItems)

        return if (totalSize > 0) (totalSize - 1) else totalSize
    }

    /**
     * One slot per header plus one per message; a null group adds only its header.
     */
    private fun getTotalSize(groupedItems: Map<String, List<JournalItem>?>): Int {

        var totalSize = 0

        for (key in groupedItems.keys) {

            totalSize += 1

            groupedItems[key]?.let {
                totalSize += it.size
            }
        }

        return totalSize
    }

    internal fun showMenuForJournalItem(item: JournalItem) {

        // Type is set once and shared by the LongTap event below and any later action event.
        val props = mixPanelDefaultProps()
        props["Type"] = helper.getInOutForMixPanel(item)

        // Without centerView no menu is shown, though LongTap is still recorded.
        centerView?.let {

            val popup = PopupMenu(this.context, it)

            popup.menuInflater.inflate(R.menu.request_card_popup_menu, popup.menu)

            item.comment?.let { comment ->

                if (comment.isNotEmpty()) {
                    // The edit entry is hidden whenever the message already has a non-empty
                    // comment.
                    popup.menu.findItem(R.id.edit).isVisible = false
                }
            }

            popup.setOnMenuItemClickListener { menuItem ->

                when (menuItem?.itemId) {

                    R.id.delete -> {

                        // The server delete needs an id, but the local removal below runs
                        // regardless.
                        item.id?.let {

                            viewModel?.deleteMessageRequest(it)
                        }

                        viewModel?.let { model ->

                            model.getJournalItems().value?.let { list ->

                                list.remove(item)

                                // The list is mutated in place and then passed back through
                                // setJournalItems so the view model receives the change.
                                model.setJournalItems(list)
                            }
                        }

                        props["Action"] = "Delete"

                        mixpanelRecord("LongTap_Action", props)
                    }

                    R.id.copy -> {

                        item.text?.let { text -> text.copyToClipboard() }

                        props["Action"] = "Copy"

                        mixpanelRecord("LongTap_Action", props)
                    }

                    R.id.edit -> {

                        val viewModel = JournalItemViewModel(item)
                        listener?.editRequestNote(viewModel)

                        props["Action"] = "Add_note"

                        mixpanelRecord("LongTap_Action", props)
                    }

                    else -> {}
                }

                // Returning true marks every click as handled, including unknown ids.
                return@setOnMenuItemClickListener true
            }

            popup.show()
        }

        // Recorded when the menu opens, before any choice is made; a choice adds a separate
        // LongTap_Action event.
        mixpanelRecord("LongTap", props)
    }

    fun refreshThread() {
        viewModel?.refreshThread()
    }

    fun sendSMS(text: String) {
        viewModel?.sendSMS(text)
    }

    fun sendMMS(text: String, attachments: List<AppFile>) {
        viewModel?.sendMMS(text, attachments)
    }

    override fun setLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) VISIBLE else GONE
    }

    override fun showMessage(error: String) {

        // Posting to the main looper lets the view model call this from any thread. The toast uses
        // the application context, so it does not depend on this view being attached.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                Toast.makeText(MightyCallApplication.getInstance(), error, Toast.LENGTH_LONG).show()
            }, 200
        )
    }

    override fun onSendMessageSuccess() {
        listener?.onSendMessageSuccess()
    }

    override fun onSendMessageFailure(messageText: String) {
        listener?.onSendMessageFailure(messageText)
    }

    override fun onInvalidTextNumber() {
        listener?.onInvalidTextNumber()
    }

    override fun onUnreadCountUpdated() {
        // Notifies the host only when the count is exactly 0; a missing view model never matches.
        if (viewModel?.getUnreadCount() == 0) {
            listener?.onRequestReaded()
        }
    }

    // Remembers across recompositions whether the initial scroll to the first unread item was done
    private class ScrollFlag(var scrolled: Boolean = false)
}
