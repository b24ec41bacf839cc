/*
 * Immutable pairing of a URL text and its type code, set once by the constructor; the URL is
 * stored as given, unparsed.
 */
package com.obmemex.gz.provider.contacts;

/**
 * A web address with its ContactsContract.CommonDataKinds.Website type.
 */
public class Website {
    private final String url;
    private final int type;

    public Website(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
