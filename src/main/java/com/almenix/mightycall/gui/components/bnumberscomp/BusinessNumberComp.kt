/*
 * Compound view that shows the chosen business number, its label and a call-type caption, and
 * opens a picker dialog to change the number. The host passes in the map through setBNumbers,
 * which shows the first key, and must register an OnBNChangedListener before any tap. A tap
 * reports the click, builds the dialog around a fresh BNumbersDialogAdapter and reports the dialog
 * as open. Picking a row only forwards the choice and closes the dialog, so the shown number
 * changes only when the host calls setBNumber.
 */
package com.almenix.mightycall.gui.components.bnumberscomp

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R
import com.almenix.mightycall.util.MightyCallUtils

class BusinessNumberComp : ConstraintLayout, BNumbersDialogAdapter.SelectedBusinessNumberListener {

    private lateinit var bNumberTextView: TextView
    private lateinit var bNumberTagTextView: TextView
    private lateinit var callTypeTextView: TextView
    private lateinit var bNumberSelectionImageView: ImageView
    private lateinit var bNumberContainer: ConstraintLayout
    /**
     * This is lateinit, so a tap or selection before setOnBNChangeListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnBNChangedListener
    private var changeBNumberDialog: AlertDialog? = null
    private var bNumber: String? = null
    private var bNumbers: HashMap<String, String>? = null

    /**
     * The host gets onBNumberClicked before the dialog appears and the open-state true after it is
     * shown.
     */
    private val bNumberContainerClickListener = OnClickListener {
        listener.onBNumberClicked()
        showSelectBNumberDialog()
        listener.onBNumberAlertStateChanged(true)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so init inflates the layout once, before any
     * findViewById.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.comp_business_number, this)
        bNumberContainer = findViewById(R.id.bnumber_container)
        callTypeTextView = findViewById(R.id.call_type_TextView)
        bNumberTagTextView = findViewById(R.id.bnumber_tag_TextView)
        bNumberTextView = findViewById(R.id.bnumber_TextView)
        bNumberSelectionImageView = findViewById(R.id.bnumber_selection_ImageView)
        setOnClickListener()
    }

    fun setCallType(callType: CallType) {
        val callTypeStr = when (callType) {
            CallType.INCOMING -> context.resources.getString(R.string.comp_bnumber_call_type_incoming)
            CallType.OUTGOING -> context.resources.getString(R.string.comp_bnumber_call_type_outgoing)
            CallType.SIM -> context.resources.getString(R.string.dialpad_call_from_mobile)
            CallType.WIDGET -> context.resources.getString(R.string.in_call_from_callback_button)
            CallType.INTERNAL -> context.resources.getString(R.string.in_call_teammate)
        }
        callTypeTextView.text = callTypeStr
    }

    fun setBNumbers(bNumbers: HashMap<String, String>) {
        // With zero or one number there is nothing to pick, so the container is disabled and the
        // arrow made invisible, keeping its space.
        if (bNumbers.size > 1) {
            bNumberContainer.isEnabled = true
            bNumberSelectionImageView.visibility = View.VISIBLE
        } else {
            bNumberContainer.isEnabled = false
            bNumberSelectionImageView.visibility = View.INVISIBLE
        }

        this.bNumbers = bNumbers

        if (bNumbers.isNotEmpty()) {
            // This takes the first key in HashMap iteration order. An empty map leaves the
            // previously shown number in place.
            setBNumber(bNumbers.keys.first())
        }
    }

    fun setBNumber(bNumber: String?) {
        this.bNumber = bNumber
        bNumberTextView.text = MightyCallUtils.formatPhoneNumber(bNumber)
        // The tag shows only when the stripped number is a key of the stored map. Before
        // setBNumbers, or when nothing matches, the tag view is GONE.
        bNumbers?.get(MightyCallUtils.stripPhoneNumber(bNumber))?.let {
            bNumberTagTextView.visibility = View.VISIBLE
            bNumberTagTextView.text = it
        } ?: run { bNumberTagTextView.visibility = View.GONE }
    }

    fun isEnableNumberSelection(status: Boolean) {
        if (status) {
            bNumberSelectionImageView.visibility = View.VISIBLE
            bNumberContainer.isEnabled = true
        } else {
            bNumberSelectionImageView.visibility = View.GONE
            bNumberContainer.isEnabled = false
        }
    }

    /**
     * Turns selection back on no matter how many numbers are stored.
     */
    fun reset() {
        bNumberSelectionImageView.visibility = View.VISIBLE
        bNumberContainer.isEnabled = true
    }

    fun setOnBNChangeListener(listener: OnBNChangedListener) {
        this.listener = listener
    }

    private fun setOnClickListener() {
        bNumberContainer.setOnClickListener(bNumberContainerClickListener)
    }

    override fun onSelected(bNumber: String?) {
        listener.onBNumberChanged(bNumber)
        // Dismissing does not fire the cancel listener, so no open-state false is sent after a
        // selection.
        changeBNumberDialog!!.dismiss()
    }

    private fun showSelectBNumberDialog() {
        val alertDialog = AlertDialog.Builder(context)
        val bNumberPickerView = inflate(context, R.layout.bnumber_picker, null)

        val bNumbersRView = bNumberPickerView.findViewById<RecyclerView>(R.id.bnumbers_RView)
        bNumbersRView.setHasFixedSize(true)
        bNumbersRView.layoutManager = LinearLayoutManager(context)

        // Each opening makes a new adapter holding the current map and number, so the check mark
        // matches the number at the moment the dialog opens.
        val bNumberAdapter = BNumbersDialogAdapter(bNumbers, bNumber, this)
        bNumbersRView.adapter = bNumberAdapter
        bNumberAdapter.notifyDataSetChanged()

        alertDialog.setView(bNumberPickerView)
        changeBNumberDialog = alertDialog.create()
        changeBNumberDialog!!.show()
        // Fires only on cancel and reports the dialog closed, pairing with the true sent on click.
        changeBNumberDialog!!.setOnCancelListener {
            listener.onBNumberAlertStateChanged(false)
        }
    }
}
