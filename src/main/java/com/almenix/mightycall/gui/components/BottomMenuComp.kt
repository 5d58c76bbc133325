/*
 * Wraps a BottomNavigationView and a separate menu button. Taps on either are forwarded to an
 * OnBottomMenuListener. Item taps map to MCFragments values, while the menu button calls the
 * listener's Boolean overload. setSelectedFragment syncs the highlighted item from outside and
 * uses currentId to skip redundant selection. setVisibility is overridden to animate the inner
 * menu's height between zero and defaultHeight. It does not call super, so the component's own
 * visibility flag is left unchanged. setOnBottomMenuListener must be called before any tap, or the
 * lateinit listener throws.
 */
package com.almenix.mightycall.gui.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router.MCFragments
import com.almenix.mightycall.util.MightyCallUtils

class BottomMenuComp : ConstraintLayout{

    private lateinit var menu: BottomNavigationView
    private lateinit var menuButton: ImageButton
    private lateinit var listener: OnBottomMenuListener
    /**
     * Item id last selected, either by a user tap or by setSelectedFragment.
     */
    private var currentId = 0
    private var defaultHeight = 0
    /**
     * Starts at 0, which equals View.VISIBLE, so a first setVisibility(View.VISIBLE) call does not
     * animate.
     */
    private var visibilityState: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.comp_bottom_menu, this)

        menu = findViewById(R.id.bottomNavigationView)
        menuButton = findViewById(R.id.main_menu_imageBtn)

        //Height of the menu in pixels
        defaultHeight = MightyCallUtils.convertDpToPixel(56f)
        setupEvents()
    }

    private fun setupEvents() {
        // Returning true highlights the tapped item. Returning false for unknown ids leaves the
        // highlight unchanged.
        menu.setOnNavigationItemSelectedListener {
            currentId = it.itemId
            when(it.itemId){
                R.id.history -> {
                    listener.onBottomMenuItemClicked(MCFragments.HISTORY)
                    true
                }

                R.id.activities -> {
                    listener.onBottomMenuItemClicked(MCFragments.ACTIVITIES)
                    true
                }

                R.id.contacts -> {
                    listener.onBottomMenuItemClicked(MCFragments.CONTACTS)
                    true
                }
                else -> false
            }
        }

        // Reselecting the current item does nothing
        menu.setOnNavigationItemReselectedListener {

        }

        menuButton.setOnClickListener {
            listener.onBottomMenuItemClicked(true)
        }

    }

    fun setStatus(status : Boolean){
        if(status)
            menuButton.setImageResource(R.drawable.main_menu_on)
        else
            menuButton.setImageResource(R.drawable.main_menu_off)
    }

    fun setSelectedFragment(fragment: MCFragments){
        val id = getItemIdByFragment(fragment)
        // Setting selectedItemId fires the selection listener above, which calls back into the
        // listener. Skipping an id that is already selected avoids that repeat callback. Fragments
        // without a tab map to R.id.menuItem.
        if(id != currentId)
            menu.selectedItemId = id

        currentId = id
    }

    fun setOnBottomMenuListener(listener: OnBottomMenuListener){
        this.listener = listener
    }

    private fun getItemIdByFragment(fragment: MCFragments) : Int {

        return when(fragment){
            MCFragments.HISTORY -> {
                R.id.history
            }
            MCFragments.ACTIVITIES -> {
                R.id.activities
            }
            MCFragments.CONTACTS -> {
                R.id.contacts
            }

            else -> {
                R.id.menuItem
            }

        }
    }

    override fun setVisibility(visibility : Int){
        val animator : ValueAnimator?

        when(visibility){
            // VISIBLE grows the height from 0 to defaultHeight (56dp converted to pixels). GONE
            // and INVISIBLE shrink it back to 0.
            View.VISIBLE -> animator = { ValueAnimator.ofInt(0, defaultHeight) }()
            View.GONE,View.INVISIBLE -> animator = { ValueAnimator.ofInt(defaultHeight, 0) }()
            else -> animator = null
        }

        // Animates only when the requested state differs, so repeated calls with the same value
        // start no new animation.
        if(visibilityState != visibility) {
            animator!!.addUpdateListener {
                val params = menu.layoutParams
                // Each animation frame writes the interpolated height back into the menu's layout
                // params, which triggers a relayout.
                params.height = it.animatedValue as Int
                menu.layoutParams = params
            }

            animator.duration = 150
            animator.start()

            visibilityState = visibility
        }
    }

}
