/*
 * Lets the user save this process's logcat output to a file. The save button opens the system
 * document creator with log.txt as the suggested name. onActivityResult then writes the log to the
 * chosen URI and reports the outcome in a toast.
 */
package com.almenix.mightycall.ui.dev

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.almenix.mightycall.databinding.ActivityLogBinding
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.ui.dev.LogActivityKt.TAG
import com.almenix.mightycall.ui.dev.LogActivityKt.WRITE_REQUEST_CODE
import java.io.IOException

/**
 * Developer screen: saves the app's log (logcat of this process) to a file the user picks.
 */
class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.closeButton.setOnClickListener { finish() }
        binding.saveLogButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, "log.txt")
            startActivityForResult(intent, WRITE_REQUEST_CODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker gives a result other than RESULT_OK or no URI, and then nothing is
        // written.
        if (requestCode == WRITE_REQUEST_CODE && resultCode == RESULT_OK && uri != null) {
            try {
                // use closes the stream even when write throws. The log is read only now, so it
                // includes lines logged up to the moment of saving.
                contentResolver.openOutputStream(uri)?.use { it.write(readLog().toByteArray()) }
                Toast.makeText(this, "Log saved", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                Log.e(TAG, "saving the log failed", e)
                Toast.makeText(this, "Log not saved: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun readLog(): String {
        // Returns an error line instead of throwing when logcat cannot run, so the save still
        // writes a file.
        return try {
            // -d dumps the buffer and exits, which lets readText reach the end. --pid keeps only
            // this process's lines.
            val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "--pid=" + android.os.Process.myPid()))
            process.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            "logcat unavailable: ${e.message}\n"
        }
    }
}
