// Stand-in backend: membership, login, user defaults and device registration.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class LoginApi {

    static void register(StubServer server) {
        // The registry: a member code gives the member's service addresses (this server).
        server.on("MobileRegistration", r -> {
            JSONObject member = server.find("members", "member_code", r.get("member_code").toUpperCase());
            String base = member == null ? "" : server.baseUrl();
            return new JSONObject()
                    .put("member_url", base)
                    .put("member_url_inspections", base)
                    .put("member_url_executive", base)
                    .put("member_url_web_services", base)
                    .put("member_url_photo", base)
                    .put("return_message", member == null ? "Member not found" : "success").toString();
        });

        // Every key is sent on failure too, as the app reads them all before return_message.
        server.on("LoginDetail", r -> {
            JSONObject member = server.find("members", "member_code", r.get("member_code").toUpperCase());
            JSONObject user = null;
            if (member != null) {
                r.params.put("member_key", member.getString("member_key"));
                user = server.user(r);
            }
            boolean ok = user != null && user.getString("password").equals(r.get("password"));
            JSONObject reply = new JSONObject();
            reply.put("member_key", ok ? member.getString("member_key") : "");
            reply.put("member_id", ok ? member.getString("member_id") : "");
            reply.put("member_name", ok ? member.getString("member_name") : "");
            reply.put("employee_id", ok ? user.getString("employee_id") : "");
            reply.put("employee_name", ok ? user.getString("employee_name") : "");
            reply.put("default_module", ok ? user.getString("default_module") : "");
            reply.put("photo", ok && !user.getString("photo").isEmpty() ? server.baseUrl() + "photos/" + user.getString("photo") : "");
            reply.put("crew_id", ok ? user.getString("crew_id") : "");
            reply.put("city", ok ? member.getString("city") : JSONObject.NULL);
            reply.put("state", ok ? member.getString("state") : JSONObject.NULL);
            if (ok) {
                reply.put("member_latitude", member.getString("member_latitude"));
                reply.put("member_longitude", member.getString("member_longitude"));
            }
            reply.put("return_message", ok ? "success" : "Invalid User ID or Password");
            return reply.toString();
        });

        server.on("UserDefaultValues", r -> {
            JSONArray rows = new JSONArray();
            JSONObject user = server.user(r);
            if (user != null) {
                JSONObject defaults = user.getJSONObject("defaults");
                for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
                    String code = it.next();
                    rows.put(new JSONObject().put("table_code", code).put("record_code", defaults.getString(code)));
                }
            }
            return rows.toString();
        });

        // Keeps the device's push token on the employee.
        server.on("UpdateZalvoVikUserDeviceID", r -> {
            JSONObject user = server.user(r, "employee_id", r.get("employee_id"));
            if (user == null) {
                return "[{\"return_message\":\"Employee not found\"}]";
            }
            user.put("device_id", r.get("device_id"));
            return "[{\"return_message\":\"success\"}]";
        });
    }
}
