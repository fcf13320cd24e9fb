/*
 * Holds one lifestyle report as a date string, a code string, five int scores and a recommendation
 * string, each exposed through an unvalidated getter and setter pair.
 */
package com.obmevo.wdmj.entity;

public class LifeWayBean {
    private String reportDate;
    private String reportCode;
    /**
     * The five scores default to 0, so an unset score cannot be told apart from a real score of 0,
     * and the setters accept any int, including negative values.
     */
    private int smzt;
    private int ysxg;
    private int shxw;
    private int xlzt;
    private int ydxg;
    private String recommend;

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

    public int getSmzt() {
        return smzt;
    }

    public void setSmzt(int smzt) {
        this.smzt = smzt;
    }

    public int getYsxg() {
        return ysxg;
    }

    public void setYsxg(int ysxg) {
        this.ysxg = ysxg;
    }

    public int getShxw() {
        return shxw;
    }

    public void setShxw(int shxw) {
        this.shxw = shxw;
    }

    public int getXlzt() {
        return xlzt;
    }

    public void setXlzt(int xlzt) {
        this.xlzt = xlzt;
    }

    public int getYdxg() {
        return ydxg;
    }

    public void setYdxg(int ydxg) {
        this.ydxg = ydxg;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
