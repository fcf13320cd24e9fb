package com.obmevo.plugin.substitute.common;

/**
 * A person's record as /app/user/getselfpeopleinfo returns it: the person's fields plus the
 * merchant the person works for, itself a person record whose ppl_name is the merchant's name.
 */
public class PeopleInfoApp extends PeopleBase {

    protected PeopleBase ppl_merchant_info;

    public PeopleBase getPpl_merchant_info() {
        return ppl_merchant_info;
    }
}
