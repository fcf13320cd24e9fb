package com.obmevo.common.c2s;

/**
 * Reply of an upload: where the file is now.
 */
public class UploadFileResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
