/*
 * Holds keyword and token strings in public fields that also have accessors.
 */
package com.obmevo.wdmj.entity;

public class MetaModel {
    /**
     * Because the field is public, code can change it directly, bypassing setKeywords.
     */
    public String Keywords;

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * Token is declared after its accessors and is public like Keywords.
     */
    public String Token;

}
