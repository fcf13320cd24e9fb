/*
 * Carries paged query criteria for service packages: it inherits paging fields from PageReqBase
 * and adds a package ID, a name, a provider flag and a person ID.
 */
package com.obmevo.plugin.substitute.entity;

public class ServicePackageReq extends PageReqBase {
    /**
     * The numeric criteria are primitives, so 0 is both their default and any explicit 0; only the
     * name can be null.
     */
    private long id;
    private String service_package_name;
    private int service_provider_flag;
    private long ppl_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public void setService_package_name(String service_package_name) {
        this.service_package_name = service_package_name;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public long getPpl_id() {
        return ppl_id;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }
}
