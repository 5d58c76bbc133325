/*
 * Holds the UI state for composing a journal request: message text, from/to text, a focus flag, a
 * progress state and two attachment lists. Each value is a private MutableStateFlow exposed
 * read-only. The attachment lists are plain ArrayLists whose sizes are copied into count flows by
 * the add and clear methods.
 */
package com.almenix.mightycall.ui.journal

import androidx.lifecycle.ViewModel
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.ui.RefreshState
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.stripPhoneNumber
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class JournalRequestViewModel : ViewModel() {

    private val TAG = TG
    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

    private val _progress = MutableStateFlow(RefreshState.NO)
    val progress: StateFlow<RefreshState> get() = _progress.asStateFlow()

    /**
     * Recomputed on every read from the application's current business number. It yields an empty
     * string when none is set.
     */
    val bNumber: String
        get() = app.userBusinessNumber?.stripPhoneNumber() ?: ""
    /**
     * The getter reads _messageText, which is declared further down, only when it is called.
     * Because of this, the declaration order causes no problem during construction.
     */
    val messageText: StateFlow<String> get() = _messageText.asStateFlow()
    fun setMessageText(value: String) {
        _messageText.value = value
    }

    /**
     * Direct changes to this list do not reach imagesCount. Only addImages and clearAttachments
     * update that count.
     */
    val imageList = ArrayList<AppFile>()

    private val _imagesCount = MutableStateFlow(imageList.size)
    val imagesCount = _imagesCount.asStateFlow()

    val fileList = ArrayList<AppFile>()
    private val _filesCount = MutableStateFlow(fileList.size)
    val filesCount = _filesCount.asStateFlow()

    private val _messageText = MutableStateFlow("")

    private val _textFrom = MutableStateFlow("")
    val textFrom = _textFrom.asStateFlow()
    fun setTextFrom(value: String) {
        _textFrom.value = value
    }

    private val _textTo = MutableStateFlow("")
    val textTo = _textTo.asStateFlow()
    fun setTextTo(value: String) {
        _textTo.value = value
    }


    private val _focusOnText = MutableStateFlow(false)
    val focusOnText = _focusOnText.asStateFlow()
    fun setFocusOnText(value: Boolean) {
        _focusOnText.value = value
    }


    fun addFiles(arrayList: ArrayList<AppFile>) {
        fileList.addAll(arrayList)
        _filesCount.value = fileList.size
    }

    fun addImages(arrayList: ArrayList<AppFile>) {
        imageList.addAll(arrayList)
        _imagesCount.value = imageList.size
    }


    fun clearAttachments() {
        imageList.clear()
        _imagesCount.value = 0
        fileList.clear()
        _filesCount.value = 0
    }


    /**
     * Resets the text and the attachments, but leaves textFrom, textTo, focus and progress
     * unchanged.
     */
    fun clearMessage() {
        _messageText.value = ""
        clearAttachments()
    }

    fun setProgress(value: RefreshState) {
        _progress.value = value
    }


}
