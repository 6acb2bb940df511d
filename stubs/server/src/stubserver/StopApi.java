// Stand-in backend: the routes' stops. A route's run is laid out from its containers when it is
// first asked for; completing a stop records it on the trip; DeleteOpenStops clears the run.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StopApi {

    static void register(StubServer server) {
        // GET: one stop (route_detail_id), or the open stops of a route or of a crew's routes.
        server.on("GetCrewRouteDetailData", r -> {
            JSONArray rows = new JSONArray();
            if (r.params.has("route_detail_id")) {
                JSONObject stop = server.find("stops", "route_detail_id", r.get("route_detail_id"));
                if (stop != null) {
                    rows.put(row(server, stop));
                }
                return rows.toString();
            }
            JSONArray routes = server.table("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                String routeID = r.get("route_id");
                boolean asked = routeID.isEmpty() || "0".equals(routeID) || "null".equals(routeID)
                        ? route.getString("crew_id").equals(r.get("crew_id"))
                        : route.getString("route_id").equals(routeID);
                if (asked) {
                    layOut(server, route);
                    JSONArray stops = server.table("stops");
                    for (int j = 0; j < stops.length(); j++) {
                        JSONObject stop = stops.getJSONObject(j);
                        if (stop.getString("route_id").equals(route.getString("route_id")) && stop.getString("status").isEmpty()) {
                            rows.put(row(server, stop));
                        }
                    }
                }
            }
            return rows.toString();
        });

        // GET: YES while the route has stops left open from a run.
        server.on("CheckOpenRoute", r -> {
            boolean open = false;
            JSONArray stops = server.table("stops");
            for (int i = 0; i < stops.length(); i++) {
                JSONObject stop = stops.getJSONObject(i);
                open |= stop.getString("route_id").equals(r.get("route_id")) && stop.getString("status").isEmpty();
            }
            return StubServer.one(new JSONObject().put("return_message", open ? "YES" : "NO"));
        });

        server.on("DeleteOpenStops", r -> {
            JSONArray stops = server.table("stops");
            for (int i = stops.length() - 1; i >= 0; i--) {
                if (stops.getJSONObject(i).getString("route_id").equals(r.get("route_id"))) {
                    stops.remove(i);
                }
            }
            return "[{\"return_message\":\"success\"}]";
        });

        // A stop (or a work order) done on the trip: kept on the trip, and the stop is completed.
        server.on("AddUpdateTripDetail", r -> {
            JSONObject detail = new JSONObject();
            for (String key : new String[]{"trip_id", "route_detail_id", "wo_id", "so_id", "weight", "comments",
                    "conditions_list", "truck_asset_id"}) {
                detail.put(key, r.get(key));
            }
            server.table("trip_details").put(detail);
            JSONObject stop = server.find("stops", "route_detail_id", r.get("route_detail_id"));
            if (stop != null) {
                stop.put("status", "C").put("trip_id", r.get("trip_id")).put("weight", r.get("weight"))
                        .put("comments", r.get("comments")).put("conditions_list", r.get("conditions_list"));
            }
            return "[{\"return_message\":\"success\"}]";
        });
    }

    /** Lays out a run of the route (a stop per container) unless it has one. */
    static void layOut(StubServer server, JSONObject route) throws JSONException {
        JSONArray stops = server.table("stops");
        for (int i = 0; i < stops.length(); i++) {
            if (stops.getJSONObject(i).getString("route_id").equals(route.getString("route_id"))) {
                return;
            }
        }
        JSONArray containers = route.getJSONArray("containers");
        for (int i = 0; i < containers.length(); i++) {
            stops.put(new JSONObject().put("route_detail_id", server.newId()).put("route_id", route.getString("route_id"))
                    .put("container", i).put("sort_order", String.valueOf(i + 1)).put("status", "")
                    .put("trip_id", "").put("weight", "").put("comments", "").put("conditions_list", "")
                    .put("arrival_time", "").put("finish_time", "").put("service_time", "10"));
        }
    }

    /** The container of a stop. */
    static JSONObject container(StubServer server, JSONObject stop) throws JSONException {
        JSONObject route = server.find("routes", "route_id", stop.getString("route_id"));
        return route.getJSONArray("containers").getJSONObject(stop.getInt("container"));
    }

    /** A stop as the app reads it: the stop's own keys and its container's. */
    static JSONObject row(StubServer server, JSONObject stop) throws JSONException {
        JSONObject c = container(server, stop);
        JSONObject row = new JSONObject()
                .put("return_message", "success")
                .put("route_id", stop.getString("route_id"))
                .put("route_detail_id", stop.getString("route_detail_id"))
                .put("sort_order", stop.getString("sort_order"))
                .put("arrival_time", stop.getString("arrival_time"))
                .put("finish_time", stop.getString("finish_time"))
                .put("service_time", stop.getString("service_time"))
                .put("trip_id", stop.getString("trip_id"))
                .put("distance", "")
                .put("customer_facility_id", c.getString("customer_facility_code"));
        for (String key : new String[]{"asset_id", "asset_code", "asset_desc", "facility_name", "facility_address", "lat",
                "lng", "size", "service_days", "notes", "asset_notes", "customer_facility_code", "cart_list"}) {
            row.put(key, c.getString(key));
        }
        return row;
    }
}
