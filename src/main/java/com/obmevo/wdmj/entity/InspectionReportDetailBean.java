package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Items of an inspection report.
 */
public class InspectionReportDetailBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ZbBean> zb;

        public List<ZbBean> getZb() {
            return zb;
        }

        public static class ZbBean {
            private String bgrq;
            private String ckz;
            private String jczbjg;
            private String jczbmc;
            private String jldw;
            private String ycts;

            public void setBgrq(String bgrq) {
                this.bgrq = bgrq;
            }

            public String getCkz() {
                return ckz;
            }

            public void setCkz(String ckz) {
                this.ckz = ckz;
            }

            public String getJczbjg() {
                return jczbjg;
            }

            public void setJczbjg(String jczbjg) {
                this.jczbjg = jczbjg;
            }

            public String getJczbmc() {
                return jczbmc;
            }

            public void setJczbmc(String jczbmc) {
                this.jczbmc = jczbmc;
            }

            public void setJldw(String jldw) {
                this.jldw = jldw;
            }

            public void setYcts(String ycts) {
                this.ycts = ycts;
            }
        }
    }
}
