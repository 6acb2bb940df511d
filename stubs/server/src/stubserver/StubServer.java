// Stand-in for the app's REST backend (hwServices/CISService.svc and the member web pages),
// on the JDK's own HTTP server. It starts from seed.json beside it, keeps what the app sends in
// that data and answers from it. Each area's endpoints live in their own class (LoginApi, ...).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static final String SERVICE = "/hwServices/CISService.svc/";

    /** One call: the JSON body (POST) or the query (GET) as an object, and the raw body. */
    public static class Request {
        public String endpoint;
        public String method;
        public JSONObject params;
        public byte[] body;
        public Map<String, String> query;

        public String get(String key) {
            return params.optString(key, "");
        }
    }

    /** Answers one endpoint; the String is the reply body. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    /** Answers a page or a file outside the service: content type and bytes. */
    public interface Page {
        Object[] answer(Request request) throws Exception;
    }

    public final JSONObject data;
    public final List<Request> received = new ArrayList<>();
    /** Images kept by name: the seed's files in photos/, then what the app uploads. */
    public final Map<String, byte[]> photos = new HashMap<>();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, Endpoint> memberRequests = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // MemberDataA (and MemberData) pick their answer by member_request.
        Endpoint byRequest = r -> {
            Endpoint e = memberRequests.get(r.get("member_request"));
            return e == null ? "[{\"return_message\":\"Data Not Found.\"}]" : e.answer(r);
        };
        endpoints.put("MemberDataA", byRequest);
        endpoints.put("MemberData", byRequest);
        File[] seedPhotos = new File("stubs/server/photos").listFiles();
        for (File f : seedPhotos == null ? new File[0] : seedPhotos) {
            photos.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        onPage("/photos/", r -> {
            byte[] image = photos.get(r.endpoint.substring("/photos/".length()));
            if (image == null) {
                throw new IOException("no photo " + r.endpoint);
            }
            return new Object[]{r.endpoint.endsWith(".pdf") ? "application/pdf" : "image/jpeg", image};
        });
        LoginApi.register(this);
        TripApi.register(this);
        StopApi.register(this);
        WorkApi.register(this);
        ImageApi.register(this);
        TrackApi.register(this);
        AssetApi.register(this);
        RouteApi.register(this);
        PageApi.register(this);
        NewWorkApi.register(this);
        InventoryApi.register(this);
        InspectionApi.register(this);
        StopCheckApi.register(this);
    }

    /** Starts a server on the given port (0: any free port). */
    public static StubServer start(int port) throws IOException, JSONException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** This server's own address, with the trailing slash the app appends paths to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The registry address the app's registry_url setting is pointed at. */
    public String registryUrl() {
        return baseUrl() + "hwServices/CISService.svc/MobileRegistration";
    }

    public void on(String endpoint, Endpoint answer) {
        endpoints.put(endpoint, answer);
    }

    public void onMemberRequest(String memberRequest, Endpoint answer) {
        memberRequests.put(memberRequest, answer);
    }

    public void onPage(String path, Page answer) {
        pages.put(path, answer);
    }

    /** The last call the app made to an endpoint, or null. */
    public synchronized Request last(String endpoint) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).endpoint.equals(endpoint)) {
                return received.get(i);
            }
        }
        return null;
    }

    public JSONArray table(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    /** The first row of a seed table whose key holds the value, or null. */
    public JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value != null && value.equals(rows.getJSONObject(i).optString(key, null))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new id for a row the app creates (trips, stops, work orders, ...). */
    public String newId() throws JSONException {
        int id = data.getInt("next_id");
        data.put("next_id", id + 1);
        return String.valueOf(id);
    }

    /** The member whose member_key is given (every call but the first two sends it). */
    public JSONObject member(Request r) throws JSONException {
        return find("members", "member_key", r.get("member_key"));
    }

    /** The user of the member whose user_code is given, or null. */
    public JSONObject user(Request r) throws JSONException {
        return user(r, "user_code", r.get("user_code"));
    }

    /** The user of the request's member whose key (user_code, employee_id) holds the value, or null. */
    public JSONObject user(Request r, String key, String value) throws JSONException {
        JSONObject member = member(r);
        if (member == null) {
            return null;
        }
        JSONArray users = member.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        try (InputStream in = exchange.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        r.query = parseForm(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json";
        int status = 200;
        try {
            if (path.startsWith(SERVICE)) {
                r.endpoint = path.substring(SERVICE.length());
                String text = new String(r.body, StandardCharsets.ISO_8859_1).trim();
                r.params = text.startsWith("{") ? new JSONObject(text) : new JSONObject(r.query);
                synchronized (this) {
                    received.add(r);
                }
                Endpoint endpoint = endpoints.get(r.endpoint);
                if (endpoint == null) {
                    status = 404;
                    reply = ("no endpoint " + r.endpoint).getBytes(StandardCharsets.UTF_8);
                } else {
                    synchronized (this) {
                        reply = endpoint.answer(r).getBytes(StandardCharsets.ISO_8859_1);
                    }
                }
            } else {
                r.endpoint = path;
                r.params = new JSONObject(r.query);
                synchronized (this) {
                    received.add(r);
                }
                Page page = pages.get(path);
                for (Map.Entry<String, Page> e : pages.entrySet()) {
                    if (page == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                        page = e.getValue();
                    }
                }
                if (page == null) {
                    status = 404;
                    reply = ("no page " + path).getBytes(StandardCharsets.UTF_8);
                } else {
                    Object[] answer;
                    synchronized (this) {
                        answer = page.answer(r);
                    }
                    type = (String) answer[0];
                    reply = (byte[]) answer[1];
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Decodes a query string or a form-urlencoded body (a key with no value gives ""). */
    public static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A JSON array of one object. */
    static String one(JSONObject row) {
        return new JSONArray().put(row).toString();
    }
}
