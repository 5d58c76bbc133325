/*
 * Holds the feedback screen's state as LiveData and sends the user's message along with a block of
 * diagnostic text. The screen stores the message through setFeedback and then calls sendFeedback.
 * That call builds a report from app, device, Bluetooth and request details, writes it to the log
 * and calls Log.sendReport. Unless the call comes from support chat, it then posts the message
 * through MobileAPI, turns progress on and off around the request, publishes success or a
 * VolleyError, and records the outcome to analytics. requestId and requestTimestamp must be set
 * before sendFeedback for them to appear in the report.
 */
package com.almenix.mightycall.ui.problem

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.BluetoothManager
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.util.AppHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.TimeHelper
import java.text.DateFormat
import java.util.Date

class ProblemViewModel : ViewModel(), MixPanelInt {
    /**
     * Values that the MixPanelInt interface requires this class to supply.
     */
    override val SCREEN = "Feedback"
    override val CATEGORY = "UI"

    //region Live Data
    private val mBackPressed = MutableLiveData<Boolean>()
    private val mProgress = MutableLiveData<Boolean>()
    private val mFeedback = MutableLiveData<String>()
    private val mVolleyError = MutableLiveData<VolleyError>()
    private val mSuccess = MutableLiveData<Boolean>()
    private val mError = MutableLiveData<Int>()
    private val mDebug = MutableLiveData<String>()
    //endregion

    //region Variables
    private val TAG = "ProblemViewModel"
    /**
     * Copied as-is into the report text, so it stays empty unless the caller sets it before
     * sendFeedback; requestTimestamp works the same way.
     */
    var requestId = ""
    var requestTimestamp = ""
    //endregion

    //region Getters of Live Data
    val backPressed: LiveData<Boolean>
        get() = mBackPressed
    val progress: LiveData<Boolean>
        get() = mProgress
    val feedback: LiveData<String>
        get() = mFeedback
    val volleyError: LiveData<VolleyError>
        get() = mVolleyError
    val success: LiveData<Boolean>
        get() = mSuccess
    val error: LiveData<Int>
        get() = mError
    val debug: LiveData<String>
        get() = mDebug
    //endregion

    //region Setters of Live Data
    fun setBackPressed(value: Boolean) {
        mBackPressed.value = value
    }

    fun setProgress(progress: Boolean) {
        mProgress.value = progress
    }

    fun setFeedback(value: String) {
        mFeedback.value = value
    }

    fun setSuccess(success: Boolean) {
        mSuccess.value = success
    }

    private fun setError(code: Int) {
        mError.value = code
    }

    private fun setVolleyError(e: VolleyError?) {
        mVolleyError.value = e
    }

    private fun setDebug(s: String) {
        mDebug.value = s
    }
    //endregion

    //region Functions
    fun sendFeedback(context: Context, fromSupportChat: Boolean = false) {
        val user = MightyCallApplication.getInstance().user
        val pInfo: PackageInfo
        // Keeps "0" when the package lookup throws NameNotFoundException, so the report still has
        // an app version line.
        var releaseVersion = "0"
        try {
            // The PackageInfoFlags overload exists only from API 33, so older devices use the
            // int-flags overload instead.
            pInfo = if (Build.VERSION.SDK_INT >= 33) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )!!
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0)!!
            }
            releaseVersion = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Uses the default locale's date-time format, with TimeHelper.DEFAULT_TIME_ZONE in place
        // of the device's own zone.
        val format = DateFormat.getDateTimeInstance()
        val timeZone = TimeHelper.DEFAULT_TIME_ZONE
        format.timeZone = timeZone
        val dateTime = format.format(Date())

        // Empty outside support chat, which leaves a blank line in the report; trimIndent strips
        // the shared indent but keeps blank lines inside the text.
        val supportRequest =
            if (fromSupportChat) "from support chat: " + true.toString() + "\n" else ""
        val btInfo: String = BluetoothManager().getAudioDevicesString()
        val diagInfo = """
            user name: ${user.fullName}
            app version: $releaseVersion
            request id: $requestId
            request timestamp: $requestTimestamp
            $supportRequest
            
            device: ${AppHelper.deviceName}
            OS: ${AppHelper.getAndroidVersion()}
            BT: $btInfo
            
            ${MightyCallApplication.getInstance().diagInfoString}
            
            DateTime of report: $dateTime
            """.trimIndent()
        Log.d("MightyCallFeedback", diagInfo)
        Log.sendReport()
        // Support-chat reports end here, carried only by the log and Log.sendReport, with no
        // server request, progress change or success update.
        if (fromSupportChat) return
        // Starts from AppHelper's diagnostic hash and adds the same fields as the text report;
        // each callback below adds Result before recording.
        val map = AppHelper.diagInfoHash
        map["Release"] = releaseVersion
        map["User name"] = user.fullName
        map["Device"] = AppHelper.deviceName
        map["OS"] = AppHelper.getAndroidVersion()
        map["BT"] = btInfo
        // mFeedback.value is nullable, so if no message was ever set, this entry becomes the text
        // "null".
        map["Message"] = mFeedback.value.toString()
        // Both the success and the error callback clear progress, so every request that turns it
        // on also turns it off.
        setProgress(true)
        MobileAPI.getInstance().sendFeedbackMessage(
            mFeedback.value,
            diagInfo,
            {
                setProgress(false)
                setSuccess(true)
                map["Result"] = "Successful"
                mixpanelRecord("Send_Feedback", map)
            }) { error: VolleyError ->
            setProgress(false)
            // The error is published only through volleyError; mError is not set on this path.
            setVolleyError(error)
            map["Result"] = "Failed"
            mixpanelRecord("Send_Feedback", map)
        }
    }
    //endregion
}
