package com.almenix.mightycall.ui.components.callwave

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.databinding.CompCallWaveBinding

/**
 * Banner over the tabs while a call goes on away from the dialpad: who is on the line and for how
 * long, over a wave.
 */
class CallWave @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val bind = CompCallWaveBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Refreshes the name and the call time once a second while the banner shows a line.
     */
    private val ticker: Runnable = object : Runnable {
        override fun run() {
            val line = MightyCallApplication.getInstance().sipManager?.sipLines?.activeLine ?: return
            bind.tvContact.text = line.displayName
            bind.tvTime.text = DateUtils.formatElapsedTime((System.currentTimeMillis() - line.timestamp) / 1000)
            postDelayed(this, 1000)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        removeCallbacks(ticker)
        if (isShown) {
            post(ticker)
        }
    }
}
