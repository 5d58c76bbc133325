/*
 * Hosts the contacts list fragment and a floating phone button that leaves this screen for a
 * dialpad. onCreate reuses a ContactsFragment already in the container, as after recreation, or
 * adds a new one. It then reads two call flags from the intent, and only after that calls
 * setupView, which needs both the fragment and the flags. The flags decide whether the button is
 * shown and which dialpad state a click commits. Every exit path hides the keyboard and finishes
 * the activity.
 */
package com.almenix.mightycall.ui.contacts

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.dialpad.DialpadState
import com.almenix.mightycall.util.UIHelper

class ContactsActivity : AppCompatActivity() {

    private val CATEGORY = "UI"
    private val SCREEN = "Contacts_list"

    private lateinit var fab: FloatingActionButton

    private var contactsFragment: ContactsFragment? = null

    /**
     * Set from the FROM_CALL_CONSULT extra in onCreate; when true, a button click starts an added
     * call rather than a transfer.
     */
    var isConsult = false
    private var isTransfer = false

    private fun fabButtonClicked(currentTabTitle: String?, isConsult: Boolean, isTransfer: Boolean) {
        // Consult takes priority if both flags are set; with neither, no state is committed and
        // the plain dialpad is opened instead.
        when {
            isConsult -> CallStateManager.setDialpadState(DialpadState.ADD_CALL).commit()
            isTransfer -> CallStateManager.setDialpadState(DialpadState.TRANSFER_CALL).commit()
            else -> {
                Router.openDialpad()
            }
        }

        AnalyticsManager.getInstance().record(
            "Floating_Phone",
            CATEGORY,
            SCREEN,
            "Current_Tab",
            currentTabTitle
        )

        UIHelper.hideKeyboard(this)
        finish()
    }

    companion object {

        const val PARTIES = "PARTIES"
    }

    private fun setupView() {
        fab = findViewById(R.id.fab_add) as FloatingActionButton

        fab.setOnClickListener {
            // contactsFragment is assigned in onCreate before setupView runs, so it is set by the
            // time any click arrives.
            fabButtonClicked(
                contactsFragment!!.currentTab,
                isConsult,
                isTransfer
            )
        }

        if (isConsult || isTransfer)
            fab.visibility = View.VISIBLE
        else
            fab.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        UIHelper.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
        contactsFragment = supportFragmentManager.findFragmentById(R.id.contacts_container) as? ContactsFragment
        if (contactsFragment == null) {
            contactsFragment = ContactsFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.contacts_container, contactsFragment!!, null)
            transaction.commit()
        }

        isConsult = intent.getBooleanExtra("FROM_CALL_CONSULT", false)
        isTransfer = intent.getBooleanExtra("FROM_CALL_TRANSFER", false)
        setupView()
    }

    /**
     * Showing still depends on the call flags, so outside a consult or transfer the button stays
     * hidden even when asked to show. Hiding always applies. fab must already be set by setupView.
     */
    fun setFabVisibility(isVisible: Boolean) {
        if (isVisible) {
            if (isTransfer || isConsult) fab.visibility = View.VISIBLE
        } else fab.visibility = View.GONE
    }
}
