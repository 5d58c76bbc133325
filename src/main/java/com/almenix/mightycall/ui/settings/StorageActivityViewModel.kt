package com.almenix.mightycall.ui.settings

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
        // if the ViewModel is cleared.
        _showDialog.value = false
        viewModelScope.launch { storageManager?.clear(BaseFileManagerHelper.Source.CACHE) }

    }

    fun onDialogDismiss (){
        _showDialog.value = false

    }

    fun onOpenDialogClicked(){
        _showDialog.value = true

    }

    /**
     * Recomputed on each read; with no manager it yields the text "null".
     */
    val cacheSize get() = storageManager?.getStorageSize().toString()

    fun setBackPressed(value: Boolean) {
        mBackPressed.value = value
    }

}
