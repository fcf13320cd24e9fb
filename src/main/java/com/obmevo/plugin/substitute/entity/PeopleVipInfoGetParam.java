/*
 * Wraps one people ID, defaulting to 0, as a VIP-info request parameter.
 */
package com.obmevo.plugin.substitute.entity;

public class PeopleVipInfoGetParam {
    long peopleId;		//用户ID

    public long getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }
}
