/*
 * Models a response that has a numeric code, a total, a message and a list of ResultBean rows.
 * Each row holds string fields plus a long createTime.
 */
package com.obmevo.wdmj.entity;

import java.util.List;

public class InspectionReportBean {
    private int code;
    /**
     * total is stored separately from result, and nothing here keeps it equal to result.size().
     */
    private int total;
    private String msg;
    /**
     * The list is null until setResult is called. The setter keeps the reference it is given, so
     * later changes to that list show through getResult.
     */
    private List<ResultBean> result;
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Being static, ResultBean can be created without an enclosing InspectionReportBean, which
     * lets each row exist on its own.
     */
    public static class ResultBean {
        private String account;
        private String wdid;
        /**
         * jyrq and sqrq are kept as plain strings, so no date format is checked or parsed here.
         */
        private String jyrq;
        private String yymc;
        private String sqrq;
        private String bgdlb;
        private String bgdlbbmmc;
        /**
         * createTime is a primitive long, so it reads 0 until it is set.
         */
        private long createTime;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getWdid() {
            return wdid;
        }

        public void setWdid(String wdid) {
            this.wdid = wdid;
        }

        public String getJyrq() {
            return jyrq;
        }

        public void setJyrq(String jyrq) {
            this.jyrq = jyrq;
        }

        public String getYymc() {
            return yymc;
        }

        public void setYymc(String yymc) {
            this.yymc = yymc;
        }

        public String getSqrq() {
            return sqrq;
        }

        public void setSqrq(String sqrq) {
            this.sqrq = sqrq;
        }

        public String getBgdlb() {
            return bgdlb;
        }

        public void setBgdlb(String bgdlb) {
            this.bgdlb = bgdlb;
        }

        public String getBgdlbbmmc() {
            return bgdlbbmmc;
        }

        public void setBgdlbbmmc(String bgdlbbmmc) {
            this.bgdlbbmmc = bgdlbbmmc;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
