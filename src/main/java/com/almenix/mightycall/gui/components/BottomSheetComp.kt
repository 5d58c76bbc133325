/*
 * A custom ConstraintLayout that inflates a bottom sheet menu and drives it through a Material
 * BottomSheetBehavior. The menu holds navigation items, a presence switch, a title, an avatar, and
 * logout and feedback buttons. Clicks are mapped to enum values and sent to one registered
 * listener, after which the sheet collapses. show() makes the view visible and expands the sheet.
 * Collapse or hide, reported back through the behavior callback, sets the whole view GONE, so
 * visibility follows the sheet state. The overlay fades with the slide offset, and tapping it
 * collapses the sheet.
 */
package com.almenix.mightycall.gui.components

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router

/**
 *
 * Example Usage
 * <com.almenix.mightycall.gui.components.BottomSheetComp
 *      android:id="@+id/bottomSheet"
 *      android:visibility="gone"
 *      android:layout_width="match_parent"
 *      android:layout_height="match_parent"
 * />
 *
 * bottomSheet.setOnBottomSheetListener(listener);
 * bottomSheet.show();
 * bottomSheet.hide();
 * bottomSheet.setTitle(title);
 * bottomSheet.setAvatar(imageUrl);
 * bottomSheet.selectMenuItem(fragment);
 * ---------------------------------------------------------------------------
 * @description
 * Bottom sheet menu component. Button and menu clicks are forwarded to the
 * OnBottomSheetListener instead of being handled here.
 */
class BottomSheetComp : ConstraintLayout {
    private lateinit var overlay: ImageView
    private lateinit var dashboardButton: LinearLayout
    private lateinit var accountButton: LinearLayout
    private lateinit var settingsButton: LinearLayout
    private lateinit var logoutButton: ImageButton
    private lateinit var feedbackButton: Button
    private lateinit var statusSwitch: SwitchCompat
    private lateinit var statusTitle: TextView
    private lateinit var title: TextView
    private lateinit var avatar: ImageView
    private lateinit var sheetContainer: CoordinatorLayout
    /**
     * Attached to the same bottom_sheet view as sheetMenuContainer; with a peek height of 0, the
     * collapsed state sits fully off-screen.
     */
    private lateinit var sheetMenu: BottomSheetBehavior<ConstraintLayout>
    private lateinit var sheetMenuContainer: ConstraintLayout

    interface OnBottomSheetListener {
        fun onBottomSheetClicked(button: BottomSheetButtons)
        fun onBottomSheetMenuClicked(fragment: Router.MCFragments)
        /**
         * Receives the raw BottomSheetBehavior state constants, including the intermediate
         * dragging and settling states.
         */
        fun onBottomSheetStateChanged(state: Int)
        /**
         * True corresponds to the available label and false to the do-not-disturb label, as set by
         * setPresenceStatus and onSwitchListener.
         */
        fun onBottomSheetStatusChanged(state: Boolean)
    }

    enum class BottomSheetButtons {
        LOGOUT,
        FEEDBACK,
        PROFILE
    }

    /**
     * Only one listener is held; setting another replaces it. While it is null, every click
     * handler returns early without collapsing the sheet.
     */
    private var listener: OnBottomSheetListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The two shorter constructors delegate here, so init runs exactly once whichever constructor
     * the inflater uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Init
     * this will basically fill up the children view of parent.
     * @param context
     */
    private fun init(context: Context) {
        // Inflation attaches the layout to this view, which is what lets the findViewById calls
        // below find the children, so it must come first.
        View.inflate(context, R.layout.comp_bottom_sheet, this)
        overlay = findViewById(R.id.overlay) as ImageView
        dashboardButton = findViewById(R.id.bottomSheetButtonDashboard) as LinearLayout
        accountButton = findViewById(R.id.bottomSheetButtonAccount) as LinearLayout
        settingsButton = findViewById(R.id.bottomSheetButtonSettings) as LinearLayout
        logoutButton = findViewById(R.id.bottomSheetLogOut) as ImageButton
        feedbackButton = findViewById(R.id.bottomSheetButtonFeedback) as Button
        statusSwitch = findViewById(R.id.bottomSheetSwitch) as SwitchCompat
        statusTitle = findViewById(R.id.bottomSheetStatusText) as TextView
        title = findViewById(R.id.bottomSheetsTitle) as TextView
        avatar = findViewById(R.id.bottomSheetAvatar) as ImageView
        sheetContainer = findViewById(R.id.bottom_sheet_container) as CoordinatorLayout
        // BottomSheetBehavior.from throws if the view is not a CoordinatorLayout child carrying a
        // bottom sheet behavior, so the layout must provide one.
        sheetMenu = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet) as ConstraintLayout)
        sheetMenuContainer = findViewById(R.id.bottom_sheet) as ConstraintLayout

        // peek height as zero
        sheetMenu.peekHeight = 0
        // Allows STATE_HIDDEN, which the state callback treats the same as collapsed.
        sheetMenu.isHideable = true

        // Listeners are wired before the initial state is set.
        setupEvents()
        // Starting collapsed with zero peek keeps the sheet off-screen until show() expands it.
        sheetMenu.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun setOnBottomSheetListener(listener: OnBottomSheetListener) {
        this.listener = listener
    }

    /*
    * This is to show the bottom sheet menu, by default it is always hidden
    */
    fun show() {
        // Visibility must be restored before expanding, because the state callback sets this view
        // GONE whenever the sheet collapses or hides.
        this.visibility = View.VISIBLE
        sheetMenu.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hide() {
        // Only the state is changed here; the callback makes the view GONE once the collapsed
        // state is reported.
        sheetMenu.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun setTitle(title: String) {
        // The size is reset to 20sp on every call, so a shrink to 18sp from an earlier long title
        // does not carry over.
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
        this.title.text = title
        // Use a smaller text size when the title takes more than one line, once it has been laid out
        this.title.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself, so the line check runs only on the first draw after
                // this call.
                this@BottomSheetComp.title.viewTreeObserver.removeOnPreDrawListener(this)
                if (this@BottomSheetComp.title.lineCount > 1) {
                    this@BottomSheetComp.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                    // Returning false cancels this draw so the next pass uses the smaller size; a
                    // title that wraps to 2 lines at 20sp is redrawn at 18sp and is not checked
                    // again.
                    return false
                }
                return true
            }
        })
    }

    fun setPresenceStatus(status: Boolean) {
        // First turned off the listener, so that we wont create accidental call.
        statusSwitch.setOnCheckedChangeListener(null)
        statusSwitch.isChecked = status
        // The same onSwitchListener instance is reattached, so later user toggles are forwarded
        // again.
        statusSwitch.setOnCheckedChangeListener(onSwitchListener)
        // Unlike onSwitchListener, this updates the label even when no listener is registered.
        if (status) statusTitle.text = context.getString(R.string.presence_available)
        else statusTitle.text = context.getString(R.string.presence_dnd)
    }

    fun setAvatar(imageUrl: String?) {
        // Shows the placeholder drawable while loading and crops the result into a circle.
        Glide
            .with(this)
            .load(imageUrl)
            .placeholder(R.drawable.ic_i_40_team_member)
            .circleCrop()
            .into(avatar)
    }

    fun selectMenuItem(item: Router.MCFragments) {
        // Context.getColor needs API 23; on older devices nothing changes and earlier highlights
        // stay as they were.
        if (Build.VERSION.SDK_INT >= 23) {
            val colorSelected = context.getColor(R.color.softGreyColor)
            // All three items are cleared first so at most one is highlighted; fragments other
            // than the three listed end with none highlighted.
            dashboardButton.setBackgroundColor(Color.TRANSPARENT)
            accountButton.setBackgroundColor(Color.TRANSPARENT)
            settingsButton.setBackgroundColor(Color.TRANSPARENT)
            when (item) {
                Router.MCFragments.DASHBOARD -> {
                    dashboardButton.setBackgroundColor(colorSelected)
                }
                Router.MCFragments.ACCOUNT -> {
                    accountButton.setBackgroundColor(colorSelected)
                }
                Router.MCFragments.SETTINGS -> {
                    settingsButton.setBackgroundColor(colorSelected)
                }
                else -> {}
            }
        }
    }

    /**
     * On Click Listener
     */
    private val onClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            // Without a listener the sheet also stays open, because hide() below is never reached.
            if (listener == null) return
            when (v.id) {
                R.id.bottomSheetLogOut -> listener!!.onBottomSheetClicked(BottomSheetButtons.LOGOUT)
                R.id.bottomSheetButtonFeedback -> listener!!.onBottomSheetClicked(BottomSheetButtons.FEEDBACK)
                R.id.bottomSheetAvatar -> listener!!.onBottomSheetClicked(BottomSheetButtons.PROFILE)
                // The avatar and the title both report PROFILE.
                R.id.bottomSheetsTitle -> listener!!.onBottomSheetClicked(BottomSheetButtons.PROFILE)
                else -> {}
            }
            // Runs after the listener call for any view using this handler, including ids that
            // matched no branch.
            hide()
        }
    }

    /**
     * On Menu Click Listener
     */
    private val onMenuClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            // Same early return as onClickListener: with no listener the sheet stays expanded.
            if (listener == null) return
            when (v.id) {
                R.id.bottomSheetButtonDashboard -> listener!!.onBottomSheetMenuClicked(Router.MCFragments.DASHBOARD)
                R.id.bottomSheetButtonAccount -> listener!!.onBottomSheetMenuClicked(Router.MCFragments.ACCOUNT)
                R.id.bottomSheetButtonSettings -> listener!!.onBottomSheetMenuClicked(Router.MCFragments.SETTINGS)
                else -> {}
            }
            hide()

        }
    }

    /**
     * On Switch Listener
     */
    private val onSwitchListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (listener == null) return@OnCheckedChangeListener
        // When no listener is set, the label is not updated either, so the text can fall out of
        // step with the switch.
        listener!!.onBottomSheetStatusChanged(isChecked)
        if (isChecked) statusTitle.text = context.getString(R.string.presence_available)
        else statusTitle.text = context.getString(R.string.presence_dnd)
    }

    // Consumes clicks on the sheet so they don't fall through to the overlay
    private val emptyClickListener = object : OnClickListener {
        override fun onClick(v: View) {

        }
    }

    private fun setupEvents() {
        sheetMenu.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // With a peek height of 0, both collapsed and hidden leave the sheet off-screen,
                // so the whole component, overlay included, is removed from layout.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    visibility = View.GONE
                }
                // Every state change is forwarded, not just the terminal ones.
                listener?.let { listener!!.onBottomSheetStateChanged(newState) }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("BOTTOMSHEET", slideOffset.toString())
                // The overlay opacity follows the sheet position: fully expanded gives alpha 1,
                // halfway gives about 0.5, and collapsed gives 0.
                overlay.alpha = slideOffset
            }
        })

        overlay.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Tapping the dimmed area outside the sheet collapses it, the same as hide().
                hide()
            }
        })


        statusSwitch.setOnCheckedChangeListener(onSwitchListener)

        dashboardButton.setOnClickListener(onMenuClickListener)
        accountButton.setOnClickListener(onMenuClickListener)
        settingsButton.setOnClickListener(onMenuClickListener)

        feedbackButton.setOnClickListener(onClickListener)
        logoutButton.setOnClickListener(onClickListener)
        avatar.setOnClickListener(onClickListener)
        title.setOnClickListener(onClickListener)

        // A click listener on the sheet body makes it consume taps that no child handles.
        sheetMenuContainer.setOnClickListener(emptyClickListener)
    }


}
