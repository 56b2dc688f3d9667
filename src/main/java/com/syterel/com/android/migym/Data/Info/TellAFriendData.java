/*
 * Serializable pair of Strings, a chain id and a description text, each set and read as given with
 * no checks; both stay null until their setters run.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * The chain's "tell a friend" text (Tell_A_Friend table).
 */
public class TellAFriendData implements Serializable {

    private String chainId;
    private String description;

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
