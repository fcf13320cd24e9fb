/*
 * Holds one person's account summary: the balance, the number and total of top-ups, the bonus
 * total, what remains of top-up and bonus money, and a validity date kept as text. Values are set
 * and read as given, and nothing here computes the balance or ties it to the remaining amounts.
 */
package com.obmevo.plugin.substitute.entity;

/**
 * 账户余额查询
 */
public class TransactionSummary {
    private long id;  // 主键ID

    private long people_id;

    /**
     * Every money field is a double, so a decimal amount such as 0.1 is held only approximately,
     * and summing many of them can drift by tiny fractions.
     */
    private double balance;

    /**
     * topup_times is an int count that defaults to 0.
     */
    private int topup_times;

    private double topup_total_amount;

    private double bonus_total_amount;

    private double topup_residue_amount;

    private double bonus_residue_amount;

    /**
     * The validity date is a String, so its format is whatever the sender supplied, and it is
     * never parsed here.
     */
    private String validity_date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPeople_id() {
        return people_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getTopup_times() {
        return topup_times;
    }

    public void setTopup_times(int topup_times) {
        this.topup_times = topup_times;
    }

    public double getTopup_total_amount() {
        return topup_total_amount;
    }

    public void setTopup_total_amount(double topup_total_amount) {
        this.topup_total_amount = topup_total_amount;
    }

    public double getBonus_total_amount() {
        return bonus_total_amount;
    }

    public void setBonus_total_amount(double bonus_total_amount) {
        this.bonus_total_amount = bonus_total_amount;
    }

    public double getTopup_residue_amount() {
        return topup_residue_amount;
    }

    public void setTopup_residue_amount(double topup_residue_amount) {
        this.topup_residue_amount = topup_residue_amount;
    }

    public double getBonus_residue_amount() {
        return bonus_residue_amount;
    }

    public void setBonus_residue_amount(double bonus_residue_amount) {
        this.bonus_residue_amount = bonus_residue_amount;
    }

    public String getValidity_date() {
        return validity_date;
    }

    public void setValidity_date(String validity_date) {
        this.validity_date = validity_date;
    }
}
