/*
 * Holds a care worker's id, name, photo reference, note and skill level, built empty or from all
 * five values at once.
 */
package com.obmevo.plugin.substitute.entity;

//护工基本信息
public class CareWorkerInfo {
    /**
     * Fields are protected, so subclasses read and write them directly without the setters.
     */
    protected long id;
    protected String ppl_name;
    protected String ppl_photo;
    protected String ppl_note;
    protected int staff_skill_level;


    /**
     * Leaves id and skill level at 0 and the three strings null until the setters run.
     */
    public CareWorkerInfo(){

    }

    /**
     * Assigns each argument to its field as passed, with no checks on nulls or on the skill
     * level's range.
     */
    public CareWorkerInfo(long id, String ppl_name, String ppl_photo, String ppl_note,
                          int staff_skill_level) {
        this.id = id;
        this.ppl_name = ppl_name;
        this.ppl_photo = ppl_photo;
        this.ppl_note = ppl_note;
        this.staff_skill_level = staff_skill_level;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public void setPpl_photo(String ppl_photo) {
        this.ppl_photo = ppl_photo;
    }

    public String getPpl_note() {
        return ppl_note;
    }

    public void setPpl_note(String ppl_note) {
        this.ppl_note = ppl_note;
    }

    public int getStaff_skill_level() {
        return staff_skill_level;
    }

    public void setStaff_skill_level(int staff_skill_level) {
        this.staff_skill_level = staff_skill_level;
    }
}
