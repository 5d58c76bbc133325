package com.almenix.mightycall.managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager {

    /**
     * The runtime permissions each feature asks for together.
     */
    enum class Permissions(val list: List<String>) {
        CALLS(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)),
        CONTACTS(listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)),

        /**
         * Posting notifications needs a runtime grant from API 33 on only.
         */
        NOTIFICATIONS(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS)
            else emptyList()
        ),
        ALL(CALLS.list + CONTACTS.list + NOTIFICATIONS.list)
    }

    /**
     * The request codes the activity gets back in onRequestPermissionsResult.
     */
    enum class Request(val code: Int) {
        START_REQUEST(100),
        CALLS_REQUEST(101),
        CONTACTS_REQUEST(102),
        NOTIFICATIONS_REQUEST(103)
    }

    companion object {

        /**
         * True when every permission of the group is granted.
         */
        @JvmStatic
        fun getPermissionStatus(context: Context, permission: Permissions): Boolean =
            permission.list.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /**
         * Asks for the permissions of the group that are not granted yet; a null activity asks
         * nothing.
         */
        @JvmStatic
        fun requestPermission(activity: Activity?, permission: Permissions, requestCode: Request) {
            activity ?: return
            val missing = permission.list.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isNotEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode.code)
            }
        }

        /**
         * True when the user was asked before and refused one of the group's permissions.
         */
        @JvmStatic
        fun shouldShowRequestPermissionRationale(activity: Activity, permission: Permissions): Boolean =
            permission.list.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

        /**
         * True when the result grants everything that was asked (and something was asked).
         */
        @JvmStatic
        fun verifyPermissionsResult(grantResults: IntArray): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
