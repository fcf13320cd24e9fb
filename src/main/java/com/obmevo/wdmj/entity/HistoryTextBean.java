package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Messages of a doctor consultation.
 */
public class HistoryTextBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String sendTime;
        private String msgText;
        private int userType;
        private int msgType;

        public String getSendTime() {
            return sendTime;
        }

        public String getMsgText() {
            return msgText;
        }

        public int getUserType() {
            return userType;
        }

        public int getMsgType() {
            return msgType;
        }
    }
}
