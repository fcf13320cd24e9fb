package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Diagnoses of one visit.
 */
public class HealthRecordDetailBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String jzzdsm;

        public String getJzzdsm() {
            return jzzdsm;
        }
    }
}
