/*
 * A WorkManager worker that promotes itself to the foreground with an in-call notification built
 * from its input data. It then blocks, polling once a second, while the SIP manager reports an
 * active session, and reports success when that ends.
 */
package com.almenix.mightycall.managers

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.util.Log

class InCallNotificationWorker(context: Context, parameters: WorkerParameters)
    : Worker(context, parameters) {
    private val TAG = "InCallNotificationWorker"

    init {
        Log.d(TAG, "Created")
    }

    /**
     * Read once at construction; a missing key or non-string value gives null.
     */
    private val title: String? = inputData.keyValueMap["title"] as? String
    private val message: String? = inputData.keyValueMap["message"] as? String

    private fun createForegroundInfo(): ForegroundInfo {
        val notification = NotificationHelper.createInCallNotification(applicationContext, title, message)
        // From Android R the microphone and phone-call foreground types are declared; earlier
        // versions pass 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ForegroundInfo(
                16108099,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
            )
        } else {
            ForegroundInfo(16108099, notification, 0)
        }
    }

    override fun doWork(): Result {
        Log.d(TAG, "doWork() start")

        try {
            // A failure here is only logged; the worker still waits for the call to end.
            setForegroundAsync(createForegroundInfo())
        } catch (e: Exception) {
            Log.i(TAG, "doWork() exception: ${e.message}")
        }

        val sipManager = MightyCallApplication.getInstance().sipManager
        if (sipManager != null) {
            // block worker until call session end
            while (sipManager.isActiveSession() && !isStopped) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }

        Log.d(TAG, "doWork() end")

        return Result.success()
    }
}
