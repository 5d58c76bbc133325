/*
 * Builds the screen for creating a new contact in Jetpack Compose, with two pages: the contact
 * form and a storage picker. The view model's `page` flow chooses which page is shown. All field
 * values live in `AddContactViewModel` flows. The composables read them with `collectAsState` and
 * send edits back through its setters. `onCreate` fills fields from intent extras, checks the
 * contacts limit and then sets the content. Saving runs from the Save button, through an optional
 * disclosure dialog, to `doSaveContact`, whose callback reports the result, navigates or returns a
 * result, and finishes the activity.
 */
package com.almenix.mightycall.ui.contacts.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.android.volley.NetworkError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.compose.components.inputs.InputPhoneOutlined
import com.almenix.mightycall.ui.compose.components.inputs.InputTextOutlined
import com.almenix.mightycall.ui.compose.components.progressbars.SimpleProgress
import com.almenix.mightycall.ui.compose.components.radio.RadioRow
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyButtonColors
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.almenix.mightycall.util.ext.isValidPhoneNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber

class ContactAddActivity : AppCompatActivity(), MixPanelInt {

    /**
     * Set from the FROM_NEW_THREAD extra in loadExtras; after a successful save it decides between
     * returning an activity result and opening the contacts view.
     */
    private var fromNewThread = false

    private val TAG = TG

    val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }
    /**
     * Lazy, so it is first built when the Save button checks the disclosure flag.
     */
    val appPrefs by lazy { AppPrefs(app.prefs) }

    /**
     * Scoped to this activity by `viewModels()`, so form state outlives configuration changes.
     */
    val viewModel: AddContactViewModel by viewModels()

    override val CATEGORY: String = "UI"

    override val SCREEN: String = "Contacts_Card_Add"

    /**
     * The outer column uses SpaceBetween and a weighted scrolling inner column, which keeps the
     * Save button pinned below the form however long the phone list grows.
     */
    @Composable
    fun AddContactPage() = Scaffold(
        topBar = { TopBar(stringResource(R.string.new_contact)) { goBack() } },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            val context = LocalContext.current
            val scrollState = rememberScrollState()
            // Combined with allowEditing to enable the Save button.
            val contactSaveEnabled by viewModel.contactSaveEnabled.collectAsState()
            // Only used in the debug log below; reading it subscribes this scope to that flow.
            val phonesChanged by viewModel.phonesChanged.collectAsState()
            val email by viewModel.email.collectAsState()
            val emailError by viewModel.emailError.collectAsState()
            val firstName by viewModel.firstName.collectAsState()
            val lastName by viewModel.lastName.collectAsState()
            val comment by viewModel.comment.collectAsState()
            val storage by viewModel.storage.collectAsState()
            val image by viewModel.contactPhoto.collectAsState()
            val progress by viewModel.progress.collectAsState()
            val focusLastPhone by viewModel.focusLastPhone.collectAsState()

            // Shown above the form while the view model reports work in progress.
            if (progress) SimpleProgress()

            // weight(1f) gives this column all height left over after the button, and only this
            // part scrolls.
            Column(
                Modifier
                    .padding(start = 16.dp, end = 16.dp)
                    .weight(1f)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(16.dp))

                // Tapping the avatar here only records an analytics event.
                ContactAvatar(image) { mixpanelRecord("Avatar_Click") }

                Spacer(Modifier.height(8.dp))

                // The trailing delete icon appears only for non-blank text, and tapping it sets
                // the name to an empty string.
                InputTextOutlined(
                    editLabel = stringResource(R.string.first_name),
                    editText = firstName,
                    editable = viewModel.allowEditing,
                    showTrailingIcon = firstName.isNotBlank(),
                    trailingIcon = { DeleteIconButton { viewModel.setFirstName("") } },
                    onEditChange = { value -> viewModel.setFirstName(value) },
                )

                InputTextOutlined(
                    editLabel = stringResource(R.string.last_name),
                    editText = lastName,
                    editable = viewModel.allowEditing,
                    showTrailingIcon = lastName.isNotBlank(),
                    trailingIcon = { DeleteIconButton { viewModel.setLastName("") } },
                    onEditChange = { value -> viewModel.setLastName(value) },
                )

                // Logs on every recomposition of this scope.
                Log.d(TAG, "phonesChanged = $phonesChanged")

                // Focus goes to the last phone row when the view model asks for it
                val requester = FocusRequester()

                // One input row per phone entry. The label suffix is empty for the first row and
                // the 1-based index plus a space otherwise, so index 2 gets "3 " appended.
                for (indexedValue in viewModel.phones.withIndex()) {
                    val number = if (indexedValue.index == 0) "" else "${indexedValue.index + 1} "
                    val isLast = indexedValue.index + 1 == viewModel.phones.size
                    // The add button shows only on the last row, and only when that row is
                    // non-blank, has no error and there are fewer than 25 rows. With 25 rows it
                    // never appears.
                    val canAddPhone = isLast &&
                        indexedValue.value.error.isBlank() &&
                        viewModel.phones.size < 25 &&
                        indexedValue.value.phone.isNotBlank()

                    // Only the last row carries the focus requester, so a focus request lands on
                    // the newest phone field.
                    Column(
                        if (isLast) Modifier.fillMaxWidth().focusRequester(requester)
                        else Modifier.fillMaxWidth()
                    ) {
                        // Positional arguments in order: label, value, editable, error, add-button
                        // flag, add icon, delete-button flag, delete icon, then the edit callback.
                        // The delete button shows on every row but the first, and on the first
                        // only when it holds a number.
                        InputPhoneOutlined(
                            "${stringResource(R.string.phone)}$number",
                            indexedValue.value.phone,
                            viewModel.allowEditing,
                            indexedValue.value.error,
                            canAddPhone,
                            {
                                AddRowIconButton {
                                    viewModel.addPhone(true)
                                    mixpanelRecord("Add_Number")
                                }
                            },
                            indexedValue.index > 0 || indexedValue.value.phone.isNotBlank(),
                            {
                                DeleteIconButton(indexedValue.value.error.isNotBlank()) {
                                    // The first row is only ever cleared, never removed, so at
                                    // least one phone row remains. A filled later row is cleared
                                    // first, and a second tap on the now-empty row deletes it.
                                    if (indexedValue.index == 0) {
                                        viewModel.setPhone(0, "")
                                    } else if (indexedValue.value.phone.isNotBlank()) {
                                        viewModel.setPhone(indexedValue.index, "")
                                        mixpanelRecord("Clear_Number")
                                    } else {
                                        viewModel.deletePhone(indexedValue.index)
                                        mixpanelRecord("Delete_Number")
                                    }
                                }
                            },
                        ) { edited -> viewModel.setPhone(indexedValue.index, edited) }
                    }
                }

                // SideEffect runs after the composition is applied, so the requester is attached
                // to the last row before focus is requested. Clearing the flag stops the request
                // repeating on later recompositions.
                if (focusLastPhone) {
                    SideEffect {
                        requester.requestFocus()
                        viewModel.clearFocusLastPhone()
                    }
                }

                // The email error drives both the field's error text and a flag passed to the
                // delete icon.
                InputTextOutlined(
                    editLabel = stringResource(R.string.email),
                    editText = email,
                    editable = viewModel.allowEditing,
                    error = emailError,
                    showTrailingIcon = email.isNotBlank(),
                    trailingIcon = {
                        DeleteIconButton(emailError.isNotBlank()) { viewModel.setEmail("") }
                    },
                    onEditChange = { value -> viewModel.setEmail(value) },
                )

                InputTextOutlined(
                    editLabel = stringResource(R.string.comment),
                    editText = comment,
                    editable = viewModel.allowEditing,
                    multiLine = true,
                    showTrailingIcon = comment.isNotBlank(),
                    trailingIcon = { DeleteIconButton { viewModel.setComment("") } },
                    onEditChange = { value -> if (value.length <= 900) viewModel.setComment(value) },
                )

                // Read-only but clickable field that shows the chosen storage. Tapping it switches
                // to the SAVE_TO page, and the `when` covers both ContactStorage values.
                InputTextOutlined(
                    editLabel = stringResource(R.string.saving_to),
                    editText = when (storage) {
                        ContactStorage.OWN -> stringResource(id = R.string.saving_to_own)
                        ContactStorage.NATIVE -> stringResource(id = R.string.saving_to_native)
                    },
                    editable = false,
                    clickable = true,
                ) {
                    viewModel.setPage(ContactAddPage.SAVE_TO)
                    mixpanelRecord("Saving_To")
                }

                Spacer(Modifier.height(8.dp))
            }

            Button(
                onClick = {
                    // Saving to own storage needs the disclosure to be accepted first
                    if (if (storage == ContactStorage.OWN) appPrefs.mcContactsDisclosureAccepted else true) {
                        doSaveContact()
                    } else {
                        // A null app name becomes an empty string, filled into both format
                        // arguments of the disclosure text.
                        val appName = PolicyManager.appName ?: ""
                        AlertDialog.Builder(context)
                            .setMessage(app.getString(R.string.contacts_disclosure, appName, appName).format())
                            .setPositiveButton(app.getString(R.string.agree)) { _, _ ->
                                appPrefs.mcContactsDisclosureAccepted = true
                                // Agreeing stores the flag before saving, so later saves to own
                                // storage skip the dialog. Disagreeing only dismisses it and
                                // nothing is saved.
                                doSaveContact()
                            }
                            .setNegativeButton(app.getString(R.string.disagree), null)
                            .show()
                    }
                },
                modifier = Modifier
                    .semantics { testTag = "button_save" }
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                enabled = viewModel.allowEditing && contactSaveEnabled,
                shape = RoundedCornerShape(8.dp),
                colors = mightyButtonColors(),
            ) {
                Text(stringResource(R.string.save))
            }
        }
    }

    /**
     * Storage picker page. Choosing either radio row stores the choice and returns to the form at
     * once, while the top bar's back action returns without changing it.
     */
    @Composable
    fun SaveToPage() = Scaffold(
        topBar = {
            TopBar(stringResource(R.string.saving_to_title)) { viewModel.setPage(ContactAddPage.ADD_CONTACT) }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            val scrollState = rememberScrollState()
            val storage by viewModel.storage.collectAsState()

            Column(
                Modifier
                    .padding(start = 16.dp, end = 16.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(16.dp))

                RadioRow(storage == ContactStorage.OWN, stringResource(R.string.saving_to_own)) {
                    viewModel.setStorage(ContactStorage.OWN)
                    viewModel.setPage(ContactAddPage.ADD_CONTACT)
                    mixpanelRecord("Saving_To_Own")
                }

                RadioRow(storage == ContactStorage.NATIVE, stringResource(R.string.saving_to_native)) {
                    viewModel.setStorage(ContactStorage.NATIVE)
                    viewModel.setPage(ContactAddPage.ADD_CONTACT)
                    mixpanelRecord("Saving_To_Native")
                }

                Spacer(Modifier.height(16.dp))
            }
        }
    }

    /**
     * The callback receives the save result. A non-blank error shows a failure message and returns
     * early, leaving the activity open so the user can retry. Otherwise any saved contact is
     * reported, added to the local store and passed on; any intent in the result is started; and
     * the activity finishes. If the result has no error, contact or intent, the activity simply
     * finishes.
     */
    fun doSaveContact() {
        viewModel.saveContact { result ->
            mixpanelRecord("Save")
            (result.error ?: "").let { error ->
                if (error.isNotBlank()) {
                    NotificationInternalHelper.showCroutonFail(this, error)
                    return@saveContact
                }
            }

            result.contact?.let { contact ->
                NotificationInternalHelper.showCroutonSuccess(this, getString(R.string.contact_saved))
                app.contactsManager.addContactToRealm(contact)
                // When opened from a new thread, the caller gets the display name back under the
                // same key that may have prefilled the form. Otherwise the contacts view opens on
                // the new contact.
                if (fromNewThread) {
                    val intent = Intent()
                    intent.putExtra("CreateContactContract.Key", contact.displayName)
                    setResult(RESULT_OK, intent)
                } else {
                    val intent = Intent(applicationContext, Router.getContactsViewClass())
                    intent.putExtra("contact_id", contact.contactId)
                    intent.putExtra("Contacts.ADD_CONTACT", true)
                    startActivity(intent)
                }
            }

            result.intent?.let { startActivity(it) }
            finish()
        }
    }

    /**
     * Calls the superclass back handling directly, skipping this class's page check, so it always
     * leaves the screen. It then plays the slide-back animation and shows the menu again.
     */
    fun goBack() {
        super.onBackPressed()
        mixpanelRecord("Back")
        overridePendingTransition(R.anim.anim_nav_slide_back_exit, R.anim.anim_nav_slide_back_enter)
        Router.setMenuVisibility(true)
    }

    /**
     * The Key extra fills the first phone row when TelephonyManager judges it a valid number, and
     * the first name otherwise. The phone extra is applied afterwards, so it overrides row 0 if
     * both are present.
     */
    private fun loadExtras() {
        fromNewThread = intent.getBooleanExtra("CreateContactContract.FROM_NEW_THREAD", false)
        if (intent.hasExtra("CreateContactContract.Key")) {
            intent.getStringExtra("CreateContactContract.Key")?.let { key ->
                val tm = getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager
                if (key.isValidPhoneNumber(tm)) {
                    viewModel.setPhone(0, key)
                } else {
                    viewModel.setFirstName(key)
                }
            }
        }

        if (intent.hasExtra("phone")) {
            intent.getStringExtra("phone")?.let { phone ->
                viewModel.setPhone(0, phone.stripPhoneNumber())
            }
        }

        if (intent.hasExtra("email")) {
            intent.getStringExtra("email")?.let { email ->
                viewModel.setEmail(email)
            }
        }
    }

    /**
     * On the SAVE_TO page, back returns to the form instead of leaving the activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (viewModel.page.value == ContactAddPage.ADD_CONTACT) {
            goBack()
        } else {
            viewModel.setPage(ContactAddPage.ADD_CONTACT)
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.applyDayNight()

        // Runs before setContent, so the first composition already shows the prefilled values.
        loadExtras()

        // Over the contacts limit, a non-cancellable notice is shown and allowEditing is cleared.
        // That makes every field read-only and disables Save, but the screen stays open.
        if (MightyCallApplication.getInstance().contactsManager.isLimitExceeded) {
            DialogHelper.showDialog(
                this,
                null,
                getString(R.string.contacts_limit),
                getString(R.string.ok),
                false,
                null,
                null
            )
            mixpanelRecord("Popup_Limit")
            viewModel.allowEditing = false
        }

        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true },
                    color = MaterialTheme.colors.background
                ) {
                    // Recomposes to the other page whenever the view model's page value changes.
                    val page by viewModel.page.collectAsState()
                    when (page) {
                        ContactAddPage.ADD_CONTACT -> {
                            AddContactPage()
                        }
                        ContactAddPage.SAVE_TO -> {
                            SaveToPage()
                        }
                    }
                }
            }
        }

        // A launch from a shortcut is recorded separately. It finishes at once when stored
        // credentials or the current user are missing; other launches record a page view.
        if (intent.getBooleanExtra("Contacts.ADD_CONTACT_FROM_SHORTCUT", false)) {
            AnalyticsManager.getInstance().record(
                "Create_New_Contact",
                "Shortcut",
                "New_Contact"
            )
            com.almenix.mightycall.util.Log.d(TAG, "from shortcut")
            val user = MightyCallApplication.getInstance().user
            if (!AuthProvider.isUserCredentialsExist(this) || user == null) finish()
        } else {
            mixpanelRecord("Page_View")
        }

        // Missing network only shows an error notice and does not block the form.
        if (!isNetworkAvailable())
            NotificationInternalHelper.showNetworkError(this, NetworkError(), null)
    }
}
