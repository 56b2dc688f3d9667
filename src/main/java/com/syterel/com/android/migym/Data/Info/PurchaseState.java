package com.syterel.com.android.migym.Data.Info;

/**
 * State of a MiGym purchase (a promotion or a travel pass) as the purchase-state service reports
 * it. Unpaid is the state of a receipt the server has not confirmed in any of the other states.
 */
public enum PurchaseState {
    Unpaid,
    Processing,
    Success,
    Failed,
    Expired
}
