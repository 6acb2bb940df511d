// Stand-in for the member's web pages the app opens in its web view: a truck's trip history and a
// stop's customer details, drawn from the server's data.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class PageApi {

    static void register(StubServer server) {
        // ?assetcode=: the trips the truck made; a trip is the truck's when one of its stops was
        // done with it (AddUpdateTripDetail keeps truck_asset_id on the trip's details).
        server.onPage("/hwmAsset/hwm_asset_view.asp", r -> {
            String code = r.get("assetcode");
            JSONObject truck = server.find("assets", "asset_code", code);
            StringBuilder rows = new StringBuilder();
            JSONArray trips = server.table("trips");
            for (int i = 0; truck != null && i < trips.length(); i++) {
                JSONObject trip = trips.getJSONObject(i);
                StringBuilder stops = new StringBuilder();
                JSONArray details = server.table("trip_details");
                for (int j = 0; j < details.length(); j++) {
                    JSONObject detail = details.getJSONObject(j);
                    if (detail.getString("trip_id").equals(trip.getString("trip_id"))
                            && detail.getString("truck_asset_id").equals(truck.getString("asset_id"))) {
                        JSONObject stop = server.find("stops", "route_detail_id", detail.getString("route_detail_id"));
                        stops.append(stop == null ? "work order " + esc(detail.optString("wo_id")) + " "
                                : "<a href=\"../hwmCMMS/customerDetails.asp?route_detail_id=" + stop.getString("route_detail_id")
                                + "\">" + esc(StopApi.container(server, stop).getString("facility_name")) + "</a> ");
                    }
                }
                if (stops.length() > 0) {
                    JSONObject landfill = server.find("landfills", "feature_class_id", trip.getString("landfill_id"));
                    rows.append("<tr><td>").append(esc(trip.getString("trip_id")))
                            .append("</td><td>").append(esc(trip.getString("user_code")))
                            .append("</td><td>").append(esc(trip.getString("status_code")))
                            .append("</td><td>").append(landfill == null ? "" : esc(landfill.getString("description")))
                            .append("</td><td>").append(esc(trip.getString("ticket_number")))
                            .append("</td><td>").append(esc(trip.getString("total_weight")))
                            .append("</td><td>").append(stops).append("</td></tr>\n");
                }
            }
            String body = truck == null ? "<p>No truck " + esc(code) + ".</p>"
                    : rows.length() == 0 ? "<p>No trips for truck " + esc(code) + ".</p>"
                    : "<table><tr><th>Trip</th><th>Driver</th><th>Status</th><th>Landfill</th><th>Ticket</th>"
                    + "<th>Weight</th><th>Stops</th></tr>\n" + rows + "</table>";
            return html("Trip history of truck " + code, body);
        });

        // ?route_detail_id=: the customer of the stop, from the route's container; ?soID=: the
        // customer of a service order, from the order's own data.
        server.onPage("/hwmCMMS/customerDetails.asp", r -> {
            if (!r.get("soID").isEmpty()) {
                JSONObject order = server.find("workorders", "wo_id", r.get("soID"));
                return order == null ? html("Customer", "<p>No customer found.</p>")
                        : html("Customer of service order " + order.getString("wo_id"), table(order, new String[][]{
                        {"Location", "location"}, {"Requester", "caller_name"}, {"Phone", "caller_phone"},
                        {"Asset", "asset_code"}, {"Type", "asset_desc"}, {"Request", "subject"}}));
            }
            JSONObject stop = server.find("stops", "route_detail_id", r.get("route_detail_id"));
            if (stop == null) {
                return html("Customer", "<p>No customer found.</p>");
            }
            JSONObject c = StopApi.container(server, stop);
            return html("Customer " + c.getString("facility_name"), table(c, new String[][]{{"Customer", "facility_name"},
                    {"Address", "facility_address"}, {"Customer code", "customer_facility_code"}, {"Container", "asset_code"},
                    {"Type", "asset_desc"}, {"Service days", "service_days"}, {"Notes", "notes"}, {"Carts", "cart_list"}}));
        });
    }

    /** A table of the record's fields: {heading, key} each. */
    static String table(JSONObject record, String[][] fields) throws JSONException {
        StringBuilder body = new StringBuilder("<table>\n");
        for (String[] field : fields) {
            body.append("<tr><th>").append(field[0]).append("</th><td>").append(esc(record.getString(field[1])))
                    .append("</td></tr>\n");
        }
        return body.append("</table>").toString();
    }

    static Object[] html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body><h2>"
                + esc(title) + "</h2>\n" + body + "\n</body></html>\n";
        return new Object[]{"text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)};
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
