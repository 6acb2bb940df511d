/*
 * Holds one inspection survey's settings as plain String values. They are filled by one of four
 * constructors or through the get_/set_ accessor pairs, which return or assign the matching field
 * with no conversion or check. The no-argument constructor leaves every field null. The
 * three-argument one sets only member, survey id and survey name. The two long forms set every
 * field, except that the fourteen-argument form leaves _survey_id null. Nothing here turns ids,
 * flags or the sort order into numbers, so callers parse or compare the strings themselves.
 */
package com.zalvovik.hiperwebroutes.db;

public class InspectionMaster {

    /**
     * Fields have package access, so other classes in com.zalvovik.hiperwebroutes.db can read or
     * assign them directly without the accessors; each stays null until a constructor or setter
     * assigns it.
     */
    String _member_id;
    String _survey_id;
    String _survey_code;
    String _survey_name;
    String _dept_id;
    String _intro_text;
    String _survey_header;
    String _survey_footer;
    String _thank_you;
    String _survey_style;
    String _survey_template;
    String _task_id;
    String _asset_class_id;
    String _skip_asset_edit_flag;
    /**
     * Sort order is kept as text, so ordering by it with String comparison puts "10" before "9";
     * convert it to a number first when numeric order matters.
     */
    String _sort_order;

    public InspectionMaster()
    {}

    /**
     * Partial form that sets only member id, survey id and survey name; code, texts, style,
     * template, task, asset class, flag and sort order stay null, so readers of those getters must
     * handle null.
     */
    public InspectionMaster(String _member_id, String _survey_id, String _survey_name)
    {
        this._member_id = _member_id;
        this._survey_id = _survey_id;
        this._survey_name = _survey_name;

    }

    /**
     * Full form: arguments are assigned in the same order as the fields are declared, starting
     * with member id and then survey id.
     */
    public InspectionMaster(String _member_id, String _survey_id, String _survey_code, String _survey_name,
                            String _dept_id, String _intro_text, String _survey_header, String _survey_footer,
                            String _thank_you, String _survey_style, String _survey_template, String _task_id,
                            String _asset_class_id, String _skip_asset_edit_flag, String _sort_order) {
        this._member_id = _member_id;
        this._survey_id = _survey_id;
        this._survey_code = _survey_code;
        this._survey_name = _survey_name;
        this._dept_id = _dept_id;
        this._intro_text = _intro_text;
        this._survey_header = _survey_header;
        this._survey_footer = _survey_footer;
        this._thank_you = _thank_you;
        this._survey_style = _survey_style;
        this._survey_template = _survey_template;
        this._task_id = _task_id;
        this._asset_class_id = _asset_class_id;
        this._skip_asset_edit_flag = _skip_asset_edit_flag;
        this._sort_order = _sort_order;
    }

    /**
     * Same as the full form but without a survey id, which stays null. Every parameter is a
     * String, so the overload is picked by argument count alone. Passing fourteen values therefore
     * shifts each meaning by one: the second argument becomes _survey_code, not _survey_id.
     */
    public InspectionMaster(String _member_id, String _survey_code, String _survey_name,
                            String _dept_id, String _intro_text, String _survey_header, String _survey_footer,
                            String _thank_you, String _survey_style, String _survey_template, String _task_id,
                            String _asset_class_id, String _skip_asset_edit_flag, String _sort_order) {
        this._member_id = _member_id;

        this._survey_code = _survey_code;
        this._survey_name = _survey_name;
        this._dept_id = _dept_id;
        this._intro_text = _intro_text;
        this._survey_header = _survey_header;
        this._survey_footer = _survey_footer;
        this._thank_you = _thank_you;
        this._survey_style = _survey_style;
        this._survey_template = _survey_template;
        this._task_id = _task_id;
        this._asset_class_id = _asset_class_id;
        this._skip_asset_edit_flag = _skip_asset_edit_flag;
        this._sort_order = _sort_order;
    }

    public String get_member_id() {
        return _member_id;
    }

    public void set_member_id(String _member_id) {
        this._member_id = _member_id;
    }

    public String get_survey_id() {
        return _survey_id;
    }

    public void set_survey_id(String _survey_id) {
        this._survey_id = _survey_id;
    }

    public String get_survey_code() {
        return _survey_code;
    }

    public void set_survey_code(String _survey_code) {
        this._survey_code = _survey_code;
    }

    public String get_survey_name() {
        return _survey_name;
    }

    public void set_survey_name(String _survey_name) {
        this._survey_name = _survey_name;
    }

    public String get_dept_id() {
        return _dept_id;
    }

    public void set_dept_id(String _dept_id) {
        this._dept_id = _dept_id;
    }

    public String get_intro_text() {
        return _intro_text;
    }

    public void set_intro_text(String _intro_text) {
        this._intro_text = _intro_text;
    }

    public String get_survey_header() {
        return _survey_header;
    }

    public void set_survey_header(String _survey_header) {
        this._survey_header = _survey_header;
    }

    public String get_survey_footer() {
        return _survey_footer;
    }

    public void set_survey_footer(String _survey_footer) {
        this._survey_footer = _survey_footer;
    }

    public String get_thank_you() {
        return _thank_you;
    }

    public void set_thank_you(String _thank_you) {
        this._thank_you = _thank_you;
    }

    public String get_survey_style() {
        return _survey_style;
    }

    public void set_survey_style(String _survey_style) {
        this._survey_style = _survey_style;
    }

    public String get_survey_template() {
        return _survey_template;
    }

    public void set_survey_template(String _survey_template) {
        this._survey_template = _survey_template;
    }

    public String get_task_id() {
        return _task_id;
    }

    public void set_task_id(String _task_id) {
        this._task_id = _task_id;
    }

    public String get_asset_class_id() {
        return _asset_class_id;
    }

    public void set_asset_class_id(String _asset_class_id) {
        this._asset_class_id = _asset_class_id;
    }

    /**
     * The skip flag is returned as raw text; this class does not decide which string values mean
     * yes or no.
     */
    public String get_skip_asset_edit_flag() {
        return _skip_asset_edit_flag;
    }

    public void set_skip_asset_edit_flag(String _skip_asset_edit_flag) {
        this._skip_asset_edit_flag = _skip_asset_edit_flag;
    }

    public String get_sort_order() {
        return _sort_order;
    }

    public void set_sort_order(String _sort_order) {
        this._sort_order = _sort_order;
    }
}
