/*
 * Immutable pairing of a phone number text and its type code, set once by the constructor and only
 * read afterwards.
 */
package com.obmemex.gz.provider.contacts;

/**
 * A phone number with its ContactsContract.CommonDataKinds.Phone type.
 */
public class Phone {
    private final String number;
    private final int type;

    public Phone(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }
}
