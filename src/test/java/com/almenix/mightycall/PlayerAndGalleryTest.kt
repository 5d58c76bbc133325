/*
 * Tests two Compose parts inside activities that Robolectric builds itself, which is why the
 * Compose rule is the empty kind: it finds whichever Compose hierarchy is on screen. One test
 * fakes media info and two communication devices, opens a voicemail card, picks Phone from the
 * player's audio output menu, then reads the device BaseAudioManager holds. The other serves image
 * bytes from the server, opens the gallery through its contract, and samples pixels of the drawn
 * window before and after a pinch and a double tap; reading real pixels needs NATIVE graphics
 * mode.
 */
package com.almenix.mightycall

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import com.almenix.mightycall.managers.audio.AudioDeviceType
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.ui.contracts.GalleryActivityContract
import com.almenix.mightycall.ui.gallery.GalleryActivity
import com.almenix.mightycall.ui.gallery.GalleryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.Base64

/** The recording player's audio output menu and the gallery's zoom (Compose parts whose popups and gestures want the Compose test rule). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerAndGalleryTest : ServerTestBase() {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePlayersAudioOutputMenuMovesTheRecordingToTheOutputPicked() {
        // Gives any media source a 2000 ms length and no preparation delay, so the recording can
        // be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // Offers the earpiece and the speaker as communication devices for the menu to list.
        shadowOf(app.getSystemService(AudioManager::class.java)).setAvailableCommunicationDevices(listOf(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()))
        JournalScreens.signIn()
        JournalCardTest.openCard(JournalScreens.openJournal(JournalScreens.openMain()), "+1 415-555-0188",
            "Hi, this is Priya, please call me back about the order.")
        ScreenText.settle(Duration.ofSeconds(2))

        compose.onNodeWithTag("player_audio_override").performClick()
        ScreenText.settle(Duration.ofMillis(300))
        compose.onNodeWithText("Phone").performClick()
        ScreenText.settle(Duration.ofMillis(500))
        // The device picked in the menu is the one BaseAudioManager now reports.
        assertEquals(AudioDeviceType.PHONE, BaseAudioManager.get().audioDevice.value)
    }

    @Test
    fun theGalleryZoomsAnImageInWithTwoFingersAndBackWithADoubleTap() {
        // The bytes are stored under a path that the URL below serves from files/.
        server.state().files["a-1/photo.png"] = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val item = GalleryItem(server.baseUrl() + "files/a-1/photo.png", "Olivia Brooks", "17 Dec 2026", null)
        // The contract builds the gallery's intent from the item list; setup takes the screen to
        // resumed, and its decor view is what gets drawn.
        val screen = Robolectric.buildActivity(GalleryActivity::class.java, GalleryActivityContract().createIntent(app, arrayListOf(item)))
            .setup().get().window.decorView
        // The downloaded image fills the page's width in the middle of the screen.
        assertTrue(JournalScreens.await { compose.waitForIdle(); drawn(screen).let { it.getPixel(it.width / 2, it.height / 2) != Color.WHITE } })
        // Above the image, under the top bar.
        val aboveTheImage = { compose.waitForIdle(); drawn(screen).let { it.getPixel(it.width / 2, 30) } }
        // A pixel near the top centre, read before any gesture, serves as the baseline.
        val shown = aboveTheImage()

        compose.onRoot().performTouchInput {
            // The fingers start 80 px apart and spread to 400 px, zooming in so the image grows
            // over the sampled spot.
            pinch(center - Offset(40f, 0f), center - Offset(200f, 0f), center + Offset(40f, 0f), center + Offset(200f, 0f))
        }
        assertNotEquals(shown, aboveTheImage())

        // A double tap resets the zoom, so the sampled pixel matches the baseline again.
        compose.onRoot().performTouchInput { doubleClick(center) }
        assertEquals(shown, aboveTheImage())
    }

    /** The screen as it is drawn. */
    private fun drawn(screen: View): Bitmap =
        Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { screen.draw(Canvas(it)) }
}
