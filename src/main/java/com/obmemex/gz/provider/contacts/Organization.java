/*
 * Immutable pair of a company name and a job title, set once in the constructor; either may be
 * null, as nothing checks them.
 */
package com.obmemex.gz.provider.contacts;

/**
 * A company and the contact's job title there.
 */
public class Organization {
    private final String organization;
    private final String title;

    public Organization(String organization, String title) {
        this.organization = organization;
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public String getTitle() {
        return title;
    }
}
