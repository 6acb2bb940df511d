// Stand-in backend: the choices a crew makes on a trip and at a stop (MemberDataA trip_action and
// conditions_list, from the seed's lists) and whether the driver stands at the stop's container.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class StopCheckApi {

    /** How far (metres) from its container a driver may complete a stop. */
    static final double NEAR = 150;

    static void register(StubServer server) {
        server.onMemberRequest("trip_action", r -> server.table("trip_actions").toString());

        // The conditions of the category (or module) given as the filter.
        server.onMemberRequest("conditions_list", r -> {
            JSONArray rows = new JSONArray();
            JSONArray conditions = server.table("conditions");
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject c = conditions.getJSONObject(i);
                if (c.getString("category").equals(r.get("member_request_filter"))) {
                    rows.put(new JSONObject().put("return_code", c.getString("return_code"))
                            .put("return_description", c.getString("return_description"))
                            .put("return_description2", c.getString("return_description2")));
                }
            }
            return rows.toString();
        });

        // A bare object: YES when the position is near a container of that asset code, else NO.
        server.on("CheckDriverLocation", r -> {
            boolean near = false;
            JSONArray routes = server.table("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONArray containers = routes.getJSONObject(i).getJSONArray("containers");
                for (int j = 0; j < containers.length(); j++) {
                    JSONObject c = containers.getJSONObject(j);
                    near |= c.getString("asset_code").equals(r.get("asset_code"))
                            && metres(c.getDouble("lat"), c.getDouble("lng"),
                            Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude"))) <= NEAR;
                }
            }
            return new JSONObject().put("return_message", near ? "YES" : "NO").toString();
        });
    }

    /** The distance between two positions, in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
