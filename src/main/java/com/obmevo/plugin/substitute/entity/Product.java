package com.obmevo.plugin.substitute.entity;

/**
 * A product of the shop.
 */
public class Product {
    private long id;
    private String name;
    private String nowPrice;
    private String catalogName;
    private String parentCatalogName;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getParentCatalogName() {
        return parentCatalogName;
    }
}
