/*
 * Hosts a contacts fragment under a toolbar with an up arrow, and shows a floating keypad button
 * only when the activity was opened for a call consult or a call transfer. onCreate adds the
 * fragment, reads the two mode flags from the intent, and then calls setupView, which depends on
 * those flags. Pressing the button opens the dialpad, schedules a local broadcast 300 ms later,
 * records an analytics event with the fragment's current tab, and finishes the activity.
 * setFabVisibility lets other code hide the button, or show it again but only in one of the two
 * modes.
 */
package com.almenix.mightycall.gui.contacts

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.github.clans.fab.FloatingActionButton
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.MightyCallUtils

class ContactsActivity : AppCompatActivity() {

    private var contactsFragment: ContactsFragment? = null
    private lateinit var fab: FloatingActionButton

    var isConsult = false
    var isTransfer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contacts)

        setSupportActionBar(findViewById<Toolbar>(R.id.contacts_toolbar))

        supportActionBar?.run {
            setTitle(R.string.activities_contacts_title)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
        }

        contactsFragment = ContactsFragment()

        val transaction = supportFragmentManager.beginTransaction()

        // The fragment was created just above, so the non-null assertion holds here.
        transaction.add(R.id.contacts_container, contactsFragment!!)
        // If the activity state is already saved, this commit can be lost instead of throwing,
        // which leaves the container empty.
        transaction.commitAllowingStateLoss()

        // Both flags default to false when the extras are missing, and setupView below reads them
        // for the button's first visibility.
        isConsult = intent.getBooleanExtra(FROM_CALL_CONSULT, false)
        isTransfer = intent.getBooleanExtra(FROM_CALL_TRANSFER, false)

        setupView()
    }

    private fun setupView() {
        fab = findViewById(R.id.fab_keypad)
        fab.setImageResource(R.drawable.float_but_56dp_blue)
        fab.setOnClickListener(View.OnClickListener {

            // The tab is read at click time, so analytics records whichever tab is showing at that
            // moment.
            fabButtonClicked(contactsFragment!!.currentTab, isConsult, isTransfer)

        })

        if (!isConsult && !isTransfer)
            fab.visibility = View.GONE
        else
            fab.visibility = View.VISIBLE
    }

    /**
     * Hides the keyboard and closes the activity directly, without calling super.
     */
    override fun onBackPressed() {
        MightyCallUtils.hideKeyboard(this)
        finish()
    }

    /**
     * True shows the button only in consult or transfer mode, while false always hides it.
     */
    fun setFabVisibility(state: Boolean) {
        if (state) {
            if (isTransfer || isConsult)
                fab.visibility = View.VISIBLE
        } else
            fab.visibility = View.GONE
    }

    private val CATEGORY = "UI"
    private val SCREEN = "Contacts_list"

    private fun fabButtonClicked(currentTab: String, isConsult: Boolean, isTransfer: Boolean) {
        Router.getInstance().openDialpad()

        // Consult takes priority when both flags are set, and no broadcast is sent when neither is
        // set. The delayed post runs after finish() below.
        when {
            isConsult -> Handler().postDelayed({
                sendAddCallBroadCast()
            }, 300)
            isTransfer -> Handler().postDelayed({
                sendTransferCallBroadCast()
            }, 300)
        }

        MixpanelManager.getInstance().record("Floating_Phone", CATEGORY, SCREEN, "Current_Tab",
                currentTab)

        MightyCallUtils.hideKeyboard(this)
        finish()
    }

    /**
     * Receivers must listen for this exact action string, and the broadcast stays within the app
     * process.
     */
    private fun sendAddCallBroadCast() {
        val intent = Intent()
        intent.action = "add_call"
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendTransferCallBroadCast() {
        val intent = Intent()
        intent.action = "transfer_call"
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    companion object {
        const val PARTIES = "PARTIES"
        const val FROM_CALL_CONSULT = "FROM_CALL_CONSULT"
        const val FROM_CALL_TRANSFER = "FROM_CALL_TRANSFER"
    }
}
