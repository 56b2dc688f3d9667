package com.syterel.com.android.migym.Data.Info;

/**
 * State of a MiGym purchase (a promotion or a travel pass) as the purchase-state service reports
 * it. A purchase that is not paid yet is Processing.
 */
public enum PurchaseState {
    Processing,
    Success,
    Failed,
    Expired
}
