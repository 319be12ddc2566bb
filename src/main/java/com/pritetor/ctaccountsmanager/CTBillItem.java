package com.pritetor.ctaccountsmanager;

/** A fine or fee a patron owes. */
public class CTBillItem {

    /**
     * Gson keeps these empty strings when the answer omits the field.
     */
    public String description = "";
    public String amount = "";
}
