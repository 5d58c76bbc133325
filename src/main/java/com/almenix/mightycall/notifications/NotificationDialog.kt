/*
 * Shows a notification dialog tinted by mode and anchored near the bottom of the screen. Builder
 * collects options with defaults, and its build() passes them to the private constructor. Each
 * show() call creates a new Dialog, sets the views and listeners from those options, then sizes
 * and positions the window. PaymentNotificationBuilder fixes every option for a payment notice and
 * records an analytics event from its action. The companion object holds shared helpers for close
 * handling, opening app settings, a bold-titled error toast, and a preset permission dialog.
 */
package com.almenix.mightycall.notifications

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.databinding.DialogToastBinding
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.Plural
import com.almenix.mightycall.util.ext.isFinishingActivity
import com.almenix.mightycall.util.ext.dpToPx

/**
 * Holds a fixed set of options for one dialog and is created only through Builder or
 * PaymentNotificationBuilder, so every instance is fully configured before show() is called.
 */
class NotificationDialog private constructor(
    private val context: Context,
    private val mode: MODE,
    private val message: String,
    private val title: String?,
    private val actionTitle: String?,
    private val isCancelledOnTouchOutside: Boolean,
    private val isDimmedBehind: Boolean,
    private val isCloseButtonVisible: Boolean,
    private val doNotShowAgainListener: View.OnClickListener?,
    private val actionListener: View.OnClickListener?,
    private val closeListener: View.OnClickListener?
) {

    fun show() {
        // A new Dialog is made on each call, so calling show() twice on one instance puts two
        // separate dialogs on screen.
        val dialog = Dialog(context, R.style.TransparentDialogTheme)
        dialog.window?.attributes?.windowAnimations = R.style.MaterialDialogAnimations
        // The Android window rules need requestWindowFeature to be called before setContentView,
        // which is why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogBinding = DialogToastBinding.inflate(LayoutInflater.from(context.applicationContext))
        dialog.setContentView(dialogBinding.root)

        val colorId = when {
            mode === MODE.INFO -> R.color.pastel_blue
            mode === MODE.ERROR -> R.color.red
            mode === MODE.SUCCESS -> R.color.green
            else -> R.color.orange
        }

        // The toast_bg drawable gets a SRC_IN color filter, so its shape is kept and filled with
        // the mode's color, for example red for ERROR.
        val drawable = tint9PatchDrawableFrame(context, ContextCompat.getColor(context, colorId))
        dialog.window?.setBackgroundDrawable(drawable)

        dialog.setCanceledOnTouchOutside(isCancelledOnTouchOutside)

        dialogBinding.toastText.text = message

        // The title is hidden by default and shown only when title is non-null, so an empty string
        // still shows an empty title row.
        dialogBinding.toastTitle.visibility = View.GONE
        if (title != null) {
            dialogBinding.toastTitle.text = title
            dialogBinding.toastTitle.visibility = View.VISIBLE
        }

        dialogBinding.toastAction.visibility = View.GONE
        if (actionTitle != null) {
            dialogBinding.toastAction.text = actionTitle
            dialogBinding.toastAction.visibility = View.VISIBLE
        }

        // Dismisses the dialog before forwarding the click. If an action title is set without a
        // listener, the button is visible but has no click handler.
        if (actionListener != null) {
            dialogBinding.toastAction.setOnClickListener {
                dialog.dismiss()
                actionListener.onClick(it)
            }
        }

        // With no action button, the title, text and "do not show" label are aligned to the start
        // edge.
        if (dialogBinding.toastAction.visibility == View.GONE) {
            dialogBinding.toastTitle.gravity = Gravity.START
            dialogBinding.toastText.gravity = Gravity.START
            dialogBinding.toastDoNotShowAnymore.gravity = Gravity.START
        }

        dialogBinding.toastDoNotShowAnymore.visibility = View.GONE
        if (doNotShowAgainListener != null) {
            dialogBinding.toastDoNotShowAnymore.visibility = View.VISIBLE
            dialogBinding.toastDoNotShowAnymore.setOnClickListener {
                dialog.dismiss()
                doNotShowAgainListener.onClick(it)
            }
        }

        if (isCloseButtonVisible) {
            dialogBinding.toastClose.visibility = View.VISIBLE
            // dismiss() does not fire the cancel listener below, so closeListener runs once per
            // close-button tap, through closeDialogAndNotify.
            dialogBinding.toastClose.setOnClickListener { closeDialogAndNotify(dialog, this, it) }
        } else {
            dialogBinding.toastClose.visibility = View.GONE
        }

        // A cancel from the back key, or from a touch outside when that is enabled, also reaches
        // closeListener, and it passes the close view even if that view is hidden.
        dialog.setOnCancelListener {
            closeListener?.onClick(dialogBinding.toastClose)
        }

        // The text keeps its layout padding only when the close button is shown and there is no
        // title. In every other case the padding is removed.
        if (!isCloseButtonVisible || dialogBinding.toastTitle.visibility != View.GONE) {
            dialogBinding.toastText.setPadding(0, 0, 0, 0)
        }

        val window = dialog.window
        val layoutParams = window?.attributes

        // Dimming is turned off unless setDimmedBehind() was called on the builder.
        if (!isDimmedBehind && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        if (layoutParams != null) {
            // Anchor at the bottom, raised higher while a Toasty toast is showing
            layoutParams.gravity = Gravity.BOTTOM
            // The y offset is measured up from the bottom edge: 128.dpToPx() while
            // Toasty.isVisible() is true, otherwise 64.dpToPx().
            layoutParams.y = if (Toasty.isVisible()) 128.dpToPx() else 64.dpToPx()

            val paddingInPx = 16.dpToPx()
            val metrics = DisplayMetrics()
            window?.windowManager?.defaultDisplay?.getRealMetrics(metrics)

            layoutParams.x = 0
            // Width is the real display width minus padding on both sides. If 16.dpToPx() gives
            // 48, a 1080-pixel display yields 1080 − 96 = 984.
            layoutParams.width = metrics.widthPixels - (2 * paddingInPx)
        }

        // Without an action or close button, a tap anywhere dismisses the dialog
        if (dialogBinding.toastAction.visibility == View.GONE && !isCloseButtonVisible) {
            dialogBinding.toastRoot.setOnClickListener {
                dialog.dismiss()
            }
        }

        // If show() throws, for example when the window can no longer be attached, the exception
        // is only logged and no dialog appears.
        try {
            dialog.show()
        } catch (e: Exception) {
            Log.d(TAG, "Error: $e")
        }
    }

    /**
     * Looks up the toast_bg frame and tints it with the given color. The result is null if the
     * resource lookup returns null.
     */
    private fun tint9PatchDrawableFrame(context: Context, color: Int): Drawable? {
        return tintIcon(ContextCompat.getDrawable(context, R.drawable.toast_bg), color)
    }

    private fun tintIcon(drawable: Drawable?, color: Int): Drawable? {
        drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    enum class MODE {
        ERROR, INFO, SUCCESS
    }

    data class Builder(
        private val context: Context,
        private val message: String
    ) {
        /**
         * Defaults: INFO mode, no title or action, no close button or dim, and no cancel on
         * outside touch.
         */
        private var mode: MODE = MODE.INFO
        private var title: String? = null
        private var actionTitle: String? = null
        private var isCancelledOnTouchOutside: Boolean = false
        private var isDimmedBehind: Boolean = false
        private var isCloseButtonVisible: Boolean = false
        private var doNotShowAgainListener: View.OnClickListener? = null
        private var actionListener: View.OnClickListener? = null
        private var closeListener: View.OnClickListener? = null

        fun build() = NotificationDialog(
            context,
            mode,
            message,
            title,
            actionTitle,
            isCancelledOnTouchOutside,
            isDimmedBehind,
            isCloseButtonVisible,
            doNotShowAgainListener,
            actionListener,
            closeListener
        )

        fun setMode(mode: MODE) = apply { this.mode = mode }

        fun setTitle(title: String) = apply { this.title = title }

        fun setActionTitle(actionTitle: String) = apply { this.actionTitle = actionTitle }

        fun setActionListener(actionListener: View.OnClickListener) = apply { this.actionListener = actionListener }

        /**
         * This flag setter and the two below it take no argument and can only turn their option
         * on.
         */
        fun setCanceledOnTouchOutside() = apply { this.isCancelledOnTouchOutside = true }

        fun setCloseButtonVisible() = apply { this.isCloseButtonVisible = true }

        fun setCloseListener(closeListener: View.OnClickListener) = apply { this.closeListener = closeListener }

        fun setDimmedBehind() = apply { this.isDimmedBehind = true }

        fun setDoNotShowAgainListener(doNotShowAgainListener: View.OnClickListener) = apply { this.doNotShowAgainListener = doNotShowAgainListener }
    }

    /**
     * Preset payment notice: ERROR mode, cancelable by an outside touch, no dim, no close button,
     * and no "do not show again" option.
     */
    data class PaymentNotificationBuilder(
        private val context: Context,
        private val days: Int,
        private val category: String,
        private val screen: String
    ) {
        /**
         * Recomputed on each access. days and the form returned by Plural.pluralFormEN for the
         * day/days strings are passed into the description format.
         */
        private val text: String
            get() = context.getString(
                R.string.payment_alr_notification_description,
                days,
                Plural.pluralFormEN(days, context.getString(R.string.payment_alr_notification_day), context.getString(R.string.payment_alr_notification_days))
            )

        fun build() = NotificationDialog(
            context,
            MODE.ERROR,
            text,
            context.getString(R.string.payment_alr_notification_title2),
            context.getString(R.string.payment_alr_notification_got_it),
            true,
            false,
            false,
            null,
            View.OnClickListener {
                // Runs after the action click has dismissed the dialog, and records the event with
                // this builder's category and screen.
                AnalyticsManager.getInstance().record(
                    "Failed_Payment_Popup_GotIt",
                    category,
                    screen
                )
            },
            null
        )
    }

    companion object {
        private const val TAG = "NotificationDialog"
        /**
         * Resolved on first use, so the application instance is fetched only when
         * showInvalidTextNumberError first runs.
         */
        private val application by lazy { MightyCallApplication.getInstance() }

        /**
         * The close button's click: dismisses the dialog, then tells the dialog's close listener.
         */
        @JvmStatic
        fun closeDialogAndNotify(dialog: Dialog, notificationDialog: NotificationDialog, view: View) {
            dialog.dismiss()
            notificationDialog.closeListener?.onClick(view)
        }

        /**
         * The permission dialog's action: opens this app's page in the system settings.
         */
        @JvmStatic
        fun openAppSettings(context: Context, view: View) {
            // Points the settings intent at this app's own details page through a "package:" URI
            // built from the context's package name.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }

        fun setToastGravity(toast: Toast) {
            // Uses the same 64.dpToPx() bottom offset that show() uses when no Toasty toast is
            // visible.
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 64.dpToPx())
        }

        fun showInvalidTextNumberError(context: Context) {
            val description = application.getString(R.string.text_number_format_title)

            val spanTitle = application.getString(R.string.text_number_format_description)

            val spannable = SpannableStringBuilder(description)
                .append("\n").append(spanTitle)
            // The bold span covers only the first string, from index 0 to its length. The newline
            // and the second string stay in normal weight.
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, description.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val toast = Toasty.error(context, spannable, Toast.LENGTH_LONG, false)
            setToastGravity(toast)
            toast.show()
        }

        fun showPermissionDialog(context: Context, text: String, title: String, actionTitle: String) {
            // Returns without doing anything if the context's activity is finishing.
            if (context.isFinishingActivity()) return

            // Preset permission dialog: INFO mode with title, close button and cancel on outside
            // touch. Its action dismisses the dialog and then opens the app's settings page.
            Builder(context, text)
                .setMode(MODE.INFO)
                .setTitle(title)
                .setActionTitle(actionTitle)
                .setCloseButtonVisible()
                .setCanceledOnTouchOutside()
                .setActionListener(View.OnClickListener { openAppSettings(context, it) })
                .build()
                .show()
        }
    }

}
