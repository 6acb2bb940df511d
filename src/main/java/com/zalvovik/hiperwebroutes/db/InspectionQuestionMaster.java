/*
 * Carries one survey question's definition as String fields. An instance is built either empty or
 * with all fifteen values at once, then read or changed through accessor pairs that return or
 * assign a field unchanged. Two naming styles coexist. The CamelCase accessors cover member,
 * question id, code, text, style, sort order and type. The underscore accessors cover the comment,
 * internal, requirement, recipient and survey-link fields. Several accessor names differ from
 * their field names, so map them by the code, not by the name, when adding fields.
 */
package com.zalvovik.hiperwebroutes.db;

public class InspectionQuestionMaster {

    /**
     * Package-access fields, readable and writable directly by classes in the same package; all
     * stay null under the no-argument constructor.
     */
    String _member_id;
    String _survey_question_id;
    String _survey_question_code;
    String _survey_question;
    String _survey_style;
    String _sort_order;
    String _question_type;
    String _comment_field_label;
    String _internal_text_field;
    String _internal_numeric_field;
    String _require_answer_to_question;
    String _q_email_recepients;
    String _comment_field_enabled;
    String _comment_type;
    /**
     * Holds the survey id that this question carries; it is reached through get_survey_id and
     * set_survey_id, not through accessors named after the field.
     */
    String _survey_id_FK;

    public InspectionQuestionMaster() {
    }

    /**
     * Assigns all fifteen fields in declaration order; since every parameter is a String, the
     * compiler cannot catch swapped arguments such as question code and question text.
     */
    public InspectionQuestionMaster(String _member_id, String _survey_question_id, String _survey_question_code,
                                    String _survey_question, String _survey_style, String _sort_order,
                                    String _question_type, String _comment_field_label, String _internal_text_field,
                                    String _internal_numeric_field, String _require_answer_to_question, String _q_email_recepients,
                                    String _comment_field_enabled, String _comment_type, String _survey_id_FK) {
        this._member_id = _member_id;
        this._survey_question_id = _survey_question_id;
        this._survey_question_code = _survey_question_code;
        this._survey_question = _survey_question;
        this._survey_style = _survey_style;
        this._sort_order = _sort_order;
        this._question_type = _question_type;
        this._comment_field_label = _comment_field_label;
        this._internal_text_field = _internal_text_field;
        this._internal_numeric_field = _internal_numeric_field;
        this._require_answer_to_question = _require_answer_to_question;
        this._q_email_recepients = _q_email_recepients;
        this._comment_field_enabled = _comment_field_enabled;
        this._comment_type = _comment_type;
        this._survey_id_FK = _survey_id_FK;
    }

    public String getMemberID() {
        return this._member_id;
    }

    public void setMemberID(String member_id) {
        this._member_id = member_id;
    }

    public String getSurveyQuestionID() {
        return this._survey_question_id;
    }

    public void setSurveyQuestionID(String survey_question_id) {
        this._survey_question_id = survey_question_id;
    }

    /**
     * Returns the question text kept in _survey_question; there is no separate name field.
     */
    public String getSurveyQuestionName() {
        return this._survey_question;
    }

    public void setSurveyQuestionName(String survey_question) {
        this._survey_question = survey_question;
    }

    public String getSurveyQuestionCode() {
        return this._survey_question_code;
    }

    public void setSurveyQuestionCode(String survey_question_code) {
        this._survey_question_code = survey_question_code;
    }

    /**
     * The style and sort-order accessors read and write this question's own _survey_style and
     * _sort_order fields.
     */
    public String getSurveyQuestionStyle() {
        return this._survey_style;
    }

    public void setSurveyQuestionStyle(String survey_style) {
        this._survey_style = survey_style;
    }

    public String getSurveyQuestionSortOrder() {
        return this._sort_order;
    }

    public void setSurveyQuestionSortOrder(String sort_order) {
        this._sort_order = sort_order;
    }

    public String getSurveyQuestionType() {
        return this._question_type;
    }

    public void setSurveyQuestionType(String question_type) {
        this._question_type = question_type;
    }

    public String get_comment_field_label() {
        return _comment_field_label;
    }

    public void set_comment_field_label(String _comment_field_label) {
        this._comment_field_label = _comment_field_label;
    }

    public String get_internal_text_field() {
        return _internal_text_field;
    }

    public void set_internal_text_field(String _internal_text_field) {
        this._internal_text_field = _internal_text_field;
    }

    public String get_internal_numeric_field() {
        return _internal_numeric_field;
    }

    public void set_internal_numeric_field(String _internal_numeric_field) {
        this._internal_numeric_field = _internal_numeric_field;
    }

    /**
     * The requirement flag, like _comment_field_enabled, is kept as raw text, and callers decide
     * which string means yes.
     */
    public String get_require_answer_to_question() {
        return _require_answer_to_question;
    }

    public void set_require_answer_to_question(String _require_answer_to_question) {
        this._require_answer_to_question = _require_answer_to_question;
    }

    public String get_q_email_recepients() {
        return _q_email_recepients;
    }

    public void set_q_email_recepients(String _q_email_recepients) {
        this._q_email_recepients = _q_email_recepients;
    }

    public String get_comment_field_enabled() {
        return _comment_field_enabled;
    }

    public void set_comment_field_enabled(String _comment_field_enabled) {
        this._comment_field_enabled = _comment_field_enabled;
    }

    public String get_comment_type() {
        return _comment_type;
    }

    public void set_comment_type(String _comment_type) {
        this._comment_type = _comment_type;
    }

    /**
     * Reads _survey_id_FK; the matching setter below writes the same field.
     */
    public String get_survey_id() {
        return _survey_id_FK;
    }

    public void set_survey_id(String _survey_id_FK) {
        this._survey_id_FK = _survey_id_FK;
    }
}
