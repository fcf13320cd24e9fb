package com.obmevo.plugin.substitute.entity;

/**
 * Paging of list requests.
 */
public class PageReqBase {
    private int pageSize;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
