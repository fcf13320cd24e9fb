package com.obmevo.plugincommon;

/**
 * A downloaded file handed to a Handler: the url it came from and its content (a Bitmap for
 * pictures).
 */
public class FileDeliver {

    private String url;

    private Object file;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getFile() {
        return file;
    }

    public void setFile(Object file) {
        this.file = file;
    }
}
