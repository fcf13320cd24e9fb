/*
 * Returns the service start time as an unparsed string after staff update an order; it stays null
 * until set.
 */
package com.obmevo.plugin.substitute.entity;

/**
 * 服务工作人员更新服务订单后的返回结果
 */
public class StaffUpdateOrderResult {
    String service_start_time; //开始服务的时间

    public String getService_start_time() {
        return service_start_time;
    }
    public void setService_start_time(String service_start_time) {
        this.service_start_time = service_start_time;
    }
}
