/*
 * Debug helpers that read the device log and append text to a file. logs dumps the current logcat
 * buffer through a child process, and appendLog adds one line to log.txt at the root of external
 * storage.
 */
package com.almenix.mightycall.DEVTools

import android.content.Context
import android.os.Environment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader

internal class Logger {

    /**
     * Computed on every read: runs logcat -d, which prints the buffer and exits, then joins its
     * lines with a newline before each one, so any non-empty result starts with a line break; an
     * IOException yields an empty string.
     */
    val logs: String
        get() {
            try {
                val process = Runtime.getRuntime().exec("logcat -d")
                val bufferedReader = BufferedReader(
                    InputStreamReader(process.inputStream)
                )

                val log = java.lang.StringBuilder()
                var line: String?
                try {
                while (true) {
                    line = bufferedReader.readLine()
                    if (line == null)
                        break
                    log.append("\n").append(line)
                }
                } finally {
                    bufferedReader.close()
                    process.destroy()
                }

                return log.toString()
            } catch (e: IOException) {
            }

            return ""
        }

    /**
     * Creates the file if it is missing, then opens it in append mode, so each call adds the text
     * and a line separator after the existing content; use closes the writer, and IO errors are
     * only printed.
     */
    fun appendLog(context: Context, text: String) {
        val logFile = File(Environment.getExternalStorageDirectory(),"/log.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            BufferedWriter(FileWriter(logFile, true)).use { buf ->
                buf.append(text)
                buf.newLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
