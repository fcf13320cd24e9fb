package com.obmevo.wdmj.entity;

/**
 * One blood oxygen measurement (base-api bloodOxygen list).
 */
public class BloodOxygenIndexBean {
    private String checkTime;
    private BloodOxygenBean bloodOxygen;

    public String getCheckTime() {
        return checkTime;
    }

    public BloodOxygenBean getBloodOxygen() {
        return bloodOxygen;
    }

    public static class BloodOxygenBean {
        private ValueBean oxygenSaturation;

        public ValueBean getOxygenSaturation() {
            return oxygenSaturation;
        }
    }

    public static class ValueBean {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
