package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Prescriptions of a person (health documents).
 */
public class HealthDrugBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String yymc;
        private String kfsj;
        private String xmmc;

        public String getYymc() {
            return yymc;
        }

        public String getKfsj() {
            return kfsj;
        }

        public String getXmmc() {
            return xmmc;
        }
    }
}
