package com.obmevo.wdmj.entity;

/**
 * One blood glucose measurement (base-api bloodGlucose list).
 */
public class BloodGlucoseIndexBean {
    private String checkTime;
    private BloodGlucoseBean bloodGlucose;

    public String getCheckTime() {
        return checkTime;
    }

    public BloodGlucoseBean getBloodGlucose() {
        return bloodGlucose;
    }

    public static class BloodGlucoseBean {
        private CheckTypeBean checkType;
        private ValueBean glucose;

        public CheckTypeBean getCheckType() {
            return checkType;
        }

        public ValueBean getGlucose() {
            return glucose;
        }
    }

    public static class CheckTypeBean {
        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
