/*
 * Extends PageReqBase with a person id, a provider flag, and product and package name strings, all
 * set and read through plain accessors with no checks.
 */
package com.obmevo.plugin.substitute.entity;

public class OrderServicePackageReq extends PageReqBase{

    /**
     * Primitive long, so a request that never sets it carries 0.
     */
    private long ppl_id;

    public long getPpl_id() {
        return ppl_id;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    /**
     * An int defaulting to 0; PeopleBase has a field of the same name, but nothing here copies
     * between them.
     */
    private int service_provider_flag;

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }
    private String product_name;    //商品名称
    private String service_package_name;  //服务包名称

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public void setService_package_name(String service_package_name) {
        this.service_package_name = service_package_name;
    }
}
