package com.obmevo.plugin.substitute.entity;

/**
 * Notification that a message needs to be pulled down.
 * Receiver and sender UIDs are included.
 */
public class MsgNotify {
    /**
     * UIDs are Strings here, unlike the long uid in CheckOLNotification, so matching them needs a
     * conversion.
     */
    private String revUID;
    private String senderUID;

    public String getRevUID() {
        return revUID;
    }

    public void setRevUID(String revUID) {
        this.revUID = revUID;
    }

    public String getSenderUID() {
        return senderUID;
    }

    public void setSenderUID(String senderUID) {
        this.senderUID = senderUID;
    }

}
