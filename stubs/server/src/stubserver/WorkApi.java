// Stand-in backend: the crews' work orders and requests (work list, map markers, details).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkApi {

    static void register(StubServer server) {
        // The open work of the crew (the one asked for, else the user's own), as list and marker rows.
        StubServer.Endpoint dashboard = r -> {
            JSONObject user = server.user(r);
            String crew = r.get("crew_id");
            if (crew.isEmpty() || "0".equals(crew)) {
                crew = user == null ? "" : user.getString("crew_id");
            }
            JSONArray rows = new JSONArray();
            JSONArray orders = server.table("workorders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject wo = orders.getJSONObject(i);
                if (wo.getString("crew_id").equals(crew) && !closed(wo)) {
                    rows.put(row(wo));
                }
            }
            return rows.length() == 0 ? "[{\"return_message\":\"Data Not Found.\",\"return_code\":\"\"}]" : rows.toString();
        };
        server.onMemberRequest("map_dashboard_sanitation", dashboard);
        server.onMemberRequest("map_dashboard_all", dashboard);

        // One work order as the details screen reads it; [] when there is none.
        server.on("GetWorkOrderDetail", r -> {
            JSONObject wo = server.find("workorders", "wo_id", r.get("wo_id"));
            if (wo == null) {
                return "[]";
            }
            return StubServer.one(new JSONObject()
                    .put("wo_code", wo.getString("wo_id"))
                    .put("priority", wo.getString("priority_level"))
                    .put("wo_desc", wo.getString("description"))
                    .put("field_ops", "")
                    .put("so_wo_status_code", wo.getString("status_code"))
                    .put("wo_type", wo.getString("module"))
                    .put("full_name", wo.getString("caller_name"))
                    .put("phone", wo.getString("caller_phone"))
                    .put("e_mail", "")
                    .put("request_date", wo.getString("request_date"))
                    .put("request_time", "")
                    .put("wo_due_date", wo.getString("due_date"))
                    .put("completed", closed(wo) ? "1" : "0")
                    .put("complete_date", "")
                    .put("complete_time", "")
                    .put("rec_source_ref", "")
                    .put("fop_name", "")
                    .put("asset_code", wo.getString("asset_code"))
                    .put("asset_id", "")
                    .put("wo_rec_id", wo.getString("wo_id"))
                    .put("task_desc", wo.getString("task_desc"))
                    .put("asset_desc", wo.getString("asset_desc")));
        });

        // Keeps the new status (C and CP close the work order), the comments, conditions and cart.
        server.on("UpdateWorkOrderDetail", r -> {
            JSONObject wo = server.find("workorders", "wo_id", r.get("wo_id"));
            if (wo == null) {
                return "[{\"return_message\":\"Work order not found\"}]";
            }
            wo.put("status_code", r.get("so_wo_status_code")).put("comments", r.get("comments"))
                    .put("conditions_list", r.get("conditions_list"));
            if (!r.get("item_name").isEmpty()) {
                wo.put("item_name", r.get("item_name"));
            }
            return "[{\"return_message\":\"SUCCESS\"}]";
        });
    }

    static boolean closed(JSONObject wo) throws JSONException {
        String status = wo.getString("status_code");
        return "C".equals(status) || "CP".equals(status);
    }

    /** A work order as the lists and maps read it. */
    static JSONObject row(JSONObject wo) throws JSONException {
        return new JSONObject()
                .put("return_message", "success")
                .put("return_code", wo.getString("wo_id"))
                .put("job_code", "")
                .put("return_description", wo.getString("location"))
                .put("return_description2", wo.getString("subject"))
                .put("return_description3", wo.getString("priority_level"))
                .put("return_description4", wo.getString("crew_name"))
                .put("return_description5", wo.getString("description"))
                .put("return_description6", wo.getString("module"))
                .put("return_description7", wo.getString("route_detail_id"))
                .put("return_description9", wo.getString("asset_desc"))
                .put("return_description10", wo.getString("asset_code"))
                .put("return_description11", wo.getString("caller_name"))
                .put("return_description13", "")
                .put("return_description16", wo.getString("request_date"))
                .put("return_description17", wo.getString("due_date"))
                .put("return_description21", wo.getString("status_code"))
                .put("return_description22", "")
                .put("return_description23", closed(wo) ? "Completed" : "Open")
                .put("return_description25", wo.getString("wo_id"))
                .put("service_type_code", wo.getString("service_type_code"))
                .put("priority_level", wo.getString("priority_level"))
                .put("rec_status", wo.getString("rec_status"))
                .put("completed", closed(wo) ? "1" : "0")
                .put("latitude", wo.getString("latitude"))
                .put("longitude", wo.getString("longitude"));
    }
}
