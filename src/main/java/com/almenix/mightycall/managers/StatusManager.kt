/*
 * Tracks other users' availability over Ably realtime channels and broadcasts "StatusChanged" when
 * it changes. initAbly creates a single client that gets its token from the mobile API and
 * registers a connection listener. On each transition into connected, setChannels picks the
 * global, personal and main channels from the token capability keys. It subscribes main and
 * personal so each message refills the shared employeeData map, and it updates presence on global.
 * getStatusEmployee reads employeeData together with lastState. disconnect clears the client and
 * channels so initAbly can run again.
 */
package com.almenix.mightycall.managers

import com.almenix.mightycall.util.AppLogger

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.network.repositories.ConfigurationRepository
import com.almenix.mightycall.preferences.PreferencesStore
import com.almenix.mightycall.util.Log

import io.ably.lib.realtime.AblyRealtime
import io.ably.lib.realtime.Channel
import io.ably.lib.realtime.ChannelState
import io.ably.lib.realtime.CompletionListener
import io.ably.lib.realtime.ConnectionState
import io.ably.lib.realtime.ConnectionStateListener
import io.ably.lib.types.AblyException
import io.ably.lib.types.ClientOptions
import io.ably.lib.types.ErrorInfo
import io.ably.lib.types.Param

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
class StatusManager(private val context: Context) {
    enum class Status {
        AVAILABLE, DND, BUSY, UNDEFINED
    }

    private val TAG = "Ably"
    /**
     * Non-null once initAbly has created a client. initAbly returns early while it is set, and
     * only disconnect resets it.
     */
    private var ablyClient: AblyRealtime? = null
    private var globalChannel: Channel? = null
    private var personalChannel: Channel? = null
    private var mainChannel: Channel? = null

    /**
     * Maps user_id to its raw status string. Both main and personal messages replace the whole
     * map, and a disconnect clears it.
     */
    private val employeeData = HashMap<String, String>()

    /**
     * Latest state reported by the connection listener. getStatusEmployee answers UNDEFINED unless
     * this is connected.
     */
    private var lastState: ConnectionState? = null

    /**
     * Expects {"users":[{"user_id":..,"status":..}]}. A missing key becomes "", a repeated user_id
     * keeps its last status, and no "users" key gives an empty map. For example, users
     * [{"user_id":"7","status":"busy"},{"status":"dnd"}] gives {"7":"busy","":"dnd"}.
     */
    @Throws(JSONException::class)
    private fun getMessageFromChannel(channelMessage: String): Map<String, String> {
        val parsed = mutableMapOf<String, String>()
        val jsonObject = JSONObject(channelMessage)
        if (jsonObject.has("users")) {
            val array = jsonObject.getJSONArray("users")
            if (array.length() > 0) {
                for (i in 0 until array.length()) {
                    // Each element is printed and parsed again, so an element that is not an
                    // object throws JSONException.
                    val newMessage = JSONObject(array[i].toString())
                    var forExtension = if (newMessage.has("user_id")) newMessage.getString("user_id") else ""
                    var userStatus = if (newMessage.has("status")) newMessage.getString("status") else ""
                    parsed[forExtension] = userStatus
                }
            }
        }
        return parsed
    }

    private fun setChannels() {
        ablyClient?.apply {
            // The token capability is a JSON object keyed by channel name. If it cannot be parsed,
            // no new channel is chosen, but the presence update below still runs on an existing
            // global channel.
            val capabilities = try {
                JSONObject(auth.tokenDetails.capability)
            } catch (e: JSONException) {
                AppLogger.log("setChannels json error: ", e.message, TAG)
                null
            }

            val mainChannelAlias: String?
            val personalChannelAlias: String?
            val globalChannelAlias: String?

            var mainAlias: String? = null
            var personalAlias: String? = null
            var globalAlias: String? = null

            // Keys containing "rts" are ignored. A key containing both "uns_global" and "user"
            // counts as global because that test comes first. If several keys match the same kind,
            // the last one iterated wins; for example, "a:tenant:1" and "a:user:5" set main and
            // personal.
            capabilities?.keys()?.forEach { keyStr ->
                if (!keyStr.contains("rts")) {
                    if (keyStr.contains("uns_global")) {
                        globalAlias = keyStr
                    } else if (keyStr.contains("user")) {
                        personalAlias = keyStr
                    } else if (keyStr.contains("tenant")) {
                        mainAlias = keyStr
                    }
                }
            }

            mainChannelAlias = mainAlias
            personalChannelAlias = personalAlias
            globalChannelAlias = globalAlias

            val factory = channels

            val attached = ChannelState.attached

            // Global
            globalChannelAlias?.also { channelAlias ->
                globalChannel?.let {
                    // An existing channel is kept, so a reconnect does not subscribe a second
                    // listener.
                    Log.d(TAG, "setChannels skip global - already set")
                } ?: run {
                    Log.d(TAG, "setChannels global = $channelAlias")
                    globalChannel = try {
                        factory.get(channelAlias)
                    } catch (e: AblyException) {
                        null
                    }
                    try {
                        globalChannel?.also {
                            // Ably's subscribe also attaches the channel, so this subscribes only
                            // a channel that is not attached yet.
                            if (it.state != attached) {
                                it.subscribe { message ->
                                    Log.d(TAG, "global channel${message.data}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.log("setChannels global subscribe error: ", e.message, TAG)
                    }
                }
            }

            // Main
            mainChannelAlias?.also { channelAlias ->
                mainChannel?.let {
                    Log.d(TAG, "setChannels skip main - already set")
                } ?: run {
                    Log.d(TAG, "setChannels main = $channelAlias")
                    mainChannel = try {
                        factory.get(channelAlias)
                    } catch (e: AblyException) {
                        null
                    }
                    try {
                        mainChannel?.also {
                            if (it.state != attached) {
                                it.subscribe { message ->
                                    Log.d(TAG, "main channel ${message.data}")
                                    // The map is cleared first, so users missing from the latest
                                    // message drop out. If parsing fails, the map stays empty and
                                    // listeners are still notified.
                                    employeeData.clear()
                                    try {
                                        employeeData.putAll(getMessageFromChannel(message.data.toString()))
                                    } catch (e: JSONException) {
                                        AppLogger.log("mainChannel.subscribe error: ", e.message, TAG)
                                    }
                                    notifyStatusChanged()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.log("setChannels main subscribe error: ", e.message, TAG)
                    }
                }
            }

            // Personal
            personalChannelAlias?.also { channelAlias ->
                personalChannel?.let {
                    Log.d(TAG, "setChannels skip personal - already set")
                } ?: run {
                    Log.d(TAG, "setChannels personal = $channelAlias")
                    personalChannel = try {
                        factory.get(channelAlias)
                    } catch (e: AblyException) {
                        null
                    }
                    try {
                        personalChannel?.also {
                            if (it.state != attached) {
                                it.subscribe { message ->
                                    Log.d(TAG, "personal channel ${message.data}")
                                    // This shares employeeData with the main channel, so whichever
                                    // of the two channels sent the latest message defines the
                                    // whole map.
                                    employeeData.clear()
                                    try {
                                        employeeData.putAll(
                                            getMessageFromChannel(message.data.toString())
                                        )
                                    } catch (e: JSONException) {
                                        AppLogger.log("personalChannel subscribe error: ", e.message, TAG)
                                    }
                                    notifyStatusChanged()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.log("setChannels personal subscribe error: ", e.message, TAG)
                    }
                }
            }

            // Updating presence enters the member first if it is not present yet. The result is
            // only logged.
            try {
                globalChannel?.presence?.let { presence ->
                    val listener = object : CompletionListener {
                        override fun onSuccess() {
                            Log.d(TAG, "global channel presence updated")
                        }

                        override fun onError(reason: ErrorInfo) {
                            Log.d(TAG, "global channel presence update error $reason")
                        }

                    }
                    presence.update("Presence Enter", listener)
                }
            } catch (e: Exception) {
                AppLogger.log("setChannels presence update error: ", e.message, TAG)
            }
        }
    }

    /**
     * presenceIndex is a random integer from 0 up to index − 1; for example, index 5 gives 0–4,
     * and an index of 0 or 1 always gives 0.
     */
    fun initAbly(index : Int, authHeaders : Array<Param>?) {
        if (ablyClient != null) {
            return
        }
        Log.d(TAG, "initAbly")
        // The token URL is the environment's mobile API base followed by "realtime/gettoken".
        val authUrl =
            ConfigurationManager.getMobileApiURL(ConfigurationRepository.getNameOfEnvironment(PreferencesStore.ENVIRONMENT_PREFERENCES)) + "realtime/gettoken"
        val options = ClientOptions().apply {
            this.authUrl = authUrl
            AppLogger.log("authUrl = ", authUrl, TAG)
            this.authHeaders = authHeaders
            authParams = arrayOf(
                Param("presenceIndex", (Math.random() * index).toInt())
            )
        }
        try {
            // If construction fails, ablyClient stays null, no listener is registered, and a later
            // initAbly call tries again.
            ablyClient = AblyRealtime(options)
        } catch (e: AblyException) {
            AppLogger.log("initAbly error: ", e.message, TAG)
        }
        ablyClient?.apply {
            connection.on(ConnectionStateListener { state ->
                val currentStatus = state.current
                lastState = state.current
                Log.d(TAG, "Connection state changed to $currentStatus")
                when (currentStatus) {
                    ConnectionState.connected -> {
                        // Channels are set up only on a transition into connected; an event whose
                        // previous state was already connected does not set them up again.
                        if (state.previous != ConnectionState.connected) {
                            setChannels()
                        } else {
                            Log.d(TAG, "Skip channels set up due to same previous state")
                        }
                    }

                    // Clearing the map makes getStatusEmployee return UNDEFINED. Other states keep
                    // the data, but the lastState check also gives UNDEFINED for them.
                    ConnectionState.disconnected -> {
                        employeeData.clear()
                        notifyStatusChanged()
                    }

                    else -> {}
                }
            })
        }
    }

    /**
     * An empty map or a state other than connected gives UNDEFINED. Otherwise "busy" gives BUSY,
     * "dnd" gives DND, and any other value, including a missing user, gives AVAILABLE. For
     * example, with {"7":"dnd"} while connected, user "7" is DND and user "8" is AVAILABLE.
     */
    fun getStatusEmployee(userID: String) = if (employeeData.isEmpty()){
        Status.UNDEFINED
    } else {
        lastState?.let { state->
            when(state){
                ConnectionState.connected -> {
                    when(employeeData[userID] ?: ""){
                        "" ->  Status.AVAILABLE
                        "busy" -> Status.BUSY
                        "dnd" -> Status.DND
                        else ->  Status.AVAILABLE
                    }
                }
                else -> Status.UNDEFINED
            }

        } ?: run { Status.UNDEFINED }
    }

    /**
     * Sends a broadcast with only an action and no target package, so it reaches any receiver
     * registered for "StatusChanged".
     */
    private fun notifyStatusChanged() {
        val broadcastIntent = Intent()
        broadcastIntent.action = "StatusChanged"
        context.sendBroadcast(broadcastIntent)
    }

    /**
     * Each step has its own try, so one failure does not stop the rest. The client is closed, and it
     * and the channels end as null so initAbly can build a new client and set its channels.
     */
    fun disconnect() {
        Log.d(TAG, "disconnect")
        try {
            mainChannel?.also {
                it.unsubscribe()
            }
        } catch (e: Exception) {
        }
        try {
            personalChannel?.also {
                it.unsubscribe()
            }
        } catch (e: Exception) {
        }
        try {
            globalChannel?.also {
                it.presence?.let { presence ->
                    presence.leave(null)
                }
            }
        } catch (e: Exception) {
        }
        ablyClient?.apply {
            // Release all channels
            channels?.apply {
                // The keys are copied to a list first because release removes entries from the map
                // being iterated.
                keySet().toList().forEach {
                    try {
                        release(it)
                    } catch (e: Exception) {
                    }
                }
            }
            // Drops every connection state listener.
            connection?.off()
            close()
        }
        ablyClient = null
        globalChannel = null
        personalChannel = null
        mainChannel = null
    }
}
