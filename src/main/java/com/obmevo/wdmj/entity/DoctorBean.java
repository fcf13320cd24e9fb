/*
 * Carries one doctor's descriptive and service data as seven string fields, with getters and
 * setters that only return or assign them.
 */
package com.obmevo.wdmj.entity;

public class DoctorBean {
    private String doctorName;
    /**
     * The price is a string, so it has no numeric type or format check, and arithmetic on it first
     * needs parsing.
     */
    private String servicePrice;
    private String doctorCode;
    /**
     * The setter assigns the image location as given without validating it, so callers must handle
     * null or malformed values.
     */
    private String imageUrl;
    private String doctorIntroduction;
    /**
     * The service time is free text and is distinct from the per-slot fields of DoctorTimeBean.
     */
    private String serviceTime;
    private String doctorTitle;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDoctorIntroduction() {
        return doctorIntroduction;
    }

    public void setDoctorIntroduction(String doctorIntroduction) {
        this.doctorIntroduction = doctorIntroduction;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }
}
