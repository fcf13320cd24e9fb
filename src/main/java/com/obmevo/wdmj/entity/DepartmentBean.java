package com.obmevo.wdmj.entity;

/**
 * A hospital department.
 */
public class DepartmentBean {
    private String departmentCode;
    private String departmentName;

    public String getDepartmentCode() {
        return departmentCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }
}
