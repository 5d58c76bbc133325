/*
 * Shows one contact and lets the user view, edit or share it, or browse its call history, on a
 * single screen. The value in viewModel.page picks one of four Compose pages, and the back button
 * returns to the view page before it closes the activity. The history page embeds an XML
 * RecyclerView through view binding. That list is filled page by page through
 * JournalItemsViewModel, which reports back to this activity's onResponse and onErrorResponse. The
 * adapter and header decoration then query this activity for counts, view types and headers.
 * onCreate loads the contact, registers the result contract and only then requests the first
 * history page; the paging fields page, journalItemsSize and noRecords are shared between the
 * scroll listener and the response callbacks.
 */
package com.almenix.mightycall.ui.contacts.new_

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.databinding.HistoryCompBinding
import com.almenix.mightycall.managers.ContactsManager
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.compose.components.inputs.InputPhoneOutlined
import com.almenix.mightycall.ui.compose.components.inputs.InputTextOutlined
import com.almenix.mightycall.ui.compose.components.progressbars.SimpleProgress
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryAdapter
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryEventListener
import com.almenix.mightycall.ui.contacts.rv.HeaderItemDecoration
import com.almenix.mightycall.ui.contracts.JournalRequestMinimalContract
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.ui.journal.JournalItemViewModel
import com.almenix.mightycall.ui.journal.JournalItemsViewModel
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray04
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.UIHelper
import com.almenix.mightycall.util.ext.description
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.almenix.mightycall.util.ext.stripPhoneNumber

/**
 * The class serves as the history adapter's event listener, the journal request listener and the
 * sticky header source, so most of its overrides only delegate to journalItemsViewModel or
 * viewModel.
 */
class ContactViewActivity : AppCompatActivity(), MixPanelInt,
    ContactHistoryEventListener,
    JournalItemsViewModel.JournalRequestListener,
    HeaderItemDecoration.StickyHeaderInterface {
    private val TAG = ContactViewActivity::class.java.simpleName

    /**
     * Holds the contact fields, the current page, the progress and error state, and the isLoading
     * flag that guards history paging.
     */
    internal val viewModel by viewModels<ExistingContactViewModel>()

    /**
     * Set each time the history view is bound inside Compose and cleared in onDestroy. It stays
     * null until the history page has been shown, which is why every use goes through a safe call.
     */
    private var bind: HistoryCompBinding? = null
    private var mAdapter: ContactHistoryAdapter? = null
    /**
     * Stays null until registerContract runs in onCreate.
     */
    private var journalRequestResultLauncher: ActivityResultLauncher<JournalItem?>? = null
    /**
     * True while the history list's first visible row is position 0. It is handed to the adapter
     * when the floating date header is drawn.
     */
    private var firstPosition = false
    override val CATEGORY = "UI"
    override val SCREEN = "Contacts_Card_Edit"

    /**
     * Running total of journal items received over all pages. The scroll listener compares it with
     * (page - 1) * pageSize to tell whether the last page came back full.
     */
    private var journalItemsSize: Int = 0
    private val journalItemsViewModel by viewModels<JournalItemsViewModel>()
    /**
     * Adapter position of the history card opened for a result. It returns to NO_POSITION (-1)
     * once that result has been handled.
     */
    private var rwItemPosition = RecyclerView.NO_POSITION
    /**
     * Number of the next history page to request. It starts at 1 and rises only after a non-empty
     * response.
     */
    private var page = 1
    private val pageSize = 15

    /**
     * Starts true and is cleared by the first non-empty page. It is set again by an empty page or
     * by a contact without phones, and while it is true scrolling requests nothing more.
     */
    private var noRecords: Boolean = true

    /**
     * Read from the open_history extra. When set, back closes the activity from any page, and
     * every non-empty history response switches to the history page.
     */
    private var shouldOpenHistory: Boolean = false

    /**
     * Row of round action buttons; each one appears only when its data exists. Call and text act
     * at once when there is a single valid phone. With more phones they open a chooser whose item
     * index i maps straight back to phones[i].
     */
    @Composable
    fun ContactButtonBar(
        email: String,
        historyAvailable: Boolean,
        shareAvailable: Boolean
    ) {
        val phones = viewModel.validPhones
        // The labels are mapped from phones in the same order, so the dialog index and the phone
        // index always match.
        val phoneslabels = ArrayList<String>(phones.map { PhoneNumberHelper.formatPhoneNumber(it) })
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
        ) {


            // Call and text need at least one valid phone; an empty validPhones hides both
            // buttons.
            if (phones.isNotEmpty()) {
                ContactActionButton(
                    titleId = R.drawable.call,
                    tag = "call"
                ) {
                    mixpanelRecord("Call")
                    if (phones.size == 1) {
                        callPhone(phones[0])
                    } else {
                        if (phones.size > 1) {
                            // Items are the formatted labels, but the click passes the unformatted
                            // phones[i] to callPhone.
                            AlertDialog.Builder(this@ContactViewActivity, R.style.AlertDialogTheme)
                                .setItems(
                                    phoneslabels.toTypedArray()
                                ) { _, i ->
                                    callPhone(
                                        phones[i]
                                    )
                                }
                                .setTitle(R.string.select_a_phone)
                                .show()
                        }
                    }
                }
                ContactActionButton(
                    titleId = R.drawable.compose,
                    tag = "compose"
                ) {
                    mixpanelRecord("Text")
                    if (phones.size == 1) {
                        sendSMS(phones[0])
                    } else {
                        if (phones.size > 1) {
                            AlertDialog.Builder(this@ContactViewActivity, R.style.AlertDialogTheme)
                                .setItems(
                                    phoneslabels.toTypedArray()
                                ) { _, i ->
                                    sendSMS(
                                        phones[i]
                                    )
                                }
                                .setTitle(R.string.select_a_phone)
                                .show()
                        }
                    }
                }
            }

            // A blank email hides the button; whitespace alone counts as blank.
            if (email.isNotBlank()) {
                ContactActionButton(
                    titleId = R.drawable.email,
                    tag = "email"
                ) {
                    mixpanelRecord("Email")
                    sendEmail(email)
                }
            }



            // Slides in when historyAvailable turns true, which onResponse sets after the first
            // non-empty page.
            AnimatedVisibility(visible = historyAvailable) {
                ContactActionButton(
                    titleId = R.drawable.history,
                    tag = "history"
                ) {
                    viewModel.setPage(ContactViewPage.HISTORY)
                }
            }

            // createSharingList runs before the page switch so that ShareContactPage collects a
            // freshly built list.
            if (shareAvailable) {
                ContactActionButton(
                    titleId = R.drawable.share,
                    tag = "share"
                ) {
                    mixpanelRecord("Share")
                    viewModel.createSharingList()
                    viewModel.setPage(ContactViewPage.SHARE_CONTACT)
                }
            }

        }
    }

    /**
     * Editable phone rows, followed by email, comment and a fixed organization field. Row labels
     * append a number from the second row on: index 0 shows the plain phone label, and index 2
     * appends "3 ".
     */
    @Composable
    private fun ContactFieldsEditable(
        email: String,
        emailError: String,
        comment: String
    ) {
        val focusLastPhone by viewModel.focusLastPhone.collectAsState()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Attached only to the last phone row, so a request for focus always lands on the
            // newest row.
            val focusRequester = FocusRequester()

            viewModel.phones.forEachIndexed { index, phone ->
                val labelNumber = if (index == 0) "" else "${index + 1} "
                val isLast = (index + 1) == viewModel.phones.size
                // Only the last, valid and filled phone row offers adding another one
                val showAdd = isLast &&
                        phone.error.isBlank() &&
                        viewModel.phones.size < 25 &&
                        phone.phone.isNotBlank()
                Column(
                    modifier = if (isLast)
                        Modifier.fillMaxWidth().focusRequester(focusRequester)
                    else
                        Modifier.fillMaxWidth()
                ) {
                    // The delete icon shows on every row after the first, and on the first row
                    // only once it holds text. Deleting calls setPhone with an empty string for
                    // that index.
                    InputPhoneOutlined(
                        stringResource(R.string.phone) + labelNumber,
                        phone.phone,
                        true,
                        phone.error,
                        showAdd,
                        { AddRowIconButton { viewModel.addPhone(true) } },
                        index > 0 || phone.phone.isNotBlank(),
                        { DeleteIconButton { viewModel.setPhone(index, "") } },
                        { viewModel.setPhone(index, it) }
                    )
                }
            }

            // SideEffect runs after the composition succeeds, when the requester is already
            // attached to the last row; calling it during composition would find nothing attached.
            if (focusLastPhone) {
                SideEffect {
                    focusRequester.requestFocus()
                }
            }

            InputTextOutlined(
                editLabel = stringResource(R.string.email),
                editText = email,
                editable = true,
                error = emailError,
                showTrailingIcon = email.isNotBlank(),
                trailingIcon = { DeleteIconButton { viewModel.setEmail("") } },
                onEditChange = { viewModel.setEmail(it) },
            )

            // An edit that would make the comment longer than 900 characters is dropped whole. A
            // paste reaching 901 characters leaves the previous text unchanged.
            InputTextOutlined(
                editLabel = getString(R.string.journal_comment),
                editText = comment,
                editable = true,
                multiLine = false,
                showTrailingIcon = comment.isNotBlank(),
                trailingIcon = { DeleteIconButton { viewModel.setComment("") } },
                onEditChange = {
                    if (it.length <= 900) {
                        viewModel.setComment(it)
                    }
                },
            )

            // Always shows the fixed Google Contacts label, with no way to edit or click it.
            InputTextOutlined(
                editLabel = stringResource(R.string.organization),
                editText = stringResource(R.string.google_contacts),
                editable = false,
                clickable = false,
                onEditChange = {},
            )
        }
    }

    /**
     * Read-only fields; tapping a phone calls it and tapping the email opens a mail chooser. Blank
     * phones are skipped but keep their index in the label, so phones ["", "x"] shows only the
     * second row, labelled with "2 ".
     */
    @Composable
    private fun ContactFieldsReadOnly(email: String, comment: String) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            viewModel.phones.forEachIndexed { index, phone ->
                val labelNumber = if (index == 0) "" else "${index + 1} "
                if (phone.phone.isNotBlank())
                    // onEditChange serves as the click handler for these clickable, non-editable
                    // fields. Formatting is stripped from the number before the call.
                    Column(modifier = Modifier.fillMaxWidth()) {
                        InputTextOutlined(
                            editLabel = stringResource(R.string.phone) + labelNumber,
                            editText = PhoneNumberHelper.formatPhoneNumber(phone.phone),
                            editable = false,
                            clickable = true,
                            error = phone.error,
                            onEditChange = { callPhone(phone.phone.stripPhoneNumber()) },
                        )
                    }

            }

            // Email and comment rows are omitted entirely when blank; the organization row always
            // shows.
            if (email.isNotBlank())
                InputTextOutlined(
                    editLabel = stringResource(R.string.email),
                    editText = email,
                    editable = false,
                    clickable = true,
                    showTrailingIcon = email.isNotBlank(),
                    onEditChange = { sendEmail(email) },
                )
            if (comment.isNotBlank())
                InputTextOutlined(
                    editLabel = getString(R.string.journal_comment),
                    editText = comment,
                    editable = false,
                    multiLine = false,
                    onEditChange = {},
                )

            InputTextOutlined(
                editLabel = stringResource(R.string.organization),
                editText = stringResource(R.string.google_contacts),
                editable = false,
                clickable = false,
                onEditChange = {},
            )
        }
    }

    /**
     * Edit form with name fields on top and a save check in the app bar. The app bar title follows
     * the typed first and last names live.
     */
    @Composable
    fun EditContactPage() {
        val email by viewModel.email.collectAsState()
        val emailError by viewModel.emailError.collectAsState()
        val firstName by viewModel.firstName.collectAsState()
        val lastName by viewModel.lastName.collectAsState()
        val savedEnabled by viewModel.contactSaveEnabled.collectAsState()
        val comment by viewModel.comment.collectAsState()
        // Its value is used only in the log. Collecting it still makes this page recompose
        // whenever the phonesChanged flow emits, so the phone rows read from viewModel.phones get
        // redrawn.
        val phones by viewModel.phonesChanged.collectAsState()
        val changed by viewModel.changed.collectAsState()
        Log.d(TAG,"phonesChanged = $phones")
        // Color only marks unsaved changes; whether the button works depends on
        // contactSaveEnabled, which is collected separately.
        val saveColor = if (changed) MightyBluePrimary else MightyGray04

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = (firstName + " " + lastName).trim()) },
                    navigationIcon = {
                        IconButton(onClick = { onBackPressed() }) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {
                        IconButton(onClick = { saveContact() }, enabled = savedEnabled, modifier = Modifier.semantics { testTag = "button_save" }) {
                            Icon(Icons.Filled.Check, contentDescription = null, tint = saveColor)
                        }
                    }
                )
            }
        ) { padding ->
            Column(modifier = Modifier.padding(padding).fillMaxSize()) {
                val scrollState = rememberScrollState()
                val progress by viewModel.progress.collectAsState()
                val error by viewModel.error.collectAsState()

                // SideEffect fires after every composition of this scope while error stays
                // non-blank.
                if (error.isNotBlank()) {
                    SideEffect {
                        NotificationInternalHelper.showCroutonFail(
                            this@ContactViewActivity, error, { }, null, null, null, true
                        )
                    }
                }

                if (progress) {
                    SimpleProgress()
                }

                // weight(1f) gives the scrolling form all the height left below the optional
                // progress bar.
                Column(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp)
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Spacer(modifier = Modifier.height(16.dp))
                    InputTextOutlined(
                        editLabel = stringResource(R.string.first_name),
                        editText = firstName,
                        editable = true,
                        showTrailingIcon = firstName.isNotBlank(),
                        trailingIcon = { DeleteIconButton { viewModel.setFirstName("") } },
                        onEditChange = { viewModel.setFirstName(it) },
                    )
                    InputTextOutlined(
                        editLabel = stringResource(R.string.last_name),
                        editText = lastName,
                        editable = true,
                        showTrailingIcon = lastName.isNotBlank(),
                        trailingIcon = { DeleteIconButton { viewModel.setLastName("") } },
                        onEditChange = { viewModel.setLastName(it) },
                    )
                    ContactFieldsEditable(email = email, emailError = emailError, comment = comment)
                }
            }
        }
    }

    /**
     * History page: the app bar shows the contact name, or the unknown-name string when both name
     * parts are blank.
     */
    @Composable
    fun HistoryPage() {
        val firstName by viewModel.firstName.collectAsState()
        val lastName by viewModel.lastName.collectAsState()
        var contactName = (firstName + " " + lastName).trim()
        if (contactName.isBlank()) {
            contactName = stringResource(R.string.antitheft_sim_unknown_name)
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = contactName) },
                    navigationIcon = {
                        IconButton(onClick = { onBackPressed() }) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.padding(padding).fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The RecyclerView and its paging live in HistoryXMLView and the scroll listener,
                // not in Compose state.
                HistoryXMLView()
            }
        }

    }

    /**
     * Lists the sharing items with checkboxes. The share action sends the name plus the checked
     * items' text.
     */
    @Composable
    fun ShareContactPage() {

        val contactPhoto by viewModel.contactPhoto.collectAsState()
        val firstName by viewModel.firstName.collectAsState()
        val lastName by viewModel.lastName.collectAsState()
        val sharingList by viewModel.sharingList.collectAsState()

        var contactName = (firstName + " " + lastName).trim()
        if (contactName.isBlank()) {
            contactName = stringResource(R.string.antitheft_sim_unknown_name)
        }

        val forgroundColor = MightyBluePrimary


        // Like phonesChanged on the edit page, this value is only logged, but collecting it
        // redraws the page when the selection flow emits.
        val changed by viewModel.sharingChanged.collectAsState()
        Log.d(TAG,"sharingChanged = $changed")

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { },
                    navigationIcon = {
                        IconButton(onClick = { onBackPressed() }) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = forgroundColor)
                        }
                    },
                    actions = {
                        IconButton(onClick = { shareContact(contactName) }) {
                            Icon(Icons.Filled.Share, contentDescription = "share_contact", tint = forgroundColor)
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.padding(padding).fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = contactName)
                sharingList.forEach { item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Toggles by the item's own index field, not by its position in
                        // sharingList.
                        Checkbox(checked = item.selected, onCheckedChange = { viewModel.switchSharing(item.index) })
                        Text(text = item.type.asString() + ": " + item.text)
                    }
                }
            }
        }
    }

    /**
     * Default page with the name, action buttons and read-only fields. The overflow menu offers
     * Edit plus whatever DropdownMenuContent adds.
     */
    @Composable
    fun ViewContactPage() {

        val email by viewModel.email.collectAsState()
        val firstName by viewModel.firstName.collectAsState()
        val lastName by viewModel.lastName.collectAsState()
        val shareable by viewModel.contactShareEnabled.collectAsState()

        var contactName = (firstName + " " + lastName).trim()
        val nameIsBlank = contactName.isBlank()
        if (nameIsBlank) {
            contactName = stringResource(R.string.antitheft_sim_unknown_name)
        }

        // Remembered so that the menu's open state survives recomposition; choosing Edit closes it
        // before switching the page.
        val optionsMenuExpanded = remember { mutableStateOf(false) }

        // Decides whether the history button is offered in ContactButtonBar.
        val history by viewModel.historyAvailable.collectAsState()

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = { onBackPressed() }) {
                                Icon(Icons.Filled.ArrowBack, contentDescription = null)
                            }
                            Spacer(modifier = Modifier.weight(1f))
                            Box {
                                IconButton(onClick = { optionsMenuExpanded.value = true }, modifier = Modifier.semantics(false, AppbarOptionsButtonSemantics)) {
                                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                                }
                                DropdownMenu(
                                    expanded = optionsMenuExpanded.value,
                                    onDismissRequest = { optionsMenuExpanded.value = false }
                                ) {
                                    DropdownMenuItem(onClick = {
                                        optionsMenuExpanded.value = false
                                        viewModel.setPage(ContactViewPage.EDIT_CONTACT)
                                    }) {
                                        Text(text = stringResource(R.string.edit))
                                    }
                                    // Delete, and Add shortcut once the contact is loaded
                                    DropdownMenuContent(this@ContactViewActivity, optionsMenuExpanded)
                                }
                            }
                        }
                    },
                    modifier = Modifier.shadow(dimensionResource(R.dimen.toolbar_shadow)),
                    backgroundColor = MightyGray01,
                    elevation = dimensionResource(R.dimen.toolbar_elevation)
                )
            }
        ) { padding ->
            val scrollState = rememberScrollState()
            val comment by viewModel.comment.collectAsState()
            val contactPhoto by viewModel.contactPhoto.collectAsState()
            val progress by viewModel.progress.collectAsState()
            val error by viewModel.error.collectAsState()


            if (error.isNotBlank()) {
                SideEffect {
                    NotificationInternalHelper.showCroutonFail(
                        this@ContactViewActivity, error, { }, null, null, null, true
                    )
                }
            }

            if (progress) {
                SimpleProgress()
            }

            // Slides the contact card in once, on first composition
            var animateContacts by remember { mutableStateOf(false) }
            // The flag starts false and is flipped only after the first composition.
            // AnimatedVisibility therefore sees a change from hidden to visible and plays
            // slideInVertically. Starting it as true would show the card without the enter
            // animation.
            if (!animateContacts) {
                LaunchedEffect("animateContacts") {
                    animateContacts = true
                }
            }

            AnimatedVisibility(
                visible = animateContacts,
                enter = slideInVertically(),
                exit = slideOutVertically()
            ) {
                Column(
                    modifier = Modifier
                        .padding(padding)
                        .fillMaxSize()
                        .verticalScroll(scrollState),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An unknown name is drawn in gray so that the fallback text reads differently
                    // from a real name.
                    if (nameIsBlank) {
                        Text(text = contactName, color = MightyGray04)
                    } else {
                        Text(text = contactName)
                    }
                    ContactButtonBar(email, history, shareable)
                    ContactFieldsReadOnly(email, comment)
                }
            }
        }

    }


    /**
     * Hides the scroll-to-top button while row 0 is visible and shows it otherwise, then decides
     * whether to fetch the next history page. The fetch needs three things: records exist, the
     * previous page came back full, and no load is running. It also needs the last visible row to
     * be within 5 rows of the end. Example: at page 3 with journalItemsSize 30 and 10 rows visible
     * from position 16 of 30, 16 + 10 = 26 reaches 30 - 5, so page 3 is requested.
     */
    private val historyRWScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Any other layout manager, or none, ends the callback before anything changes.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            firstPosition = if (firstVisibleItemPosition == 0) {
                bind?.contactHistoryFab?.hide()
                true
            } else {
                bind?.contactHistoryFab?.show()
                false
            }
            if (noRecords) {
                return
            }
            // Example: after two full pages of 15, journalItemsSize is 30 and page is 3, so 30 >=
            // 30 allows loading. If the second page held only 10 items, 25 < 30 and paging stops.
            if (journalItemsSize >= (page - 1) * pageSize) {
                if (!viewModel.isLoading.value) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5) {
                        // Setting isLoading first blocks further scroll events from sending
                        // duplicate requests. onResponse or onErrorResponse clears it.
                        viewModel.setIsLoading(true)
                        journalItemsViewModel.setLoading(false)
                        bind?.contactProgressBar?.visibility = View.VISIBLE
                        loadJournalItems(page, pageSize)
                    }
                }
            }
        }
    }


    /**
     * Inner pages step back to the view page first. The view page, or a screen opened straight
     * into history, leaves the activity.
     */
    override fun onBackPressed() {
        if (viewModel.page.value == ContactViewPage.VIEW_CONTACT || shouldOpenHistory) {
            goBack()
        } else {
            viewModel.setPage(ContactViewPage.VIEW_CONTACT)
        }
    }

    /**
     * Performs the real back navigation with a fade and slide transition, then makes the router
     * menu visible again.
     */
    fun goBack() {
        super.onBackPressed()
        mixpanelRecord("Back")
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_left)
        Router.setMenuVisibility(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        delegate.applyDayNight()
        // A missing contact_id extra becomes an empty string before the contact is loaded.
        val contactID = intent.getStringExtra("contact_id") ?: ""
        viewModel.contactID = contactID
        viewModel.loadContact()
        shouldOpenHistory = intent.getBooleanExtra("open_history",false)
        // Shows history at once when requested; onResponse switches to it again once data arrives.
        if (shouldOpenHistory) {
            if (viewModel.page.value != ContactViewPage.HISTORY) {
                viewModel.setPage(ContactViewPage.HISTORY)
            }
        }
        // The adapter is created before setContent because HistoryXMLView attaches it to the
        // RecyclerView.
        mAdapter = ContactHistoryAdapter(this).also {
            it.setOnContactHistoryEventListener(this)
        }
        journalItemsViewModel.setListener(this)

        // Warns when the contacts manager reports its limit exceeded, then records that the popup
        // was shown.
        if (MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
            DialogHelper.showDialog(
                this,
                null, getString(R.string.contact_limit_exceeded),
                getString(R.string.buy_now),
                false,
                null,
                null
            )
            mixpanelRecord("Popup_Limit")
        }
        // Each emission of viewModel.page swaps the whole screen to the matching page composable.
        setContent {
            MainTheme {
                val page by viewModel.page.collectAsState()
                when (page) {
                    ContactViewPage.HISTORY -> HistoryPage()
                    ContactViewPage.VIEW_CONTACT -> ViewContactPage()
                    ContactViewPage.SHARE_CONTACT -> ShareContactPage()
                    ContactViewPage.EDIT_CONTACT -> EditContactPage()
                }
            }
        }
        // registerForActivityResult has to run before the activity reaches STARTED, which is why
        // it happens here in onCreate.
        registerContract()
        // Uses the fields page (1) and pageSize (15) for the first request.
        loadJournalItems(page, pageSize)
        mixpanelRecord("Page_View")
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so that the destroyed views are no longer held by this activity.
        bind = null
    }


    /**
     * Inflates the history layout and wires it up in the AndroidViewBinding update block. The
     * binding is stored in bind so that the scroll listener and response callbacks can reach the
     * scroll-to-top button and progress bar.
     */
    @Composable
    fun HistoryXMLView() {
        AndroidViewBinding(HistoryCompBinding::inflate) {
            bind = this
            // The floating button scrolls the history list back to the top.
            this.contactHistoryFab.setOnClickListener {
                historyRView.smoothScrollToPosition(0)
            }

            historyRView.adapter = mAdapter
            historyRView.layoutManager = LinearLayoutManager(this@ContactViewActivity)
            historyRView.addOnScrollListener(historyRWScrollListener)
            historyRView.addItemDecoration(
                HeaderItemDecoration(
                    historyRView,
                    this@ContactViewActivity
                )
            )
            // Keeps up to 20 offscreen rows bound beyond the default pool.
            historyRView.setHasFixedSize(true)
            historyRView.setItemViewCacheSize(20)

            // Rows animate in from the bottom when the list lays them out.
            val resId = R.anim.layout_animation_down_to_up
            val controller =
                AnimationUtils.loadLayoutAnimation(this@ContactViewActivity, resId)
            historyRView.layoutAnimation = controller
        }
    }

    /**
     * Remembers the tapped position so that the activity result can update that row. Nothing
     * launches if the adapter has no item there, but the tap is still recorded.
     */
    override fun onHistoryCardClicked(journalItemViewModel: JournalItemViewModel, position: Int) {
        mAdapter?.getJournalItem(position)?.let {
            rwItemPosition = position
            journalRequestResultLauncher?.launch(it)
            overridePendingTransition(R.anim.transition_journal_in, R.anim.transition_journal_out)
        }
        mixpanelRecord("Tap_Request")
    }

    /**
     * Requests one page for all of the current contact's phones. With no contact loaded it does
     * nothing. A contact without phones sets noRecords, so scrolling never asks again. Results
     * arrive through onResponse or onErrorResponse.
     */
    private fun loadJournalItems(page: Int, pageSize: Int) {
        viewModel.currentContact?.let { contact ->
            val phoneNumbers = contact.phones
            if (phoneNumbers.isNullOrEmpty()) {
                noRecords = true
                return
            }
            journalItemsViewModel.getJournalRequest(phoneNumbers, page, pageSize)
        }
    }

    /**
     * Handles a history page. A non-empty page shows the history button, adds to the item total,
     * clears noRecords, advances page and refreshes the list. An empty page sets noRecords, which
     * stops further paging. Either way the loading flags and progress bar are cleared.
     */
    override fun onResponse(journalItems: ArrayList<JournalItem>) {
        viewModel.setHistoryError(false)
        if (!viewModel.historyAvailable.value && journalItems.isNotEmpty()) {
            viewModel.setHistoryAvailable(true)
        }
        if (journalItems.isNotEmpty()) {
            journalItemsSize += journalItems.size
            noRecords = false
            // Opening with open_history switches to history once records exist, unless it is
            // already shown.
            if (shouldOpenHistory){
                if (viewModel.page.value != ContactViewPage.HISTORY) {
                    viewModel.setPage(ContactViewPage.HISTORY)
                }
            }
            page++
            mAdapter?.notifyDataSetChanged()
        } else {
            noRecords = true
        }
        bind?.contactProgressBar?.visibility = View.GONE
        viewModel.setIsLoading(false)
        journalItemsViewModel.setLoading(false)
    }

    override fun noRequest() {
    }

    /**
     * Marks the history error and clears the loading state without advancing page or changing
     * noRecords.
     */
    override fun onErrorResponse(error: VolleyError) {
        viewModel.setHistoryError(true)
        Log.e(TAG,"Error getting Journal Data: ${error.description()}")
        bind?.contactProgressBar?.visibility = View.GONE
        viewModel.setIsLoading(false)
        journalItemsViewModel.setLoading(false)
    }

    /**
     * Handles the journal item returned from the request screen. When a position was remembered
     * and an item came back, that row is replaced. The position is reset, and the whole list is
     * refreshed in every case.
     */
    private fun registerContract() {
        journalRequestResultLauncher =
            registerForActivityResult(JournalRequestMinimalContract()) { journalItem ->
                if (rwItemPosition >= 0) {
                    journalItem?.let {
                        mAdapter?.updateJournalRequestItem(rwItemPosition, it)
                    }
                    rwItemPosition = RecyclerView.NO_POSITION
                }
                mAdapter?.notifyDataSetChanged()
            }
    }

    /**
     * The position argument is not forwarded; the update is keyed by requestId.
     */
    override fun updateJournalRequestCard(
        requestId: String?,
        position: Int,
        comment: String?,
        read: Boolean?
    ) {
        journalItemsViewModel.updateJournalRequestCard(requestId, comment, read)
    }

    override fun updateJournalRequestItem(journalItem: JournalItem) {
        journalItemsViewModel.updateJournalItem(journalItem)
    }

    override fun getItemViewType(position: Int): Int {
        return journalItemsViewModel.getViewType(position)
    }

    override fun getItemCount(): Int {
        return journalItemsViewModel.getCount()
    }

    override fun isLoading(): Boolean {
        return viewModel.isLoading.value
    }

    /**
     * An item that is both first and last in its group reports neither first nor last position,
     * from this method or the next.
     */
    override fun isItemInFirstPosition(position: Int): Boolean {
        return journalItemsViewModel.isItemInFirstPosition(position) && !journalItemsViewModel.isItemInLastPosition(
            position
        )
    }

    override fun isItemInLastPosition(position: Int): Boolean {
        return journalItemsViewModel.isItemInLastPosition(position) && !journalItemsViewModel.isItemInFirstPosition(
            position
        )
    }

    override fun isHeader(position: Int): Boolean {
        return journalItemsViewModel.isHeader(position)
    }

    override fun getJournalItem(position: Int): JournalItem? {
        return journalItemsViewModel.getItem(position)
    }

    /**
     * Always reports -1, because no recording player runs on this screen.
     */
    override fun getCallRecordingPlayerPlayStatus(adapterPosition: Int): Int {
        return -1
    }

    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        return journalItemsViewModel.getHeaderPositionForItem(itemPosition)
    }

    /**
     * A header without a date string gets an empty title.
     */
    override fun setHeaderTitle(headerPosition: Int): String {
        return journalItemsViewModel.getDateString(headerPosition) ?: ""
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.header_history_layout
    }

    /**
     * Non-header positions are ignored. A header with no date string is left unbound.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) {
        if (!isHeader(headerPosition)) {
            return
        }
        val dateStr = journalItemsViewModel.getDateString(headerPosition)
        if (dateStr != null)
            mAdapter?.setFloatingDateLayout(header, dateStr, firstPosition)
    }

    override fun getItemBackground(position: Int): Drawable? {
        // The view model supplies a drawable resource id, which is resolved against this
        // activity's theme.
        return ContextCompat.getDrawable(this, journalItemsViewModel.getItemBackground(position))
    }

    /**
     * Does nothing until a contact is loaded. Only the positive button deletes by contactId and
     * closes the screen; the negative button has no listener and just dismisses the dialog.
     */
    internal fun removeContact() {
        viewModel.currentContact?.also { contact ->
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setNegativeButton(getString(R.string.confirm_delete_string), null)
                .setPositiveButton(getString(R.string.delete)) { _, _ ->
                    contact.also {
                        MightyCallApplication.getInstance().contactsManager.deleteContactWithId(it.contactId)
                        finish()
                    }
                }
                .setTitle(R.string.delete_contact)
                .setMessage(R.string.delete_confirm)
                .show()

        }
    }

    /**
     * Sends the name and the chosen items as plain text to the app the user picks.
     */
    private fun shareContact(contactName: String) {
        // Example: a name of "Ann Lee" with two checked items gives three lines of text, the name
        // first and then each checked item's text in list order.
        val lines = listOf(contactName) + viewModel.sharingList.value.filter { it.selected }.map { it.text }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, lines.joinToString("\n"))
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
    }

    /**
     * The number goes to the dialpad of the main screen, and this screen closes.
     */
    private fun callPhone(phone: String) {
        // finish() runs right after the call is handed to the router, whatever the router does
        // with it.
        Router.makeCall(phone)
        finish()
    }

    private fun sendSMS(phone: String) {
        // The third argument is the negation of the user's isSMSLocked flag.
        Router.createSMS(phone, null, !MightyCallApplication.getInstance().user.isSMSLocked)
    }

    /**
     * Without a mail app the tap does nothing.
     */
    private fun sendEmail(email: String) {
        val intent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type limits the chooser to apps that handle mail. The subject and
        // body are left empty.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        try {
            startActivity(Intent.createChooser(intent, ""))
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Tells the contact lists, which listen for the contacts manager's update, to redraw.
     */
    private fun sendChangeContactBroadcast() {
        // The Change_Contact extra marks this broadcast as coming from a contact edit.
        val intent = Intent(ContactsManager.CONTACTS_UPDATED_ACTION)
        intent.putExtra("Change_Contact", true)
        sendBroadcast(intent)
    }

    /**
     * Saves only when a network is available; otherwise it shows a failure crouton whose action
     * calls saveContact again. A save that returns an error shows the same retry crouton. Success
     * shows a saved notice, broadcasts the contact change and closes the screen.
     */
    private fun saveContact() {
        // Hides the keyboard first so that it doesn't cover the crouton shown next.
        UIHelper.hideKeyboard(this)
        if (!isNetworkAvailable()) {
            val msg = getString(R.string.internet_required)
            NotificationInternalHelper.showCroutonFail(this, msg, { saveContact() }, null, null, null, true)
        } else {
            viewModel.saveContact { result ->
                result.error?.also { errorMsg ->
                    NotificationInternalHelper.showCroutonFail(this, errorMsg,
                         { saveContact() },
                        null, null, null, true)
                }?:run{
                    NotificationInternalHelper.showCroutonSuccess(this, getString(R.string.saved))
                    sendChangeContactBroadcast()
                    finish()
                }
            }
        }
    }


}
