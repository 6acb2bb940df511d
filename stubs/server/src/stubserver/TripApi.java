// Stand-in backend: the crew's trips (start, landfill, on site, ticket, yard) and their loads.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TripApi {

    static void register(StubServer server) {
        // The user's newest trip on the route (and mode) that has not arrived back in the yard; a pickup
        // trip is the user's whatever route it was started on (the pickup maps ask with route 0).
        server.on("GetTrip", r -> {
            JSONObject trip = openTrip(server, r);
            if (trip == null) {
                return StubServer.one(new JSONObject().put("trip_id", "0"));
            }
            return StubServer.one(new JSONObject().put("trip_id", trip.getString("trip_id"))
                    .put("trip_status_code", trip.getString("status_code"))
                    .put("landfill_id", trip.getString("landfill_id")));
        });

        server.on("CreateTrip", r -> {
            JSONObject trip = new JSONObject()
                    .put("trip_id", server.newId())
                    .put("member_key", r.get("member_key"))
                    .put("user_code", r.get("user_code").toUpperCase())
                    .put("route_id", r.get("route_id"))
                    .put("mode", r.get("mode"))
                    .put("status_code", "A")
                    .put("landfill_id", "")
                    .put("ticket_number", "")
                    .put("total_weight", "")
                    .put("total_stops", "");
            server.table("trips").put(trip);
            return StubServer.one(new JSONObject().put("trip_id", trip.getString("trip_id")));
        });

        // Keeps the new status and whichever of landfill, ticket, weight and stops are given; the
        // ticket (C) empties the truck: what was picked up so far goes on it.
        server.on("UpdateTrip", r -> {
            JSONObject trip = server.find("trips", "trip_id", r.get("trip_id"));
            if (trip == null) {
                return "[{\"return_message\":\"Trip not found\"}]";
            }
            JSONArray details = server.table("trip_details");
            for (int i = 0; "C".equals(r.get("status_code")) && i < details.length(); i++) {
                if (details.getJSONObject(i).getString("trip_id").equals(r.get("trip_id"))) {
                    details.getJSONObject(i).put("tipped", true);
                }
            }
            trip.put("status_code", r.get("status_code"));
            for (String key : new String[]{"landfill_id", "ticket_number", "total_weight", "total_stops"}) {
                if (!r.get(key).isEmpty()) {
                    trip.put(key, r.get(key));
                }
            }
            return "[{\"return_message\":\"success\"}]";
        });

        // The load picked up on the trip so far; OK while the truck can take more.
        server.on("CheckTripWeight", r -> {
            double load = load(server, r.get("trip_id"));
            return StubServer.one(new JSONObject()
                    .put("return_message", load < capacity(server, r) ? "OK" : "FULL")
                    .put("weight", load > 0 ? String.valueOf(Math.round(load)) : JSONObject.NULL));
        });

        // GET ...?trip=: YES while the truck can take more.
        server.on("CalculateTotalLoadWeight", r -> StubServer.one(new JSONObject()
                .put("return_message", load(server, r.get("trip")) < capacity(server, r) ? "YES" : "NO")));

        server.on("MapData", r -> "landfills".equals(r.get("member_request"))
                ? server.table("landfills").toString()
                : "[{\"return_message\":\"Data Not Found.\"}]");
    }

    static JSONObject openTrip(StubServer server, StubServer.Request r) throws JSONException {
        JSONArray trips = server.table("trips");
        for (int i = trips.length() - 1; i >= 0; i--) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("user_code").equalsIgnoreCase(r.get("user_code"))
                    && ("PICKUP".equals(r.get("mode")) || trip.getString("route_id").equals(r.get("route_id")))
                    && trip.getString("mode").equals(r.get("mode"))
                    && !"SY".equals(trip.getString("status_code"))) {
                return trip;
            }
        }
        return null;
    }

    /** The weight picked up on the trip (its stops and work orders) since its last ticket. */
    static double load(StubServer server, String tripID) throws JSONException {
        double load = 0;
        JSONArray details = server.table("trip_details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            if (detail.getString("trip_id").equals(tripID) && !detail.optBoolean("tipped")) {
                try {
                    load += Double.parseDouble(detail.getString("weight"));
                } catch (NumberFormatException e) {
                    // no weight entered for that stop
                }
            }
        }
        return load;
    }

    static double capacity(StubServer server, StubServer.Request r) throws JSONException {
        JSONObject member = server.member(r);
        return Double.parseDouble(member == null ? "0" : member.getString("load_capacity"));
    }
}
