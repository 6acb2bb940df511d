// Stand-in backend: the crews' positions posted to GPSTracker.
package stubserver;

class TrackApi {

    static void register(StubServer server) {
        server.on("GPSTracker", r -> {
            server.table("positions").put(r.params);
            return "[{\"return_message\":\"success\"}]";
        });
    }
}
