/*
 * Holds one assessment record as nine string fields, each read and written through a getter and
 * setter pair that only returns or assigns the field, so any field stays null until it is set.
 */
package com.obmevo.wdmj.entity;

public class AssessHistoryBean {
    private String uuid;
    private String reportDate;
    private String reportCode;
    /**
     * smzt, ysxg, shxw, xlzt and ydxg share their names with the int fields of LifeWayBean but are
     * strings here, so this class does no parsing and enforces no numeric range.
     */
    private String smzt;
    private String ysxg;
    private String shxw;
    private String xlzt;
    private String ydxg;
    /**
     * The setter stores any value as given, including null or empty text.
     */
    private String recommend;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getReportCode() {
        return reportCode;
    }

    public void setReportCode(String reportCode) {
        this.reportCode = reportCode;
    }

    public String getSmzt() {
        return smzt;
    }

    public void setSmzt(String smzt) {
        this.smzt = smzt;
    }

    public String getYsxg() {
        return ysxg;
    }

    public void setYsxg(String ysxg) {
        this.ysxg = ysxg;
    }

    public String getShxw() {
        return shxw;
    }

    public void setShxw(String shxw) {
        this.shxw = shxw;
    }

    public String getXlzt() {
        return xlzt;
    }

    public void setXlzt(String xlzt) {
        this.xlzt = xlzt;
    }

    public String getYdxg() {
        return ydxg;
    }

    public void setYdxg(String ydxg) {
        this.ydxg = ydxg;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
