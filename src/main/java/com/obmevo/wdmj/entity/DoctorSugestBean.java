/*
 * Holds one intervention record for a resident as eight string fields, each exposed through an
 * unvalidated getter and setter pair.
 */
package com.obmevo.wdmj.entity;

public class DoctorSugestBean {
    private String uuid;
    /**
     * Shares its name with MonitorPlan.residentUuid, but nothing in this class links or checks the
     * two.
     */
    private String residentUuid;
    private String interventionTime;
    private String interventionDoctor;
    /**
     * messureType has the same spelling as the field in MonitorPlan.PlanMakeListBean, so callers
     * that match the two must use the same spelling.
     */
    private String messureType;
    private String symptomatic;
    private String interventionDetail;
    /**
     * status is a string here, whereas MonitorPlan.status is an int, so comparing the two needs a
     * conversion.
     */
    private String status;

    /**
     * The accessors are not in field order; order has no effect on behaviour.
     */
    public String getSymptomatic() {
        return symptomatic;
    }

    public void setSymptomatic(String symptomatic) {
        this.symptomatic = symptomatic;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMessureType() {
        return messureType;
    }

    public void setMessureType(String messureType) {
        this.messureType = messureType;
    }

    public String getInterventionTime() {
        return interventionTime;
    }

    public void setInterventionTime(String interventionTime) {
        this.interventionTime = interventionTime;
    }

    public String getInterventionDoctor() {
        return interventionDoctor;
    }

    public void setInterventionDoctor(String interventionDoctor) {
        this.interventionDoctor = interventionDoctor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInterventionDetail() {
        return interventionDetail;
    }

    public void setInterventionDetail(String interventionDetail) {
        this.interventionDetail = interventionDetail;
    }

    public String getResidentUuid() {
        return residentUuid;
    }

    public void setResidentUuid(String residentUuid) {
        this.residentUuid = residentUuid;
    }
}
