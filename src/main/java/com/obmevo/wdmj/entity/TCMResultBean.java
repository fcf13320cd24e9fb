package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Result of a TCM constitution assessment: one result per constitution.
 */
public class TCMResultBean {
    private String reportCode;
    private String reportDate;
    private List<ResultListBean> resultList;

    public String getReportCode() {
        return reportCode;
    }

    public String getReportDate() {
        return reportDate;
    }

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public static class ResultListBean {
        private String constitutionName;
        private String result;

        public String getConstitutionName() {
            return constitutionName;
        }

        public String getResult() {
            return result;
        }
    }
}
