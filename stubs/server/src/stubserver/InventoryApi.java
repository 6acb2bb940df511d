// Stand-in backend: inventory. Warehouses and their bins, parts with their stock per warehouse and
// bin, cycle counts with their lines, shipping codes with the parts picked for them, receiving codes.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

class InventoryApi {

    static void register(StubServer server) {
        server.onMemberRequest("warehouse", r -> {
            JSONArray rows = new JSONArray();
            JSONArray warehouses = server.table("warehouses");
            for (int i = 0; i < warehouses.length(); i++) {
                JSONObject w = warehouses.getJSONObject(i);
                rows.put(new JSONObject().put("return_code", w.getString("warehouse_id")).put("return_description", w.getString("name")));
            }
            return rows.toString();
        });

        server.onMemberRequest("cycle_count", r -> {
            JSONArray rows = new JSONArray();
            JSONArray counts = server.table("cycle_counts");
            for (int i = 0; i < counts.length(); i++) {
                JSONObject c = counts.getJSONObject(i);
                rows.put(new JSONObject().put("return_code", c.getString("batch_no"))
                        .put("return_description", "Cycle count").put("return_description2", c.getString("date")));
            }
            return rows.length() > 0 ? rows.toString()
                    : StubServer.one(new JSONObject().put("return_code", JSONObject.NULL).put("return_description", "").put("return_description2", ""));
        });

        // The lines of one count whose part code or description holds the keyword.
        server.onMemberRequest("cycle_count_physical_count", r -> {
            JSONArray rows = new JSONArray();
            JSONObject count = server.find("cycle_counts", "batch_no", r.get("member_request_filter"));
            JSONArray lines = count == null ? new JSONArray() : count.getJSONArray("lines");
            String keyword = r.get("keyword").toUpperCase();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject part = server.find("parts", "part_id", line.getString("part_id"));
                if (!(part.getString("part_code") + " " + part.getString("part_desc")).toUpperCase().contains(keyword)) {
                    continue;
                }
                JSONObject stock = stock(part, line.getString("warehouse_id"), line.getString("bin_location"));
                rows.put(new JSONObject().put("return_code", count.getString("batch_no"))
                        .put("return_description", part.getString("part_desc"))
                        .put("return_description2", part.getString("part_id"))
                        .put("return_description3", part.getString("part_code"))
                        .put("return_description4", stock == null ? "0" : stock.getString("qty_onhand"))
                        .put("return_description5", line.getString("counted_qty"))
                        .put("return_description6", line.getString("warehouse_id"))
                        .put("return_description7", server.find("warehouses", "warehouse_id", line.getString("warehouse_id")).getString("name"))
                        .put("return_description8", line.getString("bin_location")));
            }
            return rows.toString();
        });

        // Put-away's receiving code lookup: its part and the warehouse it is received into.
        server.onMemberRequest("inventory_virtual_warehouse_data", r -> {
            JSONObject received = byCode(server.table("receiving_codes"), "receiving_code", r.get("member_request_filter"));
            if (received == null) {
                return "[]";
            }
            JSONObject part = server.find("parts", "part_id", received.getString("part_id"));
            return StubServer.one(new JSONObject().put("return_code", received.getString("receiving_code"))
                    .put("return_description", part.getString("part_code"))
                    .put("return_description2", part.getString("part_id"))
                    .put("return_description3", part.getString("part_desc"))
                    .put("return_description4", received.getString("warehouse_id"))
                    .put("return_description5", "")
                    .put("return_description6", received.getString("qty")));
        });

        // A cycle count line (parts_list "part_id,qty*warehouse_id>bin") keeps its counted quantity
        // and bin; any other form of the call is the work order's, answered by the handler before.
        StubServer.Endpoint workOrderDetail = server.endpoints.get("UpdateWorkOrderDetail");
        server.on("UpdateWorkOrderDetail", r -> {
            if (!r.params.has("parts_list")) {
                if (workOrderDetail == null) {
                    throw new IllegalStateException("no endpoint UpdateWorkOrderDetail");
                }
                return workOrderDetail.answer(r);
            }
            String[] item = r.get("parts_list").split("[,*>]", -1);
            JSONObject count = server.find("cycle_counts", "batch_no", r.get("batch_no"));
            JSONArray lines = count == null ? new JSONArray() : count.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if (item.length == 4 && line.getString("part_id").equals(item[0]) && line.getString("warehouse_id").equals(item[2])) {
                    line.put("counted_qty", item[1]).put("counted_bin", item[3]);
                    return message("Success");
                }
            }
            return message("Part is not in cycle count " + r.get("batch_no") + ".");
        });

        server.on("UpdateInventoryData", r -> {
            String request = r.get("member_request");
            BigDecimal qty;
            try {
                qty = new BigDecimal(r.get("qty"));
            } catch (NumberFormatException e) {
                qty = BigDecimal.ZERO;
            }
            if (qty.signum() <= 0) {
                return reply("Invalid quantity.");
            }
            String warehouse = r.get("warehouse_id");
            JSONObject shipping = byCode(server.table("shipping_codes"), "shipping_code", r.get("batch_no"));
            if ("PICKING".equals(request) && shipping == null) {
                return reply("Invalid shipping code.");
            }
            if ("PUT_AWAY".equals(request)) {
                JSONObject received = byCode(server.table("receiving_codes"), "receiving_code", r.get("receiving_code"));
                if (received == null) {
                    return reply("Invalid receiving code.");
                }
                if (bin(server, warehouse, r.get("bin_location")) == null) {
                    return reply("Invalid bin location.");
                }
                BigDecimal left = new BigDecimal(received.getString("qty"));
                if (qty.compareTo(left) > 0) {
                    return reply("Only " + left + " left to put away.");
                }
                received.put("qty", left.subtract(qty).toPlainString());
                JSONObject part = server.find("parts", "part_id", received.getString("part_id"));
                add(stockOrNew(part, warehouse, bin(server, warehouse, r.get("bin_location"))), qty);
                return reply("Success");
            }
            JSONObject part = byCode(server.table("parts"), "part_code", r.get("part_code"));
            if (part == null) {
                return reply("Part id does not exist");
            }
            // PICKING takes from bin_location; TRANSFER from the bin sent as receiving_code.
            String fromBin = "TRANSFER".equals(request) ? r.get("receiving_code") : r.get("bin_location");
            JSONObject from = stock(part, warehouse, fromBin);
            if (from == null) {
                return reply("Part " + part.getString("part_code") + " is not in bin " + fromBin + ".");
            }
            if (qty.compareTo(new BigDecimal(from.getString("qty_onhand"))) > 0) {
                return reply("Only " + from.getString("qty_onhand") + " in bin " + fromBin + ".");
            }
            if ("PICKING".equals(request)) {
                add(from, qty.negate());
                shipping.getJSONArray("picked").put(new JSONObject().put("rec_id", server.newId())
                        .put("part_id", part.getString("part_id")).put("warehouse_id", from.getString("warehouse_id"))
                        .put("bin_location", from.getString("bin_location")).put("qty", qty.toPlainString()));
                return reply("Success");
            }
            if ("TRANSFER".equals(request)) {
                String toBin = bin(server, warehouse, r.get("bin_location"));
                if (toBin == null) {
                    return reply("Invalid bin location.");
                }
                add(from, qty.negate());
                add(stockOrNew(part, warehouse, toBin), qty);
                return reply("Success");
            }
            return reply("Unknown request " + request + ".");
        });

        // The parts picked for a shipping code, the last picked first.
        server.on("GetPickedParts", r -> {
            JSONObject shipping = byCode(server.table("shipping_codes"), "shipping_code", r.get("batch_no"));
            JSONArray picked = shipping == null ? new JSONArray() : shipping.getJSONArray("picked");
            JSONArray rows = new JSONArray();
            for (int i = picked.length() - 1; i >= 0; i--) {
                JSONObject pick = picked.getJSONObject(i);
                JSONObject part = server.find("parts", "part_id", pick.getString("part_id"));
                rows.put(new JSONObject().put("part_id", pick.getString("rec_id")).put("part_code", part.getString("part_code"))
                        .put("part_desc", part.getString("part_desc")).put("qty_onhand", pick.getString("qty")));
            }
            return rows.length() > 0 ? rows.toString() : StubServer.one(new JSONObject().put("part_id", JSONObject.NULL)
                    .put("part_code", JSONObject.NULL).put("part_desc", JSONObject.NULL).put("qty_onhand", JSONObject.NULL));
        });

        // Takes a pick back: its quantity returns to the bin it came from.
        server.on("DeletePickedPart", r -> {
            JSONArray shippings = server.table("shipping_codes");
            for (int i = 0; i < shippings.length(); i++) {
                JSONArray picked = shippings.getJSONObject(i).getJSONArray("picked");
                for (int j = 0; j < picked.length(); j++) {
                    JSONObject pick = picked.getJSONObject(j);
                    if (pick.getString("rec_id").equals(r.get("rec_id"))) {
                        picked.remove(j);
                        JSONObject part = server.find("parts", "part_id", pick.getString("part_id"));
                        add(stockOrNew(part, pick.getString("warehouse_id"), pick.getString("bin_location")), new BigDecimal(pick.getString("qty")));
                        return message("Success");
                    }
                }
            }
            return message("Picked part not found.");
        });

        server.on("GetPartsA", r -> {
            JSONObject part = byCode(server.table("parts"), "part_code", r.get("part_code"));
            return StubServer.one(new JSONObject().put("part_id", part == null ? "" : part.getString("part_id"))
                    .put("part_code", part == null ? "" : part.getString("part_code"))
                    .put("part_desc", part == null ? "" : part.getString("part_desc")));
        });

        // A part's stock, one row per warehouse and bin.
        server.on("GetPartDetail", r -> {
            JSONObject part = byCode(server.table("parts"), "part_code", r.get("part_code"));
            JSONArray stock = part == null ? new JSONArray() : part.getJSONArray("stock");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < stock.length(); i++) {
                JSONObject s = stock.getJSONObject(i);
                rows.put(new JSONObject().put("unit_of_measure", part.getString("unit_of_measure"))
                        .put("part_desc", part.getString("part_desc")).put("part_id", part.getString("part_id"))
                        .put("part_code", part.getString("part_code")).put("qty_onhand", s.getString("qty_onhand"))
                        .put("avg_unit_cost", part.getString("avg_unit_cost")).put("warehouse_id", s.getString("warehouse_id"))
                        .put("warehouse_name", server.find("warehouses", "warehouse_id", s.getString("warehouse_id")).getString("name"))
                        .put("bin_location", s.getString("bin_location")));
            }
            return rows.toString();
        });
    }

    /** The row of a table whose code holds the value, ignoring case, or null. */
    static JSONObject byCode(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (!value.isEmpty() && rows.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The bin of the warehouse as the seed spells it, or null. */
    static String bin(StubServer server, String warehouse, String bin) throws JSONException {
        JSONArray bins = server.table("bins");
        for (int i = 0; i < bins.length(); i++) {
            JSONObject b = bins.getJSONObject(i);
            if (b.getString("warehouse_id").equals(warehouse) && b.getString("bin_location").equalsIgnoreCase(bin)) {
                return b.getString("bin_location");
            }
        }
        return null;
    }

    /** The part's stock in the bin (of the warehouse, or of any warehouse when none is given), or null. */
    static JSONObject stock(JSONObject part, String warehouse, String bin) throws JSONException {
        JSONArray stock = part.getJSONArray("stock");
        for (int i = 0; i < stock.length(); i++) {
            JSONObject s = stock.getJSONObject(i);
            if ((warehouse.isEmpty() || s.getString("warehouse_id").equals(warehouse)) && s.getString("bin_location").equalsIgnoreCase(bin)) {
                return s;
            }
        }
        return null;
    }

    static JSONObject stockOrNew(JSONObject part, String warehouse, String bin) throws JSONException {
        JSONObject s = stock(part, warehouse, bin);
        if (s == null) {
            s = new JSONObject().put("warehouse_id", warehouse).put("bin_location", bin).put("qty_onhand", "0");
            part.getJSONArray("stock").put(s);
        }
        return s;
    }

    static void add(JSONObject stock, BigDecimal qty) throws JSONException {
        stock.put("qty_onhand", new BigDecimal(stock.getString("qty_onhand")).add(qty).stripTrailingZeros().toPlainString());
    }

    /** UpdateInventoryData's reply: one object. */
    static String reply(String message) throws JSONException {
        return new JSONObject().put("return_message", message).toString();
    }

    /** The other calls' reply: an array of one object. */
    static String message(String message) throws JSONException {
        return StubServer.one(new JSONObject().put("return_message", message));
    }
}
