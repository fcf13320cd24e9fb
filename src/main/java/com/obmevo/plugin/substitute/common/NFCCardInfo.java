/*
 * Holds the fields of one NFC card record, with a getter and a setter for each field. No method
 * checks or converts a value, so each setter stores exactly what it is given, null strings
 * included.
 */
package com.obmevo.plugin.substitute.common;

public class NFCCardInfo {
    private long id;
    private String nfc_card_number;   //nfc卡号
    private String nfc_internal_id;   //内部序列号
    /**
     * Status and option are raw ints, with no constants or range checks in this class.
     */
    private int nfc_card_status;
    /**
     * The bind time is kept as text, and nothing here parses or formats it.
     */
    private String nfc_bind_time;
    private int nfc_option;
    private String operator_name;
    /**
     * operator_id and people_id are plain longs that stay 0 until they are set.
     */
    private long operator_id;
    private long people_id;
    private int service_provider_flag;
    /**
     * Stored and returned exactly as given, like every other field.
     */
    private String nfc_pass_word;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNfc_card_number() {
        return nfc_card_number;
    }

    public void setNfc_card_number(String nfc_card_number) {
        this.nfc_card_number = nfc_card_number;
    }

    public String getNfc_internal_id() {
        return nfc_internal_id;
    }

    public void setNfc_internal_id(String nfc_internal_id) {
        this.nfc_internal_id = nfc_internal_id;
    }

    public int getNfc_card_status() {
        return nfc_card_status;
    }

    public void setNfc_card_status(int nfc_card_status) {
        this.nfc_card_status = nfc_card_status;
    }

    public String getNfc_bind_time() {
        return nfc_bind_time;
    }

    public void setNfc_bind_time(String nfc_bind_time) {
        this.nfc_bind_time = nfc_bind_time;
    }

    public int getNfc_option() {
        return nfc_option;
    }

    public void setNfc_option(int nfc_option) {
        this.nfc_option = nfc_option;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }


    public long getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public long getPeople_id() {
        return people_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public String getNfc_pass_word() {
        return nfc_pass_word;
    }

    public void setNfc_pass_word(String nfc_pass_word) {
        this.nfc_pass_word = nfc_pass_word;
    }
}
