/*
 * Holds one answer choice for an inspection question, linked to the question by its id.
 * DatabaseHandler.addInspectionResponseRow copies eight of the ten fields into survey_answer_def,
 * writing the answer id and name as survey_answer_item_id_PK and survey_answer_description. The
 * condition code and _sort_order stay only on the object. The fields are package-private, so
 * classes in this package can read or set them without the accessors.
 */
package com.zalvovik.hiperwebroutes.db;

public class InspectionAnswerMaster {

    String _member_id;
    String _survey_answer_id;
    String _survey_answer_name;
    String _survey_question_id;
    String _list_value;
    String _survey_answer_response_style;
    String _answer_sort_order;
    String _condition_code;
    String _sort_order;
    String _defaultvalue;

    public InspectionAnswerMaster(){
    }

    /**
     * Takes ten positional Strings, with answer_sort_order seventh and sort_order ninth. Only the
     * seventh reaches the database through addInspectionResponseRow, so swapping the two silently
     * changes the stored order.
     */
    public InspectionAnswerMaster(String member_id,
                           String survey_answer_id, String survey_answer_name, String survey_question_id,
                           String list_value, String survey_answer_response_style, String answer_sort_order,
                           String condition_code, String sort_order, String defaultvalue
    ){

        this._member_id = member_id;
        this._survey_answer_id = survey_answer_id;
        this._survey_answer_name = survey_answer_name;
        this._survey_question_id = survey_question_id;
        this._list_value = list_value;
        this._survey_answer_response_style = survey_answer_response_style;
        this._answer_sort_order = answer_sort_order;
        this._condition_code = condition_code;
        this._sort_order = sort_order;
        this._defaultvalue = defaultvalue;

    }


    /**
     * Returns the _survey_answer_id set by the constructor's second argument, which the table
     * stores as survey_answer_item_id_PK.
     */
    public String getSurveyResponseID() {
        return _survey_answer_id;
    }

    public void setSurveyResponseID(String _surveyAnswerId) {
        this._survey_answer_id = _surveyAnswerId;
    }

    public String getSurveyResponseName() {
        return _survey_answer_name;
    }

    public void setSurveyResponseName(String _surveyAnswerName) {
        this._survey_answer_name = _surveyAnswerName;
    }

    public String get_member_id() {
        return _member_id;
    }

    public void set_member_id(String _member_id) {
        this._member_id = _member_id;
    }

    public String get_survey_question_id() {
        return _survey_question_id;
    }

    public void set_survey_question_id(String _survey_question_id) {
        this._survey_question_id = _survey_question_id;
    }

    public String get_list_value() {
        return _list_value;
    }

    public void set_list_value(String _list_value) {
        this._list_value = _list_value;
    }

    public String get_survey_answer_response_style() {
        return _survey_answer_response_style;
    }

    public void set_survey_answer_response_style(
            String _survey_answer_response_style) {
        this._survey_answer_response_style = _survey_answer_response_style;
    }

    public String get_answer_sort_order() {
        return _answer_sort_order;
    }

    public void set_answer_sort_order(String _answer_sort_order) {
        this._answer_sort_order = _answer_sort_order;
    }

    public String get_condition_code() {
        return _condition_code;
    }

    public void set_condition_code(String _condition_code) {
        this._condition_code = _condition_code;
    }

    public String get_sort_order() {
        return _sort_order;
    }

    public void set_sort_order(String _sort_order) {
        this._sort_order = _sort_order;
    }

    /**
     * Reads _defaultvalue, which addInspectionResponseRow writes to the DefaultValue column. The
     * no-argument constructor leaves it null, so it is stored as NULL.
     */
    public String get_default_value() {
        return _defaultvalue;
    }

    public void set_default_value(String default_value) {
        this._defaultvalue = default_value;
    }

}
