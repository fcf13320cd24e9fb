package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Visits of a person (health documents).
 */
public class MedicalRecordBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String wdid;
        private String jzrq;
        private String jzlx;
        private String yymc;
        private String jzksmc;

        public String getWdid() {
            return wdid;
        }

        public String getJzrq() {
            return jzrq;
        }

        public String getJzlx() {
            return jzlx;
        }

        public String getYymc() {
            return yymc;
        }

        public String getJzksmc() {
            return jzksmc;
        }
    }
}
