package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * A past TCM constitution assessment.
 */
public class TCMAssessHistoryBean {
    private String reportDate;
    private List<TCMResultBean.ResultListBean> resultList;

    public String getReportDate() {
        return reportDate;
    }

    public List<TCMResultBean.ResultListBean> getResultList() {
        return resultList;
    }
}
