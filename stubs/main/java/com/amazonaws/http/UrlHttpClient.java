// Stand-in for the AWS SDK's network client: an in-memory Amazon SNS (platform endpoints, topic subscriptions) and Cognito Identity; no host is called.
package com.amazonaws.http;

import com.amazonaws.ClientConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers each request in memory and opens no connection, unlike the SDK's client, which sends it
 * over HttpURLConnection to the request's endpoint. The host and path are never read: a request
 * with an X-Amz-Target header is handled as Cognito Identity, any other as an SNS form post.
 */
public class UrlHttpClient implements HttpClient {

    /** Endpoint ARN -> attributes (Token, CustomUserData, Enabled). */
    static final Map<String, Map<String, String>> ENDPOINTS = new LinkedHashMap<>();
    /** Subscription ARN -> {topic ARN, protocol, endpoint}. */
    static final Map<String, String[]> SUBSCRIPTIONS = new LinkedHashMap<>();
    private static final int PAGE = 100;

    /**
     * The configuration is ignored, so its connection and socket timeouts have no effect, unlike
     * in the SDK's client.
     */
    public UrlHttpClient(ClientConfiguration config) {
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws IOException {
        String body = read(request.getContent());
        String target = header(request, "X-Amz-Target");
        // Both maps are static, so all client instances, and all tests in one process, share one
        // state; requests run one at a time under this lock.
        synchronized (ENDPOINTS) {
            try {
                if (target != null) {
                    return cognito(target, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                }
                return sns(form(body));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public void shutdown() {
    }

    private HttpResponse cognito(String target, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        String pool = in.optString("IdentityPoolId", "local:pool");
        // With no IdentityId given, a pool always gets the same identity, built from the text
        // before the pool id's first colon and a name-based UUID of the pool id, not one issued by
        // the service.
        String identity = in.optString("IdentityId", pool.split(":")[0] + ":" + UUID.nameUUIDFromBytes(pool.getBytes(StandardCharsets.UTF_8)));
        out.put("IdentityId", identity);
        if (target.endsWith("GetCredentialsForIdentity")) {
            JSONObject credentials = new JSONObject();
            credentials.put("AccessKeyId", "ASIALOCAL");
            credentials.put("SecretKey", "local-secret");
            credentials.put("SessionToken", "local-session");
            credentials.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            out.put("Credentials", credentials);
        } else if (!target.endsWith("GetId")) {
            return error(400, "InvalidParameterException", "Unsupported: " + target, true);
        }
        return response(200, out.toString(), "application/x-amz-json-1.1");
    }

    private HttpResponse sns(Map<String, String> p) {
        String action = p.get("Action");
        StringBuilder result = new StringBuilder();
        if ("CreatePlatformEndpoint".equals(action)) {
            String app = p.get("PlatformApplicationArn");
            String token = p.get("Token");
            if (app == null || token == null || !app.contains(":app/")) {
                return error(400, "InvalidParameter", "PlatformApplicationArn and Token are required", false);
            }
            String arn = null;
            for (Map.Entry<String, Map<String, String>> e : ENDPOINTS.entrySet()) {
                if (e.getKey().startsWith(app.replace(":app/", ":endpoint/") + "/") && token.equals(e.getValue().get("Token"))) {
                    arn = e.getKey();
                }
            }
            if (arn == null) {
                arn = app.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Token", token);
                attributes.put("Enabled", "true");
                attributes.put("CustomUserData", p.containsKey("CustomUserData") ? p.get("CustomUserData") : "");
                attributes.putAll(entries(p, "Attributes"));
                ENDPOINTS.put(arn, attributes);
            }
            result.append(element("EndpointArn", arn));
        } else if ("GetEndpointAttributes".equals(action)) {
            Map<String, String> attributes = ENDPOINTS.get(p.get("EndpointArn"));
            if (attributes == null) {
                return error(404, "NotFound", "Endpoint does not exist", false);
            }
            result.append("<Attributes>");
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                result.append("<entry>").append(element("key", e.getKey())).append(element("value", e.getValue())).append("</entry>");
            }
            result.append("</Attributes>");
        } else if ("SetEndpointAttributes".equals(action)) {
            Map<String, String> attributes = ENDPOINTS.get(p.get("EndpointArn"));
            if (attributes == null) {
                return error(404, "NotFound", "Endpoint does not exist", false);
            }
            attributes.putAll(entries(p, "Attributes"));
        } else if ("DeleteEndpoint".equals(action)) {
            ENDPOINTS.remove(p.get("EndpointArn"));
        } else if ("Subscribe".equals(action)) {
            String arn = p.get("TopicArn") + ":" + UUID.randomUUID();
            SUBSCRIPTIONS.put(arn, new String[]{p.get("TopicArn"), p.get("Protocol"), p.get("Endpoint")});
            result.append(element("SubscriptionArn", arn));
        } else if ("Unsubscribe".equals(action)) {
            if (SUBSCRIPTIONS.remove(p.get("SubscriptionArn")) == null) {
                return error(404, "NotFound", "Subscription does not exist", false);
            }
        } else if ("ListSubscriptionsByTopic".equals(action)) {
            List<String> arns = new ArrayList<>();
            for (Map.Entry<String, String[]> e : SUBSCRIPTIONS.entrySet()) {
                if (e.getValue()[0].equals(p.get("TopicArn"))) {
                    arns.add(e.getKey());
                }
            }
            int from = p.containsKey("NextToken") ? Integer.parseInt(p.get("NextToken")) : 0;
            int to = Math.min(arns.size(), from + PAGE);
            result.append("<Subscriptions>");
            for (String arn : arns.subList(from, to)) {
                String[] s = SUBSCRIPTIONS.get(arn);
                result.append("<member>").append(element("TopicArn", s[0])).append(element("Protocol", s[1]))
                        .append(element("SubscriptionArn", arn)).append(element("Owner", "000000000000"))
                        .append(element("Endpoint", s[2])).append("</member>");
            }
            result.append("</Subscriptions>");
            if (to < arns.size()) {
                result.append(element("NextToken", String.valueOf(to)));
            }
        } else {
            return error(400, "InvalidAction", "Unsupported: " + action, false);
        }
        String xml = "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>"
                + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>";
        return response(200, xml, "text/xml");
    }

    /** The "Name.entry.N.key" / "Name.entry.N.value" pairs of a form map. */
    private static Map<String, String> entries(Map<String, String> p, String name) {
        Map<String, String> out = new HashMap<>();
        for (int i = 1; p.containsKey(name + ".entry." + i + ".key"); i++) {
            out.put(p.get(name + ".entry." + i + ".key"), p.get(name + ".entry." + i + ".value"));
        }
        return out;
    }

    private static HttpResponse error(int status, String code, String message, boolean json) {
        if (json) {
            return response(status, "{\"__type\":\"" + code + "\",\"message\":\"" + message + "\"}", "application/x-amz-json-1.1");
        }
        return response(status, "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type>"
                + element("Code", code) + element("Message", message) + "</Error><RequestId>"
                + UUID.randomUUID() + "</RequestId></ErrorResponse>", "text/xml");
    }

    private static HttpResponse response(int status, String content, String type) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        return HttpResponse.builder().statusCode(status).statusText(status == 200 ? "OK" : "Error")
                .header("Content-Type", type).header("Content-Length", String.valueOf(bytes.length))
                .header("x-amzn-RequestId", UUID.randomUUID().toString())
                .content(new ByteArrayInputStream(bytes)).build();
    }

    private static String element(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static String header(HttpRequest request, String name) {
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
