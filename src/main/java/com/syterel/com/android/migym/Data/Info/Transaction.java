package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * A purchase the app started: the server's transaction id, the e-mail address it was made with,
 * what it buys and its last known state. TransactionManager keeps the list of these serialized in
 * a file, so the serial version is fixed.
 */
public class Transaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transactionId;
    private PurchaseState state;
    private PurchaseType type;
    private String email;

    public Transaction(String transactionId, PurchaseState state, PurchaseType type, String email) {
        this.transactionId = transactionId;
        this.state = state;
        this.type = type;
        this.email = email;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public PurchaseState getState() {
        return state;
    }

    public void setState(PurchaseState state) {
        this.state = state;
    }

    public PurchaseType getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }
}
