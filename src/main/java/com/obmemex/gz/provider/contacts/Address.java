package com.obmemex.gz.provider.contacts;

/**
 * A postal address as one text, with its ContactsContract.CommonDataKinds.StructuredPostal type.
 */
public class Address {
    private final String address;
    private final int type;

    public Address(String address, int type) {
        this.address = address;
        this.type = type;
    }

    public String getAsString() {
        return address;
    }

    public int getType() {
        return type;
    }
}
