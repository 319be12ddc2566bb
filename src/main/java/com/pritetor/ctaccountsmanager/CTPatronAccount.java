package com.pritetor.ctaccountsmanager;

/**
 * A patron's library card as the web services describe it, with the password it was validated
 * with, so that later calls can sign in again.
 */
public class CTPatronAccount {

    public String name;
    public String barcode;
    /**
     * Kept in the stored JSON with the account, and sent with every patron call.
     */
    public String password;
    public String expirationDate;
    public String homeLibrary;

    @Override
    public String toString() {
        return name + " (" + barcode + ")";
    }
}
