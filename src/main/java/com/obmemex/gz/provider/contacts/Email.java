/*
 * Immutable pairing of an email address with its type code; both are fixed at construction and
 * exposed only through getters.
 */
package com.obmemex.gz.provider.contacts;

/**
 * An email address with its ContactsContract.CommonDataKinds.Email type.
 */
public class Email {
    private final String address;
    private final int type;

    public Email(String address, int type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }
}
