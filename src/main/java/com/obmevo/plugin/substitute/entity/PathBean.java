package com.obmevo.plugin.substitute.entity;

/**
 * A storage place to back photos up to.
 */
public class PathBean {
    private String name;
    private String path;

    public PathBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
