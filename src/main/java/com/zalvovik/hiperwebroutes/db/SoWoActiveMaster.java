/*
 * Holds one record as Strings: its so_wo ids, type and status codes, task and asset or premise
 * details, priority, problem, comments, crew, coordinates and dates. It is built empty, with the
 * twenty-argument form (every field except user_code), or with the eight-argument form (ids,
 * status, comments and user code only). Fields are then read or changed through get/set pairs that
 * return or assign them unchanged. No accessor parses or validates, so coordinate and date formats
 * are whatever the caller stored.
 */
package com.zalvovik.hiperwebroutes.db;

public class SoWoActiveMaster {

    /**
     * Package-access fields; each is null until a constructor or setter assigns it.
     */
    String member_id;
    String so_wo_id;
    String so_wo_rec_id;
    String so_wo_type;
    String so_wo_status_code;
    String rec_status;
    String comments;
    String user_code;
    String task_id;
    String task_desc;
    String asset_premise_code;
    String asset_premise_desc;
    String priority_level;
    String priority_desc;
    String service_type_code;
    String problem;
    /**
     * Coordinates are text, so any map or distance use must parse them first. They are null on
     * objects built with the eight-argument constructor.
     */
    String latitude;
    String longitude;
    String crew_name;
    /**
     * Dates are also stored as text in whatever format was supplied; string comparison orders them
     * correctly only if that format sorts lexically.
     */
    String request_date;
    String due_date;

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getRequest_date() {
        return request_date;
    }

    public void setRequest_date(String request_date) {
        this.request_date = request_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getCrew_name() {
        return crew_name;
    }

    public void setCrew_name(String crew_name) {
        this.crew_name = crew_name;
    }

    public String getAsset_premise_code() {
        return asset_premise_code;
    }

    public void setAsset_premise_code(String asset_premise_code) {
        this.asset_premise_code = asset_premise_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getSo_wo_id() {
        return so_wo_id;
    }

    public void setSo_wo_id(String so_wo_id) {
        this.so_wo_id = so_wo_id;
    }

    public String getSo_wo_rec_id() {
        return so_wo_rec_id;
    }

    public void setSo_wo_rec_id(String so_wo_rec_id) {
        this.so_wo_rec_id = so_wo_rec_id;
    }

    public String getSo_wo_type() {
        return so_wo_type;
    }

    public void setSo_wo_type(String so_wo_type) {
        this.so_wo_type = so_wo_type;
    }

    public String getSo_wo_status_code() {
        return so_wo_status_code;
    }

    public void setSo_wo_status_code(String so_wo_status_code) {
        this.so_wo_status_code = so_wo_status_code;
    }

    public String getRec_status() {
        return rec_status;
    }

    public void setRec_status(String rec_status) {
        this.rec_status = rec_status;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_desc() {
        return task_desc;
    }

    public void setTask_desc(String task_desc) {
        this.task_desc = task_desc;
    }

    public String getAsset_premise_desc() {
        return asset_premise_desc;
    }

    public void setAsset_premise_desc(String asset_premise_desc) {
        this.asset_premise_desc = asset_premise_desc;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPriority_level() {
        return priority_level;
    }

    public void setPriority_level(String priority_level) {
        this.priority_level = priority_level;
    }

    public String getPriority_desc() {
        return priority_desc;
    }

    public void setPriority_desc(String priority_desc) {
        this.priority_desc = priority_desc;
    }

    public String getService_type_code() {
        return service_type_code;
    }

    public void setService_type_code(String service_type_code) {
        this.service_type_code = service_type_code;
    }

    /**
     * Leaves all twenty-one fields null.
     */
    public SoWoActiveMaster() {
    }

    /**
     * Parameter order differs from field declaration order: task_id comes before comments, and
     * comments comes after problem and before crew_name, which precedes the coordinates and dates.
     * Since all are Strings, a misordered call compiles and fills the wrong fields. user_code is
     * not a parameter and stays null.
     */
    public SoWoActiveMaster(String member_id, String so_wo_id, String so_wo_rec_id, String so_wo_type,
                            String so_wo_status_code, String rec_status, String task_id, String task_desc,
                            String asset_premise_code, String asset_premise_desc, String priority_level,
                            String priority_desc, String service_type_code, String problem, String comments,
                            String crew_name, String latitude,String longitude, String request_date, String due_date) {
        this.member_id = member_id;
        this.so_wo_id = so_wo_id;
        this.so_wo_rec_id = so_wo_rec_id;
        this.so_wo_type = so_wo_type;
        this.so_wo_status_code = so_wo_status_code;
        this.rec_status = rec_status;
        this.task_id = task_id;
        this.task_desc = task_desc;
        this.asset_premise_code = asset_premise_code;
        this.asset_premise_desc = asset_premise_desc;
        this.priority_level = priority_level;
        this.priority_desc = priority_desc;
        this.service_type_code = service_type_code;
        this.problem = problem;
        this.comments = comments;
        this.latitude=latitude;
        this.longitude=longitude;
        this.crew_name=crew_name;
        this.request_date=request_date;
        this.due_date=due_date;

    }

    /**
     * Short form setting member, both so_wo ids, type, status code, record status, comments and
     * user_code; every other field stays null, so their getters return null on such objects.
     */
    public SoWoActiveMaster(String member_id, String so_wo_id, String so_wo_rec_id, String so_wo_type,
                            String so_wo_status_code, String rec_status, String comments,String user_code) {
        this.member_id = member_id;
        this.so_wo_id = so_wo_id;
        this.so_wo_rec_id = so_wo_rec_id;
        this.so_wo_type = so_wo_type;
        this.so_wo_status_code = so_wo_status_code;
        this.rec_status = rec_status;
        this.comments = comments;
        this.user_code=user_code;

    }
}
