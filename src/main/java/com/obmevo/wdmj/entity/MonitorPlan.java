/*
 * Describes a monitoring plan for one resident. It holds int id and status values, string code,
 * date, doctor and resident fields, and a list of PlanMakeListBean entries, each describing one
 * measurement item in five strings. All members are plain getter and setter pairs with no checks.
 */
package com.obmevo.wdmj.entity;

import java.util.List;

public class MonitorPlan {
    /**
     * planId and status are primitive ints and read 0 until they are set, so 0 cannot signal
     * "unset".
     */
    private int planId;
    private String planCode;
    private String planMakeDate;
    private String planMakeDoctor;
    private int status;
    private String residentUuid;
    /**
     * The list is null until setPlanMakeList is called. The list reference is stored and returned
     * as is, so edits through getPlanMakeList change this plan's entries.
     */
    private List<PlanMakeListBean> planMakeList;

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanMakeDate() {
        return planMakeDate;
    }

    public void setPlanMakeDate(String planMakeDate) {
        this.planMakeDate = planMakeDate;
    }

    public String getPlanMakeDoctor() {
        return planMakeDoctor;
    }

    public void setPlanMakeDoctor(String planMakeDoctor) {
        this.planMakeDoctor = planMakeDoctor;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResidentUuid() {
        return residentUuid;
    }

    public void setResidentUuid(String residentUuid) {
        this.residentUuid = residentUuid;
    }

    public List<PlanMakeListBean> getPlanMakeList() {
        return planMakeList;
    }

    public void setPlanMakeList(List<PlanMakeListBean> planMakeList) {
        this.planMakeList = planMakeList;
    }

    /**
     * Being static, PlanMakeListBean needs no enclosing MonitorPlan and can be built and filled on
     * its own.
     */
    public static class PlanMakeListBean {
        /**
         * messureType and messureTypeName are independent strings, and nothing keeps a type paired
         * with a matching name.
         */
        private String messureType;
        private String messureTypeName;
        private String messureTime;
        /**
         * messurePeriod and messurePeriodSpan are kept as text, so any numeric meaning has to be
         * parsed by the caller.
         */
        private String messurePeriod;
        private String messurePeriodSpan;

        public String getMessureType() {
            return messureType;
        }

        public void setMessureType(String messureType) {
            this.messureType = messureType;
        }

        public String getMessureTypeName() {
            return messureTypeName;
        }

        public void setMessureTypeName(String messureTypeName) {
            this.messureTypeName = messureTypeName;
        }

        public String getMessureTime() {
            return messureTime;
        }

        public void setMessureTime(String messureTime) {
            this.messureTime = messureTime;
        }

        public String getMessurePeriod() {
            return messurePeriod;
        }

        public void setMessurePeriod(String messurePeriod) {
            this.messurePeriod = messurePeriod;
        }

        public String getMessurePeriodSpan() {
            return messurePeriodSpan;
        }

        public void setMessurePeriodSpan(String messurePeriodSpan) {
            this.messurePeriodSpan = messurePeriodSpan;
        }
    }
}
