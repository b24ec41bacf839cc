/*
 * Holds one contact's display name and five detail lists; the getters return the live lists, so
 * callers add Phone, Email, Address, Organization and Website entries straight into them.
 */
package com.obmemex.gz.provider.contacts;

import java.util.ArrayList;

/**
 * A contact to hand to ContactsAPI.addContactsByIntent; its lists start empty and are filled by
 * the caller.
 */
public class Contact {
    private final String displayName;
    /**
     * The list fields are final, so each getter hands out the same instance on every call, and
     * anything one caller adds is seen by every other holder of the contact.
     */
    private final ArrayList<Phone> phone = new ArrayList<Phone>();
    private final ArrayList<Email> email = new ArrayList<Email>();
    private final ArrayList<Address> addresses = new ArrayList<Address>();
    private final ArrayList<Organization> organizations = new ArrayList<Organization>();
    private final ArrayList<Website> website = new ArrayList<Website>();

    public Contact(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<Phone> getPhone() {
        return phone;
    }

    public ArrayList<Email> getEmail() {
        return email;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public ArrayList<Organization> getOrganizations() {
        return organizations;
    }

    public ArrayList<Website> getWebsite() {
        return website;
    }
}
