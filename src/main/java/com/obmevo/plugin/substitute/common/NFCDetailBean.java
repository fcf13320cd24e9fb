/*
 * Holds one record of plain fields plus three nested records (card, NFC card and transaction
 * summary) behind getters and setters. None of the accessors checks, copies or derives anything.
 * Each nested type is a static class, so it can be built and filled on its own and then attached
 * through its setter on the outer object. No field is tied to another: age is stored rather than
 * computed from ppl_birth, and money is not linked to the top-up amounts or to the summary
 * balance. Whoever fills the object has to keep those values consistent.
 */
package com.obmevo.plugin.substitute.common;

/**
 * Unset int fields read as 0 and unset String or nested fields read as null. A getter returning 0
 * therefore cannot be told apart from a value that was never set.
 */
public class NFCDetailBean {

    /**
     * This id is an int, while PeopleBase keeps its id as a long. Moving a PeopleBase id into this
     * field needs a cast, which drops the high bits of any value above Integer.MAX_VALUE.
     */
    private int id;
    private String ppl_name;
    private int ppl_type;
    private int ppl_type_sub;
    private int ppl_gender;
    /**
     * The birth date is free text; no format is enforced here.
     */
    private String ppl_birth;
    private String ppl_photo;
    private String ppl_IDnumber;
    private String ppl_tel;
    private String ppl_community;
    private int service_provider_flag;
    private int age;
    private String ppl_address_l3_1;
    /**
     * The nested records start as null. Callers must null-check getPpl_card, getPpl_nfccard and
     * getPpl_trans_summary before reading through them.
     */
    private PplCardBean ppl_card;
    private PplNfccardBean ppl_nfccard;
    private PplTransSummaryBean ppl_trans_summary;
    /**
     * The amount fields are ints, so they hold whole numbers only. The class does no rounding,
     * summing or overflow check across money and the four top-up amounts.
     */
    private int money;
    /**
     * Each top-up channel has its own independent field. Nothing here keeps their sum equal to
     * money or to the summary totals.
     */
    private int cash_top_up_amount;
    private int card_top_up_amount;
    private int wechat_top_up_amount;
    private int alipay_top_up_amount;
    /**
     * The value is stored as given; this class defines no constants or range for it.
     */
    private int opt_type;
    public int getOpt_type() {
        return opt_type;
    }

    public void setOpt_type(int opt_type) {
        this.opt_type = opt_type;
    }

    /**
     * Returns the stored reference itself, so changes made through it are seen by every holder of
     * this bean.
     */
    public PplCardBean getPpl_card() {
        return ppl_card;
    }

    /**
     * Stores the reference passed in; passing null detaches the card record.
     */
    public void setPpl_card(PplCardBean ppl_card) {
        this.ppl_card = ppl_card;
    }

    public PplNfccardBean getPpl_nfccard() {
        return ppl_nfccard;
    }

    public void setPpl_nfccard(PplNfccardBean ppl_nfccard) {
        this.ppl_nfccard = ppl_nfccard;
    }

    public PplTransSummaryBean getPpl_trans_summary() {
        return ppl_trans_summary;
    }

    public void setPpl_trans_summary(PplTransSummaryBean ppl_trans_summary) {
        this.ppl_trans_summary = ppl_trans_summary;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getCash_top_up_amount() {
        return cash_top_up_amount;
    }

    public void setCash_top_up_amount(int cash_top_up_amount) {
        this.cash_top_up_amount = cash_top_up_amount;
    }

    public int getCard_top_up_amount() {
        return card_top_up_amount;
    }

    public void setCard_top_up_amount(int card_top_up_amount) {
        this.card_top_up_amount = card_top_up_amount;
    }

    public int getWechat_top_up_amount() {
        return wechat_top_up_amount;
    }

    public void setWechat_top_up_amount(int wechat_top_up_amount) {
        this.wechat_top_up_amount = wechat_top_up_amount;
    }

    public int getAlipay_top_up_amount() {
        return alipay_top_up_amount;
    }

    public void setAlipay_top_up_amount(int alipay_top_up_amount) {
        this.alipay_top_up_amount = alipay_top_up_amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    /**
     * Card record. Its operator fields mirror those in PplNfccardBean, but the two are separate
     * objects with no link between them.
     */
    public static class PplCardBean {
        private int id;
        private String card_number;
        private int card_status;
        /**
         * The register time is kept as a String with no parsing. Any ordering on it is textual
         * unless the caller parses it first.
         */
        private String card_register_time;
        private String operator_name;
        private int operator_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }


        public String getCard_number() {
            return card_number;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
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
    }

    /**
     * NFC card record. Its id is separate from the outer id and from PplCardBean's id.
     */
    public static class PplNfccardBean {
        private int id;
        private String nfc_card_number;
        /**
         * The internal id and the card number are two independent Strings, both stored unchecked.
         */
        private String nfc_internal_id;
        private int nfc_card_status;
        private String nfc_bind_time;
        private int nfc_option;
        private String operator_name;
        private int operator_id;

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
    }

    /**
     * The amounts here are Strings, unlike the int amounts in the outer class. Callers must parse
     * them, for example with new BigDecimal(balance), and handle null or non-numeric text
     * themselves; topup_times is the only count kept as an int.
     */
    public static class PplTransSummaryBean {
        private int id;
        /**
         * people_id is stored on its own and is not checked against the outer id.
         */
        private int people_id;
        private String balance;
        private int topup_times;
        private String topup_total_amount;
        private String bonus_total_amount;
        private String topup_residue_amount;
        private String bonus_residue_amount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPeople_id() {
            return people_id;
        }

        public void setPeople_id(int people_id) {
            this.people_id = people_id;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public int getTopup_times() {
            return topup_times;
        }

        public void setTopup_times(int topup_times) {
            this.topup_times = topup_times;
        }

        public String getTopup_total_amount() {
            return topup_total_amount;
        }

        public void setTopup_total_amount(String topup_total_amount) {
            this.topup_total_amount = topup_total_amount;
        }

        public String getBonus_total_amount() {
            return bonus_total_amount;
        }

        public void setBonus_total_amount(String bonus_total_amount) {
            this.bonus_total_amount = bonus_total_amount;
        }

        public String getTopup_residue_amount() {
            return topup_residue_amount;
        }

        public void setTopup_residue_amount(String topup_residue_amount) {
            this.topup_residue_amount = topup_residue_amount;
        }

        public String getBonus_residue_amount() {
            return bonus_residue_amount;
        }

        public void setBonus_residue_amount(String bonus_residue_amount) {
            this.bonus_residue_amount = bonus_residue_amount;
        }
    }
}
