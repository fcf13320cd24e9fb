/*
 * Base record of personal fields. Every field is protected, so subclasses can use the fields
 * directly as well as through the getters and setters. The accessors add no logic: no checks, no
 * derived values and no defaults beyond Java's (0 for numbers, null for references).
 */
package com.obmevo.plugin.substitute.common;

public class PeopleBase {
    
    /**
     * A long id. Storing it into an int field, such as NFCDetailBean's id, needs a cast that drops
     * the high bits of values above Integer.MAX_VALUE.
     */
    protected long id;
    protected String ppl_name;          //姓名
    protected int ppl_type;         //人员大类
    protected int ppl_type_sub;    //人员小类
    protected int ppl_gender;           //性别
    protected String ppl_birth;              //生日
    protected String ppl_photo;               //照片
    protected String ppl_IDnumber;   //身份证号
    protected String ppl_tel;              //电话
    protected String ppl_community;     //社区
    protected int service_provider_flag;  //是否是服务人员
    /**
     * Age is stored on its own, so it can disagree with ppl_birth unless the code that fills the
     * object keeps the two aligned.
     */
    protected int age;
    protected String ppl_address_l3_1;     //地址1
    protected String ppl_address_l4;
    /**
     * No status constants are defined here; any int is accepted, and a new object reads 0.
     */
    protected int ppl_busy_status;

    public int getPpl_busy_status() {
        return ppl_busy_status;
    }

    public void setPpl_busy_status(int ppl_busy_status) {
        this.ppl_busy_status = ppl_busy_status;
    }

    /**
     * Because the fields are protected, subclasses can write them without going through these
     * accessors. Any logic later added to a setter would not apply to such direct writes.
     */
    public String getPpl_address_l4(){
        return ppl_address_l4;
    }
    public void setPpl_address_l4(String ppl_address_l4){
        this.ppl_address_l4=ppl_address_l4;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public int getPpl_type() {
        return ppl_type;
    }

    public void setPpl_type(int ppl_type) {
        this.ppl_type = ppl_type;
    }

    public int getPpl_type_sub() {
        return ppl_type_sub;
    }

    public void setPpl_type_sub(int ppl_type_sub) {
        this.ppl_type_sub = ppl_type_sub;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public String getPpl_birth() {
        return ppl_birth;
    }

    public void setPpl_birth(String ppl_birth) {
        this.ppl_birth = ppl_birth;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public void setPpl_photo(String ppl_photo) {
        this.ppl_photo = ppl_photo;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public void setPpl_IDnumber(String ppl_IDnumber) {
        this.ppl_IDnumber = ppl_IDnumber;
    }

    public String getPpl_tel() {
        return ppl_tel;
    }

    public void setPpl_tel(String ppl_tel) {
        this.ppl_tel = ppl_tel;
    }

    public String getPpl_community() {
        return ppl_community;
    }

    public void setPpl_community(String ppl_community) {
        this.ppl_community = ppl_community;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPpl_address_l3_1() {
        return ppl_address_l3_1;
    }

    public void setPpl_address_l3_1(String ppl_address_l3_1) {
        this.ppl_address_l3_1 = ppl_address_l3_1;
    }

}
