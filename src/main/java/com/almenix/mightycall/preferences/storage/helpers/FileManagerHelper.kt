/*
 * Reads and writes app files and shared images for callers of BaseFileManagerHelper, with each
 * suspend operation routed by Source. The CACHE source is backed by filesDir/appcache, where
 * saveData writes bytes into per-type, per-date folders and returns the new file's absolute path.
 * That path is what getData, removeData, clearAllData and getDirectorySize work with later.
 * INTERNAL reads go through the content resolver, and image bytes are orientation-corrected from
 * EXIF and re-encoded as JPEG under a size limit from FilePickerHelper. MediaStore is queried to
 * list gallery images and is used to store images in Pictures.
 */
package com.almenix.mightycall.preferences.storage.helpers

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.net.toUri
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.AppFileType
import com.almenix.mightycall.ui.components.filepicker.FilePickerHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.deleteDirectory
import com.almenix.mightycall.util.ext.extension
import com.almenix.mightycall.util.ext.fileName
import com.almenix.mightycall.util.ext.fileNameWithoutExtension
import com.almenix.mightycall.util.ext.fileType
import com.almenix.mightycall.util.ext.isImage
import com.almenix.mightycall.util.ext.mimeType
import com.almenix.mightycall.util.ext.scaleDown
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Holds no instance state, so every operation rebuilds its paths from the Context it is given.
 */
class FileManagerHelper : BaseFileManagerHelper() {

    companion object {
        /**
         * Placed between the source's base name and a millisecond timestamp in cache file names,
         * as in "scan" + "00000" + millis. It also keeps the prefix passed to File.createTempFile
         * above that method's three-character minimum, even when the base name is shorter.
         */
        const val NAME_CODE = "00000"
        private const val TAG = "FileManagerHelper"

        /**
         * Writes the bytes into a new file in the context's cache directory and returns the
         * descriptor of a FileInputStream opened on that file. A null array makes write throw,
         * which is caught, so the result is null, as it is for any I/O failure.
         */
        fun createTempFile(
            context: Context,
            bytes: ByteArray?,
            fileName: String,
            suffix: String?
        ): FileDescriptor? {
            return try {
                val tempFile = File.createTempFile(fileName, suffix, context.getCacheDir())
                tempFile.deleteOnExit()
                val fos = FileOutputStream(tempFile)
                fos.write(bytes)
                fos.close()
                FileInputStream(tempFile).fd
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    override suspend fun saveData(
        context: Context,
        data: ByteArray,
        uri: String,
        source: Source,
        onResult: (String?) -> Unit
    ) {
        // Empty input short-circuits: the callback receives null and nothing is written.
        if (data.isEmpty()) return onResult(null)

        // Only CACHE writes anything; INTERNAL and EXTERNAL hand null to the callback.
        val result = when(source) {
            Source.CACHE -> saveDataToCache(context, data, uri)
            Source.INTERNAL -> null
            Source.EXTERNAL -> null
        }

        // Receives null when the cache directory or the file could not be created. Otherwise it
        // receives an absolute path, which getData and removeData with Source.CACHE treat as a
        // plain file path.
        onResult(result?.absolutePath)
    }

    override suspend fun removeData(uri: String, source: Source): Boolean {
        return when(source) {
            Source.CACHE -> deleteCacheFile(uri)
            Source.INTERNAL -> false
            Source.EXTERNAL -> false
        }
    }

    override suspend fun clearAllData(context: Context, source: Source): Boolean {
        return when(source) {
            Source.CACHE -> clearCache(context)
            Source.INTERNAL -> false
            Source.EXTERNAL -> false
        }
    }

    override suspend fun getDirectorySize(context: Context, source: Source): Long {
        return when(source) {
            // Sums every file below filesDir/appcache and creates that folder first if it is
            // missing. If the folder cannot be created, the size is 0.
            Source.CACHE -> getFileFolderSize(getBaseDirectory(context))
            Source.INTERNAL -> 0
            Source.EXTERNAL -> 0
        }
    }

    override suspend fun getData(
        context: Context,
        uri: String,
        source: Source
    ): ByteArray? {
        return when(source) {
            Source.CACHE -> getDataFromCache(uri)
            // The string is parsed as a URI and read through the content resolver. Images are
            // decoded, rotated and re-encoded as JPEG, while other types come back byte for byte.
            Source.INTERNAL -> getDataFromUri(context, uri.toUri(), isNeedCompressFiles(context, uri.toUri()))
            Source.EXTERNAL -> null
        }
    }

    override suspend fun getFilesFromInternalStorage(
        context: Context,
        type: AppFileType,
        loadData: Boolean,
        uri: Uri?
    ): ArrayList<AppFile> {
        val resultList = arrayListOf<AppFile>()
        when (type) {
            AppFileType.IMAGE -> {
                // IMAGE lists the whole shared image collection and ignores the uri argument. SIZE
                // and DATE_TAKEN are projected, but only _ID and DISPLAY_NAME are read; DATE_TAKEN
                // drives the newest-first sort.
                val projection = arrayOf(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media._ID
                )
                val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC"

                val cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    sortOrder
                )

                if (cursor != null) {
                    // use closes the cursor even if reading a row or loading its data throws.
                    cursor.use { cursor ->

                        val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)

                        while (cursor.moveToNext()) {
                            val id = cursor.getLong(idIndex)
                            val name = cursor.getString(nameIndex)
                            // Builds the row's content URI from its _ID, such as id 42 appended to
                            // the external images collection URI.
                            val contentUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                id
                            )
                            // With loadData false, each entry carries an empty byte array, so
                            // listing stays cheap. The bytes can be read later through getData
                            // with Source.INTERNAL and the entry's URI.
                            val data = if (loadData) getDataFromUri(
                                context,
                                contentUri,
                                isNeedCompressFiles(context, contentUri)
                            ) else null
                            resultList.add(
                                AppFile.create(
                                    contentUri,
                                    data ?: byteArrayOf(),
                                    type,
                                    name
                                )
                            )
                        }
                    }
                } else {
                    Log.d(TAG, "Cursor is null!")
                }

            }
            AppFileType.DOC -> {
                // DOC wraps only the single uri passed in, and a null uri yields an empty list.
                // Its name is resolved through the application instance's content resolver, not
                // the given context.
                uri?.let { docsUri ->
                    val data = if (loadData) getDataFromUri(
                        context,
                        docsUri,
                        isNeedCompressFiles(context, docsUri)
                    ) else null

                    val name = docsUri.fileName(MightyCallApplication.getInstance().contentResolver)
                    resultList.add(
                        AppFile.create(
                            docsUri,
                            data ?: byteArrayOf(),
                            type,
                            name
                        )
                    )
                }
            }
            // OTHER adds nothing, so the returned list is empty.
            AppFileType.OTHER -> {
            }
        }
        return resultList
    }

    override suspend fun saveFilesToInternalStorage(
        context: Context,
        type: AppFileType,
        file: AppFile
    ): Boolean {
        // Only images are stored; DOC and OTHER return false without touching storage.
        return when (type) {
            AppFileType.IMAGE -> {
                saveImageToStorage(context, file)
            }
            AppFileType.DOC -> {
                false
            }
            AppFileType.OTHER -> {
                false
            }
        }
    }

    /**
     * Decodes file.data and re-encodes it as JPEG at quality 100, whatever its original format.
     * The MIME type of the file's URI is used only as the MediaStore MIME_TYPE, but it must
     * resolve or nothing is written. The method returns true only if the bytes went through an
     * opened stream without an exception.
     */
    private fun saveImageToStorage(context: Context, file: AppFile): Boolean {
        val data = file.data
        if (data.isEmpty()) {
            return false
        }

        val mimeType = file.uri.mimeType(context.getContentResolver()) ?: run {
            Log.d(TAG, "Save image to storage fail: mime type == null")
            return false
        }
        val name = file.name

        var fos: OutputStream? = null

        try {
            // From Android Q on, the image is inserted into the shared images collection under the
            // Pictures relative path. Earlier versions write a plain file named file.name into the
            // app-specific external Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.getContentResolver()?.also { resolver ->

                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType.toString())
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val imageUri: Uri? = resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )

                    fos = imageUri?.let { resolver.openOutputStream(it) }
                }
            } else {
                val imagesDir =  context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val image = File(imagesDir, name)
                fos = FileOutputStream(image)
            }
            // A failed insert or a missing resolver leaves fos null, which is reported as false.
            val outputStream = fos ?: return false
            // use closes the stream after compress, also when decoding or compression throws. That
            // exception is then caught below and turned into false.
            outputStream.use {
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Save image to storage fail: " + e.message)
            return false
        }
        return true
    }

    private suspend fun getDataFromCache(uri: String): ByteArray? {
        return getDataFromPath(uri)
    }

    private suspend fun clearCache(context: Context): Boolean {
        return try {
            // Removes the whole appcache tree, which holds every file saved through saveData,
            // whatever its type or date.
            val fileOrDirectory = File(context.getFilesDir(), "appcache/")
            fileOrDirectory.deleteDirectory()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private suspend fun saveDataToCache(context: Context, data: ByteArray, path: String): File? {
        // The millisecond timestamp and the random digits that File.createTempFile adds keep
        // repeated saves of the same source apart. The extension comes from the source URI, so a
        // ".pdf" source yields a ".pdf" cache file.
        val fileName = path.toUri().fileNameWithoutExtension(context.contentResolver) + NAME_CODE + System.currentTimeMillis()
        val fileExtension = path.toUri().extension(context.contentResolver)
        // The folder depends on the source's file type and on today's date. Null means it could
        // not be created, and nothing is written.
        val directory = getCacheDirectory(context, path)
        return if (directory != null) {
            createTempFile(data, fileName, fileExtension ?: "", directory)
        } else {
            Log.d(TAG, "Save data to cache: directory doesn't exists")
            null
        }
    }

    private fun getCacheDirectory(context: Context, path: String): File? {
        return try {
            val prefix = context.getFilesDir()
            // The resulting layout is filesDir/appcache/<images|docs|other>/<year>/<month>/<day>/.
            val suffix = "appcache/" + getFileTypeDirectory(context, path) + getDatePath()
            val fileOrDirectory = File(prefix, suffix)

            // mkdirs also creates any missing parents. If it returns false, the directory is
            // treated as unavailable and null is returned.
            if (!fileOrDirectory.exists()) {
                if (fileOrDirectory.mkdirs()) fileOrDirectory else null
            } else {
                fileOrDirectory
            }
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, "Get cache directory: error(file not found): " + fnfe.localizedMessage)
            null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Get cache directory: error: " + e.localizedMessage)
            null
        }
    }

    /**
     * This when is exhaustive over AppFileType, so any new constant needs its own folder name
     * here.
     */
    private fun getFileTypeDirectory(context: Context, path: String): String {
        val path = path.toUri()
        return when (path.fileType(context.contentResolver)) {
            AppFileType.IMAGE -> "images/"
            AppFileType.DOC -> "docs/"
            AppFileType.OTHER -> "other/"
        }
    }

    /**
     * Calendar.getInstance uses the default time zone, so the folder follows local time.
     * Calendar.MONTH is zero-based, so January gives "0" and December gives "11" in the path.
     */
    private fun getDatePath(): String {
        val calendar= Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

        return "$year/$month/$day/"
    }

    /**
     * Follows the same creation rules as getCacheDirectory, but only for the appcache root. A null
     * result makes getFileFolderSize report 0.
     */
    private fun getBaseDirectory(context: Context): File? {
        return try {
            val prefix = context.getFilesDir()
            val suffix = "appcache/"
            val fileOrDirectory = File(prefix, suffix)

            if (!fileOrDirectory.exists()) {
                if (fileOrDirectory.mkdirs()) fileOrDirectory else null
            } else {
                fileOrDirectory
            }
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, "Get base cache directory: error(file not found): " + fnfe.localizedMessage)
            null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Get base cache directory: error: " + e.localizedMessage)
            null
        }
    }

    private fun createTempFile(
        bytes: ByteArray,
        fileName: String,
        suffix: String,
        fileOrDirectory: File
    ): File? {
        return try {
            // Suffix normalisation turns "jpg" into ".jpg" and keeps ".jpg" as it is, so the
            // stored file always gets a dotted extension.
            val tempFile = File.createTempFile(fileName, if (suffix.startsWith(".")) suffix else ".$suffix", fileOrDirectory)
            tempFile.deleteOnExit()
            val fos = FileOutputStream(tempFile)
            fos.write(bytes)
            fos.close()
            tempFile
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, "Save data to cache: error(file not found): " + fnfe.localizedMessage)
            null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Save data to cache: error: " + e.localizedMessage)
            null
        }
    }

    /**
     * Reads the whole file into memory, and a path that does not exist gives null. For a
     * directory, the stream throws FileNotFoundException, which is logged, and null is returned.
     */
    private fun getDataFromPath(path: String): ByteArray? {
        try {
            val fileOrDirectory = File(path)
            if (fileOrDirectory.exists()) {
                return fileOrDirectory.readBytes()
            }
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, "Get file from cache: error(file not found): " + fnfe.localizedMessage)
        }
        return null
    }

    /**
     * Expects a path returned by saveData. Any exception from deleteDirectory is reported as
     * false.
     */
    private suspend fun deleteCacheFile(path: String): Boolean {
        return try {
            val fileOrDirectory = File(path)
            fileOrDirectory.deleteDirectory()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir != null) {
            if (dir.isDirectory) {
                val children = dir.list()
                if (children != null) {
                    for (child in children) {
                        if (!deleteDir(File(dir, child))) {
                            return false
                        }
                    }
                }
                return dir.deleteRecursively()
            }
            if (dir.isFile) {
                return dir.deleteRecursively()
            }
        }
        return false
    }

    /**
     * Reads the entire stream into memory before deciding anything. The needToCompress flag comes
     * from isNeedCompressFiles, so only image URIs are decoded.
     */
    private fun getDataFromUri(
        context: Context,
        path: Uri,
        needToCompress: Boolean
    ): ByteArray? {
        // A null stream gives null, which the last line returns unchanged. Empty data and data
        // that needs no compression are also returned exactly as read.
        val imageBytes = context.getContentResolver().openInputStream(path)?.use { it.readBytes() }
        if (imageBytes != null && imageBytes.isNotEmpty() && needToCompress) {
            Log.d(TAG, "Get Data Size: before compress - " + imageBytes.size)
            var bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            try {
                // A second stream is opened because readBytes consumed the first one. If reading
                // EXIF fails, the error is logged and the unrotated bitmap is still compressed.
                context.getContentResolver().openInputStream(path)?.use { inputStream ->
                    val exif = androidx.exifinterface.media.ExifInterface(inputStream)
                    // A missing orientation tag defaults to ORIENTATION_NORMAL, which gives
                    // rotation 0 and scale 1, so no new bitmap is made.
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                    val rotation = getExifRotation(orientation)
                    val translation = getExifTranslation(orientation)

                    if (rotation != 0 || translation != 1) {

                        // Starting from identity, preRotate rotates first and postScale(-1, 1)
                        // then mirrors horizontally. For example, TRANSVERSE gives a 270-degree
                        // rotation followed by a mirror. createBitmap with filter true smooths the
                        // resampled pixels.
                        val matrix = Matrix()
                        if (rotation != 0) {
                            matrix.preRotate(rotation.toFloat())
                        }
                        if (translation != 1) {
                            matrix.postScale(translation.toFloat(), 1f)
                        }

                        bitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.width, bitmap.height,
                            matrix,
                            true
                        )
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "EXIF rotate/translate error: " + e.message)
            }
            // Compression starts at JPEG quality 60, with 1280 by 720 passed as the scaleDown
            // bounds.
            return getCompressedImage(bitmap, Bitmap.CompressFormat.JPEG, 60, 1280f, 720f)
        }
        return imageBytes
    }

    /**
     * Only whether the resolver reports an image type decides compression, so every image read
     * through getDataFromUri is returned as JPEG.
     */
    private fun isNeedCompressFiles(context: Context, path: Uri): Boolean {
        return path.isImage(context.contentResolver)
    }

    private fun readDataFromFile(fin: FileInputStream): String {
        val stringBuilder = StringBuilder()
        try {
            val bufferedReader = BufferedReader(InputStreamReader(fin))
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
        } catch (fnfe: IOException) {
            Log.d(TAG, fnfe.message, fnfe)
        } catch (e: Exception) {
            Log.d(TAG, e.message, e)
        }
        return stringBuilder.toString()
    }

     private fun writeDataToFile(fOut: FileOutputStream, data: String) {
        try {
            val opw = OutputStreamWriter(fOut)
            val bufferedWriter = BufferedWriter(opw)
            bufferedWriter.write(data)
            bufferedWriter.flush()
            bufferedWriter.close()
            opw.close()
        } catch (fnfe: IOException) {
            Log.d(TAG, fnfe.message, fnfe)
        }
    }

     private fun writeDataToFile(file: File, data: String) {
        try {
            val fos = FileOutputStream(file)
            writeDataToFile(fos, data)
            fos.close()
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, fnfe.message, fnfe)
        } catch (fnfe: IOException) {
            Log.d(TAG, fnfe.message, fnfe)
        }
    }

     private fun writeToInternalStorage(context: Context, data: String?, fileName: String) {
        if (!data.isNullOrEmpty()) {
            try {
                val fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE)
                writeDataToFile(fOut, data)
            } catch (fnfe: FileNotFoundException) {
                Log.d(TAG, fnfe.message, fnfe)
            }
        }
    }

     private fun readFromInternalStorage(context: Context, fileName: String) : String? {
        try {
            val fin = context.openFileInput(fileName)
            if(readDataFromFile(fin).isNotEmpty()) {
                return context.filesDir.absolutePath
            }
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, fnfe.message, fnfe)
        }
        return null
    }

     private fun writeToCache(context: Context, data: String?, fileName: String) {
        if (!data.isNullOrEmpty()) {
            val fileToWrite = File(context.cacheDir, fileName)
            writeDataToFile(fileToWrite, data)
        }
    }

     private fun readFromCache(context: Context, fileName: String) : String? {
        try {
            val fileToRead = File(context.cacheDir, fileName)
            if (readDataFromFile(FileInputStream(fileToRead)).isNotEmpty()) {
                return context.cacheDir.absolutePath
            }
        } catch (fnfe: FileNotFoundException) {
            Log.d(TAG, fnfe.message, fnfe)
        }
        return null
    }

     /**
      * Adds up file lengths recursively. A null or missing path gives 0, a plain file gives its
      * own length, and a directory whose listFiles returns null adds 0. For example, a 100-byte
      * file plus a subfolder holding a 50-byte file totals 150.
      */
     private fun getFileFolderSize(dir: File?): Long {
        var size = 0L
        if (dir != null) {
            if (dir.isDirectory) {
                dir.listFiles()?.let { fileList ->
                    for (file in fileList) {
                        size += if (file.isFile) {
                            file.length()
                        } else {
                            getFileFolderSize(file)
                        }
                    }
                }
            } else if (dir.isFile) {
                size = dir.length()
            }
        }
        return size
    }

     /**
      * Re-encodes the same bitmap on each pass. scaleDown is called again with the same bounds on
      * every retry.
      */
     private fun getCompressedImage(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, maxWidth: Float, maxHeight: Float): ByteArray {
        bitmap.scaleDown(maxWidth, maxHeight)
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(compressFormat, quality, outputStream)
        var byteArray = outputStream.toByteArray()
        // The limit is FilePickerHelper's size in kilobytes times 1024, and it is fetched anew on
        // each pass.
        val maxFileSize =FilePickerHelper().getMaxSizeInKb(false) * 1024
        // Each retry lowers quality by about a tenth and by at least 1, for example 60, 54, 49,
        // 44, 40. At 5, 4.5 rounds up to 5, so quality - 1 yields 4. Once quality reaches 0 there
        // are no more retries, and the result may still exceed the limit.
        if (byteArray.size > maxFileSize && quality > 0) {
            // Retry with 90% of the current quality until the result fits the size limit or quality reaches 0
            byteArray = getCompressedImage(bitmap, compressFormat, minOf((quality * 0.9).roundToInt(), quality - 1), maxWidth, maxHeight)
        }
        Log.d(TAG, "Get Data Size: after compress - " + byteArray.size)
        return byteArray
    }

     /**
      * Returns the rotation part of each EXIF orientation. Mirrored orientations share a rotation
      * with a horizontal mirror from getExifTranslation; for example, FLIP_VERTICAL is applied as
      * a 180-degree rotation plus a mirror, and TRANSPOSE as 90 plus a mirror.
      */
     private fun getExifRotation(orientation: Int): Int {
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90,
            ExifInterface.ORIENTATION_TRANSPOSE -> 90

            ExifInterface.ORIENTATION_ROTATE_180,
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180

            ExifInterface.ORIENTATION_ROTATE_270,
            ExifInterface.ORIENTATION_TRANSVERSE -> 270

            else -> 0
        }
    }

     // -1 mirrors the image horizontally, 1 leaves it as it is
     private fun getExifTranslation(orientation: Int): Int {
        // The four mirrored orientations return -1, which becomes the x scale. Every other value,
        // including unknown ones, returns 1 and leaves width unflipped.
        return when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL,
            ExifInterface.ORIENTATION_FLIP_VERTICAL,
            ExifInterface.ORIENTATION_TRANSVERSE,
            ExifInterface.ORIENTATION_TRANSPOSE -> -1

            else -> 1
        }
    }
 }
