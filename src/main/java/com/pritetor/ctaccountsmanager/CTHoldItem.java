package com.pritetor.ctaccountsmanager;

/** An item a patron has on hold. */
public class CTHoldItem {

    /**
     * Omitted fields stay empty strings, and omitted flags stay false.
     */
    public String title = "";
    public String status = "";
    public boolean isReady;
    public boolean isFrozen;
}
