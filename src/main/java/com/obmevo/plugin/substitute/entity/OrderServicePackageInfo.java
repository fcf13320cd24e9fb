package com.obmevo.plugin.substitute.entity;

/**
 * A service-package order.
 */
public class OrderServicePackageInfo {
    private long id;
    private String order_no;
    private String product_name;
    private String service_package_name;

    public long getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getService_package_name() {
        return service_package_name;
    }
}
