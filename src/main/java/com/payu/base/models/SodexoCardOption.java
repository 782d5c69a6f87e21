package com.payu.base.models;

/**
 * A Sodexo (meal) card or closed-loop wallet with its balance: fetchedStatus 0 until the balance
 * has been fetched, then 1.
 */
public class SodexoCardOption extends CardOption {
    private int fetchedStatus;
    private String balance;

    public int getFetchedStatus() {
        return fetchedStatus;
    }

    public void setFetchedStatus(int fetchedStatus) {
        this.fetchedStatus = fetchedStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
