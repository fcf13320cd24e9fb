/*
 * Holds one medication's name, dose, note and an array of time strings, built empty or from all
 * four values.
 */
package com.obmevo.plugin.substitute.entity;

public class MedicationBean {
    private String name;
    private String dose;
    /**
     * Each array slot holds one time as a string; its format is not defined here.
     */
    private String[] medicationTimes;
    private String note;

    public MedicationBean() {
    }

    /**
     * Stores the passed array itself, not a copy, so later writes to it change this bean.
     */
    public MedicationBean(String name, String dose, String[] medicationTimes, String note) {
        this.name = name;
        this.dose = dose;
        this.medicationTimes = medicationTimes;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    /**
     * Returns the stored array itself, so a caller who edits it changes what this bean holds.
     */
    public String[] getMedicationTimes() {
        return medicationTimes;
    }

    public void setMedicationTimes(String[] medicationTimes) {
        this.medicationTimes = medicationTimes;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
