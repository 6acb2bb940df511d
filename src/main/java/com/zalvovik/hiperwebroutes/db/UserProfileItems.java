/*
 * Pairs a member and an employee with one record id and record code, plus a table code and table
 * name, all as Strings. They are set by the six-argument constructor or by setters, and the
 * accessors return or assign each field without checks.
 */
package com.zalvovik.hiperwebroutes.db;

public class UserProfileItems {

    String _member_id;
    String _employee_id;
    String _record_id;
    String _record_code;
    String _table_code;
    String _table_name;

    public String get_record_id() {
        return _record_id;
    }

    public void set_record_id(String _record_id) {
        this._record_id = _record_id;
    }

    public String get_record_code() {
        return _record_code;
    }

    public void set_record_code(String _record_code) {
        this._record_code = _record_code;
    }

    public String get_table_code() {
        return _table_code;
    }

    public void set_table_code(String _table_code) {
        this._table_code = _table_code;
    }

    public String get_table_name() {
        return _table_name;
    }

    public void set_table_name(String _table_name) {
        this._table_name = _table_name;
    }

    public String get_member_id() {
        return _member_id;
    }

    public void set_member_id(String _member_id) {
        this._member_id = _member_id;
    }

    public String get_employee_id() {
        return _employee_id;
    }

    public void set_employee_id(String _employee_id) {
        this._employee_id = _employee_id;
    }

    /**
     * Leaves all six fields null until setters run.
     */
    public UserProfileItems() {
    }

    /**
     * Arguments map in order to member, employee, record id, record code, table code and table
     * name; since all are Strings, swapped arguments compile without error.
     */
    public UserProfileItems(String _member_id, String _employee_id, String _record_id, String _record_code,
                            String _table_code, String _table_name) {

        this._member_id = _member_id;
        this._employee_id = _employee_id;
        this._record_id = _record_id;
        this._record_code = _record_code;
        this._table_code = _table_code;
        this._table_name = _table_name;

    }
}
