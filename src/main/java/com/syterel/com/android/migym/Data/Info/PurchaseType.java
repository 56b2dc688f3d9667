package com.syterel.com.android.migym.Data.Info;

/**
 * What a MiGym purchase buys: a promotion of the selected gym or a travel pass for another gym.
 */
public enum PurchaseType {
    Promotion,
    TravelPass
}
