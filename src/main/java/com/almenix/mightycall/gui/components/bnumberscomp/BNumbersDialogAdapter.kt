/*
 * Lists the keys of a number-to-label map as picker rows. It checks the row equal to the current
 * business number and shows a key's label when one is found. Each row's button hands its raw key
 * to the listener on click.
 */
package com.almenix.mightycall.gui.components.bnumberscomp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R
import com.almenix.mightycall.util.MightyCallUtils

class BNumbersDialogAdapter(private val bNumbers: HashMap<String, String>?, private val businessNumber: String?, private val selectedBNumberListener: SelectedBusinessNumberListener) : RecyclerView.Adapter<BNumbersDialogViewHolder>(), View.OnClickListener {

    /**
     * A one-time snapshot of the keys in HashMap iteration order, which the map does not fix.
     * Positions index into this list, so later changes to the map are not seen.
     */
    private val bNumbersList: List<String>? = bNumbers?.keys?.toList()

    override fun onClick(v: View) {
        val bNumberStr = v.tag.toString()
        selectedBNumberListener.onSelected(bNumberStr)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BNumbersDialogViewHolder {
        val bNumberRow = LayoutInflater.from(parent.context).inflate(R.layout.bnumber_picker_row, parent, false) as RelativeLayout

        return BNumbersDialogViewHolder(bNumberRow)
    }

    override fun onBindViewHolder(holder: BNumbersDialogViewHolder, position: Int) {

        val phoneNumber = MightyCallUtils.formatPhoneNumber(bNumbersList!![position])
        holder.phoneTextView.text = phoneNumber

        // The tag holds the unformatted key, so onClick returns the map key rather than the
        // displayed text.
        holder.bNumberBtn.tag = bNumbersList!![position]

        if (businessNumber == bNumbersList!![position]) {
            holder.phoneImageView.visibility = View.VISIBLE
        } else {
            holder.phoneImageView.visibility = View.INVISIBLE
        }

        // The formatted text is stripped back before the lookup, so the label appears only when
        // that result equals a map key exactly. Otherwise the label view is GONE.
        bNumbers!![MightyCallUtils.stripPhoneNumber(phoneNumber)]?.let {
            holder.phoneLabelTextView.visibility = View.VISIBLE
            holder.phoneLabelTextView.text = it
        } ?: run { holder.phoneLabelTextView.visibility = View.GONE }

        holder.bNumberBtn.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return bNumbersList!!.size
    }

    interface SelectedBusinessNumberListener {
        fun onSelected(bNumber: String?)
    }

}
