/*
 * Shows business phone numbers as rows in a RecyclerView picker and reports the tapped number to a
 * SelectedBusinessNumberListener. One constructor takes a map from number to label, and its keys
 * become the rows. The other takes a plain list, and a User supplies each label. onBindViewHolder
 * formats each number for display, stores the raw number in the row button's tag and marks the row
 * equal to businessNumber. onClick reads that tag back, so the listener receives the unformatted
 * number.
 */
package com.almenix.mightycall.gui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.bnumberscomp.BNumbersDialogViewHolder
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils

class BNumbersDialogAdapter2: RecyclerView.Adapter<BNumbersDialogViewHolder>, View.OnClickListener{

    private lateinit var selectedBNumberListener: SelectedBusinessNumberListener
    private var bNumbers: HashMap<String, String>? = null
    private var bNumbersList : List<String>? = null
    private var businessNumber : String ? = null
    private var user: User? = null

    constructor(bNumbers: HashMap<String, String>?, businessNumber : String ?, selectedBNumberListener: SelectedBusinessNumberListener){
        this.bNumbers = bNumbers
        // Rows follow HashMap key iteration order, which is unspecified, so row order need not
        // match insertion order.
        this.bNumbersList = bNumbers?.keys?.toList()
        this.businessNumber = businessNumber
        this.selectedBNumberListener = selectedBNumberListener
    }

    constructor(bNumbers: List<String>?, businessNumber : String, user: User?, selectedBnumberListener: SelectedBusinessNumberListener){
        this.user = user
        bNumbersList = bNumbers
        this.businessNumber = businessNumber
        selectedBNumberListener = selectedBnumberListener
    }

    override fun onClick(v: View) {
        // The tag is the raw number set in onBindViewHolder, not the formatted text shown on
        // screen.
        val bNumber = v.tag.toString()
        selectedBNumberListener.onSelected(bNumber)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BNumbersDialogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bnumber_picker_row, parent, false) as RelativeLayout
        return BNumbersDialogViewHolder((view))
    }

    override fun onBindViewHolder(holder: BNumbersDialogViewHolder, position: Int) {
        val phoneLabel : String ?
        val phoneNumber = MightyCallUtils.formatPhoneNumber(bNumbersList!![position])
        holder.phoneTextView.text = phoneNumber
        holder.bNumberBtn.tag = bNumbersList!![position]
        // Both branches set visibility because holders are recycled. INVISIBLE keeps the image's
        // space so all rows stay aligned.
        if(businessNumber == bNumbersList!![position])
            holder.phoneImageView.visibility = View.VISIBLE
        else
            holder.phoneImageView.visibility = View.INVISIBLE

        phoneLabel = if(user != null)
            user!!.getLabelForPhone(bNumbersList!![position])
        else
            bNumbers?.get(this.businessNumber)

        // A null label uses GONE, so rows without a label take no space for it.
        if(phoneLabel != null){
            holder.phoneLabelTextView.visibility = View.VISIBLE
            holder.phoneLabelTextView.text = phoneLabel
        }
        else
            holder.phoneLabelTextView.visibility = View.GONE

        holder.bNumberBtn.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so the non-null assertions in onBindViewHolder are never
        // reached with a null list.
        return bNumbersList?.size ?: 0
    }

    interface SelectedBusinessNumberListener{
        fun onSelected(bNumber : String)
    }


}
