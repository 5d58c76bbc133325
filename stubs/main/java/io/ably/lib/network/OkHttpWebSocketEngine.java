// Stand-in for the realtime service behind Ably's WebSocket engine: an in-memory hub (connect, attach, presence, publish, detach, close); no host is called.
package io.ably.lib.network;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ProtocolMessage;
import io.ably.lib.types.ProtocolSerializer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkHttpWebSocketEngine implements WebSocketEngine {

    private static final List<Client> CLIENTS = new ArrayList<>();
    /** Channel name -> client id -> presence data, for members that entered and did not leave. */
    private static final Map<String, Map<String, Object>> PRESENCE = new HashMap<>();

    /**
     * The config is ignored here, while Ably's OkHttp engine builds its HTTP client from it; this
     * stub opens no socket.
     */
    public OkHttpWebSocketEngine(WebSocketEngineConfig config) {
    }

    @Override
    public WebSocketClient create(String url, WebSocketListener listener) {
        return new Client(url, listener);
    }

    @Override
    public boolean isPingListenerSupported() {
        return false;
    }

    /** Sends a message with the given JSON data to every connection attached to the channel. */
    public static void publish(String channel, String name, String data) {
        // Ably's engine has no publish, presence or attachedChannels; here they read and drive the
        // static CLIENTS and PRESENCE, shared by every engine in the process, to act as the server
        // side.
        synchronized (CLIENTS) {
            for (Client client : CLIENTS) {
                if (client.attached.contains(channel)) {
                    client.deliver("{\"action\":15,\"channel\":" + JSONObject.quote(channel) + ",\"messages\":[{\"id\":"
                            + JSONObject.quote(UUID.randomUUID() + ":0") + ",\"name\":" + JSONObject.quote(name)
                            + ",\"data\":" + JSONObject.quote(data) + ",\"timestamp\":" + System.currentTimeMillis() + "}]}");
                }
            }
        }
    }

    /** The client ids present on a channel. */
    public static Set<String> presence(String channel) {
        synchronized (CLIENTS) {
            Map<String, Object> members = PRESENCE.get(channel);
            return members == null ? new HashSet<>() : new HashSet<>(members.keySet());
        }
    }

    /** The channels the open connections are attached to. */
    public static Set<String> attachedChannels() {
        synchronized (CLIENTS) {
            Set<String> out = new HashSet<>();
            for (Client client : CLIENTS) {
                out.addAll(client.attached);
            }
            return out;
        }
    }

    private static final class Client implements WebSocketClient {
        private final WebSocketListener listener;
        private final ExecutorService delivery = Executors.newSingleThreadExecutor();
        private final Set<String> attached = new HashSet<>();
        private final String clientId;
        private final String connectionId = UUID.randomUUID().toString();
        private boolean open;

        /**
         * The URL is only read for a client id; unlike Ably's engine, nothing connects to it.
         */
        Client(String url, WebSocketListener listener) {
            this.listener = listener;
            String id = null;
            int i = url.indexOf("clientId=");
            if (i >= 0) {
                id = url.substring(i + 9).split("&")[0];
            } else if ((i = url.indexOf("accessToken=")) >= 0 && url.substring(i + 12).split("&")[0].contains(".")) {
                // A token of the stand-in server names its client before the dot.
                id = url.substring(i + 12).split("[.&]")[0];
            }
            this.clientId = id;
        }

        @Override
        public void connect() {
            synchronized (CLIENTS) {
                CLIENTS.add(this);
                open = true;
            }
            // The open event and the connected reply come from this class itself, where Ably's
            // engine waits for the server to answer.
            delivery.execute(listener::onOpen);
            deliver("{\"action\":4,\"connectionId\":" + JSONObject.quote(connectionId) + ",\"connectionDetails\":{\"connectionKey\":"
                    + JSONObject.quote(connectionId + "!key") + (clientId == null ? "" : ",\"clientId\":" + JSONObject.quote(clientId))
                    + ",\"maxMessageSize\":65536,\"connectionStateTtl\":120000,\"maxIdleInterval\":0}}");
        }

        @Override
        public void close() {
            close(1000, "");
        }

        @Override
        public void close(int code, String reason) {
            synchronized (CLIENTS) {
                if (!open) {
                    return;
                }
                open = false;
                CLIENTS.remove(this);
                for (String channel : attached) {
                    Map<String, Object> members = PRESENCE.get(channel);
                    if (members != null) {
                        members.remove(clientId != null ? clientId : connectionId);
                    }
                }
                attached.clear();
            }
            delivery.execute(() -> listener.onClose(code, reason));
            delivery.shutdown();
        }

        @Override
        public void cancel(int code, String reason) {
            close(code, reason);
        }

        @Override
        public void send(byte[] message) {
            try {
                receive(ProtocolSerializer.readMsgpack(message));
            } catch (AblyException e) {
                delivery.execute(() -> listener.onError(e));
            }
        }

        @Override
        public void send(String message) {
            try {
                receive(ProtocolSerializer.fromJSON(message));
            } catch (AblyException e) {
                delivery.execute(() -> listener.onError(e));
            }
        }

        /**
         * Frames sent by the client are answered here in process rather than by the realtime
         * service; only attach, detach, presence, message and close get a reply, and any other
         * action is dropped without one.
         */
        private void receive(ProtocolMessage message) {
            String channel = message.channel == null ? "" : message.channel;
            String quoted = JSONObject.quote(channel);
            synchronized (CLIENTS) {
                switch (message.action) {
                    case attach:
                        attached.add(channel);
                        deliver("{\"action\":11,\"channel\":" + quoted + ",\"flags\":0}");
                        break;
                    case detach:
                        attached.remove(channel);
                        deliver("{\"action\":13,\"channel\":" + quoted + "}");
                        break;
                    case presence:
                        Map<String, Object> members = PRESENCE.get(channel);
                        if (members == null) {
                            members = new HashMap<>();
                            PRESENCE.put(channel, members);
                        }
                        for (io.ably.lib.types.PresenceMessage p : message.presence) {
                            String id = p.clientId != null ? p.clientId : clientId != null ? clientId : connectionId;
                            if (p.action == io.ably.lib.types.PresenceMessage.Action.leave) {
                                members.remove(id);
                            } else {
                                members.put(id, p.data);
                            }
                        }
                        ack(message);
                        break;
                    case message:
                        for (io.ably.lib.types.Message m : message.messages) {
                            publishLater(channel, m.name, String.valueOf(m.data));
                        }
                        ack(message);
                        break;
                    case close:
                        deliver("{\"action\":8}");
                        break;
                    default:
                        break;
                }
            }
        }

        private void publishLater(String channel, String name, String data) {
            delivery.execute(() -> publish(channel, name, data));
        }

        private void ack(ProtocolMessage message) {
            if (message.msgSerial != null) {
                deliver("{\"action\":1,\"msgSerial\":" + message.msgSerial + ",\"count\":1}");
            }
        }

        private void deliver(String json) {
            if (!delivery.isShutdown()) {
                delivery.execute(() -> listener.onMessage(json));
            }
        }
    }
}
