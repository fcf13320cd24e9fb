/*
 * Holds one long-term care plan for one elderly person: the worker and nurse assigned, a time
 * string for each weekday, the start and end dates, the status, the allowance choice and who made
 * the plan. Every field is a plain value set through its setter, with no checks and no links
 * between fields.
 */
package com.obmevo.plugin.substitute.entity;

public class LongCarePlan {
    /**
     * Starts at 0 until setId runs, so 0 stands for a plan that has no id yet.
     */
    private long id;
    private long people_id;	//老人ID
    /**
     * An int count with no range check here; the setter takes negative values too.
     */
    private int lcp_service_times;	//本次服务时间
    /**
     * Kept apart from lcp_staff_name, so changing the worker means calling both setters to keep id
     * and name in step.
     */
    private long lcp_staff_id;	//护工ID
    private String lcp_staff_name;	//护工姓名
    /**
     * The meaning of each status value is not defined in this class.
     */
    private int  lcp_service_status;	//计划状态
    /**
     * The seven day fields run from lcp_time_1 for Monday to lcp_time_7 for Sunday, so day n uses
     * lcp_time_n; for example, Wednesday is day 3 and uses lcp_time_3.
     */
    private String lcp_time_1;	//星期一
    private String lcp_time_2;	//星期二
    private String lcp_time_3;	//星期三
    private String lcp_time_4;	//星期四
    private String lcp_time_5;	//星期五
    private String lcp_time_6;	//星期六
    /**
     * Sunday is day 7 here, not day 0 as in some calendars, so code that counts from 0 must add 1
     * for Monday and map Sunday to 7.
     */
    private String lcp_time_7;	//星期日
    private String lcp_note;	//备注
    /**
     * Start and end dates are Strings, so nothing here parses them or checks that the start comes
     * before the end.
     */
    private String lcp_start_date;	//开始时间
    private String lcp_end_date;	//结束时间
    private String operator_name;	//计划登记人姓名
    /**
     * Held as long, the same width as the other ids in this class.
     */
    private long operator_id;	//计划登记人工号
    /**
     * An int whose choices are not defined here; the setter stores any value.
     */
    private int lcp_allowance_choice;	//补贴选用
    /**
     * Kept apart from lcp_nurse_name, like the worker id and name.
     */
    private long lcp_nurse_id;	//护士ID
    private String lcp_nurse_name;	//护士姓名
    /**
     * A String like the other dates, set apart from the start date so the making time and the
     * service period can differ.
     */
    private String lcp_plan_make_time;	//计划制定时间

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPeople_id() {
        return people_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public int getLcp_service_times() {
        return lcp_service_times;
    }

    public void setLcp_service_times(int lcp_service_times) {
        this.lcp_service_times = lcp_service_times;
    }

    public long getLcp_staff_id() {
        return lcp_staff_id;
    }

    public void setLcp_staff_id(long lcp_staff_id) {
        this.lcp_staff_id = lcp_staff_id;
    }

    public String getLcp_staff_name() {
        return lcp_staff_name;
    }

    public void setLcp_staff_name(String lcp_staff_name) {
        this.lcp_staff_name = lcp_staff_name;
    }

    public int getLcp_service_status() {
        return lcp_service_status;
    }

    public void setLcp_service_status(int lcp_service_status) {
        this.lcp_service_status = lcp_service_status;
    }

    public String getLcp_time_1() {
        return lcp_time_1;
    }

    public void setLcp_time_1(String lcp_time_1) {
        this.lcp_time_1 = lcp_time_1;
    }

    public String getLcp_time_2() {
        return lcp_time_2;
    }

    public void setLcp_time_2(String lcp_time_2) {
        this.lcp_time_2 = lcp_time_2;
    }

    public String getLcp_time_3() {
        return lcp_time_3;
    }

    public void setLcp_time_3(String lcp_time_3) {
        this.lcp_time_3 = lcp_time_3;
    }

    public String getLcp_time_4() {
        return lcp_time_4;
    }

    public void setLcp_time_4(String lcp_time_4) {
        this.lcp_time_4 = lcp_time_4;
    }

    public String getLcp_time_5() {
        return lcp_time_5;
    }

    public void setLcp_time_5(String lcp_time_5) {
        this.lcp_time_5 = lcp_time_5;
    }

    public String getLcp_time_6() {
        return lcp_time_6;
    }

    public void setLcp_time_6(String lcp_time_6) {
        this.lcp_time_6 = lcp_time_6;
    }

    public String getLcp_time_7() {
        return lcp_time_7;
    }

    public void setLcp_time_7(String lcp_time_7) {
        this.lcp_time_7 = lcp_time_7;
    }

    public String getLcp_note() {
        return lcp_note;
    }

    public void setLcp_note(String lcp_note) {
        this.lcp_note = lcp_note;
    }

    public String getLcp_start_date() {
        return lcp_start_date;
    }

    public void setLcp_start_date(String lcp_start_date) {
        this.lcp_start_date = lcp_start_date;
    }

    public String getLcp_end_date() {
        return lcp_end_date;
    }

    public void setLcp_end_date(String lcp_end_date) {
        this.lcp_end_date = lcp_end_date;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public long getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public int getLcp_allowance_choice() {
        return lcp_allowance_choice;
    }

    public void setLcp_allowance_choice(int lcp_allowance_choice) {
        this.lcp_allowance_choice = lcp_allowance_choice;
    }

    public long getLcp_nurse_id() {
        return lcp_nurse_id;
    }

    public void setLcp_nurse_id(long lcp_nurse_id) {
        this.lcp_nurse_id = lcp_nurse_id;
    }

    public String getLcp_nurse_name() {
        return lcp_nurse_name;
    }

    public void setLcp_nurse_name(String lcp_nurse_name) {
        this.lcp_nurse_name = lcp_nurse_name;
    }

    public String getLcp_plan_make_time() {
        return lcp_plan_make_time;
    }

    public void setLcp_plan_make_time(String lcp_plan_make_time) {
        this.lcp_plan_make_time = lcp_plan_make_time;
    }
}
