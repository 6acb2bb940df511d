// Stand-in backend: the member's assets (the trucks among them), looked up by code or by barcode.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class AssetApi {

    static void register(StubServer server) {
        // One reply shape for every caller: found when return_message is JSON null and asset_id is set.
        server.on("GetAssets", r -> {
            boolean byBarcode = "BARCODE".equals(r.get("mode"));
            String key = byBarcode ? "barcode" : "asset_code";
            String value = r.get(key);
            JSONArray assets = server.member(r) == null ? new JSONArray() : server.table("assets");
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.getJSONObject(i);
                if (!value.isEmpty() && asset.getString(key).equalsIgnoreCase(value)) {
                    return StubServer.one(new JSONObject().put("return_message", JSONObject.NULL)
                            .put("asset_id", asset.getString("asset_id")).put("asset_code", asset.getString("asset_code"))
                            .put("asset_desc", asset.getString("asset_desc")));
                }
            }
            return StubServer.one(new JSONObject().put("return_message", "Asset not found")
                    .put("asset_id", "").put("asset_code", "").put("asset_desc", ""));
        });
    }
}
