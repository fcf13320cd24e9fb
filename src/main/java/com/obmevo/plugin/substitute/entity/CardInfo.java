/*
 * Holds one NFC card record as plain fields: the card's number, internal id, status, bind time,
 * operation code, operator and owner, with no logic beyond getters and setters.
 */
package com.obmevo.plugin.substitute.entity;

public class CardInfo {

    /**
     * Held as int here, while CardReq holds its id, operator id and owner id as long.
     */
    private int  id;		//卡序列号
    /**
     * Kept as a String, so a card number with leading zeros keeps them, which a numeric type would
     * drop.
     */
    private String nfc_card_number;		//NFC卡物理卡号 doc:10位十进制数的字符串形式，对应4字节卡号
    private String nfc_internal_id;		//(不需要数据库存储)NFC卡内部卡号 doc:最多16个字节，存储在卡内
    /**
     * Nothing here limits the value to 0 or 1; the setter stores any int.
     */
    private int  nfc_card_status;		//NFC卡状态 0：无效，1：有效 doc:要与报文约定
    private String nfc_bind_time;		//NFC卡绑定时间 doc:绑卡时记录时间
    /**
     * The setter accepts any int and does not check it against the listed codes.
     */
    private int  nfc_option;		//操作代码 doc: 010：语音呼叫卡：设置语音呼叫卡的绑定与状态 013：挂失操作：0——挂失，1——解锁
    private String operator_name;		//操作员 doc:人的名字
    private int  operator_id;		//操作人ID doc:人的ID（人表的ID）
    /**
     * Both this and operator_id point into the person table, so the two ids can hold the same
     * person when an owner binds their own card.
     */
    private int  people_id;		//卡用户 doc:人的ID（人表的ID）
    /**
     * Stored as given; no code here checks it against the person table's flag it is said to
     * mirror.
     */
    private int  service_provider_flag;		//服务公司标记 doc:对应人表中的服务提供者标记service_provider_flag

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(int operator_id) {
        this.operator_id = operator_id;
    }

    public int getPeople_id() {
        return people_id;
    }

    public void setPeople_id(int people_id) {
        this.people_id = people_id;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }
}
