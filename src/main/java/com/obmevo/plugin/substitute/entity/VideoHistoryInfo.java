/*
 * Wraps call records as a history; the list starts null and the getter hands back the stored list
 * itself.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

/**
 * 呼叫历史
 */
public class VideoHistoryInfo {

    List<VideoCallRecordInfo> recordInfo; //记录信息

    public List<VideoCallRecordInfo> getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(List<VideoCallRecordInfo> recordInfo) {
        this.recordInfo = recordInfo;
    }
}
