package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * The purchase-state service's answer for one transaction: its id and the state the server holds
 * for it. A receipt is Unpaid until the server's answer sets another state. The screen that shows
 * the receipt gets the purchased object (the Promotion) along with it, as an Intent extra.
 */
public class MiGymPurchaseReceipt implements Serializable {

    private String transactionId;
    private PurchaseState state = PurchaseState.Unpaid;
    private Serializable purchaseObject;

    public MiGymPurchaseReceipt() {
    }

    public MiGymPurchaseReceipt(String transactionId, PurchaseState state) {
        this.transactionId = transactionId;
        setState(state);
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

    /**
     * A state the server did not give (null) leaves the receipt Unpaid.
     */
    public void setState(PurchaseState state) {
        this.state = state != null ? state : PurchaseState.Unpaid;
    }

    public Serializable getPurchaseObject() {
        return purchaseObject;
    }

    public void setPurchaseObject(Serializable purchaseObject) {
        this.purchaseObject = purchaseObject;
    }
}
