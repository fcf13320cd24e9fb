/*
 * Base record of a person's profile: name, type and subtype codes, gender, birth date, photo path,
 * identity number, phone, community, an address level with its codes, a provider flag, age, a
 * people-count limit and a push url. Fields are protected, so subclasses and classes in the same
 * package can read and write them directly as well as through the accessors. The accessors copy
 * values in and out with no checks.
 */
package com.obmevo.plugin.substitute.entity;

public class PeopleBase {
    /**
     * Primitive id defaulting to 0; nothing here rejects negative or repeated values.
     */
    protected long id;
    protected String ppl_name;  //人员姓名
    protected int ppl_type;  //人员类型
    protected int ppl_type_sub; // 子类型
    protected int ppl_gender;  //性别
    protected String ppl_birth;  //出生日期
    protected String ppl_photo;  //头像图片路径
    protected String ppl_IDnumber;  //身份证号
    protected String ppl_tel;  //联系电话
    /**
     * ppl_community and ppl_address_l3_1 are names paired with the long codes ppl_community_code
     * and ppl_address_l3_1_code, and each setter updates only its own field, so a name and its
     * code can disagree if only one is set.
     */
    protected String ppl_community;//所在小区
    protected int service_provider_flag;//是否有资格购买服务商品
    /**
     * Age is a separate int, and the String ppl_birth is never used to compute it here, so setting
     * a birth date leaves age unchanged.
     */
    protected int age;
    protected String ppl_address_l3_1;
    protected long ppl_community_code;
    protected long ppl_address_l3_1_code;
    /**
     * Primitive int, so an unset limit reads 0 and cannot be told from an explicit limit of 0.
     */
    protected int ppl_max_people_count;
    /**
     * Stored as an unchecked String; the class neither parses nor contacts it.
     */
    protected String ppl_api_push_url;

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

    public long getPpl_community_code() {
        return ppl_community_code;
    }

    public void setPpl_community_code(long ppl_community_code) {
        this.ppl_community_code = ppl_community_code;
    }

    public long getPpl_address_l3_1_code() {
        return ppl_address_l3_1_code;
    }

    public void setPpl_address_l3_1_code(long ppl_address_l3_1_code) {
        this.ppl_address_l3_1_code = ppl_address_l3_1_code;
    }

    public int getPpl_max_people_count() {
        return ppl_max_people_count;
    }

    public void setPpl_max_people_count(int ppl_max_people_count) {
        this.ppl_max_people_count = ppl_max_people_count;
    }

    public String getPpl_api_push_url() {
        return ppl_api_push_url;
    }

    public void setPpl_api_push_url(String ppl_api_push_url) {
        this.ppl_api_push_url = ppl_api_push_url;
    }
}
