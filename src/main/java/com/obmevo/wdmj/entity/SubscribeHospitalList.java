package com.obmevo.wdmj.entity;

/**
 * A hospital taking bookings.
 */
public class SubscribeHospitalList {
    private String hospitalCode;
    private String hospitalName;

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }
}
