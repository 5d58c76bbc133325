/*
 * Shows one user's activities. The User parcelable arrives in the launching intent under this
 * class's canonical name and supplies the toolbar title, and an ActivitiesFragment fills the
 * container. A floating keypad button records an analytics event and asks the router to open the
 * dialpad. Back press hides the keyboard and finishes.
 */
package com.almenix.mightycall.gui

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.github.clans.fab.FloatingActionButton
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils

import androidx.appcompat.app.AppCompatActivity

class UserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        val toolbar = findViewById<Toolbar>(R.id.user_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // Launchers must put this extra, because a missing one cannot be held in this non-null
        // User.
        val user: User = intent.getParcelableExtra<User>(javaClass.canonicalName)
        actionBar?.apply {
            title = user.fullName
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
            elevation = 0f
        }
        val activitiesFragment = ActivitiesFragment()
        supportFragmentManager.beginTransaction().apply {
            add(R.id.user_container, activitiesFragment)
            // Allows state loss, so the commit is not rejected if state was already saved.
            commitAllowingStateLoss()
        }
        findViewById<FloatingActionButton>(R.id.fab_keypad_user_activities).apply {
            setImageResource(R.drawable.float_but_56dp_green)
            setOnClickListener {
                MixpanelManager.getInstance().record("Floating_Phone", "UI", "Activities", "Current_Tab", "User")
                Router.instance.openDialpad()
            }
        }
    }

    /**
     * Finishes directly after hiding the keyboard, without calling the superclass handler.
     */
    override fun onBackPressed() {
        MightyCallUtils.hideKeyboard(this)
        finish()
    }
}
