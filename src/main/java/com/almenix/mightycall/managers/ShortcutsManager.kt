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

import androidx.core.graphics.drawable.IconCompat

import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.MainActivity

import u1.b_2

import java.util.ArrayList

/**
 * Holds the add-contact shortcut id and the helpers that build, pin and disable this app's pinned
 * shortcuts.
 */
object ShortcutsManager {
    private const val OPEN_CONTACT_REQUEST_ID = 243
    private const val baseID = "com.almenix.mightycall.shortcut"

    enum class AppShortcuts(val id: String) {
        ADD_CONTACT("$baseID.add_contact");

        companion object {
            /**
             * Returns null for any id no entry matches, such as a contact shortcut whose id is a
             * reservationId.
             */
            fun fromString(id: String): AppShortcuts? =
                entries.firstOrNull { it.id == id }
        }
    }

    /**
     * Builds the b_2 shortcut holder from the given fields. The icon is a drawable resource id
     * resolved against this app's package. Throws IllegalArgumentException when shortLabel is
     * empty or no intent is given.
     */
    private fun createShortcutInfo(
        context: Context,
        id: String,
        shortLabel: String,
        longLabel: String,
        icon: Int,
        intents: Array<Intent>
    ): b_2 {
        val builder = b_2().apply {
            this.a = context
            this.b = id
            this.d = shortLabel
            this.e = longLabel
            this.f = IconCompat.createWithResource(context.resources, context.packageName, icon)
            this.c = intents
        }

        if (TextUtils.isEmpty(builder.d)) {
            throw IllegalArgumentException("Shortcut must have a non-empty label")
        }
        if (builder.c == null || builder.c!!.isEmpty()) {
            throw IllegalArgumentException("Shortcut must have an intent")
        }

        return builder
    }

    /**
     * Asks the launcher to pin a shortcut that opens MainActivity on the contact reservationId.
     * The shortcut id is also reservationId, so a second request for the same contact reuses that
     * id. Throws when pinning is unsupported, when the label or intent is invalid, or when the
     * icon package cannot be found.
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
                // FLAG_ACTIVITY_CLEAR_TOP brings a running MainActivity to the top and closes the
                // activities above it, rather than stacking a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                val bundle = Bundle()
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

            // A null result falls back to an empty Intent, so the extras below always have a
            // target.
            val shortcutResultIntent =
                shortcutMgr.createShortcutResultIntent(pinShortcutInfo.a())
                    ?: Intent()

            // Put any needed extras into the result intent.
            shortcutResultIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, pinShortcutInfo.c!!.last())
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, pinShortcutInfo.d.toString())

            pinShortcutInfo.f?.apply {

                val mContext = pinShortcutInfo.a

                // Refresh the resource id in case it changed for the resource name
                if (this.mType == IconCompat.TYPE_RESOURCE) {
                    // For resource icons mObj1 holds "package:type/name". For example,
                    // "pkg:drawable/ic_x" yields package_ "pkg", type "drawable" and name "ic_x".
                    // Without a colon the stored id is kept as it is.
                    val resPackage = mObj1

                    if (resPackage != null) {
                        val someString = resPackage as String
                        if (someString.contains(":")) {
                            val resource = someString.split(":")?.get(1)
                            val type = resource?.split("/")?.get(0)
                            val name = resource?.split("/")?.get(1)
                            val package_ = someString.split(":")?.get(0)

                            // A resource with this name is never looked up again, and its stored
                            // id mInt1 stays as it is.
                            if ("0_resource_name_obfuscated" == name) {
                                Log.i("IconCompat", "Found obfuscated resource, not trying to update resource id for it")
                            } else {
                                val packageName = this.resPackage
                                var packageRes: Resources? = null

                                // System resources come from Resources.getSystem(). Any other
                                // package is loaded through PackageManager, and
                                // GET_UNINSTALLED_PACKAGES also matches uninstalled packages.
                                if ("android" == packageName) {
                                    packageRes = Resources.getSystem()
                                } else {
                                    val pm: PackageManager = mContext.packageManager
                                    try {
                                        var appInfo: ApplicationInfo? = null
                                        appInfo = pm.getApplicationInfo(
                                            packageName,
                                            PackageManager.GET_UNINSTALLED_PACKAGES
                                        )
                                        if (appInfo != null) {
                                            packageRes = pm.getResourcesForApplication(appInfo)
                                        }
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        Log.e("IconCompat", "Unable to find pkg=" + packageName + " for icon", e)
                                    }
                                }
                                // getIdentifier returns 0 when nothing matches. mInt1 is rewritten
                                // only when the looked-up id differs.
                                packageRes!!.getIdentifier(name, type, package_).let { id ->
                                    if (mInt1 != id) {
                                        Log.i("IconCompat", "Id has changed for $packageName $mObj1")
                                        mInt1 = id
                                    }
                                }
                            }
                        }
                    }
                }

                // Bitmap and adaptive bitmap icons go into EXTRA_SHORTCUT_ICON. Resource icons
                // become a ShortcutIconResource built in the owning package's context. Any other
                // type throws.
                when (this.mType) {
                    IconCompat.TYPE_BITMAP -> {
                        var icon = pinShortcutInfo.f!!.mObj1 as Bitmap
                        shortcutResultIntent.putExtra(
                            Intent.EXTRA_SHORTCUT_ICON, icon
                        )
                    }

                    IconCompat.TYPE_RESOURCE -> {
                        try {
                            shortcutResultIntent.putExtra(
                                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(
                                    mContext.createPackageContext(resPackage, 0),
                                    mInt1
                                )
                            )
                        } catch (e: PackageManager.NameNotFoundException) {
                            // Turning the missing package into IllegalArgumentException ends the
                            // call before any pin request is made.
                            throw IllegalArgumentException(
                                "Can't find package " + mObj1,
                                e
                            )
                        }
                    }

                    IconCompat.TYPE_ADAPTIVE_BITMAP -> {
                        var icon = IconCompat.a(pinShortcutInfo.f!!.mObj1 as Bitmap)
                        shortcutResultIntent.putExtra(
                            Intent.EXTRA_SHORTCUT_ICON, icon
                        )
                    }

                    else -> throw IllegalArgumentException(
                        "Icon type not supported for intent shortcuts"
                    )
                }
            }

            // From Android 12 a PendingIntent must state its mutability. FLAG_UPDATE_CURRENT
            // replaces the extras of an existing PendingIntent that has the same request code.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            }
            else{
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            // The fixed request code makes every contact pin share one PendingIntent, so the
            // latest request's extras win.
            val successCallback = PendingIntent.getBroadcast(
                context, /* request code */
                OPEN_CONTACT_REQUEST_ID,
                shortcutResultIntent,
                flags
            )

            shortcutMgr.requestPinShortcut(
                pinShortcutInfo.a(), successCallback.intentSender
                /* shortcutCallbackIntent */
            )
        } else {
            throw Exception("Pinned App Shortcut not supported")
        }
    }

    /**
     * Pins the fixed ADD_CONTACT shortcut. Does nothing when ShortcutManager is unavailable or
     * pinning is unsupported.
     */
    fun addPinnedShortCut(context: Context) {

        val shortcutIntent =
            Intent(context, Router.contactsAddClass).setAction(Intent.ACTION_VIEW).apply {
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

                // Request code 0 keeps this callback apart from the one created with
                // OPEN_CONTACT_REQUEST_ID.
                val successCallback2: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                } else {
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, 0)
                }

                shortcutMgr.requestPinShortcut(
                    pinShortcutInfo,
                    successCallback2.intentSender
                /* shortcutCallbackIntent */
                )
            }
        }
    }

    @SuppressLint("NewApi")
    private fun disableShortcuts(context: Context, shortcuts: ArrayList<String>) {
        context.getSystemService(ShortcutManager::class.java)
            ?.disableShortcuts(shortcuts)
    }

    @SuppressLint("NewApi")
    private fun getPinnedShortCutsIds(context: Context): ArrayList<String> {

        val shortcuts = ArrayList<String>()
        // Yields an empty list when ShortcutManager is unavailable.
        context.getSystemService(ShortcutManager::class.java)?.pinnedShortcuts?.forEach {
            shortcuts.add(
                it.id
            )
        }

        return shortcuts
    }

    @SuppressLint("NewApi")
    private fun removeShortCuts(context: Context, shortcuts: ArrayList<String>) {
        context.getSystemService(ShortcutManager::class.java)
            ?.removeDynamicShortcuts(shortcuts)
    }

    /**
     * Disables every pinned shortcut of this app. They stay pinned but can no longer be launched.
     */
    fun disablePinnedShortCuts(context: Context) {
        disableShortcuts(context, getPinnedShortCutsIds(context))
    }
}
