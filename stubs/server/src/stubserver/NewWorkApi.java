// Stand-in backend: the lists of the new work order screen (job types, their tasks, crews, task
// groups) and the work orders and requests it creates, kept with the crews' work orders.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class NewWorkApi {

    static void register(StubServer server) {
        server.onMemberRequest("job_type", r -> list(server, r, "job_types", "job_type_code", "description", null));
        // The filter is the chosen job type's code.
        server.onMemberRequest("task_by_job_type", r -> list(server, r, "tasks", "task_code", "description", "job_type_code"));
        server.onMemberRequest("dept_crew", r -> list(server, r, "crews", "crew_id", "crew_name", null));
        server.onMemberRequest("task_group", r -> list(server, r, "task_groups", "task_group_code", "description", null));

        // A work order (module WO) or request (WR); its new id is woID or wrID, the other one is "0".
        server.on("CreateWorkOrder", r -> {
            JSONObject member = server.member(r);
            if (member == null) {
                return StubServer.one(new JSONObject().put("return_message", "Invalid member").put("woID", "0").put("wrID", "0"));
            }
            JSONObject user = server.user(r, "employee_id", r.get("UserID"));
            JSONObject task = server.find("tasks", "task_code", r.get("TaskCode"));
            JSONObject crew = server.find("crews", "crew_id", r.get("CrewCode"));
            JSONObject asset = server.find("assets", "asset_id", r.get("AssetID"));
            String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
            JSONObject wo = new JSONObject()
                    .put("wo_id", server.newId())
                    .put("module", r.get("module"))
                    .put("crew_id", r.get("CrewCode"))
                    .put("crew_name", crew == null ? "" : crew.getString("crew_name"))
                    .put("subject", task == null ? r.get("Problem") : task.getString("description"))
                    .put("description", r.get("Problem"))
                    .put("location", "")
                    .put("asset_code", asset == null ? "" : asset.getString("asset_code"))
                    .put("asset_desc", asset == null ? "" : asset.getString("asset_desc"))
                    .put("service_type_code", user == null ? "" : user.getString("default_module"))
                    .put("priority_level", "R")
                    .put("rec_status", "A")
                    .put("status_code", r.get("StatusCode"))
                    .put("latitude", r.get("ActualXCoordinate"))
                    .put("longitude", r.get("ActualYCoordinate"))
                    .put("request_date", today)
                    .put("due_date", today)
                    .put("task_code", r.get("TaskCode"))
                    .put("task_desc", task == null ? "" : task.getString("description"))
                    .put("caller_name", "")
                    .put("caller_phone", "")
                    .put("route_detail_id", "0")
                    .put("comments", "")
                    .put("conditions_list", "")
                    .put("item_name", "")
                    .put("created_by", r.get("UserID"))
                    .put("equipment_reading", r.get("EquipmentReading"));
            server.table("workorders").put(wo);
            boolean request = "WR".equals(r.get("module"));
            return StubServer.one(new JSONObject().put("return_message", "SUCCESS")
                    .put("woID", request ? "0" : wo.getString("wo_id"))
                    .put("wrID", request ? wo.getString("wo_id") : "0"));
        });
    }

    /** A table's rows (those whose filterKey holds the request's filter, when given) as code and description. */
    static String list(StubServer server, StubServer.Request r, String table, String code, String description,
                       String filterKey) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray all = server.member(r) == null ? new JSONArray() : server.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (filterKey == null || row.getString(filterKey).equals(r.get("member_request_filter"))) {
                rows.put(new JSONObject().put("return_code", row.getString(code))
                        .put("return_description", row.getString(description)));
            }
        }
        return rows.toString();
    }
}
