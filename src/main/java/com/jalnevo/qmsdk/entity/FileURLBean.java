/*
 * Holds one URL string, set and read through plain accessors.
 */
package com.jalnevo.qmsdk.entity;

/**
 * 描述: 文件url返回的bean
 */
public class FileURLBean {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
