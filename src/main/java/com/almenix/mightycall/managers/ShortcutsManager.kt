/*
 * Requests launcher-pinned shortcuts and disables the app's pinned shortcuts. Each pin method
 * builds a shortcut, turns the launcher's result intent into a broadcast PendingIntent, and passes
 * that PendingIntent's IntentSender to requestPinShortcut, which notifies the app only if the user
 * confirms the pin. addContactPinnedShortcut uses createShortcutInfo and the compat builder, and
 * throws when pinning is not possible. addPinnedShortCut builds the platform ShortcutInfo directly
 * and does nothing in that case. disablePinnedShortCuts feeds getPinnedShortCutsIds into
 * disableShortcuts.
 */
package com.almenix.mightycall.managers

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.MainActivity

import java.util.ArrayList

object ShortcutsManager {
    /**
     * Request code for the success-callback PendingIntent in addContactPinnedShortcut. With
     * FLAG_UPDATE_CURRENT, a later request with an equal intent reuses that PendingIntent and
     * replaces its extras.
     */
    private const val OPEN_CONTACT_REQUEST_ID = 243
    /**
     * Prefix for fixed shortcut ids; for example, ADD_CONTACT's id is baseID followed by
     * ".add_contact".
     */
    private const val baseID = "com.almenix.mightycall.shortcut"

    enum class AppShortcuts(val id: String) {
        ADD_CONTACT("$baseID.add_contact");

        companion object {
            /**
             * Matches the id exactly and returns null for any other id, such as a contact shortcut
             * whose id is a reservationId.
             */
            fun fromString(id: String): AppShortcuts? =
                entries.firstOrNull { it.id == id }
        }
    }

    /**
     * Builds the shortcut from the given fields. The icon is a drawable resource id of this app.
     * Throws IllegalArgumentException when shortLabel is empty or no intent is given.
     */
    private fun createShortcutInfo(
        context: Context,
        id: String,
        shortLabel: String,
        longLabel: String,
        icon: Int,
        intents: Array<Intent>
    ): ShortcutInfoCompat {
        // setIntents treats the array as a back stack, and the last intent is the one the user
        // lands on.
        return ShortcutInfoCompat.Builder(context, id)
            .setShortLabel(shortLabel)
            .setLongLabel(longLabel)
            .setIcon(IconCompat.createWithResource(context, icon))
            .setIntents(intents)
            .build()
    }

    /**
     * Pins a shortcut that opens MainActivity on one contact. reservationId is both the shortcut
     * id and the contact extra, so pinning the same contact again reuses the id. Throws a plain
     * Exception when there is no ShortcutManager or the launcher cannot pin.
     */
    @Throws(Exception::class)
    fun addContactPinnedShortcut(
        context: Context,
        reservationId: String,
        shortLabel: String,
        longLabel: String,
        icon: Int
    ) {
        val shortcutMgr: ShortcutManager? = context.getSystemService(ShortcutManager::class.java)

        if (shortcutMgr != null && shortcutMgr.isRequestPinShortcutSupported) {
            val shortcutIntent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                // If MainActivity is already in the task, the activities above it are finished and
                // this intent goes to that instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                val bundle = Bundle()
                // Shortcut intents may carry only persistable extras, and this boolean and string
                // qualify.
                bundle.putBoolean("open_contact_from_pinned_shortcut", true)
                bundle.putString("contact_id", reservationId)
                this.putExtras(bundle)
            }

            val pinShortcutInfo = createShortcutInfo(
                context,
                reservationId,
                shortLabel,
                longLabel,
                icon,
                arrayOf(shortcutIntent)
            )

            // A null result falls back to an empty Intent; the shortcut's intent, name and icon
            // are added to it.
            val shortcutResultIntent =
                ShortcutManagerCompat.createShortcutResultIntent(context, pinShortcutInfo)

            // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added only there.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            }
            else{
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            val successCallback = PendingIntent.getBroadcast(
                context, /* request code */
                OPEN_CONTACT_REQUEST_ID,
                shortcutResultIntent,
                flags
            )

            // Returns at once. The broadcast in successCallback fires later, and only after the
            // user accepts the pin.
            shortcutMgr.requestPinShortcut(
                pinShortcutInfo.toShortcutInfo(), successCallback.intentSender
                /* shortcutCallbackIntent */
            )
        } else {
            throw Exception("Pinned App Shortcut not supported")
        }
    }

    /**
     * Pins the fixed ADD_CONTACT shortcut, which opens the screen class returned by
     * Router.getContactsAddClass(). Returns silently when there is no ShortcutManager or pinning
     * is unsupported.
     */
    fun addPinnedShortCut(context: Context) {

        val shortcutIntent =
            Intent(context, Router.getContactsAddClass()).setAction(Intent.ACTION_VIEW).apply {
                this.putExtra("Contacts.ADD_CONTACT_FROM_SHORTCUT", true)
                this.addCategory("android.shortcut.conversation")
            }

        val shortcutMgr: ShortcutManager? = context.getSystemService(ShortcutManager::class.java)

        if (shortcutMgr != null) {
            if (shortcutMgr.isRequestPinShortcutSupported) {
                val pinShortcutInfo =
                    ShortcutInfo.Builder(context, AppShortcuts.ADD_CONTACT.id)
                        .setShortLabel(context.getString(R.string.add_a_contact))
                        .setLongLabel(context.getString(R.string.add_a_contact))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_small_add))
                        .setIntent(shortcutIntent)
                        .build()

                val pinnedShortcutCallbackIntent =
                    shortcutMgr.createShortcutResultIntent(pinShortcutInfo)

                // Request code 0 differs from OPEN_CONTACT_REQUEST_ID, so this callback does not
                // share a PendingIntent with the contact shortcuts.
                val successCallback: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                } else {
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, 0)
                }

                shortcutMgr.requestPinShortcut(
                    pinShortcutInfo,
                    successCallback.intentSender
                /* shortcutCallbackIntent */
                )
            }
        }
    }

    /**
     * Disabled pinned shortcuts stay on the home screen but can no longer be launched.
     */
    @SuppressLint("NewApi")
    private fun disableShortcuts(context: Context, shortcuts: ArrayList<String>) {
        context.getSystemService(ShortcutManager::class.java)
            ?.disableShortcuts(shortcuts)
    }

    @SuppressLint("NewApi")
    private fun getPinnedShortCutsIds(context: Context): ArrayList<String> {

        val shortcuts = ArrayList<String>()
        // A missing ShortcutManager yields an empty list, and disabling that list does nothing.
        context.getSystemService(ShortcutManager::class.java)?.pinnedShortcuts?.forEach {
            shortcuts.add(
                it.id
            )
        }

        return shortcuts
    }

    /**
     * Removes dynamic shortcuts only; pinned shortcuts with these ids are left in place.
     */
    @SuppressLint("NewApi")
    private fun removeShortCuts(context: Context, shortcuts: ArrayList<String>) {
        context.getSystemService(ShortcutManager::class.java)
            ?.removeDynamicShortcuts(shortcuts)
    }

    /**
     * Covers every pinned shortcut of the app, both ADD_CONTACT and each contact shortcut.
     */
    fun disablePinnedShortCuts(context: Context) {
        disableShortcuts(context, getPinnedShortCutsIds(context))
    }
}
