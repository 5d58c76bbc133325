package com.almenix.mightycall.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.ui.account.AccountState
import com.almenix.mightycall.util.HelpScoutHelper
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.CircleCropTransformation
import coil.transform.Transformation

/**
 * Bottom sheet menu with the user's avatar and name, the availability switch and the menu options.
 */
class BottomSheetComp @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This enum is used to create an identifier of the option of the menu that has been selected.
     * [FEEDBACK] -> Feedback button, hidden when feedback is not available.
     * [PROFILE] -> Triggered on click of the avatar or of the title.
     * [SUPPORT] -> Option in the main menu to show the support chat.
     */
    enum class BottomSheetButtons {
        LOGOUT,
        FEEDBACK,
        PROFILE,
        ACCOUNT,
        SETTINGS,
        SUPPORT
    }

    /**
     * Overlay behind the menu; its alpha follows the slide and a click on it hides the menu.
     */
    private lateinit var overlay: ImageView

    /**
     * Account button in the menu.
     */
    private lateinit var accountButton: LinearLayout

    /**
     * Settings button in the menu.
     */
    private lateinit var settingsButton: LinearLayout

    /**
     * Button in the menu, used to show a button for support.
     */
    private var supportButton: LinearLayout? = null

    /**
     * Logout button.
     */
    private lateinit var logoutButton: ImageButton

    /**
     * Feedback button.
     */
    private lateinit var feedbackButton: Button

    /**
     * Switch for the user availability.
     */
    private lateinit var statusSwitch: SwitchCompat

    /**
     * Title of the availability switch.
     */
    private lateinit var statusTitle: TextView

    /**
     * Name of the user.
     */
    private lateinit var title: TextView

    /**
     * Image of the user.
     */
    private lateinit var avatar: ImageView

    /**
     * Dot icon for account Button.
     */
    private var ivAccount: ImageView? = null

    /**
     * Dot icon for support Button.
     */
    private var ivSupport: ImageView? = null

    /**
     * Main layout for displaying the different options in the menu.
     */
    private lateinit var sheetContainer: CoordinatorLayout

    /**
     * Behavior of the bottom sheet, used to show and hide the menu.
     */
    private lateinit var sheetMenu: BottomSheetBehavior<ConstraintLayout>

    /**
     * Layout of the bottom sheet; it consumes clicks so they don't reach the overlay.
     */
    private lateinit var sheetMenuContainer: ConstraintLayout

    /**
     * Listener notified about the selected option, the availability and the state of the sheet.
     */
    private var listener: OnBottomSheetListener? = null

    /**
     * Used on each item click, it triggers the [OnBottomSheetListener.onBottomSheetClicked].
     */
    private val onClickListener = View.OnClickListener { v ->
        if (null == listener) {
            // Without a listener the click returns before hide(), so the menu stays open when
            // nothing is registered.
            return@OnClickListener
        }
        when (v.id) {
            R.id.ac_account_container -> listener?.onBottomSheetClicked(BottomSheetButtons.ACCOUNT)
            R.id.ac_settings_container -> listener?.onBottomSheetClicked(BottomSheetButtons.SETTINGS)
            R.id.ac_support_container -> listener?.onBottomSheetClicked(BottomSheetButtons.SUPPORT)
            R.id.ac_feedback_button -> listener?.onBottomSheetClicked(BottomSheetButtons.FEEDBACK)
            R.id.ac_logout_button -> listener?.onBottomSheetClicked(BottomSheetButtons.LOGOUT)
            // The avatar and the title both report PROFILE, so the listener cannot tell them
            // apart.
            R.id.ac_avatar -> listener?.onBottomSheetClicked(BottomSheetButtons.PROFILE)
            R.id.ac_title -> listener?.onBottomSheetClicked(BottomSheetButtons.PROFILE)
        }
        // Every click that reaches this listener collapses the menu after notifying, including ids
        // not matched above.
        hide()
    }

    /**
     * Does nothing; set on the sheet so that its clicks are consumed.
     */
    private val emptyClickListener = View.OnClickListener { }

    /**
     * Listener triggered by the [BottomSheetComp] when the user enable or disable the switch.
     */
    private val onSwitchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        listener?.let { it.onBottomSheetStatusChanged(isChecked)
            if (isChecked) {
                statusTitle.text = context.getString(R.string.mc_availability_enabled)
            } else {
                statusTitle.text = context.getString(R.string.mc_availability_disabled)
            } }
    }

    init {
        init(context)
    }

    /**
     * Used to initialize all the UI.
     */
    private fun init(context: Context) {
        // The layout must be inflated before any findViewById below, or those lookups find
        // nothing.
        inflate(context, R.layout.component_bottomsheet, this)
        overlay = findViewById(R.id.overlay)
        accountButton = findViewById(R.id.ac_account_container)
        settingsButton = findViewById(R.id.ac_settings_container)
        supportButton = findViewById(R.id.ac_support_container)
        logoutButton = findViewById(R.id.ac_logout_button)
        feedbackButton = findViewById(R.id.ac_feedback_button)
        statusSwitch = findViewById(R.id.ac_availability_switch)
        statusTitle = findViewById(R.id.ac_z_title)
        title = findViewById(R.id.ac_title)
        avatar = findViewById(R.id.ac_avatar)
        ivAccount = findViewById(R.id.ivAccount)
        sheetContainer = findViewById(R.id.container)
        sheetMenu = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        sheetMenuContainer = findViewById(R.id.bottom_sheet)
        sheetMenu.peekHeight = 0
        sheetMenu.isHideable = true
        ivSupport = findViewById(R.id.ivSupport)
        // Listeners and the sheet callback are attached before the initial collapsed state is
        // requested.
        setupEvents()
        sheetMenu.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Used to setup all the listeners for the different events.
     */
    private fun setupEvents() {
        val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The offset runs from 0 when collapsed to 1 when expanded, so the overlay fades
                // in with the sheet; halfway up gives alpha 0.5.
                overlay.alpha = slideOffset
            }

            // Only the collapsed and hidden states need handling here; the others just reach the
            // listener below.
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Reaching the collapsed or hidden (swiped down) state hides the whole
                    // component, so the overlay no longer intercepts touches.
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> visibility = View.GONE
                }
                // The listener hears every state change, including the collapse that set this view
                // to GONE.
                listener?.onBottomSheetStateChanged(newState)
            }
        }
        // Replaces all existing callbacks of the sheet with this one
        sheetMenu.setBottomSheetCallback(bottomSheetCallback)
        // Tapping the overlay hides the menu without any onBottomSheetClicked call.
        overlay.setOnClickListener { hide() }
        statusSwitch.setOnCheckedChangeListener(onSwitchListener)
        accountButton.setOnClickListener(onClickListener)
        settingsButton.setOnClickListener(onClickListener)
        supportButton?.setOnClickListener(onClickListener)
        // In the layout editor the configuration is not read and the feedback button stays
        // visible.
        if (!isInEditMode) {
            if (ConfigurationManager.isFeedbackAvailable) {
                feedbackButton.setOnClickListener(onClickListener)
            } else {
                feedbackButton.visibility = View.GONE
            }
        }
        logoutButton.setOnClickListener(onClickListener)
        avatar.setOnClickListener(onClickListener)
        title.setOnClickListener(onClickListener)
        sheetMenuContainer.setOnClickListener(emptyClickListener)
    }

    /**
     * Allows to hide the menu from external classes.
     */
    fun hide() {
        sheetMenu.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Used to show or hide the account option.
     */
    fun setAccountVisibility(visible: Boolean) {
        if (visible) {
            accountButton.visibility = View.VISIBLE
        } else {
            accountButton.visibility = View.GONE
        }
    }

    /**
     * Used to set the user image.
     */
    fun setAvatar(avatar: String?) {
        // A null avatar shows the default image. Otherwise the view changes only in onSuccess, so
        // a failed load leaves the current image.
        avatar?.let {
            val builder = ImageRequest.Builder(context)
            builder.data(avatar)
            builder.transformations(arrayOf<Transformation>(CircleCropTransformation()).toList())
            builder.target(object : Target {
                override fun onSuccess(drawable: Drawable) {
                    this@BottomSheetComp.avatar.setImageDrawable(drawable)
                }

                override fun onStart(drawable: Drawable?) {

                }

                override fun onError(drawable: Drawable?) {
                }
            })
            val request = builder.build()
            val loader = Coil.imageLoader(context)
            loader.enqueue(request)
        } ?: run {
            this@BottomSheetComp.avatar.setImageResource(R.drawable.default_person)
        }
    }

    /**
     * Used to set the listener for all the events in the main menu.
     */
    fun setOnBottomSheetListener(listener: OnBottomSheetListener) {
        this.listener = listener
    }

    /**
     * Used to set the user availability
     */
    fun setPresenceStatus(enabled: Boolean) {
        // The listener is detached so setting the state from code is not reported back as a user
        // change.
        statusSwitch.setOnCheckedChangeListener(null)
        statusSwitch.isChecked = enabled
        statusSwitch.setOnCheckedChangeListener(onSwitchListener)
        // The title is set here because the detached listener could not update it.
        if (enabled) {
            statusTitle.text = context.getString(R.string.mc_availability_enabled)
        } else {
            statusTitle.text = context.getString(R.string.mc_availability_disabled)
        }
    }

    /**
     * Used to set the title (name of the user); a smaller text size is used when it takes more than one line.
     */
    fun setTitle(title: String) {
        this@BottomSheetComp.title.text = title
        this@BottomSheetComp.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        // lineCount is 0 until the new text is laid out, so the size is chosen once it is.
        this@BottomSheetComp.title.doOnLayout {
            if (this@BottomSheetComp.title.lineCount > 1) {
                this@BottomSheetComp.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
        }
    }

    /**
     * Used to show the menu and expand it to be completely visible. It uses [R.id.bottom_sheet] to expand the menu.
     */
    fun show() {
        // The dot reflects the account state at the moment of showing and does not update while
        // open.
        if (AccountState.showAccountIconDot) {
            ivAccount?.setImageResource(R.drawable.dot)
        } else {
            ivAccount?.setImageResource(R.drawable.dot_empty)
        }
        // The unread count is only queried when support chat is available; otherwise the whole
        // option is hidden.
        if (ConfigurationManager.supportIsSupportChatAvailable) {
            // Any unread message, even one, shows the filled dot.
            if (HelpScoutHelper().getUnreadCount() > 0) {
                ivSupport?.setImageResource(R.drawable.support_dot)
            } else {
                ivSupport?.setImageResource(R.drawable.support_dot_empty)
            }
            supportButton?.visibility = View.VISIBLE
        } else {
            supportButton?.visibility = View.GONE
        }
        // Visibility is restored first because collapsing set the component to GONE.
        visibility = View.VISIBLE
        sheetMenu.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
