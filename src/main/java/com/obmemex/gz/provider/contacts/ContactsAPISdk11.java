/*
 * Builds the contacts intents and the number lookup for platforms from HONEYCOMB up, using the
 * ContactsContract provider. addContactsByIntent copies a Contact's name, up to three phones and
 * emails, the last postal address and organization, and every website into extras of one insert
 * intent. It then starts the system contact editor, either for a result or not. isPhoneNumberSaved
 * asks the phone-lookup filter URI whether any stored contact matches a number.
 */
package com.obmemex.gz.provider.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class ContactsAPISdk11 extends ContactsAPI {

    private static final String TAG = ContactsAPISdk11.class.getName();

    @Override
    public Intent getContactIntent() {
        // Picks from the aggregated contacts table; the chosen contact's URI comes back in the
        // result intent.
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    @Override
    public void addContactsByIntent(Context context, Contact contact, int actionCode) {
        Intent intent = new Intent(Intent.ACTION_INSERT);

        // The target is given as the MIME type of the contacts directory rather than a data URI.
        intent.setType("vnd.android.cursor.dir/contact");

        // name
        if (!isBlank(contact.getDisplayName())) {
            intent.putExtra("name", contact.getDisplayName());
        }
        // phone
        ArrayList<Phone> phones = contact.getPhone();
        if (phones != null) {
            int phoneSize = phones.size();
            if (phoneSize > 0) {
                for (int i = 0; i < phoneSize; i++) {
                    Phone phone = phones.get(i);
                    if (!isBlank(phone.getNumber())) {
                        // The slot follows the list index, not the count of filled numbers: with
                        // four phones where the second is blank, the first and third fill phone
                        // and tertiary_phone, secondary_phone stays unset and the fourth is
                        // dropped.
                        switch (i) {
                            case 0:
                                // Only the digits of the number are passed on, via getPhone; the
                                // type value is copied unchanged.
                                intent.putExtra("phone", getPhone(phone.getNumber()));
                                intent.putExtra("phone_type", phone.getType());
                                break;
                            case 1:
                                intent.putExtra("secondary_phone", getPhone(phone.getNumber()));
                                intent.putExtra("secondary_phone_type", phone.getType());
                                break;
                            case 2:
                                intent.putExtra("tertiary_phone", getPhone(phone.getNumber()));
                                intent.putExtra("tertiary_phone_type", phone.getType());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // email
        ArrayList<Email> emailList = contact.getEmail();
        if (emailList != null) {
            int emailSize = emailList.size();
            if (emailSize > 0) {
                for (int i = 0; i < emailSize; i++) {
                    Email email = emailList.get(i);
                    if (!isBlank(email.getAddress())) {
                        // Emails use the same index-to-slot rule as phones, but the address is
                        // passed without stripping any characters.
                        switch (i) {
                            case 0:
                                intent.putExtra("email", email.getAddress());
                                intent.putExtra("email_type", email.getType());
                                break;
                            case 1:
                                intent.putExtra("secondary_email", email.getAddress());
                                intent.putExtra("secondary_email_type", email.getType());
                                break;
                            case 2:
                                intent.putExtra("tertiary_email", email.getAddress());
                                intent.putExtra("tertiary_email_type", email.getType());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // address
        ArrayList<Address> addressList = contact.getAddresses();
        if (addressList != null) {
            for (Address address : addressList) {
                // Each non-blank address overwrites the same postal extras, so only the last one
                // in the list reaches the editor.
                if (!isBlank(address.getAsString())) {
                    intent.putExtra("postal", address.getAsString());
                    intent.putExtra("postal_type", address.getType());
                }
            }
        }
        // organization
        ArrayList<Organization> organizationList = contact.getOrganizations();
        if (organizationList != null) {
            for (Organization organization : organizationList) {
                // Company and job title are checked separately, so they may come from different
                // entries; the last non-blank value of each wins.
                if (!isBlank(organization.getOrganization())) {
                    intent.putExtra("company", organization.getOrganization());
                }
                if (!isBlank(organization.getTitle())) {
                    intent.putExtra("job_title", organization.getTitle());
                }

            }
        }
        // website
        ArrayList<Website> websiteList = contact.getWebsite();
        if (websiteList != null) {
            // Websites have no dedicated insert extra, so each one becomes a data row with the
            // website MIME type, the URL in data1 and the type in data2.
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            for (Website web : websiteList) {
                if (!isBlank(web.getUrl())) {
                    ContentValues values = new ContentValues();
                    values.put("mimetype", "vnd.android.cursor.item/website");
                    values.put("data1", web.getUrl());
                    values.put("data2", web.getType());
                    data.add(values);
                }
            }
            // A non-null list is always attached, even when it holds no rows.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }

        // A non-negative request code requires context to be an Activity, because it is cast to
        // start the editor for a result; a negative code starts the editor without waiting for
        // one.
        if (actionCode >= 0) {
            ((Activity) context).startActivityForResult(intent, actionCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isPhoneNumberSaved(ContentResolver resolver, String number) {
        boolean flag = false;
        // The number is encoded as a path segment so characters such as spaces or '#' stay part of
        // the filter URI.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number));
        Cursor c = resolver.query(lookupUri,
            new String[] {
                "_id", "display_name"
            }, null, null, null);
        try {
            // One matching row is enough to report the number as saved; only that row is read, and
            // only for the log line.
            if (c.moveToNext()) {
                Log.d(TAG, "PhoneLookup id " + c.getLong(c.getColumnIndex("_id"))
                           + ", name "
                           + c.getString(c.getColumnIndex("display_name")));
                flag = true;
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            c.close();
        }
        Log.d(TAG, "PhoneNumber " + number + " is saved " + flag);
        return flag;
    }
}
