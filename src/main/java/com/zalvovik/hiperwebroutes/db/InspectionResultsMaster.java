/*
 * Groups what a single inspection result refers to as Strings: the member, user, survey
 * inspection, asset, work-order record and task ids, plus the chosen answers. These are set
 * through the seven-argument constructor or the setters, and the accessors return or assign each
 * field without checks.
 */
package com.zalvovik.hiperwebroutes.db;

public class InspectionResultsMaster {


    String _member_id;
    String _user_code;
    String _survey_inspection_id;
    String _asset_id;
    String _wo_rec_id;
    String _task_id;
    /**
     * The answers travel as one String, not a list; nothing in this class splits or validates it,
     * so its format is agreed between whoever builds it and whoever reads it.
     */
    String _answer_id_array;

    /**
     * Leaves all seven fields null until setters run.
     */
    public InspectionResultsMaster() {    }

    public InspectionResultsMaster(String _member_id, String _user_code, String _survey_inspection_id,
                                   String _asset_id, String _wo_rec_id, String _task_id, String _answer_id_array) {
        this._member_id = _member_id;
        this._user_code = _user_code;
        this._survey_inspection_id = _survey_inspection_id;
        this._asset_id = _asset_id;
        this._wo_rec_id = _wo_rec_id;
        this._task_id = _task_id;
        this._answer_id_array = _answer_id_array;
    }

    public String get_member_id() {
        return _member_id;
    }

    public void set_member_id(String _member_id) {
        this._member_id = _member_id;
    }

    public String get_user_code() {
        return _user_code;
    }

    public void set_user_code(String _user_code) {
        this._user_code = _user_code;
    }

    public String get_survey_inspection_id() {
        return _survey_inspection_id;
    }

    public void set_survey_inspection_id(String _survey_inspection_id) {
        this._survey_inspection_id = _survey_inspection_id;
    }

    public String get_asset_id() {
        return _asset_id;
    }

    public void set_asset_id(String _asset_id) {
        this._asset_id = _asset_id;
    }

    public String get_wo_rec_id() {
        return _wo_rec_id;
    }

    public void set_wo_rec_id(String _wo_rec_id) {
        this._wo_rec_id = _wo_rec_id;
    }

    public String get_task_id() {
        return _task_id;
    }

    public void set_task_id(String _task_id) {
        this._task_id = _task_id;
    }

    public String get_answer_id_array() {
        return _answer_id_array;
    }

    public void set_answer_id_array(String _answer_id_array) {
        this._answer_id_array = _answer_id_array;
    }

}
