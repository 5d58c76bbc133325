/*
 * Collapsible journal header card that shows the client, business number, agent, duration and
 * status icons for one journal entry. Construction inflates the layout, looks up the child views,
 * wires the click handlers, then restores the expanded or collapsed state from a private
 * shared-preferences file. Every instance reads and writes that file under one key. setUIState is
 * the single path for toggling: it animates the toggle button's rotation, the container height and
 * the business-number block's alpha together, then records the new state. Hosts fill the view
 * through the set* methods and receive taps through RequestInfoCompInterface.
 */
package com.almenix.mightycall.ui.components.journal

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.journal.ExternalContact
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.convertDpToPixel
import com.almenix.mightycall.util.ext.copyToClipboard
import java.util.Locale

class JournalRequestInfoComp : ConstraintLayout {
    /**
     * The file name and key are fixed, so the collapsed or expanded choice is shared by every
     * instance in the app, not kept per entry.
     */
    private val preferencesName = "REQUEST_INFO"
    private val preferencesKey = "VIEW_STATE"
    private var buttonOpen: ImageButton? = null
    private var imageViewIcon: ImageView? = null
    private var imageViewHistory: ImageView? = null
    private var imageViewBlockContact: ImageView? = null
    private var imageViewBlockNumber: ImageView? = null
    private var textViewAgent: TextView? = null
    private var listener: RequestInfoCompInterface? = null
    private var container: ConstraintLayout? = null
    /**
     * true means expanded. savePosition keeps it in step with the screen, and hide, show and the
     * toggle button read it.
     */
    private var state: Boolean = true
    private val animationDuration: Long = 300
    private val TAG = "JournalRequestInfoComp"
    private var containerBNumber: ConstraintLayout? = null
    private var textViewBNumberTitle: TextView? = null
    private var textViewBNumber: TextView? = null
    private var textViewClientTitle: TextView? = null
    private var textViewClientName: TextView? = null
    private var textViewClientNumber: TextView? = null
    var textViewDuration: TextView? = null
    /**
     * Expanded height in dp: 192 with the agent line and 172 without. The collapsed height is a
     * fixed 110 dp inside setUIState.
     */
    private var fullHeight: Float = 192.0f

    private var textViewLabelContainer: CardView? = null

    private var textViewBNumberLabel: TextView? = null
    private var externalContacts: ArrayList<ExternalContact>? = null

    private var imageViewHubspot: ImageView? = null
    private var imageViewSalesforce: ImageView? = null
    private var imageViewZoho: ImageView? = null
    private var cardViewBNumberLabel: CardView? = null
    private var imageViewReadStatus: ImageView? = null
    private var imageViewRecord: ImageView? = null
    private var imageViewRead: ImageView? = null

    constructor(mContext: Context) : this(mContext, null)

    constructor(mContext: Context, mAttrs: AttributeSet?) : this(mContext, mAttrs, 0)

    constructor(
        mContext: Context,
        mAttrs: AttributeSet?,
        mDefStyle: Int
    ) : super(mContext, mAttrs, mDefStyle) {
        // This runs in the constructor body, so every property initializer has already run,
        // including the click-listener vals declared near the end of the class.
        init(mContext)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.journal_request_info_layout, this)
        // setupUI must come first because setupEvents and checkState reach the views through the
        // fields it fills; with those fields still null, the safe calls would silently skip.
        setupUI()
        setupEvents()
        checkState()
    }

    private fun checkState() {
        // Mode 0 is Context.MODE_PRIVATE. A missing key defaults to expanded, so only the
        // collapsed case is applied here; it runs without animation but still writes false back.
        val preferences = context.getSharedPreferences(preferencesName, 0)
        state = preferences.getBoolean(preferencesKey, true)
        if (!state) {
            setUIState(false, false)
        }
    }

    /**
     * The guard skips the work when the view is already collapsed. With save=false, both the view
     * and the in-memory flag change, but preferences are not touched.
     */
    fun hide(save: Boolean = true) {
        if (state) {
            setUIState(false, true, save)
        }
    }

    fun show(save: Boolean = true) {
        if (!state) {
            setUIState(true, true, save)
        }
    }

    /**
     * The in-memory flag is updated even when save is false, so later toggles start from what is
     * on screen.
     */
    private fun savePosition(state: Boolean, save: Boolean = true) {
        this.state = state
        if (save) {
            val preferences = context.getSharedPreferences(preferencesName, 0)
            val editor = preferences.edit()
            editor.putBoolean(preferencesKey, state)
            editor.apply()
        }
    }

    fun setAgent(agent: String) {
        textViewAgent?.text = agent
    }

    /**
     * Hiding the agent line shrinks the expanded height by 20 dp. When expanded, the new height is
     * applied at once with no animation and no save. A collapsed view picks up the new height on
     * its next expand.
     */
    fun setAgentVisibility(visible: Boolean) {
        if (visible) {
            textViewAgent?.visibility = View.VISIBLE
            fullHeight = 192.0f
        } else {
            textViewAgent?.visibility = View.GONE
            fullHeight = 172.0f
        }
        if (state) {
            setUIState(state, false, false)
        }
    }

    /**
     * A null label hides the label card with INVISIBLE, which keeps its space in the layout; a
     * non-null label shows the card.
     */
    fun setBNumber(bNumber: String?, bNumberLabel: String?) {
        textViewBNumber?.text = bNumber
        if (bNumberLabel != null) {
            textViewBNumberLabel?.text = bNumberLabel
            cardViewBNumberLabel?.visibility = View.VISIBLE
        } else {
            cardViewBNumberLabel?.visibility = View.INVISIBLE
        }
    }

    /**
     * The icon is chosen from the client-number visibility that setClient sets, so setClient must
     * be called first. For example, with both name and number known the number-side icon shows;
     * with only one known the contact-side icon shows.
     */
    fun setBlockStatus(isBlocked: Boolean) {
        imageViewBlockNumber?.visibility = View.GONE
        imageViewBlockContact?.visibility = View.GONE
        if (isBlocked) {
            if (textViewClientNumber?.visibility == View.VISIBLE) {
                imageViewBlockNumber?.visibility = View.VISIBLE
            } else {
                imageViewBlockContact?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * With both values, the name line shows the name and the number line is visible. With only a
     * number, as in name=null and number="123", the number moves to the name line and the number
     * line is hidden. Otherwise the name, possibly null, is shown alone.
     */
    fun setClient(name: String?, number: String?) {
        if (name != null && number != null) {
            textViewClientName?.text = name
            textViewClientNumber?.text = number
            textViewClientNumber?.visibility = View.VISIBLE
        } else if (number != null) {
            textViewClientName?.text = number
            textViewClientNumber?.visibility = View.INVISIBLE
        } else {
            textViewClientName?.text = name
            textViewClientNumber?.visibility = View.INVISIBLE
        }
    }

    fun setComponentListener(listener: RequestInfoCompInterface?) {
        this.listener = listener
    }

    fun setDuration(duration: String) {
        textViewDuration?.text = duration
    }

    /**
     * All three integration icons are hidden first, so a null or empty list, or one holding only
     * unknown systems, leaves none visible. Names are compared case-insensitively, so "HUBSPOT"
     * matches. If two contacts share a system, the later contact's click handler replaces the
     * earlier one.
     */
    fun setExternalContacts(externalContacts: ArrayList<ExternalContact>?) {
        this.externalContacts = externalContacts
        imageViewHubspot?.visibility = View.GONE
        imageViewSalesforce?.visibility = View.GONE
        imageViewZoho?.visibility = View.GONE
        externalContacts?.forEach {
            val system = it.system
            if (system != null) {
                val systemName = system.lowercase(Locale.ROOT)
                val hubspotName = "HubSpot".lowercase(Locale.ROOT)
                val salesForceName = "SalesForce".lowercase(Locale.ROOT)
                val zohoName = "Zoho".lowercase(Locale.ROOT)
                when (systemName) {
                    hubspotName -> setupIntegrationImage(imageViewHubspot, it)
                    salesForceName -> setupIntegrationImage(imageViewSalesforce, it)
                    zohoName -> setupIntegrationImage(imageViewZoho, it)
                    else -> Log.d(TAG, "Unknown integration: $system")
                }
            }
        }
    }

    fun setHistoryAvailable(available: Boolean) {
        if (available) {
            imageViewHistory?.visibility = View.VISIBLE
        } else {
            imageViewHistory?.visibility = View.GONE
        }
    }

    fun setIcon(resId: Int) {
        imageViewIcon?.setImageResource(resId)
    }

    /**
     * The read icon is shown only when isCall is false; for calls it is hidden but keeps its
     * space.
     */
    fun setReadStatus(isCall: Boolean) {
        if (!isCall) {
            imageViewRead?.visibility = View.VISIBLE
        } else {
            imageViewRead?.visibility = View.INVISIBLE
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space whether or not a recording exists.
     */
    fun setRecordState(recorded: Boolean) {
        if (recorded) {
            imageViewRecord?.visibility = View.VISIBLE
        } else {
            imageViewRecord?.visibility = View.INVISIBLE
        }
    }

    private fun setupUI() {
        buttonOpen = findViewById(R.id.imageButtonOpen)
        container = findViewById(R.id.constraintLayoutContainer)
        containerBNumber = findViewById(R.id.constraintLayoutBusinessNumberContainer)
        textViewClientTitle = findViewById(R.id.textViewClientTitle)
        textViewClientName = findViewById(R.id.textViewClientName)
        textViewClientNumber = findViewById(R.id.textViewClientNumber)
        textViewBNumberTitle = findViewById(R.id.textViewBNumberTitle)
        textViewBNumber = findViewById(R.id.textViewBNumber)
        textViewBNumberLabel = findViewById(R.id.textViewBNumberLabel)
        textViewAgent = findViewById(R.id.textViewAgent)
        textViewDuration = findViewById(R.id.textViewDuration)
        textViewClientTitle?.text = context.getString(R.string.journal_client_title)
        textViewBNumberTitle?.text = context.getString(R.string.journal_b_number_title)
        textViewLabelContainer = findViewById(R.id.cardViewBNumberLabel)
        imageViewRecord = findViewById(R.id.imageViewRecord)
        imageViewReadStatus = findViewById(R.id.imageViewReadStatus)
        imageViewIcon = findViewById(R.id.imageViewIcon)
        imageViewHistory = findViewById(R.id.imageViewHistory)
        imageViewBlockContact = findViewById(R.id.imageViewBlockContact)
        imageViewBlockNumber = findViewById(R.id.imageViewBlockNumber)
        imageViewRead = findViewById(R.id.imageViewReadStatus)
        imageViewHubspot = findViewById(R.id.imageViewIntegrationHubspot)
        imageViewSalesforce = findViewById(R.id.imageViewIntegrationSalesforce)
        imageViewZoho = findViewById(R.id.imageViewIntegrationZoho)
        cardViewBNumberLabel = findViewById(R.id.cardViewBNumberLabel)
    }

    private fun setupEvents() {
        buttonOpen?.setOnClickListener(buttonOpenClickListener)
        imageViewHistory?.setOnClickListener(historyClickListener)
        // Both client lines share one long-press handler, which copies whatever text the pressed
        // view shows.
        textViewClientNumber?.setOnLongClickListener(copyListener)
        textViewClientName?.setOnLongClickListener(copyListener)
        containerBNumber?.setOnClickListener(businessNumberClickListener)
    }

    // newState: expanded or collapsed; animate: use the animation duration; save: persist the state
    private fun setUIState(newState: Boolean, animate: Boolean = true, save: Boolean = true) {
        var duration = animationDuration
        val metrics = resources.displayMetrics
        // Collapsing runs from fullHeight down to 110 dp, and expanding runs the other way. For
        // example, expanding with fullHeight 192 grows the container from 110 dp to 192 dp, each
        // converted to pixels with the current display metrics.
        var startHeight = fullHeight.convertDpToPixel(metrics)
        var endHeight = 110.0f.convertDpToPixel(metrics)
        var rotation = 0.0f
        var startAlpha = 1.0f
        val endAlpha: Float
        // With animate false the animators still run, at zero duration, so the end values are
        // applied at once through the same update listeners.
        if (!animate) {
            duration = 0
        }
        if (newState) {
            startHeight = 110.0f.convertDpToPixel(metrics)
            endHeight = fullHeight.convertDpToPixel(metrics)
            rotation = 180.0f
            endAlpha = 1.0f
            startAlpha = 0.0f
        } else {
            endAlpha = 0.0f
        }
        // A single-value ObjectAnimator starts from the button's current rotation, so it always
        // ends at 180 when expanded and 0 when collapsed, however often the view is toggled.
        val objectAnimator = ObjectAnimator.ofFloat(buttonOpen, "rotation", rotation)
        objectAnimator.duration = duration
        objectAnimator.start()
        // ofInt receives pixel values. Each frame writes the height into the container's layout
        // params and reassigns them, which makes the view lay itself out again.
        val heightAnimator = ValueAnimator.ofInt(startHeight, endHeight)
        heightAnimator.addUpdateListener { animation ->
            container?.let {
                val params = it.layoutParams
                params.height = animation.animatedValue as Int
                container?.layoutParams = params
            }
        }
        heightAnimator.duration = duration
        heightAnimator.start()
        // Fades the business-number block in on expand and out on collapse, running in parallel
        // with the height change.
        val containerAvailableAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha)
        containerAvailableAnimator.addUpdateListener { animation ->
            containerBNumber?.let {
                it.alpha = animation.animatedValue as Float
            }
        }
        containerAvailableAnimator.duration = duration
        containerAvailableAnimator.start()
        // The state is recorded right away, before the animations finish, so a quick second tap
        // toggles from the new state.
        savePosition(newState, save)
    }
    /**
     * Shows the icon and binds it to this contact; a tap on a contact with a null link does
     * nothing.
     */
    private fun setupIntegrationImage(imageView: ImageView?, externalContact: ExternalContact) {
        imageView?.visibility = View.VISIBLE
        imageView?.setOnClickListener {
            externalContact.link?.let { it1 ->
                listener?.onExternalContactButtonClicked(it1)
            }
        }
    }

    /**
     * The host listener is told the state about to be applied; then the view toggles and saves it
     * with the default arguments.
     */
    private val buttonOpenClickListener = View.OnClickListener {
        listener?.onBNStateChanged(!state)
        setUIState(!state)
    }
    private val historyClickListener = View.OnClickListener {
        listener?.onHistoryButtonClicked()
    }
    private val businessNumberClickListener = View.OnClickListener {
        listener?.onBusinessNumberClicked()
    }
    /**
     * Returns true for any view, so the long press is always consumed; views that are not
     * TextViews copy nothing.
     */
    private val copyListener = View.OnLongClickListener { view ->
        if (view is TextView) {
            view.text.toString().copyToClipboard()
            NotificationInternalHelper.showCroutonSuccess(
                context,
                context.getString(R.string.copied_to_clipboard)
            )
        }
        true
    }

    /**
     * Callbacks to the host. Every call goes through the nullable listener field, so events are
     * dropped while no listener is set.
     */
    interface RequestInfoCompInterface {
        fun onBNStateChanged(state: Boolean)
        fun onBusinessNumberClicked()
        fun onHistoryButtonClicked()
        fun onExternalContactButtonClicked(link: String)
    }

}
