/*
 * Backs a gallery screen. It holds a list of GalleryItem entries and resolves each one to an
 * AppFile, fetching remote files through JournalRequestRepository on viewModelScope and caching
 * them on the item. It also renders PDF pages or image bytes to ImageBitmap. Save, open and share
 * requests are passed through LiveData that the screen both sets and observes. Rendering a PDF
 * switches to MULTIPAGE mode, after which every position maps to the first item and itemCount
 * reports the page count, so updateData must run before any position-based call.
 */
package com.almenix.mightycall.ui.gallery

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.constants.FileConstants
import com.almenix.mightycall.network.repositories.JournalRequestRepository
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.AppFileType
import com.almenix.mightycall.util.ext.extension
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.isImage
import kotlinx.coroutines.launch
import java.io.File
import java.util.LinkedList

class GalleryViewModel : ViewModel() {
    private val TAG = TG
    /**
     * Decides how getItem maps a position; it starts as NORMAL and only getDocPageAsImage changes
     * it, to MULTIPAGE.
     */
    private var mode: GalleryMode = GalleryMode.NORMAL

    /**
     * Items are appended by updateData and never removed; getFile writes fetched files back onto
     * them, so each later request for a position reuses the stored file.
     */
    private val galleryItems = LinkedList<GalleryItem>()
    private val mItemCount = MutableLiveData<Int>()
    private val mAppFile = MutableLiveData<AppFile>()
    private val mGalleryState = MutableLiveData<GalleryFileState>()
    private val mSaveFileToGallery = MutableLiveData<AppFile>()
    private val mOpenFile = MutableLiveData<AppFile>()
    private val mShareFile = MutableLiveData<AppFile>()
    /**
     * Holds the renderer of the last PDF opened; each PDF render closes it and replaces it.
     */
    private var pdfRenderer: PdfRenderer? = null
    var lastPage: Int? = null

    val itemCount: LiveData<Int>
        get() = mItemCount

    /**
     * A null url calls result(null, "") at once, on the caller's thread. Otherwise the repository
     * call runs in viewModelScope, and result gets the file (or null) plus the repository's
     * message from its callback.
     */
    private fun getFile(url: String?, result: (AppFile?, String?) -> Unit) {
        if (url != null) {
            viewModelScope.launch {
                val repository = JournalRequestRepository()
                repository.getFileWithInfoMessage(url) { f, s ->
                    if (f != null) {
                        result.invoke(f, s)
                    } else {
                        result.invoke(null, s)
                    }
                }
            }
        } else {
            result.invoke(null, "")
        }
    }

    /**
     * A cached file is returned with a null message. Otherwise the file is fetched from the item's
     * remoteUrl, and the outcome, even null, is stored on the item before being passed on.
     */
    fun getFile(position: Int, result: (AppFile?, String?) -> Unit) {
        val f = getItem(position).file
        if (f == null) {
            getFile(galleryItems[position].remoteUrl) { file, s ->
                galleryItems[position].file = file
                result.invoke(file, s)
            }
        } else {
            result.invoke(f, null)
        }
    }

    /**
     * Appends the given items to those already held; itemCount is set to the size of the given
     * array.
     */
    fun updateData(galleryItems: Array<GalleryItem>) {
        galleryItems.forEach(this.galleryItems::add)
        mItemCount.value = galleryItems.size
    }

    fun getTitle(position: Int): String {
        // Position is zero-based, so position 0 with a count of 5 gives "1 of 5".
        return "${position + 1} of ${mItemCount.value}"
    }

    fun setGalleryState(galleryState: GalleryFileState) {
        mGalleryState.value = galleryState
    }

    fun getGalleryState(): LiveData<GalleryFileState> {
        return mGalleryState
    }

    fun setAppFile(file: AppFile?) {
        mAppFile.value = file
    }

    fun getAppFile(): LiveData<AppFile> {
        return mAppFile
    }

    fun saveFileToGallery(value: AppFile) {
        mSaveFileToGallery.value = value
    }

    fun onSaveFileToGallery(): LiveData<AppFile> {
        return mSaveFileToGallery
    }

    fun openFile(value: AppFile) {
        mOpenFile.value = value
    }

    fun onOpenFile(): LiveData<AppFile> {
        return mOpenFile
    }

    fun shareFile(value: AppFile) {
        mShareFile.value = value
    }

    fun onShareFile(): LiveData<AppFile> {
        return mShareFile
    }

    /**
     * The uri's path must name an existing file. For a pdf extension the file is reopened with a
     * fresh renderer on every call, and the requested page is rendered. Otherwise, or if that
     * render throws, a DOC-typed file whose uri is an image is decoded from file.data; anything
     * else returns null.
     */
    fun getDocPageAsImage(file: AppFile, page: Int): ImageBitmap? {
        val path = file.uri.path
            ?.let { File(it) }

        val extension = MightyCallApplication
            .getInstance().let { app ->
                file.uri.extension(app.contentResolver)
            }

        path?.let {
            if (it.exists()) {

                if (FileConstants.DOC_EXTENSIONS.contains(extension)) {
                    when (extension) {
                        "pdf" -> {
                            pdfRenderer?.close()
                            pdfRenderer = PdfRenderer(ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY))
                            // Paging now follows the document: itemCount becomes its page count
                            // and getItem always points at the first item.
                            pdfRenderer?.pageCount?.let { pages ->
                                mItemCount.value = pages
                                mode = GalleryMode.MULTIPAGE
                            }
                            pdfRenderer?.let {
                                try {
                                    // A page outside 0 until pageCount throws, which is logged
                                    // below, and control falls through to the image check. For
                                    // sizing, a page 1000 high and 800 wide gives a bitmap
                                    // 1920/1.25 = 1536 wide.
                                    val curPage = it.openPage(page)
                                    // Render at a fixed height of 1920 px, keeping the page's aspect ratio
                                    val bitmap = Bitmap.createBitmap(
                                        (1920 / (curPage.height.toFloat() / curPage.width.toFloat())).toInt(),
                                        1920,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    curPage.render(
                                        bitmap,
                                        null,
                                        null,
                                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                    )
                                    // PdfRenderer allows only one open page at a time, so the page
                                    // is closed before the bitmap is returned.
                                    curPage.close()
                                    return bitmap.asImageBitmap()
                                } catch (e: Exception) {
                                    Log.i(
                                        TAG,
                                        "Error decoding PDF: ${e.message}"
                                    )
                                }
                            }
                        }
                    }
                }

                // Reached for non-PDF documents and after a failed PDF render.
                if (file.type == AppFileType.DOC && MightyCallApplication
                        .getInstance().let { app ->
                            file.uri.isImage(app.contentResolver)
                        }
                ) {
                    return BitmapFactory.decodeByteArray(file.data, 0, file.data.size).asImageBitmap()
                }
            }
        }
        return null
    }

    fun getItemUri(position: Int): Uri {
        // Built from the item's remoteUrl, not from any loaded file; in MULTIPAGE mode every
        // position gives the first item's url.
        return Uri.parse(getItem(position).remoteUrl)
    }

    /**
     * Saves the file of the page shown; nothing happens until that file has loaded.
     */
    fun saveToGallery() {
        mAppFile.value?.let { saveFileToGallery(it) }
    }

    fun getItem(position: Int): GalleryItem {
        // In MULTIPAGE mode positions are pages of one document, so each of them resolves to index
        // 0.
        return when (mode) {
            GalleryMode.NORMAL -> galleryItems[position]
            GalleryMode.MULTIPAGE -> galleryItems[0]
        }
    }
}
