/*
 * Builds the contacts intents and the number lookup for platforms from ECLAIR up to, but not
 * including, HONEYCOMB, using the ContactsContract provider. addContactsByIntent copies a
 * Contact's name, up to three phones and emails, and the last postal address and organization into
 * extras of an insert intent. It then starts the contact editor, either for a result or not;
 * websites are not attached in this variant. isPhoneNumberSaved asks the phone-lookup filter URI
 * whether any stored contact matches a number.
 */
package com.obmemex.gz.provider.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class ContactsAPISdk5 extends ContactsAPI {

    private static final String TAG = ContactsAPISdk5.class.getName();

    @Override
    public Intent getContactIntent() {
        // Picks from the aggregated contacts table; the chosen contact's URI comes back in the
        // result intent.
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    @Override
    public void addContactsByIntent(Context context, Contact contact, int actionCode) {
        Intent intent = new Intent(Intent.ACTION_INSERT);

        // The insert is aimed at the contacts directory MIME type instead of a data URI.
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
                        // The slot is taken from the list index: phones at indexes 0, 1 and 2 fill
                        // the three slots when non-blank, so a blank entry leaves its slot empty
                        // and any phone from index 3 on is ignored.
                        switch (i) {
                            case 0:
                                // getPhone strips every non-digit before the number is stored; the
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
                        // Emails follow the same index-to-slot rule as phones, with the address
                        // passed unchanged.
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
                // Later non-blank addresses overwrite earlier ones under the same keys, so only
                // the last survives.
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
                // Company and job title are tested independently, so the result can mix the last
                // non-blank company with the last non-blank title from another entry.
                if (!isBlank(organization.getOrganization())) {
                    intent.putExtra("company", organization.getOrganization());
                }
                if (!isBlank(organization.getTitle())) {
                    intent.putExtra("job_title", organization.getTitle());
                }

            }
        }

        // A non-negative request code requires context to be an Activity, because it is cast to
        // start the editor for a result; a negative code starts it without a result.
        if (actionCode >= 0) {
            ((Activity) context).startActivityForResult(intent, actionCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isPhoneNumberSaved(ContentResolver resolver, String number) {
        boolean flag = false;
        // Encoding the number as a path segment keeps characters such as spaces or '#' inside the
        // lookup URI.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number));
        Cursor c = resolver.query(lookupUri,
            new String[] {
                "_id", "display_name"
            }, null, null, null);
        try {
            // At least one row means the number is saved; only the first row is read, for logging.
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
