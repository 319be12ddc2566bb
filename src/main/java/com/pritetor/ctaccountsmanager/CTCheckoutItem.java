package com.pritetor.ctaccountsmanager;

/** An item checked out to a patron, now or, in the reading history, in the past. */
public class CTCheckoutItem {

    /**
     * Omitted fields stay empty strings, and omitted flags stay false.
     */
    public String title = "";
    public String status = "";
    public boolean isOverdue;
    public String checkoutDate = "";
}
