/*
 * Holds one video call record: the caller, the called party and the uploader, each as an ID, type,
 * flag and name, plus start time, duration, call type, details, a recording URL, upload time, a
 * note and a provider flag. Each accessor reads or writes its field unchanged, with no checks and
 * no derived values.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.Date;

/**
 * 通话记录容器
 */
public class VideoCallRecordInfo {
    private long id;// ID
    private long caller_id;// 呼叫者ID
    /**
     * The three type fields are boxed Integer and start null, while the ID fields are primitive
     * long and start at 0, so a missing type can be detected but a missing ID reads as 0.
     */
    private Integer caller_type;// 呼叫者类别
    private String caller_flag;// 呼叫者标识
    private String caller_name;// 呼叫者名称
    private long called_id;// 被呼叫者ID
    private Integer called_type;// 被呼叫者类别
    private String called_flag;// 被呼叫者标识
    private String called_name;// 被呼叫者名称
    /**
     * The start time is a String and is never parsed here, while the upload time is a Date, so the
     * two times are kept in different forms.
     */
    private String call_start_time; // 通话开始时间
    /**
     * call_duration is a long with no unit stated in this class; it is stored as given and is not
     * derived from the start time.
     */
    private long call_duration;// 通话时长
    /**
     * call_type and service_provider_flag are primitive ints defaulting to 0, with no named values
     * in this class.
     */
    private int call_type;// 通话类型
    private long uploader_id;// 上传者ID
    private Integer uploader_type;// 上传者类别
    private String uploader_name;// 上传者名称
    private String uploader_flag;// 上传者标识
    /**
     * call_details holds the detail record as one String, so any structure inside it is up to
     * whoever writes and reads it.
     */
    private String call_details;// 通话明细记录
    /**
     * record_file_url is kept as plain text; nothing here checks that it is a valid URL.
     */
    private String record_file_url;// 录音文件URL
    /**
     * upload_time is stored and returned by reference, so changing that Date elsewhere changes
     * this record.
     */
    private Date upload_time;// 录音文件上传时间
    private String call_note; //通话备注
    private int service_provider_flag;//服务提供者

    public long getCall_duration() {
        return call_duration;
    }

    public void setCall_duration(long call_duration) {
        this.call_duration = call_duration;
    }

    public String getCall_start_time() {
        return call_start_time;
    }

    public void setCall_start_time(String call_start_time) {
        this.call_start_time = call_start_time;
    }

    public String getCall_note() {
        return call_note;
    }

    public void setCall_note(String call_note) {
        this.call_note = call_note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCaller_id() {
        return caller_id;
    }

    public void setCaller_id(long caller_id) {
        this.caller_id = caller_id;
    }

    public Integer getCaller_type() {
        return caller_type;
    }

    public void setCaller_type(Integer caller_type) {
        this.caller_type = caller_type;
    }

    public String getCaller_flag() {
        return caller_flag;
    }

    public void setCaller_flag(String caller_flag) {
        this.caller_flag = caller_flag;
    }

    public long getCalled_id() {
        return called_id;
    }

    public void setCalled_id(long called_id) {
        this.called_id = called_id;
    }

    public Integer getCalled_type() {
        return called_type;
    }

    public void setCalled_type(Integer called_type) {
        this.called_type = called_type;
    }

    public String getCalled_flag() {
        return called_flag;
    }

    public void setCalled_flag(String called_flag) {
        this.called_flag = called_flag;
    }

    public long getUploader_id() {
        return uploader_id;
    }

    public void setUploader_id(long uploader_id) {
        this.uploader_id = uploader_id;
    }

    public Integer getUploader_type() {
        return uploader_type;
    }

    public void setUploader_type(Integer uploader_type) {
        this.uploader_type = uploader_type;
    }

    public String getUploader_flag() {
        return uploader_flag;
    }

    public void setUploader_flag(String uploader_flag) {
        this.uploader_flag = uploader_flag;
    }

    public String getRecord_file_url() {
        return record_file_url;
    }

    public void setRecord_file_url(String record_file_url) {
        this.record_file_url = record_file_url;
    }

    public Date getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(Date upload_time) {
        this.upload_time = upload_time;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public String getCall_details() {
        return call_details;
    }

    public void setCall_details(String call_details) {
        this.call_details = call_details;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public String getCaller_name() {
        return caller_name;
    }

    public void setCaller_name(String caller_name) {
        this.caller_name = caller_name;
    }

    public String getCalled_name() {
        return called_name;
    }

    public void setCalled_name(String called_name) {
        this.called_name = called_name;
    }

    public String getUploader_name() {
        return uploader_name;
    }

    public void setUploader_name(String uploader_name) {
        this.uploader_name = uploader_name;
    }
}
