// Stand-in for the analytics endpoints (PayU's info/mobiletest MobileAnalytics and CleverTap's
// upload API): records what each host and path is sent and answers how many events it took.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsStandIn implements AutoCloseable {

    private final StandInServer server;

    public AnalyticsStandIn() throws Exception {
        this(null);
    }

    /** Also answers the other hosts through the given responder (one server holds port 443). */
    public AnalyticsStandIn(StandInServer.Responder others) throws Exception {
        server = new StandInServer(request -> others == null || String.valueOf(request.host).endsWith(".analytics.example")
                || "in.api.clevertap.com".equals(request.host) ? answer(request) : others.respond(request));
    }

    private static StandInServer.Response answer(StandInServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return new StandInServer.Response(405, "text/plain", request.method + " not allowed");
        }
        if ("in.api.clevertap.com".equals(request.host)) {
            String account = request.header("X-CleverTap-Account-Id");
            if (account == null || account.isEmpty() || request.header("X-CleverTap-Passcode") == null
                    || request.header("X-CleverTap-Passcode").isEmpty()) {
                return new StandInServer.Response(401, "application/json",
                        "{\"status\":\"fail\",\"error\":\"Account Id or Passcode missing\"}");
            }
        }
        int count = events(request).length();
        return new StandInServer.Response(200, "application/json",
                new JSONObject().put("status", "success").put("processed", count).toString());
    }

    /** The events of one request: CleverTap's {"d": [...]}, or the form field data=[...] of PayU's. */
    private static JSONArray events(StandInServer.Request request) throws Exception {
        if (request.body.startsWith("{")) {
            return new JSONObject(request.body).getJSONArray("d");
        }
        for (String field : request.body.split("&")) {
            if (field.startsWith("data=")) {
                return new JSONArray(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8.name()));
            }
        }
        throw new IllegalArgumentException("no events in the request");
    }

    /** Every request to this host and path, oldest first. */
    public List<StandInServer.Request> requests(String host, String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            if (host.equals(request.host) && path.equals(request.path)) found.add(request);
        }
        return found;
    }

    /** Every event that this host and path was sent, oldest first. */
    public List<JSONObject> events(String host, String path) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (StandInServer.Request request : requests(host, path)) {
            JSONArray batch = events(request);
            for (int i = 0; i < batch.length(); i++) found.add(batch.getJSONObject(i));
        }
        return found;
    }

    @Override
    public void close() {
        server.close();
    }
}
