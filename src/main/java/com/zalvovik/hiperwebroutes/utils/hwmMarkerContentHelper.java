/*
 * Holds the strings describing one map marker. The constructor sets them all at once, and paired
 * getters and setters then read or replace them one at a time. No value is checked, converted or
 * derived, so nulls and empty strings are stored and returned exactly as given.
 */
package com.zalvovik.hiperwebroutes.utils;

public class hwmMarkerContentHelper {

    private String lModuleCode;
    private String lCode;
    private String lAddress;
    private String lTaskDesc;
    private String lCrew;
    private String lRecStatus;
    private String lStatus;
    private String lServiceTypeCode;
    private String lJobReportNo;

    /**
     * Parameter order differs from field order: address comes before code. Both are String, so a
     * caller passing them the other way round swaps the two values without any compile error.
     */
    public hwmMarkerContentHelper(String lModuleCode, String lAddress, String lCode,
                                  String lTaskDesc, String lCrew, String lRecStatus,
                                  String lStatus, String lServiceTypeCode,
                                  String lJobReportNo) {

        this.lModuleCode = lModuleCode;
        this.lCode = lCode;
        this.lAddress = lAddress;
        this.lTaskDesc = lTaskDesc;
        this.lCrew = lCrew;
        this.lRecStatus = lRecStatus;
        this.lStatus = lStatus;
        this.lServiceTypeCode = lServiceTypeCode;
        this.lJobReportNo = lJobReportNo;
    }


    /**
     * Getters return the stored reference and setters replace it outright; none of them touches
     * any other field.
     */
    public String getJobReportNo() {
        return lJobReportNo;
    }

    public void setJobReportNo(String lJobReportNo) {
        this.lJobReportNo = lJobReportNo;
    }

    public String getModuleCode() {
        return lModuleCode;
    }

    public void setModuleCode(String lModuleCode) {
        this.lModuleCode = lModuleCode;
    }

    public String getServiceTypeCode() {
        return lServiceTypeCode;
    }

    public void setServiceTypeCode(String lServiceTypeCode) {
        this.lServiceTypeCode = lServiceTypeCode;
    }

    public String getStatus() {
        return lStatus;
    }

    public void setStatus(String lStatus) {
        this.lStatus = lStatus;
    }

    public String getRecStatus() {
        return lRecStatus;
    }

    public void setRecStatus(String lRecStatus) {
        this.lRecStatus = lRecStatus;
    }

    public String getCode() {
        return lCode;
    }

    public void setCode(String lCode) {
        this.lCode = lCode;
    }

    public String getAddress() {
        return lAddress;
    }

    public void setAddress(String lAddress) {
        this.lAddress = lAddress;
    }

    public String getTaskDesc() {
        return lTaskDesc;
    }

    public void setTaskDesc(String lTaskDesc) {
        this.lTaskDesc = lTaskDesc;
    }

    public String getCrew() {
        return lCrew;
    }

    public void setCrew(String lCrew) {
        this.lCrew = lCrew;
    }

}
