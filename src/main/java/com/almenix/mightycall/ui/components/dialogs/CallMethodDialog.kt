/*
 * Builds and shows a picker dialog offering three call methods from a single static entry point.
 * The option string only decides which one of three images is visible, and all three buttons are
 * wired regardless. Pressing a button dismisses the dialog and reports the matching enum value to
 * the listener, while cancelling reports onCallMethodDialogCancel instead.
 */
package com.almenix.mightycall.ui.components.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.almenix.mightycall.R

class CallMethodDialog {

    /**
     * Values passed to the listener, one per button in the layout.
     */
    enum class CallMethods {
        IP_METHOD,
        MIX_METHOD,
        SIM_METHOD
    }

    companion object {
        fun addDialog(activity: Activity, option:String, listener: OnCallMethodDialogListener) {
            val dialogBuilder = AlertDialog.Builder(activity)
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.phone_picker, null)
            val ipImg = dialogView.findViewById<ImageView>(R.id.picker_imgView_ip_telephony)
            val mixImg = dialogView.findViewById<ImageView>(R.id.picker_imgView_bnumber)
            val simImg = dialogView.findViewById<ImageView>(R.id.picker_imgView_sim)
            val choiceIpBtn = dialogView.findViewById<Button>(R.id.call_ip_telephony_btn)
            val choiceMixBtn = dialogView.findViewById<Button>(R.id.call_bnumber_btn)
            val choiceSimBtn = dialogView.findViewById<Button>(R.id.call_sim_btn)

            // Exactly one image is shown: "0" shows the mix image, "1" the SIM image, and any
            // other string falls back to the IP image, so "2" shows IP.
            when(option){
                "0" -> {
                    ipImg.visibility = View.GONE
                    mixImg.visibility = View.VISIBLE
                    simImg.visibility = View.GONE
                }
                "1" -> {
                    ipImg.visibility = View.GONE
                    mixImg.visibility = View.GONE
                    simImg.visibility = View.VISIBLE
                }
                else -> {
                    ipImg.visibility = View.VISIBLE
                    mixImg.visibility = View.GONE
                    simImg.visibility = View.GONE
                }
            }

            dialogBuilder.setView(dialogView)
            val dialog = dialogBuilder.create()
            // Dismiss is used rather than cancel, so a button press does not also fire the cancel
            // listener set below.
            choiceIpBtn.setOnClickListener {
                dialog.dismiss()
                listener.onCallMethodDialogCallMethodSelected(CallMethods.IP_METHOD)
            }
            choiceMixBtn.setOnClickListener {
                dialog.dismiss()
                listener.onCallMethodDialogCallMethodSelected(CallMethods.MIX_METHOD)
            }
            choiceSimBtn.setOnClickListener {
                dialog.dismiss()
                listener.onCallMethodDialogCallMethodSelected(CallMethods.SIM_METHOD)
            }
            dialog.show()
            // Registered after show(); it only fires on a real cancel such as a back press or an
            // outside tap, not on the dismiss calls above.
            dialog.setOnCancelListener { listener.onCallMethodDialogCancel() }
        }
    }

}
