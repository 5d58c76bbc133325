/*
 * Shows the app's user messages in two forms: short toasts from the Toasty library and
 * NotificationDialog popups built through its Builder. The toast methods create a Toasty success,
 * error or info toast, move it to the bottom centre through setToastGravity and show it. The
 * dialog methods fill in mode-specific default titles and action labels and hand everything to the
 * private showCrouton, which configures one Builder and shows the result. Network errors, missing
 * browsers, payment failures and a flag-driven test dialog are routed onto these paths.
 * setToastyDefaults sets the global Toasty text size, queueing and typeface, so it has to run
 * before any toast that should use them.
 */
package com.almenix.mightycall.notifications

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.Toast

import com.android.volley.NetworkError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.notifications.NotificationDialog.MODE
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.dpToPx

/**
 * Stateless singleton: the object keeps no fields, and each method takes the Context it needs as
 * an argument.
 */
object NotificationInternalHelper {

    /**
     * Each flag maps onto one Builder call, so false flags and a null or empty title or
     * actionTitle leave the builder's own defaults in place; mode is set only when it is given.
     */
    fun showTestNotification(
        context: Context,
        text: String,
        mode: NotificationDialog.MODE? = null,
        title: String? = null,
        cancelableOnTouchOutside: Boolean = false,
        dimmedBehind: Boolean = false,
        hasCloseButton: Boolean = false,
        showDoNotShowAgain: Boolean = false,
        actionTitle: String? = null,
        showGotIt: Boolean = false
    ) {
        val builder = NotificationDialog.Builder(context, text)
        mode?.let { builder.setMode(it) }
        title?.let { if (it.isNotEmpty()) builder.setTitle(it) }
        if (cancelableOnTouchOutside) {
            builder.setCanceledOnTouchOutside()
        }
        if (dimmedBehind) {
            builder.setDimmedBehind()
        }

        if (hasCloseButton) {
            builder.setCloseButtonVisible()
        }

        if (showDoNotShowAgain) {
            // Clicking do-not-show-again only shows an info message with fixed text; nothing is
            // saved here.
            builder.setDoNotShowAgainListener(View.OnClickListener {
                showCroutonInfo(
                    context = context,
                    croutonText = "Do not show again",

                )
            })
        }

        actionTitle?.let { if (it.isNotEmpty()) builder.setActionTitle(it) }
        // The action button gets a listener only when showGotIt is true, and it just shows an info
        // message; an actionTitle without showGotIt leaves the button with no listener from this
        // method.
        if (showGotIt) builder.setActionListener(View.OnClickListener {
            showCroutonInfo(
                context,
                croutonText = "Action button pressed",
            )

        })
        val dialog = builder.build()
        dialog.show()
    }


    /**
     * Displays a success toast with the parameters.
     */
    fun showCroutonSuccess(context: Context, croutonText: String) {
        val toast = Toasty.success(context, croutonText, Toast.LENGTH_LONG, true)
        setToastGravity(toast)
        toast.show()
    }

    /**
     * Displays an error toast with the parameters.
     */
    fun showCroutonFail(
        context: Context,
        croutonText: String,
        duration: Int? = null,
        withIcon: Boolean? = null
    ) {
        // A null duration falls back to Toast.LENGTH_LONG and a null withIcon to showing the icon,
        // which lets showOopsCroutonFail pass its nullable withIcon straight through.
        val toast = Toasty.error(context, croutonText, duration ?: Toast.LENGTH_LONG, withIcon ?: true)
        setToastGravity(toast)
        toast.show()
    }

    /**
     * Displays an info toast with the parameters.
     */
    fun showCroutonInfo(
        context: Context,
        croutonText: String,
        duration: Int? = null
    ) {
        val toast = Toasty.info(context, croutonText, duration ?: Toast.LENGTH_LONG, true)
        setToastGravity(toast)
        toast.show()
    }

    /**
     * Displays a info alert dialog with the parameters.
     */
    fun showCroutonInfo(
        context: Context,
        croutonText: String,
        actionListener: View.OnClickListener? = null,
        closeListener: View.OnClickListener? = null,
        actionTitle: String? = null,
        title: String? = null,
        closeButtonVisible: Boolean = false,
        doNotShowAgainListener: View.OnClickListener? = null,
    ) {
        // actionTitle defaults to the text_ok string, so showCrouton always receives a title here
        // and therefore always installs at least an empty action listener.
        showCrouton(
            mode = MODE.INFO,
            context = context,
            croutonText = croutonText,
            actionListener = actionListener,
            closeListener = closeListener,
            actionTitle = (actionTitle ?: context.getString(R.string.text_ok)),
            title = title,
            closeButtonVisible = closeButtonVisible,
            doNotShowAgainListener = doNotShowAgainListener,
        )
    }

    /**
     * Displays a fail alert dialog with the parameters.
     */
    fun showCroutonFail(
        context: Context,
        croutonText: String,
        actionListener: View.OnClickListener? = null,
        closeListener: View.OnClickListener? = null,
        actionTitle: String? = null,
        title: String? = null,
        closeButtonVisible: Boolean = true,
    ) {
        // Unlike the info dialog, the close button is shown by default, and a missing action title
        // or title falls back to the not_now_capitals and oops strings; closing on an outside
        // touch comes from showCrouton's default of true.
        showCrouton(
            mode = MODE.ERROR,
            context = context,
            croutonText = croutonText,
            actionListener = actionListener,
            closeListener = closeListener,
            actionTitle = (actionTitle ?: context.getString(R.string.not_now_capitals)),
            title = (title ?: context.getString(R.string.oops)),
            closeButtonVisible = closeButtonVisible,
        )
    }

    /**
     * Displays a network error message with the parameters.
     */
    fun showNetworkError(context: Context, error: VolleyError, actionListener: View.OnClickListener? = null) {
        // Each Volley error type maps to one message: a TimeoutError gives
        // crouton_server_responded, a NetworkError gives crouton_no_internet, and any other type
        // gives crouton_something_went_wrong.
        val rStringMsg = when (error) {
            is TimeoutError -> R.string.crouton_server_responded
            is NetworkError -> R.string.crouton_no_internet
            else -> R.string.crouton_something_went_wrong
        }

        val msg = context.getString(rStringMsg)

        // Passing actionListener as the third argument selects the dialog overload of
        // showCroutonFail, because the toast overload expects an Int? in that position; without a
        // listener the message goes to an error toast prefixed with the oops string.
        if (actionListener != null) {
            showCroutonFail(context, msg, actionListener)
        } else {
            showOopsCroutonFail(context, msg)
        }
    }

    /**
     * Prepends Oops to the provided message.
     */
    fun showOopsCroutonFail(context: Context, text: String?, withIcon: Boolean? = null) {
        val oopsStr = context.getString(R.string.oops)
        val oopsStrLength = oopsStr.length
        // The message text is the oops string, a line break, then text, with a bold span set over
        // the oops part.
        val spannable = SpannableStringBuilder(oopsStr)
            .append("\n")
            .append(text)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, oopsStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val croutonString = spannable.toString()
        showCroutonFail(context, croutonString, withIcon = withIcon)
    }

    /**
     * Sets configurations for Toasty. Ensures that font in messages match
     * the fonts used in the app.
     */
    fun setToastyDefaults() {
        // Typeface.create looks the family up by name; the null check below keeps Toasty's own
        // typeface when no typeface comes back.
        val currentRobotoFont = Typeface.create("roboto", Typeface.NORMAL)

        // The text size of 16 and allowQueue(false) apply to every later Toasty toast once apply()
        // stores the configuration.
        val configuration = Toasty.Config.getInstance()
            .setTextSize(16)
            .allowQueue(false)
        if (currentRobotoFont == null) {
            configuration.apply()
        } else {
            configuration.setToastTypeface(currentRobotoFont).apply()
        }
    }

    /**
     * Shows a dialog telling the user to install a browser
     */
    fun showBrowserError(context: Context, TAG: String, url: String?) {
        val message = context.getString(R.string.browser_install_prompt)
        val actionTitle = context.getString(R.string.open_app_store)
        // The action button calls onBrowserErrorClick with the caller's TAG and url; the close
        // button and the oops title come from showCroutonFail's defaults.
        showCroutonFail(context, message, View.OnClickListener { onBrowserErrorClick(TAG, url, it) }, actionTitle = actionTitle)
    }

    /**
     * The browser error's action: logs the missing-browser URL under the caller's TAG.
     */
    @JvmStatic
    fun onBrowserErrorClick(TAG: String, url: String?, view: View) {
        // Logs the url under the TAG passed by showBrowserError's caller; a null url prints as
        // "null" in the string template.
        Log.d(TAG, "Browser not found: $url")
    }

    /**
     * Shows the payment notification dialog and records it in analytics.
     */
    fun showCroutonPayment(context: Context, paymentCode: Int, category: String, screen: String) {
        // The dialog is shown before the analytics event is recorded, and category and screen are
        // passed to both.
        NotificationDialog.PaymentNotificationBuilder(context, paymentCode, category, screen).build().show()
        AnalyticsManager.getInstance().record("Failed_Payment_Popup", category, screen)
    }

    private fun setToastGravity(toast: Toast) {
        // The 64 dp offset is converted to pixels with dpToPx, since setGravity takes its y offset
        // in pixels.
        val bottomMargin = 64.dpToPx()
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, bottomMargin)
    }

    /**
     * Builds and displays the [NotificationDialog].
     */
    private fun showCrouton(
        mode: MODE,
        context: Context,
        croutonText: String,
        actionListener: View.OnClickListener? = null,
        closeListener: View.OnClickListener? = null,
        actionTitle: String? = null,
        title: String? = null,
        closeButtonVisible: Boolean = false,
        doNotShowAgainListener: View.OnClickListener? = null,
        isCancelableOnTouchOutside: Boolean = true,
    ) {
        // Every dialog built here gets the given mode; the other setters run only for non-null or
        // true arguments.
        val builder = NotificationDialog
            .Builder(context, croutonText)
            .setMode(mode)

        // This defaults to true and neither public dialog method overrides it, so all their
        // dialogs close on an outside touch.
        if (isCancelableOnTouchOutside) {
            builder.setCanceledOnTouchOutside()
        }

        //Set the action listener. If none is given but there is an action title, use a listener that does nothing.
        if ((actionListener == null || builder.setActionListener(actionListener) == null) && actionTitle != null) {
            builder.setActionListener(View.OnClickListener { })
        }

        if (closeListener != null) {
            builder.setCloseListener(closeListener)
        }

        if (title != null) {
            builder.setTitle(title)
        }

        if (actionTitle != null) {
            builder.setActionTitle(actionTitle)
        }

        if (closeButtonVisible) {
            builder.setCloseButtonVisible()
        }

        if (doNotShowAgainListener != null) {
            builder.setDoNotShowAgainListener(doNotShowAgainListener)
        }

        builder.build().show()
    }

}
