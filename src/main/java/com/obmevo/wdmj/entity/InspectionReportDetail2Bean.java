package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * An inspection report with a single item.
 */
public class InspectionReportDetail2Bean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private ZbBean zb;

        public ZbBean getZb() {
            return zb;
        }

        public static class ZbBean {
            private String bgrq;
            private String ckz;
            private String jczbjg;
            private String jczbmc;
            private String jldw;
            private String ycts;

            public String getBgrq() {
                return bgrq;
            }

            public String getCkz() {
                return ckz;
            }

            public String getJczbjg() {
                return jczbjg;
            }

            public String getJczbmc() {
                return jczbmc;
            }

            public String getJldw() {
                return jldw;
            }

            public String getYcts() {
                return ycts;
            }
        }
    }
}
