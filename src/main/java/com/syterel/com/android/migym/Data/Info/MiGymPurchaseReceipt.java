package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * The purchase-state service's answer for one transaction: its id and the state the server holds
 * for it. The screen that shows the receipt gets the purchased object (the Promotion) along with
 * it, as an Intent extra.
 */
public class MiGymPurchaseReceipt implements Serializable {

    private String transactionId;
    private PurchaseState state;
    private Serializable purchaseObject;

    public MiGymPurchaseReceipt() {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public PurchaseState getState() {
        return state;
    }

    public void setState(PurchaseState state) {
        this.state = state;
    }

    public Serializable getPurchaseObject() {
        return purchaseObject;
    }

    public void setPurchaseObject(Serializable purchaseObject) {
        this.purchaseObject = purchaseObject;
    }
}
