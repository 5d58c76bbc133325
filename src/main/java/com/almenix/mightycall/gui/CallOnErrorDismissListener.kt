/*
 * Dialog button listener that only dismisses its dialog, whichever button fired.
 */
package com.almenix.mightycall.gui

import android.content.DialogInterface

internal object CallOnErrorDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
