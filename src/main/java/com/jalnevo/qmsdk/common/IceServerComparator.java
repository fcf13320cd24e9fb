/*
 * Orders PingIceServerBean objects by ascending getTime, smallest first, with equal times
 * comparing as 0.
 */
package com.jalnevo.qmsdk.common;

import java.util.Comparator;

public class IceServerComparator implements Comparator<PingIceServerBean> {
    @Override
    public int compare(PingIceServerBean lhs, PingIceServerBean rhs) {
        if(lhs.getTime() < rhs.getTime()) return -1;
        else if(lhs.getTime() > rhs.getTime()) return 1;
        else return 0;
    }
}
