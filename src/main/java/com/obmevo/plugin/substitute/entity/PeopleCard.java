/*
 * Carries one person's card data as a plain bean: it extends PeopleBase with a card record, an NFC
 * card record, a transaction summary, a note, a money amount, an operation type and four top-up
 * amounts split by payment channel. Each getter and setter returns or stores its field unchanged,
 * with no checks, so null references and any double or int value pass straight through.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.plugin.substitute.common.NFCCardInfo;

public class PeopleCard extends PeopleBase {
    /**
     * The three object fields start null and have package access, so code in this package can read
     * or replace them without going through the accessors.
     */
    CardInfo ppl_card;
    NFCCardInfo ppl_nfccard;
    TransactionSummary ppl_trans_summary;
    private String note;            // 备注
    /**
     * Money and the four top-up amounts are primitive doubles that default to 0.0, so an amount of
     * zero cannot be told apart from one that was never set.
     */
    private double money;
    /**
     * opt_type is a plain int with no named values in this class, and it defaults to 0.
     */
    int opt_type;

    private double cash_top_up_amount;       //现金充值金额
    private double card_top_up_amount;       //充值卡充值金额
    private double wechat_top_up_amount;     //微信充值金额
    private double alipay_top_up_amount;     //支付宝充值金额

    public CardInfo getPpl_card() {
        return ppl_card;
    }

    public void setPpl_card(CardInfo ppl_card) {
        this.ppl_card = ppl_card;
    }

    public NFCCardInfo getPpl_nfccard() {
        return ppl_nfccard;
    }

    public void setPpl_nfccard(NFCCardInfo ppl_nfccard) {
        this.ppl_nfccard = ppl_nfccard;
    }

    public TransactionSummary getPpl_trans_summary() {
        return ppl_trans_summary;
    }

    public void setPpl_trans_summary(TransactionSummary ppl_trans_summary) {
        this.ppl_trans_summary = ppl_trans_summary;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getOpt_type() {
        return opt_type;
    }

    public void setOpt_type(int opt_type) {
        this.opt_type = opt_type;
    }

    public double getCash_top_up_amount() {
        return cash_top_up_amount;
    }

    public void setCash_top_up_amount(double cash_top_up_amount) {
        this.cash_top_up_amount = cash_top_up_amount;
    }

    public double getCard_top_up_amount() {
        return card_top_up_amount;
    }

    public void setCard_top_up_amount(double card_top_up_amount) {
        this.card_top_up_amount = card_top_up_amount;
    }

    public double getWechat_top_up_amount() {
        return wechat_top_up_amount;
    }

    public void setWechat_top_up_amount(double wechat_top_up_amount) {
        this.wechat_top_up_amount = wechat_top_up_amount;
    }

    public double getAlipay_top_up_amount() {
        return alipay_top_up_amount;
    }

    public void setAlipay_top_up_amount(double alipay_top_up_amount) {
        this.alipay_top_up_amount = alipay_top_up_amount;
    }
}
