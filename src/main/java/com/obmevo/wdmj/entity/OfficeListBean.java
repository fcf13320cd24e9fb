package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Departments for video consultation.
 */
public class OfficeListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
