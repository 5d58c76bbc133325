/*
 * Offers two buttons that show a test popup through
 * NotificationInternalHelper.showTestNotification. One passes only the typed text. The other
 * passes the type, title, check boxes and action read from the form.
 */
package com.almenix.mightycall.ui.dev

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.almenix.mightycall.databinding.ActivityNotificationTestBinding
import com.almenix.mightycall.notifications.NotificationDialog
import com.almenix.mightycall.notifications.NotificationInternalHelper

/**
 * Developer screen that shows the app's notification popup with the options picked on it.
 */
class NotificationTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityNotificationTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnSimple.setOnClickListener {
            NotificationInternalHelper.showTestNotification(this, binding.tvText.text.toString())
        }
        binding.btnGo.setOnClickListener {
            // ERROR is checked first, then SUCCESS. With neither checked the mode is INFO.
            val mode = when {
                binding.radioERROR.isChecked -> NotificationDialog.MODE.ERROR
                binding.radioSUCCESS.isChecked -> NotificationDialog.MODE.SUCCESS
                else -> NotificationDialog.MODE.INFO
            }
            // The action text is passed twice: as typed, and as a flag that is true only when
            // something was typed.
            val action = binding.tvAction.text.toString()
            // The arguments follow this order: text, mode, title, the four check boxes, then the
            // action.
            NotificationInternalHelper.showTestNotification(
                this,
                binding.tvText.text.toString(),
                mode,
                binding.tvTitle.text.toString(),
                binding.cbCanceled.isChecked,
                binding.cbDimmed.isChecked,
                binding.cbClose.isChecked,
                binding.cbDoNotShowAgain.isChecked,
                action,
                action.isNotEmpty()
            )
        }
    }
}
