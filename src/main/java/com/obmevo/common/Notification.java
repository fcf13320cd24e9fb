/*
 * Serializable carrier for a notification's type code, sender user ID and serial number, with
 * plain getters and setters and no validation.
 */
package com.obmevo.common;

import java.io.Serializable;

public class Notification implements Serializable {

    /**
     * Type code. It is zero until set, because int fields default to 0.
     */
    int notify_type;
    long senderUid;// 发送者的用户ID
    long serialno;// 通知的流水号

    public int getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public long getSerialno() {
        return serialno;
    }

    public void setSerialno(long serialno) {
        this.serialno = serialno;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

}
