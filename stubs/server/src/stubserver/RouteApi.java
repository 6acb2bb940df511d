// Stand-in backend: the routes of a dashboard, for the route list.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class RouteApi {

    static void register(StubServer server) {
        // The filter is the user's DEF_MOBILEDASHBOARD; hidden routes are sent too, with show NO.
        server.onMemberRequest("dept_routes", r -> {
            JSONArray rows = new JSONArray();
            JSONArray routes = server.member(r) == null ? new JSONArray() : server.table("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                if (route.getString("dashboard").equals(r.get("member_request_filter"))) {
                    rows.put(new JSONObject()
                            .put("return_message", "success")
                            .put("job_code", route.getString("route_id"))
                            .put("return_code", route.getString("route_code"))
                            .put("return_description", route.getString("description"))
                            .put("return_description8", route.getString("crew_id"))
                            .put("return_description10", route.getString("show")));
                }
            }
            return rows.toString();
        });
    }
}
