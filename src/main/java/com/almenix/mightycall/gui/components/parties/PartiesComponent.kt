/*
 * Shows a call's participants in a RecyclerView that is either collapsed, with a "+N" badge
 * counting those beyond the first, or expanded. Assigning parties or calling setMainCaller runs
 * updateData, which refreshes the badge and pushes the list and current call status to a
 * PartiesLineAdapter created on first use. Tapping the badge expands the adapter. A row tap comes
 * back through onLineViewClicked, which collapses an expanded list or otherwise forwards the tap
 * to the OnPartiesListener. The adapter holds the same list object, so in-place changes show after
 * the next rebind.
 */
package com.almenix.mightycall.gui.components.parties

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R
import com.almenix.mightycall.util.MightyCallUtils

class PartiesComponent : ConstraintLayout, PartiesLineAdapterListener {
     private lateinit var recyclerView: RecyclerView
     private lateinit var declineButton: ImageButton
     private lateinit var timerView: TextView
     private lateinit var partiesLayoutManager: PartiesLayoutManager
     private lateinit var countTextView: TextView
     private lateinit var container: View
     private lateinit var border: View
     private var timer: String? = null
     /**
      * Optional; taps are dropped while it is null.
      */
     private var listener: OnPartiesListener? = null


    /**
     * Assigning a new list refreshes the view, but changing the list in place does not, which is
     * why setMainCaller calls updateData itself.
     */
    var parties: ArrayList<Participant> = arrayListOf()
        set(value) {
            field = value
            updateData()
        }

    /**
     * Kept so the adapter receives the latest status when it is created later.
     */
    private var status: CallStatus = CallStatus.DEFAULT

    enum class CallStatus {
        HOLD_LINE,
        CONSULT,
        DEFAULT,
        INCOMING,
        OUTGOING
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Created by the first updateData call.
     */
    private var partiesAdapter: PartiesLineAdapter? = null

    private fun init(context: Context) {
        View.inflate(context, R.layout.comp_parties, this)
        declineButton = findViewById(R.id.imageButtonDecline)
        timerView = findViewById(R.id.textViewTimer)
        recyclerView = findViewById(R.id.recyclerView)
        container = findViewById(R.id.container)
        countTextView = findViewById(R.id.textViewCount)
        countTextView.visibility = View.GONE
        border = findViewById(R.id.border)
        partiesLayoutManager = PartiesLayoutManager(context.applicationContext)
        // The decline button starts hidden.
        setDeclineButtonEnabled(false)
        setupEvents()
    }

    private fun setupEvents() {
        declineButton.setOnClickListener {
            onDeclineButtonClicked()
        }
        container.setOnClickListener {
            onContainerClicked()
        }
        countTextView.setOnClickListener {
            onCountButtonClicked()
        }
    }

    fun setBorderVisible(state: Boolean) {
        border.visibility = if (state) View.VISIBLE else View.GONE
    }

    /**
     * Example: three parties give "+2". The badge shows only while the list is not expanded, which
     * includes the time before the adapter exists. Having more than one party also hides the
     * decline button. The layout manager and adapter are reassigned on every call, with scrolling
     * turned off.
     */
    private fun updateData() {
        if (parties.size > 1) {
            setDeclineButtonEnabled(false)
            countTextView.text = "+${parties.size.minus(1)}"
            if (partiesAdapter?.getExpandedState() != true) {
                countTextView.visibility = View.VISIBLE
            } else {
                countTextView.visibility = View.GONE
            }
        } else {
            countTextView.visibility = View.GONE
        }
        if (partiesAdapter == null)
            partiesAdapter = PartiesLineAdapter(parties, status, this)
        else {
            partiesAdapter?.setParties(parties)
            partiesAdapter?.setStatus(status)
        }
        partiesLayoutManager.setIsScrollEnabled(false)
        recyclerView.layoutManager = partiesLayoutManager
        recyclerView.adapter = partiesAdapter
    }

    /**
     * Before the adapter exists, the status is only stored; updateData applies it when it creates
     * the adapter.
     */
    fun setCallStatus(status: CallStatus) {
        this.status = status
        partiesAdapter?.setStatus(status)
    }

    /**
     * Clears the list in place and makes this caller its only entry. Without a uri, the
     * Participant keeps its own default avatar.
     */
    fun setMainCaller(name: String, phone: String, uri: Uri?) {
        val participant = Participant(name, phone)
        if (uri != null) participant.avatar = uri
        parties.clear()
        parties.add(participant)
        setDeclineButtonEnabled(false)
        updateData()
    }

    fun setMainCaller(name: String, phone: String) {
        setMainCaller(name, phone, null)
    }

    fun setTimer(timer: String) {
        this.timer = timer
        timerView.text = timer
    }

    fun setTimerVisibility(state: Boolean) {
        if (state) {
            timerView.visibility = View.VISIBLE
        } else {
            timerView.visibility = View.GONE
        }
    }

    /**
     * Controls visibility only, not the enabled state.
     */
    fun setDeclineButtonEnabled(enabled: Boolean) {
        if (enabled) {
            declineButton.visibility = View.VISIBLE
        } else {
            declineButton.visibility = View.GONE
        }
    }

    fun setOnPartiesListener(listener: OnPartiesListener) {
        this.listener = listener
    }

    private fun onDeclineButtonClicked() {
        listener?.onEndConsultButtonClicked()
    }

    private fun onContainerClicked() {
        listener?.onPartiesLineTaped(this)
    }

    /**
     * Expands the list: rows wrap their content, the badge hides, and a white background and
     * border mark the expanded state. The badge becomes visible only inside updateData, which also
     * creates the adapter, so the adapter exists when this runs.
     */
    private fun onCountButtonClicked() {
        partiesAdapter!!.setExpandedState(true)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        countTextView.visibility = View.GONE
        recyclerView.layoutParams = params
        container.setBackgroundColor(Color.WHITE)
        setBorderVisible(true)
    }

    /**
     * Collapsing restores the badge, sets a fixed 64 dp list height, clears the background and
     * elevation, and hides the border. A tap on a collapsed list is reported to the listener as a
     * tap on the line.
     */
    override fun onLineViewClicked() {
        val expandedState = partiesAdapter!!.getExpandedState()
        if (expandedState) {
            partiesAdapter?.setExpandedState(!expandedState)
            countTextView.visibility = View.VISIBLE
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.height = MightyCallUtils.dpToPx(64)
            container.setBackgroundColor(Color.TRANSPARENT)
            container.elevation = 0f
            recyclerView.layoutParams = params
            setBorderVisible(false)
        } else {
            listener?.onPartiesLineTaped(this)
        }
    }
}
