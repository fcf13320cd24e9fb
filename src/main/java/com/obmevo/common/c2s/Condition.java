package com.obmevo.common.c2s;

/**
 * Search condition.
 */
public class Condition {
    private String keyword;
    private String appType;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
