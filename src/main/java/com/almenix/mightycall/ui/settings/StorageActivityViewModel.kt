package com.almenix.mightycall.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper
import com.almenix.mightycall.preferences.storage.StorageManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StorageActivityViewModel : ViewModel() {


    /**
     * Resolved on first use and may be null; the calls below are skipped when it is.
     */
    private val storageManager: StorageManager? by lazy(MightyCallApplication.getInstance()::storageManager)

    private val _showDialog = MutableStateFlow(false)
    val showDialog: StateFlow<Boolean> = _showDialog.asStateFlow()

    private val mBackPressed = MutableLiveData<Boolean>()
    val backPressed: LiveData<Boolean>
        get() = mBackPressed

    fun onDialogConfirm(){
        // The dialog closes at once, and clearing runs afterward in viewModelScope, which stops it
        // if the ViewModel is cleared. The shown size is read again once clearing is done.
        _showDialog.value = false
        viewModelScope.launch {
            storageManager?.clear(BaseFileManagerHelper.Source.CACHE)
            cacheSize = storageManager?.getStorageSize().toString()
        }

    }

    fun onDialogDismiss (){
        _showDialog.value = false

    }

    fun onOpenDialogClicked(){
        _showDialog.value = true

    }

    /**
     * Compose state, so the screen shows it again when it changes; with no manager it holds the
     * text "null".
     */
    var cacheSize by mutableStateOf(storageManager?.getStorageSize().toString())
        private set

    fun setBackPressed(value: Boolean) {
        mBackPressed.value = value
    }

}
