/*
 * Gathers many unrelated callbacks behind one class, so a single instance can be handed to Volley,
 * dependency-injection, JSON-parsing, transition and color-conversion APIs. Only create and
 * onErrorResponse read __type to pick a branch; the other interface methods act the same for every
 * instance. parse builds a BinaryImage from one JSON object, create builds components from a
 * ComponentContainer, and apply converts gamma-encoded values to linear ones. The companion object
 * holds static helpers for building strings, mapping small ordinal codes and hashing.
 */
package app.runnables

import components.ComponentContainer
import components.ComponentFactory
import components.Qualified

import model.BinaryImage
import model.CrashlyticsReport

import android.util.Base64
import android.util.JsonReader

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.perf.FirebasePerfRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.managers.push.PushNotificationsController
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.ui.dialpad.DialpadViewModel

import state.MutableValue

import bindings.Binding
import callbacks.FailureListener
import color.TransferFunction
import inject.Deferred
import inject.Provider
import logging.Logger
import platforminfo.DefaultUserAgentPublisher
import platforminfo.GlobalLibraryVersionRegistrar
import platforminfo.LibraryVersion
import serialization.CrashlyticsReportJsonTransform
import transitions.Transition

import java.io.IOException
import java.util.HashMap

import kotlin.jvm.internal.F_2
import kotlin.jvm.internal.p_2
import kotlin.math.pow

class MultiCallback(
    val __type: Int
) : Deferred.DeferredHandler<Any?>, ComponentFactory<Any>, CrashlyticsReportJsonTransform.ObjectParser<Any?>,
    Transition.Notifier, Response.ErrorListener, Response.Listener<Result>, TransferFunction, FailureListener {
    /**
     * obj must be a non-null Throwable; anything else fails the cast before logging.
     */
    override fun onFailure(obj: Any?) {
        Logger.log("Service fetch error: " + (obj as Throwable).message)
    }

    @Throws(IOException::class)
    override fun parse(reader: JsonReader): Any? {
        // Bit 1 records that baseAddress was read and bit 2 that size was read, so 3 means both
        // arrived; uuid and name rely on null checks instead.
        var flags = 0
        reader.beginObject()
        var uuid: String? = null
        var name: String? = null
        var size: Long = 0
        var baseAddress: Long = 0
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (key) {
                "baseAddress" -> {
                    baseAddress = reader.nextLong()
                    flags = flags or 1
                }
                "size" -> {
                    size = reader.nextLong()
                    flags = flags or 2
                }
                "uuid" -> {
                    val nextString = reader.nextString()
                    // The uuid arrives Base64-encoded and is stored as the decoded bytes read as
                    // UTF-8 text; when the key is absent, uuid stays null and the image is still
                    // built.
                    uuid = String(Base64.decode(nextString, 2), CrashlyticsReport.UTF_8)
                }
                "name" -> {
                    val nextString2 = reader.nextString()
                    name = nextString2 ?: throw NullPointerException("Null name")
                }
                else -> {
                    // Unknown keys are skipped so extra fields don't break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object holding only size and name gives flags 2, so the message is "Missing
        // required properties: baseAddress"; each missing field adds its name in the order
        // baseAddress, size, name.
        if (flags != 3 || name == null) {
            val sb = StringBuilder()
            if (flags and 1 == 0) {
                sb.append(" baseAddress")
            }
            if (flags and 2 == 0) {
                sb.append(" size")
            }
            if (name == null) {
                sb.append(" name")
            }
            throw IllegalStateException("Missing required properties:$sb")
        } else {
            return BinaryImage(baseAddress, size, name, uuid)
        }
    }

    override fun create(container: ComponentContainer): Any {
        // Types 3, 8 and 9 pick their own factories; every other value goes to
        // FirebasePerfRegistrar.a.
        return when (__type) {
            3 -> {
                // Collects every LibraryVersion registered without a qualifier, for the publisher
                // built below.
                val set = container.setOf(Qualified.unqualified(LibraryVersion::class.java))
                // Lazily created shared registrar, double-checked locking
                var registrar = GlobalLibraryVersionRegistrar.INSTANCE
                if (registrar == null) {
                    synchronized(GlobalLibraryVersionRegistrar::class.java) {
                        registrar = GlobalLibraryVersionRegistrar.INSTANCE
                        if (registrar == null) {
                            registrar = GlobalLibraryVersionRegistrar()
                            GlobalLibraryVersionRegistrar.INSTANCE = registrar
                        }
                    }
                }
                // Both paths leave registrar holding the one shared instance, whichever thread
                // created it.
                DefaultUserAgentPublisher(set, registrar)
            }
            8 -> FirebaseSessionsRegistrar.d(container)
            9 -> TransportRegistrar.b(container)
            else -> FirebasePerfRegistrar.a(container)
        }
    }

    // sRGB gamma-encoded value to linear value
    override fun apply(d: Double): Double {
        // Works on the magnitude and restores the sign at the end, so negative inputs mirror
        // positive ones: -0.02 is below 0.04045, scales to 0.02 × 0.0774 ≈ 0.00155 and returns
        // -0.00155.
        val _d = if (d < 0) -d else d
        // Above the threshold the power curve applies; for example, 0.5 becomes (0.474 +
        // 0.052)^2.4 ≈ 0.214.
        val g = if (_d >= 0.04045) (0.9478672985781991 * _d + 0.05213270142180095).pow(2.4)
        else _d * 0.07739938080495357
        return Math.copySign(g, d)
    }

    override fun handle(provider: Provider<Any?>) {}
    override fun onErrorResponse(error: VolleyError?) {
        // Type 12 routes the error to push-restore handling, type 15 to user-update handling, and
        // every other type to subscription handling.
        when (__type) {
            12 -> {
                PushNotificationsController.onRestorePushRestoreError(error)
            }
            15 -> {
                MightyCallApplication.onUpdateUserError(error)
            }
            else -> {
                ProfileManager.onUserSubscriptionError(error)
            }
        }
    }

    override fun onResponse(response: Result?) {
        // Every instance, whatever its __type, passes the response to the same application
        // handler.
        MightyCallApplication.logVoipEndpointsRemoved(response)
    }

    override fun notifyListener(listener: Transition.Listener, transition: Transition?, isReverse: Boolean) {
        listener.onTransitionEvent(transition)
    }

    companion object {
        @JvmStatic
        fun modeName(mode: Int): String {
            // Only modes 1 and 2 have names; any other value throws NullPointerException.
            return when (mode) {
                1 -> {
                    "BASE"
                }
                2 -> {
                    "REALTIME"
                }
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun combineHash(seed: Int, value: Float, multiplier: Int): Int {
            // Adds the float's hash to the seed before multiplying; for example, seed 1, value 0f
            // (hash 0) and multiplier 31 give 31. Overflow wraps, as in any Int arithmetic.
            return (seed + value.hashCode()) * multiplier
        }

        @JvmStatic
        fun singletonMap(
            key: Class<*>, value: Binding
        ): HashMap<Class<*>, Binding> {
            // Returns a mutable HashMap with the single entry, so callers can add more bindings to
            // it.
            val hashMap: HashMap<Class<*>, Binding> = HashMap<Class<*>, Binding>()
            hashMap[key] = value
            return hashMap
        }

        @JvmStatic
        fun appendRecyclerText(view: RecyclerView, sb: StringBuilder): String {
            // sb is changed in place, and the returned text is its whole contents, not just the
            // appended part.
            sb.append(view.C())
            return sb.toString()
        }

        @JvmStatic
        fun publishDialpadValue(value: Any?, suffix: String?, state: MutableValue, model: DialpadViewModel, event: String) {
            // Value and suffix are joined as strings before being set, so a null value or suffix
            // shows up as the text null; the event is recorded after the state is updated.
            state.setValue(value.toString() + suffix)
            model.mixpanelRecord(event)
        }

        @JvmStatic
        fun createDescriptor(owner: Class<*>, name: String, signature: String, flags: Int, factory: F_2): p_2 {
            return p_2(owner, name, signature, flags).apply { factory.javaClass }
        }

        @JvmStatic
        fun concatWithBuilder(prefix: String, sb: StringBuilder): String {
            // Copies prefix into a new builder, so sb itself is left unchanged; for example, "a"
            // and a builder holding "bc" give "abc".
            return StringBuilder(prefix).append(sb).toString()
        }

        @JvmStatic
        fun newBuilderWith(text: String): StringBuilder {
            return StringBuilder().append(text)
        }

        @JvmStatic
        fun appendStrings(sb: StringBuilder, first: String, second: String, third: String, fourth: String) {
            // Appends in argument order onto the caller's builder and returns nothing, so the
            // caller reads the result from sb.
            sb.append(first)
            sb.append(second)
            sb.append(third)
            sb.append(fourth)
        }

        @JvmStatic
        fun appendIntAndStrings(sb: StringBuilder, number: Int, first: String, second: String, third: String) {
            // The number is appended in decimal before the three strings; for example, 7, "a",
            // "b", "c" gives "7abc".
            sb.append(number)
            sb.append(first)
            sb.append(second)
            sb.append(third)
        }

        @JvmStatic
        fun appendTwo(sb: StringBuilder, first: String, second: String): String {
            sb.append(first)
            sb.append(second)
            return sb.toString()
        }

        @JvmStatic
        fun zeroBasedIndex(ordinal: Int): Long {
            // Shifts ordinals 1 to 5 down by one to 0 to 4, so 3 gives 2; any other ordinal throws
            // NullPointerException.
            return when (ordinal) {
                1 -> {
                    0L
                }
                2 -> 1L
                3 -> 2L
                4 -> 3L
                5 -> 4L
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun appendSubstring(data: String, start: Int, end: Int, fail: String?, sb: StringBuilder) {
            // end is exclusive, so "abcdef" with 1 and 3 appends "bc"; out-of-range bounds throw
            // before sb changes.
            val substring = data.substring(start, end)
            sb.append(substring)
        }
    }
}
