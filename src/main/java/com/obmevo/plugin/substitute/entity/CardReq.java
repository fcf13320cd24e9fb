/*
 * Carries the filters and NFC-card fields of a card request, adding them to what PageReqBase
 * provides. A request is built either empty, with every field at its Java default except
 * show_all_people, or from an NFCCardInfo, which fills only the NFC fields and the operator. The
 * range fields carry pairs of bounds, and fuzzy_search_keyword carries one free-text term; all are
 * plain values with no checks.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.plugin.substitute.common.NFCCardInfo;

public class CardReq  extends PageReqBase {
    /**
     * Leaves numbers at 0, strings at null and show_all_people at true through its field
     * initializer.
     */
    public CardReq(){

    }
    /**
     * Copies only the seven NFC and operator fields; id, people_id, card_number, card_status, the
     * ranges and the person filters keep their defaults. A null info throws a NullPointerException
     * on the first getter call.
     */
    public CardReq(NFCCardInfo info){
        this.nfc_card_number = info.getNfc_card_number();
        this.nfc_internal_id= info.getNfc_internal_id();
        this.nfc_card_status= info.getNfc_card_status();
        this.nfc_bind_time= info.getNfc_bind_time();
        this.nfc_option= info.getNfc_option();
        this.operator_id= info.getOperator_id();
        this.operator_name= info.getOperator_name();
    }

    /**
     * long here, while CardInfo keeps its id as int.
     */
    private  long id;
    private String nfc_card_number;     //NFC卡卡号
    private String nfc_internal_id; //NFC卡内部卡号
    private int nfc_card_status;    //NFC卡状态 0：无效，1：有效 doc:要与报文约定
    private String nfc_bind_time;   //NFC卡绑定时间 doc:绑卡时记录时间
    private int nfc_option;         //操作代码  010：语音呼叫卡：设置语音呼叫卡的绑定与状态 013：挂失操作：0——挂失，1——解锁
    private String operator_name;   //操作员姓名
    /**
     * Filled from NFCCardInfo by the copying constructor, so its value depends on what that class
     * returns.
     */
    private long operator_id;       //操作员id
    private String card_number;     //所对应的实体卡卡号
    private String card_register_time;  //卡注册时间 doc:人建卡用
    /**
     * Kept apart from nfc_card_status; setting one does not update the other.
     */
    private int card_status;		//是否有效 ,与nfc_card_status含义相同. doc:cf default_card_flag
    private int service_provider_flag;
    /**
     * Named in camelCase, unlike the snake_case fields around it, so any code that maps by field
     * name sees it as cardType.
     */
    private int cardType;

    /**
     * Both bounds start at 0.0; nothing here checks that min is at most max, and a request that
     * sets neither carries the range 0.0 to 0.0.
     */
    private double balance_range_min;   //余额区间最小值
    private double balance_range_max;   //余额区间最大值
    /**
     * Held as one String; how its two ends are written and split is not defined in this class.
     */
    private String register_date_range; //注册日期区间
    private String bind_date_range;     //绑卡日期区间
    /**
     * long here, while CardInfo keeps its owner id as int.
     */
    private long  people_id;            //拥有人id
    private String ppl_name;            //人姓名
    private int ppl_gender;        //人性别
    private String ppl_IDnumber;    //身份证号
    private String fuzzy_search_keyword;    //模糊所搜关键字，搜索字段包括：姓名，身份证号，电话号码，卡号，备注


    /**
     * Starts true for both constructors, so a request filters by person only after a caller sets
     * this to false.
     */
    private boolean show_all_people =true;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public int getCard_status() {
        return card_status;
    }

    public void setCard_status(int card_status) {
        this.card_status = card_status;
    }

    public String getCard_register_time() {
        return card_register_time;
    }

    public void setCard_register_time(String card_register_time) {
        this.card_register_time = card_register_time;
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

    public double getBalance_range_min() {
        return balance_range_min;
    }

    public void setBalance_range_min(double balance_range_min) {
        this.balance_range_min = balance_range_min;
    }

    public double getBalance_range_max() {
        return balance_range_max;
    }

    public void setBalance_range_max(double balance_range_max) {
        this.balance_range_max = balance_range_max;
    }

    public long getPeople_id() {
        return people_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public void setPpl_IDnumber(String ppl_IDnumber) {
        this.ppl_IDnumber = ppl_IDnumber;
    }

    public String getFuzzy_search_keyword() {
        return fuzzy_search_keyword;
    }

    public void setFuzzy_search_keyword(String fuzzy_search_keyword) {
        this.fuzzy_search_keyword = fuzzy_search_keyword;
    }

    public String getRegister_date_range() {
        return register_date_range;
    }

    public void setRegister_date_range(String register_date_range) {
        this.register_date_range = register_date_range;
    }

    public String getBind_date_range() {
        return bind_date_range;
    }

    public void setBind_date_range(String bind_date_range) {
        this.bind_date_range = bind_date_range;
    }

    /**
     * Uses a get prefix for a boolean, so code that looks for isShow_all_people will not find an
     * accessor.
     */
    public boolean getShow_all_people() {
        return show_all_people;
    }

    public void setShow_all_people(boolean show_all_people) {
        this.show_all_people = show_all_people;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
