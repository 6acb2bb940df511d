// Stand-in backend: the images kept for a record (GetImages) and the photo upload form.
package stubserver;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class ImageApi {

    static void register(StubServer server) {
        // The images of a module's record (and of its sub-record when one is given).
        server.on("GetImages", r -> {
            JSONArray rows = new JSONArray();
            JSONArray images = server.table("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                if (image.getString("module").equals(r.get("module"))
                        && image.getString("record_id").equals(r.get("feature_id"))
                        && (r.get("sub_feature_id").isEmpty() || image.getString("sub_id").equals(r.get("sub_feature_id")))) {
                    rows.put(new JSONObject().put("image_url", image.getString("image_url"))
                            .put("root_url", server.baseUrl() + "photos/"));
                }
            }
            if (rows.length() == 0) {
                rows.put(new JSONObject().put("image_url", JSONObject.NULL).put("root_url", server.baseUrl() + "photos/"));
            }
            return rows.toString();
        });

        // The upload form: keeps the decoded image under a name of its own and files it on the record.
        StubServer.Page upload = r -> {
            Map<String, String> form = StubServer.parseForm(new String(r.body, StandardCharsets.ISO_8859_1));
            byte[] image = Base64.decode(form.get("image_data"), Base64.DEFAULT);
            String name = "img" + server.newId() + ".jpg";
            server.photos.put(name, image);
            server.table("images").put(new JSONObject()
                    .put("module", form.getOrDefault("modulecode", ""))
                    .put("record_id", form.getOrDefault("recid", ""))
                    .put("sub_id", form.getOrDefault("subid", ""))
                    .put("file_name", form.getOrDefault("FileName", ""))
                    .put("image_url", name));
            return new Object[]{"text/plain", "success".getBytes(StandardCharsets.UTF_8)};
        };
        server.onPage("/hwServices/WSUploadForm.aspx", upload);
        server.onPage("/hwServices/WSUploadForm.aspx/", upload);
    }
}
