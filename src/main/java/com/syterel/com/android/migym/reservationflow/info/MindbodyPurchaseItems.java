/*
 * Serializable record of one purchase line item. It holds id, name, count and price as public
 * strings, and the setter and getter pairs read and write the same fields that callers can also
 * reach directly; price has no accessor.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;

public class MindbodyPurchaseItems implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * All four values are strings, so count and price are never parsed or range-checked here, and
     * a non-numeric count is stored as given.
     */
    public String itemId;
    public String itemName;
    public String itemCount;
    public String price;

    public void setName(String name) {
        this.itemName = name;
    }

    public String getName() {
        return itemName;
    }

    public void setCount(String count) {
        this.itemCount = count;
    }

    public String getCount() {
        return itemCount;
    }

    public void setID(String itemId) {
        this.itemId = itemId;
    }

    public String getID() {
        return itemId;
    }

}
