package com.obmevo.wdmj.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One prescription: hospital, date and its drugs.
 */
public class HealthDrugResult {
    private String name;
    private String time;
    private List<String> drugnames = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getDrugnames() {
        return drugnames;
    }
}
