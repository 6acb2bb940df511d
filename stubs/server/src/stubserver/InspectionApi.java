// Stand-in backend: the vehicle inspections (PRE/POST) of the trucks, their questions and answers,
// and the results the crews send.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InspectionApi {

    static final String[] SURVEY_FIELDS = {"survey_id", "survey_code", "survey_name", "dept_id", "intro_text",
            "survey_header", "survey_footer", "survey_style", "survey_template", "task_id", "asset_class_id",
            "skip_asset_edit_flag"};

    static void register(StubServer server) {
        // The asset's inspections of the style asked for: ASSET_CATEGORY for the target (PRE/POST),
        // PROCESS_ID for the asset alone. No seeded inspection is set up by asset class (no style).
        server.on("getInspections", r -> {
            JSONArray rows = new JSONArray();
            JSONArray surveys = server.table("inspections");
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject s = surveys.getJSONObject(i);
                if (s.getString("survey_style").equals(r.get("survey_style"))
                        && holds(s.getJSONArray("asset_ids"), r.get("asset_id"))
                        && (!r.params.has("target_type") || s.getString("target_type").equals(r.get("target_type")))) {
                    JSONObject row = new JSONObject();
                    for (String f : SURVEY_FIELDS) {
                        row.put(f, s.optString(f, ""));
                    }
                    rows.put(row);
                }
            }
            return rows.toString();
        });

        server.on("getInspectionQuestions", r -> {
            JSONArray rows = new JSONArray();
            JSONArray questions = server.table("inspection_questions");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject q = questions.getJSONObject(i);
                if (q.getString("survey_id").equals(r.get("survey_id"))) {
                    rows.put(new JSONObject(q.toString()).put("survey_id_FK", q.getString("survey_id"))
                            .put("survey_question_code", "Q" + q.getString("survey_question_id"))
                            .put("comment_field_label", "").put("internal_numeric_field", "")
                            .put("require_answer_to_question", "").put("q_email_recepients", "")
                            .put("comment_field_enabled", ""));
                }
            }
            return rows.toString();
        });

        // The answers of every question of the survey.
        server.on("getInspectionResponses", r -> {
            JSONArray rows = new JSONArray();
            JSONArray answers = server.table("inspection_answers");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.getJSONObject(i);
                JSONObject q = server.find("inspection_questions", "survey_question_id", a.getString("survey_question_id"));
                if (q.getString("survey_id").equals(r.get("survey_id"))) {
                    rows.put(new JSONObject(a.toString()).put("list_value", "").put("condition_code", ""));
                }
            }
            return rows.toString();
        });

        // Keeps the answers ("answerId,text^answerId,text") under a new results id.
        server.on("saveInspectionResults", r -> {
            if (server.user(r) == null || server.find("inspections", "survey_id", r.get("survey_inspection_id")) == null) {
                return StubServer.one(new JSONObject().put("results_id", "0").put("return_message", "Unknown inspection or user"));
            }
            JSONObject result = new JSONObject(r.params.toString()).put("results_id", server.newId());
            server.table("inspection_results").put(result);
            return StubServer.one(new JSONObject().put("results_id", result.getString("results_id")).put("return_message", "SUCCESS"));
        });
    }

    static boolean holds(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
