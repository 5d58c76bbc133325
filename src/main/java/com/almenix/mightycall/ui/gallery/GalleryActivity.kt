/*
 * Shows a full-screen, swipeable gallery of items that arrive as a JSON array in the launching
 * intent, and lets the user save, share or open the file of the page shown. onCreate runs
 * loadData, which parses the items into the view model, then setupLiveData and setupUI, and the
 * Compose pager reads its page count from that view model. For each page shown, the file is loaded
 * into the view model's shared app-file state, and the top and bottom bars read that state. Menu
 * and button taps call view-model actions, and the activity turns the events those actions emit
 * into gallery saves and chooser intents.
 */
package com.almenix.mightycall.ui.gallery

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import com.google.gson.Gson
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.ui.theme.GalleryTheme
import com.almenix.mightycall.ui.theme.TransparentGrey
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.GalleryCallback
import com.almenix.mightycall.util.ext.getMimeType
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.saveFileToGallery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class GalleryActivity : AppCompatActivity() {

    /**
     * Fetched lazily from the application singleton and used as the context for saving to the
     * gallery and for the FileProvider lookup when opening a file.
     */
    private val app by lazy { MightyCallApplication.getInstance() }

    /**
     * Scoped by viewModels(), so it survives configuration changes, but loadData still runs again
     * on each onCreate and calls updateData again with the same intent data.
     */
    private val viewModel: GalleryViewModel by viewModels()

    private val TAG = TG

    /**
     * Enabled from the start (true), so every back press goes through closeActivity and gets the
     * custom close animation rather than a plain finish.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            closeActivity()
        }
    }

    /**
     * finish() comes first and the transition override right after it; on API 34 and up it uses
     * overrideActivityTransition with the close type, and older releases use
     * overridePendingTransition with the same two animations.
     */
    private fun closeActivity() {
        finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.scale_in, R.anim.fade_out)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.scale_in, R.anim.fade_out)
        }
    }

    /**
     * Reads a JSON string under "GalleryItem" inside the bundle extra
     * "GalleryActivityResultContractKey". A missing bundle, a missing key or an empty string all
     * finish the activity, but finish only schedules closing, so onCreate still goes on to
     * setupLiveData and setupUI.
     */
    private fun loadData() {
        val data = intent.getBundleExtra("GalleryActivityResultContractKey")?.getString("GalleryItem")
        if (data.isNullOrEmpty()) {
            finish()
        } else {
            // Gson maps the JSON array onto Array<GalleryItem>; a two-object array such as
            // "[{…},{…}]" gives two items. Malformed JSON makes Gson throw, and nothing here
            // catches it.
            Gson().fromJson(data, Array<GalleryItem>::class.java).let {
                viewModel.updateData(it)
            }
        }
    }

    private fun setupLiveData() {
        // Observed with this activity as lifecycle owner, so events arrive only while it is at
        // least started. Each emitted file starts a main-thread coroutine that hands the file to
        // saveFileToGallery with the application context.
        viewModel.onSaveFileToGallery().observe(this) { file ->
            CoroutineScope(Dispatchers.Main).launch {
                saveFileToGallery(
                    app,
                    file,
                    object : GalleryCallback {
                        // No progress is shown when a save starts.
                        override fun onStarted() {}

                        // Success and failure messages are posted to the main dispatcher, so the
                        // crouton is shown on the main thread whichever thread calls the callback.
                        override fun onSuccess(message: String) {
                            GlobalScope.launch(Dispatchers.Main) {
                                NotificationInternalHelper.showCroutonInfo(app, message)
                            }
                        }

                        override fun onFailed(message: String) {
                            GlobalScope.launch(Dispatchers.Main) {
                                NotificationInternalHelper.showCroutonFail(app, message)
                            }
                        }
                    }
                )
            }
        }

        // The file's uri path becomes a File, and only a file that exists is opened. It is wrapped
        // in a content Uri whose authority is the package name plus ".fileprovider"; for package
        // com.almenix.mightycall that is "com.almenix.mightycall.fileprovider", and it must match
        // a FileProvider the app declares.
        viewModel.onOpenFile().observe(this) { file ->
            val uri = file.uri
            val myFile = uri.path?.let { File(it) }
            if (myFile?.exists() == true) {
                val contentUri = FileProvider.getUriForFile(
                    app,
                    app.packageName + ".fileprovider",
                    myFile
                )
                val intent = Intent(Intent.ACTION_VIEW)
                // The read grant lets the app picked in the chooser read the content Uri;
                // assigning flags replaces any flags set before.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setData(contentUri)
                startActivity(Intent.createChooser(intent, this.getString(R.string.open_with)))
            } else {
                NotificationInternalHelper.showCroutonFail(
                    this,
                    this.getString(R.string.open_with_failed)
                )
            }
        }

        // Same checks as opening. The send intent carries the MIME type worked out from the file,
        // the content Uri as EXTRA_STREAM and the raw path as EXTRA_TITLE.
        viewModel.onShareFile().observe(this) { file ->
            val uri = file.uri
            val myFile = uri.path?.let { File(it) }
            if (myFile?.exists() == true) {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    flags = Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    type = myFile.getMimeType()
                }
                FileProvider.getUriForFile(
                    application,
                    application.packageName + ".fileprovider",
                    myFile
                ).also { photoUri ->
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
                    shareIntent.putExtra(Intent.EXTRA_TITLE, file.uri.path)
                }
                // The flag is added to the chooser intent as well as to the inner send intent
                // before the chooser starts.
                Intent.createChooser(shareIntent, this.getString(R.string.photo_share)).also { intent ->
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                    startActivity(intent)
                }
            } else {
                // Uses the same failure text as opening a file.
                NotificationInternalHelper.showCroutonFail(
                    this,
                    this.getString(R.string.open_with_failed)
                )
            }
        }
    }

    private fun setupUI() {
        // Turn off the decor fitting system windows, so the content is drawn behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Both the status bar and the navigation bar get a transparent dark style, so the gallery
        // image shows behind them.
        val statusBarColor = Color.TRANSPARENT
        enableEdgeToEdge(
            SystemBarStyle.dark(statusBarColor),
            SystemBarStyle.dark(statusBarColor)
        )

        // GalleryTheme wraps the whole gallery screen.
        setContent {
            GalleryTheme {
                ComposeGallery()
            }
        }
    }

    @Composable
    private fun ComposeGallery() {
        val coroutineScope = rememberCoroutineScope()
        // count is null until the LiveData first emits, so the pager falls back to zero pages
        // rather than failing.
        val count by viewModel.itemCount.observeAsState()
        val pagerState = rememberPagerState { count ?: 0 }

        // The file of the page shown is loaded for the share, save and open actions.
        LaunchedEffect(count, pagerState.currentPage) {
            // Skipped while there are no items, so no file load is asked for a page that does not
            // exist.
            if ((count ?: 0) > 0) {
                // Clearing first means the share and open actions find no file while the new page
                // loads, instead of acting on the previous page's file.
                viewModel.setAppFile(null)
                val page = pagerState.currentPage
                // A late load of a page swiped away is dropped, so it can't replace this page's file.
                viewModel.getFile(page) { file, _ -> if (pagerState.currentPage == page) viewModel.setAppFile(file) }
            }
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Each page shows a zoomable image of that item's uri, and swiping changes
            // pagerState.currentPage, which drives the effect above and both bars.
            HorizontalPager(
                state = pagerState
            ) { page ->
                ZoomableAsyncImage(viewModel.getItemUri(page))
            }

            count?.let {
                // Arrows appear only when there is more than one item.
                if (it > 1) {
                    // Captured at composition, so each click scrolls to the neighbour of the page
                    // then shown; on index 2 of 5, Previous goes to 1 and Next to 3.
                    val currentPage = pagerState.currentPage

                    // Hidden on the first page at index 0.
                    if (currentPage > 0)
                        Image(
                            painter = painterResource(R.drawable.ic_back_nav),
                            contentDescription = "Previous",
                            modifier = Modifier
                                .clip(CircleShape)
                                .clickable {
                                    coroutineScope.launch {
                                        pagerState.animateScrollToPage(currentPage - 1)
                                    }
                                }
                                .padding(8.dp)
                                .align(Alignment.CenterStart)
                        )

                    // Hidden on the last index, count minus one; with three items it is hidden on
                    // index 2.
                    if (currentPage < it - 1)
                        Image(
                            painter = painterResource(R.drawable.ic_next_nav),
                            contentDescription = "Next",
                            modifier = Modifier
                                .clip(CircleShape)
                                .clickable {
                                    coroutineScope.launch {
                                        pagerState.animateScrollToPage(currentPage + 1)
                                    }
                                }
                                .padding(12.dp)
                                .align(Alignment.CenterEnd)
                        )
                }
            }

            // Top-Header Section
            TopBar(
                Modifier
                    .fillMaxWidth()
                    .background(TransparentGrey)
                    .align(Alignment.TopStart)
                    .padding(top = 20.dp),
                pagerState.currentPage
            )

            // Bottom-Header Section
            BottomBar(
                Modifier
                    .fillMaxWidth()
                    .background(TransparentGrey)
                    .align(Alignment.BottomStart)
                    .padding(bottom = 20.dp),
                pagerState.currentPage
            )
        }
    }

    /**
     * Shows a back button, the title for the given page and a share icon that toggles a drop-down
     * menu. Save calls the view model without a file, while share and open act only when the
     * loaded app file is not null; every item closes the menu either way.
     */
    @Composable
    private fun TopBar(modifier: Modifier, position: Int) {
        // Remembered across recompositions; it alone decides whether the menu is expanded.
        var showToggleForToday by remember { mutableStateOf(false) }
        // Observed, so the bar recomposes once the effect in ComposeGallery sets the file for the
        // current page.
        val appFile by viewModel.getAppFile().observeAsState()
        val title = viewModel.getTitle(position)
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(
                onClick = { closeActivity() },
                modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
            ) {
                Icon(
                    Icons.Default.ArrowBack,
                    modifier = Modifier.padding(4.dp),
                    contentDescription = "Back"
                )
            }
            Text(
                title,
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.h6
            )
            // The weighted spacer pushes the share icon to the far end of the row.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                onClick = { showToggleForToday = showToggleForToday.not() },
                modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
            ) {
                Image(
                    painterResource(R.drawable.ic_share),
                    modifier = Modifier.padding(horizontal = 4.dp),
                    contentDescription = null,
                    contentScale = ContentScale.Inside
                )
                // Declared inside the IconButton, so the menu opens anchored to the share icon,
                // shifted by the given offset.
                DropdownMenu(
                    expanded = showToggleForToday,
                    onDismissRequest = { showToggleForToday = false },
                    offset = DpOffset(5.dp, 2.dp),
                ) {
                    // Save goes to the view model with no argument, so it does not wait on the
                    // loaded app file.
                    DropdownMenuItem(
                        onClick = {
                            viewModel.saveToGallery()
                            showToggleForToday = false
                        }
                    ) {
                        Image(
                            painterResource(R.drawable.ic_action_save_gallery),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            contentDescription = null,
                            contentScale = ContentScale.Inside
                        )
                        Text(
                            getString(R.string.save_to_gallery),
                            style = MaterialTheme.typography.body2
                        )
                    }
                    // If the file is still loading or was cleared, nothing is shared, but the menu
                    // still closes.
                    DropdownMenuItem(
                        onClick = {
                            appFile?.let { mAppFile -> viewModel.shareFile(mAppFile) }
                            showToggleForToday = false
                        }
                    ) {
                        Image(
                            painterResource(R.drawable.ic_action_share),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            contentDescription = null,
                            contentScale = ContentScale.Inside
                        )
                        Text(
                            getString(R.string.photo_share),
                            style = MaterialTheme.typography.body2
                        )
                    }
                    // Opening follows the same null rule as sharing and ends in the open observer
                    // in setupLiveData.
                    DropdownMenuItem(
                        onClick = {
                            appFile?.let { mAppFile -> viewModel.openFile(mAppFile) }
                            showToggleForToday = false
                        }
                    ) {
                        Image(
                            painterResource(R.drawable.ic_action_open),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            contentDescription = null,
                            contentScale = ContentScale.Inside
                        )
                        Text(
                            getString(R.string.action_from_gallery),
                            style = MaterialTheme.typography.body2
                        )
                    }
                }
            }
        }
    }

    /**
     * Shows the author and date of the item at the given page, with a share button that does the
     * same as the menu's share item.
     */
    @Composable
    private fun BottomBar(modifier: Modifier, position: Int) {
        val item = viewModel.getItem(position)
        val appFile by viewModel.getAppFile().observeAsState()
        Row(
            modifier = modifier
        ) {
            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                Text(
                    text = item.author,
                    modifier = Modifier.padding(top = 12.dp),
                    style = MaterialTheme.typography.body1
                )
                Text(
                    text = item.date,
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.body1
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            ShareButton {
                Log.d(TAG, "Share $item")
                // The analytics event is recorded on every tap, even when no file is loaded yet
                // and nothing is shared.
                AnalyticsManager.getInstance().record("Attachment_Share", "UI", "Gallery", "Type", "Message")
                appFile?.let { viewModel.shareFile(it) }
            }
        }
    }

    /**
     * The button shows a text label instead of an icon and runs the caller's lambda on click.
     */
    @Composable
    private fun ShareButton(onButtonClick: () -> Unit) {
        IconButton(
            onClick = onButtonClick,
            modifier = Modifier.padding(8.dp, 8.dp, 8.dp, 8.dp)
        ) {
            Text("Share")
        }
    }

    /**
     * applyDayNight runs before any UI is set, and the back callback is tied to this lifecycle, so
     * it is removed on destroy. loadData runs before setupUI, so the item count is already set for
     * the first composition, and setupLiveData adds the observers that the menu actions depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        delegate.applyDayNight()
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        loadData()
        setupLiveData()
        setupUI()
    }

}
